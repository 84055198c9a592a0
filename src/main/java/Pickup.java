/*
 * Models an animated item at a fixed pixel position. Each update() checks its 16-pixel box against
 * the player's position on the shared game canvas, and on overlap it applies the item's effect to
 * the game's counters, sets alive to false and adds an Effect at the same spot. Animation is timed
 * by game.gameTime, not the system clock. The static game field must be set before construction,
 * because the constructor reads game.gameTime.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Models an item lying in the dungeon that the player can pick up
 */
public class Pickup {

    /**
     * Only these two kind values change game state on contact; any other kind still sets alive to
     * false and spawns the effect.
     */
    static final byte HAMMER_PICKUP = 1;
    static final byte LIFE_PICKUP = 2;

    public byte kind;
    public int posX, posY;
    public Sprite frames[];
    public int frameCount;
    public int frameIndex;
    public long lastFrameTime;
    public boolean alive = true;

    public static GameCanvas game;

    public Pickup(int x, int y, byte k, Sprite[] s) {
        posX = x;
        posY = y;
        kind = k;
        // The image array is stored by reference, and its length sets how far the animation index
        // wraps.
        frameCount = s.length;
        frames = s;
        frameIndex = 0;
        lastFrameTime = game.gameTime;
    }

    public void update() {
        // This is the same strict 16-pixel box overlap test as the sprite collision check, so
        // touching edges do not count.
        if (posX < game.pos[0] + 16
                && posX + 16 > game.pos[0]
                && posY < game.pos[1] + 16
                && posY + 16 > game.pos[1]) {
            alive = false;
            switch (kind) {
                case HAMMER_PICKUP:
                    // A hammer raises game.swing by one; a life pickup raises lives and requests a
                    // repaint so the new count gets drawn.
                    game.swing++;
                    GameCanvas.playSound(9, 1);
                    break;
                case LIFE_PICKUP:
                    ++game.lives;
                    game.needRepaint = true;
                    GameCanvas.playSound(7, 1);
                    SoundManager.setNext(11, 0);
                    break;
            }
            game.effects.addElement(new Effect(posX, posY));
        }

        // Frames advance every 200 ms of game time and wrap at frameCount.
        if (game.gameTime - lastFrameTime >= 200) {
            frameIndex++;
            if (frameIndex >= frameCount)
                frameIndex = 0;
            lastFrameTime = game.gameTime;
        }
    }

    public void paint(Graphics g, int fillTile, int eraseTile) {

        // The item is drawn only when its 16-pixel box overlaps the clip area after applying the
        // canvas draw offset.
        int x = posX + game.drawX, y = posY + game.drawY;
        if (x < game.clipWidth && x + 16 > 0 && y < game.clipHeight
                && y + 16 > 0) {
            frames[frameIndex].drawTopLeft(g, x, y);
        }
    }
}

/**
 * A short flash shown where something was collected, broken or paid out, drawn from the game's
 * effect frames.
 */
public class Effect {

    /**
     * Shared by all effects. It must be set through setGame before any effect is updated.
     */
    public static GameCanvas game;

    /**
     * The location of this effect in the game world, in pixels
     */
    public int x, y;

    /**
     * Current animation frame
     */
    public int frame;

    public static void setGame(GameCanvas game) {
        Effect.game = game;
    }

    public Effect(int x, int y) {
        this.x = x;
        this.y = y;
        frame = 0;
    }

    /**
     * Shows each frame for one tick; after the last one the effect removes itself from the game.
     */
    public void update() {
        // frame stays within the sprite array. With 4 frames, frames 0 to 3 are shown and the
        // fifth update removes the effect.
        if (frame < game.effectSprites.length - 1)
            frame++;
        else
            game.effects.removeElement(this);
    }
}

/**
 * A rock on the move: pushed sideways by the player or falling into an open cell.
 */
public class Obstacle {

    /**
     * Headings, as the player's
     */
    static final int LEFT = 2, RIGHT = 5, DOWN = 6;

    /**
     * Shared by all rocks. It must be set through setGame before a rock is built.
     */
    public static GameCanvas game;

    /**
     * The location of this rock in the game world, in pixels
     */
    public int x, y;

    /**
     * The direction this rock is moving
     */
    public int dir;

    /**
     * The tile id the rock had on the map, written back where it comes to rest
     */
    public byte tile;

    /**
     * Enemies crushed by this rock so far
     */
    public int kills = 0;

    public static void setGame(GameCanvas game) {
        Obstacle.game = game;
    }

    /**
     * Lifts the rock at cell (tx, ty) off the map and sets it moving in direction dir.
     */
    public Obstacle(int tx, int ty, int dir) {
        this.dir = dir;
        // The tile is read before the cell is set to 1, so update can put the same tile back where
        // the rock rests.
        tile = game.levelMap[tx][ty];
        game.setTile((byte) 1, tx, ty);
        x = tx * 16;
        y = ty * 16;
        // The rock registers itself, so callers need not keep the new object.
        game.flyRocks.addElement(this);
    }

    /**
     * Moves one step. At each cell boundary the rock falls while the cell below is open, and
     * otherwise comes to rest, so a sideways push moves it one cell.
     */
    public void update() {
        switch (dir) {
            case LEFT:
                x -= game.spd;
                break;
            case RIGHT:
                x += game.spd;
                break;
            default:
                y += game.spd;
                break;
        }
        // Assumes spd divides 16. Otherwise x and y never land on a cell boundary and the rock
        // never rests.
        if (x % 16 == 0 && y % 16 == 0) {
            int tx = x / 16;
            int ty = y / 16;
            if (game.isWalkable((byte) 1, tx, ty + 1)) {
                // Once a rock falls it keeps falling. It never turns sideways again.
                dir = DOWN;
            } else {
                // The original tile is written back at the resting cell, and the rock is no longer
                // updated.
                game.setTile(tile, tx, ty);
                game.flyRocks.removeElement(this);
            }
        }
    }

    /**
     * A falling rock hits the player when their 16x16 boxes strictly overlap.
     */
    public boolean hitsPlayer() {
        // Only a falling rock hurts. Boxes that just touch do not count: x = 32 against a player
        // at 48 is no hit.
        return dir == DOWN
                && x < game.pos[0] + 16 && x + 16 > game.pos[0]
                && y < game.pos[1] + 16 && y + 16 > game.pos[1];
    }

    /**
     * Starts the rock at (tx, ty) moving in direction dir when the cell it moves into is open;
     * a rock rolling sideways also needs the cell below that one open.
     */
    public static void tryFall(int tx, int ty, int dir) {
        // Any direction other than LEFT or RIGHT is treated as down.
        int nx = tx, ny = ty;
        if (dir == LEFT)
            nx--;
        else if (dir == RIGHT)
            nx++;
        else
            ny++;
        // In RockTest a source cell off the map, or one holding no rock, fails the first check and
        // nothing starts.
        if (game.isWalkable((byte) 3, tx, ty) && game.isWalkable((byte) 1, nx, ny)
                && (dir == DOWN || game.isWalkable((byte) 1, nx, ny + 1)))
            new Obstacle(tx, ty, dir);
    }
}

/*
 * Models one creature walking a map of 16-pixel tiles, with its position in pixels. All instances
 * read the map, the player and the image tables through the static game canvas, so setGame must
 * run before update, paint or the collision checks are used. Each tick, update() runs the timed
 * spawn animation, or steers at tile boundaries with canEnter, moves by speed and cycles walk
 * frames, or plays the death frames and then removes the sprite from game.enemies. die() switches
 * to the death branch. touchesPlayer and findHitBlock are 16-pixel overlap tests, and paint draws
 * the current frame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Models the creatures that move through the dungeon.
 */
public class MovingSprite {
    /**
     * Rendering state
     */
    static final byte SPAWNING = 0;
    /**
     * update() only acts on these three state values; any other byte stored in state leaves the
     * sprite frozen.
     */
    static final byte NORMAL = 1;
    static final byte DEAD = 2;
    /**
     * Kind values double as the first index into every frame table below, so a kind other than 0
     * or 1 throws ArrayIndexOutOfBoundsException in the constructor.
     */
    static final byte ENEMY = 0, PARTNER = 1;

    /**
     * Headings
     */
    static final int NONE = -1, UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6;

    /**
     * Animation frames
     */
    public static final byte[][] upFrames = {{6, 7}, {6, 7}};
    /**
     * Each table has one row per kind (ENEMY row 0, PARTNER row 1), and every entry is an index
     * into the image array that paint picks, so the values must stay below that array's length.
     */
    public static final byte[][] downFrames = {{4, 5}, {4, 5}};
    public static final byte[][] leftFrames = {{0, 1}, {0, 1}};
    public static final byte[][] rightFrames = {{2, 3}, {2, 3}};
    /**
     * Death rows differ in length, and that sets the timing: an ENEMY shows each of its 3 death
     * frames for 1000 / 3 = 333 ms, while a PARTNER loops its 2 frames every 200 ms.
     */
    public static final byte[][] deadFrames = {{8, 9, 10}, {8, 9}};

    /**
     * The current sequence of animation frames
     */
    public byte[] frames;

    /**
     * The game canvas
     */
    public static GameCanvas game;

    /**
     * The kind of creature
     */
    public byte kind;

    /**
     * The location of this sprite in the game world
     */
    public int[] pos = new int[2];

    /**
     * The direction this sprite is moving
     */
    public int heading;

    /**
     * The rendering state (SPAWNING/NORMAL/DEAD)
     */
    public byte state;

    /**
     * The speed
     */
    public byte speed = 1;

    /**
     * Current animation frame
     */
    public byte frameIndex;

    /**
     * The current frightened state
     */
    public boolean frightened = false;

    /**
     * Whether or not this sprite is currently blinking
     */
    public boolean blinkOn;

    /**
     * When the current state started
     */
    public long stateStart;

    /**
     * When the current animation frame was shown
     */
    public long frameStart;

    /**
     * Sets the game canvas shared by all sprites
     *
     * @param game the game instance
     */
    public static void setGame(GameCanvas game) {
        // The canvas is shared by every instance, so replacing it redirects all existing sprites
        // at once.
        MovingSprite.game = game;
    }

    /**
     * x and y are pixel coordinates of the top-left corner; values that are multiples of 16 put
     * the sprite on a tile, where steering decisions happen.
     */
    public MovingSprite(int x, int y, byte kind) {
        // initialize member fields
        pos[0] = x;
        pos[1] = y;
        this.kind = kind;
        // The sprite begins in NORMAL, so the spawning animation only runs if a caller sets state
        // to SPAWNING and resets stateStart.
        state = NORMAL;
        frameIndex = 0;
        // The down-facing row is the initial reference, so the first move in any other direction
        // switches arrays and restarts at frame 0.
        frames = downFrames[kind];

        // no heading until the first update picks one
        heading = NONE;

        // this kind always starts frightened
        if (kind == PARTNER)
            frightened = true;
        // stateStart serves both the state timers and the frightened timeout, so both count from
        // construction.
        stateStart = System.currentTimeMillis();
        frameStart = stateStart;
    }

    /**
     * Updates this sprite for one game tick
     *
     * @param playerX the x coordinate of the Player
     * @param playerY the y coordinate of the Player
     */
    public void update(int playerX, int playerY) {
        // update turned on/off sprite in response to frightened mode
        if (frightened) {
            // Frightened mode lasts 50 * 30 = 1500 ms from stateStart. When it ends, blinkOn is
            // left true and stateStart is reset, which also restarts any SPAWNING or DEAD timer
            // running on the same clock.
            if (System.currentTimeMillis() - stateStart >= 50 * 30) {
                // Until the timeout, the else branch flips blinkOn once per call, so the blink
                // rate follows the tick rate rather than a clock.
                blinkOn = true;
                frightened = false;
                stateStart = System.currentTimeMillis();
            } else
                blinkOn = !blinkOn;
        }

        switch (state) {
            case SPAWNING: {
                // Each spawn frame lasts 1000 / idleSprites.length ms under integer division; with
                // 4 idle images that is 250 ms, so the full spawn takes about one second.
                if (System.currentTimeMillis() - stateStart >= 1000 / game.idleSprites.length) {
                    frameIndex++;
                    // After the last idle image, the sprite becomes NORMAL and marks its own tile
                    // (pixel position divided by 16) as tile 1, then redraws it.
                    if (frameIndex >= game.idleSprites.length) {
                        GameCanvas.playSound(1, 1);
                        state = NORMAL;
                        frameIndex = 0;
                        int tx = pos[0] / 16;
                        int ty = pos[1] / 16;
                        game.setTile((byte) 1, tx, ty);
                        game.refreshTile(tx, ty);
                    }
                    // The timer restarts after every step, so each frame's duration is measured
                    // from the previous step rather than from spawn start.
                    stateStart = System.currentTimeMillis();
                }
                break;
            }
            case NORMAL: {

                // update turn tile
                switch (kind) {
                    // When no heading is set, the choice depends only on the map around the
                    // current tile.
                    case ENEMY: {
                        // An ENEMY follows walls. It keeps its heading while the tile ahead is
                        // open and the tile on its right-hand side is blocked. Otherwise it turns
                        // clockwise if that side is open and the tile behind, or behind on that
                        // side, is blocked. Failing that, it turns counter-clockwise under the
                        // mirrored test, reverses if possible, and stops with NONE as a last
                        // resort.
                        switch (heading) {
                            // With no heading, the rules for travelling UP are applied on every
                            // tick, because this case has no tile-alignment check.
                            case NONE: {
                                // determine turn tile
                                int tx = pos[0] / 16;
                                int ty = pos[1] / 16;
                                if (canEnter(tx, ty - 1) && !canEnter(tx + 1, ty))
                                    heading = UP;
                                else if (canEnter(tx + 1, ty)
                                        && (!canEnter(tx, ty + 1) || !canEnter(tx + 1, ty + 1)))
                                    heading = RIGHT;
                                else if (canEnter(tx - 1, ty)
                                        && (!canEnter(tx, ty - 1) || !canEnter(tx - 1, ty - 1)))
                                    heading = LEFT;
                                else if (canEnter(tx, ty + 1))
                                    heading = DOWN;
                                else
                                    heading = NONE;
                                // A sprite left at NONE is re-evaluated on the next tick, so it
                                // starts moving again once a neighbour becomes enterable.
                                break;
                            }
                            case UP: {
                                // determine turn tile
                                if (pos[1] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    // The empty statement keeps heading UP: the way ahead is open
                                    // and the right-hand wall (tile x+1) is still there.
                                    if (canEnter(tx, ty - 1) && !canEnter(tx + 1, ty))
                                        ;
                                    else if (canEnter(tx + 1, ty)
                                            && (!canEnter(tx, ty + 1) || !canEnter(tx + 1, ty + 1)))
                                        heading = RIGHT;
                                    else if (canEnter(tx - 1, ty)
                                            && (!canEnter(tx, ty - 1) || !canEnter(tx - 1, ty - 1)))
                                        heading = LEFT;
                                    else if (canEnter(tx, ty + 1))
                                        heading = DOWN;
                                    else
                                        heading = NONE;
                                }
                                break;
                            }
                            case LEFT: {
                                // determine turn tile
                                if (pos[0] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    // Heading LEFT, the right-hand side is the tile above (y-1),
                                    // so the sprite keeps going while that tile is blocked.
                                    if (canEnter(tx - 1, ty) && !canEnter(tx, ty - 1))
                                        ;
                                    else if (canEnter(tx, ty - 1)
                                            && (!canEnter(tx + 1, ty) || !canEnter(tx + 1, ty - 1)))
                                        heading = UP;
                                    else if (canEnter(tx, ty + 1)
                                            && (!canEnter(tx - 1, ty) || !canEnter(tx - 1, ty + 1)))
                                        heading = DOWN;
                                    else if (canEnter(tx + 1, ty))
                                        heading = RIGHT;
                                    else
                                        heading = NONE;
                                }
                                break;
                            }
                            case RIGHT: {
                                // determine turn tile
                                if (pos[0] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    // Heading RIGHT, the right-hand side is the tile below (y+1).
                                    if (canEnter(tx + 1, ty) && !canEnter(tx, ty + 1))
                                        ;
                                    else if (canEnter(tx, ty + 1)
                                            && (!canEnter(tx - 1, ty) || !canEnter(tx - 1, ty + 1)))
                                        heading = DOWN;
                                    else if (canEnter(tx, ty - 1)
                                            && (!canEnter(tx + 1, ty) || !canEnter(tx + 1, ty - 1)))
                                        heading = UP;
                                    else if (canEnter(tx - 1, ty))
                                        heading = LEFT;
                                    else
                                        heading = NONE;
                                }
                                break;
                            }
                            case DOWN: {
                                // determine turn tile
                                if (pos[1] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    // Heading DOWN, the right-hand side is the tile to the left
                                    // (x-1).
                                    if (canEnter(tx, ty + 1) && !canEnter(tx - 1, ty))
                                        ;
                                    else if (canEnter(tx - 1, ty)
                                            && (!canEnter(tx, ty - 1) || !canEnter(tx - 1, ty - 1)))
                                        heading = LEFT;
                                    else if (canEnter(tx + 1, ty)
                                            && (!canEnter(tx, ty + 1) || !canEnter(tx + 1, ty + 1)))
                                        heading = RIGHT;
                                    else if (canEnter(tx, ty - 1))
                                        heading = UP;
                                    else
                                        heading = NONE;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case PARTNER: {
                        // sometimes pick a turn at random instead of chasing the player
                        boolean tryRandom = true;
                        switch (heading) {
                            // With no heading, a PARTNER takes the first open neighbour in the
                            // order up, down, left, right, or stays at NONE.
                            case NONE: {
                                // determine turn tile
                                int tx = pos[0] / 16;
                                int ty = pos[1] / 16;
                                if (canEnter(tx, ty - 1))
                                    heading = UP;
                                else if (canEnter(tx, ty + 1))
                                    heading = DOWN;
                                else if (canEnter(tx - 1, ty))
                                    heading = LEFT;
                                else if (canEnter(tx + 1, ty))
                                    heading = RIGHT;
                                else
                                    heading = NONE;
                                break;
                            }
                            case UP: {
                                // determine turn tile
                                if (pos[1] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    int dx = playerX - pos[0];
                                    // On an even draw (about half the time), the sprite keeps
                                    // going UP while the player is above it and the way is open.
                                    // Otherwise it turns toward the player's horizontal side, then
                                    // tries the other side, and reverses DOWN only when up is
                                    // blocked.
                                    if (tryRandom && Math.abs(game.random.nextInt()) % 2 == 0) {
                                        // playerY - pos[1] >= 0 means the player is level with or
                                        // below the sprite, so continuing upward moves away from
                                        // it.
                                        if (playerY - pos[1] >= 0 || !canEnter(tx, ty - 1)) {
                                            if (dx > 0) {
                                                if (canEnter(tx + 1, ty))
                                                    heading = RIGHT;
                                                else if (canEnter(tx - 1, ty))
                                                    heading = LEFT;
                                                else if (!canEnter(tx, ty - 1)) {
                                                    if (canEnter(tx, ty + 1))
                                                        heading = DOWN;
                                                    else
                                                        heading = NONE;
                                                }
                                            } else {
                                                if (canEnter(tx - 1, ty))
                                                    heading = LEFT;
                                                else if (canEnter(tx + 1, ty))
                                                    heading = RIGHT;
                                                else if (!canEnter(tx, ty - 1)) {
                                                    if (canEnter(tx, ty + 1))
                                                        heading = DOWN;
                                                    else
                                                        heading = NONE;
                                                }
                                            }
                                        }
                                    } else if (dx > 0) {
                                        if (canEnter(tx + 1, ty))
                                            heading = RIGHT;
                                        else if (!canEnter(tx, ty - 1)) {
                                            if (canEnter(tx - 1, ty))
                                                heading = LEFT;
                                            else if (canEnter(tx, ty + 1))
                                                heading = DOWN;
                                            else
                                                heading = NONE;
                                        }
                                    } else if (dx < 0) {
                                        if (canEnter(tx - 1, ty))
                                            heading = LEFT;
                                        else if (!canEnter(tx, ty - 1)) {
                                            if (canEnter(tx + 1, ty))
                                                heading = RIGHT;
                                            else if (canEnter(tx, ty + 1))
                                                heading = DOWN;
                                            else
                                                heading = NONE;
                                        }
                                    } else {
                                        if (!canEnter(tx, ty - 1)) {
                                            if (canEnter(tx - 1, ty))
                                                heading = LEFT;
                                            else if (canEnter(tx + 1, ty))
                                                heading = RIGHT;
                                            else if (canEnter(tx, ty + 1))
                                                heading = DOWN;
                                            else
                                                heading = NONE;
                                        }
                                    }
                                }
                                break;
                            }
                            case LEFT: {
                                // determine turn tile
                                if (pos[0] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    int dy = playerY - pos[1];
                                    // LEFT mirrors the UP case with the axes swapped: the draw
                                    // decides between keeping left while the player lies to the
                                    // left, or turning toward the player's vertical side using dy.
                                    if (tryRandom && Math.abs(game.random.nextInt()) % 2 == 0) {
                                        // playerX - pos[0] >= 0 means the player is level or to
                                        // the right, so going further left leads away from it.
                                        if (playerX - pos[0] >= 0 || !canEnter(tx - 1, ty)) {
                                            if (dy > 0) {
                                                if (canEnter(tx, ty + 1))
                                                    heading = DOWN;
                                                else if (canEnter(tx, ty - 1))
                                                    heading = UP;
                                                else if (!canEnter(tx - 1, ty)) {
                                                    if (canEnter(tx + 1, ty))
                                                        heading = RIGHT;
                                                    else
                                                        heading = NONE;
                                                }
                                            } else {
                                                if (canEnter(tx, ty - 1))
                                                    heading = UP;
                                                else if (canEnter(tx, ty + 1))
                                                    heading = DOWN;
                                                else if (!canEnter(tx - 1, ty)) {
                                                    if (canEnter(tx + 1, ty))
                                                        heading = RIGHT;
                                                    else
                                                        heading = NONE;
                                                }
                                            }
                                        }
                                    } else if (dy > 0) {
                                        if (canEnter(tx, ty + 1))
                                            heading = DOWN;
                                        else if (!canEnter(tx - 1, ty)) {
                                            if (canEnter(tx, ty - 1))
                                                heading = UP;
                                            else if (canEnter(tx + 1, ty))
                                                heading = RIGHT;
                                            else
                                                heading = NONE;
                                        }
                                    } else if (dy < 0) {
                                        if (canEnter(tx, ty - 1))
                                            heading = UP;
                                        else if (!canEnter(tx - 1, ty)) {
                                            if (canEnter(tx, ty + 1))
                                                heading = DOWN;
                                            else if (canEnter(tx + 1, ty))
                                                heading = RIGHT;
                                            else
                                                heading = NONE;
                                        }
                                    } else {
                                        if (!canEnter(tx - 1, ty)) {
                                            if (canEnter(tx, ty - 1))
                                                heading = UP;
                                            else if (canEnter(tx, ty + 1))
                                                heading = DOWN;
                                            else if (canEnter(tx + 1, ty))
                                                heading = RIGHT;
                                            else
                                                heading = NONE;
                                        }
                                    }
                                }
                                break;
                            }
                            case RIGHT: {
                                // determine turn tile
                                if (pos[0] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    int dy = playerY - pos[1];
                                    // RIGHT uses the same scheme with the comparison flipped: the
                                    // draw keeps it moving right only while the player is strictly
                                    // to the right and the way is open.
                                    if (tryRandom && Math.abs(game.random.nextInt()) % 2 == 0) {
                                        if (playerX - pos[0] <= 0 || !canEnter(tx + 1, ty)) {
                                            if (dy > 0) {
                                                if (canEnter(tx, ty + 1))
                                                    heading = DOWN;
                                                else if (canEnter(tx, ty - 1))
                                                    heading = UP;
                                                else if (!canEnter(tx + 1, ty)) {
                                                    if (canEnter(tx - 1, ty))
                                                        heading = LEFT;
                                                    else
                                                        heading = NONE;
                                                }
                                            } else {
                                                if (canEnter(tx, ty - 1))
                                                    heading = UP;
                                                else if (canEnter(tx, ty + 1))
                                                    heading = DOWN;
                                                else if (!canEnter(tx + 1, ty)) {
                                                    if (canEnter(tx - 1, ty))
                                                        heading = LEFT;
                                                    else
                                                        heading = NONE;
                                                }
                                            }
                                        }
                                    } else if (dy > 0) {
                                        if (canEnter(tx, ty + 1))
                                            heading = DOWN;
                                        else if (!canEnter(tx + 1, ty)) {
                                            if (canEnter(tx, ty - 1))
                                                heading = UP;
                                            else if (canEnter(tx - 1, ty))
                                                heading = LEFT;
                                            else
                                                heading = NONE;
                                        }
                                    } else if (dy < 0) {
                                        if (canEnter(tx, ty - 1))
                                            heading = UP;
                                        else if (!canEnter(tx + 1, ty)) {
                                            if (canEnter(tx, ty + 1))
                                                heading = DOWN;
                                            else if (canEnter(tx - 1, ty))
                                                heading = LEFT;
                                            else
                                                heading = NONE;
                                        }
                                    } else {
                                        if (!canEnter(tx + 1, ty)) {
                                            if (canEnter(tx, ty - 1))
                                                heading = UP;
                                            else if (canEnter(tx, ty + 1))
                                                heading = DOWN;
                                            else if (canEnter(tx - 1, ty))
                                                heading = LEFT;
                                            else
                                                heading = NONE;
                                        }
                                    }
                                }
                                break;
                            }
                            case DOWN: {
                                // determine turn tile
                                if (pos[1] % 16 == 0) {
                                    int tx = pos[0] / 16;
                                    int ty = pos[1] / 16;
                                    int dx = playerX - pos[0];
                                    // DOWN mirrors UP: the player counts as ahead only when
                                    // strictly below, and the reverse direction tried last is UP.
                                    if (tryRandom && Math.abs(game.random.nextInt()) % 2 == 0) {
                                        if (playerY - pos[1] <= 0 || !canEnter(tx, ty + 1)) {
                                            if (dx > 0) {
                                                if (canEnter(tx + 1, ty))
                                                    heading = RIGHT;
                                                else if (canEnter(tx - 1, ty))
                                                    heading = LEFT;
                                                else if (!canEnter(tx, ty + 1)) {
                                                    if (canEnter(tx, ty - 1))
                                                        heading = UP;
                                                    else
                                                        heading = NONE;
                                                }
                                            } else {
                                                if (canEnter(tx - 1, ty))
                                                    heading = LEFT;
                                                else if (canEnter(tx + 1, ty))
                                                    heading = RIGHT;
                                                else if (!canEnter(tx, ty + 1)) {
                                                    if (canEnter(tx, ty - 1))
                                                        heading = UP;
                                                    else
                                                        heading = NONE;
                                                }
                                            }
                                        }
                                    } else if (dx > 0) {
                                        if (canEnter(tx + 1, ty))
                                            heading = RIGHT;
                                        else if (!canEnter(tx, ty + 1)) {
                                            if (canEnter(tx - 1, ty))
                                                heading = LEFT;
                                            else if (canEnter(tx, ty - 1))
                                                heading = UP;
                                            else
                                                heading = NONE;
                                        }
                                    } else if (dx < 0) {
                                        if (canEnter(tx - 1, ty))
                                            heading = LEFT;
                                        else if (!canEnter(tx, ty + 1)) {
                                            if (canEnter(tx + 1, ty))
                                                heading = RIGHT;
                                            else if (canEnter(tx, ty - 1))
                                                heading = UP;
                                            else
                                                heading = NONE;
                                        }
                                    } else {
                                        if (!canEnter(tx, ty + 1)) {
                                            if (canEnter(tx - 1, ty))
                                                heading = LEFT;
                                            else if (canEnter(tx + 1, ty))
                                                heading = RIGHT;
                                            else if (canEnter(tx, ty - 1))
                                                heading = UP;
                                            else
                                                heading = NONE;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }

                // update position
                byte[] nextFrames = frames;
                // The sprite moves speed pixels along the heading and takes that direction's frame
                // row. NONE matches no case, so it neither moves nor changes frames.
                switch (heading) {
                    case UP:
                        pos[1] -= speed;
                        nextFrames = upFrames[kind];
                        break;
                    case LEFT:
                        pos[0] -= speed;
                        nextFrames = leftFrames[kind];
                        break;
                    case RIGHT:
                        pos[0] += speed;
                        nextFrames = rightFrames[kind];
                        break;
                    case DOWN:
                        pos[1] += speed;
                        nextFrames = downFrames[kind];
                        break;
                }

                // determine the next frame
                if (nextFrames != frames) {
                    frameIndex = 0;
                    frames = nextFrames;
                } else {
                    // Otherwise the frame advances every 200 ms and wraps; a 2-frame walk row
                    // completes a cycle in 400 ms.
                    if (System.currentTimeMillis() - frameStart >= 200) {
                        frameIndex++;
                        if (frameIndex >= frames.length)
                            frameIndex = 0;
                        frameStart = System.currentTimeMillis();
                    }
                }

                break;
            }
            case DEAD: {
                // A dead PARTNER loops its death frames. After 50 * 60 = 3000 ms it removes itself
                // from the enemy list and clears the game's timeout enemy reference.
                if (kind == PARTNER) {
                    // The 3000 ms are measured from the stateStart that die() set, unless a
                    // frightened timeout resets stateStart in between.
                    if (System.currentTimeMillis() - stateStart >= 50 * 60) {
                        game.enemies.removeElement(this);
                        game.timeoutEnemy = null;
                    } else {
                        // update the dead animation frames
                        if (System.currentTimeMillis() - frameStart >= 200) {
                            frameIndex++;
                            // The index wraps over the partner's 2 death frames, so the animation
                            // loops until removal.
                            if (frameIndex >= deadFrames[kind].length)
                                frameIndex = 0;
                            frameStart = System.currentTimeMillis();
                        }
                    }
                } else {
                    // remove guy from screen
                    if (System.currentTimeMillis() - stateStart >= 1000 / deadFrames[kind].length) {
                        frameIndex++;
                        if (frameIndex >= deadFrames[kind].length)
                            game.enemies.removeElement(this);
                        stateStart = System.currentTimeMillis();
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts this sprite into the dead state
     */
    public void die() {
        // The death row and a restarted timer are set together, so the DEAD branch of update()
        // counts from this moment and indexes from frame 0.
        state = DEAD;
        frames = deadFrames[kind];
        frameIndex = 0;
        stateStart = System.currentTimeMillis();
        GameCanvas.playSound(4, 1);
    }

    /**
     * Checks to see if the Player collides with this sprite
     */
    public boolean touchesPlayer() {
        // A hit only counts while the sprite is NORMAL and game.act is 0.
        if (state == NORMAL && game.act == 0) {
            // Both boxes are 16 pixels square, and the strict comparisons make edge contact a
            // miss. Example: sprite x = 32 against player x = 47 overlaps (32 < 63 and 48 > 47),
            // but player x = 48 does not (48 > 48 is false).
            if (pos[1] < game.pos[1] + 16
                    && pos[1] + 16 > game.pos[1]) {
                if (pos[0] < game.pos[0] + 16
                        && pos[0] + 16 > game.pos[0])
                    return true;
            }
        }
        return false;
    }

    /**
     * Find a block within one tile of this sprite
     */
    public Obstacle findHitBlock() {
        // Only NORMAL sprites look for blocks; otherwise the method returns null.
        if (state == NORMAL) {

            // check to see if sprite is "targetting" one or more blocks
            int top = pos[1] - 16, bottom = pos[1] + 16, left = pos[0] - 16, right = pos[0]
                    + 16;

            // Blocks are checked in list order, and the first match is returned, so when several
            // qualify only the earliest is reported.
            for (int i = 0; i < game.flyRocks.size(); ++i) {
                Obstacle block = (Obstacle) game.flyRocks.elementAt(i);

                // check for collisions with the block
                if (top < block.y && bottom > block.y && left < block.x && right > block.x) {
                    return block;
                }
            }
        }

        return null;
    }

    public void paint(Graphics g) {
        // World pixels are shifted by the canvas draw offset into screen coordinates, and nothing
        // is drawn when the 16-pixel box lies wholly outside the clip area.
        int x = pos[0] + game.drawX, y = pos[1] + game.drawY;
        if (x < game.clipWidth && x + 16 > 0 && y < game.clipHeight
                && y + 16 > 0) {
            // PARTNER always draws from the partner frame set, whatever its state. Other kinds pick
            // their image set by state.
            if (kind == PARTNER) {
                game.partnerFrames[frames[frameIndex]].drawTopLeft(g, x, y);
            } else {
                // NORMAL and DEAD both draw from enemySprites, using whichever row frames holds;
                // SPAWNING draws from idleSprites with the same index.
                if (state == NORMAL) {
                    game.enemySprites[frames[frameIndex]].drawTopLeft(g, x, y);
                } else if (state == SPAWNING) {
                    game.idleSprites[frames[frameIndex]].drawTopLeft(g, x, y);
                } else if (state == DEAD) {
                    game.enemySprites[frames[frameIndex]]
                            .drawTopLeft(g, x, y);
                }
            }
        }
    }

    /**
     * Check if an enemy can walk onto a map tile
     *
     * @param tx the tile x location
     * @param ty the tile y location
     * @return true if the enemy can walk on the given type
     */
    public boolean canEnter(int tx, int ty) {

        // check bounds
        if (tx < 0 || ty < 0 || tx >= game.mapWidth || ty >= game.mapHeight)
            return false;

        // check map tile type
        return game.isWalkable((byte) 1, tx, ty)
                || game.levelMap[tx][ty] == 26;
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RockTest {

    @Test
    public void pushCrushAndDropOntoThePlayer() throws Exception {
        GameCanvas game = Play.level(1);
        // the rock left of the start is pushed one cell, into the top of a shaft holding two enemies
        Play.walk(Play.LEFT, 1);
        Obstacle rock = (Obstacle) game.flyRocks.elementAt(0);
        // One step left pushes the rock from cell 4 into cell 3, at x = 48.
        assertEquals(16 * 3, rock.x);
        assertEquals(1, game.backMap[4][1]);
        Play.tickUntil(() -> game.flyRocks.isEmpty());
        // The rock falls through the shaft and rests at (3,4) as tile 2.
        assertEquals(2, Play.cell(3, 4));
        assertEquals(2, rock.kills);
        // the second enemy under the same rock pays twice the first
        assertEquals(3750 + 7500, Play.get("score"));

        // dig under the rock at (7,1), then step down: it drops onto the player
        Play.walk(Play.RIGHT, 1);
        Play.walk(Play.DOWN, 1);
        Play.walk(Play.RIGHT, 2);
        // The rock stays put while the player is under it.
        assertTrue(game.flyRocks.isEmpty());
        Play.walk(Play.DOWN, 1);
        // The rock starts falling only once the player steps down out of the cell.
        assertFalse(game.flyRocks.isEmpty());
        Play.tickUntil(() -> game.act == 1);
        Play.tickUntil(() -> game.state == 3);
        assertEquals(1, game.lives);
    }

    @Test
    public void rocksFallOnlyIntoOpenCells() throws Exception {
        GameCanvas game = Play.level(1);
        // sideways: the cell it rolls into and the one below that must both be open
        game.setTile((byte) 1, 8, 1);
        // 5 is RIGHT. With (8,2) still dirt, the rock does not move.
        Obstacle.tryFall(7, 1, 5);
        assertTrue(game.flyRocks.isEmpty());
        game.setTile((byte) 1, 8, 2);
        Obstacle.tryFall(7, 1, 5);
        assertEquals(1, game.flyRocks.size());
        // off the map, or not a rock: nothing happens
        Obstacle.tryFall(-1, 1, 6);
        Obstacle.tryFall(3, 1, 6);
        assertEquals(1, game.flyRocks.size());
        // it rolls one cell, falls while the cell below is open and rests on dirt
        Play.tickUntil(() -> game.flyRocks.isEmpty());
        assertEquals(2, Play.cell(8, 2));
        // The rock rests at (8,2) with its own tile, and its old cell (7,1) is left open as 1.
        assertEquals(1, Play.cell(7, 1));
    }
}

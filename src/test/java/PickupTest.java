import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupTest {

    @Test
    public void hammerBreaksARockAndHeartAddsALife() throws Exception {
        GameCanvas game = Play.level(2);
        Play.walk(Play.RIGHT, 1);
        // The hammer pickup gives one swing.
        assertEquals(1, game.swing);
        Play.walk(Play.LEFT, 2);
        // The heart adds a life.
        assertEquals(3, game.lives);
        // Collected pickups stay in the list for a while; the test waits until they are gone.
        Play.tickUntil(() -> game.pickups.isEmpty());

        // facing left, with the rock at (2,1) ahead that cannot be pushed into dirt
        Play.walk(Play.LEFT, 1);
        Play.press(Play.LEFT);
        // A press toward a rock that cannot move turns the player without moving him, so he stays
        // at x = 48.
        assertEquals(16 * 3, game.pos[0]);
        assertEquals(2, Play.cell(2, 1));
        Play.press(Play.FIRE);
        // Fire turns the rock's cell to 1, spends the swing and adds an Effect.
        assertEquals(1, Play.cell(2, 1));
        assertEquals(0, game.swing);
        assertTrue(game.effects.elementAt(game.effects.size() - 1) instanceof Effect);
        // no swing left: fire breaks nothing
        game.setTile((byte) 2, 2, 1);
        Play.press(Play.FIRE);
        assertEquals(2, Play.cell(2, 1));
    }
}

/*
 * Wins level index 9, the tenth and last, and checks the end screen and the high score that
 * follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class GameEndTest {

    @Test
    public void winningTheTenthLevelShowsTheEndThenHighScores() throws Exception {
        GameCanvas game = Play.level(9);
        Play.walk(Play.DOWN, 7);
        assertEquals(6, game.state);
        // Ticking on from state 6 reaches state 10 with showEnd set and an end screen built.
        Play.tickUntil(() -> game.state == 10);
        assertTrue((Boolean) Play.get("showEnd"));
        assertTrue(game.endScreen != null);

        // Fire leaves the game with state -1, and the table's top score becomes this game's score.
        Play.press(Play.FIRE);
        assertEquals(-1, game.state);
        Emulator.waitFor(() -> Emulator.current() instanceof Form);
        assertEquals(Play.get("score"), MainMidlet.instance.highScores.scores[0]);
    }
}

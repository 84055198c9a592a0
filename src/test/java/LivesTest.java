/*
 * Plays level index 2 until an enemy costs a life, then plays again after the restart and loses
 * with no lives left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LivesTest {

    @Test
    public void enemyKillsThenRetryThenGameOver() throws Exception {
        GameCanvas game = Play.level(2);
        // After one step left there are 3 lives, and three steps right raise the score to 2500.
        Play.walk(Play.LEFT, 1);
        assertEquals(3, game.lives);
        Play.walk(Play.RIGHT, 3);
        assertEquals(2500, Play.get("score"));

        // dig down next to the enemy's corridor and wait for it
        Play.walk(Play.DOWN, 1);
        // The ticks wait for act 1, then for state 3 with one life fewer.
        Play.tickUntil(() -> game.act == 1);
        Play.tickUntil(() -> game.state == 3);
        assertEquals(2, game.lives);
        // By state 4 the map holds 20 at (7,1) and one hammer pickup, and the score is unchanged.
        Play.tickUntil(() -> game.state == 4);
        assertEquals(20, Play.cell(7, 1));
        assertEquals(1, game.pickups.size());
        assertEquals(Pickup.HAMMER_PICKUP, ((Pickup) game.pickups.elementAt(0)).kind);
        assertEquals(2500, Play.get("score"));

        Play.tickUntil(() -> game.state == 1);
        // With lives at 0, the next death ends the game: state -1, a form titled with text 17, and
        // 2500 as the top score.
        game.lives = 0;
        Play.walk(Play.DOWN, 1);
        Play.tickUntil(() -> game.state == -1);
        assertTrue(Emulator.current() instanceof Form);
        assertEquals(TextTable.getText(17), ((Form) Emulator.current()).getTitle());
        assertEquals(2500, MainMidlet.instance.highScores.scores[0]);
    }
}

/*
 * Plays the first level by hand. One step down and then a second one scores 2500; five more steps
 * lead to state 6 and then state 10. By then the reached level is saved both in memory and in the
 * record store, and fire moves on to the next level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DigTest {

    @Test
    public void digCollectOpenTheDoorAndWin() throws Exception {
        GameCanvas game = Play.level(0);
        Play.walk(Play.DOWN, 1);
        assertEquals(1, game.backMap[5][2]);
        assertEquals(18, Play.cell(5, 8));

        Play.walk(Play.DOWN, 1);
        assertEquals(2500, Play.get("score"));
        assertEquals(2500, ((FloatingText) game.popupPoints.elementAt(0)).value);
        assertEquals(19, Play.cell(5, 8));

        game.swing = 1;
        Play.walk(Play.DOWN, 5);
        assertEquals(6, game.state);
        // State 6 is set when the walk ends, but the 7500 popup only shows up on a later tick.
        Play.tickUntil(() -> game.popupPoints.size() > 0);
        assertEquals(7500, ((FloatingText) game.popupPoints.elementAt(0)).value);
        Play.tickUntil(() -> game.state == 10);
        assertEquals(0, game.levelTime);
        // The timer is run down to 0 first, so the score ends strictly above 2500 + 7500 = 10000.
        assertTrue((Integer) Play.get("score") > 2500 + 7500);
        assertEquals(1, GameCanvas.bestLevel);
        // Record 1 of the levels store holds bestLevel in its first byte.
        RecordStore levels = RecordStore.openRecordStore("levels", false);
        assertEquals(1, levels.getRecord(1)[0]);
        levels.closeRecordStore();

        Play.press(Play.FIRE);
        assertEquals(5, game.state);
        assertEquals((short) 1, Play.get("level"));
    }
}

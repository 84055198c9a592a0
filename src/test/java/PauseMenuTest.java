/*
 * Checks pause and resume by key and by the host, the in-game menu's Back, giving up a try, and a
 * new game from the menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {

    @Test
    public void pauseResumeAndTheGameMenu() throws Exception {
        GameCanvas game = Play.level(0);
        // The pause key toggles state 1 and state 2.
        Play.press(Play.PAUSE);
        assertEquals(2, game.state);
        Play.press(Play.PAUSE);
        assertEquals(1, game.state);

        // the host pauses the application
        MIDletBridge.getMIDletAccess().pauseApp();
        // pauseApp from the host also sets state 2; the key press after it resumes play before the
        // menu opens.
        assertEquals(2, game.state);
        Play.press(Play.PAUSE);

        // the Menu soft key, then Back
        Play.openMenu();
        assertEquals(TextTable.getText(10), MainCanvas.menuList.getString(0));
        // backCmd is private; Back returns to the same canvas in state 1.
        Emulator.command((Command) Play.get("backCmd"), MainCanvas.menuList);
        Play.tickUntil(() -> Emulator.current() == game);
        assertEquals(1, game.state);

        // entry 10 gives up the current try
        Play.openMenu();
        Emulator.select(MainCanvas.menuList, TextTable.getText(10));
        // Giving up costs a life and leads to state 3.
        Play.tickUntil(() -> game.state == 3);
        assertEquals(1, game.lives);

        // Play starts again from the first level
        Play.tickUntil(() -> game.state == 1);
        Play.openMenu();
        Emulator.select(MainCanvas.menuList, TextTable.getText(1));
        // A new game goes through state 10 at level index 0 with 2 lives.
        Play.tickUntil(() -> game.state == 10);
        assertEquals((short) 0, Play.get("level"));
        assertEquals(2, game.lives);
    }
}

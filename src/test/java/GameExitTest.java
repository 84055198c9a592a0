/*
 * Ends the MIDlet from the in-game menu, ticking by hand because the game thread has been stopped.
 */
import org.junit.Test;

public class GameExitTest {

    @Test
    public void exitFromTheGameMenuEndsTheMidlet() throws Exception {
        Play.level(0);
        Play.openMenu();
        Emulator.select(MainCanvas.menuList, TextTable.getText(7));
        Play.tickUntil(() -> MainMidlet.instance == null);
    }
}

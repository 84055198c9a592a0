/*
 * Ends the MIDlet from title menu entry 7 and waits until its instance field is cleared.
 */
import org.junit.Test;

public class ExitTest {

    @Test
    public void exitFromTheTitleMenuEndsTheMidlet() throws Exception {
        Play.menu();
        Emulator.select(MainCanvas.menuList, TextTable.getText(7));
        Emulator.waitFor(() -> MainMidlet.instance == null);
    }
}

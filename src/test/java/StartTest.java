/*
 * Checks that the emulator shows the splash canvas first, then a title canvas in state 2, and that
 * the main menu lists seven labels taken from text-table entries 1 to 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenTitleThenMainMenu() throws Exception {
        Emulator.start();
        assertTrue(Emulator.firstScreen instanceof SplashCanvas);
        MainCanvas title = (MainCanvas) Emulator.current();
        assertEquals(2, title.state);

        Play.menu();
        assertEquals(7, MainCanvas.menuList.size());
        for (int i = 0; i < 7; i++)
            assertEquals(TextTable.getText(i + 1), MainCanvas.menuList.getString(i));
    }
}

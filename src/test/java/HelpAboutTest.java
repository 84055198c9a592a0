/*
 * Opens the help and about forms from the title menu, checks their text and returns.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HelpAboutTest {

    @Test
    public void helpAndAboutShowTheirTextAndGoBack() throws Exception {
        Play.menu();
        check(TextTable.getText(5), MainCanvas.helpForm, 11);
        check(TextTable.getText(6), MainCanvas.aboutForm, 12);
    }

    /**
     * Picks the menu entry, then checks that the form's first item holds text id text. Back then
     * returns to the menu list, so each call starts and ends on the menu and the two calls can
     * follow each other.
     */
    private static void check(String entry, Form form, int text) throws Exception {
        Emulator.select(MainCanvas.menuList, entry);
        Emulator.waitFor(() -> Emulator.current() == form);
        assertEquals(TextTable.getText(text), ((StringItem) form.get(0)).getText());
        Emulator.command(MainCanvas.cmdBackToMenu, form);
        Emulator.waitFor(() -> Emulator.current() == MainCanvas.menuList);
    }
}

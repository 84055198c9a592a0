/*
 * Walks the high-score table through its whole path: it is shown and left from the menu, two
 * scores are entered through the name form, a score that does not place is refused, and a new
 * HighScoreCanvas on the same MIDlet reads the stored scores, names and last name back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class HighScoreTest {

    @Test
    public void tableNameFormStoreAndReadBack() throws Exception {
        Play.menu();
        HighScoreCanvas table = MainMidlet.instance.highScores;
        Emulator.select(MainCanvas.menuList, TextTable.getText(3));
        Emulator.waitFor(() -> Emulator.current() == table);
        // The table has six rows, and an unused row shows text 16 as its name.
        assertEquals(6, table.scores.length);
        assertEquals(TextTable.getText(16), table.names[5]);
        // backCommand is private, so it is read by reflection.
        Emulator.command((Command) Emulator.field(table, "backCommand"), table);
        Emulator.waitFor(() -> Emulator.current() == MainCanvas.menuList);

        // Text 16 is offered as the default name the first time, before any name has been typed.
        enter(table, 5000, "1", TextTable.getText(16), "ANN");
        // a lower score goes below it, with the last name filled in
        enter(table, 3000, "2", "ANN", "BOB");
        assertEquals(5000, table.scores[0]);
        assertEquals("ANN", table.names[0]);
        assertEquals(3000, table.scores[1]);
        assertEquals("BOB", table.names[1]);

        // a score that does not place opens no form
        assertFalse(table.insertScore(0, MainCanvas.menuList));
        assertSame(table, Emulator.current());

        // A new table reads what was stored, and it also reads BOB, the last name typed, as the
        // default.
        HighScoreCanvas next = new HighScoreCanvas(MainMidlet.instance);
        assertEquals(5000, next.scores[0]);
        assertEquals("BOB", next.names[1]);
        assertEquals("BOB", next.defaultName);
    }

    /**
     * Checks the form that insertScore opens. Its text field label is text 18 filled with rank and
     * score, and the field starts with shown. The helper types name, confirms with okCommand and
     * waits for the table to show again.
     */
    private static void enter(HighScoreCanvas table, int score, String rank, String shown, String name)
            throws Exception {
        assertTrue(table.insertScore(score, MainCanvas.menuList));
        Emulator.waitFor(() -> Emulator.current() instanceof Form);
        Form form = (Form) Emulator.current();
        TextField field = (TextField) form.get(0);
        assertEquals(TextTable.getFormattedText(18, new String[] {rank, "" + score}), field.getLabel());
        assertEquals(shown, field.getString());
        field.setString(name);
        Emulator.command((Command) Emulator.field(table, "okCommand"), form);
        Emulator.waitFor(() -> Emulator.current() == table);
    }
}

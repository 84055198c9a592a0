/*
 * Checks the settings form: Apply stores a flags byte only when the form has changed, and a new
 * MainCanvas reads the byte back into the music and sound flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void applySavesChangesOnlyAndTheyAreReadBack() throws Exception {
        Play.menu();
        assertTrue(GameCanvas.musicOn && GameCanvas.soundOn);
        apply(false);
        assertFalse(GameCanvas.musicOn);
        // With music off the stored byte is 2|4, and with music on it is 1|2|4, so bit 1 follows
        // musicOn.
        assertEquals(2 | 4, stored());
        apply(true);
        assertTrue(GameCanvas.musicOn);
        assertEquals(1 | 2 | 4, stored());

        // an unchanged form writes nothing
        RecordStore settings = RecordStore.openRecordStore("settings", false);
        settings.setRecord(1, new byte[] {2 | 4 | 8}, 0, 1);
        settings.closeRecordStore();
        apply(true);
        assertEquals(2 | 4 | 8, stored());

        // Reading the record back clears musicOn, because bit 1 is not set in 2|4|8, while soundOn
        // stays set.
        new MainCanvas(MainMidlet.instance, true);
        assertFalse(GameCanvas.musicOn);
        assertTrue(GameCanvas.soundOn);
    }

    /**
     * Sets choice 0, music, to the given value, applies, and waits for the menu again.
     */
    private static void apply(boolean music) throws Exception {
        Emulator.select(MainCanvas.menuList, TextTable.getText(4));
        Emulator.waitFor(() -> Emulator.current() == MainCanvas.settingsForm);
        MainCanvas.settingsChoices.setSelectedIndex(0, music);
        Emulator.command(MainCanvas.cmdApply, MainCanvas.settingsForm);
        Emulator.waitFor(() -> Emulator.current() == MainCanvas.menuList);
    }

    /**
     * The record store is closed after each read, so every call reopens it.
     */
    private static int stored() throws Exception {
        RecordStore settings = RecordStore.openRecordStore("settings", false);
        int value = settings.getRecord(1)[0];
        settings.closeRecordStore();
        return value;
    }
}

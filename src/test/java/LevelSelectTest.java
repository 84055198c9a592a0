/*
 * Checks the level list: its length follows GameCanvas.bestLevel, it can be reached from the title
 * and game menus, and the reached level is saved and read back at the next start.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class LevelSelectTest {

    @Test
    public void levelsFromTheTitleAndGameMenusAndTheSavedBestLevel() throws Exception {
        Play.menu();
        // With bestLevel 0, only one entry is listed, so the list holds bestLevel + 1 entries.
        List list = openLevels();
        assertEquals(1, list.size());
        assertEquals(label(1), list.getString(0));
        Emulator.command(MainCanvas.cmdBackToMenu, list);
        Emulator.waitFor(() -> Emulator.current() == MainCanvas.menuList);

        // as after two won levels
        GameCanvas.bestLevel = 2;
        list = openLevels();
        assertEquals(3, list.size());
        assertEquals(label(3), list.getString(2));
        // Labels count from 1, so label 3 starts level index 2.
        Emulator.select(list, label(3));
        GameCanvas game = Play.take();
        assertEquals((short) 2, Play.get("level"));

        // The game thread is stopped, so from here on every wait ticks the game.
        Play.tickUntil(() -> game.state == 1);
        Play.openMenu();
        Emulator.select(MainCanvas.menuList, TextTable.getText(2));
        Play.tickUntil(Play::levelList);
        list = (List) Emulator.current();
        assertEquals(3, list.size());
        Emulator.select(list, label(2));
        // Choosing a level during play keeps the same canvas and restarts it in state 5 at index
        // 1.
        Play.tickUntil(() -> Emulator.current() == game);
        assertEquals((short) 1, Play.get("level"));
        assertEquals(5, game.state);

        // kept in the record store and read back at the next start
        MainCanvas.saveLevels();
        GameCanvas.bestLevel = 0;
        // The true flag makes the constructor read the stored level back into bestLevel.
        new MainCanvas(MainMidlet.instance, true);
        assertEquals(2, GameCanvas.bestLevel);
    }

    private static List openLevels() throws Exception {
        Emulator.select(MainCanvas.menuList, TextTable.getText(2));
        Emulator.waitFor(Play::levelList);
        return (List) Emulator.current();
    }

    /**
     * Text 22 filled with the 1-based level number, as the list shows it.
     */
    private static String label(int level) {
        return TextTable.getFormattedText(22, new String[] {"" + level});
    }
}

/*
 * Starts a new game from the title menu and steps it through the story, the entry from above the
 * map and on into play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void storyThenShutterThenWalkInThenReady() throws Exception {
        Play.menu();
        Emulator.select(MainCanvas.menuList, TextTable.getText(1));
        GameCanvas game = Play.take();
        assertEquals(10, game.state);
        assertTrue(((String[]) Play.get("storyLines")).length > 1);
        // Each tick lowers storyScroll by one.
        int scroll = (Integer) Play.get("storyScroll");
        game.tick();
        assertEquals(scroll - 1, Play.get("storyScroll"));

        // Fire skips the story: state 5 with the player one cell above the map.
        Play.press(Play.FIRE);
        assertEquals(5, game.state);
        assertEquals(-16, game.pos[1]);
        // At state 4 the player stands on cell (5,1) and the cell above holds 7.
        Play.tickUntil(() -> game.state == 4);
        assertEquals(16 * 5, game.pos[0]);
        assertEquals(16, game.pos[1]);
        assertEquals(7, Play.cell(5, 0));
        // Entry 0 of the menu list is now text 10, so the in-game menu entries are in place.
        assertEquals(TextTable.getText(10), MainCanvas.menuList.getString(0));
        Play.tickUntil(() -> game.state == 1);
    }
}

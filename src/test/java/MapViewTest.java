/*
 * Opens the map of level index 9 and checks how it pans, that its marker blinks and that the map
 * key closes it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapViewTest {

    @Test
    public void mapShowsPansAndReturns() throws Exception {
        GameCanvas game = Play.level(9);
        Play.press(Play.MAP);
        assertEquals(9, game.state);
        // 32 cells of 6 px are wider than the view: the marker is centred
        int x = (Integer) Play.get("miniMapX");
        // This is half the view minus 16 cells of 6 px, so column 16 falls at the centre.
        assertEquals(game.halfWidth - 16 * 6, x);
        Play.press(Play.LEFT);
        // A left press pans one 6-px cell.
        assertEquals(x + 6, Play.get("miniMapX"));
        for (int i = 0; i < 3; i++)
            Play.press(Play.RIGHT);
        // Panning stops at the right edge: clipWidth minus 32 * 6 = 192 px.
        assertEquals(game.clipWidth - 32 * 6, Play.get("miniMapX"));
        // 9 rows fit: no vertical pan
        int y = (Integer) Play.get("miniMapY");
        Play.press(Play.UP);
        assertEquals(y, Play.get("miniMapY"));

        boolean marker = (Boolean) Play.get("markerOn");
        // Ticks until markerOn flips, showing that the marker blinks.
        Play.tickUntil(() -> (Boolean) Play.get("markerOn") != marker);
        Play.press(Play.MAP);
        assertEquals(1, game.state);
    }
}

/*
 * Checks texts, resource lookup, line wrapping and the extra life that score brings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class RulesTest {

    @Test
    public void textsAndResources() throws Exception {
        Emulator.start();
        // An unknown id gives a placeholder rather than null or an exception.
        assertEquals("No text: 999", TextTable.getText(999));
        // Only the first match is replaced, and a string without the pattern comes back unchanged.
        assertEquals("1 of %U", TextTable.replaceFirst("%U of %U", "%U", "1"));
        assertEquals("none", TextTable.replaceFirst("none", "%U", "1"));
        // a name missing from the pack is read from the jar root
        assertNull(GameCanvas.findResource("base_logo.png"));
        assertEquals(64, new Sprite("base_logo.png").width);
    }

    @Test
    public void wrapBreaksAtSpacesNewlinesAndCutsLongWords() throws Exception {
        Emulator.start();
        Font font = Font.getDefaultFont();
        // The width fits exactly "one two", so "three" and "four" each start a new line.
        int width = font.stringWidth("one two");
        String[] lines = GameCanvas.wrapText("one two three four", width, font);
        assertArrayEquals(new String[] {"one two", "three", "four"}, lines);
        // A newline breaks the line even when the width is ample.
        assertArrayEquals(new String[] {"one", "two"}, GameCanvas.wrapText("one\ntwo", 1000, font));
        // A word with no spaces is cut into pieces no wider than "abcd", which join back into the
        // whole word with nothing lost.
        lines = GameCanvas.wrapText("abcdefghijklmnop", font.stringWidth("abcd"), font);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= font.stringWidth("abcd"));
            joined.append(lines[i]);
        }
        assertEquals("abcdefghijklmnop", joined.toString());
    }

    @Test
    public void everyFourHundredThousandPointsGiveALife() throws Exception {
        GameCanvas game = Play.level(0);
        // Adding 1599 gives no life, and 1 more, 1600 in total, adds one. Another 1599 then gives
        // none, so counting restarts at the bonus.
        game.incrementScore(1599);
        assertEquals(2, game.lives);
        game.incrementScore(1);
        assertEquals(3, game.lives);
        // the count starts again from zero after a bonus
        game.incrementScore(1599);
        assertEquals(3, game.lives);
    }
}

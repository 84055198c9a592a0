/*
 * Drives level 0 past its time limit and checks the timeout sequence. Cell (5, 8) becomes 19, and
 * a frightened partner joins the enemies and is painted from the partner frames. Once the partner
 * rises to y 112, the cell returns to 18. Its frightened phase then ends with blinking on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TimeoutTest {

    @Test
    public void doorOpensAndPartnerComesOutThenDoorCloses() throws Exception {
        GameCanvas game = Play.level(0);
        // With zero time left, the next tick takes the timeout path.
        game.levelTime = 0;
        game.tick();
        assertEquals(19, Play.cell(5, 8));
        MovingSprite partner = game.timeoutEnemy;
        assertEquals(MovingSprite.PARTNER, partner.kind);
        assertTrue(game.enemies.contains(partner));
        assertTrue(partner.frightened);

        // drawn from the partner sheet, not the player's
        Image screen = Image.createImage(game.canvasWidth, game.canvasHeight);
        partner.paint(screen.getGraphics());
        Image expected = Image.createImage(16, 16);
        game.partnerFrames[partner.frames[partner.frameIndex]].drawTopLeft(expected.getGraphics(), 0, 0);
        // Compares the centre pixel of the frame drawn alone with the sprite's on-screen centre,
        // shifted by the canvas draw origin.
        assertEquals(pixel(expected, 8, 8), pixel(screen, partner.pos[0] + game.drawX + 8, partner.pos[1] + game.drawY + 8));

        // 16 * 7 = 112 pixels, seven 16-pixel cells down.
        Play.tickUntil(() -> partner.pos[1] <= 16 * 7);
        game.tick();
        assertEquals(18, Play.cell(5, 8));

        // it blinks for 1.5 s of its state timer, then stops
        partner.stateStart = System.currentTimeMillis() - 50 * 30;
        game.tick();
        assertFalse(partner.frightened);
        assertTrue(partner.blinkOn);
    }

    /**
     * Reads one ARGB value with a 1x1 getRGB call.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}

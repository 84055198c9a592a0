/*
 * Checks that starting the emulator loads every named sound, and that SoundManager.play sets a
 * current player only while GameCanvas.musicOn or soundOn allows that call. It also checks that a
 * follow-up queued with setNext becomes current once the playing sound reports its end.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class SoundTest {

    @Test
    public void loadedAtStartPlayedByTheSettingsAndQueued() throws Exception {
        Emulator.start();
        // An empty name means no sound, so only non-empty entries must be loaded.
        for (int i = 0; i < SoundManager.soundNames.length; i++)
            assertTrue(SoundManager.soundNames[i].length() == 0 || SoundManager.loaded[i]);

        GameCanvas.musicOn = false;
        SoundManager.play(5, 0);
        assertNull(SoundManager.current);
        GameCanvas.musicOn = true;
        SoundManager.play(5, 0);
        assertSame(SoundManager.players[5], SoundManager.current);
        GameCanvas.soundOn = false;
        SoundManager.play(0, 1);
        assertNull(SoundManager.current);
        GameCanvas.soundOn = true;
        SoundManager.play(0, 1);
        assertSame(SoundManager.players[0], SoundManager.current);

        // the follow-up starts when the host reports the end of the current sound
        SoundManager.play(7, 1);
        SoundManager.setNext(11, 0);
        // Calling the listener directly acts as player 7 ending, which starts the queued index 11.
        SoundManager.instance.playerUpdate(SoundManager.players[7], PlayerListener.END_OF_MEDIA, null);
        assertSame(SoundManager.players[11], SoundManager.current);
        // Stops playback so the static state does not leak into other tests.
        SoundManager.stopCurrent();
    }
}

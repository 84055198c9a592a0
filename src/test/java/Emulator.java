import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Assert;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts the MIDlet once in this JVM in MicroEmulator's headless host, and acts on
 * it as a user would: commands and keys go through the host's display.
 */
public class Emulator {

    /**
     * holds may throw, so conditions can read fields by reflection.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The first screen the MIDlet showed. */
    public static Displayable firstScreen;

    public static MainMidlet start() throws Exception {
        // The MIDlet is started only once per JVM, so every test after the first shares its state
        // and record stores.
        if (MainMidlet.instance == null) {
            // The in-memory record store keeps no data between JVM runs. The system class loader
            // gives the MIDlet the same static fields the tests read.
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "MainMidlet"});
            // The MIDlet starts on the host's threads, so the test polls until it has set its
            // first screen.
            waitFor(() -> MainMidlet.instance != null && current() != null);
            firstScreen = current();
            // Start returns only once the title canvas is showing.
            waitFor(() -> current() instanceof MainCanvas);
        }
        return MainMidlet.instance;
    }

    public static Displayable current() {
        return Display.getDisplay(MainMidlet.instance).getCurrent();
    }

    public static void waitFor(Condition condition) throws Exception {
        // After 20 seconds the test fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The host hands a command of the current screen to its listener. */
    public static void command(Command command, Displayable screen) {
        // Going through the host's display access runs the listener as it would run on a device.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
    }

    /** Picks the entry with the given label in an implicit list. */
    public static void select(List list, String label) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                // An implicit list acts on SELECT_COMMAND, so the selection alone does nothing.
                command(List.SELECT_COMMAND, list);
                return;
            }
        }
        // Fails the test when no entry has exactly this label.
        Assert.fail("no entry " + label);
    }

    /** Presses and releases a key on the host's keypad. */
    public static void key(int keyCode) {
        // Press and release come together, so no key is left held down.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Reads a private field. */
    public static Object field(Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared in the target's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Assert;

/**
 * Test helper: a game started through the title menu, whose thread the test stops so that it can
 * step the game one tick at a time. Keys go straight to the game canvas, so that each takes
 * effect on the next tick.
 */
public class Play {

    /**
     * Keys of the number pad, sent straight to the game canvas.
     */
    public static final int UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6,
            DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, MAP = Canvas.KEY_NUM0, PAUSE = Canvas.KEY_STAR;

    /**
     * One game canvas serves every test in the JVM. It is set by take.
     */
    public static GameCanvas game;

    /** Opens the main menu from the title screen. */
    public static void menu() throws Exception {
        Emulator.start();
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.waitFor(() -> Emulator.current() == MainCanvas.menuList);
    }

    /**
     * Starts level n (0 is the first) from the level list, of the title menu or of the in-game
     * menu, and steps it until play begins.
     */
    public static GameCanvas level(int n) throws Exception {
        Emulator.start();
        // bestLevel is raised so that level n is listed. It is never lowered here.
        if (GameCanvas.bestLevel < n)
            GameCanvas.bestLevel = (byte) n;
        // The list counts from 1, so level n has the label n + 1.
        String label = TextTable.getFormattedText(22, new String[] {"" + (n + 1)});
        // The first call starts through the title menu. Later calls reuse the stopped game through
        // its own menu.
        if (game == null) {
            menu();
            Emulator.select(MainCanvas.menuList, TextTable.getText(2));
            Emulator.waitFor(Play::levelList);
            Emulator.select((List) Emulator.current(), label);
            take();
        } else {
            openMenu();
            Emulator.select(MainCanvas.menuList, TextTable.getText(2));
            // The game reacts to its menu only on ticks, so it must be stepped.
            tickUntil(Play::levelList);
            Emulator.select((List) Emulator.current(), label);
            tickUntil(() -> Emulator.current() == game);
        }
        tickUntil(() -> game.state == 1);
        return game;
    }

    public static boolean levelList() {
        // The level list is any List other than the main menu.
        return Emulator.current() instanceof List && Emulator.current() != MainCanvas.menuList;
    }

    /** The Menu soft key during a game. */
    public static void openMenu() throws Exception {
        // menuCmd is private, so it is read by reflection.
        Emulator.command((Command) get("menuCmd"), game);
        tickUntil(() -> Emulator.current() == MainCanvas.menuList);
    }

    /** Waits for the game canvas and stops its thread. */
    public static GameCanvas take() throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof GameCanvas);
        game = (GameCanvas) Emulator.current();
        // Clearing gameActive stops the game loop. The pause gives its last pass time to finish
        // before the test starts ticking.
        game.gameActive = false;
        Thread.sleep(200);
        return game;
    }

    public static void tickUntil(Emulator.Condition condition) throws Exception {
        // Each pass runs exactly one tick, with the same 20-second limit as Emulator.waitFor.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            game.tick();
            Thread.sleep(2);
        }
    }

    /** Holds a direction key until the player has walked the given number of cells. */
    public static void walk(int keyCode, int cells) throws Exception {
        // Target in pixels at 16 per cell. Keys other than the matching direction add 0, so only
        // one axis moves.
        final int x = game.pos[0] + 16 * cells * (keyCode == LEFT ? -1 : keyCode == RIGHT ? 1 : 0);
        final int y = game.pos[1] + 16 * cells * (keyCode == UP ? -1 : keyCode == DOWN ? 1 : 0);
        game.keyPressed(keyCode);
        tickUntil(() -> game.pos[0] == x && game.pos[1] == y);
        game.keyReleased(keyCode);
        // One more tick lets the release take effect before the next action.
        game.tick();
    }

    public static void press(int keyCode) throws Exception {
        game.keyPressed(keyCode);
        // The key is seen as held on exactly one tick.
        game.tick();
        game.keyReleased(keyCode);
    }

    /** Reads one of the game's private fields. */
    public static Object get(String name) throws Exception {
        return Emulator.field(game, name);
    }

    public static int cell(int x, int y) {
        // levelMap is indexed [x][y], in cells.
        return game.levelMap[x][y];
    }
}

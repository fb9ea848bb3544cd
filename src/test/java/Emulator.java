import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts the game's MIDlet once per test JVM in MicroEmulator's headless mode at
 * 320x480, drives it through the emulator's display as a user's keys and touches would, and reads
 * the game's static state from the emulator's MIDlet class loader.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static Class<?> game;

    private Emulator() {
    }

    static void start() throws Exception {
        if (game != null) {
            return;
        }
        System.setProperty("microedition.locale", "en-US");
        Headless.main(new String[] {"--resizableDevice", "320", "480", "--rms", "memory",
                "target/brain-game-1.0.0.jar"});
        long deadline = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameState");
    }

    /** Starts the game and passes its first-start screens (dialog 67, splash 3) to the main menu. */
    static void startToMainMenu() throws Exception {
        startToMainMenu(false);
    }

    /** As startToMainMenu; with unlocked, the save record is unlockAll's before the menu sets up. */
    static void startToMainMenu(boolean unlocked) throws Exception {
        start();
        waitForScreen(40, 90000);
        key(FIRE);
        waitForScreen(3, 5000);
        frames(30);
        if (unlocked) {
            unlockAll();
        }
        key(FIRE);
        waitForScreen(2, 5000);
        frames(10);
    }

    /**
     * Gives the save record of a player past the first-run trial with all 35 entries unlocked, as
     * the game's erase-progress path leaves it. Menus read it when they next set up.
     */
    static void unlockAll() throws Exception {
        byte[] save = (byte[]) get("saveData");
        for (int i = 0; i < 35; i++) {
            save[336 + i] = 2;
        }
        save[327] = 5;
    }

    /** Sets a static int, long or boolean field of the game, as a debugger would. */
    static void set(String field, long value) throws Exception {
        java.lang.reflect.Field f = field(field);
        if (f.getType() == boolean.class) {
            f.setBoolean(null, value != 0);
        } else if (f.getType() == long.class) {
            f.setLong(null, value);
        } else {
            f.setInt(null, (int) value);
        }
    }

    static Object get(String field) throws Exception {
        return field(field).get(null);
    }

    private static java.lang.reflect.Field field(String name) throws Exception {
        java.lang.reflect.Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A class of the game, as the emulator's MIDlet class loader holds it. */
    static Class<?> gameClass(String name) throws Exception {
        return game.getClassLoader().loadClass(name);
    }

    static int getInt(String field) throws Exception {
        return ((Number) get(field)).intValue();
    }

    /**
     * The current screen's id. An overlay draws the screen beneath it with keyCode set to that
     * screen's id for the while (renderScreenBelow), so the id is read between frames.
     */
    static int screen() throws Exception {
        int id;
        do {
            while (((Boolean) get("painting")).booleanValue()) {
                Thread.sleep(1);
            }
            id = getInt("keyCode");
        } while (((Boolean) get("painting")).booleanValue());
        return id;
    }

    /** The emulator's screen after the next frame. */
    static BufferedImage screenImage() throws Exception {
        frames(1);
        BufferedImage screen = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        screen.getGraphics().drawImage(((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay()
                .getDisplayImage()).getImage(), 0, 0, null);
        return screen;
    }

    /** Whether the emulator's screen shows near-black (text) pixels in the rectangle. */
    static boolean dark(int x, int y, int w, int h) throws Exception {
        BufferedImage screen = screenImage();
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if ((screen.getRGB(i, j) & 0xC0C0C0) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Waits until the game has run n more frames. */
    static void frames(int n) throws Exception {
        long end = ((Long) get("animTick")).longValue() + n;
        long deadline = System.currentTimeMillis() + 30000;
        while (((Long) get("animTick")).longValue() < end) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the game stopped running frames on screen " + screen());
            }
            Thread.sleep(5);
        }
    }

    static void key(int code) throws Exception {
        display().keyPressed(code);
        frames(2);
        display().keyReleased(code);
        frames(2);
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        frames(2);
        display().pointerReleased(x, y);
        frames(2);
    }

    /** As openTraining at the hardest difficulty, the one the minigame tests play at. */
    static void openTraining(int cat, int row, int screen) throws Exception {
        openTraining(cat, row, 2, screen);
    }

    /**
     * Main menu -> Training 41 -> category cat (list 5) -> game row (list 4) -> difficulty 6 ->
     * title card 60 -> intro 10 -> the game screen.
     */
    static void openTraining(int cat, int row, int difficulty, int screen) throws Exception {
        tap(80, 310);
        waitForScreen(41, 5000);
        frames(20);
        key(FIRE);
        waitForScreen(5, 5000);
        frames(20);
        for (int i = 0; i < cat; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitForScreen(4, 5000);
        frames(20);
        openGame(row, difficulty, screen);
    }

    /** Main menu -> Training 41 -> tab 1 or 2 (the test-B or test-C games' list 42 or 43) -> row -> the game. */
    static void openTestGames(int tab, int row, int screen) throws Exception {
        tap(80, 310);
        waitForScreen(41, 5000);
        frames(20);
        for (int i = 0; i < tab; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitForScreen(41 + tab, 5000);
        frames(20);
        openGame(row, 2, screen);
    }

    /** From a game list: row -> difficulty 6 -> title card 60 -> intro 10 -> the game screen. */
    static void openGame(int row, int difficulty, int screen) throws Exception {
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitForScreen(6, 5000);
        frames(10);
        for (int i = 0; i < difficulty; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitForScreen(60, 60000);
        frames(10);
        key(FIRE);
        // The game screen sets up first and pushes intro 10 over itself, whose countdown returns to it.
        waitForScreen(10, 10000);
        waitForScreen(screen, 20000);
    }

    /**
     * Cuts the session clock to reach the session end 12, checks that the session's score was saved
     * as the game's best at its difficulty (the test-B games keep theirs at 282 + 6 x their row in
     * levelTable[5]), then goes back through 25 and the lists to the main menu.
     */
    static void finishTraining() throws Exception {
        set("playTime", 1500);
        waitForScreen(12, 15000);
        long deadline = System.currentTimeMillis() + 20000;
        while (screen() == 12 && System.currentTimeMillis() < deadline) {
            frames(5);
        }
        byte[] save = (byte[]) get("saveData");
        int id = getInt("levelId");
        int at = 102 + id * 6 + getInt("itemSelection") * 2;
        if (getInt("mainMode") == 2) {
            int[] rows = ((int[][]) get("levelTable"))[5];
            int row = rows.length / 3 - 1;
            while (row > 0 && rows[row * 3 + 1] != id) {
                row--;
            }
            at = 282 + row * 6 + getInt("itemSelection") * 2;
        }
        int best = save[at] & 0xFF | save[at + 1] << 8;
        assertEquals(getInt("roundScore"), best);
        assertTrue("best " + best, best > 0);
        for (int i = 0; i < 60 && screen() != 2; i++) {
            frames(30);
            int s = screen();
            if (s == 12 || s == 25) {
                key(FIRE);
            } else if (s == 4 || s == 5 || s == 41 || s == 42 || s == 43) {
                key(SOFT_RIGHT);
            }
        }
        waitForScreen(2, 5000);
    }

    /** Presses Fire every 20 frames, up to 40 times, while the game stays on screen id. */
    static void pressOn(int id) throws Exception {
        for (int i = 0; i < 40 && screen() == id; i++) {
            frames(20);
            key(FIRE);
        }
    }

    /**
     * Presses on through the unlock announcement 59 to the next menu 67, closing the graphs 49
     * that the press leaving 59 may open over 67 too.
     */
    static void leaveUnlocks() throws Exception {
        pressOn(59);
        frames(10);
        if (screen() == 49) {
            key(SOFT_RIGHT);
        }
        waitForScreen(67, 10000);
    }

    /** Touches the game's widget with this id, in the middle of its rectangle as addWidget registered it. */
    static void tapWidget(int id) throws Exception {
        java.util.Vector<?> widgets = (java.util.Vector<?>) get("widgets");
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Object w = widgets.elementAt(i);
            Class<?> c = w.getClass();
            if (c.getField("id").getInt(w) == id) {
                tap(c.getField("x").getInt(w) + c.getField("width").getInt(w) / 2,
                        c.getField("y").getInt(w) + c.getField("height").getInt(w) / 2);
                frames(4);
                return;
            }
        }
        throw new AssertionError("no widget " + id + " on screen " + screen());
    }

    /**
     * Waits for screen id to be the current screen, then for the frame that set it up to end (the
     * game thread sets the id before the stack depth and the screen's setup); fails with the
     * screen the game stayed on.
     */
    static void waitForScreen(int id, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (screen() != id) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("expected screen " + id + ", still on " + screen());
            }
            Thread.sleep(10);
        }
        frames(1);
    }
}

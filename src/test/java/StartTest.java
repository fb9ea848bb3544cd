import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The MIDlet starts in MicroEmulator, loads its resources, shows its first-start screens (the first
 * dialog's text drawn from the first frames) and reaches the main menu, whose entries open their
 * screens (a help text's second line drawn); its save record reads back what it wrote.
 */
public class StartTest {
    @Test
    public void startsAndReachesTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(66, 60000);
        assertEquals(Emulator.getInt("loadTotal"), Emulator.getInt("loadStep"));
        Emulator.waitForScreen(40, 30000);
        assertEquals(67, Emulator.getInt("messageId"));
        assertTrue("the first dialog's question is drawn", darkPixelsSoon(20, 195, 280, 30));
        // The sound question starts on Yes.
        Emulator.key(Emulator.FIRE);
        assertEquals(true, Emulator.get("musicOn"));
        Emulator.waitForScreen(3, 5000);
        Emulator.frames(30);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(10);
        // Help's first page: the text's second line (y 240) is drawn too.
        Emulator.tap(80, 460);
        Emulator.waitForScreen(52, 5000);
        assertTrue("help text's second line is drawn", darkPixelsSoon(10, 242, 290, 14));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(10);
        Emulator.tap(80, 390);
        Emulator.waitForScreen(50, 5000);
        // The save record keeps what was written: a restart reads it back as run() does.
        Method sync = Emulator.gameClass("GameState")
                .getDeclaredMethod("syncRecordStore", boolean.class);
        sync.setAccessible(true);
        byte[] save = (byte[]) Emulator.get("saveData");
        save[382] = 1;
        sync.invoke(null, true);
        save[382] = 0;
        sync.invoke(null, false);
        assertEquals(1, save[382]);
    }

    /** Whether, within 20 frames, the emulator's screen shows near-black (text) pixels in the rectangle. */
    private static boolean darkPixelsSoon(int x, int y, int w, int h) throws Exception {
        for (int frame = 0; frame < 20; frame++) {
            if (Emulator.dark(x, y, w, h)) {
                return true;
            }
        }
        return false;
    }
}

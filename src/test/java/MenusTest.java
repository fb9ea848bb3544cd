import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu's bottom row: Records 46 opens its title card 47 (left by touching its back
 * widget), its graphs 49 (paged by key) and returns; Help 52 opens and returns.
 */
public class MenusTest {
    @Test
    public void recordsAndHelpOpenAndReturn() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(40, 90000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(3, 5000);
        // Records is off on a first run (pathCells[0][2]); mark the first run as done.
        Field save = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameState")
                .getDeclaredField("saveData");
        save.setAccessible(true);
        ((byte[]) save.get(null))[327] = 1;
        Emulator.frames(30);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(10);
        Emulator.tap(80, 190);
        Emulator.waitForScreen(46, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(47, 5000);
        Emulator.frames(15);
        Emulator.tap(290, 460);
        Emulator.waitForScreen(46, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.getInt("selectedTab"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(49, 5000);
        Emulator.frames(15);
        int page = Emulator.getInt("variant");
        Emulator.key(Emulator.RIGHT);
        assertEquals((page + 1) % 9, Emulator.getInt("variant"));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(46, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(15);
        Emulator.tap(80, 300);
        Emulator.waitForScreen(52, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
    }
}

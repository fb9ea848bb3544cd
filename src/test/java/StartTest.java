import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The MIDlet starts in MicroEmulator, loads its resources, shows its first-start screens and
 * reaches the main menu, whose entries open their screens; its save record reads back what it wrote.
 */
public class StartTest {
    @Test
    public void startsAndReachesTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(66, 60000);
        assertEquals(Emulator.getInt("loadTotal"), Emulator.getInt("loadStep"));
        Emulator.waitForScreen(40, 30000);
        assertEquals(67, Emulator.getInt("messageId"));
        // The sound question starts on Yes.
        Emulator.key(Emulator.FIRE);
        assertEquals(true, Emulator.get("effectsOn"));
        Emulator.waitForScreen(3, 5000);
        Emulator.frames(30);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(10);
        Emulator.tap(80, 390);
        Emulator.waitForScreen(50, 5000);
        // The save record keeps what was written: a restart reads it back as run() does.
        Method sync = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameState")
                .getDeclaredMethod("syncRecordStore", boolean.class);
        sync.setAccessible(true);
        byte[] save = (byte[]) Emulator.get("saveData");
        save[382] = 1;
        sync.invoke(null, true);
        save[382] = 0;
        sync.invoke(null, false);
        assertEquals(1, save[382]);
    }
}

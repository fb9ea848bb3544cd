import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The MIDlet starts in MicroEmulator, loads its resources, shows its first-start screens and
 * reaches the main menu, whose entries open their screens.
 */
public class StartTest {
    @Test
    public void startsAndReachesTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(66, 60000);
        assertEquals(Emulator.getInt("loadTotal"), Emulator.getInt("loadStep"));
        Emulator.waitForScreen(40, 30000);
        assertEquals(67, Emulator.getInt("messageId"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(3, 5000);
        Emulator.frames(30);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(10);
        Emulator.tap(80, 390);
        Emulator.waitForScreen(50, 5000);
    }
}

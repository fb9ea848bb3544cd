import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts in MicroEmulator, loads its resources and shows its first-start screens. */
public class StartTest {
    @Test
    public void loadsAndShowsTheFirstStartScreens() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(66, 60000);
        assertEquals(Emulator.getInt("loadTotal"), Emulator.getInt("loadStep"));
        Emulator.waitForScreen(40, 30000);
    }
}

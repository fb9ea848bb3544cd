import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The daily test from the main menu: the progress map 61 draws (a failing frame would stop
 * animTick), loads the first minigame's title card 60, whose Fire starts the game through its
 * intro countdown 10, after which the first game runs.
 */
public class DailyTestTest {
    @Test
    public void runsFromTheMapToTheFirstMinigame() throws Exception {
        Emulator.startToMainMenu();
        Emulator.tap(80, 100);
        Emulator.waitForScreen(61, 5000);
        Emulator.frames(20);
        assertEquals(0, Emulator.getInt("progressIndex"));
        assertEquals(0, Emulator.getInt("currentTile"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(60, 60000);
        assertEquals(4, Emulator.getInt("levelCode"));
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(10, 5000);
        assertTrue((Boolean) Emulator.get("screenReady"));
        Emulator.waitForScreen(8, 15000);
        Emulator.frames(10);
        assertTrue((Boolean) Emulator.get("introDone"));
    }
}

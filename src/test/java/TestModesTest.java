import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Test B: the mode menu 41 (test mode) tab 1 starts a three-game session whose first game is
 * loaded with levelCode 4 and opens on its title card 60.
 */
public class TestModesTest {
    @Test
    public void testBStartsItsFirstGame() throws Exception {
        Emulator.startToMainMenu(true);
        Emulator.tap(80, 100);
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.getInt("selectedTab"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(60, 30000);
        assertEquals(1, Emulator.getInt("stateA"));
        assertEquals(1, Emulator.getInt("menuType"));
        assertEquals(0, Emulator.getInt("progressIndex"));
    }
}

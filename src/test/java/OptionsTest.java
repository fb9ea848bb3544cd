import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Options 50 from the main menu: its rows toggle music and sound effects into save bytes 695 and
 * 694, and back returns to the main menu.
 */
public class OptionsTest {
    @Test
    public void togglesSoundSavesAndReturnsToMainMenu() throws Exception {
        Emulator.startToMainMenu();
        Emulator.tap(80, 230);
        Emulator.waitForScreen(50, 5000);
        Emulator.frames(10);
        // effectsOn / soundOn2 are the music and sound flags the rows save into bytes 695 / 694.
        boolean music = ((Boolean) Emulator.get("effectsOn")).booleanValue();
        Emulator.tap(60, 110);
        Emulator.frames(5);
        assertEquals(!music, Emulator.get("effectsOn"));
        boolean effects = ((Boolean) Emulator.get("soundOn2")).booleanValue();
        Emulator.tap(60, 145);
        Emulator.frames(5);
        assertEquals(!effects, Emulator.get("soundOn2"));
        Emulator.tap(290, 460);
        Emulator.waitForScreen(2, 5000);
    }
}

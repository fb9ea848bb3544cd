import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The test modes from the main menu's Test entry. On a fresh save it is the first-run trial: five
 * games (three answers each), the debrief 44 and the profile 54 -> 55 -> 56, saved. Later it is
 * the daily test: question 57, five games with the map 61 between them, 44 -> 68 -> 58, where the
 * fifth test is announced (59) and a pending unlock is claimed within the new day's allowance.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DailyTestTest {
    /** From the map 61: loads the game, passes title 60 and intro 10, returns the game's screen. */
    private static int openGame() throws Exception {
        Emulator.waitForScreen(61, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(60, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(10, 10000);
        while (Emulator.screen() == 10) {
            Emulator.frames(1);
        }
        Emulator.frames(10);
        return Emulator.screen();
    }

    /** Presses Fire every 20 frames while the screen stays on id. */
    private static void pressOn(int id) throws Exception {
        for (int i = 0; i < 40 && Emulator.screen() == id && (id != 59 || Emulator.getInt("creditsMode") == 0); i++) {
            Emulator.frames(20);
            Emulator.key(Emulator.FIRE);
        }
    }

    @Test
    public void a_trialRunsFiveGamesToTheProfile() throws Exception {
        Emulator.startToMainMenu();
        Emulator.tap(80, 265);
        int[] games = {8, 9, 15, 24, 14};
        for (int g : games) {
            assertEquals(g, openGame());
            // Three answers end a trial game: the next round's start counts them.
            Emulator.set("correctCount", 3);
            Emulator.set("dialogOpen", 1);
            Emulator.waitForScreen(12, 10000);
        }
        Emulator.waitForScreen(44, 20000);
        pressOn(44);
        Emulator.waitForScreen(54, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(55, 5000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(56, 5000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 10000);
        byte[] save = (byte[]) Emulator.get("saveData");
        assertEquals(7, save[394]);
        assertTrue(save[373] > 0);
        assertEquals(-1, save[374]);
    }

    @Test
    public void b_fifthDailyTestEndsAndClaimsOnANewDay() throws Exception {
        byte[] save = (byte[]) Emulator.get("saveData");
        save[327] = 4;
        save[372] = 0;
        save[330] = 0;
        save[331] = 0;
        int history = save[83];
        // The main menu first shows the trial's closing message 53.
        Emulator.waitForScreen(53, 10000);
        pressOn(53);
        Emulator.frames(20);
        if (Emulator.screen() == 2) {
            Emulator.tap(80, 265);
        }
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(57, 5000);
        for (int i = 0; i < 3; i++) {
            Emulator.frames(10);
            Emulator.key(Emulator.FIRE);
        }
        // The fourth preset line-up: entry 4 of each category.
        for (int g : new int[] {39, 30, 29, 38, 35}) {
            assertEquals(g, openGame());
            Emulator.set("playTime", 0);
            Emulator.waitForScreen(12, 10000);
            pressOn(12);
        }
        Emulator.waitForScreen(44, 20000);
        assertEquals(history + 1, save[83]);
        pressOn(44);
        Emulator.waitForScreen(68, 60000);
        pressOn(68);
        Emulator.waitForScreen(58, 5000);
        pressOn(58);
        Emulator.waitForScreen(59, 5000);
        assertEquals(5, save[327]);
        // Entry 16 became pending at the fifth test; the new day's allowance claims it.
        assertEquals(2, save[336 + 16]);
        // The fifth-test notice first, then the claimed unlock, then the next menu.
        assertEquals(0, Emulator.getInt("creditsMode"));
        pressOn(59);
        assertEquals(1, Emulator.getInt("creditsMode"));
        for (int i = 0; i < 40 && Emulator.screen() == 59; i++) {
            Emulator.frames(20);
            Emulator.key(Emulator.FIRE);
        }
        // The press that leaves 59 may reach 67 too, which opens the graphs 49 over it.
        Emulator.frames(10);
        if (Emulator.screen() == 49) {
            Emulator.key(Emulator.SOFT_RIGHT);
        }
        Emulator.waitForScreen(67, 10000);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Test B and test C from the mode menu 41 (tabs 1 and 2): three minigames each on their preset
 * line-ups, the result gauge 45 saving the percentage in its history, then the test's unlock
 * (entry 25 or 30) marked and claimed before the next menu 67. A second test B adds its result
 * after the first one's, which becomes the reference of the mode menu's trend arrow.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestModesTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startToMainMenu(true);
        byte[] save = (byte[]) Emulator.get("saveData");
        save[336 + 25] = 0;
        save[336 + 30] = 0;
    }

    /** Plays test tab (0 in games: its random pick, kept at save byte 314); unlock -1: none to claim. */
    private static void play(int tab, int[] games, int count, int unlock) throws Exception {
        byte[] save = (byte[]) Emulator.get("saveData");
        int runs = save[count];
        Emulator.tap(80, 265);
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(15);
        for (int i = 0; i < tab; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        for (int g : games) {
            Emulator.waitForScreen(60, 60000);
            assertEquals(1, Emulator.getInt("mainMode"));
            assertEquals(tab, Emulator.getInt("menuType"));
            Emulator.frames(10);
            Emulator.key(Emulator.FIRE);
            Emulator.waitForScreen(10, 10000);
            Emulator.waitForScreen(g > 0 ? g : ((int[]) Emulator.get("levelScreenTypes"))[save[314] * 2], 20000);
            if (g == 16) {
                // Test B's first game answered right, on its pad 7, before its time runs out.
                Emulator.waitForScreen(7, 60000);
                Emulator.frames(3);
                for (char c : String.valueOf(Emulator.getInt("targetValue")).toCharArray()) {
                    Emulator.key(c);
                }
                Emulator.waitForScreen(11, 10000);
                Emulator.waitForScreen(16, 10000);
            }
            Emulator.set("playTime", 0);
            Emulator.waitForScreen(12, 10000);
            Emulator.pressOn(12);
        }
        Emulator.waitForScreen(45, 20000);
        assertEquals(runs + 1, save[count]);
        // A game left unanswered ranks lowest (6) and earns no stars: idle play reads the gauge's
        // floor (0 in test B, 20 in test C), a right answer lifts it.
        int floor = tab == 1 ? 0 : 20;
        assertTrue("gauge " + Emulator.getInt("percent"), games[0] == 16 ? Emulator.getInt("percent") > floor
                : Emulator.getInt("percent") == floor);
        Emulator.pressOn(45);
        Emulator.waitForScreen(unlock < 0 ? 67 : 59, 60000);
        if (unlock >= 0) {
            assertEquals(2, save[336 + unlock]);
            Emulator.leaveUnlocks();
        }
        Emulator.frames(10);
        Emulator.tapWidget(1);
        Emulator.waitForScreen(2, 60000);
        Emulator.frames(20);
    }

    @Test
    public void a_testBPlaysThreeGamesToItsGauge() throws Exception {
        play(1, new int[] {16, 18, 19}, 84, 25);
        assertEquals(1, ((byte[]) Emulator.get("saveData"))[328]);
    }

    @Test
    public void b_testCPlaysThreeGamesToItsGauge() throws Exception {
        play(2, new int[] {37, 62, 63}, 85, 30);
        assertEquals(1, ((byte[]) Emulator.get("saveData"))[329]);
    }

    @Test
    public void c_secondTestBKeepsBothResultsInItsHistory() throws Exception {
        byte[] save = (byte[]) Emulator.get("saveData");
        int first = save[94];
        // The second preset line-up: entries 28 and 29, then one of the first three.
        play(1, new int[] {20, 24, 0}, 84, -1);
        assertEquals(first, save[94]);
        assertEquals(Emulator.getInt("percent"), save[95]);
        // The first result is the reference the mode menu's trend arrow compares with.
        assertEquals(first, save[396]);
    }

    /**
     * The next menu 67: a touch released on an entry that no press picked confirms nothing and
     * leaves nothing behind, so a later press acts only on its release. The menu is switched to
     * directly, without playing a test first.
     */
    @Test
    public void d_nextMenuActsOnTheReleaseOfThePressedEntry() throws Throwable {
        Class<?> c = Emulator.gameClass("GameState");
        java.lang.invoke.MethodHandles.publicLookup().findStatic(c, "switchScreen",
                java.lang.invoke.MethodType.methodType(void.class, int.class)).invoke(67);
        Emulator.waitForScreen(67, 10000);
        Emulator.frames(10);
        Emulator.display().pointerPressed(160, 100);
        Emulator.display().pointerReleased(160, 240);
        Emulator.frames(5);
        Emulator.display().pointerPressed(160, 276);
        Emulator.frames(20);
        assertEquals(67, Emulator.screen());
        Emulator.display().pointerReleased(160, 276);
        Emulator.waitForScreen(2, 60000);
    }
}

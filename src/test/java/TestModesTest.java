import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Test B and test C from the mode menu 41 (tabs 1 and 2): three minigames each on their preset
 * line-ups, the result gauge 45 saving the percentage in its history, then the test's unlock
 * (entry 25 or 30) marked and claimed before the next menu 67.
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

    private static void pressOn(int id) throws Exception {
        for (int i = 0; i < 40 && Emulator.screen() == id; i++) {
            Emulator.frames(20);
            Emulator.key(Emulator.FIRE);
        }
    }

    private static void play(int tab, int[] games, int count, int unlock) throws Exception {
        Emulator.tap(80, 265);
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(15);
        for (int i = 0; i < tab; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        for (int g : games) {
            Emulator.waitForScreen(60, 60000);
            assertEquals(1, Emulator.getInt("stateA"));
            assertEquals(tab, Emulator.getInt("menuType"));
            Emulator.frames(10);
            Emulator.key(Emulator.FIRE);
            Emulator.waitForScreen(10, 10000);
            Emulator.waitForScreen(g, 20000);
            Emulator.set("playTime", 0);
            Emulator.waitForScreen(12, 10000);
            pressOn(12);
        }
        Emulator.waitForScreen(45, 20000);
        byte[] save = (byte[]) Emulator.get("saveData");
        assertEquals(1, save[count]);
        pressOn(45);
        Emulator.waitForScreen(59, 60000);
        assertEquals(2, save[336 + unlock]);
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
}

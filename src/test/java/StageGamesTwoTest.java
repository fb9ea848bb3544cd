import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minigame 29 (triangles) from the training lists: a right answer (read from the round's state) counts in
 * correctCount, a wrong one in wrongCount, one by keys and one by touch; time running out ends
 * the session on 12.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageGamesTwoTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startToMainMenu(true);
    }

    /** Waits out overlay 11 after an answer and checks which count it went to. */
    private static void judged(int screen, int right, int wrong) throws Exception {
        Emulator.waitForScreen(11, 10000);
        Emulator.waitForScreen(screen, 10000);
        assertEquals(right, Emulator.getInt("correctCount"));
        assertEquals(wrong, Emulator.getInt("wrongCount"));
        Emulator.frames(5);
    }

    /** Cuts the clock, reaches the session end 12, goes back through 25 and the lists to the main menu. */
    private static void finish() throws Exception {
        Emulator.set("playTime", 1500);
        Emulator.waitForScreen(12, 15000);
        for (int i = 0; i < 60; i++) {
            Emulator.frames(30);
            int s = Emulator.screen();
            if (s == 2) {
                break;
            } else if (s == 12 || s == 25) {
                Emulator.key(Emulator.FIRE);
            } else if (s == 4 || s == 5 || s == 41) {
                Emulator.key(Emulator.SOFT_RIGHT);
            }
        }
        Emulator.waitForScreen(2, 5000);
    }

    @Test
    public void a29TriangleCountTypedAndTouched() throws Exception {
        Emulator.openTraining(2, 4, 29);
        int count = Emulator.getInt("targetValue");
        assertEquals(String.valueOf(count).length(), Emulator.getInt("digitLimit"));
        for (char c : String.valueOf(count).toCharArray()) {
            Emulator.key(c);
        }
        judged(29, 1, 0);
        count = Emulator.getInt("targetValue");
        String wrong = String.valueOf(count % 10 == 9 ? count - 1 : count + 1);
        for (char c : wrong.toCharArray()) {
            Emulator.tapWidget(c - '0');
        }
        judged(29, 1, 1);
        finish();
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minigame 39 reached from the training lists: one round answered right (read from the round's
 * state) by touch and one wrong by keys, then the session cut to its end 12 and back to the main
 * menu. (63, 64, 65 methods pending: the way back from 12/25 to the main menu is not steady yet.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogicGamesTwoTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.startToMainMenu(true);
    }

    /** Main menu -> Training -> category 0 (list 4) or tab 2 (list 43), row, difficulty -> the game. */
    private static void open(boolean categoryList, int row, int screen) throws Exception {
        Emulator.waitForScreen(2, 30000);
        Emulator.tap(80, 150);
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(20);
        if (categoryList) {
            Emulator.key(Emulator.FIRE);
            Emulator.waitForScreen(5, 5000);
            Emulator.frames(20);
        } else {
            Emulator.key(Emulator.DOWN);
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(categoryList ? 4 : 43, 5000);
        Emulator.frames(20);
        for (int i = 0; i < row; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(6, 5000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(60, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(10, 20000);
        Emulator.waitForScreen(screen, 15000);
    }

    /** Waits until the round's gameMode (or the given field) holds value on the game screen. */
    private static void waitFor(int screen, String field, int value) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (Emulator.screen() != screen || Emulator.getInt(field) != value) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("screen " + Emulator.screen() + ", " + field + " " + Emulator.getInt(field));
            }
            Emulator.frames(1);
        }
    }

    /** Waits for the next round: field leaves value busy, then holds value ready. */
    private static void nextRound(int screen, String field, int busy, int ready) throws Exception {
        Emulator.waitForScreen(11, 10000);
        waitFor(screen, field, busy);
        waitFor(screen, field, ready);
    }

    /** Checks the judged counts, cuts the session to its end 12, then goes back to the main menu. */
    private static void finish(int screen, int right, int wrong) throws Exception {
        Emulator.waitForScreen(11, 10000);
        Emulator.waitForScreen(screen, 10000);
        assertEquals(right, Emulator.getInt("correctCount"));
        assertEquals(wrong, Emulator.getInt("wrongCount"));
        Emulator.set("playTime", 1500);
        Emulator.waitForScreen(12, 10000);
        long deadline = System.currentTimeMillis() + 30000;
        while (Emulator.screen() != 2 && System.currentTimeMillis() < deadline) {
            Emulator.key(Emulator.screen() == 12 || Emulator.screen() == 25 ? Emulator.FIRE : Emulator.SOFT_RIGHT);
            Emulator.frames(20);
        }
    }

    @Test
    public void a39DigitOrder() throws Exception {
        open(true, 4, 39);
        waitFor(39, "gameMode", 1);
        int[][] shown = (int[][]) Emulator.get("difficultyTable");
        int[][] picks = (int[][]) Emulator.get("boardB");
        for (int k = 0; k < shown.length; k++) {
            for (int i = 0; i < picks.length; i++) {
                if (picks[i][0] == shown[k][1]) {
                    Emulator.tapWidget(i);
                }
            }
        }
        nextRound(39, "gameMode", 0, 1);
        shown = (int[][]) Emulator.get("difficultyTable");
        picks = (int[][]) Emulator.get("boardB");
        if (picks[Emulator.getInt("boardPick")][0] == shown[0][1]) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.FIRE);
        finish(39, 1, 1);
    }
}

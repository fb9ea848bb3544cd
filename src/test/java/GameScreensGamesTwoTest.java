import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minigames 15 (where did it go), 18 (block counting) and 19 (number order) from the training
 * lists: a right answer (read from the round's state) counts once in correctCount, a wrong one
 * once in wrongCount, by touch and by keys; time running out ends the session on 12 with its
 * score saved as the game's best. 19 and 18 are also played as their test-B variants (list 42):
 * 19's order may then be descending, odd or even, 18 draws its extra sprites.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreensGamesTwoTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startToMainMenu(true);
    }

    private static int correct, wrong;

    private static void open(int cat, int row, int screen) throws Exception {
        Emulator.openTraining(cat, row, screen);
        Emulator.frames(20);
        correct = Emulator.getInt("correctCount");
        wrong = Emulator.getInt("wrongCount");
    }

    /** As open, from the test-B games' list 42. */
    private static void openB(int row, int screen) throws Exception {
        Emulator.openTestGames(1, row, screen);
        Emulator.frames(20);
        correct = Emulator.getInt("correctCount");
        wrong = Emulator.getInt("wrongCount");
    }

    private static void waitFor(int screen, String field, int value) throws Exception {
        for (int i = 0; i < 600 && (Emulator.screen() != screen || Emulator.getInt(field) != value); i++) {
            Emulator.frames(1);
        }
        assertEquals(field, value, Emulator.getInt(field));
        Emulator.frames(3);
    }

    /**
     * Waits for the verdict (15 gives it on its own screen, the others on overlay 11) and the next
     * round: a right answer adds one to correctCount, a wrong one one to wrongCount.
     */
    private static void judged(int screen, boolean right) throws Exception {
        for (int i = 0; i < 400 && Emulator.getInt("correctCount") == correct
                && Emulator.getInt("wrongCount") == wrong; i++) {
            Emulator.frames(1);
        }
        assertEquals(screen == 15 ? 15 : 11, Emulator.screen());
        Emulator.waitForScreen(screen, 10000);
        assertEquals(right ? correct + 1 : correct, Emulator.getInt("correctCount"));
        assertEquals(right ? wrong : wrong + 1, Emulator.getInt("wrongCount"));
        correct = Emulator.getInt("correctCount");
        wrong = Emulator.getInt("wrongCount");
        Emulator.frames(5);
    }

    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    private static Vector<?> sprites(String pool) throws Exception {
        Object p = Emulator.get(pool);
        return (Vector<?>) p.getClass().getField("inUse").get(p);
    }

    private static final int[] EXITS = {516, 2049, 130, 8200};
    private static final int[] EXIT_KEYS = {Emulator.LEFT, Emulator.RIGHT, Emulator.UP, Emulator.DOWN};

    @Test
    public void a15WhereDidItGo() throws Exception {
        open(2, 0, 15);
        // The marked mover's anchor (partnerIndex) once all have settled is the exit to name.
        waitFor(15, "gameMode", 3);
        assertButtonsInWidgets();
        int exit = field(sprites("spriteSheetA").elementAt(Emulator.getInt("targetSlot")), "partnerIndex");
        Emulator.tapWidget(EXITS[exit]);
        judged(15, true);
        // The second round, in the hardest band, has all four exits.
        waitFor(15, "gameMode", 3);
        assertButtonsInWidgets();
        exit = field(sprites("spriteSheetA").elementAt(Emulator.getInt("targetSlot")), "partnerIndex");
        Emulator.key(EXIT_KEYS[exit == 0 ? 1 : 0]);
        judged(15, false);
        Emulator.finishTraining();
    }

    /** Each exit button is drawn (at its fixed-point position) inside its touch widget. */
    private static void assertButtonsInWidgets() throws Exception {
        for (Object button : sprites("spriteSheetB")) {
            assertTrue(inWidget(field(button, "stepIndex"), field(button, "posX") >> 12, field(button, "posY") >> 12));
        }
    }

    private static boolean inWidget(int id, int x, int y) throws Exception {
        for (Object w : (Vector<?>) Emulator.get("widgets")) {
            if (w.getClass().getField("id").getInt(w) == id
                    && ((Boolean) w.getClass().getMethod("contains", int.class, int.class).invoke(w, x, y)).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /** Enters the digits of value: by the touch pad or by the digit keys. */
    private static void enter(int value, boolean touch) throws Exception {
        for (char c : String.valueOf(value).toCharArray()) {
            if (touch) {
                Emulator.tapWidget(c - '0');
            } else {
                Emulator.key(c);
            }
        }
    }

    @Test
    public void b18BlockCounting() throws Exception {
        open(2, 3, 18);
        // The answer is the number of blocks stacked, targetValue.
        waitFor(18, "gameMode", 1);
        enter(Emulator.getInt("targetValue"), true);
        // All its hidden blocks are shown before the verdict 11 opens.
        Emulator.waitForScreen(11, 20000);
        for (Object block : sprites("spriteSheetA")) {
            assertTrue(block.getClass().getField("active").getBoolean(block));
        }
        judged(18, true);
        waitFor(18, "gameMode", 1);
        int target = Emulator.getInt("targetValue");
        enter(target == 1 ? 2 : target - 1, false);
        judged(18, false);
        Emulator.finishTraining();
    }

    /** Slot (card index) whose value is next in expectedOrder. */
    private static int nextCard() throws Exception {
        int[] values = (int[]) Emulator.get("cardValues");
        int[] map = (int[]) Emulator.get("cardMap");
        int want = ((int[]) Emulator.get("expectedOrder"))[Emulator.getInt("orderPos")];
        int slot = 0;
        while (map[slot] < 0 || values[map[slot]] != want) {
            slot++;
        }
        return slot;
    }

    /** Plays one round of 19: every card in order (by keys or by touch), or a wrong one first. */
    private static void order(boolean right, boolean touch) throws Exception {
        waitFor(19, "gameMode", 2);
        Emulator.frames(10);
        int picks = right ? Emulator.getInt("orderLength") : 1;
        for (int i = 0; i < picks; i++) {
            int slot = nextCard();
            if (!right) {
                slot = (slot + 1) % ((int[]) Emulator.get("cardMap")).length;
            }
            if (touch) {
                Emulator.tapWidget(slot);
            } else {
                while (Emulator.getInt("cardCursor") != slot) {
                    Emulator.key(Emulator.RIGHT);
                }
                Emulator.key(Emulator.FIRE);
            }
        }
    }

    @Test
    public void c19NumberOrder() throws Exception {
        open(1, 2, 19);
        order(true, false);
        judged(19, true);
        order(false, true);
        judged(19, false);
        Emulator.finishTraining();
    }

    @Test
    public void d19NumberOrderTestB() throws Exception {
        openB(2, 19);
        assertTrue(Emulator.getInt("orderMode") >= 0);
        order(true, true);
        judged(19, true);
        Emulator.finishTraining();
    }

    @Test
    public void e18BlockCountingTestB() throws Exception {
        openB(1, 18);
        waitFor(18, "gameMode", 1);
        enter(Emulator.getInt("targetValue"), false);
        judged(18, true);
        Emulator.finishTraining();
    }
}

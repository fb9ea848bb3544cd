import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minigames 20 (procession), 21 (receptacles), 22 (arrow sequence), 23 (number series), 26
 * (wiring) and 27 (missing word) from the training lists: a right answer (read from the round's
 * state) counts in correctCount, a wrong one in wrongCount, one by keys and one by touch; time
 * running out ends the session on 12 and its score is saved as the game's best.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageGamesOneTest {
    private static final int[] ARROW_KEYS = {Emulator.RIGHT, Emulator.DOWN, Emulator.LEFT, Emulator.UP};
    private static int correct, wrong;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startToMainMenu(true);
    }

    private static void open(int cat, int row, int screen) throws Exception {
        Emulator.openTraining(cat, row, screen);
        correct = Emulator.getInt("correctCount");
        wrong = Emulator.getInt("wrongCount");
    }

    private static void waitFor(String field, int value) throws Exception {
        for (int i = 0; i < 600 && Emulator.getInt(field) != value; i++) {
            Emulator.frames(1);
        }
        assertEquals(field, value, Emulator.getInt(field));
    }

    /**
     * Waits out overlay 11 after an answer (21 shows its verdict itself): a right one adds to
     * correctCount, a wrong one to wrongCount.
     */
    private static void judged(int screen, boolean right) throws Exception {
        if (screen == 21) {
            waitFor(right ? "correctCount" : "wrongCount", right ? correct + 1 : wrong + 1);
        } else {
            Emulator.waitForScreen(11, 10000);
        }
        Emulator.waitForScreen(screen, 10000);
        assertEquals(right ? correct + 1 : correct, Emulator.getInt("correctCount"));
        assertEquals(right ? wrong : wrong + 1, Emulator.getInt("wrongCount"));
        correct = Emulator.getInt("correctCount");
        wrong = Emulator.getInt("wrongCount");
        Emulator.frames(5);
    }

    /**
     * Steps the choice cursor (field) to the answer with RIGHT (on a 2x2 grid, RIGHT and DOWN in
     * turn) and confirms with FIRE.
     */
    private static void pickByKeys(String cursor, int answer, boolean grid) throws Exception {
        for (int i = 0; i < 8 && Emulator.getInt(cursor) != answer; i++) {
            Emulator.key(grid && i % 2 == 1 ? Emulator.DOWN : Emulator.RIGHT);
        }
        assertEquals(answer, Emulator.getInt(cursor));
        Emulator.key(Emulator.FIRE);
    }

    @Test
    public void a20Procession() throws Exception {
        open(0, 1, 20);
        waitFor("gameMode", 2);
        pickByKeys("selectedIndex", Emulator.getInt("slotCursor"), false);
        judged(20, true);
        waitFor("gameMode", 2);
        Emulator.tapWidget((Emulator.getInt("slotCursor") + 1) % Emulator.getInt("playerCount"));
        judged(20, false);
        Emulator.finishTraining();
    }

    /** The receptacle (0 left, 1 right, 2 down, 3 up) whose codeTable row holds the marked item, or not. */
    private static int receptacle(boolean holding) throws Exception {
        int[][] table = (int[][]) Emulator.get("codeTable");
        int code = Emulator.getInt("currentCode");
        int level = Emulator.getInt("levelIndex");
        for (int r = 0; r < (level < 33 ? 2 : level < 66 ? 3 : 4); r++) {
            boolean has = false;
            for (int c : table[r]) {
                has |= c == code;
            }
            if (has == holding) {
                return r;
            }
        }
        throw new AssertionError("no receptacle " + holding + " at level " + level);
    }

    @Test
    public void b21Receptacles() throws Exception {
        open(4, 1, 21);
        waitFor("gameMode", 3);
        Emulator.key(new int[] {Emulator.LEFT, Emulator.RIGHT, Emulator.DOWN, Emulator.UP}[receptacle(true)]);
        judged(21, true);
        waitFor("gameMode", 3);
        Emulator.tapWidget(receptacle(false));
        judged(21, false);
        Emulator.finishTraining();
    }

    @Test
    public void c22ArrowSequence() throws Exception {
        open(0, 2, 22);
        waitFor("gameMode", 1);
        for (int pick : (int[]) Emulator.get("cardOrder")) {
            Emulator.key(ARROW_KEYS[pick]);
        }
        judged(22, true);
        waitFor("gameMode", 1);
        Emulator.tapWidget((((int[]) Emulator.get("cardOrder"))[0] + 1) % 4);
        judged(22, false);
        Emulator.finishTraining();
    }

    @Test
    public void d23NumberSeries() throws Exception {
        open(1, 3, 23);
        waitFor("numberRevealFrames", 25);
        String value = String.valueOf(Emulator.getInt("targetValue"));
        assertEquals(value.length(), Emulator.getInt("digitLimit"));
        for (char c : value.toCharArray()) {
            Emulator.key(c);
        }
        judged(23, true);
        waitFor("numberRevealFrames", 25);
        int target = Emulator.getInt("targetValue");
        String wrong = String.valueOf(target % 10 == 9 ? target - 1 : target + 1);
        for (char c : wrong.toCharArray()) {
            // The pad key of c where drawOperations draws it: 1 to 5 over 6 to 0, 36 px apart.
            int i = (c - '0' + 9) % 10;
            Emulator.tap(89 + i % 5 * 36, 343 + i / 5 * 30);
        }
        judged(23, false);
        Emulator.finishTraining();
    }

    @Test
    public void e26Wiring() throws Exception {
        open(3, 1, 26);
        waitFor("gameMode", 1);
        pickByKeys("selectedIndex", Emulator.getInt("slotCursor"), false);
        judged(26, true);
        waitFor("gameMode", 1);
        // Wrong, by touch: the next area (2049) steps the choice off the answer; 207 picks.
        do {
            int next = (Emulator.getInt("selectedIndex") + 1) % Emulator.getInt("playerCount");
            Emulator.tapWidget(2049);
            assertEquals(next, Emulator.getInt("selectedIndex"));
        } while (Emulator.getInt("selectedIndex") == Emulator.getInt("slotCursor"));
        Emulator.tapWidget(207);
        judged(26, false);
        Emulator.finishTraining();
    }

    @Test
    public void f27MissingWord() throws Exception {
        open(0, 3, 27);
        waitFor("gameMode", 1);
        pickByKeys("choiceCursor", Emulator.getInt("defaultTarget"), Emulator.getInt("optionCount") == 4);
        judged(27, true);
        waitFor("gameMode", 1);
        // Wrong, by touch: the fourth option (or the third, if the fourth is the answer).
        assertEquals(4, Emulator.getInt("optionCount"));
        Emulator.tapWidget(Emulator.getInt("defaultTarget") == 3 ? 2 : 3);
        judged(27, false);
        Emulator.finishTraining();
    }

    /** An item that reached its slot uncaught and wanders off lets the slot go for the others. */
    @Test
    public void g21HeldSlotFreedOnWander() throws Exception {
        Object levels = Emulator.get("slotLevels");
        int level = Emulator.getInt("levelIndex");
        int[] counts = {0, 1, 0, 0};
        Class<?> game = Emulator.gameClass("GameState");
        // A level with no slot chance: after its pause the item always wanders.
        game.getField("slotLevels").set(null, new int[][] {{0, 1, 0, 0}});
        game.getField("slotCounts").set(null, counts);
        Emulator.set("levelIndex", 0);
        try {
            Class<?> actor = Emulator.gameClass("SpriteActor");
            Object item = actor.newInstance();
            actor.getField("mode").setInt(item, 9);
            actor.getField("slotIndex").setInt(item, 1);
            actor.getField("phase").setInt(item, 4);
            actor.getMethod("tick").invoke(item);
            assertEquals(-1, actor.getField("slotIndex").getInt(item));
            assertEquals(0, counts[1]);
        } finally {
            game.getField("slotLevels").set(null, levels);
            Emulator.set("levelIndex", level);
        }
    }
}

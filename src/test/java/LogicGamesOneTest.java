import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minigames 9 (make the sum), 24 (dominoes), 36 (equation), 38 (ladder) from the training lists:
 * a right answer (read from the round's state) counts in correctCount, a wrong one in wrongCount,
 * time running out ends the session on 12 and its score is saved as the game's best.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogicGamesOneTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startToMainMenu(true);
    }

    /** Opens the game from the training lists and notes the counts it starts with. */
    private static void open(int cat, int row, int screen) throws Exception {
        Emulator.openTraining(cat, row, screen);
        Emulator.frames(60);
        correct = Emulator.getInt("correctCount");
        wrong = Emulator.getInt("wrongCount");
    }

    private static void waitFor(String field, int value) throws Exception {
        for (int i = 0; i < 400 && Emulator.getInt(field) != value; i++) {
            Emulator.frames(1);
        }
        assertEquals(field, value, Emulator.getInt(field));
    }

    /** Waits out overlay 11 after an answer: a right one adds to correctCount, a wrong one to wrongCount. */
    private static void judged(int screen, boolean right) throws Exception {
        Emulator.waitForScreen(11, 10000);
        Emulator.waitForScreen(screen, 10000);
        assertEquals(right, Emulator.getInt("correctCount") > correct);
        assertEquals(right ? wrong : wrong + 1, Emulator.getInt("wrongCount"));
        correct = Emulator.getInt("correctCount");
        wrong = Emulator.getInt("wrongCount");
        Emulator.frames(5);
    }

    private static int correct, wrong;

    private static int ordinal(int[] slots, int item) {
        int n = 0;
        for (int s = 0; slots[s] != item; s++) {
            n += slots[s] >= 0 ? 1 : 0;
        }
        return n;
    }

    private static boolean reach(int[] values, boolean[] used, int need) {
        if (need == 0) {
            return true;
        }
        for (int i = 0; i < used.length; i++) {
            if (!used[i] && values[i] <= need) {
                used[i] = true;
                boolean r = reach(values, used, need - values[i]);
                used[i] = false;
                if (r) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void a09MakeTheSum() throws Exception {
        open(1, 0, 9);
        waitFor("gameMode", 2);
        int[] slots = (int[]) Emulator.get("slotItems");
        BufferedImage before = Emulator.screenImage();
        for (int i = 0; i < Emulator.getInt("addendCount"); i++) {
            Emulator.tapWidget(ordinal(slots, i));
        }
        // The picks' equation is measured, not drawn over the header, under the result 11 too.
        Emulator.waitForScreen(11, 10000);
        BufferedImage after = Emulator.screenImage();
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 160; x++) {
                assertEquals(before.getRGB(x, y), after.getRGB(x, y));
            }
        }
        judged(9, true);
        // Wrong: a pick after which the target can no longer be met exactly (else a pick that
        // does not meet it yet).
        do {
            waitFor("gameMode", 2);
            slots = (int[]) Emulator.get("slotItems");
            int[] values = (int[]) Emulator.get("itemValues");
            int[] flags = (int[]) Emulator.get("itemFlags");
            int need = Emulator.getInt("targetSum") - Emulator.getInt("currentSum");
            boolean[] used = new boolean[Emulator.getInt("slotCount")];
            for (int j = 0; j < used.length; j++) {
                used[j] = flags[ordinal(slots, j)] == 1;
            }
            int item = -1;
            for (int j = 0; j < used.length; j++) {
                if (!used[j]) {
                    used[j] = true;
                    if (values[j] > need || !reach(values, used, need - values[j])
                            || item < 0 && values[j] != need) {
                        item = j;
                    }
                    used[j] = false;
                }
            }
            Emulator.tapWidget(ordinal(slots, item));
            Emulator.frames(10);
        } while (Emulator.screen() == 9);
        judged(9, false);
        Emulator.finishTraining();
    }

    @Test
    public void b24Dominoes() throws Exception {
        open(3, 0, 24);
        waitFor("gameMode", 0);
        // The piece flagged as the start (levelCount) is the one whose fall reaches every coin.
        int[] order = (int[]) Emulator.get("spawnOrder");
        int right = 0;
        while (order[right] != Emulator.getInt("levelCount")) {
            right++;
        }
        Emulator.tapWidget(right);
        judged(24, true);
        // The answer clock starts with the round: a prompt answer is not rated slow.
        assertTrue(Emulator.getInt("speedRating") >= 0);
        waitFor("gameMode", 0);
        order = (int[]) Emulator.get("spawnOrder");
        Emulator.tapWidget(order[0] == Emulator.getInt("levelCount") ? 1 : 0);
        judged(24, false);
        Emulator.finishTraining();
    }

    /** The equation row the update builds from the picks, judged by the game's own evaluator. */
    private static boolean judge(int[] picks) throws Exception {
        Vector<?> tokens = (Vector<?>) Emulator.get("tokens");
        boolean tokenMode = ((Boolean) Emulator.get("tokenMode")).booleanValue();
        int[] values = (int[]) Emulator.get("tokenValues");
        String ops = " +-*/()=";
        StringBuilder e = new StringBuilder();
        int k = 0;
        for (int i = 0; i < tokens.size(); i++) {
            int t = Integer.parseInt((String) tokens.elementAt(i));
            if (t == -7) {
                break;
            }
            if (tokenMode) {
                e.append(t < 0 ? String.valueOf(ops.charAt(-t)) : String.valueOf(-values[picks[k++]]));
            } else {
                e.append(t >= -4 && t <= -1 ? ops.charAt(picks[k++] + 1) : t < 0 ? ops.charAt(-t) : (char) 0);
                if (t >= 0) {
                    e.setLength(e.length() - 1);
                    e.append(t);
                }
            }
        }
        Class<?> logic = Emulator.gameClass("GameLogic");
        Method post = logic.getMethod("toPostfix", String.class);
        post.invoke(null, e.toString());
        int result;
        try {
            result = ((Integer) logic.getMethod("evaluatePostfix").invoke(null)).intValue();
        } catch (Exception ex) {
            return false;
        }
        int op = Emulator.getInt("compareOp");
        int value = Emulator.getInt("compareValue");
        return op == 0 ? result == Emulator.getInt("expectedResult") : op == -1 ? value > result : value < result;
    }

    private static void answerEquation(boolean right) throws Exception {
        waitFor("gameMode", 1);
        Vector<?> tokens = (Vector<?>) Emulator.get("tokens");
        boolean tokenMode = ((Boolean) Emulator.get("tokenMode")).booleanValue();
        int[] values = (int[]) Emulator.get("tokenValues");
        int n = ((int[]) Emulator.get("stackValues")).length;
        int[] picks = new int[n];
        int k = 0;
        for (int i = 0; i < tokens.size() && k < n; i++) {
            int t = Integer.parseInt((String) tokens.elementAt(i));
            if (tokenMode && t >= 0) {
                int j = 0;
                while (values[j] != -t) {
                    j++;
                }
                picks[k++] = j;
            } else if (!tokenMode && t >= -4 && t <= -1) {
                picks[k++] = -t - 1;
            }
        }
        // For the wrong answer, try the picks' combinations (each tile used once) until the game's
        // evaluator says wrong: with a comparison, one changed pick may still hold.
        int choices = tokenMode ? values.length : 4;
        int combinations = 1;
        for (int q = 0; q < n; q++) {
            combinations *= choices;
        }
        for (int v = 0; !right && v < combinations && judge(picks); v++) {
            int[] tried = new int[n];
            boolean used = false;
            for (int q = 0, c = v; q < n; q++, c /= choices) {
                tried[q] = c % choices;
                for (int r = 0; tokenMode && r < q; r++) {
                    used |= tried[r] == tried[q];
                }
            }
            if (!used && !judge(tried)) {
                picks = tried;
            }
        }
        assertEquals(right, judge(picks));
        for (int p : picks) {
            // Where drawIconRow draws tile p: 50 px apart from x 85, on the row at y 274.
            Emulator.tap(85 + p * 50, 274);
        }
    }

    @Test
    public void c36Equation() throws Exception {
        open(1, 1, 36);
        answerEquation(true);
        judged(36, true);
        answerEquation(false);
        judged(36, false);
        Emulator.finishTraining();
    }

    /** Walks the ladder as the mover does: at each next rung on its column it crosses over. */
    private static int ladderEnd() throws Exception {
        int[][] rungs = (int[][]) Emulator.get("placedSlots");
        int count = Emulator.getInt("placedCount");
        int col = Emulator.getInt("selectedColumn");
        int pos = 0;
        while (true) {
            int best = -1;
            for (int i = 0; i < count; i++) {
                if ((rungs[i][1] == col || rungs[i][2] == col) && rungs[i][0] > pos
                        && (best < 0 || rungs[i][0] < rungs[best][0])) {
                    best = i;
                }
            }
            if (best < 0 || rungs[best][0] >= 160) {
                return col;
            }
            pos = rungs[best][0];
            col = rungs[best][1] == col ? rungs[best][2] : rungs[best][1];
        }
    }

    @Test
    public void d38Ladder() throws Exception {
        open(3, 4, 38);
        waitFor("gameMode", 1);
        Emulator.tapWidget(ladderEnd());
        judged(38, true);
        waitFor("gameMode", 1);
        // Wrong, by a touch on an outer choice where it is drawn: cellWidth apart, centred, at menuTop + 80.
        int n = Emulator.getInt("playerCount"), w = Emulator.getInt("cellWidth");
        Emulator.tap(160 + (ladderEnd() == 0 ? n - 1 : 0) * w - (n - 1) * w / 2, Emulator.getInt("menuTop") + 80);
        judged(38, false);
        Emulator.finishTraining();
    }

    /** A chain step that picks the number right after an open bracket draws a real operator, not the bracket. */
    @Test
    public void e36StepAfterOpenBracket() throws Throwable {
        Class<?> logic = Emulator.gameClass("GameLogic");
        Method step = logic.getDeclaredMethod("appendStep", Vector.class, boolean.class);
        step.setAccessible(true);
        int level = Emulator.getInt("levelIndex");
        Emulator.set("levelIndex", 30);
        Emulator.set("stepCount", 3);
        Emulator.set("tokenMode", 0);
        Emulator.set("compareOp", 0);
        Emulator.set("maxValue", 9);
        try {
            for (int n = 0; n < 40; n++) {
                // 5*(7-2)
                Vector<String> v = new Vector<String>(java.util.Arrays.asList("5", "-3", "-5", "7", "-2", "2", "-6"));
                step.invoke(null, v, true);
                for (int j = 1; j < v.size(); j++) {
                    assertTrue(v.toString(), !v.get(j).equals("-5") || v.get(j - 1).startsWith("-"));
                }
            }
        } finally {
            Emulator.set("levelIndex", level);
        }
    }
}

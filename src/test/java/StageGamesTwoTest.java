import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minigames 28 (pattern copy), 29 (triangles), 30 (card balance), 32 (maze), 33 (shape addition),
 * 34 (odd word out) and 35 (anagram) from the training lists: a right answer (worked out from the
 * round's state) counts in correctCount, a wrong one in wrongCount, one by keys and one by touch;
 * time running out ends the session on 12 and its score is saved as the game's best.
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

    private static void waitFor(String field, int value) throws Exception {
        for (int i = 0; i < 400 && Emulator.getInt(field) != value; i++) {
            Emulator.frames(1);
        }
        assertEquals(field, value, Emulator.getInt(field));
    }

    /** Presses key until the game's cursor field reaches want. */
    private static void moveTo(String cursor, int want, int key) throws Exception {
        for (int i = 0; i < 8 && Emulator.getInt(cursor) != want; i++) {
            Emulator.key(key);
        }
        assertEquals(cursor, want, Emulator.getInt(cursor));
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The game's text id (through a method handle: repeated reflective calls fail under the MIDlet loader). */
    private static String text(int id) throws Throwable {
        Class<?> c = Emulator.gameClass("GameState");
        return (String) java.lang.invoke.MethodHandles.publicLookup().findStatic(c, "decodeString",
                java.lang.invoke.MethodType.methodType(String.class, int.class)).invoke(id);
    }

    @Test
    public void a28PatternCopyCellByCell() throws Exception {
        Emulator.openTraining(4, 2, 28);
        waitFor("gameMode", 1);
        // Right, by keys: the pattern's tiles row by row; only the last cell brings overlay 11.
        int cols = Emulator.getInt("puzzleCols");
        int cells = cols * Emulator.getInt("puzzleRows");
        int[][] grid = (int[][]) Emulator.get("grid");
        for (int cell = 0; cell < cells; cell++) {
            assertEquals(28, Emulator.screen());
            assertEquals(cell, Emulator.getInt("puzzleSolved"));
            moveTo("selectedIndex", grid[cell % cols][cell / cols], Emulator.RIGHT);
            Emulator.key(Emulator.FIRE);
        }
        judged(28, 1, 0);
        waitFor("gameMode", 1);
        grid = (int[][]) Emulator.get("grid");
        Emulator.tapWidget((grid[0][0] + 1) % Emulator.getInt("playerCount"));
        judged(28, 1, 1);
        Emulator.finishTraining();
        // A second session (at Medium, its own best): round 1 is answered by touches where its choices
        // are drawn, once the row has come to rest (its zones are built on the frame after).
        Emulator.openTraining(4, 2, 1, 28);
        waitFor("gameMode", 1);
        Emulator.frames(2);
        cols = Emulator.getInt("puzzleCols");
        grid = (int[][]) Emulator.get("grid");
        for (int cell = 0; cell < cols * Emulator.getInt("puzzleRows"); cell++) {
            Emulator.tap(181 - 20 * Emulator.getInt("playerCount") + 40 * grid[cell % cols][cell / cols], 281);
        }
        judged(28, 1, 0);
        Emulator.finishTraining();
    }

    /** The option whose rank makes the right hand add up to the left one (rank = card % 13 + 1). */
    private static int balancingCard() throws Exception {
        int need = 0;
        for (int c : (int[]) Emulator.get("leftCards")) {
            need += c < 0 ? 0 : c % 13 + 1;
        }
        for (int c : (int[]) Emulator.get("answerSlots")) {
            need -= c < 0 || c == 104 ? 0 : c % 13 + 1;
        }
        int[] options = (int[]) Emulator.get("optionValues");
        int right = 0;
        while (options[right] % 13 + 1 != need) {
            right++;
        }
        return right;
    }

    @Test
    public void b30CardBalance() throws Exception {
        Emulator.openTraining(1, 4, 30);
        moveTo("choiceCursor", balancingCard(), Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        judged(30, 1, 0);
        Emulator.tapWidget((balancingCard() + 1) % Emulator.getInt("optionCount"));
        judged(30, 1, 1);
        Emulator.finishTraining();
    }

    /** Whether a move from (x, y) by (dx, dy) is open, as the maze round's update checks it. */
    private static boolean open(Object[] cells, int x, int y, int dx, int dy) throws Exception {
        int w = cells.length, h = ((Object[]) cells[0]).length;
        if (x + dx < 0 || x + dx >= w || y + dy < 0 || y + dy >= h) {
            return false;
        }
        int side = dx < 0 ? 0 : dy < 0 ? 1 : dx > 0 ? 2 : 3;
        int[] here = (int[]) field(((Object[]) cells[x])[y], "walls");
        int[] next = (int[]) field(((Object[]) cells[x + dx])[y + dy], "walls");
        return here[side] == 0 && next[(side + 2) % 4] != 1;
    }

    private static final int[][] STEPS = {{-1, 0, Emulator.LEFT, 205}, {0, -1, Emulator.UP, 203},
            {1, 0, Emulator.RIGHT, 206}, {0, 1, Emulator.DOWN, 204}};

    /** The first step of a shortest open way from the player to an exit, or -1. */
    private static int stepToExit() throws Exception {
        Object[] cells = (Object[]) Emulator.get("cells");
        int w = cells.length, h = ((Object[]) cells[0]).length;
        int[] first = new int[w * h];
        java.util.Arrays.fill(first, -2);
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        int start = Emulator.getInt("curRow") * h + Emulator.getInt("curCol");
        first[start] = -1;
        queue.add(start);
        int[] ex = (int[]) Emulator.get("targetRows"), ey = (int[]) Emulator.get("targetCols");
        while (!queue.isEmpty()) {
            int c = queue.poll();
            for (int t = 0; t < ex.length; t++) {
                if (c == ex[t] * h + ey[t] && c != start) {
                    return first[c];
                }
            }
            for (int s = 0; s < 4; s++) {
                int n = c + STEPS[s][0] * h + STEPS[s][1];
                if (open(cells, c / h, c % h, STEPS[s][0], STEPS[s][1]) && first[n] == -2) {
                    first[n] = first[c] < 0 ? s : first[c];
                    queue.add(n);
                }
            }
        }
        return -1;
    }

    @Test
    public void c32MazeWithMoveBudget() throws Exception {
        Emulator.openTraining(3, 2, 32);
        // Right, by keys: along a shortest way to an exit (worked out again after each move, as
        // switching walls open and shut).
        for (int i = 0; i < 300 && Emulator.screen() == 32; i++) {
            int s = stepToExit();
            if (s >= 0 && Emulator.getInt("moveCooldown") <= 0) {
                Emulator.key(STEPS[s][2]);
            }
            Emulator.frames(3);
        }
        judged(32, 1, 0);
        // Wrong, by touch: back and forth between the start and an open neighbour until the move
        // budget runs out.
        Object[] cells = (Object[]) Emulator.get("cells");
        int s = 0;
        while (!open(cells, Emulator.getInt("curRow"), Emulator.getInt("curCol"), STEPS[s][0], STEPS[s][1])) {
            s++;
        }
        for (int i = 0; i < 400 && Emulator.screen() == 32; i++) {
            Emulator.tapWidget(STEPS[s][3]);
            Emulator.frames(5);
            s = (s + 2) % 4;
        }
        judged(32, 1, 1);
        Emulator.finishTraining();
    }

    @Test
    public void d33ShapeAddition() throws Exception {
        Emulator.openTraining(3, 3, 33);
        waitFor("gameMode", 1);
        // The whole (row 0) is its two halves put together; variant i is shown at (i + slotCursor) % 3.
        int[][] patterns = (int[][]) Emulator.get("patterns");
        for (int j = 0; j < 4; j++) {
            assertEquals(patterns[0][j], patterns[1][j] != -1 ? patterns[1][j] : patterns[2][j]);
        }
        int[][] variants = (int[][]) Emulator.get("variants");
        int answer = Emulator.getInt("patternAnswer");
        int right = 0;
        while (!java.util.Arrays.equals(variants[right], patterns[answer])) {
            right++;
        }
        right = (right + Emulator.getInt("slotCursor")) % 3;
        moveTo("selectedIndex", right, Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        judged(33, 1, 0);
        waitFor("gameMode", 1);
        // Wrong, by touch: on the option drawn next to the answer (slot s at x 104 + 55 s, y menuTop + 3).
        Emulator.tap(104 + 55 * ((Emulator.getInt("slotCursor") + 1) % 3), Emulator.getInt("menuTop") + 3);
        judged(33, 1, 1);
        Emulator.finishTraining();
    }

    /** The shown word from another group than the rest. */
    private static int oddWord() throws Throwable {
        String[] words = (String[]) Emulator.get("menuTexts");
        int[][] groups = (int[][]) Emulator.get("wordGroups");
        int[] group = new int[words.length];
        for (int i = 0; i < words.length; i++) {
            for (int g = 0; g < groups.length; g++) {
                for (int k = 0; k < groups[g][1]; k++) {
                    group[i] = words[i].equals(text(groups[g][0] + k)) ? g : group[i];
                }
            }
        }
        int odd = 0;
        while (group[odd] == group[(odd + 1) % words.length] || group[odd] == group[(odd + 2) % words.length]) {
            odd++;
        }
        return odd;
    }

    @Test
    public void e34OddWordOut() throws Throwable {
        Emulator.openTraining(4, 3, 34);
        waitFor("wordRevealFrames", ((String[]) Emulator.get("menuTexts")).length * 2);
        moveTo("choiceCursor", oddWord(), Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        judged(34, 1, 0);
        waitFor("wordRevealFrames", ((String[]) Emulator.get("menuTexts")).length * 2);
        Emulator.tapWidget((oddWord() + 1) % ((String[]) Emulator.get("menuTexts")).length);
        judged(34, 1, 1);
        Emulator.finishTraining();
    }

    /** The option whose letters are the turning letters of the round. */
    private static int anagram() throws Throwable {
        StringBuilder b = new StringBuilder();
        for (Object actor : (java.util.Vector<?>) field(Emulator.get("spriteSheetA"), "inUse")) {
            b.append((char) ((Integer) field(actor, "direction")).intValue());
        }
        char[] letters = b.toString().toCharArray();
        java.util.Arrays.sort(letters);
        int[] options = (int[]) Emulator.get("menuOptions");
        int first = ((int[][]) Emulator.get("wordGroups"))[Emulator.getInt("wordGroup")][0];
        for (int i = 0; i < options.length; i++) {
            char[] w = text(first + options[i]).toCharArray();
            java.util.Arrays.sort(w);
            if (java.util.Arrays.equals(w, letters)) {
                return i;
            }
        }
        throw new AssertionError("no option spells " + b);
    }

    @Test
    public void f35Anagram() throws Throwable {
        Emulator.openTraining(4, 4, 35);
        moveTo("choiceCursor", anagram(), Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        judged(35, 1, 0);
        Emulator.set("points", 1000); // the next round at the top level, whose four options take two rows
        Emulator.tapWidget((anagram() + 1) % ((int[]) Emulator.get("menuOptions")).length);
        judged(35, 1, 1);
        assertEquals(4, ((int[]) Emulator.get("menuOptions")).length);
        Emulator.finishTraining();
        // They leave the main menu its normal four lower entries.
        assertEquals(4, ((int[]) Emulator.get("pathState"))[2]);
    }

    /** After a round of four options (two rows), a round of three takes a touch on its third option's text. */
    @Test
    public void g35AnagramThreeOptionsAfterFour() throws Throwable {
        Emulator.openTraining(4, 4, 35);
        Emulator.set("points", 1000);
        Emulator.tapWidget(anagram());
        judged(35, 1, 0);
        assertEquals(4, ((int[]) Emulator.get("menuOptions")).length);
        Emulator.set("points", 0);
        Emulator.tapWidget((anagram() + 1) % 4);
        judged(35, 1, 1);
        assertEquals(3, ((int[]) Emulator.get("menuOptions")).length);
        int right = anagram() == 2 ? 2 : 1;
        Emulator.tap(235, 256);
        judged(35, right, 3 - right);
        Emulator.finishTraining();
    }

    /** Each card of the first hand matches one card of the second: {1, 5} against {1, 14} differ in rank. */
    @Test
    public void b30HandsOfOtherRanksDiffer() throws Throwable {
        Class<?> c = Emulator.gameClass("GameState");
        assertEquals(false, java.lang.invoke.MethodHandles.publicLookup().findStatic(c, "sameRanks",
                java.lang.invoke.MethodType.methodType(boolean.class, int[].class, int[].class))
                .invoke(new int[] {1, 5}, new int[] {1, 14}));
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
        Emulator.finishTraining();
    }
}

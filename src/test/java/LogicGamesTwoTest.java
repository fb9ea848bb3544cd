import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minigames 39, 37, 62, 63, 64 and 65 reached from the training lists: one round answered right
 * (read from the round's state) and one wrong, by keys and by touch, judged through overlay 11,
 * then the session cut to its end 12, its score saved as the game's best, and back to the main
 * menu. The tilt maze 62 has no wrong answer: its rounds end only when the ball reaches the goal.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogicGamesTwoTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.startToMainMenu(true);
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

    /** Waits for the next round: overlay 11, then the game screen with a new array in field. */
    private static void newRound(int screen, String field) throws Exception {
        Object old = Emulator.get(field);
        Emulator.waitForScreen(11, 10000);
        while (Emulator.screen() != screen || Emulator.get(field) == old) {
            Emulator.frames(1);
        }
    }

    /** Checks the judged counts, then ends the session and goes back to the main menu. */
    private static void finish(int screen, int right, int wrong) throws Exception {
        Emulator.waitForScreen(11, 10000);
        Emulator.waitForScreen(screen, 10000);
        assertEquals(right, Emulator.getInt("correctCount"));
        assertEquals(wrong, Emulator.getInt("wrongCount"));
        Emulator.finishTraining();
    }

    @Test
    public void a39DigitOrder() throws Exception {
        Emulator.openTraining(0, 4, 39);
        waitFor(39, "gameMode", 1);
        int[][] shown = (int[][]) Emulator.get("boardSequence");
        int[][] picks = (int[][]) Emulator.get("shuffledBoards");
        for (int k = 0; k < shown.length; k++) {
            for (int i = 0; i < picks.length; i++) {
                if (picks[i][0] == shown[k][1]) {
                    Emulator.tapWidget(i);
                }
            }
        }
        nextRound(39, "gameMode", 0, 1);
        shown = (int[][]) Emulator.get("boardSequence");
        picks = (int[][]) Emulator.get("shuffledBoards");
        if (picks[Emulator.getInt("boardPick")][0] == shown[0][1]) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.FIRE);
        finish(39, 1, 1);
    }

    /** Timing 37: Fire while the inner outline lies in the outer band is right; a tap far off is wrong. */
    @Test
    public void b37Timing() throws Exception {
        Emulator.openTestGames(2, 0, 37);
        // Fire when the inner outline stays inside the band for the frame the key takes.
        long deadline = System.currentTimeMillis() + 90000;
        while (Math.abs(Emulator.getInt("secondRadius") - Emulator.getInt("shapeRadius")) + Emulator.getInt("growRate") + 1
                > (Emulator.getInt("firstThickness") - 1) / 2) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the inner outline never met the outer band");
            }
            Emulator.set("playTime", 50000);
            Emulator.frames(1);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(11, 10000);
        Emulator.waitForScreen(37, 10000);
        // Tap when the inner outline lies well below the band's left edge, which is never below
        // shapeRadius - maxThickness (the visible width is at most twice the thickness): the round's
        // sweep is taken down to its lowest draw (10), so that moment comes in every round.
        deadline = System.currentTimeMillis() + 90000;
        while (Emulator.getInt("secondRadius") + 10 * Emulator.getInt("growRate")
                >= Emulator.getInt("shapeRadius") - Emulator.getInt("maxThickness")) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the inner outline never left the outer band");
            }
            Emulator.set("innerDistance", 10);
            Emulator.set("playTime", 50000);
            Emulator.frames(1);
        }
        Emulator.tap(160, 300);
        finish(37, 1, 1);
    }

    /** Tilt maze 62: turns by keys and touch until the ball falls through the goal. */
    @Test
    public void c62TiltMaze() throws Exception {
        Emulator.openTestGames(2, 1, 62);
        java.util.Random turns = new java.util.Random(62);
        // Until the ball's fall through the goal brings up overlay 11, which counts it on return.
        for (int i = 0; Emulator.screen() == 62; i++) {
            if (i > 200) {
                throw new AssertionError("the ball never reached the goal");
            }
            Emulator.set("playTime", 50000);
            waitFor(62, "gameMode", 0);
            if (turns.nextBoolean()) {
                Emulator.key(Emulator.RIGHT);
            } else {
                Emulator.tapWidget(205);
            }
            while (Emulator.screen() == 62 && Emulator.getInt("gameMode") != 0) {
                Emulator.frames(1);
            }
        }
        finish(62, 1, 0);
    }

    /** Highest jumper 63: the digit of the target tile by key is right; another tile's digit by touch is wrong. */
    @Test
    public void d63HighestJumper() throws Exception {
        Emulator.openTestGames(2, 2, 63);
        int[][] tiles = (int[][]) Emulator.get("tiles");
        int target = Emulator.getInt("targetIndex") - 1;
        Emulator.key('1' + tiles[target][8]);
        newRound(63, "tiles");
        // The answer clock starts with the round: a prompt answer is not rated slow.
        assertTrue(Emulator.getInt("speedRating") >= 0);
        tiles = (int[][]) Emulator.get("tiles");
        target = Emulator.getInt("targetIndex") - 1;
        Emulator.tapWidget(1 + tiles[target == 0 ? 1 : 0][8]);
        finish(63, 1, 1);
    }

    /** Richer tray 64: the richer side by key is right, the other side by touch is wrong. */
    @Test
    public void e64RicherTray() throws Exception {
        Emulator.openTestGames(2, 3, 64);
        waitFor(64, "gameMode", 1);
        Emulator.key(Emulator.getInt("startSide") == 0 ? Emulator.LEFT : Emulator.RIGHT);
        // The round result 11 draws the game beneath it: the left tray's fill shows through.
        Emulator.waitForScreen(11, 10000);
        assertEquals(0xFFD6E5, Emulator.screenImage().getRGB(52, 90) & 0xFFFFFF);
        newRound(64, "leftList");
        waitFor(64, "gameMode", 1);
        Emulator.tapWidget(1 - Emulator.getInt("startSide"));
        finish(64, 1, 1);
    }

    /** Richer tray 64: splitting a tray of 10, 5, 1, 1 keeps its 17 and counts the new piece. */
    @Test
    public void e64SplitKeepsTheTrayValue() throws Throwable {
        Class<?> c = Emulator.gameClass("GameState");
        int[] items = new int[60];
        items[0] = 4;
        items[6] = 5;
        items[12] = 6;
        items[18] = 6;
        int count = (Integer) java.lang.invoke.MethodHandles.publicLookup().findStatic(c, "splitItems",
                java.lang.invoke.MethodType.methodType(int.class, int[].class, int.class, boolean.class))
                .invoke(items, 4, false);
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += ((int[]) Emulator.get("pieceValues"))[items[i * 6]];
        }
        assertEquals(17, sum);
    }

    /**
     * Path memory 65: the shown path retraced by touch is right; a wrong first step by key is wrong.
     * As list 43's fifth entry it is graded in Records 71's place 34, and list 42's fifth entry keeps
     * its own best (282 + 4 x 6, at difficulty 2).
     */
    @Test
    public void f65PathMemory() throws Exception {
        ((byte[]) Emulator.get("saveData"))[310] = 1;
        Emulator.openTestGames(2, 4, 65);
        waitFor(65, "pathPhase", 1);
        int[][] steps = (int[][]) Emulator.get("pathSteps");
        for (int k = 1; k < steps.length; k++) {
            Emulator.tapWidget(steps[k][2]);
        }
        nextRound(65, "pathPhase", 0, 1);
        assertTrue(Emulator.getInt("speedRating") >= 0);
        steps = (int[][]) Emulator.get("pathSteps");
        Emulator.key(steps[1][2] == 2 ? Emulator.RIGHT : Emulator.LEFT);
        finish(65, 1, 1);
        byte[] save = (byte[]) Emulator.get("saveData");
        assertEquals(1, save[310]);
        assertTrue(save[404 + 34 * 3 + 2] < 7);
    }

    /** Highest jumper 63: after a right pick the other tiles clear ten frames apart, so the result waits for them. */
    @Test
    public void g63TilesClearTenFramesApart() throws Exception {
        Emulator.openTestGames(2, 2, 63);
        int[][] tiles = (int[][]) Emulator.get("tiles");
        Emulator.key('1' + tiles[Emulator.getInt("targetIndex") - 1][8]);
        assertEquals(63, Emulator.screen());
        finish(63, 1, 0);
    }

    /** Path memory 65: the longest walk (9 steps in its 5x4 box) is laid out even where it closes itself in. */
    @Test
    public void h65WalkIsAlwaysLaidOut() throws Exception {
        java.lang.reflect.Method m = Emulator.gameClass("GameScreen").getDeclaredMethod("initGrid");
        m.setAccessible(true);
        final java.lang.invoke.MethodHandle initGrid = java.lang.invoke.MethodHandles.lookup().unreflect(m);
        Emulator.set("levelIndex", 99);
        // About one walk in 150 closes itself in at this length.
        Thread walks = new Thread(() -> {
            try {
                for (int i = 0; i < 2000; i++) {
                    initGrid.invoke();
                }
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        });
        walks.setDaemon(true);
        walks.start();
        walks.join(60000);
        assertTrue("a walk never ended", !walks.isAlive());
    }
}

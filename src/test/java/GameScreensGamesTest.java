import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Training minigames: each is chosen in the training lists, played past its intro 10, answered
 * right once and wrong once (each answer shows the overlay 11 and is counted), then the session
 * clock is cut and the session end 12 follows with the best grade saved. Only game 8 so far: 14
 * hangs the frame loop and the intro 10 is never reset for a second session (see the report).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreensGamesTest {
    private static boolean started;

    /** Main menu (or the lists after a session) -> Training 41 -> categories 5 -> minigames 4 -> difficulty 6 -> 60 -> game. */
    private static void open(int category, int item, int screen) throws Exception {
        if (!started) {
            started = true;
            Emulator.startToMainMenu(true);
        }
        if (Emulator.screen() == 2) {
            Emulator.tap(80, 150);
            Emulator.waitForScreen(41, 5000);
            Emulator.frames(30);
            Emulator.key(Emulator.FIRE);
        }
        pick(5, category);
        pick(4, item);
        Emulator.waitForScreen(6, 5000);
        Emulator.frames(30);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(60, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(10, 5000);
        Emulator.frames(45);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(screen, 5000);
        assertTrue(((Boolean) Emulator.get("introDone")).booleanValue());
    }

    private static void pick(int list, int row) throws Exception {
        Emulator.waitForScreen(list, 5000);
        Emulator.frames(30);
        while (Emulator.getInt("selectedTab") != row) {
            Emulator.key(Emulator.getInt("selectedTab") < row ? Emulator.DOWN : Emulator.UP);
        }
        Emulator.key(Emulator.FIRE);
    }

    private static void until(String field, int value) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (Emulator.getInt(field) != value) {
            assertTrue(field + " stays " + Emulator.getInt(field) + " on screen " + Emulator.screen(),
                    System.currentTimeMillis() < deadline);
            Emulator.frames(1);
        }
    }

    /** Waits for the overlay 11 of an answer, checks it was counted, and waits until it leaves. */
    private static void judged(String counter, int count, int game) throws Exception {
        Emulator.waitForScreen(11, 20000);
        assertEquals(count, Emulator.getInt(counter));
        Emulator.frames(5);
        assertEquals(11, Emulator.screen());
        Emulator.waitForScreen(game, 5000);
    }

    /** Cuts the session clock: the game ends on the session end 12, then back to the menus. */
    private static void end() throws Exception {
        Emulator.set("playTime", 1500);
        Emulator.waitForScreen(12, 10000);
        assertEquals(1, Emulator.getInt("correctCount"));
        assertEquals(1, Emulator.getInt("wrongCount"));
        Emulator.frames(5);
        byte[] save = (byte[]) Emulator.get("saveData");
        assertTrue("best grade", save[404 + Emulator.getInt("levelId") * 3 + Emulator.getInt("difficulty")] < 7);
        long deadline = System.currentTimeMillis() + 60000;
        while (Emulator.screen() != 5 && System.currentTimeMillis() < deadline) {
            Emulator.frames(60);
            if (Emulator.screen() == 12 || Emulator.screen() == 25) {
                Emulator.key(Emulator.FIRE);
            }
        }
        Emulator.waitForScreen(5, 1000);
    }

    /** Colour-position memory: the cursor is moved onto a tile of the wanted colour. */
    @Test
    public void game08TileMemory() throws Exception {
        open(0, 0, 8);
        boolean right = true;
        for (int answer = 0; answer < 2; answer++) {
            until("gameMode", 1);
            Object[] grid = (Object[]) Emulator.get("tileGrid");
            int cols = Emulator.getInt("boardCols");
            int rows = Emulator.getInt("boardRows");
            int colour = Emulator.getInt("gameOver");
            for (int n = 0; n < Emulator.getInt("optionIndex") || !right; n++) {
                int target = -1;
                for (int i = 0; i < cols * rows && target < 0; i++) {
                    Object tile = ((Object[]) grid[i % cols])[i / cols];
                    if ((field(tile, "animId") == colour) == right && field(tile, "active") == 0) {
                        target = i;
                    }
                }
                while (Emulator.getInt("cursorRow") * cols + Emulator.getInt("cursorCol") != target) {
                    Emulator.key(Emulator.RIGHT);
                }
                Emulator.key(Emulator.FIRE);
                if (!right) {
                    break;
                }
                Emulator.frames(8);
            }
            judged(right ? "correctCount" : "wrongCount", 1, 8);
            right = false;
        }
        end();
    }

    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getField(name);
        Object v = f.get(o);
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }
}

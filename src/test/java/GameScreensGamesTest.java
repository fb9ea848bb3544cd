import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Training minigames: each is chosen in the training lists, played past its intro 10, answered
 * right once and wrong once (each answer shows the overlay 11 and is counted), then the session
 * clock is cut and the session end 12 follows with the best grade saved. Games 14 and 16 are
 * answered on the numeric pad 7, by touch on its buttons and by digit keys; it closes after 11.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreensGamesTest {
    private static boolean started;

    /** Main menu -> Training 41 -> categories 5 -> minigames 4 -> difficulty 6 -> 60 -> intro 10 -> game. */
    private static void open(int category, int item, int screen) throws Exception {
        if (!started) {
            started = true;
            Emulator.startToMainMenu(true);
        }
        Emulator.openTraining(category, item, screen);
        assertTrue(((Boolean) Emulator.get("introDone")).booleanValue());
    }

    private static void until(String field, int value) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (Emulator.getInt(field) != value) {
            assertTrue(field + " stays " + Emulator.getInt(field) + " on screen " + Emulator.screen(),
                    System.currentTimeMillis() < deadline);
            Emulator.frames(1);
        }
    }

    /**
     * Waits for the overlay 11 of an answer, checks it was counted, waits until it leaves and for
     * the game to set up its next round (until then its state is the last round's).
     */
    private static void judged(String counter, int count, int game) throws Exception {
        Emulator.waitForScreen(11, 20000);
        assertEquals(count, Emulator.getInt(counter));
        Emulator.frames(5);
        assertEquals(11, Emulator.screen());
        Emulator.waitForScreen(game, 5000);
        Emulator.frames(3);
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
        while (Emulator.screen() != 2 && System.currentTimeMillis() < deadline) {
            Emulator.frames(60);
            int screen = Emulator.screen();
            if (screen != 2 && screen != 0) {
                Emulator.key(screen == 12 || screen == 25 ? Emulator.FIRE : Emulator.SOFT_RIGHT);
            }
        }
        Emulator.waitForScreen(2, 1000);
    }

    /**
     * Enters on the pad 7 its target (right) or another number of as many digits (wrong), digit by
     * digit, by touch on its buttons or by the digit keys.
     */
    private static void enter(boolean right, boolean touch) throws Exception {
        Emulator.waitForScreen(7, 60000);
        Emulator.frames(3);
        int target = Emulator.getInt("targetValue");
        String digits = String.valueOf(right ? target : target < 10 ? target % 9 + 1 : target + 1);
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            if (touch) {
                Emulator.tapWidget(digit);
            } else {
                // Pressed and released within one frame: a key held over two frames counts twice.
                Emulator.display().keyPressed('0' + digit);
                Emulator.display().keyReleased('0' + digit);
                Emulator.frames(3);
            }
        }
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
            int colour = Emulator.getInt("targetColor");
            for (int n = 0; n < Emulator.getInt("hitsToWin") || !right; n++) {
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

    /** Race: the place (runners ahead + 1) is entered on the pad; the race clock is cut to save time. */
    @Test
    public void game14Race() throws Exception {
        open(4, 0, 14);
        // The race has its boost periods (speedFast) to come.
        assertTrue(Emulator.getInt("boostCount") > 0);
        Emulator.set("raceTimer", 1000);
        enter(true, true);
        judged("correctCount", 1, 14);
        Emulator.set("raceTimer", 1000);
        enter(false, false);
        judged("wrongCount", 1, 14);
        end();
    }

    /**
     * Counting: the pad's target is how often the round's item (bonusCount) was spawned. Pause ->
     * Restart -> Yes first begins the game afresh from its intro 10.
     */
    @Test
    public void game16Counting() throws Exception {
        open(2, 1, 16);
        Emulator.frames(20);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(13, 5000);
        Emulator.frames(15);
        Emulator.tapWidget(2);
        Emulator.waitForScreen(40, 5000);
        Emulator.frames(15);
        Emulator.tapWidget(0);
        Emulator.waitForScreen(10, 10000);
        Emulator.waitForScreen(16, 20000);
        enter(true, false);
        assertEquals(Emulator.getInt("hitStreak"), Emulator.getInt("targetValue"));
        judged("correctCount", 1, 16);
        enter(false, true);
        judged("wrongCount", 1, 16);
        end();
    }

    /** Spotlight: the icon not shown under the light sits at slot slotCursor of the row. */
    @Test
    public void game17Spotlight() throws Exception {
        open(2, 2, 17);
        until("gameMode", 1);
        Emulator.tapWidget(Emulator.getInt("slotCursor"));
        judged("correctCount", 1, 17);
        until("gameMode", 1);
        while (Emulator.getInt("selectedIndex") == Emulator.getInt("slotCursor")) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.FIRE);
        judged("wrongCount", 1, 17);
        end();
    }
}

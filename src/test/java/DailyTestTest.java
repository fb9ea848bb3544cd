import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The test modes from the main menu's Test entry. On a fresh save it is the first-run trial: five
 * games (three answers each; 9 and 15 answered right, each from its own start level), the debrief 44 and the profile 54 -> 55 -> 56, saved. Later it is
 * the daily test: question 57, five games with the map 61 between them, whose category ratings,
 * moved on from the previous test's, join the history after that test's row, then 44 -> 68 -> 58,
 * where the fifth test is announced (59) and a pending unlock is claimed within the new day's
 * allowance.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DailyTestTest {
    /** From the map 61: loads the game, passes title 60 and intro 10, returns the game's screen. */
    private static int openGame() throws Exception {
        Emulator.waitForScreen(61, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(60, 60000);
        Emulator.frames(10);
        // The game's whole hint fits the title card's box: one page (7 lines).
        assertEquals(1, Emulator.getInt("scrollPageCount"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(10, 10000);
        while (Emulator.screen() == 10) {
            Emulator.frames(1);
        }
        Emulator.frames(10);
        return Emulator.screen();
    }

    /**
     * Gives the three right answers of a trial game: 9's picks that make its sum, none rated slow,
     * or 15's exit of the marked object. Each raises the level the next round reads by at most 10.
     */
    private static void answerRight(int g) throws Exception {
        for (int answer = 1; answer <= 3; answer++) {
            for (int i = 0; i < 400 && Emulator.getInt("gameMode") != (g == 9 ? 2 : 3); i++) {
                Emulator.frames(1);
            }
            Emulator.frames(3);
            if (g == 9) {
                int[] slots = (int[]) Emulator.get("slotItems");
                for (int item = 0; item < Emulator.getInt("addendCount"); item++) {
                    int n = 0;
                    for (int s = 0; slots[s] != item; s++) {
                        n += slots[s] >= 0 ? 1 : 0;
                    }
                    Emulator.tapWidget(n);
                }
            } else {
                Object pool = Emulator.get("spriteSheetA");
                Object marked = ((java.util.Vector<?>) pool.getClass().getField("inUse").get(pool))
                        .elementAt(Emulator.getInt("targetSlot"));
                java.lang.reflect.Field exit = marked.getClass().getDeclaredField("partnerIndex");
                exit.setAccessible(true);
                Emulator.tapWidget(new int[] {516, 2049, 130, 8200}[exit.getInt(marked)]);
            }
            for (int i = 0; i < 400 && Emulator.getInt("correctCount") < answer; i++) {
                Emulator.frames(1);
            }
            assertEquals(answer, Emulator.getInt("correctCount"));
            if (g == 9) {
                // Rated by the round's answer time: not slow (-1) for an answer within seconds.
                assertTrue(Emulator.getInt("speedRating") >= 0);
            }
            Emulator.waitForScreen(answer < 3 ? g : 12, 10000);
            assertTrue(Emulator.getInt("levelIndex") <= answer * 10);
        }
        // Three right answers score past the 200 that a new player's rating expects (expectedScore).
        assertTrue("score " + Emulator.getInt("roundScore"), Emulator.getInt("roundScore") > 200);
    }

    @Test
    public void a_trialRunsFiveGamesToTheProfile() throws Exception {
        Emulator.startToMainMenu();
        Emulator.tap(80, 265);
        int[] games = {8, 9, 15, 24, 14};
        for (int g : games) {
            assertEquals(g, openGame());
            if (g == 9 || g == 15) {
                answerRight(g);
            } else {
                // Three answers end a trial game: the next round's start counts them.
                Emulator.set("correctCount", 3);
                Emulator.set("dialogOpen", 1);
            }
            Emulator.waitForScreen(12, 10000);
        }
        Emulator.waitForScreen(44, 20000);
        Emulator.pressOn(44);
        Emulator.waitForScreen(54, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(55, 5000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(56, 5000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 10000);
        byte[] save = (byte[]) Emulator.get("saveData");
        assertEquals(7, save[394]);
        assertTrue(save[373] > 0);
        assertEquals(-1, save[374]);
        // The first menu after the trial counts it as the first test: Training opens.
        Emulator.frames(5);
        assertEquals(1, save[327]);
    }

    @Test
    public void b_fifthDailyTestEndsAndClaimsOnANewDay() throws Exception {
        byte[] save = (byte[]) Emulator.get("saveData");
        save[327] = 4;
        save[372] = 0;
        save[330] = 0;
        save[331] = 0;
        // A previous test's ratings, 200 in each category, in history row 0 and loaded.
        int[] ratings = (int[]) Emulator.get("chartValues");
        for (int i = 0; i < 5; i++) {
            ratings[i] = 200;
            save[3 + i * 2] = (byte) 200;
        }
        save[83] = 1;
        // The main menu first shows the trial's closing message 53.
        Emulator.waitForScreen(53, 10000);
        Emulator.pressOn(53);
        Emulator.frames(20);
        if (Emulator.screen() == 2) {
            Emulator.tap(80, 265);
        }
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(57, 5000);
        for (int i = 0; i < 3; i++) {
            Emulator.frames(10);
            Emulator.key(Emulator.FIRE);
        }
        // The fourth preset line-up: entry 4 of each category.
        // The first game scores 900, the others nothing.
        for (int g : new int[] {39, 30, 29, 38, 35}) {
            assertEquals(g, openGame());
            Emulator.set("roundScore", g == 39 ? 900 : 0);
            Emulator.set("playTime", 0);
            Emulator.waitForScreen(12, 10000);
            Emulator.pressOn(12);
        }
        Emulator.waitForScreen(44, 20000);
        // Row 0 stays; row 1 holds the ratings the five games' scores moved from it, up for the
        // first category and down for the others, the first of which is kept as the weakest. The
        // previous total (1000 / 50) is the debrief's reference.
        assertEquals(2, save[83]);
        for (int i = 0; i < 5; i++) {
            int moved = save[13 + i * 2] & 0xFF | save[14 + i * 2] << 8;
            assertEquals(200, save[3 + i * 2] & 0xFF);
            assertEquals(ratings[i], moved);
            assertTrue("rating " + i + ": " + moved, i == 0 ? moved > 200 : moved < 200);
        }
        assertEquals(1, save[400]);
        assertEquals(20, save[395]);
        // The debrief's chart page draws today's scores: the first game's 900 as a bar of 90 %.
        while (Emulator.getInt("gameMode") != 0) {
            Emulator.frames(20);
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(0xE04040, Emulator.screenImage().getRGB(79, 200) & 0xFFFFFF);
        Emulator.pressOn(44);
        Emulator.waitForScreen(68, 60000);
        Emulator.pressOn(68);
        Emulator.waitForScreen(58, 5000);
        Emulator.pressOn(58);
        Emulator.waitForScreen(59, 5000);
        assertEquals(5, save[327]);
        // Entry 16 became pending at the fifth test; the new day's allowance claims it.
        assertEquals(2, save[336 + 16]);
        // The fifth-test notice first, then the claimed unlock, then the next menu.
        assertEquals(0, Emulator.getInt("creditsMode"));
        Emulator.leaveUnlocks();
        assertEquals(1, Emulator.getInt("creditsMode"));
        // The next menu's second entry, chosen by keys, is the main menu.
        Emulator.frames(10);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 10000);
    }
}

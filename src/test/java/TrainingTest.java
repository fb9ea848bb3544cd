import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Training: mode menu 41, category 5, minigame list 4, difficulty 6, title card 60, then the first
 * minigame of the first category (screen 8) at the middle difficulty. One answer is judged, the
 * next round is built in that difficulty's band of levels, the session clock runs out to
 * the session end 12, the training result 25 follows, and the game returns to the category list; the next session
 * ends on 25 too.
 */
public class TrainingTest {
    @Test
    public void playsOneSessionFromTheListsAndReturnsToThem() throws Exception {
        Emulator.startToMainMenu(true);
        Emulator.openTraining(0, 0, 1, 8);
        long deadline = System.currentTimeMillis() + 10000;
        while (Emulator.getInt("gameMode") != 1 && System.currentTimeMillis() < deadline) {
            Emulator.frames(1);
        }
        // A found target is not yet an answer: the cursor moves on and picks again until one is.
        deadline = System.currentTimeMillis() + 20000;
        while (Emulator.getInt("correctCount") + Emulator.getInt("wrongCount") == 0
                && System.currentTimeMillis() < deadline) {
            Emulator.key(Emulator.FIRE);
            Emulator.frames(20);
            Emulator.key(Emulator.RIGHT);
        }
        assertEquals(1, Emulator.getInt("correctCount") + Emulator.getInt("wrongCount"));
        deadline = System.currentTimeMillis() + 15000;
        while (Emulator.getInt("levelIndex") < 33 && System.currentTimeMillis() < deadline) {
            Emulator.frames(1);
        }
        int level = Emulator.getInt("levelIndex");
        assertTrue("level " + level, level >= 33 && level < 66);
        Emulator.waitForScreen(8, 5000);
        Emulator.set("playTime", 1500);
        Emulator.waitForScreen(12, 10000);
        Emulator.frames(60);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(25, 10000);
        Emulator.frames(90);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(5, 60000);
        assertTrue(Emulator.getInt("stackDepth") >= 2);
        // The next session ends on its result 25 too.
        Emulator.frames(20);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(4, 5000);
        Emulator.frames(20);
        Emulator.openGame(0, 1, 8);
        Emulator.set("playTime", 1500);
        Emulator.waitForScreen(12, 10000);
        Emulator.frames(60);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(25, 10000);
    }
}

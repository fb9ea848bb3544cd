import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * On a first run Training is disabled, so the first minigame is reached through the Test entry:
 * progress map 61, loading, title card 60, then screen 8 (colour-position memory). One answer is
 * judged: a round is counted and the result overlay 11 (or the session end 12) follows.
 */
public class TrainingTest {
    @Test
    public void reachesTheMinigameAndJudgesOneRound() throws Exception {
        Emulator.startToMainMenu();
        Emulator.tap(80, 100);
        Emulator.waitForScreen(61, 5000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(60, 60000);
        Emulator.frames(10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(8, 5000);
        long deadline = System.currentTimeMillis() + 10000;
        while (Emulator.getInt("gameMode") != 1 && System.currentTimeMillis() < deadline) {
            Emulator.frames(1);
        }
        assertEquals(1, Emulator.getInt("gameMode"));
        assertEquals(0, Emulator.getInt("correctCount") + Emulator.getInt("wrongCount"));
        Emulator.key(Emulator.FIRE);
        deadline = System.currentTimeMillis() + 10000;
        while (Emulator.screen() == 8 && System.currentTimeMillis() < deadline) {
            Emulator.frames(1);
        }
        int screen = Emulator.screen();
        assertTrue("after the answer, screen " + screen, screen == 11 || screen == 12);
        assertEquals(1, Emulator.getInt("correctCount") + Emulator.getInt("wrongCount"));
    }
}

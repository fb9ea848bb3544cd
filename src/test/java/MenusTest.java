import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus, in one game run in this order: Records 46 and Help 52 open and return; the records'
 * pages turn by touch; Help's 35 topics, the message box 53 and the yes/no dialog 40; the training
 * lists (locked entries refused); the main menu's entries; quitting ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    @Test
    public void recordsAndHelpOpenAndReturn() throws Exception {
        // Records is off on a first run (bottomMenuItems[0][2]); start past it.
        Emulator.startToMainMenu(true);
        Emulator.tap(80, 350);
        Emulator.waitForScreen(46, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(47, 5000);
        Emulator.frames(15);
        Emulator.tap(290, 460);
        Emulator.waitForScreen(46, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.getInt("selectedEntry"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(49, 5000);
        Emulator.frames(15);
        int page = Emulator.getInt("variant");
        Emulator.key(Emulator.RIGHT);
        assertEquals((page + 1) % 9, Emulator.getInt("variant"));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(46, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(15);
        Emulator.tap(80, 460);
        Emulator.waitForScreen(52, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
    }

    private static void tapAndWait(int widget, int screen) throws Exception {
        Emulator.tapWidget(widget);
        Emulator.waitForScreen(screen, 5000);
        Emulator.frames(15);
    }

    /** Records by touch: its arrows (205/206) move, OK (201) opens the title card 47; statistics 48 (2 pages), best grades 71 and graphs 49 turn by their arrows; back (202). */
    @Test
    public void recordsPagesTurnByTouch() throws Exception {
        Emulator.frames(15);
        Emulator.tap(80, 350);
        Emulator.waitForScreen(46, 5000);
        Emulator.frames(15);
        tapAndWait(201, 47);
        tapAndWait(202, 46);
        Emulator.tapWidget(206);
        Emulator.tapWidget(206);
        tapAndWait(201, 48);
        assertEquals(2, Emulator.getInt("tabCount"));
        Emulator.tapWidget(206);
        Emulator.frames(20);
        assertEquals(1, Emulator.getInt("playerChoice"));
        tapAndWait(202, 46);
        Emulator.tapWidget(206);
        tapAndWait(201, 71);
        Emulator.tapWidget(205);
        Emulator.frames(20);
        assertEquals(34, Emulator.getInt("playerChoice"));
        tapAndWait(202, 46);
        Emulator.tapWidget(205);
        Emulator.tapWidget(205);
        tapAndWait(201, 49);
        int page = Emulator.getInt("variant");
        Emulator.tapWidget(205);
        assertEquals((page + 8) % 9, Emulator.getInt("variant"));
        tapAndWait(202, 46);
        tapAndWait(202, 2);
    }

    /** Help 52 walks all 35 entries (the 30 games: test B's are category games) and turns their two pages; message box 53 pages and closes by touch; dialog 65's No returns. */
    @Test
    public void showsHelpMessageBoxAndDialog() throws Exception {
        Emulator.tap(80, 460);
        Emulator.waitForScreen(52, 5000);
        Emulator.frames(15);
        Set<Integer> topics = new HashSet<>();
        for (int i = 0; i < 35; i++) {
            topics.add(Emulator.getInt("tipTopic"));
            Emulator.tapWidget(206);
        }
        assertEquals(30, topics.size());
        assertEquals(0, Emulator.getInt("menuTop") * 5 + Emulator.getInt("tipIndex"));
        Emulator.tapWidget(204);
        assertEquals(1, Emulator.getInt("tipPage"));
        Emulator.tapWidget(203);
        assertEquals(0, Emulator.getInt("tipPage"));
        tapAndWait(202, 2);
        // The main menu's tutorial step 4 shows message 429, two pages.
        Emulator.set("tutorialStep", 4);
        Emulator.waitForScreen(53, 5000);
        Emulator.frames(15);
        assertEquals(2, Emulator.getInt("overlayPageCount"));
        Emulator.tap(160, 300);
        assertEquals(1, Emulator.getInt("overlayPage"));
        Emulator.tap(160, 300);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(15);
        tapAndWait(202, 40);
        assertEquals(65, Emulator.getInt("messageId"));
        // Quit starts on No.
        assertEquals(1, Emulator.getInt("highlightedItem"));
        tapAndWait(1, 2);
    }

    /** Each of a list's rows, dy lower and dx further right from the first, shows its name: every entry of 5 and 4 clear of the banner (346). */
    private static void namesInRows(int rows, int dy, int dx) throws Exception {
        for (int row = 0; row < rows; row++) {
            assertTrue("row " + row, Emulator.dark(110 + row * dx, 137 + row * dy, 100, 16));
        }
    }

    /** The selected entry, the list's last, is drawn in the confirm zone 207 and nothing below it. */
    private static void lastInConfirmZone() throws Exception {
        assertTrue(Emulator.dark(70, 100, 130, 84));
        assertFalse(Emulator.dark(60, 190, 240, 150));
    }

    /** Each of list 42's five names in its row, 40 px apart, with its square (or locked frame) right of it. */
    private static void namesBesideSquares() throws Exception {
        java.awt.image.BufferedImage screen = Emulator.screenImage();
        for (int row = 0; row < 5; row++) {
            assertTrue("name " + row, Emulator.dark(100, 102 + row * 40, 120, 14));
            assertTrue("square " + row, screen.getRGB(250, 110 + row * 40) != screen.getRGB(300, 110 + row * 40));
        }
    }

    /** A text as the game shows it in a banner. */
    private static String banner(int id) throws Exception {
        Class<?> c = Emulator.gameClass("GameState");
        return (String) c.getMethod("localize", String.class).invoke(null, c.getMethod("decodeString", int.class).invoke(null, id));
    }

    /**
     * Training 41 -> categories 5 -> games 4 -> difficulty 6 by touch: the step zones 203/204 bring
     * the last entry into the confirm zone 207, where a tap opens it. Category 4's row 1 is locked
     * and refused with banner 247 even though category 0's row 1 is open; the test-B list 42
     * refuses its locked first entry too, and its difficulty 6 steps by 41's zones.
     */
    @Test
    public void trainingListsRefuseLockedEntries() throws Exception {
        Emulator.frames(15);
        byte[] save = (byte[]) Emulator.get("saveData");
        save[357] = 0;
        save[361] = 0;
        Emulator.tap(80, 310);
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(20);
        assertEquals(0, Emulator.getInt("mainMode"));
        tapAndWait(201, 5);
        namesInRows(5, 49, 18);
        Emulator.tapWidget(203);
        lastInConfirmZone();
        tapAndWait(207, 4);
        namesInRows(5, 49, 18);
        assertEquals(4, Emulator.getInt("currentCategory"));
        Emulator.tapWidget(204);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(10);
        assertEquals(4, Emulator.screen());
        assertEquals(banner(247), Emulator.get("scrollText"));
        Emulator.tapWidget(203);
        Emulator.tapWidget(203);
        lastInConfirmZone();
        tapAndWait(207, 6);
        assertEquals(((int[][]) Emulator.get("levelTable"))[4][9], Emulator.getInt("levelId"));
        // Its title names the chosen game, right-aligned at 317: nothing dark left of that name.
        String name = banner(Emulator.getInt("levelId"));
        int width = (Integer) Emulator.gameClass("GameState")
                .getMethod("measureWidth", String.class, int.class).invoke(null, name, 0x5000);
        assertFalse(Emulator.dark(0, 30, 315 - width, 35));
        assertTrue(Emulator.dark(317 - width, 30, width, 35));
        // Its selected label on its button; Hard by two steps.
        namesInRows(1, 0, 0);
        Emulator.tapWidget(204);
        Emulator.tapWidget(204);
        lastInConfirmZone();
        assertEquals(2, Emulator.getInt("difficulty"));
        // Difficulty 6 took list 4's place: its back returns to list 5.
        tapAndWait(202, 5);
        tapAndWait(202, 41);
        Emulator.tapWidget(206);
        tapAndWait(201, 42);
        Emulator.tapWidget(201);
        Emulator.frames(15);
        assertEquals(42, Emulator.screen());
        namesBesideSquares();
        // Difficulty 6 from list 42 keeps 41's zones, and 205 and 206 step it.
        Emulator.tapWidget(206);
        tapAndWait(201, 6);
        Emulator.tapWidget(205);
        lastInConfirmZone();
        assertEquals(2, Emulator.getInt("difficulty"));
        Emulator.tapWidget(206);
        Emulator.tapWidget(206);
        assertEquals(1, Emulator.getInt("difficulty"));
        tapAndWait(202, 42);
        tapAndWait(202, 41);
        tapAndWait(202, 2);
    }

    /**
     * With all unlocked: Test opens 41 in test mode and Options 50 (touch); About 69, scrolled into
     * the last row by keys, opens by a touch on that row; promotion 72 opens by keys and closes by
     * touch; promotion 70 opens and closes by touch.
     */
    @Test
    public void unlockedMainMenuEntriesOpen() throws Exception {
        Emulator.unlockAll();
        Emulator.tap(80, 265);
        Emulator.waitForScreen(41, 5000);
        assertEquals(1, Emulator.getInt("mainMode"));
        Emulator.frames(20);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(15);
        Emulator.tap(80, 390);
        Emulator.waitForScreen(50, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(15);
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(5, Emulator.getInt("selectedEntry"));
        Emulator.tap(80, 460);
        Emulator.waitForScreen(69, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(15);
        // Entry 3 shows only for the language the promotion module serves.
        ((int[][]) Emulator.get("bottomMenuItems"))[3][1] = 1;
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        assertEquals(3, Emulator.getInt("selectedEntry"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(72, 5000);
        Emulator.frames(10);
        Emulator.tap(160, 300);
        Emulator.waitForScreen(0, 5000);
        Emulator.waitForScreen(2, 60000);
        Emulator.frames(15);
        Emulator.tap(80, 425);
        Emulator.waitForScreen(70, 5000);
        Emulator.frames(10);
        Emulator.tap(160, 300);
        Emulator.waitForScreen(0, 5000);
        Emulator.waitForScreen(2, 60000);
        Emulator.frames(15);
    }

    /** Quit: the main menu's back opens dialog 65, whose Yes (widget 0) ends the MIDlet. */
    @Test
    public void yesOnQuitEndsTheMidlet() throws Exception {
        tapAndWait(202, 40);
        assertEquals(65, Emulator.getInt("messageId"));
        Emulator.display().pointerPressed(160, 299);
        Emulator.frames(2);
        Emulator.display().pointerReleased(160, 299);
        for (int i = 0; i < 500 && ((Boolean) Emulator.get("gameRunning")).booleanValue(); i++) {
            Thread.sleep(10);
        }
        assertFalse(((Boolean) Emulator.get("gameRunning")).booleanValue());
    }
}

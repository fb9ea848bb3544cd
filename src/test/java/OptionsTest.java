import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Options 50 from the main menu: its rows toggle music and sound effects into save bytes 695 and
 * 694, edit the profile (name 54, picture 55, birthday 56), erase progress, pick the language 73
 * and show About 69; back returns to the main menu. The pause menu 13 of a minigame. What the
 * screens save is read back from the record store.
 */
public class OptionsTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startToMainMenu(true);
    }

    /** Main menu -> Options (bottom row entry 1, the last widget 1 registered); returns the menu's depth. */
    private static int openOptions() throws Exception {
        int depth = Emulator.getInt("stackDepth");
        Emulator.tapWidget(1);
        Emulator.waitForScreen(50, 5000);
        Emulator.frames(10);
        return depth;
    }

    /** Touches Options' row where it is drawn (35 px rows from y 92), not where a widget says. */
    private static void tapRow(int row, int screen) throws Exception {
        Emulator.tap(80, 109 + row * 35);
        Emulator.waitForScreen(screen, 5000);
        Emulator.frames(15);
    }

    private static void tapAndWait(int widget, int screen) throws Exception {
        Emulator.tapWidget(widget);
        Emulator.waitForScreen(screen, 60000);
        Emulator.frames(15);
    }

    /** The save record as the game last wrote it to its record store. */
    private static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("BC3", false);
        try {
            return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void togglesSoundSavesAndReturnsToMainMenu() throws Exception {
        int depth = openOptions();
        // musicOn / soundEffectsOn are the music and sound flags the rows save into bytes 695 / 694.
        boolean music = ((Boolean) Emulator.get("musicOn")).booleanValue();
        tapRow(0, 50);
        assertEquals(!music, Emulator.get("musicOn"));
        boolean effects = ((Boolean) Emulator.get("soundEffectsOn")).booleanValue();
        tapRow(1, 50);
        assertEquals(!effects, Emulator.get("soundEffectsOn"));
        assertEquals(effects ? 0 : 1, record()[694]);
        assertEquals(music ? 0 : 1, record()[695]);
        // The last row, Back, returns to the main menu.
        tapRow(6, 2);
        assertEquals(depth, Emulator.getInt("stackDepth"));
    }

    @Test
    public void profileNamePictureAndBirthdayAreSaved() throws Exception {
        byte[] save = (byte[]) Emulator.get("saveData");
        save[382] = 1;
        save[394] |= 2;
        Emulator.set("choiceSelect", 0);
        openOptions();
        tapAndWait(2, 40);
        tapAndWait(0, 54);
        // An empty name is refused.
        Emulator.tapWidget(201);
        Emulator.frames(20);
        assertEquals(54, Emulator.screen());
        for (int i = 0; i < 9; i++) {
            Emulator.tapWidget(i);
        }
        assertEquals("ABCDEFGI", Emulator.get("nameBuffer"));
        Emulator.tapWidget(202);
        Emulator.frames(15);
        assertEquals("ABCDEFG", Emulator.get("nameBuffer"));
        tapAndWait(201, 55);
        assertEquals("ABCDEFG", new String(record(), 373, 7, "ISO-8859-1"));
        assertEquals(-1, record()[380]);
        // The picture chosen before is shown chosen.
        assertEquals(1, Emulator.getInt("choiceSelect"));
        Emulator.tapWidget(0);
        tapAndWait(201, 56);
        assertEquals(0, record()[382]);
        int day = ((int[]) Emulator.get("birthdayValues"))[0];
        Emulator.tapWidget(206);
        Emulator.frames(5);
        assertEquals(day + 1, ((int[]) Emulator.get("birthdayValues"))[0]);
        // The arrow's press does not carry on to later screens (Help 52 reads the flag).
        assertEquals(false, Emulator.get("action206Down"));
        tapAndWait(201, 2);
        byte[] rec = record();
        assertEquals(7, rec[394] & 7);
        assertEquals(day + 1, rec[386] * 10 + rec[387]);
        // The menu then tells the profile is ready (message 429).
        Emulator.waitForScreen(53, 5000);
        Emulator.frames(15);
        for (int i = 0; i < 4 && Emulator.screen() == 53; i++) {
            Emulator.key(Emulator.FIRE);
            Emulator.frames(20);
        }
        Emulator.waitForScreen(2, 10000);
        Emulator.frames(15);
    }

    @Test
    public void erasingProgressIsAskedAndSaved() throws Exception {
        byte[] save = (byte[]) Emulator.get("saveData");
        save[102] = 9;
        openOptions();
        tapAndWait(3, 40);
        tapAndWait(1, 50);
        assertEquals(9, ((byte[]) Emulator.get("saveData"))[102]);
        tapAndWait(3, 40);
        tapAndWait(0, 53);
        assertEquals(116, Emulator.getInt("messageId"));
        save = (byte[]) Emulator.get("saveData");
        assertEquals(0, save[102]);
        assertEquals(5, save[327]);
        assertArrayEquals(save, record());
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(2, 10000);
        Emulator.frames(15);
    }

    @Test
    public void languageIsSavedAndAboutShowsTheVersion() throws Exception {
        int depth = openOptions();
        tapRow(4, 73);
        tapAndWait(202, 50);
        assertEquals(depth + 1, Emulator.getInt("stackDepth"));
        tapAndWait(4, 73);
        Emulator.set("soundEffectsOn", 0);
        tapAndWait(1, 50);
        assertEquals(1, record()[692]);
        assertEquals(1, record()[693]);
        assertEquals(0, record()[694]);
        tapAndWait(5, 69);
        String about = (String) Emulator.get("scrollText");
        assertTrue(about, about.startsWith("Version ") && about.indexOf("[V]") < 0);
        tapAndWait(202, 50);
        tapAndWait(202, 2);
        assertEquals(depth, Emulator.getInt("stackDepth"));
    }

    @Test
    public void pauseMenuDuringAMinigame() throws Exception {
        Emulator.openTraining(0, 0, 8);
        Emulator.frames(60);
        // The press, still held when the menu opens, does not also confirm its first entry (resume).
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(13, 5000);
        Emulator.frames(15);
        assertEquals(13, Emulator.screen());
        tapAndWait(0, 8);
        // The MIDlet being hidden pauses too.
        java.lang.reflect.Field field = MIDletBridge.getCurrentMIDlet().getClass().getDeclaredField("gameCanvas");
        field.setAccessible(true);
        Object canvas = field.get(null);
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        Emulator.waitForScreen(13, 5000);
        Emulator.frames(15);
        boolean music = ((Boolean) Emulator.get("musicOn")).booleanValue();
        tapAndWait(3, 51);
        Emulator.tapWidget(0);
        Emulator.frames(5);
        assertEquals(!music, Emulator.get("musicOn"));
        tapAndWait(202, 13);
        tapAndWait(4, 52);
        tapAndWait(202, 13);
        tapAndWait(2, 40);
        tapAndWait(1, 13);
        // Restart starts the game again from its intro.
        tapAndWait(2, 40);
        tapAndWait(0, 10);
        Emulator.waitForScreen(8, 20000);
        Emulator.frames(20);
        tapAndWait(201, 13);
        // Leaving the session returns to the training list the game came from.
        tapAndWait(1, 40);
        tapAndWait(0, 5);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(41, 5000);
        Emulator.frames(15);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(2, 5000);
        Emulator.frames(15);
    }
}

/*
 * A full-screen canvas that runs the game thread. run() sets up the static pools, loads two
 * resource files, reads saved data and the date, then repaints once per frame until running2 is
 * cleared, and finally destroys the MIDlet. hideNotify and showNotify pause and resume that loop
 * through paused2 and the canvas monitor: the loop waits on it, and showNotify wakes it with
 * notifyAll. Both also track how long the game was hidden in pausedTotalMs. Nearly all state is
 * static, so it is shared with the other classes.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameState extends Canvas implements Runnable
{
    GameState()
    {
        super.setFullScreenMode(true);
    }

    public void hideNotify()
    {
        // Appends a marker on each call, so logString records the order of hide and show events.
        logString = (new StringBuffer(logString)).append(" hN,").toString();
        hidden = true;
        running = false;
        // Holds the start of the pause; showNotify turns it into a duration.
        pauseStartMs = System.currentTimeMillis();
        if (keyCode == 40)
            exitFlag = 1;
        stopPlayer(1);
        if (Platform.isSpecialKey() && canExit)
        {
            requestScreenReplace(13);
        }
        // Makes the main loop block in wait() before its next frame.
        paused2 = true;
    }

    public void showNotify()
    {
        // Cleared before notifyAll under the same monitor, so the loop either sees false when it
        // checks or is already waiting and gets woken.
        paused2 = false;
        synchronized (this)
        {
            try
            {
                notifyAll();
            } catch (Exception exception) { }
        }

        logString = (new StringBuffer(logString)).append(" sN,").toString();
        // Converts the start time to the elapsed pause: hidden at 10000 and shown at 13500 adds
        // 3500 to pausedTotalMs, then the start is reset to 0.
        pauseStartMs = System.currentTimeMillis() - pauseStartMs;
        pausedTotalMs += pauseStartMs;
        // Restarts frame timing so the first frame after resuming does not count the pause.
        frameStartMs = System.currentTimeMillis();
        frameDelta = 0L;
        pauseStartMs = 0L;
        if (keyCode == 12)
        {
            repaint();
        }
        clearKeys();
        screenDirty2 = true;
        currentMenu = null;
        running = true;
    }

    public void run()
    {
        spritePool = new Canvas2D[139];
        dataStorePool = new Object[29];
        // Sets up three stores, then fills each from the matching Tables.dataStoreArr entry.
        Canvas2D.initStores(3);
        for (int i2 = 0; i2 < 3; i2++)
        {
            Canvas2D.loadStore(i2, Tables.dataStoreArr[i2]);
        }

        soundCache = new byte[39][];
        notePool = new String[39];
        soundPool = new int[39];
        someFlags = new int[4];
        stateFlags = new boolean[68];
        try
        {
            InputStream inputstream;
            // The arrays are static, so each file is read only the first time; any exception is
            // swallowed and startup continues.
            if (resData == null)
            {
                inputstream = "/ResInfo.bin".getClass().getResourceAsStream("/ResInfo.bin");
                resData = new byte[2052];
                inputstream.read(resData);
                inputstream.close();
            }
            if (fileData2 == null)
            {
                inputstream = "/ConditionExpr.bin".getClass().getResourceAsStream("/ConditionExpr.bin");
                fileData2 = new byte[471];
                inputstream.read(fileData2);
                inputstream.close();
            }
        } catch (Exception exception) { }
        collectGarbage();
        syncRecordStore(false);
        // Only if savedYear is still 0 after syncRecordStore is today's date used; Calendar fields
        // 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH.
        if (savedYear == 0)
        {
            TimeZone timezone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(timezone);
            savedYear = calendar.get(1);
            monthNow = calendar.get(2);
            dayNow = calendar.get(5);
        }
        calculateLastDay();
        // Reads a long from saveData at offset 681.
        startTimeMs = Utils.readLong(saveData, 681);
        lastTimeMs = System.currentTimeMillis();
        loadName();
        try
        {
            GameScreen.loadRecord(139);
            GameScreen.loadRecord(1);
        } catch (Exception exception1) { }
        menuState = 1;
        requestScreenPush(0);
        applyPendingAction();
        // Main loop
        for (running2 = true; running2; )
        {
            try
            {
                if (paused2)
                {
                    synchronized (this)
                    {
                        // Checked again inside the monitor, so a showNotify between the outer
                        // check and the lock cannot leave the thread waiting.
                        if (paused2)
                            wait();
                    }
                }
                frameStartMs = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                // Hold each frame for at least 55 ms
                long l1;
                // Yields until 55 ms have passed since frameStartMs; the l1 >= frameStartMs test
                // ends the wait if the clock goes backwards. A 20 ms render yields about 35 ms
                // more, while an 80 ms render skips the wait and gives frameDelta 80.
                for (l1 = System.currentTimeMillis(); l1 >= frameStartMs && l1 - frameStartMs < 55L; l1 = System.currentTimeMillis())
                {
                    Thread.yield();
                }

                frameDelta = l1 - frameStartMs;
            } catch (Exception exception2) { }
        }

        // Reached once running2 is false: clears the display, then destroys the MIDlet through
        // inst2.
        Display.getDisplay(inst2).setCurrent(null);
        inst2.destroyApp(true);
        inst2.notifyDestroyed();
        inst2 = null;
    }

    public static void requestQuit()
    {
        paused3 = true;
    }

    private static boolean isSpecialScreen()
    {
        // Tests the static keyCode field against a fixed set of values.
        switch (keyCode)
        {
        case 52:
        case 54:
        case 55:
        case 56:
        case 25:
        case 45:
        case 44:
        case 59:
        case 57:
        case 58:
        case 47:
        case 48:
        case 49:
        case 69:
        case 71:
            return true;

        default:
            return false;
        }
    }

    static Graphics graphics = null;
    private static long pauseStartMs;
    private static String logString = "";
    private static boolean paused2 = false;
    boolean running = true;
    boolean hidden = false;
    public static GloftBRC3 inst2;
    private static long frameStartMs;
    /**
     * Length in ms of the last frame, at least 55 unless the clock moved back.
     */
    public static long frameDelta;
    private static boolean paused3;
    public static boolean flagX;
    public static boolean dataReady;
    public static final int buttonBounds[] = {
        120, 28, 1, 1, 175, 39, 1, 1, 182, 28, 1, 1, 125, 78, 2, 1
    };
    public static int frameCounter2;
    public static boolean animating = true;
    public static int menuState;
    public static int gridFlags[][];
    public static int gridFlag2;
    public static int pendingCount;
    public static int exitFlag;
    public static long startTimeMs;
    public static long lastTimeMs;
    public static int savedYear;
    public static int monthNow;
    public static int dayNow;
    public static boolean screenDirty2;
    public static boolean running2;
    public static Canvas2D spritePool[];
    public static Object dataStorePool[];
    public static byte resData[];
    public static byte fileData2[];
    public static int someFlags[];
    public static boolean stateFlags[];
    public static boolean canExit;
    /**
     * Sum of all hidden intervals measured by showNotify.
     */
    public static long pausedTotalMs;
    private static byte soundCache[][];
    private static String notePool[];
    private static int soundPool[];
    public static int keyCode;
    static byte saveData[];
    static Layer currentMenu;
}

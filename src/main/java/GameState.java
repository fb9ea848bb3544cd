import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameState extends Canvas implements Runnable {
    public static boolean paused;
    public static int[][] levelTable;
    public static int[] levelValues;
    public static int[][] scoreTable;
    public static int[] scoreValues;
    public static final int[] bonusSteps;
    public static final int[] bonusValues;
    public static int[][] frameTable;
    public static int[][] animTable;
    public static int[] animFrames;
    public static int[][] menuTable;
    public static int[] menuItems;
    public static final int[] menuOffsets;
    public static int[][] textTable;
    public static int[] textOffsets;
    public static final int[] roundTimes;
    public static boolean soundEnabled;
    public static final int[] progressPercents;
    public static int difficulty;
    public static final int[][] colorTable;
    public static int selectedIndex;
    public static int menuIndex;
    public static int[] itemIds;
    public static int[][] itemTable;
    public static int[] itemCounts;
    public static boolean itemsLoaded;
    public static int fixedLowerBound;
    public static int fixedThirdBound;
    public static int angleRange;
    public static int gridColumns;
    /**
     * Maze height in cells; gridCols is used as the maze width, because cells is indexed
     * [column][row] with column below gridCols.
     */
    public static int gridRows;
    public static int maxLives;
    public static int stateTimer;
    public static int stateCounter;
    public static int stateStep;
    public static int panelSize;
    public static int halfPanelSize;
    public static int cursorRows;
    public static int cursorColumns;
    public static int cursorStep;
    public static int comboCount;
    public static int bonusCount;
    public static int minMatch;
    public static int maxMatch;
    public static int percentScale;
    public static int smallStep;
    public static int largeStep;
    public static int blinkPeriod;
    public static int blinkHalf;
    public static int millisPerSecond;
    public static int elapsedSeconds;
    public static int elapsedMinutes;
    public static int displayTime;
    private static int[] keyBuffer;
    private static byte[] slotFlags;
    public static final byte[] charWidths;
    private static boolean keysLocked;
    public static boolean vibrationOn;
    public static int[] effectIds;
    public static int[] effectTimes;
    public static int lastKey;
    public static int keyRepeat;
    public static int maxKeyRepeat;
    public static final int[] keyCodes;
    public static final int[] keyActions;
    public static int scrollOffset;
    public static int scrollSpeed;
    public static int lineSpacing;
    public static int cellCount;
    public static int activeCell;
    public static int cellMargin;
    public static MazeCell[][] cellGrid;
    public static final int[] fontOffsets;
    public static final int[][] fontTable;
	/**
	 * Rows hold a result in column 0 and a key in column 1; findInTable needs the rows sorted
	 * ascending by column 1.
	 */
    public static final int[][] glyphTable;
    public static final int[] glyphWidths;
    public static int textX;
    public static int textY;
    public static int textScale;
    public static final int[][] paletteTable;
    static Stack screenStack;
    public static char[] inputChars;
    public static int maxInputLength;
    static int centerX;
    static int centerY;
    static int centerOffset;
    static int originX;
    static int originY;
    static int matrixSize;
    static boolean needsRedraw;
    public static int[] hintKeys;
    public static int[] hintIds;
    public static int[][] hintTable;
    public static int[] hintValues;
    public static int[][] tipTable;
    public static int[] tipValues;
    public static int[][] helpTable;
    public static int[] helpValues;
    public static boolean helpShown;
    public static int helpPage;
    public static int helpLine;
    public static int[][] statTable;
    public static int[] statValues;
    public static final int[] statLimits;
    public static final int[] statWeights;
    public static int statIndex;
    public static long startTime;
    public static int[][] resultTable;
    public static int[] resultValues;
    public static int[][] rankTable;
    public static int[] rankValues;
    public static int roundIndex;
    public static int roundScore;
    public static int roundHits;
    public static int roundMisses;
    public static int roundStreak;
    public static int roundBest;
    public static int roundTotal;
    public static final int[] roundTargets;
    public static boolean firstRun;
    public static int roundDuration;
    public static boolean timerRunning;
    public static long timerStart;
    public static int countdown;
    public static final char[] codeAlphabet;
    public static int[] codeDigits;
    public static final int[] highlightColors;
    public static int modeFirst;
    public static int modeSecond;
    public static int modeThird;
    public static int modeCount;
    public static int[] modeOrder;
    public static int modeIndex;
    private static int[] sequence;
    private static int[] sequenceOrder;
    private static int[] sequenceInput;
    public static int sequencePos;
    public static final int[] sequenceColors;
    public static boolean sequenceDone;
    public static int[][] patternTable;
    public static int[] patternValues;
    public static boolean patternVisible;
    public static int patternIndex;
    private static int patternSize;
    private static int[] patternCells;
    public static String[] labels;
    public static boolean labelsLoaded;
    private static int labelIndex;
    public static int[][] layoutTable;
    public static int[][] positionTable;
    private static boolean pointerDown;
    private static boolean pointerDragged;
    private static boolean pointerReleased;
    private static int scaledWidth;
    private static int scaledHeight;
    private static int baseWidth;
    private static int baseHeight;
    private static int[] touchAreas;
    public static boolean touchEnabled;
    public static boolean touchActive;
    private static byte[] keyStates;
    private static byte[] prevKeyStates;
    public static boolean menuOpen;
    public static int menuSelection;
    public static final int[][] menuLayout;
    private static int[] menuBounds;
    public static int score;
    public static int maxScore;
    public static int bestScore;
    public static int lastScore;
    public static int scoreDelta;
    public static int rank;
    public static final int[] rankThresholds;
    public static int category;
    public static int historyCount;
    public static byte[] shapeData;
    private static int[] shapeColors;
    private static int[] shapeSizes;
    static final int[] shapeIds;
    private static String[] tags;
    public static boolean introDone;
    public static final int[] timeSteps;
    public static final int[][] timeTable;
    /**
     * Persistent bytes: offsets 373 to 380 hold the name, bit 0 of offset 394 marks that a name is
     * stored, and offset 403 picks the banner frame.
     */
    static byte[] saveData;
    public static int[] dragStart;
    public static int[] dragEnd;
    private static int[][] hitAreas;
    public static boolean dragging;
    private static boolean dragMoved;
    public static int scrollY;
    public static int scrollMin;
    private static int bounceOffset;
    private static int bounceFrame;
    private static int bounceFrames;
    public static char[] digitKeys;
    public static boolean loading;
    public static boolean loaded;
    public static boolean exiting;
    public static int loadProgress;

    static {
        paused = false;
        // Rows 0 to 4, one per category: (screen, entry) pairs. Rows 5 and 6, the test B and C
        // sets: (screen, entry, category) triples. The entry is the game's id 0..29; a test-B entry
        // keeps the id of the category game it varies and takes its own texts by row.
        levelTable = new int[][]{
                {8, 0, 20, 1, 22, 2, 27, 3, 39, 4},
                {9, 5, 36, 6, 19, 7, 23, 8, 30, 9},
                {15, 10, 16, 11, 17, 12, 18, 13, 29, 14},
                {24, 15, 26, 16, 32, 17, 33, 18, 38, 19},
                {14, 20, 21, 21, 28, 22, 34, 23, 35, 24},
                {16, 11, 2, 18, 13, 2, 19, 7, 1, 20, 1, 0, 24, 15, 3},
                {37, 25, 4, 62, 26, 3, 63, 27, 2, 64, 28, 1, 65, 29, 0}};
        levelValues = new int[]{};
        // One row per game type (0..29, the order of the minigame screens): score gained at
        // difficulty 0 and 100, then the same for the test B set.
        scoreTable = new int[30][];
        for (int i = 0; i < 30; i++) {
            scoreTable[i] = new int[]{100, 250, 100, 250};
        }
        scoreValues = new int[]{};
        bonusSteps = new int[]{};
        bonusValues = new int[]{};
        frameTable = new int[][]{};
        animTable = new int[][]{};
        animFrames = new int[]{};
        menuTable = new int[][]{};
        menuItems = new int[]{};
        menuOffsets = new int[]{};
        textTable = new int[][]{};
        textOffsets = new int[]{};
        roundTimes = new int[]{6000, 5000, 4000};
        soundEnabled = true;
        progressPercents = new int[]{0, 33, 66, 100};
        difficulty = 2;
        colorTable = new int[][]{};
        selectedIndex = -1;
        menuIndex = 0;
        itemIds = new int[]{};
        itemTable = new int[][]{};
        itemCounts = new int[]{};
        itemsLoaded = false;
        // -16 in 16.16 fixed point
        fixedLowerBound = -1048576;
        fixedThirdBound = -1048576 / 3;
        angleRange = 180;
        gridColumns = 4;
        gridRows = 2;
        maxLives = 5;
        stateTimer = 0;
        stateCounter = 0;
        stateStep = 0;
        panelSize = 80;
        halfPanelSize = 80 >> 1;
        cursorRows = 3;
        cursorColumns = 3;
        cursorStep = 4;
        comboCount = 0;
        bonusCount = 0;
        minMatch = 2;
        maxMatch = 3;
        percentScale = 100;
        smallStep = 4;
        largeStep = 8;
        blinkPeriod = 4;
        blinkHalf = 2;
        millisPerSecond = 1000;
        elapsedSeconds = 0;
        elapsedMinutes = 0;
        displayTime = 0;
        keyBuffer = new int[]{};
        slotFlags = new byte[]{1, 1, 1, 1};
        charWidths = new byte[]{};
        keysLocked = false;
        vibrationOn = false;
        targetColor = 0;
        effectIds = new int[]{};
        effectTimes = new int[]{};
        lastKey = -1;
        keyRepeat = 0;
        maxKeyRepeat = 15;
        // Device code of each key slot: right, up, left, down, fire, '0'..'9', '*', '#', right
        // soft key, left soft key.
        keyCodes = new int[]{-4, -1, -3, -2, -5, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35, -7, -6};
        keyActions = new int[]{};
        scrollOffset = 0;
        scrollSpeed = 10;
        lineSpacing = 10;
        cells = null;
        cellCount = 0;
        activeCell = 0;
        cellMargin = 2;
        cellGrid = null;
        fontOffsets = new int[]{};
        fontTable = new int[][]{};
        // (glyph, code point) rows sorted by code point: U+00A1, U+00BF and U+00C0..U+00FF are
        // glyphs 98 and up.
        glyphTable = new int[66][];
        glyphTable[0] = new int[]{98, 0xA1};
        glyphTable[1] = new int[]{99, 0xBF};
        for (int i = 0; i < 64; i++) {
            glyphTable[2 + i] = new int[]{100 + i, 0xC0 + i};
        }
        glyphWidths = new int[]{};
        textX = 0;
        textY = 0;
        textScale = 1;
        paletteTable = new int[][]{};
        screenStack = new Stack<>();
        widgets = new Vector<>();
        inputChars = new char[]{};
        maxInputLength = 10;
        centerX = 160;
        centerY = 227;
        centerOffset = 80;
        originX = centerX;
        originY = centerY;
        matrixSize = 2;
        rotation = new int[2][2];
        needsRedraw = true;
        // 1.0 in 16.16 fixed point
        unitScale = 1 << 16;
        hintKeys = new int[]{68, 69};
        hintIds = new int[]{1427, 1428};
        hintTable = new int[][]{};
        hintValues = new int[]{};
        tipTable = new int[][]{};
        tipValues = new int[]{};
        helpTable = new int[][]{};
        helpValues = new int[]{};
        helpShown = false;
        helpPage = 0;
        helpLine = 0;
        statTable = new int[][]{};
        statValues = new int[]{};
        statLimits = new int[]{};
        statWeights = new int[]{};
        chartValues = new int[5];
        statIndex = 0;
        startTime = 0L;
        statTypes = new int[]{558, 559, 75, 76, 77, 78, 79, 80, 81};
        resultTable = new int[][]{};
        resultValues = new int[]{};
        rankTable = new int[][]{};
        rankValues = new int[]{};
        roundIndex = 0;
        roundScore = 0;
        roundHits = 0;
        roundMisses = 0;
        roundStreak = 0;
        roundBest = 0;
        roundTotal = 0;
        roundTargets = new int[]{};
        firstRun = true;
        GameState.roundDuration = 4000;
        timerRunning = false;
        timerStart = 0L;
        countdown = 3;
        codeAlphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        codeDigits = new int[3];
        highlightColors = new int[]{8380383, 2125960};
        modeFirst = 0;
        modeSecond = 1;
        modeThird = 2;
        modeCount = 5;
        modeOrder = new int[]{};
        modeIndex = 0;
        sequence = new int[]{};
        sequenceOrder = new int[]{0, 1, 2, 3, 4};
        sequenceInput = new int[]{};
        sequencePos = -1;
        sequenceColors = new int[]{};
        sequenceDone = false;
        patternTable = new int[][]{};
        patternValues = new int[]{};
        patternVisible = true;
        patternIndex = 0;
        patternSize = 44;
        patternCells = new int[]{};
        labels = new String[]{"en", "fr", "de", "it", "es", "pt", "nl", "ru"};
        labelsLoaded = false;
        labelIndex = 0;
        layoutTable = new int[][]{};
        positionTable = new int[][]{};
        pointerDown = false;
        pointerDragged = false;
        pointerReleased = false;
        // layout designed for 320x480, scaled to the actual screen
        scaledWidth = MathUtil.scale(320);
        scaledHeight = MathUtil.scale(480);
        baseWidth = 320;
        baseHeight = 480;
        touchAreas = new int[]{};
        touchEnabled = false;
        touchActive = false;
        keyStates = new byte[19];
        prevKeyStates = new byte[19];
        menuOpen = false;
        menuSelection = 0;
        menuLayout = new int[][]{};
        menuBounds = new int[]{};
        score = 0;
        maxScore = 100000;
        bestScore = -1;
        lastScore = 0;
        scoreDelta = 0;
        rank = -1;
        rankThresholds = new int[]{};
        category = -1;
        stackScreens = new int[16];
        screenFrames = new int[16];
        timers = new long[8];
        timerActive = new boolean[8];
        historyCount = 0;
        shapeColors = new int[]{};
        shapeSizes = new int[]{};
        shapeIds = new int[]{};
        tags = new String[]{"[PLAYER]", "[CATEGORY]", "[STRESS GAME]", "[VISION GAME]"};
        drawGlyphs = true;
        introDone = false;
        lastLine = Integer.MAX_VALUE;
        timeSteps = new int[]{};
        timeTable = new int[][]{};
        saveData = new byte[1012];
        dragStart = new int[2];
        dragEnd = new int[2];
        hitAreas = new int[][]{};
        dragging = false;
        dragMoved = false;
        iconOffsetY = 0;
        scrollY = 0;
        scrollMin = -5;
        bounceOffset = -55;
        bounceFrame = 0;
        bounceFrames = 25;
        digitKeys = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        loading = false;
        loaded = false;
        exiting = false;
        loadProgress = 0;
        loadStep = 0;
        loadSteps = 18;
        pendingTasks = new Vector<>(10);
        controller = null;
        audioReady = false;
        imagesReady = false;
        dataReady = false;
        fontsReady = false;
        shuttingDown = false;
        // Font slots 0..15 (flags bits 12-15): slot 5 draws with the large font sprite 40, every
        // other slot with the font sprite 0, one pixel between glyphs; glyphKerning holds their
        // line heights.
        fontIndex = new int[]{0, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        charSpacing = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // Screen and game type (its index in specialGames) of each game id 0..29, in pairs
        // (levelTable's screens).
        levelScreenTypes = new int[]{8, 0, 20, 8, 22, 10, 27, 14, 39, 25, 9, 1, 36, 22, 19, 7, 23, 11, 30, 17,
                15, 3, 16, 4, 17, 5, 18, 6, 29, 16, 24, 12, 26, 13, 32, 18, 33, 19, 38, 24,
                14, 2, 21, 9, 28, 15, 34, 20, 35, 21, 37, 23, 62, 26, 63, 27, 64, 28, 65, 29};
        // The first daily test: the first game of each category.
        levelOrder = new int[]{0, 5, 10, 15, 20};
        pickedIds = new int[35];
        pickedRows = new int[35];
        // Menu lists (GameScreen.load): a row is 0, shown, enabled, x and y offset, then parts of four
        // ints: 1 button (-, shape, colour), 2 sprite (sprite, frame, palette), 4 text (id, flags,
        // y offset). Their params: spacing 0 (fixed rows), height, rows, x, y, scales, flags,
        // selection, alpha, no wrap, linear.
        boardCells = new int[][]{
                {0, 1, 1, 0, 0, 1, 0, 1, 0, 4, 35, 4096, -10},
                {0, 1, 1, 0, 0, 1, 0, 1, 0, 4, 84, 4096, -10}};
        topMenuState = new int[]{0, 90, 2, 39, 210, 4096, 4096, 0, 0, 0, 255, 1, 0};
        bottomMenuItems = new int[][]{
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 39, 4096, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 54, 4096, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 40, 4096, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 55, 4096, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 41, 4096, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 43, 4096, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 44, 4096, -10}};
        pathState = new int[]{0, 200, 5, 60, 299, 4096, 4096, 0, 0, 0, 255, 1, 0};
        // Lists 4 and 5 are linear (spacing 58254: a step takes one frame, and wraps): the selected
        // entry at x, y, in the confirm zone 207, each next one 49 px lower, the height over its 5
        // entries, and 18 px right, the rows value's spread, clear of the step zones 203 and 204.
        // Difficulty 6 has one fixed row, the selected entry in zone 207, so that 205 and 206 step it
        // too where it keeps screen 41's zones (from lists 42 and 43).
        categoryItems = new int[][]{
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 1, 0, 4, 0, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 1, 0, 4, 1, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 1, 0, 4, 2, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 1, 0, 4, 3, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 1, 0, 4, 4, 4112, -10}};
        categoryState = new int[]{58254, -245, -1505, 135, -14, 4096, 4096, 0, 0, 0, 255, 0, 1};
        stageItems = new int[][]{
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 4, 75, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 1, 4, 76, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 2, 4, 77, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 3, 4, 78, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 4, 4, 79, 4112, -10}};
        stageState = new int[]{58254, -245, -1505, 135, -14, 4096, 4096, 0, 0, 0, 255, 0, 1};
        difficultyItems = new int[][]{
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 61, 4112, -110},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 62, 4112, -110},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 63, 4112, -110}};
        difficultyState = new int[]{0, 0, 1, 125, 85, 4096, 4096, 0, 0, 0, 255, 0, 0};
        pauseItems = new int[][]{
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 45, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 46, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 47, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 48, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 41, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 49, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 44, 4112, -10}};
        pauseState = new int[]{0, 228, 6, 131, 59, 4096, 4096, 0, 0, 0, 255, 1, 0};
        modeItems = new int[][]{
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 17, 0, 4, 38, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 18, 0, 4, 82, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 2, 72, 19, 0, 4, 83, 4112, -10}};
        modeState = new int[]{0, 120, 3, 160, 40, 4096, 4096, 0, 0, 0, 255, 1, 0};
        // Lists 42 and 43: each square beside its name (drawCell draws texts 100 px above sprites
        // here), right of the names and clear of the step zones 205 and 206; as the second part, a
        // locked entry's square gives way to the locked frame in its place.
        puzzleItems = new int[][]{
                {0, 1, 1, 90, -100, 4, 11, 4112, 90, 2, 72, 0, 5},
                {0, 1, 1, 90, -100, 4, 13, 4112, 90, 2, 72, 0, 5},
                {0, 1, 1, 90, -100, 4, 7, 4112, 90, 2, 72, 0, 5},
                {0, 1, 1, 90, -100, 4, 1, 4112, 90, 2, 72, 0, 5},
                {0, 1, 1, 90, -100, 4, 15, 4112, 90, 2, 72, 0, 5}};
        puzzleState = new int[]{0, 200, 5, 160, 50, 4096, 4096, 0, 0, 0, 255, 1, 0};
        quizItems = new int[][]{
                {0, 1, 1, 90, -100, 4, 25, 4112, 90, 2, 72, 0, 6},
                {0, 1, 1, 90, -100, 4, 26, 4112, 90, 2, 72, 0, 6},
                {0, 1, 1, 90, -100, 4, 27, 4112, 90, 2, 72, 0, 6},
                {0, 1, 1, 90, -100, 4, 28, 4112, 90, 2, 72, 0, 6},
                {0, 1, 1, 90, -100, 4, 29, 4112, 90, 2, 72, 0, 6}};
        quizState = new int[]{0, 200, 5, 160, 50, 4096, 4096, 0, 0, 0, 255, 1, 0};
        mainMenuItems = new int[][]{
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 284, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 283, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 50, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 51, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 52, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 43, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 53, 4112, -10}};
        mainMenuState = new int[]{0, 245, 7, 60, 50, 4096, 4096, 0, 0, 0, 255, 1, 0};
        memberMenuItems = new int[][]{
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 284, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 283, 4112, -10}};
        memberMenuState = new int[]{0, 76, 2, 124, 119, 4096, 4096, 0, 0, 0, 255, 1, 0};
        lineColors = new int[]{0xFFFFFF, 0xFFE080, 0x80FF80, 0x80E0FF, 0xFF80C0, 0xC0A0FF, 0xFFB060, 0xA0FFE0, 0xFF8080};
        pointColors = new int[]{0xFF4040, 0xE0A000, 0x20A020, 0x2060E0, 0xC02080, 0x6040C0, 0xC06000, 0x20A080, 0xA02020};
        birthdayColors = new int[]{0x366074, 0xE0A020};
        // Records menu (46) in the order of its screens 47, 49, 48, 71, and the next menu (67).
        bookMenuItems = new int[][]{
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 4, 94, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 4, 115, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 4, 108, 4112, -10},
                {0, 1, 1, 0, 0, 2, 72, 0, 0, 4, 1447, 4112, -10}};
        bookMenuState = new int[]{0, 160, 4, 160, 40, 4096, 4096, 0, 0, 0, 255, 1, 0};
        nextMenuItems = new int[][]{
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 115, 4112, -10},
                {0, 1, 1, 0, 0, 1, 0, 0, 0, 4, 49, 4112, -10}};
        nextMenuState = new int[]{0, 72, 2, 116, 80, 4096, 4096, 0, 0, 0, 255, 1, 0};
        // Language names of screen 73, in the order of labels.
        languageNames = new int[]{1474, 1475, 1476, 1477, 1478, 1479, 1480, 1481};
        // Pre-test questions 137 + 2k: [2k] the right choice (0 yes, 1 no), [2k + 1] 1.
        answerKey = new int[]{0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1,
                0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1,
                0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1,
                0, 1, 0, 1, 1, 1, 0, 1, 0, 1};
        // Equation symbols by code 0..7 (+ - * / ( ) =), each followed by its precedence.
        operatorTable = new char[]{' ', 0, '+', 1, '-', 1, '*', 2, '/', 2, '(', 0, ')', 0, '=', 0};
        messages = new Vector();
        // Backgrounds of themes 0..6 (GameScreen.drawBackground): top colour, bottom colour.
        backgroundImages = new int[]{0x72D6FF, 0x1944A3, 0xCA95FF, 0x6F2799, 0xD8FF6C, 0x2FA920, 0xFFE5A9, 0xE58300,
                0xFF8FD3, 0xCB0003, 0x774FF6, 0x592CE0, 0x9DFF33, 0x197111};
        // Per game id: frame of its icon in sprite 117, then the text of its category.
        levelIcons = new int[]{0, 75, 1, 75, 2, 75, 3, 75, 4, 75, 5, 76, 6, 76, 7, 76, 8, 76, 9, 76,
                10, 77, 11, 77, 12, 77, 13, 77, 14, 77, 15, 78, 16, 78, 17, 78, 18, 78, 19, 78,
                20, 79, 21, 79, 22, 79, 23, 79, 24, 79, 25, 79, 26, 78, 27, 77, 28, 76, 29, 75};
        // [col][row]: the session count (saveData[327]) that unlocks game id row * 5 + col + 1.
        laneTable = new int[][]{
                {1, 2, 3, 4, 5},
                {6, 7, 8, 9, 10},
                {11, 12, 13, 14, 15},
                {16, 17, 18, 19, 20}};
    }

/*
 * A full-screen canvas that runs the game thread. run() sets up the static pools, loads two
 * resource files, reads saved data and the date, then repaints once per frame until gameRunning is
 * cleared, and finally destroys the MIDlet. hideNotify and showNotify pause and resume that loop
 * through loopPaused and the canvas monitor: the loop waits on it, and showNotify wakes it with
 * notifyAll. showNotify also moves screenStartMs on by the time the game was hidden. Nearly all state is
 * static, so it is shared with the other classes.
 */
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
            highlightedItem = 1;
        stopPlayer(1);
        if (GameScreens.isGameScreen() && canExit)
        {
            requestScreenPush(13);
        }
        // Makes the main loop block in wait() before its next frame.
        loopPaused = true;
    }

    public void showNotify()
    {
        // Cleared before notifyAll under the same monitor, so the loop either sees false when it
        // checks or is already waiting and gets woken.
        loopPaused = false;
        synchronized (this)
        {
            try
            {
                notifyAll();
            } catch (Exception exception) { }
        }

        logString = (new StringBuffer(logString)).append(" sN,").toString();
        // Converts the start time to the elapsed pause: hidden at 10000 and shown at 13500 adds
        // 3500 to screenStartMs, then the start is reset to 0.
        pauseStartMs = System.currentTimeMillis() - pauseStartMs;
        screenStartMs += pauseStartMs;
        // Restarts frame timing so the first frame after resuming does not count the pause.
        frameStartMs = System.currentTimeMillis();
        frameDelta = 0L;
        pauseStartMs = 0L;
        if (keyCode == 12)
        {
            repaint();
        }
        clearKeys();
        screenDirty = true;
        touchedWidget = null;
        running = true;
    }

    public void run()
    {
        sprites = new Canvas2D[139];
        dataCache = new Object[29];
        // Sets up three stores, then fills each from the matching Tables.storeSizes entry.
        Canvas2D.initStores(3);
        for (int store = 0; store < 3; store++)
        {
            Canvas2D.loadStore(store, Tables.storeSizes[store]);
        }

        soundBlobs = new byte[39][];
        soundTypes = new String[39];
        soundDelays = new int[39];
        featureMasks = new int[4];
        groupEnabled = new boolean[68];
        try
        {
            InputStream inputStream;
            // The arrays are static, so each file is read only the first time; any exception is
            // swallowed and startup continues.
            if (resData == null)
            {
                inputStream = "/ResInfo.bin".getClass().getResourceAsStream("/ResInfo.bin");
                resData = new byte[2052];
                new DataInputStream(inputStream).readFully(resData);
                inputStream.close();
            }
            if (loadRules == null)
            {
                inputStream = "/ConditionExpr.bin".getClass().getResourceAsStream("/ConditionExpr.bin");
                loadRules = new byte[471];
                new DataInputStream(inputStream).readFully(loadRules);
                inputStream.close();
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
            savedMonth = calendar.get(2);
            savedDay = calendar.get(5);
        }
        updateDayState();
        // Reads a long from saveData at offset 681.
        storedPlayMs = MathUtil.readLong(saveData, 681);
        sessionStartMs = System.currentTimeMillis();
        loadName();
        try
        {
            GameScreen.loadRecord(139);
            GameScreen.loadRecord(1);
        } catch (Exception exception) { }
        loadTarget = 1;
        switchScreen(0);
        applyPendingAction();
        // Main loop
        for (gameRunning = true; gameRunning; )
        {
            try
            {
                if (loopPaused)
                {
                    synchronized (this)
                    {
                        // Checked again inside the monitor, so a showNotify between the outer
                        // check and the lock cannot leave the thread waiting.
                        if (loopPaused)
                            wait();
                    }
                }
                frameStartMs = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                // Hold each frame for at least 55 ms
                long now;
                // Yields until 55 ms have passed since frameStartMs; the l1 >= frameStartMs test
                // ends the wait if the clock goes backwards. A 20 ms render yields about 35 ms
                // more, while an 80 ms render skips the wait and gives frameDelta 80.
                for (now = System.currentTimeMillis(); now >= frameStartMs && now - frameStartMs < 55L; now = System.currentTimeMillis())
                {
                    Thread.yield();
                }

                frameDelta = now - frameStartMs;
            } catch (Exception exception) { }
        }

        // Reached once gameRunning is false: clears the display, then destroys the MIDlet through
        // midlet.
        Display.getDisplay(midlet).setCurrent(null);
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        midlet = null;
    }

    public static void requestFinish()
    {
        finishRequested = true;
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
    /**
     * Drawing target used by drawScorePanel for its lines and fills, so it must be assigned before
     * that method runs.
     */
    static Graphics graphics = null;
    private static long pauseStartMs;
    private static String logString = "";
    private static boolean loopPaused = false;
    boolean running = true;
    boolean hidden = false;
    public static GloftBRC3 midlet;
	/**
	 * Wall-clock time taken at the start of each frame's update.
	 */
    private static long frameStartMs;
    /**
     * Length in ms of the last frame, at least 55 unless the clock moved back.
     */
    public static long frameDelta;
    private static boolean finishRequested;
    public static boolean flagX;
    public static boolean dataReady;
    public static final int buttonBounds[] = {
        120, 28, 1, 1, 175, 39, 1, 1, 182, 28, 1, 1, 125, 78, 2, 1
    };
    public static int frameCounter2;
    public static boolean animating = true;
    public static int gridFlags[][];
    public static int gridFlag2;
    public static int spriteAlpha;
    /**
     * Index of the highlighted entry in menuItems, shared by handleMenuInput and drawItemList.
     */
    public static int highlightedItem;
    public static long storedPlayMs;
    public static long sessionStartMs;
    public static int savedYear;
    public static int savedMonth;
    public static int savedDay;
    public static boolean screenDirty;
    public static boolean gameRunning;
    public static byte resData[];
    public static byte loadRules[];
    public static int featureMasks[];
    public static boolean groupEnabled[];
    public static boolean canExit;
    /**
     * When the current screen began; showNotify moves it on by each interval the game was hidden.
     */
    public static long screenStartMs;
    public static int keyCode;

/*
 * Keeps the game's shared state in static fields and provides the helpers that lay out touch
 * regions, draw result panels and animate maze paths from that state. Most layout methods call
 * addWidget with screen positions computed from counts such as boardRows, slotCount or
 * playerCount, and then clear widgetsDirty. drawScorePanel reveals its lines one by one according to the
 * time elapsed since screenStartMs. The maze helpers map a perimeter index to a column and row,
 * and remove walls stored twice in cells. drawPathTrail moves a trail of sprites along paths
 * that addMazePath stored earlier, so the fields these methods read must be filled in before they are
 * called.
 */
    /**
     * Its length is the page count that addPageArrows uses to decide whether a next-page arrow is
     * shown.
     */
    public static int[][] levelData;
    public static int pageHeight = 3276;
    public static int currentPage;
    public static int flagZ;
    public static final int[] palette = {1867231, 7526143, 1655971, 16623620, 16770473, 15041280, 9641451, 13276671, 7284633, 6414107, 14221164, 3123488, 16188744, 16748499, 13303811, 5318101, 7819254, 5844192, 2667048, 10354483, 1667345, 11119017, 14342874, 10658466, 16515189, 16735395, 16581480};
    public static int[] buffer;
    /**
     * Only element 0 is read here, by drawScoreTrend, to choose between the score-comparison
     * frames and the plain frame.
     */
    public static boolean[] choiceSelected = new boolean[3];
	/**
	 * Vertical position of the transition overlay. -200 is fully out and 0 is fully in. It moves
	 * 24 per frame each way, so a full slide from -200 takes 9 frames (-200 + 9 × 24 = 16, clamped
	 * to 0).
	 */
    public static int offsetY = -200;
	/**
	 * Drives the short press animation in menu cases 2 and 13. While nonzero it counts up: at 2
	 * the selected entry's index 4 becomes 3, and at 4 it returns to 0 and the counter stops.
	 */
    static int frameCounter;
    /**
     * Remaining play time counted down by updateTimer; isTimeUp reports when it reaches zero or
     * goes below.
     */
    static long playTime;
    static long lastTime;
    public static int pageIndex;
    public static int level;
    public static int levelIndex;
    public static int tutorialStep;
    public static int bonus;
    public static int gameMode;
    public static int auxValue;
    public static int boardRows;
    public static int boardCols;
    public static int slotCount;
    public static String statusText;
    public static boolean dialogOpen;
    public static int playerCount;
    public static int[] playerSlots;
    public static int wonCount;
    public static int totalCount;
    public static int cash;
    /**
     * Its first four entries are indices into commentTexts and commentColors, read by
     * drawScorePanel: the grades 0..3 that StageLoader.computeComments gives the session.
     */
    public static int[] commentGrades;
    /** Comment text id for each grade 0..3. */
    private static int[] commentTexts = {305, 306, 308, 309};
    /**
     * Per-entry colour override for drawScorePanel; -1 means the panel's own scheme colour is used
     * instead.
     */
    private static byte[] commentColors = {-1, -1, -1, -1};
    /**
     * Set by setRatingAnim to an odd value from 3 to 13.
     */
    public static int ratingAnim;
	/**
	 * While false, drawWrappedText forces every glyph to palette colour 0, so colour codes have no
	 * effect.
	 */
    private static boolean drawingPanel;
    public static int optionCount;
    public static int[] optionValues;
    public static int gridCols;
    public static int cellSize;
    /**
     * Each cell's walls array holds left, top, right and bottom at indices 0 to 3, as
     * clearSharedEdges compares them with the matching neighbour.
     */
    public static MazeCell[][] cells;
    /**
     * Number of paths stored in mazePaths so far; addMazePath increments it and drawPathTrail
     * cycles mazePathIndex below it.
     */
    public static int mazePathCount;
    public static int[][] mazePaths;
    public static int mazePathIndex;
    /**
     * Position along the current path, in the same units as cellSize; it advances by mazePathStep on
     * each draw.
     */
    public static int mazePathTick;
    public static int mazePathStep;
    public static int inputState;
	/**
	 * Indexed by sprite id; the draw helpers skip null entries.
	 */
    public static Canvas2D[] sprites;
    public static int menuType;
    public static int lastSound;
    /**
     * Indexed by stackDepth and passed as a long to drawSpriteFrame for the result and arrow
     * sprites.
     */
    public static int[] screenFrames;
    public static int stackDepth;
    public static int pendingAction;
	/**
	 * Argument for the deferred action kind held in pendingAction: 1 set top, 2 push, 3 pop, 4 reset, 5
	 * reset to a list.
	 */
    private static int pendingArg;
    public static int keypadOffsetY;
    /**
     * Vertical offset added to every widget in layoutDiamondWidgets.
     */
    private static int diamondOffsetY;
    public static boolean widgetTapped;
    public static boolean widgetsDirty;
    public static int cellGap = 18;

    /**
     * Requests garbage collection and yields only while animating is false, so the call is skipped
     * during animation.
     */
    static void collectGarbage() {
        if (!GameState.animating) {
            System.gc();
            Thread.yield();
        }
    }

    public static boolean isTimeUp() {
        return GameState.playTime <= 0L;
    }

    /**
     * playTime is reduced on every call before any check, so the countdown continues even in demo
     * mode. The only other effect is a sound change: when playTime is between 5000 and just under
     * 15000, keyCode is not 22 and lastSound is not 32, the player for the current icon index is
     * stopped and track 32 is started. Below 5000 the method returns without changing the sound.
     */
    public static void updateTimer() {
        GameState.playTime = GameState.playTime - GameState.frameDelta;

        if (GameState.pendingAction != 0 && GameState.pendingArg == 13) {
            return;
        } else {
            if (GameState.playTime < 5000L) {
                if (GameState.keyCode != 22) {
                    return;
                } else {
                    return;
                }
            }

            if (GameState.playTime < 15000L) {
                if (GameState.keyCode != 22) {
                    if (GameState.lastSound != 32) {
                        stopPlayer(GameScreen.getModeIndex());
                        Thread.yield();
                        playSoundTrack(32, 1);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Maps a type code to a small count. Types 3, 4, 6, 7 and 8 give 1; types 5 and 10 give 2; any
     * other type gives 0, so 9 returns 0 and 10 returns 2.
     */
    public static int sizeOfCode(int type) {
        if (type != 3 && type != 4) {
            if (type == 5) {
                return 2;
            } else if (type == 6) {
                return 1;
            } else if (type != 7 && type != 8) {
                return type == 10 ? 2 : 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    // a * b / 50, rounded to the nearest integer; the third argument is not used
    public static int scaleRounded(int a, int b, int ignored) {
        int result = a * b / 50;
        int remainder = a * b - result * 50;

        if (remainder >= 25) {
            ++result;
        }
        return result;
    }

    /**
     * A negative total means the stage's own total from StageLoader is shown; otherwise total
     * replaces the "[V]" placeholder in the decoded text.
     */
    public static void showScoreDialog(int titleId, int y, int total) {
        GameScreens.drawHeader(false, titleId, 0);
        drawScoreTrend(0);

        if (total < 0) {
            drawText(replaceFirst(decodeString(1515), "[V]", "" + StageLoader.totalScore()), 77, 5, 20 + 4108, 0);
        } else {
            drawText(replaceFirst(decodeString(1515), "[V]", "" + total), 77, 5, 20 + 4108, 0);
        }
    }

    /**
     * The sprite palette is set to theme first. On runs after the first, and when the first choice is
     * selected, the drawn frame compares the current total with the byte saveData[395]: equal
     * gives frame 0, lower gives 2 and higher gives 1. Because the stored value is a Java byte, it
     * compares as a value from -128 to 127. In every other case frame 7 is drawn at the origin.
     */
    public static void drawScoreTrend(int theme) {
        GameState.sprites[108].setPalette(theme);
        if (!isFirstRun() && GameState.choiceSelected[0]) {
            if (StageLoader.totalScore() == GameState.saveData[395]) {
                drawSpriteFrame(108, 0, GameState.screenFrames[GameState.stackDepth], 0, 0);
            } else {
                if (StageLoader.totalScore() <= GameState.saveData[395]) {
                    drawSpriteFrame(108, 2, GameState.screenFrames[GameState.stackDepth], 0, 0);
                } else {
                    drawSpriteFrame(108, 1, GameState.screenFrames[GameState.stackDepth], 0, 0);
                }
            }
        } else {
            drawSprite(108, 7, 0, 0);
        }
    }

    /**
     * Uses the same comparison as drawScoreTrend, but returns state codes instead: 4 when
     * equal, 5 when lower and 6 when higher.
     */
    public static int scoreTrendFrame() {
        if (StageLoader.totalScore() == GameState.saveData[395]) {
            return 4;
        }
        if (StageLoader.totalScore() <= GameState.saveData[395]) {
            return 5;
        } else {
            return 6;
        }
    }

    /**
     * The previous-page arrow appears from the second page on, and the next-page arrow only before
     * the last page. With a single page of levelData, neither arrow is drawn.
     */
    public static void addPageArrows() {
        if (GameState.currentPage >= 1) {
            drawSpriteFrame(112, 0, GameState.screenFrames[GameState.stackDepth], 8, 280);
        }
        if (GameState.currentPage >= GameState.levelData.length - 1) {
            return;
        }
        drawSpriteFrame(112, 1, GameState.screenFrames[GameState.stackDepth], 8, 320);
    }

    /**
     * Widget ids follow the digits 1 to 9 and then 0, so a tenth letter gets id 0 and an eleventh
     * would repeat id 1. This method adds to the existing widgets without clearing them first.
     */
    public static void layoutKeypadWidgets() {
        int digit;
        int index;

        digit = 1;
        index = 0;
        while (index < GameState.digitKeys.length) {
            if (digit == 10) {
                digit = 0;
            }
            // With cellGap 18, letter 0 sits at x 35 and letter 4 at 179; letter 5 starts at 215
            // and is moved back by 180 to 35, directly under letter 0.
            int x = 35 + index * (GameState.cellGap + 18);
            int y = 180 + GameState.keypadOffsetY;

            // letters after the fifth go on a second row
            if (index > 4) {
                y += 30;
                x -= 5 * (GameState.cellGap + 18);
            }
            addWidget(x + 40, y - 12, GameState.cellGap + 10, GameState.cellGap + 10, digit, false);
            ++digit;
            index++;
        }
        addWidget(0, 450, 45, 30, 201, false);
        addWidget(275, 450, 45, 30, 202, false);
        // Besides the letter widgets, the method also adds the two corner widgets with ids 201 and
        // 202 and resets pressedDigit to 100.
        GameState.pressedDigit = 100;
        GameState.widgetsDirty = false;
    }

    public static void layoutBoardWidgets() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        // Shift binds more loosely than subtraction, so this is (320 - 40*cols - 4) / 2. With 3
        // columns it gives (320 - 120 - 4) >> 1 = 98, which centres the 40-pixel grid.
        int left = 320 - 40 * GameState.boardCols - 4 >> 1;
        int top = 40 + (480 - 40 * GameState.boardRows - 4 >> 1);
        int counter = 0;
        // Ids are numbered in row-major order, so the cell at row r and column c gets id
        // r*boardCols + c, even though the widgets are added one column at a time.
        int[][] cellIds = new int[GameState.boardRows][GameState.boardCols];

        for (int row = 0; row < GameState.boardRows; ++row) {
            for (int col = 0; col < GameState.boardCols; ++col) {
                cellIds[row][col] = counter;
                ++counter;
            }
        }

        for (int col = 0; col < GameState.boardCols; ++col) {
            for (int row = 0; row < GameState.boardRows; ++row) {
                addWidget(left + col * 40 + 18 - 18, top + row * 40 + 18 - 18 - 160, 35, 35, cellIds[row][col], false);
            }
        }

        GameState.widgetsDirty = false;
    }

    /**
     * Every slot is placed relative to the item found through GameScreen's selected slot, which is
     * looked up again for each coordinate. With fewer than 5 slots they step 35 pixels starting 35
     * to the left. With 5 or more, the start shifts 70 to the left and slot 5 is 50 pixels wide
     * instead of 35.
     */
    public static void layoutSlotWidgets() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);

        for (int slot = 0; slot < GameState.slotCount; ++slot) {
            if (GameState.slotCount < 5) {
                addWidget(GameScreen.findItemById(GameScreen.findSelectedSlot()).posX - 15 + slot * 35 - 35, GameScreen.findItemById(GameScreen.findSelectedSlot()).posY - 40 - 160, 35, 60, slot, false);
            } else if (slot == 5) {
                addWidget(GameScreen.findItemById(GameScreen.findSelectedSlot()).posX - 15 + slot * 35 - 70, GameScreen.findItemById(GameScreen.findSelectedSlot()).posY - 40 - 160, 50, 60, slot, false);
            } else {
                addWidget(GameScreen.findItemById(GameScreen.findSelectedSlot()).posX - 15 + slot * 35 - 70, GameScreen.findItemById(GameScreen.findSelectedSlot()).posY - 40 - 160, 35, 60, slot, false);
            }
        }

        GameState.widgetsDirty = false;
    }

    /**
     * For menuType 2, values up to 30 give 11, and each further band of 10 up to 70 lowers the
     * step by 2; above 70 ratingAnim is left unchanged, and exactly 20 falls through to 13. For
     * menuType 1, values of 20 or less give 13, and bands of 20 starting above 20 give 11, 9, 7
     * and 5, with 100 or more giving 3.
     */
    public static void setRatingAnim(int value) {
        if (GameState.menuType == 2) {
            if (value != 20) {
                if (value <= 30) {
                    GameState.ratingAnim = 11;
                    return;
                } else if (value <= 40) {
                    GameState.ratingAnim = 9;
                    return;
                } else if (value <= 50) {
                    GameState.ratingAnim = 7;
                    return;
                } else if (value <= 60) {
                    GameState.ratingAnim = 5;
                    return;
                } else if (value <= 70) {
                    GameState.ratingAnim = 3;
                    return;
                }
                return;
            }
        } else if (GameState.menuType == 1) {
            if (value > 20) {
                if (value <= 40) {
                    GameState.ratingAnim = 11;
                    return;
                } else if (value <= 60) {
                    GameState.ratingAnim = 9;
                    return;
                } else if (value <= 80) {
                    GameState.ratingAnim = 7;
                    return;
                } else if (value < 100) {
                    GameState.ratingAnim = 5;
                    return;
                } else {
                    GameState.ratingAnim = 3;
                    return;
                }
            }
        } else if (value - GameState.lastScore <= -3) {
            GameState.ratingAnim = 3;
            return;
        } else if (value - GameState.lastScore <= -1) {
            GameState.ratingAnim = 5;
            return;
        } else if (value - GameState.lastScore <= 1) {
            GameState.ratingAnim = 7;
            return;
        } else if (value - GameState.lastScore <= 3) {
            GameState.ratingAnim = 9;
            return;
        } else if (value - GameState.lastScore <= 5) {
            GameState.ratingAnim = 11;
            return;
        } else {
            GameState.ratingAnim = 13;
            return;
        }
        GameState.ratingAnim = 13;
    }

    /**
     * levelIndex thresholds of 33 and 66 choose a pool of 2, 3 or 4 entries; positions are given
     * in 320-wide units and passed through MathUtil.scale.
     */
    public static void createButtons() {
        if (GameState.levelIndex < 33) {
            GameState.spriteSheetB = new ObjectPool(5, 2, 0);
            GameState.spriteSheetB.obtain(0, MathUtil.scale(40), MathUtil.scale(160), 516);
            GameState.spriteSheetB.obtain(1, MathUtil.scale(280), MathUtil.scale(160), 2049);
            return;
        } else if (GameState.levelIndex < 66) {
            GameState.spriteSheetB = new ObjectPool(5, 3, 0);
            GameState.spriteSheetB.obtain(0, MathUtil.scale(40), MathUtil.scale(235), 516);
            GameState.spriteSheetB.obtain(1, MathUtil.scale(280), MathUtil.scale(235), 2049);
            GameState.spriteSheetB.obtain(2, MathUtil.scale(160), MathUtil.scale(135), 130);
        } else {
            GameState.spriteSheetB = new ObjectPool(5, 4, 0);
            GameState.spriteSheetB.obtain(0, MathUtil.scale(40), MathUtil.scale(200), 516);
            GameState.spriteSheetB.obtain(1, MathUtil.scale(280), MathUtil.scale(200), 2049);
            GameState.spriteSheetB.obtain(2, MathUtil.scale(160), MathUtil.scale(135), 130);
            GameState.spriteSheetB.obtain(3, MathUtil.scale(160), MathUtil.scale(265), 8200);
        }
    }

    public static void layoutPlayerWidgets() {
        addWidget(0, 450, 45, 30, 201, false);
        int offset;

        // The offsets keep each row of 50-pixel cells centred. With two players the widgets sit at
        // x 105 and 155; player counts other than 2, 3 or 4 start at offset 0.
        if (GameState.playerCount == 3) {
            offset = 46;
        } else if (GameState.playerCount == 2) {
            offset = 70;
        } else if (GameState.playerCount == 4) {
            offset = 22;
        } else {
            offset = 0;
        }

        for (int player = 0; player < GameState.playerCount; ++player) {
            addWidget(offset + player * 50 + 35, 89, 50, 50, player, false);
        }

        GameState.widgetsDirty = false;
    }

    /**
     * The centring offset depends on the number of seats, with 58-pixel spacing. Seat counts other
     * than 2, 3 or 4 keep offset 0.
     */
    public static void layoutSeatWidgets() {
        for (int seat = 0; seat < GameState.tokenValues.length; ++seat) {
            int offset = 0;

            switch (GameState.tokenValues.length) {
                case 2:
                    offset = 68;
                    break;
                case 3:
                    offset = 38;
                    break;
                case 4:
                    offset = 12;
                    break;
            }

            addWidget(offset + seat * 58 + 40, 95, 51, 35, seat, false);
        }
        GameState.widgetsDirty = false;
    }

    /**
     * Uses the same level thresholds as createButtons but a pool capacity of 8, and always
     * finishes by registering the cross layout.
     */
    public static void createCrossButtons() {
        if (GameState.levelIndex < 33) {
            GameState.spriteSheetB = new ObjectPool(8, 2, 0);
            GameState.spriteSheetB.obtain(0, MathUtil.scale(40), MathUtil.scale(185), 516);
            GameState.spriteSheetB.obtain(1, MathUtil.scale(280), MathUtil.scale(185), 2049);
        } else if (GameState.levelIndex < 66) {
            GameState.spriteSheetB = new ObjectPool(8, 3, 0);
            GameState.spriteSheetB.obtain(0, MathUtil.scale(40), MathUtil.scale(185), 516);
            GameState.spriteSheetB.obtain(1, MathUtil.scale(280), MathUtil.scale(185), 2049);
            GameState.spriteSheetB.obtain(2, MathUtil.scale(160), MathUtil.scale(255), 8200);
        } else {
            GameState.spriteSheetB = new ObjectPool(8, 4, 0);
            GameState.spriteSheetB.obtain(0, MathUtil.scale(40), MathUtil.scale(185), 516);
            GameState.spriteSheetB.obtain(1, MathUtil.scale(280), MathUtil.scale(185), 2049);
            GameState.spriteSheetB.obtain(2, MathUtil.scale(160), MathUtil.scale(255), 8200);
            GameState.spriteSheetB.obtain(3, MathUtil.scale(160), MathUtil.scale(120), 130);
        }
        layoutCrossWidgets();
    }

    public static void layoutCrossWidgets() {
        GameState.widgetsDirty = false;
        // Ids 0 to 3 are placed as left, right, bottom and top around a centre, and the corner
        // widget 201 is added last.
        addWidget(120, -65, 75, 75, 3, false);
        addWidget(2, -3, 75, 75, 0, false);
        addWidget(255, -3, 75, 75, 1, false);
        addWidget(120, 76, 75, 75, 2, false);
        addWidget(0, 450, 45, 30, 201, false);
    }

    public static void layoutDiamondWidgets() {
        GameState.widgetsDirty = false;
        // The same four directional ids as the cross layout, arranged as a diamond and shifted
        // down by diamondOffsetY.
        addWidget(119, 80 + GameState.diamondOffsetY - 30, 75, 75, 3, false);
        addWidget(55, 157 + GameState.diamondOffsetY - 20, 75, 75, 2, false);
        addWidget(195, 157 + GameState.diamondOffsetY - 20, 75, 75, 0, false);
        addWidget(145, 232 + GameState.diamondOffsetY - 30, 75, 75, 1, false);
        addWidget(0, 450, 45, 30, 201, false);
    }

    public static void drawScorePanel(boolean flag, int top, int scheme) {
        int lineTop = top + 38;
        // The fill starts two lines below lineTop and is 87 pixels high, so lineBottom sits
        // directly below it with its own two-tone pair.
        int lineBottom = top + 38 + 87 + 2;
        Canvas2D.setColor(graphics, -3092272);
        Canvas2D.drawLine(graphics, 0, lineTop, 320, lineTop);
        Canvas2D.drawLine(graphics, 0, lineBottom, 320, lineBottom);
        Canvas2D.setColor(graphics, -10742380);
        Canvas2D.drawLine(graphics, 0, lineTop + 1, 320, lineTop + 1);
        Canvas2D.drawLine(graphics, 0, lineBottom + 1, 320, lineBottom + 1);
        fillRect(graphics, 0, lineTop + 2, 320, 87, Tables.panelColors[scheme]);

        // labels and values appear one after another as time passes
        if (System.currentTimeMillis() - GameState.screenStartMs >= 1000L) {
            drawText(decodeString(1444), 5, top + 48, scheme + 4096, 0);
            drawText("" + GameState.correctCount + "/" + (GameState.wrongCount + GameState.correctCount), 160, top + 48, scheme + 4128, 0);
        }
        if (System.currentTimeMillis() - GameState.screenStartMs >= 1400L) {
            graphics.setColor(16777215);
            graphics.drawLine(5, top + 69, 315, top + 69);
        }
        if (System.currentTimeMillis() - GameState.screenStartMs >= 1600L) {
            drawText(decodeString(519), 5, top + 75, scheme + 4096, 0);
            drawText(replaceFirst(decodeString(1515), "[V]", "" + GameState.roundScore), 160, top + 75, scheme + 4128, 0);
        }
        if (System.currentTimeMillis() - GameState.screenStartMs >= 2200L) {
            drawText(decodeString(1445), 5, top + 93, scheme + 4096, 0);
            drawText("" + GameState.rank, 160, top + 93, scheme + 4128, 0);
        }
        if (System.currentTimeMillis() - GameState.screenStartMs >= 2800L) {
            drawText(decodeString(1446), 5, top + 110, scheme + 4096, 0);
            if (GameState.difficulty == 2) {
                drawText(decodeString(1430), 160, top + 110, scheme + 4128, 0);
            } else if (GameState.difficulty == 1) {
                drawText(decodeString(62), 160, top + 110, scheme + 4128, 0);
            } else if (GameState.difficulty == 0) {
                drawText(decodeString(1431), 160, top + 110, scheme + 4128, 0);
            } else {
                drawText("-", 160, top + 110, scheme + 4128, 0);
            }
        }
        // drawingPanel is true only while the four entry labels below are drawn. Those labels read
        // commentGrades[0] to commentGrades[3], so commentGrades needs at least four valid indices into
        // commentTexts and commentColors.
        GameState.drawingPanel = true;
        if (System.currentTimeMillis() - GameState.screenStartMs >= 1300L) {
            int color = scheme;
            if (GameState.commentColors[GameState.commentGrades[0]] != -1) {
                color = GameState.commentColors[GameState.commentGrades[0]];
            }
            drawText(decodeString(GameState.commentTexts[GameState.commentGrades[0]]), 168, top + 48, color + 4096, 0);
        }
        if (System.currentTimeMillis() - GameState.screenStartMs >= 1900L) {
            int color = scheme;
            if (GameState.commentColors[GameState.commentGrades[1]] != -1) {
                color = GameState.commentColors[GameState.commentGrades[1]];
            }
            drawText(decodeString(GameState.commentTexts[GameState.commentGrades[1]]), 168, top + 75, color + 4096, 0);
        }
        if (System.currentTimeMillis() - GameState.screenStartMs >= 2500L) {
            int color = scheme;
            if (GameState.commentColors[GameState.commentGrades[2]] != -1) {
                color = GameState.commentColors[GameState.commentGrades[2]];
            }
            drawText(decodeString(GameState.commentTexts[GameState.commentGrades[2]]), 168, top + 93, color + 4096, 0);
        }
        if (System.currentTimeMillis() - GameState.screenStartMs >= 3100L) {
            int color = scheme;
            if (GameState.commentColors[GameState.commentGrades[3]] != -1) {
                color = GameState.commentColors[GameState.commentGrades[3]];
            }
            drawText(decodeString(GameState.commentTexts[GameState.commentGrades[3]]), 168, top + 110, color + 4096, 0);
        }
        GameState.drawingPanel = false;
    }

    /**
     * Same centring as layoutSeatWidgets, but with 60-pixel spacing, 50-pixel squares and a lower row at y
     * 150.
     */
    public static void layoutLowerSeatWidgets() {
        for (int seat = 0; seat < GameState.tokenValues.length; ++seat) {
            int offset = 0;

            switch (GameState.tokenValues.length) {
                case 2:
                    offset = 66;
                    break;
                case 3:
                    offset = 36;
                    break;
                case 4:
                    offset = 6;
                    break;
            }

            addWidget(offset + seat * 60 + 40, 150, 50, 50, seat, false);
        }
    }

    /**
     * optionCount 3 or 4 selects the second or third position table, and any other mode selects the
     * first. Each table stores x,y pairs, so it needs two entries for each slot in optionValues.
     */
    public static void layoutSlotLabels() {
        int[] positions = LayoutData.labelPositions[0];
        if (GameState.optionCount == 3) {
            positions = LayoutData.labelPositions[1];
        } else if (GameState.optionCount == 4) {
            positions = LayoutData.labelPositions[2];
        }
        for (int slot = 0; slot < GameState.optionValues.length; ++slot) {
            addWidget(positions[slot << 1] - 50 + 50, positions[(slot << 1) + 1] - 6 - 160, 100, 26, slot, false);
        }
    }

    /**
     * The layout table follows the same mode choice as layoutSlotLabels, and the loop adds one
     * widget per player up to optionCount.
     */
    public static void layoutPlayerSlots() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        int layout = 0;
        if (GameState.optionCount == 3) {
            layout = 1;
        } else if (GameState.optionCount == 4) {
            layout = 2;
        }
        for (int player = 0; player < GameState.optionCount; ++player) {
            addWidget(LayoutData.seatPositions[layout][player << 1] + 40, LayoutData.seatPositions[layout][(player << 1) + 1] - 160, 38, 48, player, false);
        }
        GameState.widgetsDirty = false;
    }

    /**
     * Values are compared modulo 13, and each element of b can be claimed only once through used,
     * by at most one element of a.
     * The result is true when the number of matches equals b.length. For example, {1,14} against
     * {27,2} matches 27 only, so the count is 1 and the result is false.
     */
    public static boolean sameRanks(int[] a, int[] b) {
        int matches = 0;
        int[] used = new int[b.length];

        for (int i = 0; i < a.length; ++i) {
            for (int j = 0; j < b.length; ++j) {
                if (used[j] == 0 && a[i] % 13 == b[j] % 13) {
                    used[j] = 1;
                    ++matches;
                    break;
                }
            }
        }

        if (matches == b.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the maze border as a single index. The first gridRows indices run up the left column,
     * the next gridCols run along the top row, the next gridRows run down the right column, and the
     * rest run back along the bottom row. With gridRows 3 and gridCols 4 the perimeter is 14, index 4
     * maps to column 1, and index 10 maps to column 14 - 10 - 1 = 3.
     */
    public static int columnAt(int index) {
        int perimeter = (GameState.gridCols + GameState.gridRows) * 2;
        if (index < GameState.gridRows) {
            return 0;
        } else if (index >= GameState.gridCols + GameState.gridRows && index < GameState.gridCols + 2 * GameState.gridRows) {
            return GameState.gridCols - 1;
        } else {
            return index < GameState.gridCols + GameState.gridRows ? index - GameState.gridRows : perimeter - index - 1;
        }
    }

    /**
     * Uses the same border walk as columnAt. With gridRows 3, index 0 maps to row 2 at the bottom
     * of the left column, and indices on the top run map to row 0.
     */
    public static int rowAt(int index) {
        if (index < GameState.gridRows) {
            return GameState.gridRows - 1 - index;
        }

        if (index >= GameState.gridCols + GameState.gridRows && index < GameState.gridCols + 2 * GameState.gridRows) {
            return index - (GameState.gridCols + GameState.gridRows);
        } else if (index < GameState.gridCols + GameState.gridRows) {
            return 0;
        } else {
            return GameState.gridRows - 1;
        }
    }

    /**
     * A wall between two cells can be stored on both sides. Cells are visited by column and then
     * row, and the right and down checks reach each neighbour first. As a result the copy in the
     * cell with the larger column or row is cleared, while the earlier cell keeps its wall.
     */
    public static void clearSharedEdges() {
        for (int col = 0; col < GameState.gridCols; ++col) {
            for (int row = 0; row < GameState.gridRows; ++row) {
                if (GameState.cells[col][row].walls[0] == 1 && col > 0 && GameState.cells[col - 1][row].walls[2] == 1) {
                    GameState.cells[col - 1][row].walls[2] = 0;
                }

                if (GameState.cells[col][row].walls[1] == 1 && row > 0 && GameState.cells[col][row - 1].walls[3] == 1) {
                    GameState.cells[col][row - 1].walls[3] = 0;
                }

                if (GameState.cells[col][row].walls[2] == 1
                        && col < GameState.gridCols - 1
                        && GameState.cells[col + 1][row].walls[0] == 1) {
                    GameState.cells[col + 1][row].walls[0] = 0;
                }

                if (GameState.cells[col][row].walls[3] == 1
                        && row < GameState.gridRows - 1
                        && GameState.cells[col][row + 1].walls[1] == 1) {
                    GameState.cells[col][row + 1].walls[1] = 0;
                }
            }
        }
    }

    /**
     * Paths with fewer than five points are ignored. Otherwise copying starts at the middle point;
     * for example, 12 ints make 6 points, so copying starts at point 3, which is int index 6. The
     * source must contain a full frame's worth of ints after that index, and mazePathCount must still
     * be below mazePaths.length.
     */
    public static void addMazePath(int[] path) {
        int pointCount;
        if ((pointCount = path.length / 2) < 5) {
            return;
        }
        System.arraycopy(path, pointCount / 2 << 1, GameState.mazePaths[GameState.mazePathCount], 0, GameState.mazePaths[GameState.mazePathCount].length);
        ++GameState.mazePathCount;
    }

    public static void drawPathTrail() {
        if (GameState.mazePathCount <= 0) {
            return;
        }

        int width = GameState.gridCols * GameState.cellSize;
        int height = GameState.gridRows * GameState.cellSize;
        int originX = 320 - width >> 1;
        int originY = (480 - height >> 1) + 12;
        // A full pass over one path lasts four cells' worth of ticks before the next stored path
        // is shown.
        int cycleLength = 4 * GameState.cellSize;
        int[] path = GameState.mazePaths[GameState.mazePathIndex];
        int half = GameState.cellSize / 2;
        int tick = GameState.mazePathTick;

        // up to six sprites trail along the path, each 5 units behind the previous
        for (int segment = 0; segment < 6 && tick >= half; ++segment) {
            int step;
            // Only path steps 0 to 1 and 1 to 2 are drawn; sprites that would fall further along
            // the path are skipped, but they still use up their 5-unit gap.
            if ((step = (tick - half) / GameState.cellSize) >= 2) {
                tick -= 5;
            } else {

                int progress;
                int next;
                int fromX;
                int y;
                int x = 0;
                y = 0;
                // For example, with cellSize 20 and tick 35, step is 1 and progress is 5, so the
                // sprite is a quarter of the way from point 1 to point 2.
                progress = (tick - half) % GameState.cellSize;
                next = step + 1;
                fromX = path[step << 1];
                int fromY = path[(step << 1) + 1];
                int toX = path[next << 1];
                int toY = path[(next << 1) + 1];
                if (fromX == toX) {
                    x = fromX * GameState.cellSize + half;
                    int start;
                    start = fromY * GameState.cellSize + half;
                    y = start + (toY * GameState.cellSize + half - start) * progress / GameState.cellSize;
                }

                if (fromY == toY) {
                    y = fromY * GameState.cellSize + half;
                    int start;
                    start = fromX * GameState.cellSize + half;
                    x = start + (toX * GameState.cellSize + half - start) * progress / GameState.cellSize;
                }

                int spriteFrame;
                spriteFrame = segment + 71;
                // Only the leading sprite shows a direction frame: 70 when moving left, 68 when
                // moving up, 69 when moving down, and 71 when moving right. The following sprites
                // use frames 72 to 76.
                if (segment == 0) {
                    if (fromX > toX) {
                        spriteFrame = 70;
                    } else {
                        if (fromY > toY) {
                            spriteFrame = 68;
                        } else {
                            if (fromY < toY) {
                                spriteFrame = 69;
                            }
                        }
                    }
                }
                drawSprite(32, spriteFrame, originX + x, originY + y);
                tick -= 5;
            }
        }

        // Once mazePathTick passes cycleLength it resets to 0 and mazePathIndex moves to the next
        // stored path, wrapping back to the first after the last.
        if ((GameState.mazePathTick += GameState.mazePathStep) > cycleLength) {
            GameState.mazePathIndex = (GameState.mazePathIndex + 1) % GameState.mazePathCount;
            GameState.mazePathTick = 0;
        }
    }

    public static void layoutEdgeWidgets() {
        // Ids 203 to 206 cover the top, bottom, left and right edges. Both widgetsDirty and widgetTapped
        // are cleared before the corner widget 201 is added.
        addWidget(120, -40, 80, 50, 203, false);
        addWidget(120, 180, 80, 50, 204, false);
        addWidget(35, 55, 40, 80, 205, false);
        addWidget(250, 50, 40, 80, 206, false);
        GameState.widgetsDirty = false;
        GameState.widgetTapped = false;
        addWidget(0, 450, 45, 30, 201, false);
    }


/*
 * Holds the game's shared state in static fields and builds the touch layouts, board, charts and
 * menus that read and change it. The layout methods clear and register widget rectangles through
 * addWidget: item widgets use ids from 0 up, and toolbar actions use ids from 201 up.
 * handleMenuInput, handleTabInput and isActionA/B then read the touched widget from touchedWidget or
 * the key and action flags. initBoard fills placedSlots with rungs between neighbouring columns,
 * and it must run before columnX, findSlotIndex and drawColumns, which read that state. Date
 * arithmetic, number formatting and saving the player name into saveData round out the shared
 * helpers.
 */
    boolean active = true;
    static boolean initialized;
    public static int fixedStep = 2457;
    public static int fixedSixteenth = 4096;
    public static boolean suspended = false;
    public static boolean resumePending = false;
    public static int tickCount;
    public static boolean firstFrame = true;
    public static int scrollMode;
    public static ObjectPool itemPool;
    public static ObjectPool effectPool;
    public static long lastTickTime;
    public static int frameDelay;
    public static int[] animIndices;
    public static int[][] layerData;
    public static int[] layerOffsets;
    public static boolean loadingDone;
    public static int loadStep;
    public static int[] panelFrames;
    public static final int[] buttonColors = {1867231, 7526143, 1655971, 16623620, 16770473, 15041280, 9641451, 13276671, 7284633, 6414107, 14221164, 3123488, 16188744, 16748499, 13303811, 5318101, 7819254, 5844192, 2667048, 10354483, 1667345, 11119017, 14342874, 10658466, 16515189, 16735395, 16581480, 0xFFFFFF, 0xFFFFFF, 0xC0C0C0, 0xFFE080, 0xFFF0C0, 0xE0A000};
    public static int fadeLevel;
    public static int[][] tileMap;
    public static int[][] tileFlags;
    public static int[] rowLengths;
    public static int[][] spawnPoints;
    public static int[] spawnCounts;
    public static int activeTab;
    public static int slotCursor;
    public static int slotOrder;
    public static int menuTop;
    public static int[][] wordPositions;
    public static int[][] wordStyles;
    public static int fadeTarget;
    public static int[] menuOptions;
    public static int layoutMode;
    private static int columnCount;
    public static int boardVariant;
    private static int boardMinCount;
    private static int boardMaxCount;
    private static int placedCount;
    public static int cellWidth;
    public static int selectedColumn;
    public static int selectedX;
    public static int selectedSlot;
    /**
     * Each row is {position along the columns, left column, left column + 1}; only the first
     * placedCount rows are valid, and any later rows stay zero.
     */
    public static int[][] placedSlots;
    /**
     * Rung count of the previous board, kept so that initBoard never repeats the same count twice
     * in a row.
     */
    private static int lastPlacedCount;
    public static int[][] boardSequence;
    private static int iconFrame;
    private static int iconX;
    private static int iconY;
    public static int playerChoice;
    private static int lastChoice;
    public static int tabCount;
    public static int variant;
    public static int[] chartValues;
    public static int chartClip;
    public static long chartScale;
    public static int[] statTypes;
    public static String nameBuffer;
    public static int birthdayField;
    public static boolean forceClickSound;
    public static Object[] dataCache;
    public static int iconOffsetY;
    public static int iconOffsetX;
    private static int buttonOffsetY;
    /**
     * The last touched widget, whose id is the id given to addWidget; handleMenuInput sets
     * it back to null once it is consumed.
     */
    static Layer touchedWidget;
    /**
     * Touch flags for the previous and next tab that handleTabInput consumes and clears.
     */
    public static boolean action205Down;
    public static boolean action206Down;

    /**
     * Registers one choice widget per option (ids 0 to optionCount - 1), 100 wide over the option's
     * text where drawMissingWord draws it (Layout.optionSlots, centred at x + 50), plus the back widget
     * 201 in the bottom-left corner.
     */
    public static void layoutChoiceWidgets() {
        int[] coords = Layout.optionSlots[optionCount - 2];
        for (int i = 0; i < optionCount; i++)
            addWidget(coords[i << 1], coords[(i << 1) + 1] - 166, 100, 26, i, false);
        addWidget(0, 450, 45, 30, 201, false);
        widgetTapped = false;
        widgetsDirty = false;
    }

    /**
     * The band is 18 pixels tall instead of 14 when wordStyles[index][1] equals 5 << 12. In scroll mode
     * 0 it grows by fadeTarget and shifts up by half of that, so it stays centred on the row.
     */
    public static void drawRowLabel(int index) {
        int sz = 14;

        if (wordStyles[index][1] == 5 << 12)
            sz = 18;

        if (scrollMode == 0)
            fillRect(graphics, 0, wordPositions[index][1] - fadeTarget / 2 + 160, 320, sz + fadeTarget, 0x8FE3F5);
        else
            fillRect(graphics, 0, wordPositions[index][1] + 160, 320, sz, 0x8FE3F5);

    }

    public static void layoutPictureWidgets() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);

        // Layout 0 serves two options, layout 1 serves three and layout 2 serves four; coords
        // holds x,y pairs, so the x of option i is at i << 1.
        int[] coords = Tables.menuLayouts[0];
        layoutMode = 0;

        if (menuOptions.length == 3)
            coords = Tables.menuLayouts[1];
        else if (menuOptions.length == 4) {
            // With four options, options 2 and 3 move to a second row at y 109 instead of 83.
            layoutMode = 1;
            coords = Tables.menuLayouts[2];
        }


        for (int i = 0; i < menuOptions.length; i++) {
            if (i > 1 && layoutMode == 1)
                addWidget(coords[i << 1] - 50, 109, 100, 26, i, false);
            else
                addWidget(coords[i << 1] - 50, 83, 100, 26, i, false);
        }
        widgetsDirty = false;
    }

    /**
     * Registers back (201) and next (202), then a 40x40 button over each of the playerCount
     * options that screen 33 draws 55 apart from x 104, centred on menuTop (addWidget adds the
     * 160 back).
     */
    public static void layoutPuzzleWidgets() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        addWidget(275, 450, 45, 30, 202, false);

        for (int i = 0; i < playerCount; i++)
            addWidget(104 + i * 55 - 20, menuTop - 20 - 160, 40, 40, i, false);

        widgetsDirty = false;
    }

    /**
     * Converts between ints and 16.16 fixed point, e.g. 3 becomes 196608 and back again.
     */
    public static int fixedToInt(int value) {
        return value >> 16;
    }

    public static int intToFixed(int value) {
        return value << 16;
    }

    public static int scaledValue(int value, int scale) {
        // Passes value and 2, both in 16.16 form, to GameScreen.fixedDiv.
        return GameScreen.fixedDiv(value << 16, 2 << 16);
    }

    // a rung may not lie within 6 pixels of another rung that shares a column with it
    private static boolean isSlotFree(int x, int column) {
        // An empty board has no rungs to clash with.
        if (placedCount == 0)
            return true;

        int leftColumn = column;
        int rightColumn = column + 1;

        for (int i = 0; i < placedCount; i++) {
            int r1 = placedSlots[i][1];
            int r2 = placedSlots[i][2];
            int x1 = placedSlots[i][0];

            // A rung joins column and column + 1, so this matches any stored rung that uses either
            // of those columns. For example, a stored rung at 40 between columns 1 and 2 blocks
            // (43, column 2) but not (47, column 2).
            if ((leftColumn == r1 || rightColumn == r2 || r2 == leftColumn || r1 == rightColumn) && Math.abs(x - x1) < 6) {
                return false;
            }
        }
        return true;
    }

    public static void initBoard() {

        // Level row: [0] column count, [1] and [2] the range for the rung count, [3] the column
        // spacing.
        int[] levelRow = ((int[][]) dataCache[24])[levelIndex];
        columnCount = levelRow[0];
        boardMinCount = levelRow[1];
        boardMaxCount = levelRow[2];
        cellWidth = 10 * levelRow[3] / 10;
        boardVariant = MathUtil.randomRange(0, 3);
        placedCount = 0;
        int rungCount = MathUtil.randomRange(boardMinCount, boardMaxCount);

        // Keeps two boards in a row from having the same rung count.
        if (lastPlacedCount == rungCount) rungCount++;
        lastPlacedCount = rungCount;

        placedSlots = new int[rungCount][3];

        for (int i = 0; i < rungCount; i++) {
            int column = 0;

            // The column is in 0 to columnCount - 2, because each rung also uses the column to its
            // right.
            column = MathUtil.randomRange(0, 100) % (columnCount - 1);

            if (i < columnCount - 1)
                column = i;


            // The position runs from 15 up to the column height of 160 minus 15, leaving a margin
            // at both ends of the columns.
            int x = MathUtil.randomRange(15, 80 * 2 - 15);
            boolean currFree = isSlotFree(x, column);
            int attempts = 0;


            // Up to 64 random retries; forced columns keep the same column and only the position
            // changes.
            while (!currFree && ++attempts <= 64) {
                column = MathUtil.randomRange(0, 100) % (columnCount - 1);

                if (i < columnCount - 1)
                    column = i;

                x = MathUtil.randomRange(15, 80 * 2 - 15);
                currFree = isSlotFree(x, column);
            }

            // random tries failed: take the first free place
            if (!currFree) {
                boolean foundFree = false;


                // Scans every column and position in order and keeps the first free one. The inner
                // break leaves only the position loop; the foundFree test stops the column loop.
                for (int tryCol = 0; tryCol < columnCount - 1 && !foundFree; tryCol++) {
                    for (int tryX = 15; tryX < 80 * 2 - 15; tryX++)
                        if (isSlotFree(tryX, tryCol)) {
                            column = tryCol;
                            x = tryX;
                            foundFree = true;
                            break;

                        }
                }

            }

            // If even the full scan found no room, generation stops early, so placedCount can end
            // up smaller than rungCount.
            currFree = isSlotFree(x, column);
            if (currFree) {
                placedSlots[placedCount][0] = x;
                placedSlots[placedCount][1] = column;
                placedSlots[placedCount][2] = column + 1;
                placedCount++;
            } else
                break;
        }

        // Picks the starting column and its screen x.
        selectedColumn = MathUtil.randomRange(0, columnCount - 1);
        selectedSlot = 0;
        selectedX = columnX(selectedColumn);
        playerCount = columnCount;
        tokenValues = new int[playerCount];

        for (int i = 0; i < playerCount; i++)
            tokenValues[i] = i + 29;


        slotCursor = 0;

        selectedIndex = GameScreens.middleIndex(playerCount);
        gameMode = 0;
        // Places the menu 50 pixels below the 480-pixel screen height.
        menuTop = 480 + 50;
    }

    /**
     * Returns the index of the rung touching the given column whose position is the smallest one
     * greater than minX, that is the next rung further along the column, or -1 if there is none.
     */
    public static int findSlotIndex(int column, int minX) {
        int bestIndex = -1;
        int bestX = Integer.MAX_VALUE;

        for (int i = 0; i < placedCount; i++) {
            int r1 = placedSlots[i][1];
            int r2 = placedSlots[i][2];
            int slotX = placedSlots[i][0];


            if ((column == r1 || column == r2) && minX < slotX && slotX < bestX) {
                bestIndex = i;
                bestX = slotX;
            }
        }
        return bestIndex;
    }

    /**
     * Centres the columns on the 320-wide screen. For example, with 4 columns and cellWidth 60,
     * start = (320 - 180) >> 1 = 70, so column 2 lands at 190.
     */
    public static int columnX(int column) {
        int start = (320 - (columnCount - 1) * cellWidth) >> 1;
        return start + cellWidth * column;
    }

    private static void drawColumnLines(boolean skipDrawing) {
        for (int i = 0; i < placedCount; i++) {
            int c1 = placedSlots[i][1];
            int c2 = placedSlots[i][2];
            int y = placedSlots[i][0];
            // x1 is the right edge of the 7-wide left column and x2 is the left edge of the right
            // column, so the rung fills only the gap between them.
            int x1 = columnX(c1) - 3 + 7;
            int x2 = columnX(c2) - 3;

            // Draws only when skipDrawing is false: a 4-pixel bar with white lines along its top
            // and bottom, offset by the 130 top of the columns.
            if (!skipDrawing) {
                fillRect(graphics, x1, y + 130 - 2, x2 - x1 + 1, 4, 0xdfdf);
                graphics.setColor(0xffffff);
                graphics.drawLine(x1, y + 130 - 2, x2, y + 130 - 2);
                graphics.drawLine(x1, y + 130 + 2, x2, y + 130 + 2);
            }
        }
    }

    public static void drawColumns() {
        for (int i = 0; i < columnCount; i++) {
            int x = columnX(i);
            x = columnX(i) - 3;
            // Each column is a 7-wide bar from y 130 to 289, with a black left line and a white
            // right line.
            fillRect(graphics, x, 130, 7, 160, 0xdfdf);
            graphics.setColor(0);
            graphics.drawLine(x, 130, x, 480 - 191);
            graphics.setColor(0xffffff);
            graphics.drawLine(x + 7, 130, x + 7, 480 - 191);
        }

        // Rungs are drawn after the columns, so they appear on top of them.
        drawColumnLines(true);
        drawColumnLines(false);
    }

    public static void layoutColumnWidgets() {
        widgetTapped = false;
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);

        int xOffset = 0;
        // Centres buttons spaced 40 apart; each extra player shifts the row 20 pixels left. For
        // example, 3 players give x 108, 148 and 188. Counts outside 2 to 6 keep an offset of 0.
        switch (playerCount) {

            case 2:
                xOffset = 85;
                break;
            case 3:
                xOffset = 65;
                break;
            case 4:
                xOffset = 45;
                break;
            case 5:
                xOffset = 25;
                break;
            case 6:
                xOffset = 5;
                break;
        }

        for (int i = 0; i < playerCount; i++) {
            addWidget(xOffset + i * 40 + 43, 170, 30, 40, i, false);
        }
    }

    public static void layoutLevelWidgets() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        int btnWidth = 42;
        int leftShift = 0;
        int spreadStep = 0;

        // With four or five levels the row shifts 15 left and spreads by 10 or 7 pixels per index.
        // For example, with 4 levels button 2 is at levelButtonX[3][2] + 20 - 15 + 3.
        if (boardSequence.length == 4) {
            leftShift = 15;
            spreadStep = 10;
        }

        if (boardSequence.length == 5) {
            leftShift = 15;
            spreadStep = 7;
        }


        for (int i = 0; i < boardSequence.length; i++)
            if (i != 0) {

                addWidget(Tables.levelButtonX[boardSequence.length - 1][i] + i * spreadStep - leftShift + 3, 73 + buttonOffsetY, btnWidth, btnWidth, i, false);
            } else
                addWidget(Tables.levelButtonX[boardSequence.length - 1][i] + i * spreadStep - leftShift, 73 + buttonOffsetY, btnWidth, btnWidth, i, false);


        widgetsDirty = false;
    }

    public static void handleMenuInput() {

        int count = menuItems.length;
        if (wasKeyJustPressed(130)) {
            // Adding count before the modulo keeps the index from going negative: at 0 with 3
            // items, the up key wraps to 2.
            highlightedItem = (highlightedItem - 1 + count) % count;
            playSoundEffect(20);
            resetScreenFrames();

        }
        if (wasKeyJustPressed(8200)) {
            highlightedItem = (highlightedItem + 1) % count;
            playSoundEffect(20);
            resetScreenFrames();

        }
        // Touching a widget with an id below 201 selects that item directly; ids of 201 and above
        // are toolbar actions and are left for other handlers.
        if (touchedWidget != null && touchedWidget.id < 201) {

            // The click sound plays only when the selection changes, or when forceClickSound forces it once
            // after layoutMainMenuWidgets.
            if (highlightedItem != touchedWidget.id || forceClickSound)
                playSoundEffect(20);
            forceClickSound = false;
            highlightedItem = touchedWidget.id;
            touchedWidget = null;
        }
    }

    public static void drawItemList(int midx, int y, int btncolor) {
        int count = menuItems.length;
        int color = 0;
        for (int i = 0; i < count; i++) {
            color = 9;

            if (forceClickSound) {
                color = 9;

            }
            // The highlighted item uses colour 9 and every other item uses btncolor.
            if (i != highlightedItem) {
                color = btncolor;
            }
            // Rows are 40 pixels apart, starting 90 below y; each 84x42 button is centred on midx.
            GameScreen.drawButton(graphics, color, buttonColors, midx - (84 >> 1), y + (i * 40) + 9 - (42 >> 1) + 90, 84, 42, true);
            drawText(decodeString(menuItems[i]), midx, y + (40 * i) + 90, 0x5010 | color, 0);

        }

    }

    public static void layoutStepWidgets() {
        // Ids 2049 and 516 are the same codes handleTabInput checks for the next and previous tab.
        addWidget(0, 55, 98, 75, 203, false);
        addWidget(0, 145, 98, 75, 204, false);
        addWidget(70, 100, 130, 84, 207, false);

        addWidget(175, 170, 100, 70, 2049, false);
        addWidget(50, 170, 100, 70, 516, false);
        addWidget(275, 450, 45, 30, 202, false);
        widgetsDirty = false;
        widgetTapped = false;
    }

    // picks the rank frame by comparing with the total score, with a random variant
    public static void updateRankFrame() {

        // Equal to the total score gives 457. Below it gives 458 or 459, since r / 50 is 0 or 1
        // for r in 0 to 99. Above it gives 460 to 463, since r / 33 runs from 0 to 3.
        int r = MathUtil.randomRange(0, 99), frm = 455;

        if (lastScore == StageLoader.totalScore()) frm = 457;
        else if (lastScore < StageLoader.totalScore())
            frm += 3 + r / 50;
        else frm += 5 + r / 33;
        // On the first run, 458 becomes 459.
        if (isFirstRun() && frm == 458) frm++;
        iconFrame = frm;
        iconX = 463 + iconOffsetX;
        iconY = 468 + iconOffsetY;
    }

    // groups digits in threes once the number has at least the digit count set in string 1510
    public static String formatNumber(int value) {
        String str = decodeString(1510);
        // The first character of string 1510 is the minimum digit count for grouping, and the
        // second character, if there is one, is the separator, which otherwise defaults to a
        // space.
        int minDigits = str.charAt(0) - 48;

        char sep = str.length() >= 2 ? str.charAt(1) : ' ';

        String s = "" + value;

        // Shorter numbers come back unchanged, and so do negative ones, because the loop below
        // needs value >= 10.
        if (s.length() < minDigits) return s;

        s = "";
        int ndig = 0;
        // Builds the number from the right and inserts the separator after every third digit. For
        // example, with separator ',' the value 1234567 becomes "1,234,567".
        while (value >= 10) {
            s = "" + (value % 10) + s;
            value = value / 10;
            if (++ndig == 3) {
                ndig = 0;

                s = "" + sep + s;
            }
        }

        return "" + value + s;
    }

    public static void drawBanner() {
        // Draws the banner at the screen centre, using the frame stored at saveData[403].
        drawSprite(41, saveData[403], 160, 240);
    }

    public static void showMainMenu() {
        layoutStepWidgets();
    }

    public static int getCurrentYear() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        return calendar.get(Calendar.YEAR);
    }

    public static int getCurrentDay() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Counts each date's days from the start of the earlier year and subtracts, so the result is
     * positive when the start date is later. Month loops add the lengths of months 1 to the given
     * month, and daysInMonth treats months as starting at 1.
     */
    public static int daysBetween(int startYear, int startMonth, int startDay,
                                  int endYear, int endMonth, int endDay) {
        int startDays = 0;
        int endDays = 0;
        int i;

        for (i = Math.min(startYear, endYear); i < startYear; i++) {
            startDays += isLeapYear(i) ? 366 : 365;
        }

        for (i = 0; i < startMonth; i++) {
            startDays += daysInMonth(startYear, i + 1);
        }

        startDays += startDay;

        for (i = Math.min(startYear, endYear); i < endYear; i++) {
            endDays += isLeapYear(i) ? 366 : 365;
        }

        for (i = 0; i < endMonth; i++) {
            endDays += daysInMonth(endYear, i + 1);
        }

        endDays += endDay;

        // For example, in the same year with both days equal, startMonth 2 and endMonth 1 differ
        // by daysInMonth(year, 2), which is 28 or 29.
        return startDays - endDays;
    }

    public static int getCurrentMonth() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        // Calendar.MONTH counts from 0, unlike daysInMonth, which counts from 1.
        return calendar.get(Calendar.MONTH);
    }

    public static void handleTabInput() {

        updateTimers();


        // Mode 0 waits for timer 0 and then accepts input in mode 1. Mode 1 picks the next or
        // previous tab and enters mode 3 for 300. Mode 3 then commits playerChoice and goes back
        // to mode 0 with another 300 wait.
        if (gameMode == 0) {
            if (isTimerExpired(0)) {
                gameMode = 1;

            }
        }
        if (gameMode == 3) {
            if (isTimerExpired(0)) {
                gameMode = 0;
                startTimer(0, 300);

                playerChoice = lastChoice;
            }
        }
        if (gameMode == 1) {
            if (wasKeyJustPressed(2049) || action206Down) {
                action206Down = false;
                // Wraps around tabCount in both directions; adding tabCount keeps the previous-tab
                // index from going negative.
                lastChoice = (playerChoice + 1) % tabCount;
                gameMode = 3;
                startTimer(0, 300);
            }
            if (wasKeyJustPressed(516) || action205Down) {
                action205Down = false;
                lastChoice = (playerChoice - 1 + tabCount) % tabCount;
                gameMode = 3;
                startTimer(0, 300);
            }
        }
    }

    public static int getIconId() {
        int iconId = 474;
        // Variants 7 and 8 get their own icons, matching the sub-icon choice in drawHistogram.
        if (variant == 7) iconId = 473;
        if (variant == 8) iconId = 475;
        return iconId;
    }

    public static void drawBarChart(int cellW, int baseY, int cellH, int maxH, int barCount, boolean isPlayerStat) {

        Canvas2D.setColor(graphics, 0x207088);
        // Each axis is drawn first in a dark colour, 1 pixel down and to the right, as a shadow
        // under the white axis.
        Canvas2D.drawLine(graphics, 61, baseY + 1, 261, baseY + 1);
        Canvas2D.drawLine(graphics, 61, baseY + 1, 61, baseY - 120 + 1);
        Canvas2D.setColor(graphics, 0xffffff);
        Canvas2D.drawLine(graphics, 60, baseY, 260, baseY);
        Canvas2D.drawLine(graphics, 60, baseY, 60, baseY - 120);
        sprites[109].paint(graphics, 8, 260, baseY, 0);
        sprites[109].paint(graphics, 9, 60, baseY - 120, 0);
        // Four tick marks on the y axis, 29 pixels apart.
        for (int lrow = 0; lrow < 4; lrow++)
            Canvas2D.drawLine(graphics, 57, baseY - (lrow + 1) * 29, 60, baseY - (lrow + 1) * 29);


        int ty, h = 0;
        for (int i = 0; i < barCount; i++) {
            int percent = 0, value = 0;

            if (isPlayerStat) {
                // Values above 100 percent grow a third as fast. For example, 1600 gives 160,
                // which becomes 120.
                percent = getSlotValue(i) / 10;
                if (percent > 100)
                    percent = 100 + (percent - 100) / 3;
                value = getSlotValue(i);
                // bars are capped at twice the caller's maxH
                if (percent > maxH << 1) {
                    value = value * (maxH << 1) / percent;
                    percent = maxH << 1;
                    chartClip = 0;
                }
                // The full 100 percent reaches 70 pixels.
                h = percent * 70 / 100;

            } else {
                percent = chartValues[i] / 10;
                value = percent;
                // Other stats use one pixel per percent.
                h = 100 * percent / 100;
            }

            ty = baseY - h;

            // Bars share about 197 pixels of width; each bar is 15 wide, and its label is centred
            // on the bar, 20 pixels above its top.
            int barW = 197 / barCount;

            Canvas2D.setColor(graphics, Tables.barColors[i]);
            Canvas2D.fillRect(graphics, 72 + i * barW, ty, 15, baseY - ty);

            if (isPlayerStat)
                drawText("" + value, 72 + i * barW + 7, ty - 20, 4112, 0);
            else
                drawText("" + value + "%", 72 + i * barW + 7, ty - 20, 4112, 0);

        }
    }

    public static void drawHistogram(int cellW, int baseY, int maxH, int barCount, int maxH2) {

        Canvas2D.setColor(graphics, -10045470);
        Canvas2D.fillRect(graphics, 30, 48, 175, 125);  // background rect
        Canvas2D.setColor(graphics, 0x99D2EE);
        Canvas2D.drawRect(graphics, 30, 48, 175, 125);
        // Grid of seven 25-pixel columns and five 25-pixel rows inside the 175x125 background.
        for (int lcolumn = 1; lcolumn <= 7; lcolumn++)
            Canvas2D.drawLine(graphics, 30 + lcolumn * 25, 48, 30 + lcolumn * 25, 173);
        for (int lrow = 1; lrow <= 5; lrow++)
            Canvas2D.drawLine(graphics, 30, 173 - lrow * 25, 205, 173 - lrow * 25);
        Canvas2D.setColor(graphics, 0x207088);
        Canvas2D.drawLine(graphics, 31, 174, 218, 174);  // x-axis shadow
        Canvas2D.drawLine(graphics, 31, 174, 31, 37);  // y-axis shadow
        Canvas2D.setColor(graphics, -1);
        Canvas2D.drawLine(graphics, 30, 173, 217, 173);  // x-axis
        Canvas2D.drawLine(graphics, 30, 173, 30, 36);  // y-axis
        sprites[109].paint(graphics, 8, 217, 173, 0); // x-axis arrow
        sprites[109].paint(graphics, 9, 30, 36, 0);   // y-axis arrow
        sprites[109].paint(graphics, 10, 228, 173, 0);

        int subIcon = 3;


        if (variant == 7) subIcon = 5;
        else if (variant == 8) subIcon = 4;

        sprites[109].paint(graphics, subIcon, 30, 29, 0);

        Canvas2D.drawString(graphics, "0", 28, 176, 0);

        for (int lcolumn = 1; lcolumn <= 7; lcolumn++)
            Canvas2D.drawString(graphics, "" + lcolumn, 30 + lcolumn * 25 - 2, 176, 0);


        // Stat type 81 labels rows 0 to 5 as 20, 30 up to 70; every other type labels rows 1 to 5
        // as 20, 40 up to 100.
        if (statTypes[variant] == 81)
            for (int lrow = 0; lrow <= 5; lrow++)
                Canvas2D.drawString(graphics, "" + (20 + lrow * 20 / 2), 26, 173 - lrow * 25 - 7, 24);
        else
            for (int lrow = 1; lrow <= 5; lrow++)
                Canvas2D.drawString(graphics, "" + (lrow * 20), 26, 173 - lrow * 25 - 7, 24);
    }

    public static void layoutMainMenuWidgets() {
        // Seven rows, 35 pixels tall, starting at y 92 on the screen, with ids 0 to 6; the rows
        // and 212 are given 160 higher, as addWidget adds 160 to them.
        for (int i = 0; i < 7; i++)
            addWidget(0, 92 + i * 35 - 160, 152, 35, i, false);
        addWidget(275, 450, 45, 30, 202, false);
        addWidget(0, -160, 100, 100, 212, false);
        widgetsDirty = false;
        widgetTapped = false;
        // Setting forceClickSound makes the next touch on a row play the click sound even if the row is
        // already selected.
        forceClickSound = true;
    }

    public static void loadName() {
        nameBuffer = "";

        // Reads up to 8 bytes, stopping at the first -1; if bit 0 is clear, the name stays empty.
        if ((saveData[394] & 1) == 1)
            for (int i = 0; i < 8 && saveData[i + 373] != -1; i++)
                nameBuffer += (char) saveData[i + 373];
    }

    public static void saveName() {

        saveData[394] = (byte) (saveData[394] | 1);
        // Names are cut to 8 characters, each character is truncated to a byte, and unused bytes
        // are padded with -1 as the end marker loadName looks for.
        for (int i = 0; i < 8; i++)

            if (i < nameBuffer.length())
                saveData[i + 373] = (byte) nameBuffer.charAt(i);
            else
                saveData[i + 373] = -1;
        // The record store is written only when this is not the first run.
        if (!isFirstRun()) syncRecordStore(true);
    }

    public static boolean isActionA() {

        // Each button set maps action A to its own widget id: 205, 215 or 216, and action B to
        // 206, 217 or 218.
        if (birthdayField == 0 && touchedWidget != null && touchedWidget.id == 205)
            return true;
        if (birthdayField == 1 && touchedWidget != null && touchedWidget.id == 215)
            return true;
        if (birthdayField == 2 && touchedWidget != null && touchedWidget.id == 216)
            return true;
        return false;
    }

    public static boolean isActionB() {
        if (birthdayField == 0 && touchedWidget != null && touchedWidget.id == 206)
            return true;
        if (birthdayField == 1 && touchedWidget != null && touchedWidget.id == 217)
            return true;
        if (birthdayField == 2 && touchedWidget != null && touchedWidget.id == 218)
            return true;
        return false;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: years divisible by 400, or by 4 but not by 100.
        if (year % 400 == 0) return true;
        if (year % 4 == 0 && year % 100 != 0) return true;
        return false;
    }

    public static int daysInMonth(int year, int month) {
        // Month runs from 1. Up to July, odd months have 31 days; from August on, even months do.
        // For example, 7 gives 31, 8 gives 31 and 9 gives 30; February is set separately.
        int days = month % 2 == 1 ? 31 : 30;
        if (month >= 8) days = month % 2 == 0 ? 31 : 30;
        if (month == 2)
            if (isLeapYear(year)) days = 29;
            else days = 28;
        return days;
    }


/*
 * Static drawing and setup helpers for a canvas-based game share one Graphics object, the sprites
 * array, the timers and saveData. They draw buttons, item rows, info, score and list screens, and
 * register touch areas (addWidget) for each screen layout. A second group builds value items in a
 * flat int array of six ints per item: initItem places one, splitItems breaks large values into
 * smaller kinds, pairSlots, shuffleSlots and unpairSlots link and swap kinds between slots, and
 * drawTiles renders the result. graphics must be assigned before any draw helper runs, and the
 * widget builders expect the widget list to be cleared first when a screen is replaced.
 */
/**
 * Nearly all state is static, so every helper reads and writes the same fields no matter which
 * instance is running.
 */
	/**
	 * Counts completed frames. The soft-key replay waits until this is more than 10 frames past
	 * softKeyTime.
	 */
	public static long animTick;
	/**
	 * Recomputed at the end of every frame. It is true while the overlay is sliding back out, and
	 * the next frame then skips the screen update unless the overlay is sliding in.
	 */
	static boolean overlayClosing;
	public static int tileCount;
	public static int stateB;
	public static int[] topMenuState;
	/**
	 * refreshToggles writes 0 or 1 into [2][1] and [3][1] to mirror availability and enabled
	 * state.
	 */
	public static int[][] bottomMenuItems;
	public static int levelId;
	public static int levelScore;
	public static int itemSelection;
	public static int[][] enemyTable;
	public static int[] enemyFlags;
	public static int panelX;
	public static String helpText;
	public static int menuOffset;
	public static int boardLayout;
	public static int loadFrame;
	public static int[] scoreThresholds;
	public static int splashTimer;
	public static int menuFocus;
	public static int drawFlag;
	public static int[] panelSizes;
	public static SpriteActor[][] tileGrid;
	public static int targetColor;
	public static int repaintCount;
	public static int hitsToWin;
	public static int roundTime;
	public static byte[][] soundData;
	public static int panelCount;
	public static int titleColor;
	public static String notice;
	/**
	 * Read in pairs indexed by levelId: the even entry is a frame offset for sprite 117 and the
	 * odd entry is a string id.
	 */
	private static int[] levelIcons;
	/**
	 * drawItemList uses the first five entries of categoryOrder or firstRunCategoryOrder as item kinds, picked by
	 * isFirstRun.
	 */
	private static int[] categoryOrder = {0, 1, 2, 3, 4};
	private static int[] firstRunCategoryOrder = {0, 1, 2, 3, 4};
	public static final int[] pieceValues = {200, 100, 50, 25, 10, 5, 1};
	public static boolean blinkEnabled;
	private static boolean keyAvailable;
	public static int languageId;
	public static int tipIndex;
	private static int[] languageNames;
	private static int languageChoice;
	private static int languageConfirmed;
	public static int mainMode;
	public static int currentCategory;
	public static int menuColor;
	public static boolean screenReady;
	/**
	 * timers[0] drives slide interpolation (0 to 500 in drawTiles, up to 300 on the score screen);
	 * timers[1] controls overlay blinking in drawTiles.
	 */
	private static long[] timers;
	public static int textWidth;
	
	/**
	 * The fill and bevel are always 26 pixels tall; white top and left edges with black bottom and
	 * right edges give the box a raised look.
	 */
	public static void drawButton(int x, int y, int width, int height, int color) {
        fillRect(graphics, x, y, width, 26, color);
        graphics.setColor(16777215);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y, x, y + 26);
        graphics.setColor(0);
        graphics.drawLine(x, y + 26, x + width, y + 26);
        graphics.drawLine(x + width, y, x + width, y + 26);
    }

    /**
     * Tables below 5 hold records of two ints and the rest hold three; the second int of each
     * record is the key. A 12-int table 5 has four records with keys at 1, 4, 7 and 10, and the
     * record index or -1 is returned.
     */
    public static int findIndex(int table, int value) {
        int stride = table < 5 ? 2 : 3;
        int count = levelTable[table].length / stride;

        for (int i = 0; i < count; i++) {
            if (levelTable[table][i * stride + 1] == value) {
                return i;
            }
        }

        return -1;
    }

	public static void showLevelDescription() {
        // The alternate text set is used in state 2, or in state 1 when menuType is 1.
        boolean useAlt = mainMode == 2 || mainMode == 1 && menuType == 1;
        if (useAlt) {
            // Text id is 376 plus the record index of levelId in table 5; if levelId has no
            // record, findIndex gives -1 and id 375 is shown.
            GameScreen.showScrollText(findIndex(5, levelId) + 376, 0, 0, 15, 57, 140, 140, 4096, 7);
        } else {
            GameScreen.showScrollText(levelId + 346, 0, 0, 15, 57, 140, 140, 4096, 7);
        }
    }

	/**
	 * menuColor drives the palette of sprite 106, the frame of sprite 105 and the text style, so
	 * one value recolours the whole block.
	 */
	public static void drawPlayerInfo() {
        int color = menuColor;
        String info1 = "|" + (0 + color);
        sprites[106].setPalette(color);
        drawSprite(106, 0, 36, 36);
        drawSprite(105, 7 + color, 36, 12);
        drawText(decodeString(0 + levelId), 68, 36, 0x5000 + 0 + color, 0);
        GameScreen.drawScrollText();
        int iconInfo = levelIcons[levelId << 1];
        int iconName = levelIcons[(levelId << 1) + 1];

        drawSprite(117, 0 + iconInfo, 120, 388);
        String display = decodeString(iconName);
        int width = measureWidth(display, 0x1010);
        int x = 120;
        // Keeps the centred text at least 4 pixels from the left edge: a 240-pixel line would
        // start at 0, so x moves to 124.
        if (120 - width / 2 <= 4) {
            x = 4 + width / 2;
        }
        drawText(info1 + decodeString(levelIcons[(levelId << 1) + 1]), x, 394, 0x1010, 0);
    }

	/**
	 * Runs two passes over five kinds. The first draws connectors up to the current tile,
	 * animating the one that leads into it. The second draws every item, names the current one,
	 * and switches sprites[100] to palette 1 for the items drawn after it.
	 */
	public static void drawItemList() {
        int[] types = isFirstRun() ? firstRunCategoryOrder : categoryOrder;
        Canvas2D sprite = sprites[100];
        sprite.setPalette(0);

        for (int checkIdx = 0; checkIdx < 5; checkIdx++) {
            int offset = checkIdx * 20;
            if (checkIdx > 0) {
                // Item i sits at (64 + 48i, 280 - 20i), so the connector before it is centred
                // midway to the previous item; for i = 1 it lands at (88, 270), between (64, 280)
                // and (112, 260).
                int lineX = 64 + checkIdx * 48 - 24;
                int lineY = 280 - offset + 10;
                if (types[checkIdx] == currentCategory) {
                    drawSpriteFrame(100, 0, screenFrames[stackDepth], lineX, lineY);
                } else {
                    drawSprite(100, 7, lineX, lineY);
                }
            }

            // Stops at the current tile, so items beyond it get no connector.
            if (types[checkIdx] == currentCategory) {
                break;
            }
        }

        for (int drawIdx = 0; drawIdx < 5; drawIdx++) {
            int offset = drawIdx * 20;
            drawSprite(100, 0 + types[drawIdx], 64 + drawIdx * 48, 280 - offset);
            if (types[drawIdx] == currentCategory) {
                drawText(decodeString(75 + currentCategory), 160, 320, 0x5010 | currentCategory, 0);
                sprite.setPalette(1);
            }
        }
    }

	/**
	 * Registers two 75-by-75 areas at the left and right edges and 45-by-30 areas in the
	 * bottom-left and bottom-right (back) corners.
	 */
	public static void layoutSideWidgets() {
        widgetsDirty = false;
        addWidget(0, 60, 75, 75, 205, false);
        addWidget(275, 60, 75, 75, 206, false);
        addWidget(0, 450, 45, 30, 201, false);
        addWidget(275, 450, 45, 30, 202, false);
    }

	/**
	 * Lays the letters out in rows of five with widget ids 1 to 9 and then 0. From index 5 on, an
	 * item moves 30 pixels down and five cells left: with cellGap 18, index 6 starts at x 66
	 * instead of 246, before the +41 and -150 shifts.
	 */
	public static void layoutTileKeypadWidgets() {
        int digit = 1;
        for (int i = 0; i < digitKeys.length; i++) {
            // Wraps the id from 10 to 0, so the tenth letter gets id 0.
            if (digit == 10) {
                digit = 0;
            }

            int widgetX = 30 + i * (cellGap + 18);
            int widgetY = 233 + keypadOffsetY;
            if (i > 4) {
                widgetY += 30;
                widgetX -= 5 * (cellGap + 18);
            }

            addWidget(widgetX + 41, widgetY - 150, cellGap + 10, cellGap + 10, digit, false);
            digit++;
        }
        addWidget(0, 450, 45, 30, 201, false);
        widgetsDirty = false;
        pressedDigit = 100;
    }

	public static void layoutPanelWidgets() {
        addWidget(47, -76, 95, 203, 0, false);
        addWidget(182, -76, 95, 203, 1, false);
    }

	/**
	 * Greedy count: each round subtracts the largest pieceValues value not above the remaining need.
	 * Need fits when no more than 10 rounds are used; if pieceValues held 100, 50 and 25, a need of
	 * 175 takes three rounds. Because the loop is do-while, a need of 0 still counts one round and
	 * returns true.
	 */
	public static boolean fitsInSlots(int need) {
        int groups = 0;

        do {
            int best = 0;

            for (int i = 0; i < pieceValues.length; i++) {
                if (best < pieceValues[i] && pieceValues[i] <= need) {
                    best = pieceValues[i];
                }
            }

            groups++;
            need -= best;
        } while (need > 0);

        if (groups <= 10) {
            return true;
        }
        return false;
    }

	// Each item takes six ints: kind, x, y, (unused), 4, linked slot or -1.
	public static int initItem(int[] items, int index, int kind, boolean rightSide) {
        // x alternates between two columns by even and odd index, rightSide selects the right-hand
        // pair, and y moves down 38 every two items: index 3 with rightSide false gives (74, 148).
        // splitItems ignores the returned next index and counts on its own.
        int base = index * 6;
        items[base] = kind;
        items[base + 1] = rightSide
                ? index % 2 == 0 ? 168 : 210
                : index % 2 == 0 ? 32 : 74;
        items[base + 2] = 110 + (index / 2) * 38;
        items[base + 4] = 4;
        // -1 marks the slot as unlinked, which is what pairSlots and shuffleSlots look for as a
        // free slot.
        items[base + 5] = -1;
        return index + 1;
    }

    /**
     * Swaps kinds between count/2 randomly chosen pairs, marking each used slot by writing 1 into
     * its link field so it is picked only once. The two picks may be the same slot, which leaves
     * its kind unchanged but still marks it. Marked slots no longer read as unlinked afterwards.
     */
    public static void shuffleSlots(int[] slots, int count) {
        int half = count / 2;

        for (int n = 0; n < half; n++) {
            int a;
            // Probes forward from a random start, wrapping at count, until an unmarked slot is
            // found. At most 2 * (count / 2) slots are ever marked and a is marked only after b is
            // chosen, so a free slot always exists when every link starts at -1.
            for (a = MathUtil.randomRange(0, 100) % count; slots[a * 6 + 5] != -1; a = (a + 1) % count) {}
            int b;
            for (b = MathUtil.randomRange(0, 100) % count; slots[b * 6 + 5] != -1; b = (b + 1) % count) {}

            int swap = slots[a * 6];
            slots[a * 6] = slots[b * 6];
            slots[b * 6] = swap;
            slots[a * 6 + 5] = 1;
            slots[b * 6 + 5] = 1;
        }
    }

	/**
	 * Clears all links, then joins count/2 disjoint pairs so that each slot stores its partner's
	 * index. With a count of 5, two pairs form and one slot stays at -1.
	 */
	public static void pairSlots(int[] slots, int count) {
        for (int i = 0; i < count; i++) {
            slots[i * 6 + 5] = -1;
        }

        int half = count / 2;
        for (int n = 0; n < half; n++) {
            int a;
            for (a = MathUtil.randomRange(0, 100) % count; slots[a * 6 + 5] != -1; a = (a + 1) % count) {}
            int b;
            // b must also differ from a, because a is not marked until after this search.
            for (b = MathUtil.randomRange(0, 100) % count; slots[b * 6 + 5] != -1 || b == a; b = (b + 1) % count) {}

            slots[a * 6 + 5] = b;
            slots[b * 6 + 5] = a;
        }
    }

    /**
     * Swaps each linked pair's kinds and clears both links. When the loop later reaches the
     * partner it sees -1 and skips it, so each pair swaps exactly once.
     */
    public static void unpairSlots(int[] slots, int count) {
        for (int i = 0; i < count; i++) {
            int partner = slots[i * 6 + 5];
            if (partner != -1) {
                int swap = slots[i * 6];
                slots[i * 6] = slots[partner * 6];
                slots[partner * 6] = swap;
                slots[i * 6 + 5] = -1;
                slots[partner * 6 + 5] = -1;
            }
        }
    }

	/**
	 * Looks up each item's value through pieceValues and replaces a large item with a smaller kind,
	 * appending new pieces at index count while keeping the total under 10; it returns the new
	 * count. With count 2 and a first item worth 50, the item becomes kind 4 and four kind-4 items
	 * fill indices 2 to 5, giving 6.
	 */
	public static int splitItems(int[] items, int count, boolean rightSide) {
        // limit is fixed at the starting count, so pieces appended in this pass are not split
        // again.
        int limit = count;

        for (int n = 0; n < limit; n++) {
            int base = n * 6;
            int value = pieceValues[items[base]];

            switch (value) {
                case 5:
                    // Each branch tests the room it needs against the cap of 10 and falls through
                    // to a smaller split, or none, when space is short; items must have room for 6
                    // ints per resulting item.
                    if (count + 5 < 10) {
                        items[base] = 6;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 6, rightSide);
                            count++;
                        }
                    }
                    break;
                case 10:
                    if (count + 6 < 10) {
                        items[base] = 5;

                        for (int j = 0; j < 5; j++) {
                            initItem(items, count, 6, rightSide);
                            count++;
                        }
                    } else if (count + 2 < 10) {
                        items[base] = 5;
                        initItem(items, count, 5, rightSide);
                        count++;
                    }
                    break;
                case 25:
                    if (count + 5 < 10) {
                        items[base] = 5;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 5, rightSide);
                            count++;
                        }
                    } else if (count + 3 < 10) {
                        items[base] = 4;

                        for (int j = 0; j < 3; j++) {
                            initItem(items, count, 5, rightSide);
                            count++;
                        }
                    } else if (count + 2 < 10) {
                        items[base] = 4;
                        initItem(items, count, 4, rightSide);
                        count++;
                        initItem(items, count, 5, rightSide);
                        count++;
                    }
                    break;
                case 50:
                    if (count + 5 < 10) {
                        items[base] = 4;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 4, rightSide);
                            count++;
                        }
                    } else if (count + 3 < 10) {
                        items[base] = 3;
                        initItem(items, count, 4, rightSide);
                        count++;
                        initItem(items, count, 4, rightSide);
                        count++;
                        initItem(items, count, 5, rightSide);
                        count++;
                    } else if (count + 2 < 10) {
                        items[base] = 3;
                        initItem(items, count, 3, rightSide);
                        count++;
                    }
                    break;
                case 100:
                    if (count + 5 < 10) {
                        items[base] = 2;
                        initItem(items, count, 3, rightSide);
                        count++;
                        initItem(items, count, 4, rightSide);
                        count++;
                        initItem(items, count, 4, rightSide);
                        count++;
                        initItem(items, count, 5, rightSide);
                        count++;
                    } else if (count + 3 < 10) {
                        items[base] = 2;
                        initItem(items, count, 3, rightSide);
                        count++;
                        initItem(items, count, 3, rightSide);
                        count++;
                    } else if (count + 2 < 10) {
                        items[base] = 2;
                        initItem(items, count, 2, rightSide);
                        count++;
                    }
                    break;
                case 500:
                    if (count + 6 < 10) {
                        items[base] = 1;

                        for (int j = 0; j < 3; j++) {
                            initItem(items, count, 1, rightSide);
                            count++;
                        }

                        for (int j = 0; j < 2; j++) {
                            initItem(items, count, 2, rightSide);
                            count++;
                        }
                    } else if (count + 5 < 10) {
                        items[base] = 1;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 1, rightSide);
                            count++;
                        }
                    }
            }
        }

        return count;
    }

	/**
	 * Each item draws base frame kind + 1 of sprite 116 and, when visible, overlay frame kind + 20
	 * at x + 43.
	 */
	public static void drawTiles(int[] tiles, int count) {
        for (int n = 0; n < count; n++) {
            int base = n * 6;
            int kind = tiles[base];
            int tileX = tiles[base + 1];
            int tileY = tiles[base + 2];

            // In mode 3 a linked item slides from its partner's position to its own as timers[0]
            // runs 0 to 500; at t = 250 it is halfway.
            if (gameMode == 3) {
                int link = tiles[base + 5];
                if (link != -1) {
                    int linkX = tiles[link * 6 + 1];
                    int linkY = tiles[link * 6 + 2];
                    int t = (int) timers[0];
                    tileX = linkX + (tileX - linkX) * t / 500;
                    tileY = linkY + (tileY - linkY) * t / 500;
                }
            }

            int offset = 0;
            if (gameMode == 0) {
                // In mode 0 items are pushed outward by 120 - 16 * pan, never below 0; with pan 3
                // the offset is 72, and items left of x 160 move left instead.
                offset = Math.max(0, 120 - (screenFrames[stackDepth] << 4));
                if (tileX < 160) {
                    offset = -offset;
                }
            }

            boolean visible = true;
            // The overlay blinks faster as timers[1] falls: half of every 8 ticks above 1500, half
            // of every 4 above 1000, every other tick above 500, and hidden at 500 or below.
            if (blinkEnabled) {
                int tick;
                if ((tick = (int) timers[1]) > 1500) {
                    visible = animTick % 8L < 4L;
                } else if (tick > 1000) {
                    visible = animTick % 4L < 2L;
                } else if (tick > 500) {
                    visible = animTick % 2L < 1L;
                } else {
                    visible = false;
                }
            }

            drawSprite(116, kind + 1, tileX + offset + 43, tileY);
            if (visible) {
                drawSprite(116, kind + 20, tileX + offset + 43, tileY);
            }
        }
    }

	/**
	 * Registers areas above, below, left and right of the centre with ids 3, 5, 2 and 4, plus the
	 * bottom-left soft-key area.
	 */
	public static void layoutDirectionWidgets() {
        addWidget(130, 15, 80, 50, 3, false);
        addWidget(130, 190, 80, 50, 5, false);
        addWidget(50, 80, 40, 80, 2, false);
        addWidget(250, 80, 40, 80, 4, false);
        widgetsDirty = false;
        widgetTapped = false;
        addWidget(0, 450, 45, 30, 201, false);
    }

	/**
	 * Two stacked 128-by-30 areas with ids 0 and 1.
	 */
	public static void layoutNextMenuWidgets() {
        addWidget(106, 65, 128, 30, 0, false);
        addWidget(106, 101, 128, 30, 1, false);
        widgetsDirty = false;
        widgetTapped = false;
    }

	public static void drawGameBoard() {
        gameMode = 0;
        updateRankFrame();
        GameScreen.showScrollText(iconFrame, 0, 0, 25, 60, 130, 140, 4096, 7);
        clearWidgets();
        // Widget ids 516 and 2049 match key masks tested in pressedKeyCode, so the two tall areas
        // act like those keys.
        addWidget(0, 60, 50, 180, 516, false);
        addWidget(120, 60, 50, 180, 2049, false);
    }

	public static void drawLoadingScreen() {
        GameScreen.drawBackground(0);
        GameScreens.drawHeader(true, 36, 0);
        GameScreens.drawBlinker(true, 0, 0);
        GameScreen.drawScrollText();

        // Shown on 5 of every 8 ticks, so the prompt blinks.
        if (animTick % 8L < 5L) {
            drawText(decodeString(418), 160, 430, 0x1010, 0);
        }
    }

	public static void drawVersionInfo() {
        notice = null;
        String versionText = "";

        // Joins strings 411 to 417 with "^^" between them and none after the last. The "[V]" in
        // string 411 is replaced by the MIDlet-Version application property.
        for (int i = 411; i <= 417; i++) {
            if (i == 411) {
                String version = ((MIDlet) midlet).getAppProperty("MIDlet-Version");
                versionText = versionText + replaceFirst(decodeString(i), "[V]", version);
            } else {
                versionText = versionText + decodeString(i);
            }

            if (i != 417) {
                versionText = versionText + "^^";
            }
        }

        GameScreen.loadScroller(versionText, 10, 60, 300, 400, 0x1010, -1);
        clearWidgets();
        addWidget(275, 450, 45, 30, 202, false);
        widgetTapped = false;
    }

	public static void showSplash() {
        GameScreen.drawBackground(0);
        GameScreens.drawHeader(true, 42, 0);
        GameScreen.drawScroller(0, 0);
        drawSoftKeys(-1, 420);
    }

	/**
	 * Nulls every sprite except 0, 57 and 107 so their memory can be reclaimed before
	 * collectGarbage runs, then stops player 1.
	 */
	private static void releaseSprites() {
        for (int i = 0; i < sprites.length; i++) {
            if (i != 57 && i != 107 && i != 0) {
                sprites[i] = null;
            }
        }
        collectGarbage();
        stopPlayer(1);
    }

	public static void refreshToggles() {
        // The assignment inside the condition also stores the result in keyAvailable.
        if (keyAvailable = Config.isAvailable()) {
            bottomMenuItems[2][1] = 1;
        } else {
            bottomMenuItems[2][1] = 0;
        }

        // Set to 1 only when Config reports enabled and languageId is 1.
        if (Config.isEnabled() && languageId == 1) {
            System.out.println("Hello I am enable....");
            bottomMenuItems[3][1] = 1;
        } else {
            bottomMenuItems[3][1] = 0;
        }
    }

	public static void saveProgress() {
        // Sprites are released before Config.start so its work runs with the memory freed.
        releaseSprites();
        Config.start(decodeString(1433), languageId);
    }

	/**
	 * Tests the masks in a fixed priority order, and the first newly pressed one decides the code.
	 * Returns 0 when none matched.
	 */
	private static int pressedKeyCode() {
        int key = 0;
        if (wasKeyJustPressed(131072)) {
            key = 26;
        } else if (wasKeyJustPressed(263184)) {
            key = 25;
        } else if (wasKeyJustPressed(130)) {
            key = 21;
        } else if (wasKeyJustPressed(8200)) {
            key = 32;
        } else if (wasKeyJustPressed(516)) {
            key = 23;
        } else if (wasKeyJustPressed(2049)) {
            key = 24;
        }

        return key;
    }

	/**
	 * Any exception from Config.paint is logged and swallowed, so the frame carries on;
	 * repaintScreen makes the same call without this guard.
	 */
	public static void paintSafely() {
        try {
            Config.paint(graphics);
        } catch (Exception e) {
            System.out.println("exception in IGP" + e);
            e.printStackTrace();
        }
    }

	/**
	 * Starts timer 0 at 300, which the score screen's easing divides by 300 squared to reach its
	 * full 120-pixel slide.
	 */
	public static void startNewGame() {
        playerChoice = 0;
        lastChoice = 0;
        tabCount = 35;
        gameMode = 0;
        startTimer(0, 300);
        GameScreen.showScrollText(1448, 0, 70, 22, 225, 127, 80, 4096, 4);
    }

	public static void drawScoreScreen() {
        GameScreen.drawBackground(0);
        GameScreens.drawHeader(true, 1447, 0);

        drawText(decodeString(75 + playerChoice / 5), 160, 60, 0x1010 + titleColor, 0);
        // textWidth is read straight after each drawText call, so each width is captured before
        // the next text is laid out. The arrows then flank the wider of the two titles.
        int highWidth = textWidth;

        int textY = 35;
        drawText(decodeString(getLayoutValue(playerChoice) + 0), 160, textY, 0x5010 + titleColor, 0);

        int lowWidth = textWidth;
        int maxWidth = Math.max(highWidth, lowWidth);
        drawSpriteFrame(112, 2, animTick, 160 - maxWidth / 2 - 5, 43);
        drawSpriteFrame(112, 3, animTick, 160 + maxWidth / 2 + 5, 43);

        int move = 0;
        // Quadratic ease: 120 * t^2 / 90000, so t = 150 gives 30 and t = 300 gives 120. Mode 0
        // slides labels and values apart by this amount; mode 3 slides them back.
        int eased = (int) (timers[0] * timers[0] * 120L / 90000L);
        if (gameMode == 0) {
            move = eased;
        }

        if (gameMode == 3) {
            move = 120 - eased;
        }

        for (int i = 0; i < 3; i++) {
            int statY = 110 + i * 30;

            drawText(decodeString(i + 61), 60 - move, statY, 0x1000, 0);
            // Each of the three stat bytes for the current choice is offset by 1483 to form a
            // string id.
            drawText(decodeString(saveData[404 + playerChoice * 3 + i] + 1483), 160 + move, statY, 0x1001, 0);
        }

        GameScreen.drawScrollText();
        drawSoftKeys(-1, 420);
    }

	public static void clearScreenState() {
        clearWidgets();
        widgetTapped = false;
    }

	public static void releaseAll() {
        releaseSprites();
        Config.launch();
    }

	public static void repaintScreen() {
        Config.paint(graphics);
    }

	/**
	 * Registers one 130-by-40 area per label, spaced 40 apart, and the bottom-right soft key
	 * unless help is pending and languageConfirmed is not 1.
	 */
	public static void layoutLanguageWidgets() {
        languageChoice = 0;
        updateMenuColor();
        clearWidgets();

        for (int i = 0; i < languageNames.length; i++) {
            addWidget(98, 53 + i * 40 - 95, 130, 40, i, true);
        }

        if (!helpShown || languageConfirmed == 1) {
            addWidget(275, 450, 45, 30, 202, false);
        } else {
            System.out.println("no soft key");
        }

        System.out.println("");
        widgetTapped = false;
        forceClickSound = true;
    }

	/**
	 * Stores the choice in saveData 692 to 694 and writes the record store; a failure from
	 * loadRecord is ignored. With help pending it moves to screen 66 and sets languageConfirmed so the soft
	 * key shows next time. Otherwise it moves to screen 0 and applies the pending action.
	 */
	public static void commitLanguage() {
        languageId = languageChoice;
        saveData[692] = 1;
        saveData[694] = (byte) (soundEffectsOn ? 1 : 0);
        saveData[693] = (byte) languageId;
        syncRecordStore(true);

        try {
            GameScreen.loadRecord(139);
        } catch (Exception e) {}

        if (helpShown) {
            languageConfirmed = 1;
            helpShown = false;
            switchScreen(66);
        } else {
            loadTarget = 8;
            switchScreen(0);
            applyPendingAction();
        }
    }

	public static void drawLanguageList() {
        int color = menuColor;
        // Until screenReady, the background is redrawn and colour forced to 0; after that a hint
        // is shown instead.
        if (!screenReady) {
            color = 0;
            GameScreen.drawBackground(0);
        } else {
            GameScreen.drawGameBackdrop();
        }

        drawWrappedText(decodeString(1482), 160, 100, 0x5010 | color, 320);

        for (int i = 0; i < languageNames.length; i++) {
            int barW = 124;
            int left = 98;
            int barH = 42;
            int labelY = 210 + i * 40;
            // The highlighted bar uses colour 9; the others use menuColor, or 0 before the screen
            // is ready.
            int barColor = i == languageChoice ? 9 : color;

            // Bar i is drawn at y 118 + 40i, with its label 15 pixels lower.
            GameScreen.drawButton(graphics, barColor, buttonColors, left, labelY + 9 - 21 - 80, barW, barH, true);
            drawText(decodeString(languageNames[i]), 160, labelY - 77, 0x1010, 0);
        }

        if (!helpShown || languageConfirmed == 1) {
            drawSoftKeys(-1, 420);
        }
    }

	public static void resetFlags() {
        clearWidgets();
        widgetTapped = false;
    }

	/**
	 * Covers the fixed 320-by-480 area that resetClip also uses.
	 */
	public static void paintFullScreen(int argb) {
        fillRect(graphics, 0, 0, 320, 480, argb);
    }

	public static void resetClip() {
        graphics.setClip(0, 0, 320, 480);
    }

/*
 * A full-screen canvas that keeps the game's shared state in static fields and static helpers.
 * Drawing helpers all paint into the shared graphics field. Key events are remapped, queued per
 * slot in keyStates and prevKeyStates, and read as the bitmask keyMask. Screen changes run in two steps:
 * a request method records an action kind in pendingAction with its argument, and applyPendingAction
 * later applies it to the screen-id stack in stackScreens at depth stackDepth. Sound playback
 * uses one Player that is rebuilt from stored byte blobs, and countdown timers are stepped by
 * frameDelta.
 */
	public static int stateA2;

	// Static data arrays
	public static int slotA;
	public static int slotB;
	public static int soundIndex;
	public static int soundPos;
	public static int cardCursor;
	public static int soundVol;
	public static int pendingIndex;
	public static int[] offsetsA;
	public static int[] offsetsB;
	/**
	 * Per-slot or per-card mark set by cases 9 and 19: 2 for a correct pick and 1 for the wrong
	 * pick that ended the round.
	 */
	public static int[] pickMarks;
	public static int[] offsetsD;
	public static int[] spriteIds;
	/**
	 * Row 0 collects the direction of each picked sprite and row 1 its value, both indexed by
	 * scoreIndex. Row 1 gets -1 after the last pick.
	 */
	public static int[][] spriteTable;
	public static Vector messages;
	public static int[][] dataTable;

	public static boolean inMenu;
	public static boolean soundEffectsOn;
	public static boolean musicOn;
	public static int lastLevel;
	private static boolean leftSoftKeyTouched;
	private static boolean rightSoftKeyTouched;
	public static int viewX;
	public static int viewY;
	private static int designWidth;
	private static int designHeight;

	/**
	 * Slot i of keyCodes holds the device code for key slot i; bit i of keyMask marks that slot
	 * as held; keyStates and prevKeyStates queue up to two events per slot (1 press, -1 release, 0
	 * none).
	 */
	private static int keyMask;
	private static int holdTime;
	private static int heldKeyCode;
	private static boolean longPress;
	private static int repeatTimer;
	private static int blockedMask;
	public static int progressIndex;
	public static int[] levelScreenTypes;
	private static Player player;
	private static byte[][] soundBlobs;
	private static String[] soundTypes;
	private static int[] soundDelays;
	public static int frameScreen;
	/**
	 * Screen stack of screen ids indexed by stackDepth, with a per-depth flag in screenFrames that
	 * is zeroed when a screen is entered.
	 */
	public static int[] stackScreens;
	private static boolean[] timerActive;
	public static int prevStackTop;
	private static int[] pendingList;
	public static byte[][] stringTable;

	public static void fillRect(Graphics graphics, int x, int y, int w, int h, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}

	public static void drawRectOutline(Graphics graphics, int x, int y, int w, int h, int color) {
		graphics.setColor(color);
		graphics.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Any other Graphics always counts as visible; for the shared one the rectangle is tested
	 * against the view that resetView sets to 0,0 with size 320 by 480.
	 */
	public static boolean isInView(Graphics g, int x, int y, int w, int h) {
		if (graphics != g)
			return true;
		return MathUtil.rectsOverlap(x, y, x + w, y + h, viewX, viewY, viewX + designWidth, viewY + designHeight);
	}

	public static void drawSprite(int spriteId, int frame, int x, int y) {
		if (sprites[spriteId] != null) {
			sprites[spriteId].paint(graphics, frame, x, y, Canvas2D.drawModes[0]);
		}
	}

	/**
	 * The frame comes from tick modulo the sheet's frame count, so tick 10 on a 4-frame sheet
	 * shows frame 2, which getFrame turns into an offset.
	 */
	public static void drawSpriteFrame(int spriteId, int sheetId, long tick, int x, int y) {
		if (sprites[spriteId] != null) {
			int frame = (int)(tick % sprites[spriteId].getFrameCount(sheetId));
			int offset = sprites[spriteId].getFrame(sheetId, frame);
			sprites[spriteId].draw(graphics, sheetId, offset, x, y, Canvas2D.drawModes[0]);
		}
	}

	/**
	 * Soft keys are drawn only when frameScreen equals the current screen id. An argument of -1
	 * skips that side; right key 6 and left key 421 draw a sprite in place of text.
	 */
	public static void drawSoftKeys(int leftKey, int rightKey) {
		if (frameScreen != keyCode)
			return;
		int index = 0;

		if (rightKey != -1) {
			int labelColor = menuColor;
			// Blinking alternates colour 9 on ticks 0 and 1 and colour 10 on ticks 2 and 3 of each
			// group of four; forceClickSound is set so the redraw continues.
			if (rightSoftKeyTouched) {
				if (animTick % 4L < 2L)
					labelColor = 9;
				else
					labelColor = 10;
				forceClickSound = true;
			}

			if (rightKey == 6) {
				index = 0;
				drawSoftKeyLabel(290, 50, labelColor);
				drawSprite(2, rightKey, 325, 458);
			} else {
				// The label is anchored to the right edge: text 40 pixels wide gives width 48 and
				// a label at x 272.
				int width = measureWidth(decodeString(rightKey), 4128) + 8;
				if (keyCode == 2) {
					drawSoftKeyLabel(320 - width, width + 5, labelColor);
					drawText(decodeString(rightKey), 316, 460, labelColor + 4128, index);
				} else {
					drawSoftKeyLabel(320 - width, width, labelColor);
					drawText(decodeString(rightKey), 316, 460, labelColor + 4128, index);
				}
			}
		}

		if (leftKey != -1) {
			int labelColor = menuColor;
			if (leftSoftKeyTouched) {
				if (animTick % 4L < 2L)
					labelColor = 9;
				else
					labelColor = 10;
				forceClickSound = true;
			}
			int labelWidth = measureWidth(decodeString(leftKey), 4096);
			if (leftKey == 421) {
				drawSoftKeyLabel(1, 29, labelColor);
				drawSprite(103, 72, 18, 459);
				return;
			}
			// The left label's width is the text width plus 9.
			drawSoftKeyLabel(1, labelWidth + 8 + 1, labelColor);
			drawText(decodeString(leftKey), 14, 461, labelColor + 4096 + 2, index);
		}
	}

	/**
	 * Labels sit at a fixed y of 452, 28 pixels high, and are 20 pixels wider than the width
	 * passed in.
	 */
	private static void drawSoftKeyLabel(int x, int width, int color) {
		GameScreen.drawButton(graphics, color, buttonColors, x, 452, width + 20, 28, false);
	}

	/**
	 * The band always spans the full 320-pixel width, with white lines one pixel inside its top
	 * and bottom edges.
	 */
	public static void drawPanel(int x, int y, int w, int h, int color) {
		fillRect(graphics, 0, y, 320, h, color);
		Canvas2D.setColor(graphics, 16777215);
		Canvas2D.drawLine(graphics, 0, y + 1, 320, y + 1);
		Canvas2D.drawLine(graphics, 0, y + h - 2, 320, y + h - 2);
	}

	/**
	 * The view read by isInView always becomes the 320 by 480 area at the origin.
	 */
	public static void resetView(int x, int y, int w, int h, boolean fullRedraw, boolean keepAspect, boolean smooth) {
		viewX = 0;
		viewY = 0;
		designWidth = 320;
		designHeight = 480;
	}

	/**
	 * applyPendingAction calls this so that keys held before a screen change do not carry over
	 * into the new screen.
	 */
	public static void clearKeys() {
		keyMask = 0;
		for (int i = 0; i < 19; i++) {
			prevKeyStates[i] = 0;
			keyStates[i] = 0;
		}
	}

	/**
	 * Codes 19 to 23 are mapped to -1 to -5 so both code sets hit the same keyCodes entries. Key
	 * 4 is ignored on screen 0 and otherwise recorded as 35. Key 6 pauses the MIDlet but is still
	 * recorded. heldKeyCode keeps the first key that is still down.
	 */
	public void keyPressed(int key) {
		if (key == 19 || key == 20 || key == 21 || key == 22 || key == 23) {
			if (key == 19) {
				key = -1;
			}
			if (key == 20) {
				key = -2;
			}
			if (key == 22) {
				key = -4;
			}
			if (key == 21) {
				key = -3;
			}
			if (key == 23) {
				key = -5;
			}
		}

		System.out.println("key Value = " + key);

		if (key == 4) {
			if (keyCode == 0) return;
			key = 35;
		}
		if (key == 6) {
			((MIDlet) GloftBRC3.instance).notifyPaused();
		}
		if (key != -37 && key != -36 && key != -11 && key != -8 && key != -25
				&& key != -36 && key != -20 && key != -10) {
			setKeyState(true, findKeyIndex(key));
			if (heldKeyCode == 0) {
				heldKeyCode = key;
			}
		}
	}

	/**
	 * The first event goes to keyStates and the second to prevKeyStates. A third event overwrites both,
	 * so press, release, press ends as keyStates -1 and prevKeyStates 1. A negative index is ignored.
	 */
	private static void setKeyState(boolean pressed, int index) {
		if (index >= 0) {
			if (keyStates[index] == 0) {
				keyStates[index] = (byte)(pressed ? 1 : -1);
			} else if (prevKeyStates[index] == 0) {
				prevKeyStates[index] = (byte)(pressed ? 1 : -1);
			} else if (pressed) {
				prevKeyStates[index] = 1;
				keyStates[index] = -1;
			} else {
				keyStates[index] = 1;
				prevKeyStates[index] = -1;
			}
		}
	}

	/**
	 * Returns -1 for codes not in the table, and setKeyState ignores that.
	 */
	private static int findKeyIndex(int code) {
		for (int i = 0; i < 19; i++) {
			if (keyCodes[i] == code) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Key 82 is remapped to 42: it goes back from screen 13, or requests screen 13 once
	 * screenReady is set. Key 4 becomes 35 and depends on the screen: it goes back from screen 40,
	 * returns early on screen 70 at submenu level 0 without recording the release, and pauses the
	 * MIDlet on screens 2, 66 and 53. Any release resets holdTime.
	 */
	public void keyReleased(int key) {
		if (key == 19 || key == 20 || key == 21 || key == 22 || key == 23) {
			if (key == 19) {
				key = -1;
			}
			if (key == 20) {
				key = -2;
			}
			if (key == 22) {
				key = -4;
			}
			if (key == 21) {
				key = -3;
			}
			if (key == 23) {
				key = -5;
			}
		}

		if (key == 82) {
			if (keyCode == 0 || keyCode == 44 || keyCode == 51 || keyCode == 12 || keyCode == 25 || keyCode == 52) {
				return;
			}
			key = 42;
			if (keyCode == 13) {
				requestBack();
			} else if (keyCode != 2 && keyCode != 70 && screenReady) {
				requestScreenPush(13);
			}
		}

		if (key == 4) {
			key = 35;
			if (keyCode == 40) {
				requestBack();
			}
			if (keyCode == 70 && SubMenu.getLevel() == 0) {
				return;
			}
			if (keyCode != 2 && keyCode != 66 && keyCode != 53) {
				if (GameScreens.isGameScreen() && canExit && !inMenu && !finishRequested) {
					if (keyCode != 13 && keyCode != 2 && keyCode != 70 && screenReady) {
						requestScreenPush(13);
					}
				} else if (keyCode == 13) {
					currentPage = 5;
					loadRecentScores();
					loadTarget = 2;
					requestScreenClear(0);
				}
			} else {
				((MIDlet) GloftBRC3.instance).notifyPaused();
			}
		}

		setKeyState(false, findKeyIndex(key));
		if (heldKeyCode == key) {
			heldKeyCode = 0;
		}
		holdTime = 0;
	}

	private static void pressKeyMask(int mask) {
		keyMask |= mask;
	}

	private static void releaseKeyMask(int mask) {
		keyMask &= ~mask;
	}

	/**
	 * The mask bit is cleared only for slots whose second queued event is a release and whose
	 * first is not a press.
	 */
	private static void releaseStaleKeys() {
		for (int i = 0; i < 19; i++) {
			if (prevKeyStates[i] == -1 && keyStates[i] != 1) {
				releaseKeyMask(1 << i);
				prevKeyStates[i] = 0;
			}
		}
	}

	public static boolean isKeyHeld(int mask) {
		if ((keyMask & mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * wasKeyJustPressed is checked first; when it reports true, the 600 ms repeat delay is
	 * rearmed. Otherwise a key held past 600 ms fires each time repeatTimer reaches zero, and
	 * repeatTimer shrinks by frameDelta on each call that does not fire.
	 */
	public static boolean isKeyRepeating(int mask) {
		if (wasKeyJustPressed(mask)) {
			repeatTimer = 600;
			return true;
		}
		if (!(longPress = isKeyHeld(mask) && holdTime > 600)) {
			return false;
		}
		if (repeatTimer <= 0) {
			repeatTimer = 600;
			return true;
		}
		repeatTimer = (int)(repeatTimer - frameDelta);
		return false;
	}

	/**
	 * Bits in blockedMask always read as not pressed. A true result also clears touchedWidget.
	 */
	public static boolean wasKeyJustPressed(int mask) {
		if ((blockedMask & mask) != 0) {
			return false;
		}
		boolean pressed;
		if (pressed = (keyMask & mask) != 0) {
			touchedWidget = null;
		}
		return pressed;
	}

	/**
	 * Rows 0 to 4 of levelTable store pairs and later rows store triples; the second field is
	 * returned. Index 12 reads levelTable[2][5], and index 27 reads levelTable[5][7].
	 */
	public static int getLayoutValue(int index) {
		int row = index / 5;
		int col = index % 5;
		int stride = row < 5 ? 2 : 3;
		return levelTable[row][col * stride + 1];
	}

	/**
	 * menuType 0 steps through levelOrder entries 1 to 4 and other types through entries 1 to 2.
	 * Each step selects the category and queues the next screen; after the last step the choice is
	 * marked done and screen 44 or 45 is queued.
	 */
	public static void advanceLevel() {
		if (menuType == 0) {
			if (progressIndex < 4) {
				progressIndex++;
				selectCategory(levelId = levelOrder[progressIndex]);
				screenReady = false;
				lastLevel = currentCategory;
				switchScreen(61);
				return;
			}
			if (!isFirstRun()) {
				shiftScoreHistory();
				syncRecordStore(true);
			}
			choiceSelected[menuType] = true;
			switchScreen(44);
		} else {
			if (progressIndex < 2) {
				progressIndex++;
				selectCategory(levelId = levelOrder[progressIndex]);
				screenReady = false;
				loadTarget = 4;
				switchScreen(0);
				return;
			}
			choiceSelected[menuType] = true;
			switchScreen(45);
		}
	}

	public static void resetMenuColor() {
		menuColor = 0;
	}

	/**
	 * menuColor starts at currentCategory and becomes 5 for mainMode 2 or for mainMode 1 with menuType 1,
	 * and 6 for mainMode 3 or for mainMode 1 with menuType 2; the two cases cannot both hold.
	 */
	public static void updateMenuColor() {
		menuColor = currentCategory;
		int fiveFlag = (mainMode == 2 || mainMode == 1 && menuType == 1) ? 1 : 0;
		int sixFlag = (mainMode == 3 || mainMode == 1 && menuType == 2) ? 1 : 0;

		if (fiveFlag != 0) menuColor = 5;
		if (sixFlag != 0) menuColor = 6;
	}

	/**
	 * Returns the same colour as updateMenuColor but leaves menuColor at currentCategory.
	 */
	public static int computeMenuColor() {
		menuColor = currentCategory;
		int fiveFlag = (mainMode == 2 || mainMode == 1 && menuType == 1) ? 1 : 0;
		int sixFlag = (mainMode == 3 || mainMode == 1 && menuType == 2) ? 1 : 0;

		if (fiveFlag != 0) {
			return 5;
		}
		if (sixFlag != 0) {
			return 6;
		}
		return currentCategory;
	}

	/**
	 * The id is read from the even entries of levelScreenTypes. Rows 0 to 4 are searched as pairs, and a
	 * match sets the category to the row number. Rows 5 and 6 are searched as triples, and a match
	 * takes the category from the third field. If no row matches, currentCategory is left unchanged.
	 */
	public static void selectCategory(int index) {
		int id = levelScreenTypes[index << 1];
		for (int cat = 0; cat < 5; cat++) {
			for (int item = 0; item < levelTable[cat].length / 2; item++) {
				if (id == levelTable[cat][item << 1]) {
					currentCategory = cat;
					return;
				}
			}
		}
		for (int cat = 5; cat < 7; cat++) {
			for (int item = 0; item < levelTable[cat].length / 3; item++) {
				if (id == levelTable[cat][item * 3]) {
					currentCategory = levelTable[cat][item * 3 + 2];
					return;
				}
			}
		}
	}

	/**
	 * A slot that is already loaded is never replaced. The first four bytes are compared against
	 * four signatures, with MIDI as the default. Data shorter than four bytes throws, and the
	 * catch leaves the slot null. The bytes are copied into a new array.
	 */
	public static void loadSound(int index, byte[] data, int delay) {
		if (soundBlobs[index] != null)
			return;
		try {
			// Pick the MIME type from the data's header bytes
			String type = "audio/midi";
			if (data[0] == 77 && data[1] == 84
					&& data[2] == 104 && data[3] == 100) {
				type = "audio/midi";
			} else if (data[0] == 82 && data[1] == 73
					&& data[2] == 70 && data[3] == 70) {
				type = "audio/x-wav";
			} else if (data[0] == 35 && data[1] == 33
					&& data[2] == 65 && data[3] == 77) {
				type = "audio/amr";
			} else if (data[0] == 77 && data[1] == 77
					&& data[2] == 77 && data[3] == 68) {
				type = "audio/x-smaf";
			}
			soundTypes[index] = type;
			soundBlobs[index] = new byte[data.length];
			System.arraycopy(data, 0, soundBlobs[index], 0, data.length);
			soundDelays[index] = delay;
		} catch (Exception ex) {
			soundBlobs[index] = null;
		}
	}

	public static boolean isPlayerPlaying() {
		if (player == null) {
			return false;
		}
		if (player.getState() == Player.STARTED) {
			return true;
		}
		return false;
	}

	public static void playSoundEffect(int id) {
		if (!soundEffectsOn) {
			return;
		}
		playSound(id);
	}

	public static void playSoundTrack(int track, int volume) {
		if (!musicOn) {
			return;
		}
		playSound(track);
	}

	/**
	 * Sound 20 never plays. The player is reused only for a repeat of the same sound; otherwise
	 * the old one is closed and a new one is realized and prefetched. lastSound is updated even
	 * when creation failed. The 50 ms sleep blocks the calling thread.
	 */
	public static void playSound(int soundId) {
		if (soundId == 20) {
			return;
		}
		isPlayerPlaying();
		if (soundBlobs[soundId] == null) {
			return;
		}
		if (soundId != lastSound || player == null) {
			try {
				if (player != null) {
					player.close();
					player = null;
				}
				ByteArrayInputStream in = new ByteArrayInputStream(soundBlobs[soundId]);
				player = Manager.createPlayer(in, soundTypes[soundId]);
				System.out.println("s_soundType[iId]================" + soundTypes[soundId]);
				player.realize();
				player.prefetch();
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		lastSound = soundId;
		if (player == null) {
			return;
		}
		try {
			player.start();
			Thread.sleep(50L);
		} catch (Exception ex) {
		}
	}

	public static void stopMusic() {
		stopPlayer(1);
	}

	public static void stopPlayback() {
		stopPlayer(1);
	}

	/**
	 * Only negative tracks are ignored; any other value stops and closes the single shared player.
	 */
	public static void stopPlayer(int track) {
		if (track < 0)
			return;
		try {
			if (player == null)
				return;
			player.stop();
			player.close();
			player = null;
		} catch (Exception ex) {
		}
	}

	public static void clearTimers() {
		for (int i = 0; i < timers.length; i++) {
			timers[i] = 0L;
			timerActive[i] = false;
		}
	}

	/**
	 * Active timers are clamped at zero: a timer at 30 with frameDelta 50 ends at 0, not -20.
	 */
	public static void updateTimers() {
		for (int i = 0; i < timers.length; i++) {
			if (timerActive[i]) {
				timers[i] -= frameDelta;
				if (timers[i] < 0L) {
					timers[i] = 0L;
				}
			}
		}
	}

	public static void startTimer(int index, int duration) {
		timerActive[index] = true;
		timers[index] = duration;
	}

	public static long getTimer(int index) {
		return timers[index];
	}

	/**
	 * Cleared timers also count as expired, since they hold 0.
	 */
	public static boolean isTimerExpired(int index) {
		if (timers[index] <= 0L)
			return true;
		return false;
	}

	public static int getScreenFrames() {
		return screenFrames[stackDepth];
	}

	public static void resetScreenFrames() {
		screenFrames[stackDepth] = 0;
	}

	public static void clearPendingAction() {
		pendingAction = 0;
	}

	/**
	 * The request methods only record the action; applyPendingAction carries it out later. Push,
	 * replace and back also set widgetsDirty; clear and list do not.
	 */
	public static void switchScreen(int pendingArg) {
		pendingAction = 1;
		GameState.pendingArg = pendingArg;
		widgetsDirty = true;
	}

	public static void requestScreenPush(int pendingArg) {
		pendingAction = 2;
		GameState.pendingArg = pendingArg;
		widgetsDirty = true;
	}

	/**
	 * Leaving screens 10, 12 or 51 releases Canvas2D slots 0 and 2 before the pop is queued.
	 */
	public static void requestBack() {
		if (keyCode == 10 || keyCode == 12 || keyCode == 51) {
			Canvas2D.release(0);
			Canvas2D.release(2);
		}
		pendingAction = 3;
		widgetsDirty = true;
	}

	public static void requestScreenClear(int pendingArg) {
		pendingAction = 4;
		GameState.pendingArg = pendingArg;
	}

	public static void requestScreenList(int[] pendingList) {
		pendingAction = 5;
		GameState.pendingList = pendingList;
	}

	/**
	 * At most one action kind runs per call. Afterwards pendingAction is reset and prevStackTop records
	 * the new depth.
	 */
	public static void applyPendingAction() {
		if (pendingAction != 0) {
			clearKeys();
		}

		if (pendingAction == 1) {
			setScreen(pendingArg);
		}

		if (pendingAction == 2) {
			pushScreen(pendingArg);
		}

		if (pendingAction == 3) {
			popScreen();
		}

		if (pendingAction == 4) {
			resetStack(pendingArg);
		}

		if (pendingAction == 5) {
			// The first list entry resets the whole stack and the rest are pushed in order, so {0,
			// 13, 40} leaves 0 at the base with 40 on top. pushScreen skips an id equal to the
			// current one.
			resetStack(pendingList[0]);
			if (pendingList.length > 0) {
				for (int i = 1; i < pendingList.length; i++) {
					pushScreen(pendingList[i]);
				}
			}
		}

		pendingAction = 0;
		prevStackTop = stackDepth;
	}

	/**
	 * Replaces the id at the current depth without changing the depth.
	 */
	private static void setScreen(int screenId) {
		GameState.keyCode = screenId;
		stackScreens[stackDepth] = GameState.keyCode;
		screenFrames[stackDepth] = 0;
		GameScreen.setupScreen();
		screenStartMs = System.currentTimeMillis();
	}

	/**
	 * Asking for the current screen again does nothing; otherwise the stack grows by one.
	 */
	public static void pushScreen(int screenId) {
		if (GameState.keyCode == screenId) {
			return;
		}
		GameState.keyCode = screenId;
		stackDepth++;
		stackScreens[stackDepth] = GameState.keyCode;
		screenFrames[stackDepth] = 0;
		GameScreen.setupScreen();
		screenStartMs = System.currentTimeMillis();
	}

	/**
	 * Popping does not run the screen's setup; it only sets widgetsDirty so the screen below is redrawn.
	 */
	private static void popScreen() {
		stackDepth--;
		keyCode = stackScreens[stackDepth];
		widgetsDirty = true;
	}

	/**
	 * handleStateExit runs at every depth, including the base, before setScreen puts target at
	 * depth 0.
	 */
	private static void resetStack(int target) {
		while (stackDepth >= 0) {
			GameScreen.handleStateExit();
			if (stackDepth == 0)
				break;
			popScreen();
		}
		setScreen(target);
	}

	/**
	 * Renders the screen one level down, then restores the top, and returns the lower screen's id.
	 */
	public static int renderScreenBelow() {
		stackDepth--;
		int id = keyCode = stackScreens[stackDepth];
		GameScreen.renderScreen();
		stackDepth++;
		keyCode = stackScreens[stackDepth];
		return id;
	}

	// Binary search on column 1, returning column 0 of the matching row
	private static int findInTable(int key) {
		int lo = 0;
		// When no row matches, 0 is returned.
		int hi = glyphTable.length - 1;
		int mid = 0;
		while (lo <= hi) {
			mid = (lo + hi) >> 1;
			if (glyphTable[mid][1] == key)
				return glyphTable[mid][0];
			if (glyphTable[mid][1] < key)
				lo = mid + 1;
			else
				hi = mid - 1;
		}
		return 0;
	}

	/**
	 * Entries hold UTF-8 bytes; null is returned when the table or the entry is missing.
	 */
	public static String decodeString(int index) {
		if (stringTable == null || stringTable[index] == null)
			return null;
		try {
			return new String(stringTable[index], 0,
					stringTable[index].length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Only the first match is replaced: replaceFirst("a#b#", "#", "X") gives "aXb#".
	 */
	public static String replaceFirst(String text, String target, String replacement) {
		int start;
		if ((start = text.indexOf(target)) < 0) {
			return text;
		}
		String before = text.substring(0, start);
		int afterIndex = start + target.length();
		String tail = "";
		if (afterIndex < text.length()) {
			tail = text.substring(start + target.length(), text.length());
		}
		return new StringBuffer().append(before).append(replacement).append(tail).toString();
	}

	/**
	 * The placeholders in tags are filled from the player name, from string 75 plus the index
	 * of the lowest chartValues entry, and from the strings indexed by save bytes 401 and 402.
	 * Because the comparison is strict, ties keep the first index, so {5, 2, 2} selects string 76.
	 */
	public static String localize(String text) {
		String withName = replaceFirst(text, tags[0], nameBuffer);

		int bestIndex = -1;
		int bestValue = Integer.MAX_VALUE;
		for (int idx = 0; idx < chartValues.length; idx++) {
			int value = chartValues[idx];
			if (bestValue > value) {
				bestIndex = idx;
				bestValue = value;
			}
		}

		byte firstByte = saveData[401];
		byte secondByte = saveData[402];

		return replaceFirst(
				replaceFirst(
						replaceFirst(withName, tags[1], decodeString(bestIndex + 75)),
						tags[2], decodeString(firstByte + 0)),
				tags[3], decodeString(secondByte + 0));
	}

/*
 * Runs a game canvas whose state lives in static fields: a bitmap-font text routine, a fixed-size
 * byte save buffer kept in a record store, a daily unlock system and touch input routed through a
 * stack of Layer widgets. drawWrappedText both measures and draws, and the measureWidth and
 * measureHeight helpers switch off its drawing pass by clearing drawGlyphs. initSaveData builds
 * the save buffer, and syncRecordStore loads it from or writes it to the store. advanceStage marks
 * entries 336 to 370 as pending (1), and claimUnlocks later turns them into unlocked (2), limited
 * by the daily allowance that updateDayState keeps at byte 372. The pointer handlers scan widgets
 * from the last added to the first, so later widgets sit on top for hit tests.
 */
	/**
	 * In case 9 a 1 marks a slot as used. The cursor skips used slots and confirming a used slot
	 * is refused.
	 */
	public static int[] tileIds;
	public static boolean gameOver2;
	public static int lives2;
	public static int menuState2;
	public static int inputMode;
	public static int clickCount;
	public static int[] tempBuffer;
	public static int pointerMode;
	private static long pressStart;
	private static int[] charSpacing;
	private static int[] fontIndex;
	static final int[] glyphKerning = {20, 20, 20, 20, 22, 24, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
	public static int textHeight;
	/**
	 * While false, drawWrappedText skips its drawing pass and only sets textWidth and textHeight.
	 */
	public static boolean drawGlyphs;
	public static boolean noColorCodes;
	private static RecordStore recordStore;
	private static RecordEnumeration recordEnumeration;
	public static final int[][] bonusLayouts = {{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19}, {20, 21, 22, 23, 24}, {11, 13, 7, 1, 15}, {25, 26, 27, 28, 29}};
	public static int[] pickedIds;
	public static int[] pickedRows;
	public static int pickedCount;
	private static int[][] laneTable;
	public static boolean stageAdvanced;
	private static boolean exitPending;
	public static boolean keyFired;
	public static boolean zoneButtonsPlaced;
	/**
	 * Ordered by insertion; index size()-1 is the topmost widget for hit testing.
	 */
	private static Vector widgets;
	public static boolean action203Down;
	public static boolean action204Down;
	/**
	 * Set by pointerReleased when the release lands on any widget, and cleared at the end of every
	 * release.
	 */
	private static boolean clickConsumed;

	public static int drawText(String text, int x, int y, int flags, int unused)
	{
		// The last argument is ignored and lines wrap at 1000 pixels; the result is the number of
		// lines laid out.
		return drawWrappedText(text, x, y, flags, 1000);
	}

	public static int measureWidth(String text, int flags)
	{
		// With drawGlyphs false the layout loop continues before any drawing, and
		// Integer.MAX_VALUE disables wrapping, so textWidth is the widest line split only at '^'
		// or '$'; the flag is set back to true so later calls draw again.
		drawGlyphs = false;
		drawWrappedText(text, 0, 0, flags, Integer.MAX_VALUE);
		drawGlyphs = true;
		return textWidth;
	}

	public static int measureHeight(String text, int flags, int maxW)
	{
		// Same measuring pass, wrapped at maxW; textHeight is the number of lines times the font's
		// line height.
		drawGlyphs = false;
		drawWrappedText(text, 0, 0, flags, maxW);
		drawGlyphs = true;
		return textHeight;
	}

	// flags: font in bits 12-15, alignment in bits 4-7, colour in bits 0-3.
	// In the text '^' and '$' end a line, '|' followed by a digit or 'A' sets the colour.
	public static int drawWrappedText(String s, int x, int y, int flags, int maxW)
	{
		char ch;
		int breakIndex, glyph;
		if (s == null) return 0;
		int len = s.length();
		int lineStart = 0;
		int i = 0;
		int lines = 0;
		int maxUsed = 0;
		// Example: flags 0x2013 selects font slot 2 (line height glyphKerning[2], spacing
		// charSpacing[2]), alignment 16 (centred) and colour 3.
		int font = flags & 61440;
		int color = flags & 15;
		int lineH = glyphKerning[font >> 12];
		textHeight = 0;
		int align = flags & 240;
		int fontIdx = fontIndex[font >> 12];
		int lineIdx = 0;
		// Each pass lays out one line: the inner loop finds where it ends, then the glyphs from
		// lineStart up to i are drawn; the loop update moves y, textHeight and the line count down
		// by one line height.
		for(; lineStart < len; lineStart = i, y += lineH, ++lineIdx, textHeight += lineH, lines++)
		{
			// breakIndex holds the index of the last break candidate and breakWidth the line width
			// up to it; breakWidth of 0 means no candidate yet.
			breakIndex = i + 1;
			int lineWidth = 0;
			int breakWidth = 0;
			for(; i < len;)
			{
				if((ch = s.charAt(i)) == '^') {
					i++;
					break;
				}
				// A colour code consumes the '|' and the character after it and adds no width.
				if(ch == '|') {
					i += 2;
					continue;
				}
				if(ch == '$') {
					i++;
					break;
				}
				if((lineWidth += (ch >= '!' && ch <= 'z' ? (sprites[fontIdx].glyphWidth(ch - 33) + sprites[fontIdx].glyphMetrics[(sprites[fontIdx].glyphIndex[ch - 33] << 2) + 1])
				: (ch >= '\241' && ch <= '\u042F' ? (sprites[fontIdx].glyphWidth(findInTable(ch)))
				: (ch == '{' ? (sprites[fontIdx].glyphWidth(97)) : (lineWidth == 0 ? 0 : 4)))) + (ch == ' ' ? 0 : charSpacing[font >> 12])) <= maxW || (ch == ' ' || (lineWidth - charSpacing [font >> 12]) <= maxW) && (ch != ' ' || (lineWidth - 4) <= maxW))
				{
					// A space not followed by '!' or ':' becomes a break point with its own width
					// excluded; '.', '!' and ':' become break points that keep their width, so a
					// line never starts with that punctuation.
					if(ch == ' ')
					{
						char nextCh = '\0';
						if(i+1 < len)
							nextCh = s.charAt(i + 1);
						if(nextCh != '!' && nextCh != ':'){
						breakIndex = i;
						breakWidth = lineWidth - 4;
						}
					}
					else if(ch == '.'){breakIndex = i;
					breakWidth = lineWidth;}
					else if(ch == '!'){breakIndex = i;breakWidth = lineWidth;}
					else if(ch == ':'){breakIndex = i;breakWidth = lineWidth;}
					i++;
				}
				else
				{
					// On overflow with a candidate, the line is cut there and the next line starts
					// one past it; with no candidate, i is advanced so the character that crossed
					// the limit stays on this line.
					if(i > 0)
						i++;
					if(breakWidth > 0) {
						lineWidth = breakWidth;
						i = breakIndex + 1;
					}
					break;
				}
			}

			// maxUsed becomes textWidth, the widest line in the text.
			if(maxUsed < lineWidth)
				maxUsed = lineWidth;
			if(!drawGlyphs) continue;
			int drawX;
			// Alignment 32 puts the line's right edge at x, 16 centres it on x, anything else
			// starts it at x.
			if(align == 32)
				drawX = x - lineWidth;
			else
			if(align == 16)
				drawX = x - lineWidth / 2;
			else
				drawX = x;
			// The drawing pass walks the same range the layout pass accepted, stopping early at
			// '^'.
			for(int idx = lineStart; idx < i && ((glyph = s.charAt(idx)) != '^');)
				if(glyph == '|')
				{
					// '|A' selects colour 10 and '|' followed by a digit selects that digit; with
					// noColorCodes set, both characters are still skipped.
					if(!noColorCodes)
					    if(s.charAt(idx + 1) == 'A')
					        color = 10;
					    else
					        color = s.charAt(idx + 1) - 48;
					idx++;
					idx++;
				}
				else
					if(glyph == '$')
					{
						idx++;
						idx++;
					}
					else
					{
						if(glyph < 128)
						{
							// Maps characters to glyph indices: '`' to 1, '!'..'z' to code minus
							// 33 (e.g. 'A', code 65, becomes 32), '{' to 97; other ASCII only
							// moves the pen 4 pixels, or not at all at line start.
							if(glyph == '`')
								glyph = 1;
							else
								if(glyph >= '!' && glyph <= 'z')
									glyph -= 33;
								else
								    if(glyph == '{')
									glyph = 97;
								else
								{
									drawX += idx != lineStart ? 4 : 0;
									idx++;
									continue;
								}
						}
						else
						{
							if(glyph >= '\241' && glyph <= '\u042F')
									glyph = findInTable(glyph);
									else
									{
									 drawX += idx != lineStart ? 4 : charSpacing[font >> 12];
							     idx++;
									 continue;
									}
						}
						// The whole line lies above or below the 480-pixel band plus one line
						// height, so its glyphs are skipped without moving the pen.
						if(y < -lineH || y > 480+lineH)
						{
							idx++;
							continue;
						}
						// Text lines with an index from firstLine to lastLine inclusive are drawn;
						// glyphs on other lines still move the pen but are not painted.
						if(lineIdx >= firstLine && lineIdx <= lastLine)
						{
								if(!drawingPanel)
									color = 0;
								sprites[fontIdx].setPalette(color);
								sprites[fontIdx].paint(graphics, glyph, drawX, y, 0);
						}
						 // Indices 0 to 89 get the same metric offset that the layout pass added,
						 // which keeps drawn widths equal to measured ones.
						 if(glyph >= 0 && glyph <= 89) {
	                             drawX = drawX
	                                       + sprites[fontIdx].glyphWidth(glyph)
	                                       + charSpacing[font >> 12]
	                                       + sprites[fontIdx].glyphMetrics[(sprites[fontIdx].glyphIndex [glyph] << 2) + 1];
	                         } else {
	                             drawX = drawX
	                                       + sprites[fontIdx].glyphWidth(glyph)
	                                       + charSpacing[font >> 12];
	                         }

						idx++;
					}
			}

		textWidth = maxUsed;
		// Resets the font palette so later glyph drawing does not inherit the last colour code.
		sprites[fontIdx].setPalette(0);
		return lines;
	}

	/**
	 * Rebuilds a 1012-byte buffer. Bytes 398, 399, 690, 694 and 695 are copied from the previous
	 * buffer, and 694 and 695 default to 1 when there is none. Play-time counting restarts from
	 * now.
	 */
	static void initSaveData()
	{
		byte prev398 = 0;
		byte prev399 = 0;
		storedPlayMs = 0L;
		sessionStartMs = System.currentTimeMillis();
		// a few bytes survive a reset of the save data
		if(saveData != null)
		{
			prev398 = saveData[0x18e];
			prev399 = saveData[399];
		}
		tempBuffer = null;
		byte prev690 = 0;
		byte prev694 = 1;
		byte prev695 = 1;
		if(saveData != null)
		{
			prev690 = saveData[690];
			prev694  = saveData[0x2b6];
			prev695 = saveData[0x2b7];
		}
		saveData = new byte[0x3f4];
		// Bytes 336 to 370 hold one state per unlock index (0 locked, 1 pending, 2 unlocked);
		// indices 0, 5, 10, 15 and 20 start unlocked, and byte 372 (0x174) is the daily claim
		// allowance.
		saveData[336] = 2;
		saveData[341] = 2;
		saveData[346] = 2;
		saveData[351] = 2;
		saveData[356] = 2;
		saveData[0x174] = 2;
		saveData[86] = 70;
		saveData[94] = 100;
		saveData[0x18b] = 0;
		saveData[0x18e] = prev398;
		saveData[399] = prev399;
		saveData[0x2b2] = prev690;
		saveData[0x2b6] = prev694;
		saveData[0x2b7] = prev695;
		// Bytes 404 to 508 all start at 7.
		for(int i = 0; i < 105; i++)
			saveData[i + 404] = 7;

		// The buffer is zeroed here, so updateDayState inside storeDateTime sees a stored day
		// number of 0, treats today as a new day and sets the allowance to 2.
		storeDateTime();
		loadRecentScores();
	}

	private static void storeDateTime()
	{
		Calendar calendar;
		// MONTH is zero-based; HOUR and AM_PM are turned into 24-hour time: 12 PM stays 12, 12 AM
		// becomes 0, and 3 PM becomes 15.
		int year = (calendar = Calendar.getInstance(TimeZone.getDefault())).get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour12 = calendar.get(Calendar.HOUR);
		int ampm = calendar.get(Calendar.AM_PM);
		int hour24 = hour12;
		if (hour12 == 12 && ampm == 1)
			hour24 = hour12;
		else
			if (hour12 == 12 && ampm == 0)
				hour24 = 0;
			else
				if (ampm == 1)
					hour24 += 12;
		int minute = calendar.get(Calendar.MINUTE);
        // Runs before the stored date is overwritten, so it compares today with the previous save.
        updateDayState();
		MathUtil.writeShort(saveData, 330, year);
		saveData[332] = (byte)month;
		saveData[333] = (byte)day;
		saveData[334] = (byte)hour24;
		saveData[335] = (byte)minute;
	}

	private static int updateDayState()
	{
		Calendar calendar;
		// Day numbers use year*365 + month*30 + day. A stored date later than today sets the
		// allowance to 0, an earlier one resets it to 2, and the same date keeps the current
		// value.
		int todayDays = (calendar = Calendar.getInstance(TimeZone.getDefault())).get(Calendar.YEAR) * 365 + calendar.get(Calendar.MONTH) * 30 + calendar.get(Calendar.DAY_OF_MONTH);
		int savedDays = MathUtil.readShort(saveData, 330) * 365 + saveData[332] * 30 + saveData[333];
		if(todayDays < savedDays)
		{
			saveData[0x174] = 0;
			return 0;
		}
		if(todayDays > savedDays)
		{
			saveData[0x174] = 2;
			return 2;
		} else
		{
			return saveData[0x174];
		}
	}

	static void setSlotValue(int slot, int value)
	{
		// Slots are 2 bytes apart from offset 0x13d (317); slot 3 is at offset 323.
		MathUtil.writeShort(saveData, 0x13d + (slot << 1), value);
	}

	static int getSlotValue(int slot)
	{
		return MathUtil.readShort(saveData, 0x13d + (slot << 1));
	}

	static void shiftScoreHistory()
	{
		// History rows are 10 bytes (five values 2 bytes apart) from offset 3; eight rows end at
		// offset 83, which holds the row count. When full, rows 1 to 7 shift down, the oldest is
		// dropped and chartValues goes into row 7; otherwise it is appended and the count grows.
		if(saveData[0x53] >= 8)
		{
			saveData[0x53] = 8;
			for(int i = 0; i < 7; i++)
				System.arraycopy(saveData, 3 + (i + 1) * 10, saveData, 3 + i * 10, 10);

			for(int i = 0; i < 5; i++)
				MathUtil.writeShort(saveData, 3 + (saveData[0x53] - 1) * 10 + (i << 1), chartValues[i]);
		} else
		{
			for(int i = 0; i < 5; i++)
				MathUtil.writeShort(saveData, 3 + saveData[0x53] * 10 + (i << 1), chartValues[i]);
			saveData[0x53]++;
		}
	}

	static boolean isFirstRun()
	{
		if(saveData[327] == 0)
			return true;
		else
			return false;
	}

	public static void loadRecentScores()
	{
		chartValues = new int[5];
		// Reads the newest row (count minus 1); with an empty history it reads row 0.
		for(int i = 0; i < 5; i++)
			if(saveData[0x53] == 0)
				chartValues[i] = MathUtil.readShort(saveData, 3 + saveData[0x53] * 10 + (i << 1));
			else
				chartValues[i] = MathUtil.readShort(saveData, 3 + (saveData[0x53] - 1) * 10 + (i << 1));

	}

    public static boolean isUnlocked(int index)
    {
        if(saveData[index + 336] == 2)
            return true;
        else
            return false;
    }

	private static boolean isAvailable(int index)
	{
		if(saveData[index + 336] >= 1)
			return true;
		else
			return false;
	}

	public static boolean isEarlyGame()
	{
		if(saveData[327] < 5)
			return true;
		else
			return false;
	}

	public static boolean isLateGame()
	{
		if(saveData[327] >= 5)
			return true;
		else
			return false;
	}

	public static boolean claimUnlocks()
	{
		// Refreshes the allowance first, so a new calendar day restores two claims.
		updateDayState();
		if(saveData[0x174] == 0)
		{
			pickedCount = 0;
			return false;
		}
        pickedCount = 0;
		// Promotes pending entries in index order. Indices below 25 map to row i/5 and column i%5
		// of bonusLayouts, and 25 to 34 to rows 5 and 6 (e.g. 27 gives row 5, column 2). Each
		// claim uses one allowance, and the loop stops when none is left.
		for(int i = 0; i < 35; i++)
			if(saveData[i + 336] == 1)
			{
				saveData[i + 336] = 2;
				if(i < 25)
				{
					pickedIds[pickedCount] = bonusLayouts[i / 5][i % 5];
					pickedRows[pickedCount] = i / 5;
				} else
				{
                    pickedIds[pickedCount] = bonusLayouts[5 + (i - 25) / 5][(i - 25) % 5];
					pickedRows[pickedCount] = 5 + (i - 25) / 5;
				}
				pickedCount++;
				saveData[0x174]--;
				if(saveData[0x174] == 0)
					break;
			}

		syncRecordStore(true);
		if(pickedCount > 0)
			return true;
		else
			return false;
	}

	public static void advanceStage()
	{
		// stageAdvanced lets the stage advance run only once per test; the main menu's Test entry clears it.
		if(stageAdvanced)
			return;
		stageAdvanced = true;
		if(menuType == 0)
		{
			// Progress byte 327 counts up to 26. Every laneTable cell equal to the current
			// progress marks index row*5+col+1 as pending if it is still locked.
			if(saveData[327] < 26)
			{
				for(int row = 0; row < 5; row++)
					for(int col = 0; col < 4; col++)
						if(laneTable[col][row] == saveData[327] && !isAvailable(row * 5 + col + 1))
							saveData[336 + row * 5 + col + 1] = 1;

			}
			if(saveData[327] < 26)
				saveData[327]++;
		}
		if(menuType == 1)
		{
			// Bytes 328 and 329 count up to 5 and mark indices 25+n and 30+n pending (offsets
			// 361+n and 366+n).
			if(saveData[328] < 5 && !isAvailable(25 + saveData[328]))
				saveData[361 + saveData[328]] = 1;
			if(saveData[328] < 5)
				saveData[328]++;
		}
		if(menuType == 2)
		{
			if(saveData[329] < 5 && !isAvailable(30 + saveData[329]))
				saveData[366 + saveData[329]] = 1;
			if(saveData[329] < 5)
				saveData[329]++;
		}
		loadRecentScores();
		// Score thresholds mark entries in column i: a chart value of 500 passes 250 and 450,
		// making indices i*5+1 and i*5+2 pending.
		for(int i = 0; i < chartValues.length; i++)
		{
			if(chartValues[i] > 250 && !isAvailable(i * 5 + 1))
				saveData[336 + i * 5 + 1] = 1;
			if(chartValues[i] > 450 && !isAvailable(i * 5 + 2))
				saveData[336 + i * 5 + 2] = 1;
			if(chartValues[i] > 650 && !isAvailable(i * 5 + 3))
				saveData[336 + i * 5 + 3] = 1;
			if(chartValues[i] > 850 && !isAvailable(i * 5 + 4))
				saveData[336 + i * 5 + 4] = 1;
		}

		syncRecordStore(true);
	}

	static void resetProgress()
	{
		// Unlocks all 35 entries and sets progress byte 327 to 5, which makes isLateGame true.
		exitPending = !exitPending;
		for(int i = 0; i < 35; i++)
			saveData[i + 336] = 2;

		saveData[0x147] = 5;
		syncRecordStore(true);
	}

	static void syncRecordStore(boolean save)
	{
		try
		{
			// Opens or creates the store "BC3"; an empty store first receives a freshly built
			// buffer.
			recordEnumeration = (recordStore = RecordStore.openRecordStore("BC3", true)).enumerateRecords(null, null, false);
			int recId = 0;
			if(!recordEnumeration.hasNextElement())
			{
				initSaveData();
				recordStore.addRecord(saveData, 0, saveData.length);
			}
			if(save)
			{
				storeDateTime();
				// Writes accumulated play time at 0x2a9: storedPlayMs plus the milliseconds since
				// sessionStartMs.
				MathUtil.writeLong(saveData, 0x2a9, storedPlayMs + System.currentTimeMillis() - sessionStartMs);
				if(recordEnumeration.hasNextElement())
				{
					recId = recordEnumeration.nextRecordId();
					recordStore.setRecord(recId, saveData, 0, saveData.length);
				}
			} else
			if(recordEnumeration.hasNextElement())
			{
				recId = recordEnumeration.nextRecordId();
				// Loads the first record into the existing buffer; a stored year of 0 falls back
				// to today's date for savedYear, savedMonth and savedDay.
				recordStore.getRecord(recId, saveData, 0);
				savedYear = MathUtil.readShort(saveData, 330);
				savedMonth = saveData[332];
				savedDay = saveData[333];
				if(savedYear == 0)
				{
					Calendar calendar;
					savedYear = (calendar = Calendar.getInstance(TimeZone.getDefault())).get(Calendar.YEAR);
					savedMonth = calendar.get(Calendar.MONTH);
					savedDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
				storeDateTime();
				loadRecentScores();
			}
			recordStore.closeRecordStore();
			recordEnumeration.destroy();
			recordStore = null;
			recordEnumeration = null;
		}
		catch(Exception ex)
		{
			// Any failure while opening, reading or writing ends the call silently, leaving
			// saveData as it stood.
			return;
		}
	}

	 protected void pointerPressed(int x, int y) {
		System.out.println("pointerPressed(++++++++++++++++++++++");
	    // keyCode 69 sets inputMode to 8 on press, and pointerReleased sets it to 3.
	    if (keyCode == 69)
	      inputMode = 8;
	    if (inputLocked) {
	      return;
	    }
	    if (keyCode == 70) {
	      Config.press(x, y);
	    }

	    Layer hit = null;
	    // Only the topmost widget under the point reacts. Ids 201 and 202 start a blink timed from
	    // animTick; every other id, including 203 to 206 after setting their down flags, becomes
	    // touchedWidget.
	    for (int i = widgets.size() - 1; i >= 0; i--) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if (layer.contains(x, y)) {
	        hit = layer;
	        if (hit.id == 203) {
	          action203Down = true;
	        }
	        if (hit.id == 204) {
	          action204Down = true;
	        }
	        if (hit.id == 205) {
	          action205Down = true;
	        }
	        if (hit.id == 206) {
	          action206Down = true;
	        }
	        if (hit.id == 201) {
	          leftSoftKeyTouched = true;
	          pressStart = animTick;
	        }
	        else
	        {
	          if (hit.id == 202) {
	            rightSoftKeyTouched = true;
	            pressStart = animTick;
	          }
	          else
	          {
	            touchedWidget = hit;
	          }
	        }
	        return;
	      }
	    }
	  }

	  protected void pointerReleased(int x, int y)
	  {
	    if (keyCode == 69)
	      inputMode = 3;
	    if (keyCode == 70 || keyCode == 72) {
	      Config.release(x, y);
	    }

	    // Unlike press, every widget under the point is examined, not just the topmost.
	    keyFired = true; int i = widgets.size() - 1;

	    while (i >= 0) {
	      Layer layer = (Layer)widgets.elementAt(i);

	      boolean inside = layer.contains(x, y);
	      if ((layer.x == 167) && (layer.y == 100) && (layer.height == 35) && (layer.width == 35)) {
	        System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAa");
	      }
	      if (inside) {
	        // Hits other than 203 to 206 lock input for 201 and 202, or else set widgetTapped;
	        // keyCodes 54, 55, 56 and widget ids 2049 and 516 clear it again.
	        if ((layer.id != 203) && (layer.id != 204) && (layer.id != 205) && (layer.id != 206)) {
	          if ((layer.id == 201) || (layer.id == 202))
	          {
	            inputLocked = true;
	          }
	          else widgetTapped = true;
	          if ((keyCode == 55) || (keyCode == 56) || (keyCode == 54) || (layer.id == 2049) || (layer.id == 516))
	            widgetTapped = false;
	        }
	        clickConsumed = true;
	        i--;
	      }
	      else {
	        // In keyCode 57, each missed widget other than 201 sends a synthetic -5 press and
	        // release unless pointerMode is 2.
	        if ((keyCode == 57) && (layer.id != 201))
	        {
	          if (pointerMode != 2)
	          {
	            keyPressed(-5);
	            keyReleased(-5);
	            widgetTapped = false;
	          }
	        }
	        i--;
	      }
	    }
	    // These key codes turn any release into a -5 key event and clear the widget list.
	    if ((keyCode == 3) || (keyCode == 12) || (keyCode == 11) || (keyCode == 61) || (keyCode == 68))
	    {
	      keyPressed(-5);
	      keyReleased(-5);
	      widgetTapped = true;
	      System.out.println("Hu hasjkfhalskjdfhlasjhdf;asjkhdf;");
	      clearWidgets();
	    }
	    if ((keyCode == 37) && (!clickConsumed))
	    {
	      keyPressed(-5);
	      keyReleased(-5);
	    }
	    if ((keyCode == 60) || (keyCode == 45) || (keyCode == 25) || (keyCode == 44) || (keyCode == 59))
	    {
	      // A release that hit a widget still sends key 53 when menuState2 is 1 (or, for keyCode
	      // 53, when clickCount is below 2).
	      if (menuState2 == 1)
	        clickConsumed = false;
	      if (!clickConsumed) {
	        keyPressed(53);
	        keyReleased(53);
	      }
	    }
	    if (keyCode == 53)
	    {
	      if (clickCount < 2)
	        clickConsumed = false;
	      if (!clickConsumed) {
	        keyPressed(53);
	        keyReleased(53);
	      }
	    }
	    if ((keyCode == 58) && (pointerMode != 1))
	    {
	      keyPressed(-5);
	      keyReleased(-5);
	      widgetTapped = true;
	      System.out.println("Hu huhuhuhuhuh");
	      clearWidgets();
	    }
	    clickConsumed = false;
	  }

	  protected void pointerDragged(int x, int y)
	  {
	    if (inputLocked)
	      return;
	    if (keyCode == 70) {
	      Config.drag(x, y);
	    }

	    Layer hit = null;
	    // Drag scans every widget. A 201 or 202 hit restarts its blink and stops the scan; for the
	    // listed key codes, later (lower) hits overwrite touchedWidget, so the bottommost one wins.
	    widgetTapped = false;
	    int i = widgets.size() - 1;
	    while (i >= 0) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if (layer.contains(x, y))
	      {
	        hit = layer;
	        if (hit.id == 201) {
	          leftSoftKeyTouched = true;
	          pressStart = animTick;
	          break;
	        }
	        if (hit.id == 202) {
	          rightSoftKeyTouched = true;
	          pressStart = animTick;
	          break;
	        }

	        if ((keyCode == 2) || (keyCode == 51) || (keyCode == 50) || (keyCode == 73) || (keyCode == 13) || (keyCode == 40) || (keyCode == 57) || (keyCode == 67))
	        {
	          touchedWidget = hit;
	        }
	      }
	      else {
	        if (layer.id >= 201) {
	          widgetTapped = false;
	        }
	      }
	      i--;
	    }
	  }

	   public static void addWidget(int x, int y, int width, int height, int id, boolean inTopRow)
	  {
	    Layer layer = null;

	    // Item widgets are given in the lists' coordinates, 160 above the screen (drawCell draws
	    // at y + 160); 201, 202 and 207 are given on the screen. Appending puts it on top for hit
	    // tests, and touchedWidget is cleared.
	    if ((id == 201) || (id == 202) || (id == 207)){
	      layer = new Layer(x, y, width, height, id, inTopRow);
	    }
	    else
	    {
	      layer = new Layer(x, y + 160, width, height, id, inTopRow);
	    }
	    widgets.addElement(layer);
	    touchedWidget = null;
	  }

	  public static void clearWidgets()
	  {
	    zoneButtonsPlaced = false;
	    widgets.removeAllElements();
	    System.gc();
	  }

	  public static void removeWidget(int x, int y, int height, int width, int id)
	  {
	    // The third, fourth and fifth arguments are compared with layer.height, layer.width and
	    // layer.id; only the topmost match is removed.
	    for (int i = widgets.size() - 1; i >= 0; i--) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if ((layer.x != x) || (layer.y != y) || (layer.height != height) || (layer.width != width) || (layer.id != id))
	        continue;
	      widgets.removeElementAt(i);
	      return;
	    }
	  }

	  public static void removeWidgetById(int id)
	  {
	    // Removes only the most recently added widget with this id, then returns.
	    for (int i = widgets.size() - 1; i >= 0; i--) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if (layer.id != id)
	        continue;
	      widgets.removeElementAt(i);
	      return;
	    }
	  }



/*
 * Runs one whole frame of the game each time the canvas is painted. First it replays delayed
 * soft-key presses, turns queued key events into the key mask and moves the transition overlay.
 * Then it dispatches on keyCode, the id of the current screen, to that screen's update step:
 * menus, the many minigames, the result overlay, dialogs and record screens. Last come the pause
 * button, the finish-screen request held in finishRequested and the overlay slide-out. Everything lives in
 * static fields shared with GameScreen, GameScreens, StageLoader and GameLogic. Screen ids are
 * stacked in stackScreens at stackDepth, and screenFrames at the same index is a frame counter for
 * that stack entry.
 */
	/**
	 * Re-entrancy guard. paint returns at once while it is true, and it is cleared after the try
	 * block so that an exception cannot leave it set.
	 */
	private static boolean painting;
	// State that the frame update reads and no file declares: the confirm dialog's two label
	// sets (Yes 72 / No 73), and the quiz steps: question shown, answer shown, done.
	public static int[] confirmLabels = {72, 73};
	public static int[] altLabels = {72, 73};
	public static final int quizShowState = 1, quizAnswerState = 2, quizDoneState = 3;
	public static int questionPick;
	public static int touchDuration;
	public static int touchX;
	public static int lastTouchX;
	public static boolean cheatOn;
	// Completion per category on the stage select (screen 5); 100 everywhere shows banner 244.
	public static int[] stageProgress = new int[5];
	public static int restartCoins;
	public static int recordIndex;
	// Help opened from the pause menu returns there (as dialogFromPause does for dialog 40).
	public static boolean helpFromPause;
	// Pending paged messages still to show after the current one (screen 53).
	public static int pendingMessages;
	// Minigame round state read only by this update.
	public static boolean touchButtonsPlaced;
	public static int verdictFrames;
	public static boolean timerLatch;
	public static int pairInterval, latchDelay;
	public static boolean thicknessGrowing, radiusGrowing;

	/**
	 * Case 9 confirms the slot under the cursor: it becomes the selected item that
	 * GameScreen.findSelectedSlot() then looks up.
	 */
	static void highlightSlot(int slot) {
		selectedIndex = slot;
	}
	public static int scaleMax = 4096;
	public static boolean optionFlag = false;
	public static boolean secondaryFlag = false;
	/**
	 * Computed once at class initialisation. Later writes to scaleMax do not change it.
	 */
	public static int scaleRange = GameState.scaleMax - GameState.fixedStep;
	public static int transitionStep;
	public static int cursorX;
	public static int selectedEntry;
	public static int cursorY;
	public static boolean inputLocked;
	public static int transitionPhase;
	/**
	 * Sixteen values read four at a time, giving four entries.
	 */
	public static final int[] hotspotRects = {120, 28, 1, 1, 175, 39, 1, 1, 182, 28, 1, 1, 125, 78, 2, 1};
	public static int[] columnOffsets;
	public static int menuDepth;
	public static boolean dialogFromPause;
	/**
	 * One flag per option, three in all.
	 */
	public static boolean[] optionFlags = new boolean[3];
	static long pauseTime;
	public static int marginLeft;
	public static int marginTop;
	public static int roundResult;
	public static int sessionCount;
	public static ObjectPool spriteSheetA;
	/**
	 * Replaced with a new pool by createButtons and createCrossButtons, sized from levelIndex.
	 */
	public static ObjectPool spriteSheetB;
	public static ObjectPool spriteSheetC;
	public static int loadTarget;
	public static int[][] boardCells;
	public static int[] pathState;
	public static boolean topMenuFocused;
	public static int[] levelOrder;
	public static int[][] categoryItems;
	public static int[] categoryState;
	public static int[][] stageItems;
	public static int[] stageState;
	public static int[][] difficultyItems;
	public static int[] difficultyState;
	public static int targetValue;
	public static int enteredNumber;
	public static int digitLimit;
	public static int digitCount;
	public static int timeLeft;
	public static int cursorCol;
	public static int cursorRow;
	public static int sumBase;
	public static int[] slotOrderMap;
	/**
	 * Maps a slot to the index used in slotOrderMap. A negative entry means the slot takes no part
	 * in the reachability check of case 9.
	 */
	public static int[] answerOrder;
	public static int scoreIndex;
	public static String titleText;
	public static boolean introPlaying;
	public static int introTimer;
	public static boolean introStepReady;
	public static int introStep;
	public static int bannerX;
	public static int bannerY;
	public static int bannerFrame;
	public static int currentTrack;
	public static int resultState;
	public static int stateTimeout = 30;
	public static boolean keepState;
	public static int resultDelay;
	public static int[][] pauseItems;
	public static int[] pauseState;
	public static boolean mazeRestored;
	public static SpriteActor activeSprite;
	public static int phaseTimer;
	public static int raceTimer;
	public static int speedStop;
	public static int speedFast;
	public static int speedSlow;
	public static int speedIdle;
	public static int leadThreshold;
	public static int boostCount;
	public static int finishLine;
	public static int cameraY;
	public static int targetSlot;
	public static int chosenDirection;
	public static int[][] bonusTable;
	public static long bonusTimer;
	public static int hitStreak;
	public static int viewHalfSize;
	public static int viewCenterX;
	public static int viewCenterY;
	public static int viewVelX;
	public static int viewVelY;
	public static int[] tokenValues;
	public static int stackTokenValue;
	public static int flashRow;
	public static int[] cardValues;
	public static int orderPos;
	public static int[] cardMap;
	/**
	 * 1 once a card has been turned in case 19. Turned cards lose their touch widget and cannot be
	 * picked again.
	 */
	public static int[] cardOpened;
	public static int[] expectedOrder;
	public static int orderLength;
	public static int wrongCard;
	public static int camelCount;
	public static int currentCode;
	public static int chosenIndex;
	public static int[][] codeTable;
	public static int codeState;
	public static int timeLimit;
	public static int[] cardOrder;
	public static int cardIndex;
	public static int numberRevealFrames;
	public static int pressedDigit;
	public static int pauseTimer;
	/**
	 * One row per domino. Column 8 is its fall state from 0 (standing) to 4 (down). Columns 6 and
	 * 7 hold the ids of the dominoes it knocks over, and column 5 marks the ones that count toward
	 * dominoTarget.
	 */
	public static int[][] dominoes;
	public static int[] dominoChoices;
	public static int dominoTarget;
	public static int dominoFallen;
	public static int frameX;
	public static int frameY;
	public static int frameWidth;
	public static int frameHeight;
	public static int frameMinY;
	public static int frameMaxY;
	public static int settleCounter;
	public static boolean ratingScreenSeen;
	public static int boardX;
	public static int resultY;
	public static int expectedValue;
	public static int defaultTarget;
	public static int choiceCursor;
	public static int confirmTimer;
	public static int puzzleCols;
	public static int puzzleRows;
	public static int[] items;
	public static int[] prevItems;
	public static int puzzleSolved;
	public static int[] answerSlots;
	public static int queueIndex;
	public static int confirmDelay;
	public static int targetCount;
	public static int livesLeft;
	public static int switchCount;
	/**
	 * Pairs of indices into cells for each switching cell, read as pathPoints[2i] and
	 * pathPoints[2i+1].
	 */
	public static int[] pathPoints;
	public static boolean regenerate;
	public static int curRow;
	public static int curCol;
	public static int[] targetRows;
	public static int[] targetCols;
	static int prevRow;
	static int prevCol;
	static int moveCooldown;
	public static boolean moveFlag;
	public static int answerSlot;
	public static String[] menuTexts;
	public static int wordRevealFrames;
	public static int correctIndex;
	public static char[] operatorTable;
	public static Vector tokens;
	public static int stackSize;
	/**
	 * Values the player has pushed in case 36. The expression is built once the stack is full.
	 */
	public static int[] stackValues;
	public static int expectedResult;
	public static boolean tokenMode;
	public static int compareOp;
	public static int compareValue;
	/**
	 * Which token fed each stackValues entry in token mode, so the same token cannot be pushed
	 * twice.
	 */
	public static int[] stackTokens;
	public static int extraTimeCounter;
	static int maxThickness;
	static int minThickness;
	static int phase;

	/**
	 * Called by the platform for every repaint. Each call does one full update step and leaves the
	 * drawing of screen contents to the helpers it calls. Nothing happens once gameRunning has been
	 * cleared, which dialog 65 in case 40 does.
	 */
	public void paint(Graphics g) {
		if (!gameRunning) {
			return;
		}
		if (painting) {
			return;
		}
		painting = true;
		graphics = g;
		try {
			// A soft-key press can be recorded and replayed about 10 frames later as a full press
			// and release of codes -7 (right) and -6 (left). widgetTapped is then set, so screens
			// treat the replay like a touch confirmation.
			if ((pressStart != 0L || inputLocked) && animTick - 10L > pressStart) {
				pressStart = 0L;
				inputLocked = false;
				if (rightSoftKeyTouched) {
					keyPressed(-7);
					keyReleased(-7);
					rightSoftKeyTouched = false;
				}
				if (leftSoftKeyTouched) {
					keyPressed(-6);
					keyReleased(-6);
					leftSoftKeyTouched = false;
				}
				widgetTapped = true;
			}
			frameStartMs = System.currentTimeMillis();
			// Advances the frame counter of the current stack entry. Many screens time animations
			// and input delays from this value.
			screenFrames[stackDepth]++;
			// Called only for its side effect, since the value it returns is thrown away.
			MathUtil.randomRange(0, 10000);
			// touchDuration starts again from zero whenever no touch is active and otherwise adds
			// the frame's delta.
			if (!touchActive) {
				touchDuration = 0;
			}
			touchDuration = (int) (touchDuration + frameDelta);
			lastTouchX = touchX;
			// keyStates holds one slot per key, 19 in all. A 1 means pressed and a -1 means
			// released, and each becomes bit 1 << i of the key mask. So every mask this method
			// tests uses bits 0 to 18, with 1 << 18 = 262144 the largest single bit. Slots are
			// zeroed once consumed.
			for (int i = 0; i < 19; i++) {
				if (keyStates[i] == 1) {
					pressKeyMask(1 << i);
					keyStates[i] = 0;
				} else if (keyStates[i] == -1) {
					releaseKeyMask(1 << i);
					keyStates[i] = 0;
				}
			}
			// prevKeyStates only ever reports presses here, and nothing here releases them.
			for (int i = 0; i < 19; i++) {
				if (prevKeyStates[i] == 1) {
					pressKeyMask(1 << i);
					prevKeyStates[i] = 0;
				}
			}
			// slide the transition overlay in while it is still above its resting position
			boolean fadingIn = listItems != null && pendingAction == 0 && offsetY < 0;
			// Once offsetY passes zero after a 24-pixel step, it is pinned at 0 and the transition
			// counters are reset, which ends the slide-in.
			if ((fadingIn || isSpecialScreen() && offsetY < 0 && pendingAction == 0) && (offsetY += 24) > 0) {
				offsetY = 0;
				transitionStep = 0;
				transitionPhase = 0;
			}
			// Keeps the id of the screen that was active when the frame started.
			frameScreen = keyCode;
			// The labelled block lets the gate checks below skip the whole screen update with
			// break update.
			update: {
				// Screens update only while the overlay is not sliding out, or while it is sliding
				// in.
				if (!overlayClosing || fadingIn) {
					if (screenReady && keyCode != 10 && keyCode != 7 && keyCode != 11 && keyCode != 12
							&& keyCode != 13 && keyCode != 25 && keyCode != 0) {
						if (!canExit) {
							// On screens that need confirmation before play, keys are swallowed
							// for 2 seconds after screenStartMs. Only a press of mask 1040 after
							// that sets canExit and widgetsDirty, which lets the screen run on later
							// frames.
							if (System.currentTimeMillis() - screenStartMs < 2000L) {
								clearKeys();
							}
							if (wasKeyJustPressed(1040)) {
								canExit = true;
								widgetsDirty = true;
								clearKeys();
							}
							break update;
						}
						// The intro screen 10 must have finished before any gameplay screen runs.
						if (!introDone && !introPlaying) {
							pushScreen(10);
							break update;
						}
						// inMenu is set by the end-of-session screen 12. Without ratingScreenSeen and
						// with mainMode at 0, 2 or 3, screen 25 is pushed first. Otherwise the
						// session ends through finishRequested.
						if (inMenu) {
							if (!ratingScreenSeen && (mainMode == 0 || mainMode == 2 || mainMode == 3)) {
								pushScreen(25);
								break update;
							}
							finishRequested = true;
							inMenu = false;
							break update;
						}
					}
					// Forgets the current music track once it has stopped playing.
					if (screenReady && currentTrack >= 0 && !isPlayerPlaying()) {
						currentTrack = -1;
					}
					screen: switch (keyCode) {
					// Each case is the per-frame update of one screen id. Cases that run a round
					// usually share a pattern. widgetsDirty rebuilds touch widgets, and dialogOpen, set
					// by the result overlay, sets up the next round. gameMode holds the round's
					// phase, roundResult goes to 1 or -1 and pushes screen 11, and checkTimeUp()
					// pushes screen 12.
					case 0:
						GameScreens.loadResources();
						break;
					// Logo screen. After 50 frames it sets finishRequested, and the block after the switch
					// then leaves the screen.
					case 1:
						System.out.println("Game2.On_Logo_Update()+++++++++++");
						if (screenFrames[stackDepth] >= 50) {
							finishRequested = true;
						}
						break;
					// Main menu with two rows of entries: boardCells on top and bottomMenuItems below.
					// topMenuFocused says which row has focus. Index 8 and index 11 of each entry
					// are reset to their defaults every frame and then overwritten for the
					// selected entry.
					case 2:
						if (widgetsDirty) {
							GameScreen.buildMenuButtons();
						}
						menuType = 0;
						menuColor = 0;
						currentCategory = 0;
						mainMode = 0;
						dialogFromPause = false;
						// Entries 2 and 3 of the lower row keep their own values instead of the
						// defaults.
						for (int i = 0; i < bottomMenuItems.length; i++) {
							if (i != 2 && i != 3) {
								bottomMenuItems[i][8] = 0;
								bottomMenuItems[i][11] = 4096;
							} else {
								bottomMenuItems[i][8] = 4;
								bottomMenuItems[i][11] = 4100;
							}
						}
						for (int i = 0; i < boardCells.length; i++) {
							boardCells[i][8] = 0;
							boardCells[i][11] = 4096;
						}
						// Board entry 1 gets its special values whenever its column 2 is 0, both
						// before and after the selection is applied.
						if (boardCells[1][2] == 0) {
							boardCells[1][8] = 7;
							boardCells[1][11] = 4103;
						}
						// tutorialStep works as a tutorial step counter. It moves from 0 to 1 on first
						// run and from 4 to 5 with message 429, but only once the overlay is fully
						// in.
						if (tutorialStep == 0 && isFirstRun() && offsetY == 0) {
							tutorialStep = 1;
						}
						if (tutorialStep == 4 && offsetY == 0) {
							tutorialStep = 5;
							GameScreen.showMessage(429, 0, 0, true);
						}
						// A touch on an item widget (id below 201) moves focus to the row that
						// widget belongs to.
						if (touchedWidget != null && touchedWidget.id < 201) {
							topMenuFocused = touchedWidget.inTopRow;
						}
						if (topMenuFocused) {
							GameScreen.load(boardCells, topMenuState);
							if (touchedWidget != null && touchedWidget.id < 201) {
								if (selectedEntry != touchedWidget.id || forceClickSound) {
									playSoundEffect(20);
								}
								selectedEntry = touchedWidget.id;
							}
							// updateList() returning 1 or -1 jumps focus to the other row. Entry
							// 9 of each row's state array records the position in both rows, so
							// the next row starts at its last or first entry.
							int scroll = GameScreen.updateList();
							if (scroll == 1) {
								topMenuState[9] = selectedEntry = boardCells.length - 1;
								pathState[9] = 0;
								topMenuFocused = false;
							}
							if (scroll == -1) {
								selectedEntry = 0;
								topMenuState[9] = 0;
								pathState[9] = bottomMenuItems.length - 1;
								topMenuFocused = false;
							}
							if (topMenuFocused) {
								boardCells[selectedEntry][8] = 0;
								boardCells[selectedEntry][11] = 4096;
								if (touchedWidget != null && touchedWidget.id < 201) {
									forceClickSound = false;
								}
								boardCells[selectedEntry][8] = 9;
								boardCells[selectedEntry][11] = 4103;
								if (boardCells[1][2] == 0) {
									boardCells[1][8] = 7;
									boardCells[1][11] = 4103;
								}
								GameScreen.clearOtherSelections(boardCells, selectedEntry, 4);
								GameScreen.clearOtherSelections(bottomMenuItems, -1, 4);
								// Runs the short press animation started elsewhere. See
								// frameCounter.
								if (frameCounter != 0) {
									if (++frameCounter == 2) {
										boardCells[selectedEntry][4] = 3;
									}
									if (frameCounter == 4) {
										boardCells[selectedEntry][4] = 0;
										frameCounter = 0;
									}
								}
								if (frameCounter == 0) {
									frameCounter = 0;
								}
							}
							// An entry is confirmed by mask 1040 or by a touch on an item widget,
							// and in both cases only if GameLogic.isUnlocked allows the selected
							// tab. Top tab 0 starts play mode mainMode 1: on first run at once,
							// otherwise through mode menu 41. Top tab 1 opens menu 41 with mainMode
							// 0.
							if (wasKeyJustPressed(1040) && GameLogic.isEntryEnabled(selectedEntry) || widgetTapped
									&& touchedWidget != null && touchedWidget.id < 201
									&& GameLogic.isEntryEnabled(selectedEntry)) {
								GameScreen.resetScreen();
								if (selectedEntry == 0) {
									stageAdvanced = false;
									mainMode = 1;
									if (isFirstRun()) {
										GameScreen.initSession();
										advanceLevel();
									} else {
										pushScreen(41);
									}
								}
								if (selectedEntry == 1) {
									mainMode = 0;
									pushScreen(41);
								}
							}
						} else {
							// Lower row. It mirrors the top row, but entries 2 and 3 keep their
							// index 8 values and entries whose column 2 is 0 keep their index 11.
							// Entries whose column 1 is 0 get the value 4135.
							GameScreen.load(bottomMenuItems, pathState);
							if (touchedWidget != null && touchedWidget.id < 201) {
								// A lower widget's id is its row (4 the last row): the entry is the
								// one the list drew in that row, past its scroll and hidden entries.
								int drawn = entries[Math.min(touchedWidget.id, visibleCount - 1) << 1];
								if (selectedEntry != drawn || forceClickSound) {
									playSoundEffect(20);
								}
								selectedEntry = drawn;
							}
							int scroll = GameScreen.updateList();
							if (scroll == 1) {
								pathState[9] = selectedEntry = bottomMenuItems.length - 1;
								topMenuState[9] = 0;
								topMenuFocused = true;
							}
							if (scroll == -1) {
								selectedEntry = 0;
								pathState[9] = 0;
								topMenuState[9] = boardCells.length - 1;
								topMenuFocused = true;
							}
							if (!topMenuFocused) {
								if (selectedEntry != 2 && selectedEntry != 3) {
									bottomMenuItems[selectedEntry][8] = 0;
									if (bottomMenuItems[selectedEntry][2] != 0) {
										bottomMenuItems[selectedEntry][11] = 4096;
									}
								}
								if (touchedWidget != null && touchedWidget.id < 201) {
									forceClickSound = false;
									bottomMenuItems[selectedEntry][8] = 9;
									if (bottomMenuItems[selectedEntry][2] != 0) {
										bottomMenuItems[selectedEntry][11] = 4103;
									}
								} else {
									bottomMenuItems[selectedEntry][8] = 9;
									if (bottomMenuItems[selectedEntry][2] != 0) {
										bottomMenuItems[selectedEntry][11] = 4103;
									}
								}
								GameScreen.clearOtherSelections(bottomMenuItems, selectedEntry, 4);
								GameScreen.clearOtherSelections(boardCells, -1, 4);
								if (frameCounter != 0) {
									if (++frameCounter == 2) {
										bottomMenuItems[selectedEntry][4] = 3;
									}
									if (frameCounter == 4) {
										bottomMenuItems[selectedEntry][4] = 0;
										frameCounter = 0;
									}
								}
								if (frameCounter == 0) {
									frameCounter = 0;
								}
								if (bottomMenuItems[selectedEntry][1] == 0) {
									bottomMenuItems[selectedEntry][11] = 4135;
								}
							}
							// Lower tabs lead to separate screens. Tabs 2 and 3 also need their
							// Config unlock check, and they record a flag in saveData that is
							// written to the record store at once.
							if (wasKeyJustPressed(1040) && GameLogic.isEntryEnabled(selectedEntry) || widgetTapped
									&& touchedWidget != null && touchedWidget.id < 201
									&& GameLogic.isEntryEnabled(selectedEntry)) {
								GameScreen.resetScreen();
								if (selectedEntry == 6) {
									dialogFromPause = false;
									GameLogic.askConfirm(65, confirmLabels);
								}
								if (selectedEntry == 5) {
									pushScreen(69);
								}
								if (selectedEntry == 0) {
									pushScreen(46);
								}
								if (selectedEntry == 1) {
									pushScreen(50);
								}
								if (selectedEntry == 2 && Config.canUnlockA()) {
									pushScreen(70);
									saveData[690] = 1;
									syncRecordStore(true);
								}
								if (selectedEntry == 3 && Config.canUnlockB()) {
									pushScreen(72);
									saveData[691] = 1;
									syncRecordStore(true);
								}
								if (selectedEntry == 4) {
									pushScreen(52);
								}
							}
						}
						// The back keys (bits 17 and 16 tested elsewhere, here 131072) or a touch
						// on widget 202 open dialog 65. Case 40 then clears gameRunning when choice
						// 0 is picked.
						if (!wasKeyJustPressed(131072)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						dialogFromPause = false;
						GameScreen.resetScreen();
						GameLogic.askConfirm(65, confirmLabels);
						break;
					// Waits for a confirm press or touch, then ends the screen through finishRequested.
					case 3:
						if (!wasKeyJustPressed(1040) && !widgetTapped) {
							break;
						}
						widgetTapped = false;
						finishRequested = true;
						break;
					// Category screen. levelTable rows hold pairs, and the level id is at the odd
					// index. For example selectedEntry 2 reads index 5, and banner 477 plus that id
					// is shown. A locked entry shows banner 247 instead.
					case 4: {
						GameScreen.load(categoryItems, categoryState);
						GameScreen.updateList();
						boolean locked = !GameLogic.isUnlocked(currentCategory * 5 + selectedEntry);
						if (!locked) {
							levelId = levelTable[currentCategory][(selectedEntry << 1) + 1];
							GameScreen.showBanner(477 + levelTable[currentCategory][(selectedEntry << 1) + 1], 0, 0);
						} else {
							GameScreen.showBanner(247, 0, 0);
						}
						if ((GameScreen.isTouchReady() || touchedWidget != null && touchedWidget.id == 207) && !locked) {
							touchedWidget = null;
							finishRequested = true;
						}
						// Back by key or by touching widget 202 calls requestBack(). The same test
						// is repeated in many menu cases below.
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						touchedWidget = null;
						requestBack();
						break;
					}
					// Stage select. Banner 244 is shown only when every stageProgress entry is
					// exactly 100, otherwise 243. Choosing a stage stores it in currentCategory for
					// case 4 and resets that screen's saved selection.
					case 5: {
						menuColor = 0;
						GameScreen.load(stageItems, stageState);
						GameScreen.updateList();
						boolean allComplete = true;
						for (int i = 0; i < stageProgress.length; i++) {
							if (stageProgress[i] != 100) {
								allComplete = false;
								break;
							}
						}
						if (allComplete) {
							GameScreen.showBanner(244, 0, 0);
						} else {
							GameScreen.showBanner(243, 0, 0);
						}
						if (GameScreen.isTouchReady() || touchedWidget != null && touchedWidget.id == 207) {
							touchedWidget = null;
							currentCategory = selectedEntry;
							pushScreen(4);
							categoryState[9] = 0;
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						touchedWidget = null;
						clearWidgets();
						requestBack();
						break;
					}
					// Difficulty select. difficulty and itemSelection follow the highlighted tab:
					// difficulty sets the level band, case 12 uses itemSelection in the save-data
					// offset of the best score.
					case 6:
						GameScreen.load(difficultyItems, difficultyState);
						GameScreen.updateList();
						GameScreen.showBanner(248, 0, 0);
						difficulty = itemSelection = selectedEntry;
						if (GameScreen.isTouchReady() || touchedWidget != null && touchedWidget.id == 207) {
							touchedWidget = null;
							clearWidgets();
							finishRequested = true;
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						touchedWidget = null;
						requestBack();
						break;
					// Answer input, handled by GameScreens.handleAnswerInput().
					case 7:
						GameScreens.handleAnswerInput();
						break;
					// Memory grid round. gameMode 2 waits for timer 0, then gameMode 0 shows the
					// tiles for roundTime. When that timer runs out every sprite in sheet A is
					// hidden and gameMode 1 lets the player pick. gameMode 3 checks a pick and
					// gameMode 4 shows the answer after a miss.
					case 8:
						if (widgetsDirty) {
							layoutBoardWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreens.buildTileGrid(levelIndex);
							layoutBoardWidgets();
							dialogOpen = false;
						}
						// Keeps spriteAlpha between 50 and 255 on every frame of this screen.
						spriteAlpha = MathUtil.approach(spriteAlpha, 50, 255);
						updateTimers();
						if (gameMode == 2 && isTimerExpired(0)) {
							gameMode = 0;
							clearTimers();
							startTimer(0, roundTime);
							spriteAlpha = 0;
						}
						if (gameMode == 0) {
							if (isTimerExpired(0)) {
								for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
									((SpriteActor) spriteSheetA.inUse.elementAt(i)).active = false;
								}
								gameMode = 1;
								startTime = 0L;
								if (touchedWidget != null && touchedWidget.id != 201) {
									touchedWidget = null;
								}
							}
						} else if (gameMode == 1) {
							GameScreens.advanceClock();
							if (touchedWidget != null && touchedWidget.id < 201) {
								cursorCol = touchedWidget.id % boardCols;
								cursorRow = touchedWidget.id / boardCols;
							}
							// Cursor moves wrap around. Left from column 0 of a 4-wide board goes
							// to column 3 of the same row. Right from column 3 goes to column 0 of
							// the next row, and from the last row that is row 0.
							if (isKeyRepeating(516)) {
								cursorCol = (cursorCol + boardCols - 1) % boardCols;
							}
							if (isKeyRepeating(2049)) {
								if (cursorCol + 1 >= boardCols) {
									cursorRow = (cursorRow + 1) % boardRows;
								}
								cursorCol = (cursorCol + 1) % boardCols;
							}
							if (isKeyRepeating(130)) {
								cursorRow = (cursorRow + boardRows - 1) % boardRows;
							}
							if (isKeyRepeating(8200)) {
								cursorRow = (cursorRow + 1) % boardRows;
							}
							// tileGrid is indexed [column][row]. Only a tile that is still hidden
							// can be picked, and the pick is judged in gameMode 3.
							if (wasKeyJustPressed(1040) || touchedWidget != null && touchedWidget.id != 201) {
								touchedWidget = null;
								SpriteActor tile = tileGrid[cursorCol][cursorRow];
								if (!tile.active) {
									gameMode = 3;
									resetScreenFrames();
								}
							}
						}
						// Judged once the screen's frame counter reaches 4. A hidden tile of the
						// wanted kind (targetColor) adds to bonusCount, which wins the round at
						// hitsToWin. Below that, the counter is set to 30 and play resumes. Any
						// other kind starts the 2-second reveal of gameMode 4, which ends in a
						// loss.
						if (gameMode == 3 && screenFrames[stackDepth] >= 4) {
							SpriteActor tile = tileGrid[cursorCol][cursorRow];
							if (tile.animId == targetColor) {
								if (!tile.active) {
									if (++bonusCount >= hitsToWin) {
										roundResult = 1;
									} else {
										screenFrames[stackDepth] = 30;
										gameMode = 1;
									}
								}
							} else {
								resetScreenFrames();
								gameMode = 4;
								startTimer(1, 2000);
							}
							tile.active = true;
						}
						// Reveals every tile of the wanted kind, then sets the losing result when
						// timer 1 runs out.
						if (gameMode == 4 && screenFrames[stackDepth] >= 4) {
							for (int col = 0; col < boardCols; col++) {
								for (int row = 0; row < boardRows; row++) {
									SpriteActor tile = tileGrid[col][row];
									if (tile.animId == targetColor) {
										tile.active = true;
									}
								}
							}
							updateTimers();
							if (isTimerExpired(1)) {
								roundResult = -1;
							}
						}
						spriteSheetA.update();
						spriteSheetB.update();
						// A result hands control to the overlay in case 11. Running out of time
						// first frees sheet A's sprites and then pushes the session end screen 12.
						if (roundResult != 0) {
							pushScreen(11);
						}
						if (GameScreens.checkTimeUp()) {
							spriteSheetA.releaseAll();
							pushScreen(12);
						}
						break;
					// Slot-sum round. The player picks unused slots whose values add up in
					// currentSum, and targetSum is the target. Reaching it exactly wins and going
					// over loses. The round is also lost when GameScreen.canReachSum, given the
					// values still unpicked, returns false for the current sum.
					case 9:
						if (widgetsDirty) {
							if (currentSum != 0) {
								GameScreen.startRound();
							}
							layoutSlotWidgets();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreen.startRound();
							layoutSlotWidgets();
							spriteSheetC.releaseAll();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 2:
							GameScreens.advanceClock();
							spriteSheetC.update();
							if (touchedWidget != null && touchedWidget.id < 201) {
								selectedIndex = touchedWidget.id;
							}
							// Left and right step the cursor with wraparound and skip slots
							// already marked used in itemFlags.
							if (isKeyRepeating(516)) {
								do {
									selectedIndex = (selectedIndex + slotCount - 1) % slotCount;
								} while (itemFlags[selectedIndex] == 1);
								break screen;
							}
							if (isKeyRepeating(2049)) {
								do {
									selectedIndex = (selectedIndex + 1) % slotCount;
								} while (itemFlags[selectedIndex] == 1);
								break screen;
							}
							// A slot is confirmed by mask 1040 if it is unused, or by a touch on
							// any widget other than 201. The slot is marked used, and every
							// sheet-A sprite whose type matches the selection is recorded in
							// chosenSlots row 0 and in chosenSprites.
							if (wasKeyJustPressed(1040) && itemFlags[selectedIndex] == 0
									|| widgetTapped && touchedWidget != null && touchedWidget.id != 201) {
								highlightSlot(selectedIndex);
								widgetTapped = false;
								touchedWidget = null;
								playSoundEffect(26);
								itemFlags[selectedIndex] = 1;
								for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
									SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
									if (sprite.timer == GameScreen.findSelectedSlot()) {
										chosenSlots[0][roundStep] = sprite.direction;
										chosenSprites.addElement(sprite);
									}
								}
								// Example: with targetSum 10 and currentSum 6, picking value 4
								// wins at once, and picking value 5 loses at once since 11 is over
								// the target.
								int value = itemValues[slotItems[GameScreen.findSelectedSlot()]];
								chosenSlots[1][roundStep] = value;
								roundStep++;
								// The result is set before the push: setup 11 scores it at once.
								if ((currentSum += value) == targetSum) {
									GameScreen.setResult(1);
									pushScreen(11);
								} else {
									if (currentSum > targetSum) {
										GameScreen.setResult(-1);
										pushScreen(11);
										chosenSlots[1][roundStep] = -1;
										pickMarks[GameScreen.findSelectedSlot()] = 1;
										break screen;
									}
									boolean unreachable;
									if (currentSum > targetSum) {
										unreachable = true;
									} else {
										// Collects the values of slots that are still in play
										// (non-negative slotItems, unmarked, not the slot just
										// picked) for the reachability test.
										int[] remaining = new int[slotCount - roundStep];
										int count = 0;
										for (int i = 0; i < slotItems.length; i++) {
											if (slotItems[i] >= 0 && pickMarks[i] == 0
													&& i != GameScreen.findSelectedSlot()) {
												remaining[count] = itemValues[slotItems[i]];
												count++;
											}
										}
										unreachable = !GameScreen.canReachSum(0, remaining, currentSum);
									}
									if (unreachable) {
										GameScreen.setResult(-1);
										pushScreen(11);
										chosenSlots[1][roundStep] = -1;
										pickMarks[GameScreen.findSelectedSlot()] = 1;
										break screen;
									}
								}
								// The pick did not end the round. It is marked as correct and
								// roundStep already points at the next column.
								chosenSlots[1][roundStep] = -1;
								pickMarks[GameScreen.findSelectedSlot()] = 2;
							}
							break screen;
						default:
							break screen;
						}
					// Intro sequence of four steps. On frame 1 of each step a sound plays, and 23
					// marks the last step. From frame 8 (frame 9 for step 3) the step is ready,
					// and introTimer then adds the frame deltas. Because of the && it only adds
					// them once the step is ready. At 400 the next step starts. After step 3 the
					// screen calls requestBack(), switches from sound 1 to the current music and
					// sets introDone.
					case 10:
						if (screenFrames[stackDepth] == 1 && 0 == introStep || screenFrames[stackDepth] == 1 && 1 == introStep
								|| screenFrames[stackDepth] == 1 && 2 == introStep) {
							playSoundEffect(22);
						}
						if (screenFrames[stackDepth] == 1 && 3 == introStep) {
							playSoundEffect(23);
						}
						if (screenFrames[stackDepth] == 8 && 0 == introStep || screenFrames[stackDepth] == 8 && 1 == introStep
								|| screenFrames[stackDepth] == 8 && 2 == introStep
								|| screenFrames[stackDepth] == 9 && 3 == introStep) {
							introStepReady = true;
						}
						if (introStepReady && (introTimer = (int) (introTimer + frameDelta)) >= 400) {
							if (3 == introStep) {
								requestBack();
								stopPlayer(1);
								playSoundTrack(GameScreen.getModeIndex(), 1);
								introDone = true;
								introPlaying = false;
								break;
							}
							introStep++;
							introTimer = 0;
							introStepReady = false;
							resetScreenFrames();
						}
						break;
					// Result overlay. stackDepth steps back one entry to read the screen
					// underneath, so that screen keeps animating while the overlay shows. Both
					// values are restored before anything else reads them.
					case 11:
						stackDepth--;
						keyCode = stackScreens[stackDepth];
						// keep the screen underneath the result overlay animating
						switch (keyCode) {
						case 8:
							spriteSheetB.update();
							break;
						case 22:
							StageLoader.updateSprites();
							break;
						case 36:
							extraTimeCounter += 60;
							break;
						case 64:
							GameScreen.moveScrollers();
							break;
						default:
							break;
						}
						stackDepth++;
						keyCode = stackScreens[stackDepth];
						// Time keeps running down during the overlay and stops at zero.
						if ((playTime -= frameDelta) <= 0L) {
							playTime = 0L;
						}
						resultState = roundResult == 1 ? 2 : 3;
						// After stateTimeout frames the overlay leaves. Unless keepState asks to
						// keep the result, roundResult is cleared and dialogOpen is set, so the
						// screen underneath sets up its next round on its next frame. With under
						// 1000 of playTime left, the session moves on to screen 12 instead.
						if (screenFrames[stackDepth] >= stateTimeout) {
							requestBack();
							if (!keepState) {
								roundResult = 0;
								dialogOpen = true;
							}
							keepState = false;
							if (playTime < 1000L) {
								applyPendingAction();
								pushScreen(12);
							}
						}
						break;
					// Session end. In play mode mainMode 1 outside first run, input is ignored for
					// the first 50 frames. A press then only counts once 3800 have passed since
					// screenStartMs. An earlier press moves screenStartMs to 4000 in the past, so
					// the next press is accepted. The score is stored with setSlotValue before
					// requestBack().
					case 12:
						if (mainMode == 1) {
							if (!isFirstRun()) {
								if (screenFrames[stackDepth] < 50) {
									clearKeys();
								}
								if (wasKeyJustPressed(1040) && screenFrames[stackDepth] >= 50) {
									if (System.currentTimeMillis() - screenStartMs >= 3800L) {
										inMenu = true;
										setSlotValue(progressIndex, roundScore);
										requestBack();
										break;
									}
									screenStartMs = System.currentTimeMillis() - 4000L;
								}
								break;
							}
							// On first run the screen leaves on its own after 60 frames.
							if (screenFrames[stackDepth] >= 60) {
								inMenu = true;
								setSlotValue(progressIndex, roundScore);
								requestBack();
							}
							break;
						}
						// For the other modes a best score is saved after 60 frames. mainMode 2
						// finds the row in levelTable[5] whose id (offset 1 of each triple) equals
						// levelId, falling back to row 0. The score goes at 282 + row × 6 +
						// itemSelection × 2. For example row 1 with selection 1 is offset 290.
						// mainMode 0 and 3 use 102 + levelId × 6 + itemSelection × 2. A value is
						// written only if roundScore beats the stored one, and the record store is
						// synced either way.
						if (screenFrames[stackDepth] >= 60) {
							inMenu = true;
							if (mainMode != 0 && mainMode != 3) {
								if (mainMode == 2) {
									int row = 0;
									while (row < levelTable[5].length / 3 && levelId != levelTable[5][row * 3 + 1]) {
										row++;
									}
									if (row >= levelTable[5].length / 3) {
										row = 0;
									}
									int best = MathUtil.readShort(saveData, 282 + row * 6 + (itemSelection << 1));
									if (roundScore > best) {
										MathUtil.writeShort(saveData, 282 + row * 6 + (itemSelection << 1), roundScore);
									}
								}
							} else {
								int best = MathUtil.readShort(saveData, 102 + levelId * 6 + (itemSelection << 1));
								if (roundScore > best) {
									MathUtil.writeShort(saveData, 102 + levelId * 6 + (itemSelection << 1), roundScore);
								}
							}
							syncRecordStore(true);
							requestBack();
						}
						break;
					// Pause menu over a running round. prevItems keeps a reference to items. In
					// play mode 1 the widget for entry 1 is not created, and entry 0 sits above
					// the others.
					case 13:
						prevItems = items;
						if (widgetsDirty) {
							if (mainMode == 1) {
								addWidget(97, -58, 148, 34, 0, false);
								for (int i = 2; i < 7; i++) {
									// Widgets are 38 pixels apart. For example entry 2 is at 4 +
									// 76 - 100 = -20 and, in the other layout, entry 0 is at -58.
									addWidget(97, 4 + i * 38 - 100, 148, 34, i, false);
								}
							} else {
								for (int i = 0; i < 6; i++) {
									addWidget(97, 42 + i * 38 - 100, 148, 34, i, false);
								}
							}
							widgetTapped = false;
							widgetsDirty = false;
							forceClickSound = true;
						}
						GameScreen.load(pauseItems, pauseState);
						if (touchedWidget != null && touchedWidget.id < 201) {
							if (selectedEntry != touchedWidget.id || forceClickSound) {
								playSoundEffect(20);
							}
							selectedEntry = touchedWidget.id;
						}
						GameScreen.updateList();
						// Each entry's index 8 is set from menuColor and its index 11 from 0x1010
						// combined with menuColor. The selected entry then gets 9 and 4121, and an
						// entry whose column 1 is 0 gets 6 and 4117.
						for (int i = 0; i < pauseItems.length; i++) {
							pauseItems[i][8] = menuColor;
							pauseItems[i][11] = 0x1010 | menuColor;
						}
						pauseItems[selectedEntry][8] = 9;
						pauseItems[selectedEntry][11] = 4121;
						GameScreen.clearOtherSelections(pauseItems, selectedEntry, 4);
						if (frameCounter != 0) {
							if (++frameCounter == 2) {
								pauseItems[selectedEntry][4] = 3;
							}
							if (frameCounter == 4) {
								pauseItems[selectedEntry][4] = 0;
								frameCounter = 0;
							}
						}
						if (frameCounter == 0) {
							frameCounter = 0;
						}
						if (pauseItems[selectedEntry][1] == 0) {
							pauseItems[selectedEntry][8] = 6;
							pauseItems[selectedEntry][11] = 4117;
						}
						// Confirms with mask 263184 or a touch. Entry 0 resumes. Because keyCode
						// is tested after requestBack() and clearKeys(), it reflects whatever
						// those calls leave, and if it is 28 the maze is reloaded from exitId and
						// mazeRestored is set.
						if (!wasKeyJustPressed(263184) && !widgetTapped) {
							break;
						}
						System.out.println("");
						clearWidgets();
						widgetTapped = false;
						System.out.println("nnnnnnnnnnnnnnnnnnnnnnnnnn");
						// Entries 1, 2, 5 and 6 open confirmation dialogs with dialogFromPause set.
						// Choosing "no" in case 40 then returns to this menu with switchScreen(13)
						// rather than requestBack().
						if (selectedEntry == 0) {
							System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
							requestBack();
							clearKeys();
							if (keyCode == 28) {
								StageLoader.loadGrid(levelIndex);
								mazeRestored = true;
							}
						}
						if (selectedEntry == 5) {
							dialogFromPause = true;
							GameLogic.askConfirm(64, confirmLabels);
						}
						if (selectedEntry == 1) {
							dialogFromPause = true;
							GameLogic.askConfirm(66, confirmLabels);
						}
						if (selectedEntry == 3) {
							switchScreen(51);
						}
						if (selectedEntry == 4) {
							// Entry 4 opened from this screen sets helpFromPause. Case 52 then
							// returns here with switchScreen(13) when backed out.
							if (keyCode == 13) {
								helpFromPause = true;
								switchScreen(52);
							} else {
								pushScreen(52);
							}
						}
						if (selectedEntry == 2) {
							dialogFromPause = true;
							GameLogic.askConfirm(70, confirmLabels);
						}
						if (selectedEntry == 6) {
							dialogFromPause = true;
							GameLogic.askConfirm(65, confirmLabels);
						}
						break;
					// Race round. gameMode 0 holds the player sprite at its start line while
					// phaseTimer runs, and starts the race once it has moved 819200 from there.
					// Modes 1 to 3 are the race: 3 runs at boost or idle speed, 2 at slow speed,
					// each for a random span, and boostCount runs down by one per boost period.
					// When raceTimer expires every runner slows to a stop in modes 4 and 5. The
					// place is the number of runners ahead plus one.
					case 14:
						if (widgetsDirty) {
							layoutPlayerWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreens.setupRace(levelIndex);
							dialogOpen = false;
						}
						activeSprite.tick();
						// The speed pattern starts only once at least leadThreshold runners are
						// ahead of the player sprite.
						if (gameMode == 1 && GameScreens.countAhead() >= leadThreshold) {
							gameMode = 3;
							phaseTimer = MathUtil.randomRange(2000, 4000);
							activeSprite.stepIndex = speedIdle;
						}
						if (gameMode == 3) {
							phaseTimer = (int) (phaseTimer - frameDelta);
							if (boostCount > 0) {
								activeSprite.stepIndex = speedFast;
							} else {
								activeSprite.stepIndex = speedIdle;
							}
							if (phaseTimer <= 0) {
								boostCount--;
								gameMode = 2;
								phaseTimer = MathUtil.randomRange(2000, 4000);
							}
						}
						if (gameMode == 2) {
							phaseTimer = (int) (phaseTimer - frameDelta);
							activeSprite.stepIndex = speedSlow;
							if (phaseTimer <= 0) {
								gameMode = 3;
								phaseTimer = MathUtil.randomRange(2000, 5000);
							}
						}
						// Braking starts once phaseTimer of gameMode 4 has run out. direction gets
						// velocity × 2 and the brake distance is velocity / 4 after integer
						// division. For example velocity 40960 gives direction 81920, a brake
						// distance of 10240 and finishLine = posY + 10240 + 49152.
						if (4 == gameMode && (phaseTimer = (int) (phaseTimer - frameDelta)) <= 0) {
							gameMode = 5;
							activeSprite.direction = activeSprite.velocity * 1000 / 500;
							int brakeDistance = activeSprite.velocity * 500 / 2 / 1000;
							finishLine = activeSprite.posY + brakeDistance + 49152;
							activeSprite.stepIndex = 0;
						}
						// Runners at or behind the player are stopped. The race ends when the
						// player stops or reaches finishLine, and posY is clamped to the line.
						if (5 == gameMode) {
							int count = spriteSheetA.inUse.size();
							for (int i = 0; i < count; i++) {
								SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
								if (sprite.posY >= activeSprite.posY) {
									sprite.velocity = 0;
								}
							}
							if (activeSprite.velocity == 0 || activeSprite.posY <= finishLine) {
								if (activeSprite.posY <= finishLine) {
									activeSprite.posY = finishLine;
								}
								targetValue = GameScreens.countAhead() + 1;
								statusText = decodeString(520);
								pushScreen(7);
							}
						}
						// Any runner ahead (smaller posY) gets speedFast and the rest speedSlow,
						// so the field spreads out while the player stops.
						if (gameMode >= 1 && gameMode <= 3 && (raceTimer = (int) (raceTimer - frameDelta)) <= 0) {
							int count = spriteSheetA.inUse.size();
							gameMode = 4;
							activeSprite.stepIndex = speedStop;
							for (int i = 0; i < count; i++) {
								SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
								if (sprite.posY < activeSprite.posY) {
									sprite.velocity = speedFast;
								} else {
									sprite.velocity = speedSlow;
								}
							}
							phaseTimer = 1000;
						}
						if (gameMode != 0) {
							spriteSheetA.update();
						} else {
							// The subtraction runs every frame of gameMode 0, but the position is
							// pinned only while the timer is still positive.
							if ((phaseTimer = (int) (phaseTimer - frameDelta)) > 0) {
								activeSprite.posY = 33570816;
							}
							if (33570816 - activeSprite.posY >= 819200) {
								gameMode = 1;
							}
						}
						// Moves cameraY so it is never more than 655360 behind the player. During
						// braking, cameraY also follows so finishLine stays less than 245760 ahead
						// of it.
						if (activeSprite.posY - cameraY <= 655360) {
							cameraY = activeSprite.posY - 655360;
						}
						if (gameMode == 5 && finishLine - cameraY >= 245760) {
							cameraY = finishLine - 245760;
						}
						if (GameScreens.checkTimeUp()) {
							spriteSheetA.releaseAll();
							pushScreen(12);
						}
						break;
					// Direction round. gameMode 2 waits until every sheet-A sprite is at its
					// target and has type 0 or less. gameMode 3 takes one direction from 0 to 3.
					// gameMode 4 shows the verdict at frame 15 and starts the next round at frame
					// 30.
					case 15:
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							spriteSheetB.releaseAll();
							createButtons();
							GameScreens.setupRound();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 2: {
							spriteSheetA.update();
							boolean settled = true;
							for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
								SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
								if (sprite.posX != sprite.targetX || sprite.posY != sprite.targetY || sprite.timer > 0) {
									settled = false;
								}
							}
							if (settled) {
								gameMode = 3;
								startTime = 0L;
							}
							break screen;
						}
						// Keys set chosenDirection: 130 → 2, 8200 → 3, 516 → 0, 2049 → 1. A touch widget
						// whose id is one of those masks overrides the key, and clearing the
						// widgets with widgetsDirty set rebuilds them.
						case 3:
							GameScreens.advanceClock();
							chosenDirection = -1;
							if (wasKeyJustPressed(130)) {
								chosenDirection = 2;
							} else if (wasKeyJustPressed(8200)) {
								chosenDirection = 3;
							} else if (wasKeyJustPressed(516)) {
								chosenDirection = 0;
							} else if (wasKeyJustPressed(2049)) {
								chosenDirection = 1;
							}
							// The number of direction buttons grows with levelIndex: two below 33,
							// three below 66, four from 66. They are added once until
							// touchButtonsPlaced is reset.
							if (!touchButtonsPlaced) {
								if (levelIndex < 33) {
									addWidget(10, -40, 75, 75, 516, false);
									addWidget(245, -40, 75, 75, 2049, false);
								} else if (levelIndex < 66) {
									addWidget(5, 30, 75, 75, 516, false);
									addWidget(245, 33, 75, 75, 2049, false);
									addWidget(122, -64, 75, 75, 130, false);
								} else {
									addWidget(10, 0, 75, 75, 516, false);
									addWidget(245, -1, 75, 75, 2049, false);
									addWidget(122, -68, 75, 75, 130, false);
									addWidget(122, 46, 75, 75, 8200, false);
								}
								touchButtonsPlaced = true;
							}
							if (touchedWidget != null && touchedWidget.id != 201) {
								if (touchedWidget.id == 130) {
									chosenDirection = 2;
								} else if (touchedWidget.id == 8200) {
									chosenDirection = 3;
								} else if (touchedWidget.id == 516) {
									chosenDirection = 0;
								} else if (touchedWidget.id == 2049) {
									chosenDirection = 1;
								}
								clearWidgets();
								widgetsDirty = true;
							}
							// A direction counts only if the level offers it. For example at
							// levelIndex 40 only 0 to 2 are accepted, so a press giving 3 is
							// ignored.
							if (chosenDirection >= 0 && (levelIndex < 33 && chosenDirection <= 1
									|| levelIndex >= 33 && levelIndex < 66 && chosenDirection <= 2
									|| levelIndex >= 66 && chosenDirection <= 3)) {
								gameMode = 4;
								verdictFrames = 0;
							}
							break screen;
						case 4:
							if ((playTime -= frameDelta) <= 0L) {
								playTime = 0L;
							}
							// The verdict is taken at frame 15 and compares partnerIndex of the
							// sprite in targetSlot with chosenDirection.
							if (++verdictFrames == 15) {
								if (spriteSheetA.getActive(targetSlot).partnerIndex == chosenDirection) {
									roundResult = 1;
								} else {
									roundResult = -1;
								}
								resultState = roundResult == 1 ? 2 : 3;
								GameScreens.updateRound();
							}
							if (verdictFrames >= 30) {
								roundResult = 0;
								dialogOpen = true;
								gameMode = 2;
							}
							break screen;
						default:
							break screen;
						}
					// Spawn round. While GameScreens.decayCountdown() is positive, a sprite is
					// spawned each time bonusTimer runs out, and the timer is reloaded from column
					// 4 of this level's bonusTable row. If column 5 is 1, a second sprite can also
					// appear, when randomRange(0, 100) gives under 80. The round ends when sheet A
					// is empty, with hitStreak shown on screen 7.
					case 16:
						if (widgetsDirty) {
							layoutPlayerWidgets();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreens.startTimedRound();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 2:
							if (GameScreens.decayCountdown() > 0L) {
								if ((bonusTimer -= frameDelta) <= 0L) {
									bonusTimer = 0L;
								}
								if (bonusTimer == 0L) {
									bonusTimer = bonusTable[levelIndex][4];
									spriteSheetA.obtain(GameScreens.pickNextIndex(),
											MathUtil.randomBelow(Tables.floatStartHeights[MathUtil.randomRange(0, Tables.floatStartHeights.length - 1)]), 0, 0);
									if (bonusTable[levelIndex][5] == 1 && MathUtil.randomRange(0, 100) < 80) {
										spriteSheetA.obtain(GameScreens.pickNextIndex(),
												MathUtil.randomBelow(Tables.floatStartHeights[MathUtil.randomRange(0, Tables.floatStartHeights.length - 1)]), 1, 0);
									}
								}
							}
							spriteSheetA.update();
							if (spriteSheetA.inUse.size() == 0) {
								gameMode = -1;
								targetValue = hitStreak;
								statusText = " ";
								pushScreen(7);
							}
							break screen;
						default:
							break screen;
						}
					// Bouncing button round. gameMode 0 waits until clamping menuTop against 8 and
					// 280 gives 280, then play starts.
					case 17:
						if (widgetsDirty) {
							layoutPlayerWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreens.loadPuzzleLayout(levelIndex);
							layoutPlayerWidgets();
							dialogOpen = false;
						}
						if (gameMode == 0 && (menuTop = MathUtil.approach(menuTop, 8, 280)) == 280) {
							gameMode = 1;
							startTime = 0L;
						}
						if (gameMode == 1) {
							// The horizontal step goes through MathUtil.pixelStep. The position
							// bounces off 0 and 320 horizontally and 56 and 196 vertically, with
							// viewHalfSize taken as the margin.
							viewCenterX += MathUtil.pixelStep(viewVelX * 7281);
							viewCenterY += viewVelY;
							if (viewCenterX - viewHalfSize <= 0 || viewCenterX + viewHalfSize >= 320) {
								viewVelX = -viewVelX;
							}
							if (viewCenterY - viewHalfSize <= 56 || viewCenterY + viewHalfSize >= 196) {
								viewVelY = -viewVelY;
							}
							GameScreens.handleSelection();
							GameScreens.advanceClock();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Blink memory round. setupOrder is repeated until it leaves at least one
					// sprite in sheet A.
					case 18:
						if (widgetsDirty) {
							layoutKeypadWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreens.loadBlockLayout(levelIndex);
							while (spriteSheetA.inUse.size() <= 0) {
								GameScreens.loadBlockLayout(levelIndex);
							}
							dialogOpen = false;
						}
						if ((mainMode == 2 || mainMode == 1 && menuType == 1) && spriteSheetB != null) {
							spriteSheetB.update();
						}
						// Every fourth frame, sprites whose phase equals flashRow (and whose
						// partnerIndex is not 1) toggle visibility. flashRow then counts down,
						// and when it goes below 0 the player answers through handleAnswerInput.
						if (gameMode == 0 && screenFrames[stackDepth] % 4 == 0) {
							for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
								SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
								if (flashRow == sprite.phase && sprite.partnerIndex != 1) {
									sprite.active = !sprite.active;
								}
							}
							if (--flashRow < 0) {
								gameMode = 1;
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.handleAnswerInput();
							if (roundResult != 0) {
								pendingAction = 0;
								gameMode = 2;
							}
						}
						// After an answer, one hidden sprite is shown every interval frames, where
						// interval = 5 - targetValue with a floor of 1. For example targetValue 3
						// gives every 2nd frame. With none left hidden the result overlay opens.
						if (gameMode == 2) {
							int interval = 5 - targetValue;
							if (interval <= 0) {
								interval = 1;
							}
							if (screenFrames[stackDepth] % interval == 0) {
								// reveal one hidden sprite per interval, then finish
								boolean revealed = false;
								for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
									SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
									if (!sprite.active) {
										sprite.active = true;
										revealed = true;
										break;
									}
								}
								if (!revealed) {
									pushScreen(11);
								}
							}
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Card order round. Each unturned card has a 40×40 widget centred on the card,
					// 160 pixels higher in widget coordinates. Widget 201 sits at the bottom left.
					case 19:
						if (widgetsDirty) {
							for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
								if (cardOpened[i] != 1) {
									addWidget(GameScreen.findItemById(i).posX - 20, GameScreen.findItemById(i).posY - 20 - 160,
											40, 40, i, false);
								}
							}
							addWidget(0, 450, 45, 30, 201, false);
							widgetsDirty = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreens.setupOrder();
							dialogOpen = false;
							clearWidgets();
							addWidget(0, 450, 45, 30, 201, false);
							for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
								if (cardOpened[i] != 1) {
									addWidget(GameScreen.findItemById(i).posX - 20, GameScreen.findItemById(i).posY - 20 - 160,
											40, 40, i, false);
								}
							}
						}
						GameScreens.advanceClock();
						if (touchedWidget != null && touchedWidget.id < 201) {
							cardCursor = touchedWidget.id;
						}
						GameScreens.decayCountdown();
						if (isKeyRepeating(516)) {
							GameScreens.moveSelection(516);
							break;
						}
						if (isKeyRepeating(2049)) {
							GameScreens.moveSelection(2049);
							break;
						}
						if (isKeyRepeating(130)) {
							GameScreens.moveSelection(130);
							break;
						}
						if (isKeyRepeating(8200)) {
							GameScreens.moveSelection(8200);
							break;
						}
						// A card is picked by mask 1040 or by a touch other than 201, and only if
						// it is still unturned.
						if (!wasKeyJustPressed(1040) && (!widgetTapped || touchedWidget == null || touchedWidget.id == 201)
								|| cardOpened[cardCursor] != 0) {
							break;
						}
						// The coordinates are shifted left one bit after the subtraction. For
						// example posX 100 gives (100 - 20) << 1 = 160, with an 80×80 area.
						removeWidget(GameScreen.findItemById(cardCursor).posX - 20 << 1,
								GameScreen.findItemById(cardCursor).posY - 20 << 1, 80, 80, cardCursor);
						widgetTapped = false;
						touchedWidget = null;
						playSoundEffect(26);
						cardOpened[cardCursor] = 1;
						// The card must match expectedOrder at orderPos. Each right card moves
						// orderPos on, and reaching orderLength wins. A wrong card is marked 1,
						// stored in wrongCard and loses the round.
						if (expectedOrder[orderPos] == cardValues[cardMap[cardCursor]]) {
							pickMarks[cardCursor] = 2;
							if (++orderPos >= orderLength) {
								GameScreen.setResult(1);
								pushScreen(11);
							}
							break;
						}
						pickMarks[cardCursor] = 1;
						GameScreen.setResult(-1);
						pushScreen(11);
						wrongCard = cardCursor;
						break;
					// Scrolling round. gameMode 0 moves the sprites until menuTop settles at 280,
					// then gameMode 2 is played. gameMode 1 only scrolls and drops touch input.
					case 20:
						if (widgetsDirty) {
							layoutSeatWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							clearWidgets();
							addWidget(0, 450, 45, 30, 201, false);
							StageLoader.setupStage(levelIndex);
							dialogOpen = false;
						}
						if (gameMode == 0) {
							spriteSheetA.update();
							StageLoader.moveSprites();
							if ((menuTop = MathUtil.approach(menuTop, 8, 280)) == 280) {
								gameMode = 2;
								startTime = 0L;
							}
						}
						if (gameMode == 2) {
							spriteSheetA.update();
							StageLoader.moveSprites();
							GameScreens.handleSelection();
							GameScreens.advanceClock();
						}
						if (gameMode == 1) {
							spriteSheetA.update();
							StageLoader.moveSprites();
							SpriteActor first = (SpriteActor) spriteSheetA.inUse.elementAt(0);
							// gameMode 1 ends when the first sprite has scrolled to -camelCount ×
							// 320 + 640. For example camelCount 3 gives -320.
							if (first.posX <= -camelCount * 320 + 640) {
								gameMode = 0;
							}
							if (touchedWidget != null && touchedWidget.id != 201) {
								touchedWidget = null;
							}
							widgetTapped = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Code choice round. A new round frees sheet B and sets it to null before
					// createCrossButtons() and StageLoader.createSprites(), so sheet B must exist
					// again before gameMode 2 updates it.
					case 21:
						if (widgetsDirty) {
							layoutCrossWidgets();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							spriteSheetB.releaseAll();
							spriteSheetB = null;
							createCrossButtons();
							StageLoader.resetSlots();
							layoutCrossWidgets();
							dialogOpen = false;
						}
						switch (gameMode) {
						// Play starts only when sheet A is empty and no sheet-B sprite has a kind
						// above 3.
						case 2: {
							spriteSheetA.update();
							spriteSheetB.update();
							boolean ready = true;
							if (spriteSheetA.inUse.size() <= 0) {
								for (int i = 0; i < spriteSheetB.inUse.size(); i++) {
									SpriteActor sprite = (SpriteActor) spriteSheetB.inUse.elementAt(i);
									if (sprite.animId > 3) {
										ready = false;
										break;
									}
								}
							} else {
								ready = false;
							}
							if (ready) {
								gameMode = 3;
								startTime = 0L;
							}
							if (touchedWidget != null && touchedWidget.id != 201) {
								touchedWidget = null;
							}
							break screen;
						}
						case 3:
							if (roundResult == 0) {
								GameScreens.advanceClock();
							}
							// A key overrides the touch choice. Here 8200 → 2 and 130 → 3, the
							// reverse of case 15. The choice is limited by levelIndex in the same
							// three bands.
							if (codeState == 0) {
								chosenDirection = -1;
								if (touchedWidget != null && touchedWidget.id != 201) {
									chosenDirection = touchedWidget.id;
									touchedWidget = null;
								}
								if (wasKeyJustPressed(8200)) {
									chosenDirection = 2;
								} else if (wasKeyJustPressed(130)) {
									chosenDirection = 3;
								} else if (wasKeyJustPressed(516)) {
									chosenDirection = 0;
								} else if (wasKeyJustPressed(2049)) {
									chosenDirection = 1;
								}
								if (chosenDirection >= 0 && (levelIndex < 33 && chosenDirection <= 1
										|| levelIndex >= 33 && levelIndex < 66 && chosenDirection <= 2
										|| levelIndex >= 66 && chosenDirection <= 3)) {
									roundResult = -1;
									// The round is won if the chosen codeTable row contains
									// currentCode anywhere.
									for (int i = 0; i < codeTable[chosenDirection].length; i++) {
										if (codeTable[chosenDirection][i] == currentCode) {
											roundResult = 1;
										}
									}
									spriteSheetB.getActive(chosenIndex).setAnimation(22 + chosenIndex);
									codeState++;
								}
							}
							// codeState counts frames after the choice. At 15 the verdict is
							// shown, and gameMode 4 starts the next round 15 frames later.
							if (codeState > 0 && ++codeState == 15) {
								resultState = roundResult == 1 ? 2 : 3;
								gameMode = 4;
								verdictFrames = 0;
								GameScreens.updateRound();
							}
							break screen;
						case 4:
							if (++verdictFrames >= 15) {
								roundResult = 0;
								dialogOpen = true;
								gameMode = 2;
							}
							break screen;
						default:
							break screen;
						}
					// Repeat-the-sequence round. gameMode 0 plays cardOrder one entry at a time,
					// one each timeLimit. After the last entry a 300 pause on timer 1 leads to
					// gameMode 1, where the player repeats it.
					case 22:
						if (widgetsDirty) {
							layoutDiamondWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.loadRound(levelIndex);
							dialogOpen = false;
						}
						updateTimers();
						if (gameMode == 2 && isTimerExpired(1)) {
							gameMode = 0;
						}
						if (gameMode == 3 && isTimerExpired(1)) {
							gameMode = 1;
							startTime = 0L;
						}
						if (gameMode == 0) {
							if (isTimerExpired(0)) {
								if (cardIndex >= cardOrder.length) {
									gameMode = 3;
									cardIndex = 0;
									startTimer(1, 300);
								} else {
									StageLoader.activateSprite(cardOrder[cardIndex]);
									cardIndex++;
									startTimer(0, timeLimit);
								}
							}
							if (touchedWidget != null && touchedWidget.id != 201) {
								touchedWidget = null;
							}
						}
						if (gameMode == 1) {
							GameScreens.advanceClock();
							if (roundResult != 0) {
								pushScreen(11);
							} else if (wasKeyJustPressed(10895) || touchedWidget != null && touchedWidget.id != 201) {
								// pick starts at 0 for any other key in mask 10895. The later
								// tests win if several keys are down, and a touch widget id
								// overrides them all.
								int pick = 0;
								if (wasKeyJustPressed(8200)) {
									pick = 1;
								}
								if (wasKeyJustPressed(516)) {
									pick = 2;
								}
								if (wasKeyJustPressed(130)) {
									pick = 3;
								}
								if (touchedWidget != null) {
									pick = touchedWidget.id;
									touchedWidget = null;
								}
								StageLoader.activateSprite(pick);
								// Each right pick moves cardIndex on, and the round is won when
								// the whole order is repeated. The first wrong pick loses.
								if (pick == cardOrder[cardIndex]) {
									if (++cardIndex >= cardOrder.length) {
										roundResult = 1;
									}
								} else {
									roundResult = -1;
								}
							}
						}
						StageLoader.updateSprites();
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Number entry round, which accepts input only once numberRevealFrames is at least 25.
					// Digits are added in base 10 and deleting removes the last digit. For example
					// 12 then 3 gives 123, and a delete gives 12 again. The answer is judged as
					// soon as digitLimit digits are entered.
					case 23:
						if (widgetsDirty) {
							layoutKeypadWidgets();
							addWidget(275, 290, 45, 30, 202, false);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.buildOperations();
							layoutKeypadWidgets();
							addWidget(275, 290, 45, 30, 202, false);
							dialogOpen = false;
						}
						if (numberRevealFrames >= 25) {
							GameScreens.advanceClock();
							int digit = GameScreens.readKeyDigit();
							if (touchedWidget != null && touchedWidget.id < 201) {
								pressedDigit = digit = touchedWidget.id;
							}
							if (digit != -1) {
								enteredNumber = enteredNumber * 10 + digit;
								digitCount++;
							}
							if (wasKeyJustPressed(131076) && digitCount > 0) {
								enteredNumber /= 10;
								digitCount--;
								pressedDigit = 100;
							}
							if (touchedWidget != null && touchedWidget.id == 202 && digitCount > 0) {
								enteredNumber /= 10;
								digitCount--;
								pressedDigit = 100;
							}
							if ((timeLeft = (int) (timeLeft - frameDelta)) <= 0) {
								timeLeft = 0;
							}
							if (digitCount >= digitLimit) {
								if (targetValue == enteredNumber) {
									roundResult = 1;
								} else {
									roundResult = -1;
								}
								pushScreen(11);
							}
							if (touchedWidget != null && touchedWidget.id != 201) {
								touchedWidget = null;
							}
						}
						if (touchedWidget != null && touchedWidget.id != 201) {
							touchedWidget = null;
						}
						break;
					// Domino round. gameMode 0 picks a domino to push and gameMode 1 lets the
					// chain fall.
					case 24:
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreen.loadLevel();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 0:
							GameScreens.advanceClock();
							if (mainMode == 2 || mainMode == 1 && menuType == 1) {
								// The highlight frame walks the rectangle clockwise in steps of 8:
								// right along the top to x 210, down to bottomLimit, left to x 30,
								// then up to topLimit. Each step is clamped onto the corner.
								if (viewY == topLimit && viewX + viewWidth < 210) {
									if ((viewX += 8) + viewWidth > 210) {
										viewX = 210 - viewWidth;
									}
								} else if (viewX + viewWidth == 210 && viewY + viewHeight < bottomLimit) {
									if ((viewY += 8) + viewHeight > bottomLimit) {
										viewY = bottomLimit - viewHeight;
									}
								} else if (viewY + viewHeight == bottomLimit && viewX > 30) {
									if ((viewX -= 8) < 30) {
										viewX = 30;
									}
								} else if (viewX == 30 && viewY > topLimit && (viewY -= 8) < topLimit) {
									viewY = topLimit;
								}
							}
							if (isKeyRepeating(516)) {
								spawnIndex = (spawnIndex + spawnOrder.length - 1) % spawnOrder.length;
							} else if (isKeyRepeating(2049)) {
								spawnIndex = (spawnIndex + 1) % spawnOrder.length;
							} else if (wasKeyJustPressed(1040)) {
								// The chosen domino starts falling with state 1. It is not itself
								// counted in matchCount.
								resultTimer = 0L;
								gameMode = 1;
								dominoItems[spawnOrder[spawnIndex]][8] = 1;
							}
							if (!touchButtonsPlaced) {
								for (int i = 0; i < spawnOrder.length; i++) {
									addWidget(dominoItems[spawnOrder[i]][2] - 10, dominoItems[spawnOrder[i]][3] - 35 - 160,
											23, 35, i, false);
								}
								touchButtonsPlaced = true;
							}
							if (touchedWidget != null && touchedWidget.id != 201) {
								spawnIndex = touchedWidget.id;
								resultTimer = 0L;
								gameMode = 1;
								dominoItems[spawnOrder[touchedWidget.id]][8] = 1;
								touchedWidget = null;
								clearWidgets();
								addWidget(0, 450, 45, 30, 201, false);
							}
							break screen;
						// Each frame, falling dominoes move one state toward 4. At state 3 they
						// knock over linked dominoes that are still standing, counting those
						// marked in column 5. Any activity resets itemCount to 0.
						case 1:
							if (itemCount == 0) {
								itemCount = 1;
							}
							for (int i = 0; i < dominoItems.length; i++) {
								if (dominoItems[i][8] > 0 && dominoItems[i][8] < 4) {
									dominoItems[i][8]++;
									itemCount = 0;
								}
								if (dominoItems[i][8] == 3) {
									// a falling domino knocks over the ones it links to
									if (dominoItems[i][6] > 0) {
										int next = GameScreen.findEntry(dominoItems[i][6]);
										if (dominoItems[next][8] == 0) {
											dominoItems[next][8] = 1;
											if (dominoItems[next][5] == 1) {
												matchCount++;
											}
											itemCount = 0;
										}
									}
									if (dominoItems[i][7] > 0) {
										int next = GameScreen.findEntry(dominoItems[i][7]);
										if (dominoItems[next][8] == 0) {
											dominoItems[next][8] = 1;
											if (dominoItems[next][5] == 1) {
												matchCount++;
											}
											itemCount = 0;
										}
									}
								}
							}
							// itemCount restarts at 1 on the first quiet frame and reaches 5
							// after four quiet frames in a row. The round is won only if exactly
							// dominoTarget counted dominoes fell.
							if (itemCount > 0) {
								itemCount++;
							}
							if (itemCount == 5) {
								if (matchCount == dominoTarget) {
									roundResult = 1;
								} else {
									roundResult = -1;
								}
								pushScreen(11);
							}
							break screen;
						default:
							break screen;
						}
					// The first press within 4200 of screenStartMs only moves screenStartMs back.
					// Either press sets ratingScreenSeen, and a later press calls requestBack().
					case 25:
						if (wasKeyJustPressed(1040)) {
							if (System.currentTimeMillis() - screenStartMs < 4200L) {
								ratingScreenSeen = true;
								screenStartMs = System.currentTimeMillis() - 4200L;
								break;
							}
							ratingScreenSeen = true;
							requestBack();
						}
						break;
					// Balloon round. gameMode 0 waits until menuTop and boardX both reach their
					// end values. A result in gameMode 1 starts the result slide from resultY -96.
					case 26:
						if (widgetsDirty) {
							layoutStepWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							clearWidgets();
							addWidget(0, 450, 45, 30, 201, false);
							StageLoader.buildPuzzle(levelIndex);
							dialogOpen = false;
						}
						if (gameMode == 0) {
							menuTop = MathUtil.approach(menuTop, 8, 280);
							boardX = MathUtil.approach(boardX, 20, 160);
							if (menuTop == 280 && boardX == 160) {
								gameMode = 1;
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.handleSelection();
							GameScreens.advanceClock();
							if (roundResult != 0) {
								pendingAction = 0;
								resetScreenFrames();
								gameMode = 2;
								resultY = -96;
								startTimer(0, 50);
							}
						}
						if (gameMode == 2) {
							if ((resultY = MathUtil.approach(resultY, 20, 160)) == 160) {
								updateTimers();
								if (isTimerExpired(0)) {
									// A loss here does not end the round. keepState stops the
									// overlay from clearing roundResult. gameMode 3 then keeps
									// this screen's frame counter at 6 or more and sets dialogOpen
									// once the slide and timer finish, so a fresh round is set up.
									if (roundResult == -1) {
										startTimer(0, 500);
										gameMode = 3;
										resetScreenFrames();
										resultY = -96;
										startTimer(0, 1000);
										pushScreen(11);
										keepState = true;
									} else {
										pushScreen(11);
									}
								}
							}
						} else if (gameMode == 3) {
							if (screenFrames[stackDepth] < 6) {
								screenFrames[stackDepth] = 6;
							}
							if ((resultY = MathUtil.approach(resultY, 20, 160)) == 160) {
								updateTimers();
								if (isTimerExpired(0)) {
									roundResult = 0;
									dialogOpen = true;
								}
							}
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Multiple-choice round. gameMode 0 waits for decayCountdown() to reach 0
					// before input is allowed.
					case 27:
						if (widgetsDirty) {
							layoutChoiceWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.setupMissingWord();
							dialogOpen = false;
							clearWidgets();
							layoutChoiceWidgets();
							addWidget(0, 450, 45, 30, 201, false);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						switch (gameMode) {
						case 0:
							if (GameScreens.decayCountdown() <= 0L) {
								gameMode = 1;
								startTime = 0L;
								touchedWidget = null;
								widgetTapped = false;
							}
							break screen;
						case 1:
							GameScreens.advanceClock();
							if (confirmTimer < 0) {
								// With up to three choices the cursor moves left and right in one
								// row. With four it moves in a 2×2 grid: up and down add 2 mod 4,
								// and left and right toggle within a row. For example 3 goes to 2
								// and 1 goes to 0.
								if (optionCount <= 3) {
									if (isKeyRepeating(516)) {
										choiceCursor = (choiceCursor + optionCount - 1) % optionCount;
									} else if (isKeyRepeating(2049)) {
										choiceCursor = (choiceCursor + 1) % optionCount;
									}
								} else if (!isKeyRepeating(516) && !isKeyRepeating(2049)) {
									if (isKeyRepeating(130) || isKeyRepeating(8200)) {
										choiceCursor = (choiceCursor + 2) % 4;
									}
								} else if (choiceCursor < 2) {
									choiceCursor = (choiceCursor + 1) % 2;
								} else {
									choiceCursor = 2 + (choiceCursor - 2 + 1) % 2;
								}
							}
							if (touchedWidget != null && touchedWidget.id < 201) {
								choiceCursor = touchedWidget.id;
							}
							// After a confirm, confirmTimer counts frames from 0 to 10 before
							// optionValues at the cursor is compared with expectedValue.
							if (confirmTimer >= 0) {
								if (confirmTimer == 10) {
									if (optionValues[choiceCursor] == expectedValue) {
										roundResult = 1;
									} else {
										roundResult = -1;
									}
									pushScreen(11);
								} else {
									confirmTimer++;
								}
							}
							if (wasKeyJustPressed(1040) && confirmTimer < 0
									|| widgetTapped && touchedWidget != null && touchedWidget.id != 201) {
								touchedWidget = null;
								widgetTapped = false;
								confirmTimer = 0;
							}
							break screen;
						default:
							break screen;
						}
					// Pattern copy round. Each right pick cancels the overlay 11 that
					// handleSelection requested and moves on to the next cell until puzzleRows ×
					// puzzleCols have been solved. For example a 2×3 layout needs six right
					// picks. The final one leaves roundResult set.
					case 28:
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.loadGrid(levelIndex);
							dialogOpen = false;
						}
						if (gameMode == 0) {
							menuTop = MathUtil.approach(menuTop, 8, 280);
							boardX = MathUtil.approach(boardX, 20, 160);
							if (menuTop == 280 && boardX == 160) {
								gameMode = 1;
								puzzleSolved = 0;
								StageLoader.updateCursor();
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.handleSelection();
							GameScreens.advanceClock();
							if (roundResult != 0 && roundResult != -1 && ++puzzleSolved < puzzleRows * puzzleCols) {
								roundResult = 0;
								pendingAction = 0;
								StageLoader.updateCursor();
							}
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					case 29:
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.loadShape(levelIndex);
							dialogOpen = false;
						}
						GameScreens.handleAnswerInput();
						break;
					// Pick-the-seat round. On confirm, answerSlots records the correct slot
					// whatever was picked, and the verdict follows 5 frames later.
					case 30:
						if (widgetsDirty) {
							layoutPlayerSlots();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.dealCards();
							layoutPlayerSlots();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (confirmDelay < 0) {
							GameScreens.advanceClock();
						}
						if (touchedWidget != null && touchedWidget.id < 201) {
							choiceCursor = touchedWidget.id;
						}
						if (isKeyRepeating(516) && confirmDelay < 0) {
							choiceCursor = (choiceCursor + optionCount - 1) % optionCount;
						} else if (isKeyRepeating(2049) && confirmDelay < 0) {
							choiceCursor = (choiceCursor + 1) % optionCount;
						} else if (wasKeyJustPressed(1040) && confirmDelay < 0
								|| widgetTapped && touchedWidget != null && touchedWidget.id != 201) {
							widgetTapped = false;
							touchedWidget = null;
							answerSlots[queueIndex] = optionValues[defaultTarget];
							confirmDelay = 5;
						}
						if (confirmDelay > 0 && --confirmDelay == 0) {
							if (choiceCursor == defaultTarget) {
								roundResult = 1;
							} else {
								roundResult = -1;
							}
							pushScreen(11);
						}
						break;
					// Maze round. generateMaze is repeated while it leaves regenerate set. Each
					// completed move costs one of livesLeft when its 4-frame cooldown ends, and
					// the round is lost at zero unless it is already won.
					case 32:
						if (widgetsDirty) {
							layoutEdgeWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.generateMaze(levelIndex);
							while (regenerate) {
								StageLoader.generateMaze(levelIndex);
							}
							dialogOpen = false;
						}
						if (moveCooldown > 0 && --moveCooldown <= 0) {
							livesLeft--;
						}
						if (moveCooldown <= 0) {
							prevRow = curRow;
							prevCol = curCol;
							boolean onTarget = false;
							for (int i = 0; i < targetCount; i++) {
								if (curRow == targetRows[i] && curCol == targetCols[i]) {
									onTarget = true;
									break;
								}
							}
							if (!onTarget) {
								boolean moved = false;
								// Down needs no closed wall 0 on the cell below and an open wall 2
								// here. Up checks the mirror pair. Left and right use walls 3 and
								// 1 the same way. Rows are bounded by gridCols and columns by
								// gridRows. The touch flags are consumed even when the move is
								// blocked.
								if (isKeyHeld(2049) || action206Down) {
									action206Down = false;
									if (curRow < gridCols - 1 && cells[curRow + 1][curCol].walls[0] != 1
											&& cells[curRow][curCol].walls[2] == 0) {
										curRow++;
										moved = true;
									}
								} else if (isKeyHeld(516) || action205Down) {
									action205Down = false;
									if (curRow > 0 && cells[curRow - 1][curCol].walls[2] != 1
											&& cells[curRow][curCol].walls[0] == 0) {
										curRow--;
										moved = true;
									}
								} else if (isKeyHeld(130) || action203Down) {
									action203Down = false;
									if (curCol > 0 && cells[curRow][curCol - 1].walls[3] != 1
											&& cells[curRow][curCol].walls[1] == 0) {
										curCol--;
										moved = true;
									}
								} else if (isKeyHeld(8200) || action204Down) {
									action204Down = false;
									if (curCol < gridRows - 1 && cells[curRow][curCol + 1].walls[1] != 1
											&& cells[curRow][curCol].walls[3] == 0) {
										curCol++;
										moved = true;
									}
								}
								if (moved) {
									moveCooldown = 4;
									moveFlag = false;
								}
							}
						}
						// The player glides to its new cell in quarters of a cell as the cooldown runs out.
						moveStep = 4 - moveCooldown;
						if (isTimerExpired(0)) {
							// toggle the switching walls
							for (int i = 0; i < switchCount; i++) {
								// Every 2000, each switching cell that is done swaps which of its
								// two walls is closed, so paths through the maze open and shut.
								int col = pathPoints[i << 1];
								int row = pathPoints[(i << 1) + 1];
								MazeCell cell = cells[col][row];
								if (cell.done) {
									if (cell.walls[cell.fromWall] == 0) {
										cell.walls[cell.fromWall] = 1;
										cell.walls[cell.toWall] = 0;
									} else {
										cell.walls[cell.fromWall] = 0;
										cell.walls[cell.toWall] = 1;
									}
								}
							}
							startTimer(0, 2000);
						}
						// Standing on any target with no move in progress wins.
						for (int i = 0; i < targetCount; i++) {
							if (curRow == targetRows[i] && curCol == targetCols[i] && moveCooldown == 0) {
								roundResult = 1;
								pushScreen(11);
							}
						}
						GameScreens.advanceClock();
						updateTimers();
						spriteSheetA.update();
						if (livesLeft <= 0 && roundResult != 1) {
							roundResult = -1;
							pushScreen(11);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Maze layout round. It starts once menuTop settles at 270.
					case 33:
						if (widgetsDirty) {
							layoutPuzzleWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.loadPuzzleLevel(levelIndex);
							layoutPuzzleWidgets();
							dialogOpen = false;
						}
						// The option buttons follow the options' row, so they are placed again
						// once it settles.
						if (gameMode == 0 && (menuTop = MathUtil.approach(menuTop, 8, 270)) == 270) {
							gameMode = 1;
							startTime = 0L;
							layoutPuzzleWidgets();
						}
						if (gameMode == 1) {
							GameScreens.handleSelection();
							GameScreens.advanceClock();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Word choice round with one full-width row widget per text. Input is ignored
					// for 2 × menuTexts.length frames. For example four texts give 8 frames.
					case 34:
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							clearWidgets();
							addWidget(0, 450, 45, 30, 201, false);
							StageLoader.setupWordList();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (widgetsDirty) {
							for (int i = 0; i < menuTexts.length; i++) {
								addWidget(0, wordPositions[i][1], 320, 20, i, false);
							}
						}
						GameScreens.advanceClock();
						if (touchedWidget != null && touchedWidget.id < 201) {
							choiceCursor = touchedWidget.id;
						}
						if (wordRevealFrames < menuTexts.length << 1) {
							wordRevealFrames++;
							break;
						}
						if (isKeyRepeating(130)) {
							choiceCursor = (choiceCursor + menuTexts.length - 1) % menuTexts.length;
							break;
						}
						if (isKeyRepeating(8200)) {
							choiceCursor = (choiceCursor + 1) % menuTexts.length;
							break;
						}
						if (!wasKeyJustPressed(1040) && (touchedWidget == null || touchedWidget.id == 201)) {
							break;
						}
						touchedWidget = null;
						widgetTapped = false;
						if (choiceCursor == answerSlot) {
							roundResult = 1;
						} else {
							roundResult = -1;
						}
						pushScreen(11);
						break;
					// Picture choice round. It uses the same row or 2×2 cursor rules as case 27
					// and judges 5 frames after confirmation.
					case 35:
						if (widgetsDirty) {
							layoutPictureWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							StageLoader.setupScramble();
							layoutPictureWidgets();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						GameScreens.advanceClock();
						spriteSheetA.update();
						if (touchedWidget != null && touchedWidget.id < 201) {
							choiceCursor = touchedWidget.id;
						}
						if (confirmDelay < 0) {
							if (menuOptions.length <= 3) {
								if (isKeyRepeating(516)) {
									choiceCursor = (choiceCursor + menuOptions.length - 1) % menuOptions.length;
								} else if (isKeyRepeating(2049)) {
									choiceCursor = (choiceCursor + 1) % menuOptions.length;
								}
							} else if (!isKeyRepeating(516) && !isKeyRepeating(2049)) {
								if (isKeyRepeating(130) || isKeyRepeating(8200)) {
									choiceCursor = (choiceCursor + 2) % 4;
								}
							} else if (choiceCursor < 2) {
								choiceCursor = (choiceCursor + 1) % 2;
							} else {
								choiceCursor = 2 + (choiceCursor - 2 + 1) % 2;
							}
						}
						if (wasKeyJustPressed(1040) && confirmDelay < 0
								|| widgetTapped && touchedWidget != null && touchedWidget.id != 201) {
							touchedWidget = null;
							confirmDelay = 5;
						}
						if (confirmDelay > 0 && --confirmDelay == 0) {
							if (choiceCursor == correctIndex) {
								roundResult = 1;
							} else {
								roundResult = -1;
							}
							pushScreen(11);
						}
						break;
					// Equation round. setupEquation is repeated while expectedResult is negative,
					// but only below levelIndex 20.
					case 36:
						if (widgetsDirty) {
							layoutPlayerWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameLogic.setupLevel(levelIndex);
							while (expectedResult < 0 && levelIndex < 20) {
								GameLogic.setupLevel(levelIndex);
							}
							layoutPlayerWidgets();
							dialogOpen = false;
						}
						if (gameMode == 0) {
							// The fade-in advances only after the intro has been seen. From 0 it
							// reaches 255 in 17 frames.
							if (introDone) {
								spriteAlpha += 15;
							}
							if (spriteAlpha >= 255) {
								spriteAlpha = 255;
								gameMode = 1;
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.handleSelection();
							// roundResult is cleared at the start of every play frame, so a wrong
							// answer must be caught later in the same frame.
							pendingAction = 0;
							roundResult = 0;
							GameScreens.advanceClock();
							if (wasKeyJustPressed(1040)
									|| widgetTapped && touchedWidget != null && touchedWidget.id < 201) {
								widgetTapped = false;
								touchedWidget = null;
								// In token mode a token can be pushed once, stored as the negated
								// tokenValues entry and tracked in stackTokens. Otherwise the
								// pushed value is selectedIndex + 1.
								if (tokenMode) {
									boolean used = false;
									for (int i = 0; i < stackSize; i++) {
										if (stackTokens[i] == selectedIndex) {
											used = true;
										}
									}
									if (!used) {
										stackValues[stackSize] = -tokenValues[selectedIndex];
										stackTokens[stackSize] = selectedIndex;
										stackSize++;
									}
								} else {
									stackValues[stackSize] = selectedIndex + 1;
									stackSize++;
								}
								if (stackSize >= stackValues.length) {
									// build the expression text from the template tokens and the chosen values
									String expression = "";
									int valueIndex = 0;
									for (int i = 0; i < tokens.size(); i++) {
										int token = Integer.parseInt((String) tokens.elementAt(i));
										if (token == -7) {
											break;
										}
										if (tokenMode) {
											if (token < 0) {
												expression = new StringBuffer().append(expression)
														.append(operatorTable[-token << 1]).toString();
											} else {
												expression = new StringBuffer().append(expression)
														.append(stackValues[valueIndex++]).toString();
											}
										} else if (token < 0) {
											if (token >= -4 && token <= -1) {
												int operator = stackValues[valueIndex++];
												expression = new StringBuffer().append(expression)
														.append(operatorTable[operator << 1]).toString();
											} else {
												expression = new StringBuffer().append(expression)
														.append(operatorTable[-token << 1]).toString();
											}
										} else {
											expression = new StringBuffer().append(expression).append(token).toString();
										}
									}
									GameLogic.toPostfix(expression);
									boolean correct;
									// compareOp 0 requires equality with expectedResult. -1
									// requires compareValue to be greater than the result and any
									// other value requires it to be smaller.
									if (compareOp == 0) {
										correct = expectedResult == GameLogic.evaluatePostfix();
									} else if (compareOp == -1) {
										correct = compareValue > GameLogic.evaluatePostfix();
									} else {
										correct = compareValue < GameLogic.evaluatePostfix();
									}
									if ((roundResult = correct ? 1 : -1) == 1) {
										startTimer(0, 1000);
										gameMode = 2;
									}
									resultDelay = 30;
								}
							}
							// Back removes the last pushed value and never goes below an empty
							// stack.
							if (wasKeyJustPressed(131072) || touchedWidget != null && touchedWidget.id == 202) {
								touchedWidget = null;
								if (--stackSize < 0) {
									stackSize = 0;
								}
								stackValues[stackSize] = 0;
							}
							if (roundResult == -1) {
								gameMode = 2;
								startTimer(0, 1000);
							}
						}
						if (gameMode == 2) {
							updateTimers();
							if (isTimerExpired(0)) {
								pushScreen(11);
							}
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Timing round. Confirming judges whether the inner outline, secondRadius ±
					// secondThickness / 2, fits between the left edge (shapeRadius minus half of
					// visibleWidth) and the right edge (shapeRadius plus half of firstThickness).
					case 37:
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreen.resetPlayfield();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						GameScreens.advanceClock();
						if (wasKeyJustPressed(1040)) {
							// visibleWidth is firstThickness divided by the sine of an angle derived
							// from firstSides, all in GameScreen's fixed-point helpers and shifted
							// back by 16 bits.
							int angle = GameScreen.fixedDiv(GameScreen.fixedMul(firstSides - 2 << 16, 102943), firstSides << 16);
							int visibleWidth = GameScreen.fixedDiv(firstThickness << 16, GameScreen.fixedSin(angle)) >> 16;
							int right = shapeRadius + firstThickness / 2;
							int left = shapeRadius - visibleWidth / 2;
							if (secondRadius - secondThickness / 2 >= left && secondRadius + secondThickness / 2 <= right) {
								roundResult = 1;
							} else {
								roundResult = -1;
							}
							pushScreen(11);
							shapesActive = false;
						}
						if (shapesActive) {
							if (firstThickness != 0) {
								if (thicknessGrowing) {
									firstThickness++;
								} else {
									firstThickness--;
								}
								if (firstThickness >= maxThickness) {
									thicknessGrowing = false;
								}
								if (firstThickness <= minThickness) {
									thicknessGrowing = true;
								}
							}
							// The inner radius sweeps by growRate and reverses at outerDistance and
							// innerDistance. shapeAngle turns by spinRate converted to radians and
							// wraps between 0 and 411774 in either direction.
							if (radiusGrowing) {
								secondRadius += growRate;
							} else {
								secondRadius -= growRate;
							}
							if (secondRadius >= outerDistance) {
								radiusGrowing = false;
							}
							if (secondRadius <= innerDistance) {
								radiusGrowing = true;
							}
							if (clockwise) {
								if ((shapeAngle -= GameScreen.scaleAngle(spinRate << 16)) <= 0) {
									shapeAngle = 411774;
								}
							} else {
								if ((shapeAngle += GameScreen.scaleAngle(spinRate << 16)) >= 411774) {
									shapeAngle = 0;
								}
							}
							GameScreen.buildSecondShape(secondSides, secondRadius, shapeTilt);
							GameScreen.buildFirstShape(firstSides, shapeRadius, shapeTilt);
							GameScreen.updateFirstShape(shapeAngle, unitScale);
							GameScreen.updateSecondShape(shapeAngle, unitScale);
							// The shapes move by shapeDX, shapeDY and bounce inside x 0 to 320 and
							// y 20 to 425, with shapeRadius + firstThickness / 2 as their reach. For
							// example, with that reach at 50 and shapeX at 290 it is pulled back to
							// 270 and shapeDX reverses.
							shapeX += shapeDX;
							shapeY += shapeDY;
							if (shapeX + shapeRadius + firstThickness / 2 > 320) {
								shapeX = 320 - shapeRadius - firstThickness / 2;
								shapeDX = -shapeDX;
							}
							if (shapeX - shapeRadius - firstThickness / 2 < 0) {
								shapeX = shapeRadius + firstThickness / 2;
								shapeDX = -shapeDX;
							}
							if (shapeY + shapeRadius + firstThickness / 2 > 425) {
								shapeY = 425 - shapeRadius - firstThickness / 2;
								shapeDY = -shapeDY;
							}
							if (shapeY - shapeRadius - firstThickness / 2 < 20) {
								shapeY = 20 + shapeRadius + firstThickness / 2;
								shapeDY = -shapeDY;
							}
							shapeStartX = shapeX;
							shapeStartY = shapeY;
						}
						break;
					case 38:
						GameLogic.updateLadder();
						break;
					case 39:
						GameLogic.updateBoardInput();
						break;
					// Confirmation dialogs. highlightedItem 0 is the yes answer for each messageId.
					// The "no" answers return to the pause menu when dialogFromPause is set and
					// otherwise call requestBack().
					case 40:
						handleMenuInput();
						if (!wasKeyJustPressed(1040) && !widgetTapped) {
							break;
						}
						widgetTapped = false;
						clearWidgets();
						widgetTapped = false;
						if (messageId == 64) {
							if (highlightedItem == 0) {
								clearScreenState();
								loadTarget = 2;
								requestScreenClear(0);
							}
							if (highlightedItem == 1) {
								if (dialogFromPause) {
									dialogFromPause = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						if (messageId == 70) {
							if (highlightedItem == 0) {
								// Restarting a level reads its screen id from levelScreenTypes at
								// levelId × 2 and sets offsetY to -200 so the overlay slides in
								// again.
								requestScreenClear(levelScreenTypes[levelId << 1]);
								GameScreen.resetRound();
								offsetY = -200;
								canExit = true;
								widgetsDirty = true;
								int music = GameScreen.getModeIndex();
								if (musicOn && music >= 0) {
									playSound(music);
								}
							}
							if (highlightedItem == 1) {
								if (dialogFromPause) {
									dialogFromPause = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						if (messageId == 66) {
							if (highlightedItem == 0) {
								returnFromGame = true;
								restartCoins = menuColor;
								loadTarget = 2;
								requestScreenClear(0);
							}
							if (highlightedItem == 1) {
								if (dialogFromPause) {
									dialogFromPause = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						// Clearing gameRunning makes every later paint return at once.
						if (messageId == 65) {
							if (highlightedItem == 0) {
								gameRunning = false;
							}
							if (highlightedItem == 1) {
								if (dialogFromPause) {
									dialogFromPause = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						if (messageId == 67) {
							if (highlightedItem == 0) {
								musicOn = true;
								soundEffectsOn = true;
							}
							if (highlightedItem == 1) {
								musicOn = false;
								soundEffectsOn = false;
							}
							switchScreen(3);
							clearKeys();
						}
						// Wipes progress, resets tutorialStep and shows message 116
						// before syncing the record store.
						if (messageId == 71) {
							if (highlightedItem == 0) {
								initSaveData();
								GameScreen.resetProgress();
								tutorialStep = 0;
								GameScreen.showMessage(116, 0, 0, false);
								syncRecordStore(true);
							} else if (dialogFromPause) {
								dialogFromPause = false;
								switchScreen(13);
							} else {
								requestBack();
							}
						}
						if (messageId == 476) {
							if (highlightedItem == 0) {
								pushScreen(54);
								break;
							}
							if (dialogFromPause) {
								dialogFromPause = false;
								switchScreen(13);
								break;
							}
							requestBack();
						}
						break;
					// Mode menu. The banner is 237 or 240 plus the tab. A tab at or after 1 whose
					// column 2 is 0 uses 1422 or 1424 plus tab − 1 instead. For example play mode
					// tab 2 gives 1423.
					case 41: {
						if (widgetsDirty) {
							layoutSideWidgets();
						}
						menuColor = 0;
						GameScreen.load(modeItems, modeState);
						GameScreen.updateList();
						currentCategory = 0;
						int banner = (mainMode == 1 ? 237 : 240) + selectedEntry;
						if (selectedEntry >= 1 && modeItems[selectedEntry][2] == 0) {
							banner = (mainMode == 1 ? 1422 : 1424) + selectedEntry - 1;
						}
						GameScreen.showBanner(banner, 0, 0);
						if (touchedWidget != null && touchedWidget.id == 207 && GameLogic.isEntryEnabled(selectedEntry)
								|| GameScreen.isTouchReady() && GameLogic.isEntryEnabled(selectedEntry)) {
							touchedWidget = null;
							// Play mode tab 0 opens screen 57 and tabs 1 and 2 start a session at
							// once. The other mode sets mainMode to 0, 2 or 3, which decides where
							// case 12 saves best scores.
							if (mainMode == 1) {
								clearWidgets();
								mainMode = 1;
								menuType = 0 + selectedEntry;
								if (selectedEntry == 0) {
									pushScreen(57);
								}
								if (selectedEntry == 1) {
									GameScreen.initSession();
									advanceLevel();
								}
								if (selectedEntry == 2) {
									GameScreen.initSession();
									advanceLevel();
								}
							} else {
								if (selectedEntry == 0) {
									mainMode = 0;
									pushScreen(5);
								}
								if (selectedEntry == 1) {
									mainMode = 2;
									pushScreen(42);
								}
								if (selectedEntry == 2) {
									mainMode = 3;
									pushScreen(43);
								}
							}
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						touchedWidget = null;
						clearWidgets();
						widgetTapped = false;
						requestBack();
						break;
					}
					// Level list for mainMode 2. levelTable[5] holds triples with the id at offset
					// 1, the same layout case 12 searches.
					case 42:
						GameScreen.load(puzzleItems, puzzleState);
						GameScreen.updateList();
						levelId = levelTable[5][selectedEntry * 3 + 1];
						if (GameLogic.isEntryEnabled(selectedEntry)) {
							GameScreen.showBanner(507 + selectedEntry, 0, 0);
						} else {
							GameScreen.showBanner(245, 0, 0);
						}
						selectCategory(levelId);
						if ((GameScreen.isTouchReady()
								|| touchedWidget != null && touchedWidget.id == 207) && GameLogic.isEntryEnabled(selectedEntry)) {
							touchedWidget = null;
							pushScreen(6);
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						touchedWidget = null;
						requestBack();
						break;
					case 43:
						GameScreen.load(quizItems, quizState);
						GameScreen.updateList();
						levelId = levelTable[6][selectedEntry * 3 + 1];
						if (GameLogic.isEntryEnabled(selectedEntry)) {
							GameScreen.showBanner(477 + levelId, 0, 0);
						} else {
							GameScreen.showBanner(246, 0, 0);
						}
						selectCategory(levelId);
						if ((GameScreen.isTouchReady()
								|| touchedWidget != null && touchedWidget.id == 207) && GameLogic.isEntryEnabled(selectedEntry)) {
							touchedWidget = null;
							pushScreen(6);
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						touchedWidget = null;
						requestBack();
						break;
					// Debrief screen. Each press moves the resultTimer counter or debriefStep to the next
					// stage and switches sounds. When mainMode 1 finishes, the game goes to screen 0
					// with tutorialStep 1.
					case 44:
						System.out.println("On_DailyDebrifing_Update++++++++++++++++");
						if (wasKeyJustPressed(1040)) {
							System.out.println("GameState.PAD_DEFAULT_OK+++++++++++++++");
							if (gameMode == 1) {
								System.out.println("GameState.STAT_BRAIN++++++++++++");
								if (resultTimer < 500L) {
									resultTimer = 520L;
									shownScore = StageLoader.totalScore() * 10;
									if (lastSound == 38) {
										stopPlayer(38);
									}
									if (lastSound != 35) {
										playSoundEffect(35);
									}
									break;
								}
								if (resultTimer > 580L && resultTimer < 710L) {
									resultTimer = 710L;
									break;
								}
								if (debriefStep >= 3) {
									gameMode = 0;
									debriefStep = 0;
									resultTimer = 0L;
									screenStartMs = System.currentTimeMillis();
									stopPlayer(1);
								}
								break;
							}
							System.out.println("else GameState.STAT_BRAIN++++++++++");
							if (debriefStep < 3) {
								resultTimer = 249L;
								if (lastSound == 38) {
									stopPlayer(38);
								}
								if (lastSound != 34) {
									playSoundEffect(34);
								}
								debriefStep = 3;
								break;
							}
							System.out.println("LODING+++++++++++++++++");
							loadTarget = 2;
							switchScreen(0);
							tutorialStep = 1;
							fromWireless = false;
							if (isFirstRun()) {
								fromTwoPlayer = true;
							}
							if (mainMode == 1 && menuType == 0 && !isFirstRun()) {
								fromWireless = true;
							}
						}
						break;
					// resultTimer counts frames here. Keys are ignored for 20 frames, a press between
					// frames 21 and 40 jumps resultTimer to 41, and a press from 80 on leaves for screen 0.
					case 45:
						if ((resultTimer += 1L) < 20L) {
							clearKeys();
						}
						if (wasKeyJustPressed(1040)) {
							if (resultTimer >= 80L) {
								firstMenuVisit = true;
								loadTarget = 2;
								switchScreen(0);
							} else if (resultTimer <= 40L && resultTimer > 20L) {
								resultTimer = 41L;
								shownScore = percent;
							}
						}
						if (resultTimer == 41L) {
							if (lastSound == 38) {
								stopPlayer(38);
							}
							if (lastSound != 35) {
								playSoundEffect(35);
							}
						}
						break;
					// Records menu. Back is checked before the touch confirm, so one frame can do
					// both.
					case 46:
						if (widgetsDirty) {
							layoutSideWidgets();
						}
						GameScreen.load(bookMenuItems, bookMenuState);
						GameScreen.updateList();
						GameScreen.showBanner(430 + selectedEntry, 0, 0);
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| widgetTapped && touchedWidget != null && touchedWidget.id == 202) {
							widgetTapped = false;
							touchedWidget = null;
							clearWidgets();
							widgetTapped = false;
							requestBack();
						}
						if (!GameScreen.isTouchReady() && (touchedWidget == null || touchedWidget.id != 207)) {
							break;
						}
						touchedWidget = null;
						clearWidgets();
						widgetTapped = false;
						if (0 == selectedEntry) {
							requestScreenPush(47);
						}
						if (2 == selectedEntry) {
							requestScreenPush(48);
						}
						if (selectedEntry == 1) {
							pushScreen(49);
						}
						if (3 == selectedEntry) {
							requestScreenPush(71);
						}
						break;
					case 47:
						if (widgetsDirty) {
							addWidget(275, 450, 45, 30, 202, false);
							widgetsDirty = false;
							widgetTapped = false;
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						touchedWidget = null;
						GameLogic.resetState();
						requestBack();
						break;
					case 48: {
						if (widgetsDirty) {
							addWidget(275, 450, 45, 30, 202, false);
							addWidget(100, 265, 55, 35, 205, false);
							addWidget(170, 265, 55, 35, 206, false);
							widgetsDirty = false;
							widgetTapped = false;
						}
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| widgetTapped && touchedWidget != null && touchedWidget.id == 202) {
							widgetTapped = false;
							touchedWidget = null;
							clearWidgets();
							widgetTapped = false;
							requestBack();
						}
						// Elapsed time is split into hours, minutes and seconds with zero-padded
						// minutes and seconds. For example 3725000 becomes 3725 seconds and is
						// shown as 1:02:05.
						long elapsed = storedPlayMs + System.currentTimeMillis() - sessionStartMs;
						long totalSeconds = elapsed / 1000L;
						long seconds = totalSeconds % 60L;
						long totalMinutes = totalSeconds / 60L;
						long minutes = totalMinutes % 60L;
						long hours = totalMinutes / 60L;
						statsRows[2][1] = new StringBuffer().append("").append(hours).append(":").append(minutes < 10L ? "0" : "")
								.append(minutes).append(":").append(seconds < 10L ? "0" : "").append(seconds).toString();
						updateRankFrame();
						handleTabInput();
						break;
					}
					case 49:
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| widgetTapped && touchedWidget != null && touchedWidget.id == 202) {
							System.out.println("check1111111111111111");
							widgetTapped = false;
							touchedWidget = null;
							requestBack();
						}
						if (wasKeyJustPressed(516) || action205Down) {
							action205Down = false;
							// variant cycles through nine pages in both directions. Going back from 0
							// gives (0 + 8) % 9 = 8.
							variant = (variant + 9 - 1) % 9;
							GameScreen.showScrollText(statTypes[variant], 0, 70, 22, 225, 127, 80, 4096, 4);
						}
						if (!wasKeyJustPressed(2049) && !action206Down) {
							break;
						}
						action206Down = false;
						variant = (variant + 1) % 9;
						GameScreen.showScrollText(statTypes[variant], 0, 70, 22, 225, 127, 80, 4096, 4);
						break;
					case 50:
						GameLogic.updateMainMenu();
						break;
					case 51:
						GameLogic.updateOptionsMenu();
						break;
					// Level browser. menuTop picks one of seven levelTable rows: rows 0 to 4
					// hold pairs and rows 5 and 6 triples. tipIndex is the entry within that row.
					case 52:
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| widgetTapped && touchedWidget != null && touchedWidget.id == 202) {
							widgetTapped = false;
							touchedWidget = null;
							clearWidgets();
							widgetTapped = false;
							if (helpFromPause) {
								helpFromPause = false;
								switchScreen(13);
							} else {
								requestBack();
							}
						}
						if (touchedWidget != null && touchedWidget.id < 201) {
							if (touchedWidget.id < 2) {
								tipPage = touchedWidget.id;
							}
							touchedWidget = null;
						}
						if (wasKeyJustPressed(130) || wasKeyJustPressed(8200)
								|| touchedWidget != null && (touchedWidget.id == 203 || touchedWidget.id == 204)) {
							touchedWidget = null;
							tipPage = (tipPage + 1) % 2;
							menuIndex = (menuIndex + 1) % 2;
						}
						if (tipMode != 1) {
							if (wasKeyJustPressed(516) || action205Down) {
								action205Down = false;
								if (tipIndex > 0) {
									tipIndex--;
								} else {
									// Going back from entry 0 moves to the previous row, wrapping
									// from 0 to 6, and lands on its last entry.
									menuTop = (menuTop + 6) % 7;
									int count = levelTable[menuTop].length / 3;
									if (menuTop < 5) {
										count = levelTable[menuTop].length / 2;
									}
									tipIndex = (tipIndex + count - 1) % count;
								}
							}
							if (wasKeyJustPressed(2049) || action206Down) {
								action206Down = false;
								int count = levelTable[menuTop].length / 3;
								if (menuTop < 5) {
									count = levelTable[menuTop].length / 2;
								}
								if (tipIndex < count - 1) {
									tipIndex++;
								} else {
									tipIndex = 0;
									menuTop = (menuTop + 1) % 7;
								}
							}
							// tipTopic takes the id at offset 1 of the current pair or triple.
							if (menuTop < 5) {
								tipTopic = levelTable[menuTop][(tipIndex << 1) + 1];
								break;
							}
							tipTopic = levelTable[menuTop][tipIndex * 3 + 1];
						}
						break;
					// Paged overlay. overlayState 0 fades overlayHiddenPercent down by 32 per frame to 0, so from 100
					// it takes four frames. Mode 1 takes page input. Mode 2 fades back up to 100
					// and then acts on messageId.
					case 53: {
						if (overlayState == 0) {
							if ((overlayHiddenPercent -= 32) <= 0) {
								overlayHiddenPercent = 0;
								overlayState = 1;
							}
							break;
						}
						if (overlayState == 2) {
							if ((overlayHiddenPercent += 32) >= 100) {
								overlayHiddenPercent = 100;
								overlayText = null;
								if (117 == messageId) {
									lastScore = StageLoader.totalScore();
									GameScreen.initSession();
									advanceLevel();
									break;
								}
								if (424 == messageId) {
									clearWidgets();
									requestBack();
									break;
								}
								if (-1 == messageId) {
									if (pendingMessages > 0) {
										GameScreen.setOverlay(null, false);
										pendingMessages--;
										break;
									}
									requestScreenClear(2);
									break;
								}
								requestScreenClear(2);
							}
							break;
						}
						// The page before this frame's navigation is kept so the press that
						// reaches the last page does not also close the overlay.
						int pageBefore = overlayPage;
						if (isKeyHeld(9240) || touchedWidget != null && touchedWidget.id == 204) {
							touchedWidget = null;
							if (++overlayPage >= overlayPageCount) {
								overlayPage = overlayPageCount - 1;
							}
						}
						if (isKeyHeld(130) || touchedWidget != null && touchedWidget.id == 203) {
							touchedWidget = null;
							if (--overlayPage <= 0) {
								overlayPage = 0;
							}
						}
						if (overlayState == 1 && wasKeyJustPressed(262144) || touchedWidget != null && touchedWidget.id == 201) {
							overlayState = 2;
							touchedWidget = null;
						}
						if (overlayState == 1 && wasKeyJustPressed(1040) && pageBefore == overlayPageCount - 1) {
							overlayState = 2;
						}
						break;
					}
					case 54:
						GameLogic.updateNameEntry();
						break;
					// A two-way choice is toggled by mask 2565 or set by touch. Confirming stores
					// it at saveData[382] and sets bit value 2 in saveData[394]. Outside first run
					// the record store is synced, then screen 56 follows.
					case 55:
						if (touchedWidget != null && touchedWidget.id < 201) {
							choiceSelect = touchedWidget.id;
							touchedWidget = null;
						}
						if (wasKeyJustPressed(2565)) {
							choiceSelect = (choiceSelect + 1) % 2;
							playSoundEffect(20);
						}
						if (wasKeyJustPressed(263184) || touchedWidget != null && touchedWidget.id == 201 && widgetTapped) {
							widgetTapped = false;
							touchedWidget = null;
							clearWidgets();
							playSoundEffect(25);
							saveData[394] |= 2;
							saveData[382] = (byte) choiceSelect;
							if (!isFirstRun()) {
								syncRecordStore(true);
							}
							switchScreen(56);
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							break;
						}
						widgetTapped = false;
						touchedWidget = null;
						clearWidgets();
						switchScreen(54);
						break;
					case 56:
						GameLogic.updateBirthday();
						break;
					// Multi-step screen run by messageState moving between 0, quizShowState and quizDoneState. While messageState equals quizShowState,
					// the dialog choice is copied into chosenAnswer every frame.
					case 57:
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| touchedWidget != null && touchedWidget.id == 202 && widgetTapped) {
							widgetTapped = false;
							touchedWidget = null;
							requestBack();
						}
						if (wasKeyJustPressed(263184) || widgetTapped && messageState == quizShowState
								|| widgetTapped && touchedWidget != null && touchedWidget.id != 202) {
							widgetTapped = false;
							widgetsDirty = true;
							touchedWidget = null;
							clearWidgets();
							if (messageState == 0) {
								addWidget(118, 176, 130, 40, 0, false);
								addWidget(118, 216, 130, 40, 1, false);
								addWidget(90, 60, 50, 180, 516, false);
								addWidget(210, 60, 50, 180, 2049, false);
								widgetTapped = false;
								messageState = quizShowState;
								menuItems = answerKey[questionId - 137 + 1] == 0 ? altLabels : confirmLabels;
								GameScreen.showScrollText(questionId, 0, 0, 25, 60, 130, 140, 4096, 7);
							} else if (messageState == quizDoneState) {
								questionPick = -1;
								lastScore = StageLoader.totalScore();
								GameScreen.initSession();
								advanceLevel();
							} else if (messageState == quizShowState) {
								addWidget(0, 450, 45, 30, 201, false);
								messageState = quizDoneState;
								GameScreen.showScrollText(135, 0, 0, 25, 60, 130, 140, 4096, 7);
							}
						}
						if (messageState == quizShowState) {
							handleMenuInput();
							chosenAnswer = highlightedItem;
						}
						break;
					// Each confirm moves messageState one step on. The last step applies unlocks and goes to
					// screen 59 when there is a new unlock or saveData[327] is 5 with menuType 0,
					// otherwise to 67.
					case 58:
						if (!wasKeyJustPressed(263184) && (touchedWidget == null || touchedWidget.id != 201)) {
							break;
						}
						touchedWidget = null;
						if (messageState == 0) {
							messageState = quizAnswerState;
							GameScreen.showScrollText(questionId, 0, 0, 25, 60, 130, 140, 4096, 7);
							break;
						}
						if (messageState == quizAnswerState) {
							messageState = quizDoneState;
							GameScreen.showScrollText(questionId + 1, 0, 0, 25, 60, 130, 140, 4096, 7);
							break;
						}
						if (messageState == quizDoneState) {
							advanceStage();
							if (!claimUnlocks() && (saveData[327] != 5 || menuType != 0)) {
								switchScreen(67);
								break;
							}
							switchScreen(59);
						}
						break;
					// resultTimer counts frames. Presses are ignored, and keys cleared, until enough frames
					// have passed: 50, or 70 when pickedCount is above 1.
					case 59:
						resultTimer += 1L;
						if (creditsMode == 0) {
							GameScreen.updateScroller();
							if (resultTimer > 50L && wasKeyJustPressed(1040)) {
								if (pickedCount > 0) {
									resultTimer = 0L;
									GameScreen.showBanner(122, 0, 40);
									creditsMode = 1;
									break;
								}
								switchScreen(67);
								break;
							}
							clearKeys();
							break;
						}
						if (pickedCount == 1 && resultTimer > 50L || pickedCount > 1 && resultTimer > 70L) {
							if (!wasKeyJustPressed(1040) && (touchedWidget == null || touchedWidget.id != 201)) {
								break;
							}
							touchedWidget = null;
							if (!isFirstRun()) {
								switchScreen(67);
							}
							break;
						}
						clearKeys();
						break;
					case 60:
						if (wasKeyJustPressed(1040)) {
							switchScreen(levelScreenTypes[levelId << 1]);
							GameScreen.resetRound();
							offsetY = -200;
							canExit = true;
							screenReady = true;
							clearWidgets();
						}
						break;
					case 61:
						if (wasKeyJustPressed(1040)) {
							loadTarget = 4;
							switchScreen(0);
						}
						break;
					// Tilt maze round. gameMode 0 picks a direction. gameMode 1 turns for
					// four frames, mazeAngle = rotateDirection × 524288 × frame / 4, then rotates the
					// maze. gameMode 2 drops the ball.
					case 62:
						if (widgetsDirty) {
							layoutEdgeWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreen.loadMaze(levelIndex);
							layoutEdgeWidgets();
							dialogOpen = false;
						}
						if (gameMode == 0) {
							if (wasKeyJustPressed(516) || touchedWidget != null && touchedWidget.id == 205) {
								widgetTapped = false;
								touchedWidget = null;
								rotateDirection = -1;
								gameMode = 1;
								resetScreenFrames();
							}
							if (wasKeyJustPressed(2049) || touchedWidget != null && touchedWidget.id == 206) {
								widgetTapped = false;
								touchedWidget = null;
								rotateDirection = 1;
								gameMode = 1;
								resetScreenFrames();
							}
						}
						if (gameMode == 1) {
							int frame = screenFrames[stackDepth];
							mazeAngle = rotateDirection * 524288 * frame / 4;
							if (frame == 4) {
								GameScreen.rotateMaze();
								GameScreen.findDropY();
								gameMode = 2;
							}
						}
						// Each frame adds 5 to fallStep. Hitting dropY clamps the position
						// and bounces back at a quarter of the speed, and the drop stops once the
						// speed is 1 or less. For example 40 bounces as -10, and 4 bounces as -1,
						// which stops.
						if (gameMode == 2) {
							boolean wasBelowLimit = ballY < dropY;
							fallStep += 5;
							boolean belowTarget = ballY <= goalY;
							ballY += fallStep;
							if (fallStep > 0 && ballY >= dropY) {
								if (wasBelowLimit) {
									ballLanding = true;
								}
								resetScreenFrames();
								ballY = dropY;
								// bounce back with a quarter of the speed
								if (Math.abs(fallStep = -fallStep >> 2) <= 1) {
									gameMode = 0;
								}
							}
							// The round is won when the ball's column matches the goal's and the
							// ball crosses goalY from at or below it. The result follows
							// 3 frames later.
							if (ballX == goalX && ballY >= goalY && belowTarget) {
								ballY = goalY;
								gameMode = 3;
								resetScreenFrames();
							}
						}
						GameScreens.advanceClock();
						if (gameMode == 3 && screenFrames[stackDepth] >= 3) {
							roundResult = 1;
							pushScreen(11);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					case 63:
						GameScreen.updateTiles();
						break;
					// Scroll choice round. Play starts once 120 − frame × 16 is no longer
					// positive, which is frame 8.
					case 64:
						if (widgetsDirty) {
							layoutPanelWidgets();
						}
						if (dialogOpen) {
							GameScreens.updateDifficulty();
							GameScreen.initScrollers();
							layoutPanelWidgets();
							dialogOpen = false;
						}
						if (gameMode == 0) {
							int delay = Math.max(0, 120 - (screenFrames[stackDepth] << 4));
							if (delay <= 0) {
								gameMode = 1;
								startTime = 0L;
							}
							startTimer(0, pairInterval);
							startTimer(1, latchDelay);
						}
						if (gameMode == 1) {
							updateTimers();
							if (pairInterval > 0 && isTimerExpired(0)) {
								pairSlots(leftList, leftCount);
								pairSlots(rightList, rightCount);
								gameMode = 3;
								startTimer(0, 500);
							}
						}
						if (gameMode == 3) {
							updateTimers();
							if (isTimerExpired(0)) {
								unpairSlots(leftList, leftCount);
								unpairSlots(rightList, rightCount);
								startTimer(0, pairInterval);
								gameMode = 1;
							}
						}
						if (gameMode == 3 || gameMode == 1) {
							// timerLatch makes the 3000 restart of timer 1 happen only once.
							if (latchDelay > 0 && isTimerExpired(1) && !timerLatch) {
								timerLatch = true;
								startTimer(1, 3000);
							}
							if (touchedWidget != null && touchedWidget.id < 201) {
								choiceIndex = touchedWidget.id;
								gameMode = 2;
								touchedWidget = null;
							}
							if (wasKeyJustPressed(516)) {
								choiceIndex = 0;
								gameMode = 2;
							}
							if (wasKeyJustPressed(2049)) {
								choiceIndex = 1;
								gameMode = 2;
							}
							GameScreens.advanceClock();
						}
						if (gameMode == 2) {
							GameScreen.moveScrollers();
							if (choiceIndex == startSide) {
								roundResult = 1;
							} else {
								roundResult = -1;
							}
							pushScreen(11);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					case 65:
						GameScreen.updatePhases();
						break;
					// Opens dialog 67 after 100 frames.
					case 66:
						if (screenFrames[stackDepth] >= 100) {
							GameLogic.askConfirm(67, confirmLabels);
						}
						break;
					case 67:
						GameScreen.updateMenu();
						break;
					case 68:
						if (wasKeyJustPressed(263184)) {
							if (gameMode == 0) {
								// A random draw picks one of two messages and sets gameMode to 1
								// or 2. The next confirm goes to screen 58.
								gameMode = MathUtil.randomRange(0, 100) > 50 ? 1 : 2;
								int message = iconX;
								if (gameMode == 2) {
									message = iconY;
								}
								GameScreen.showScrollText(message, 0, 0, 25, 60, 130, 140, 4096, 7);
								break;
							}
							switchScreen(58);
						}
						break;
					case 69:
						if (wasKeyJustPressed(65536) || wasKeyJustPressed(131072) || widgetTapped) {
							widgetTapped = false;
							requestBack();
						}
						GameScreen.updateScroller();
						break;
					// Needs both a code accepted by Config.canUnlock or a back-key press, and a
					// Config count that is not zero.
					case 70: {
						if (!Config.canUnlock(pressedKeyCode()) && !wasKeyJustPressed(65536) || Config.getCount() == 0) {
							break;
						}
						loadTarget = 2;
						switchScreen(0);
						break;
					}
					case 71:
						if (widgetsDirty) {
							addWidget(275, 450, 45, 30, 202, false);
							addWidget(5, -140, 100, 40, 205, false);
							addWidget(170, -140, 105, 40, 206, false);
							widgetsDirty = false;
							widgetTapped = false;
						}
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| widgetTapped && touchedWidget != null && touchedWidget.id == 202) {
							widgetTapped = false;
							touchedWidget = null;
							clearWidgets();
							widgetTapped = false;
							requestBack();
						}
						updateRankFrame();
						handleTabInput();
						break;
					case 72: {
						if (Config.canUnlock(pressedKeyCode())) {
							loadTarget = 2;
							switchScreen(0);
						}
						break;
					}
					// Vertical keys move languageChoice with wraparound. For example up from 0 in a
					// 3-item list gives 2.
					case 73: {
						int length = languageNames.length;
						if (wasKeyJustPressed(130)) {
							languageChoice = (languageChoice - 1 + length) % length;
							playSoundEffect(20);
							resetScreenFrames();
						}
						if (wasKeyJustPressed(8200)) {
							languageChoice = (languageChoice + 1) % length;
							playSoundEffect(20);
							resetScreenFrames();
						}
						if (touchedWidget != null && touchedWidget.id < 201) {
							if (languageChoice != touchedWidget.id || forceClickSound) {
								playSoundEffect(20);
							}
							forceClickSound = false;
							languageChoice = touchedWidget.id;
							touchedWidget = null;
						}
						if (wasKeyJustPressed(262144)) {
							if (keyCode == 73) {
								setScreen(50);
							} else {
								forceClickSound = false;
								languageChoice = 1;
								widgetTapped = true;
								touchedWidget = null;
							}
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!widgetTapped || touchedWidget == null || touchedWidget.id != 202)) {
							if (!wasKeyJustPressed(1040) && !widgetTapped) {
								break;
							}
							widgetTapped = false;
							clearWidgets();
							widgetTapped = false;
							finishRequested = true;
							break;
						}
						// With hasExitFlag set, back works only when menuCount is 1.
						if (helpShown && languageConfirmed != 1) {
							break;
						}
						widgetTapped = false;
						clearWidgets();
						widgetTapped = false;
						switchScreen(50);
						applyPendingAction();
						break;
					}
					default:
						break;
					}
				}
			}
			// GameScreen.renderScreen() runs unless the screen is finishing. Once inMenu is set on a
			// ready screen it runs only on screen 25.
			if (!finishRequested && (!screenReady || !inMenu || keyCode == 25)) {
				GameScreen.renderScreen();
			}
			// On screens where isGameScreen() holds, widget 201 is built once. Mask 262144 or a
			// touch on it stops the music and sound 31 and opens the pause menu 13.
			if (GameScreens.isGameScreen() && canExit && !inMenu && !finishRequested) {
				if (widgetsDirty) {
					addWidget(0, 450, 45, 30, 201, false);
					widgetTapped = false;
					widgetsDirty = false;
				}
				if (wasKeyJustPressed(262144) || touchedWidget != null && touchedWidget.id == 201 && widgetTapped) {
					widgetTapped = false;
					stopPlayer(GameScreen.getModeIndex());
					stopPlayer(31);
					touchedWidget = null;
					clearWidgets();
					pushScreen(13);
				}
				drawSoftKeys(421, -1);
			}
			// A finish request leaves the screen by the current mode, except on the intro, code,
			// result, end and pause screens. mainMode 0, 2 and 3 go to screen 0 with loadTarget 2 and
			// mainMode 1 calls advanceLevel(). The request is always cleared here.
			if (finishRequested) {
				if (screenReady && keyCode != 10 && keyCode != 7 && keyCode != 11 && keyCode != 12 && keyCode != 13) {
					if (mainMode != 0 && mainMode != 2 && mainMode != 3) {
						if (mainMode == 1) {
							advanceLevel();
						}
					} else {
						loadTarget = 2;
						returnFromGame = true;
						switchScreen(0);
					}
				}
				GameScreen.handleStateExit();
				finishRequested = false;
			}
			// slide the transition overlay back out, or finish the pending action once it is gone
			if (!(overlayClosing = listItems != null && pendingAction != 0 && offsetY > -200 && keyCode != 53)
					&& !(isSpecialScreen() && offsetY > -200 && pendingAction != 0) || pendingArg == 53) {
				// Reached when the overlay has nothing left to slide out, or when pendingArg is
				// 53. Clearing listItems and then running the pending action at this point means
				// the action runs only after the overlay is gone.
				if (pendingAction != 0) {
					listItems = null;
				}
				applyPendingAction();
			} else {
				// Slides the overlay out by 24 per frame, from 0 to -200 in 9 frames, and raises
				// overlayHiddenPercent by 16 up to 100 at the same time.
				if ((offsetY -= 24) < -200) {
					offsetY = -200;
				}
				overlayState = 2;
				if ((overlayHiddenPercent += 16) >= 100) {
					overlayHiddenPercent = 100;
					transitionStep = 0;
					transitionPhase = 0;
				}
			}
			// Frame bookkeeping runs only if no exception was thrown. A failing frame also leaves
			// animTick unchanged.
			releaseStaleKeys();
			// Keys still down at the end of a frame no longer read as just pressed.
			blockedMask = keyMask;
			// A key held down counts its time towards isKeyRepeating's 600 ms delay.
			if (keyMask != 0) {
				holdTime += frameDelta;
			}
			animTick += 1L;
			if (!screenReady) {
				clearKeys();
			}
		} catch (Exception ignored) {
		}
		// Drawn after the try block, so the notice appears even when the frame's update failed.
		if (cheatOn) {
			graphics.setColor(0xff0000);
			graphics.drawString("Cheat is on", 100, 10, 0);
		}
		// Cleared unconditionally so the next paint can run whatever happened above.
		painting = false;
	}

	// State that GameScreen reads and no other file declares.
	public static SpriteActor hero;
	public static Object mainMenuCache, mainMenuData, state14Data, state14Data2, state15Data, state16Data, state17Data, state18Data;
	public static Object state19Data, state19Data2, state19Data3, state19Data4, state19Data5, state21Data, state21Data2, state21Data3;
	public static Object state21Data4, state22Data, state22Data2, state23Data, state23Data2, state23Data3, state24Data, state24Data2;
	public static Object state24Data3, state26Data, state27Data, state27Data2, state27Data3, state27Data4, state27Data5, state28Data;
	public static Object state29Data, state29Data2, state29Data3, state29Data4, state29Data5, state30Data, state30Data2, state30Data3;
	public static Object state32Data, state32Data2, state32Data3, state32Data4, state33Data, state33Data2, state33Data3, state34Data;
	public static Object state34Data2, state34Data3, state34Data4, state34Data5, state35Data, state35Data2, state37Data, state37Data2;
	public static Object state37Data3, state37Data4, state38Data, state39Data, state39Data2, state39Data3, state39Data4, state5Data;
	public static Object state62Data, state63Data, state63Data2, state63Data3, state64Data, state64Data2, state8Data;
	public static String equationText, overlayText, popupText, scrollText;
	public static Vector chosenSprites, pendingEvents;
	public static boolean backgroundReady, ballLanding, blinkerEnabled, bonusAwarded, buttonHeld, clockwise;
	public static boolean cursorVisible, effectsEnabled, fadeEnabled, firstMenuVisit, fromTwoPlayer;
	public static boolean fromWireless, hasBonus, hideHints, hintVisible, inputActive, introStarted, isCleared, isFailed;
	public static boolean isLocked, isPaused, itemsHidden, languageNotDetected, linearLayout, listActive, menuAnimating;
	public static boolean menuInitialized, menuRefresh, mirrored, needsReset, nextButtonHeld, noWrap;
	public static boolean overlayMode, overlayVisible, pathActive, playerGlow, popupOverlay, prevButtonHeld, pulseDisabled;
	public static boolean raceFinished, rankAnnounced, rankDone, rankShown, returnFromGame, returnToState50, sceneChanged, scrollAuto;
	public static boolean scrollHintVisible, sequenceLifted, shapesActive, state0Active, state0Pending;
	public static boolean textOutline, timeExpired, touchReleased, touchZonesDirty;
	public static boolean[] settings;
	public static byte[] chunk, chunkSrc, dominoData, roundScores;
	public static byte[][] levelConfigs, mazeLayouts;
	public static int activeItem, addendCount, animTime, ballX, ballY;
	public static int bestTime, bestTimeCategory, blinkerX, blinkerY, bottomLimit, choiceIndex;
	public static int chosenAnswer, coinsEarned, compareSign, controlMode;
	public static int creditsMode, currentCombo, currentLevel, currentSum;
	public static int cursorOffsetX, deviceConfig, direction, displayMode, displaySubMode, dropY;
	public static int effectFrame, effectX, effectY, entryCount, fallStep, feedbackOnZero;
	public static int feedbackOtherwise, feedbackText, firstLevel, firstLine, firstSides, firstThickness;
	public static int focusedItem, goalPos, goalX, goalY, growRate;
	public static int headerOffset, hitTotal, hudState, idleTicks, idleTimer, innerDistance, itemCount;
	public static int itemSpacing, lastGameMode, lastLine, lastMazeIndex, lastMonster, lastChunkIndex;
	public static int leftCount, leftSoftKey, levelCount, listExtent;
	public static int loadTotal, logicFrame, markerFrame, matchCount;
	public static int maxPercent, maxScale, maxX, maxY, mazeAngle, mazeWallCount;
	public static int menuChanged, menuFrame, menuScroll, messageId, minAlpha, minScale;
	public static int minX, minY, missCount, mistakes, moreScroll, moveCount, moveStep;
	public static int movesLeft, optionCursor, outerDistance, overlayHeight, overlayHiddenPercent, overlayLinesPerPage, overlayPage;
	public static int overlayPageCount, overlayState, overlayWidth, overlayX, overlayY, pathIndex, pendingCode, percent;
	public static int phaseTicks, pieceX, playSpeed, playerX, playerY, popupHeight;
	public static int popupLines, popupPage, popupPages, popupShrink, popupStyle, popupWidth, popupX, popupY;
	public static int prevX, prevY, result, resultStep;
	public static int rewardIndex, rightCount, rightSoftKey, rotateDirection, round, roundLevel, touchedDigit;
	public static int roundStep, scrollDirection, scrollFlags, scrollHeight, scrollHintDelay, scrollIndex;
	public static int scrollLinesPerPage, scrollPage, scrollPageCount, scrollPageInterval, scrollPos, scrollStart, scrollTextHeight, scrollTop;
	public static int scrollWidth, scrollX, secondRadius, secondSides, secondThickness, sectionIndex;
	public static int selectedItem, selectionMarker, sequenceOffset, sequenceValue;
	public static int sessionStep, sessionTotal, shakeState, shapeAngle;
	public static int shapeCounter, shapeDX, shapeDY;
	public static int shapeRadius, shapeStartX, shapeStartY, shapeTilt, shapeX, shapeY, slideOffset, sliderCount;
	public static int spawnIndex, spinRate, currentStep, stageId, stageIndex;
	public static int startLevel, startSide, pathPhase, state5Count, state7Value, stepDelay, stepsFirst, stepsTotal;
	public static int streakCount, targetIndex, targetLevel, targetSum, targetX, textTimer, theme;
	public static int tick, timeLimitSeconds, timeRank, timeUnits, topLimit, touchPhase;
	public static int transitionState, unitScale, viewHeight, viewWidth, visibleCount, worstTime, worstTimeCategory;
	public static int zoomFrame;
	public static int[] answerKey, backgroundImages, bookMenuState;
	public static int[] cellValues, chunkBuf, entries, flags;
	public static int[] itemFlags, itemValues;
	public static int[] leftList, levelOffsets, listParams;
	public static int[] nextMenuState, rightList;
	public static int[] roundStars, slotItems;
	public static int[] slotStates, slotTimers, spawnOrder;
	public static int[][] bookMenuItems, chosenSlots;
	public static int[][] compactMenu, dominoItems, echoData, firstShape;
	public static int[][] grid, levelLayout;
	public static int[][] listItems, mazeWalls, nextMenuItems;
	public static int[][] paths, popperData, rotation;
	public static int[][] secondShape, pathSteps, sliders, slots, stageParams;
	public static int[][] targetData, targetPositions, tiles, zenData;
	public static int[][][] pathMap;
	public static long elapsed, elapsedTime, mazeTimer, phaseStartTime, scrollElapsed, scrollInputTime;

	// State that GameScreens, SpriteActor and MazeCell reads and no other file declares.
	// Loading (screen 0): which of the 228 records load, the next one, records per progress step.
	public static boolean[] loadFlags;
	public static int loadIndex, progressChunk;
	// Scoring (updateRound/updateDifficulty): the game's row in the score tables (its index in
	// specialGames), the level the next round is set to and the answers by speed.
	public static int gameType, points, difficultyBonus, maxDifficulty, lastDifficulty, lastResult, slowCount;
	public static boolean resultShown, revealActive, bonusShown;
	public static int blinkCounter, zoneCount, zonesY, oddIconFrame, evenIconFrame;
	// Screen 8: tiles of the target colour and the tile picked.
	public static int targetTiles, tileSelected;
	// Screen 14: lanes (laneMask has one 4-bit row mask per lane; lanes -2..2 need 5 slots).
	public static int[] laneMask;
	public static int laneCount = 5;
	public static int obstacleCount, rowGap, maxObstacles, minObstacles, fallSpeed;
	// Screen 15: level table (chunk 2), hops per mover, return chance, reveal step.
	public static int[][] roundTable;
	public static int hopCount, returnChance, revealStep;
	// Screen 16: the item shown last round. Screen 17: the view. Screen 18: block stack depth and
	// the last layout.
	public static int previousPick, decoyCount, viewType, viewSize, firstIcon, mazeDepth;
	public static int[][] lastLayout;
	// Screen 19: level table (chunk 7), order mode, card rows, fade counters, taps.
	public static int[][] orderTable;
	public static int orderMode, rowSize, rowCount;
	public static int[] fadeTimer;
	// Screen 21: the variant a catcher shows while capturing.
	public static int captureVariant;

	// State that StageLoader reads and no other file declares.
	// Screen 20: caravan ranges from chunk 8, the target egg and the pair-mode markers.
	public static int camelMin, camelMax, eggMin, eggMax, markerCount, camelAnimBase, targetEgg, targetCamel, decoySlot;
	// Test B / test C sessions (mainMode 2, or mainMode 1 with menuType 1) show each choice twice.
	public static boolean pairMode;
	// Set while the choice row is drawn under the result overlay, so the right choice is marked.
	public static boolean revealRequested;
	// Screen 21: receptacles in use, item types taken, the target's position and the level table.
	public static int[] slotCounts, usedSlots;
	public static int targetSlotIndex, machineState;
	public static int[][] slotLevels;
	// Screen 22: the four arrow sprites and the sequence length range.
	public static SpriteActor[] arrowActors;
	public static int sequenceMin, sequenceMax;
	// Screen 23: the five-number series, its blank and step labels.
	public static int[] series;
	public static int blankIndex;
	public static String[] stepLabels;
	public static int[][] seriesLevels;
	// Screen 26: wiring boards, one per choice.
	public static int wireCount, shuffleCount, wireColorOffset;
	public static int[][] wireBoards;
	// Screen 27: items shown, recalled and used.
	public static int poolSize;
	public static int[] shownItems, recallItems, usedItems;
	public static int[][] memoryLevels;
	// Screen 28: the pattern grid and its choice row.
	public static int gridLevel, tileSet, tileSetSize, paletteCount, baseChoiceCount, choiceRowX;
	public static int[] gridParams, customGridParams;
	public static boolean useCustomGrid;
	// Screen 29: the current shape of chunk 15 and the prompt position.
	public static int[] shapeOffsets, shapePoints;
	public static int shapeCount, lastShape, pointCount, triangleCount, promptY, entryY;
	public static byte[] shapeBytes;
	public static int[][] triangles;
	// Screen 30: the left hand, the card layout and the level table.
	public static int[] leftCards;
	public static int handLayout;
	public static int[][] cardLevels;
	// Screen 32: maze generation.
	public static boolean mazeActive;
	public static int extraPathCount, pathSpecialCount, extraSpecialCount, mazeStyle, enemyCount, visitedCount, startX, startY, stackTop;
	public static MazeCell[] visitedCells;
	public static int[] path, pathStack;
	// Screen 33: the three patterns, the answer choices and their operations.
	public static int shapeKinds, patternMin, patternMax, patternStyle, patternAnswer;
	public static int[][] patterns, variants;
	public static int[] variantOps;
	// Screens 34 and 35.
	public static int[] usedWords;
	public static int pulseStep, wordGroup;
	public static int[][] wordLevels, scrambleLevels;
	// Session results: answers by speed, streaks and the comment grades.
	public static int correctCount, wrongCount, fastCount, normalCount, bestStreak, comboRecord, speedRating, accuracy, answerTime, rankAnim;
	// scaleRounded(target, targetScale, 50) keeps the targets as they are at 50.
	public static int targetScale = 50;

	// State that GameLogic reads and no other file declares.
	public static Stack opStack = new Stack();
	public static Vector outputQueue = new Vector();
	public static int maxValue;
	public static int stepCount;
	public static String expression;
	public static int nextSlot;
	public static int[][] shuffledBoards;
	public static int[] boardOrder;
	public static int boardPick;
	public static int boardCount;
	public static int[][] boardSizes;
	public static int[][] mainMenuItems;
	public static int[] mainMenuState;
	public static int[][] memberMenuItems;
	public static int[] memberMenuState;
	public static int[][] modeItems;
	public static int[] modeState;
	public static int[][] puzzleItems;
	public static int[] puzzleState;
	public static int[][] quizItems;
	public static int[] quizState;
	public static int tipMode;
	public static int tipColor;
	public static int tipTopic;
	public static int tipPage;
	public static long resultTimer;
	public static int shownScore;
	public static int debriefStep;
	public static boolean newRecord;
	public static int offsetX;
	public static int endFrame;
	public static int titleOffset;
	public static int lastValue;
	public static String[][] statsRows;
	public static int[] lineColors;
	public static int[] pointColors;
	public static boolean infoRequested;
	public static boolean hideCursor;
	public static int nameRow;
	public static int nameCol;
	public static int fontSize = 18;
	public static int choiceSelect;
	public static int[] birthdayDigits;
	public static int[] birthdayValues = new int[3];
	public static int[] birthdayColors;
	public static int messageState;
	public static int messageTimer;
	public static int questionId;
	public static int lastQuestionId;
	public static int messageScroll;

	// State that the tables reads and no other file declares.
	// Set by the static initializer only.
	static int loadSteps;
	static Vector pendingTasks;
	static Object controller;
	static boolean audioReady, imagesReady, fontsReady, shuttingDown;
	// The 30 minigame screens; a game's type is its index here.
	public static final int[] specialGames = {8, 9, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36, 37, 38, 39, 62, 63, 64, 65};
	// Points for a right answer per game type: difficulty bands 0..2, then the same for test B and
	// for training the test B set.
	public static final int[][] pointTable = new int[30][];
	static {
		for (int i = 0; i < 30; i++) {
			pointTable[i] = new int[]{10, 15, 20, 10, 15, 20, 10, 15, 20};
		}
	}
	// Game ids of the first daily test, and of the next preset ones: rows 0..4 per category
	// (column = session 1..4), rows 5 and 6 the test B and C sets.
	public static final int[] firstMonsters = {0, 5, 10, 15, 20};
	public static final int[][] presetMonsters = {{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19}, {20, 21, 22, 23, 24}, {11, 13, 7, 1, 15}, {25, 26, 27, 28, 29}};
	// Backdrop images 0..11: start colour, end colour, direction (0 = top to bottom).
	public static final int[] gradientColors = {
		0xFF8FD3, 0xCB0003, 0, 0xF70548, 0x600010, 0,
		0xCA95FF, 0x6F2799, 0, 0x931DEB, 0x301050, 0,
		0xD8FF6C, 0x2FA920, 0, 0x61DF1B, 0x105010, 0,
		0x72D6FF, 0x1944A3, 0, 0x1C7DDF, 0x0A2050, 0,
		0xFFE5A9, 0xE58300, 0, 0xFDA804, 0x603000, 0,
		0x774FF6, 0x592CE0, 0, 0x9DFF33, 0x197111, 0};
	// Loading bar fill per theme 0..8.
	public static final int[] progressColors = {0x72D6FF, 0xFFE5A9, 0xCA95FF, 0xD8FF6C, 0xFF8FD3, 0x774FF6, 0x9DFF33, 0xDADADA, 0xFF5CA3};
	// Screen 26: colour of each wire 0..7.
	public static final int[] wireColors = {0xE02020, 0x2060E0, 0x20A020, 0xE0C000, 0xA020C0, 0xE07000, 0x20C0C0, 0xF0F0F0};
	// Screen 28: frames of each tile set in sheet 39.
	public static final int[] tileSetSizes = {6, 6, 6, 6, 6, 6};
	// Screen 29: upper shape index of each 11-level band (shapes 0..89 of chunk 15, ten per
	// triangle count 1..9).
	public static final int[] shapeTiers = {9, 19, 29, 39, 49, 59, 69, 79, 89};
	// Screen 27: first text id of each group of 10 item names.
	public static final int[] itemTextBase = {570, 580, 590, 600, 610};
	// Screens 34 and 35: first text id and count of each word group.
	public static final int[][] wordGroups = {{620, 10}, {630, 10}, {640, 10}, {650, 10}, {660, 10}, {670, 10}};
	// Screen 34: (level limit, words shown) pairs.
	public static final int[] wordCountSteps = {33, 4, 66, 5, 101, 6};
	// Screen 33: per style, the five parts of the sum: pattern rows (0 the whole, 1 and 2 its
	// halves) at even places, signs at odd places (sheet 33 frame 12 + sign: 0 plus, 1 equals,
	// 2 minus). Style 0 is 1 + 2 = 0, style 1 is 0 - 1 = 2.
	public static final int[][] commandSets = {{1, 0, 2, 1, 0}, {0, 2, 1, 1, 2}};
	// Maze steps (screen 32): dx, dy and the wall of the next cell that faces back (walls are
	// left 0, top 1, right 2, bottom 3).
	public static final int[] directions = {-1, 0, 2, 1, 0, 0, 0, -1, 3, 0, 1, 1};
	// Weights of the four comment grades; they add up to 5.
	public static final int[] commentWeights = {2, 1, 1, 1};
	// Per game id: 3 (three difficulty bands), then rounds for grades 1..3 in each band.
	public static final int[][] gradeTargets = new int[30][];
	static {
		for (int i = 0; i < 30; i++) {
			gradeTargets[i] = new int[]{3, 6, 8, 10, 8, 10, 12, 10, 12, 14};
		}
	}
	// Screen 4 (the games of a category, levelTable's order): per game its icon sprite, icon
	// frame and name text, in triples.
	public static final int[][] categoryIcons = {
		{117, 0, 0, 117, 1, 1, 117, 2, 2, 117, 3, 3, 117, 4, 4},
		{117, 5, 5, 117, 6, 6, 117, 7, 7, 117, 8, 8, 117, 9, 9},
		{117, 10, 10, 117, 11, 11, 117, 12, 12, 117, 13, 13, 117, 14, 14},
		{117, 15, 15, 117, 16, 16, 117, 17, 17, 117, 18, 18, 117, 19, 19},
		{117, 20, 20, 117, 21, 21, 117, 22, 22, 117, 23, 23, 117, 24, 24},
	};
}

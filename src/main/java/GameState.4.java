/*
 * Holds the game's shared state in static fields and builds the touch layouts, board, charts and
 * menus that read and change it. The layout methods clear and register widget rectangles through
 * addWidget: item widgets use ids from 0 up, and toolbar actions use ids from 201 up.
 * handleMenuInput, handleTabInput and isActionA/B then read the touched widget from currentMenu or
 * the key and action flags. initBoard fills placedSlots with rungs between neighbouring columns,
 * and it must run before columnX, findSlotIndex and drawColumns, which read that state. Date
 * arithmetic, number formatting and saving the player name into saveData round out the shared
 * helpers.
 */
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameState extends Canvas implements Runnable {
    static Graphics graphics = null;
    boolean active = true;
    static boolean initialized;
    public static int fixedStep = 2457;
    public static int fixedSixteenth = 4096;
    public static boolean suspended = false;
    public static boolean resumePending = false;
    public static int tickCount;
    public static int stateTimer;
    public static int[] keyStates;
    public static boolean firstFrame = true;
    public static int offsetY = -200;
    public static int levelIndex;
    public static int gameMode;
    public static int scrollMode;
    public static int spriteSheetC;
    /**
     * Shared object pools that other screens fill and read; nothing in this class allocates them.
     */
    public static ObjectPool menu;
    public static ObjectPool itemPool;
    public static ObjectPool effectPool;
    public static long lastTickTime;
    public static int frameDelay;
    public static boolean needsRedraw;
    public static int[][] animFrames;
    public static int[] animIndices;
    public static int[][] layerData;
    public static int[] layerOffsets;
    public static boolean loadingDone;
    public static int loadStep;
    public static final int[] panelFrames;
    public static final int[] bonusTimes;
    public static int fadeLevel;
    public static int[][] tileMap;
    public static int[][] tileFlags;
    public static int[] rowLengths;
    public static int[][] spawnPoints;
    public static int[] spawnCounts;
    public static int activeTab;
    public static int[] scoreTable;
    public static String statusText;
    public static boolean textVisible;
    public static int playerCount;
    public static int[] playerSlots;
    public static int slotCursor;
    public static int slotOrder;
    public static int menuTop;
    public static int[][] tileX;
    public static int[][] tileY;
    public static int fadeTarget;
    public static int[] menuOptions;
    private static int layoutMode;
    private static int boardCols2;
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
    public static int[][] difficultyTable;
    public static int[] menuItems;
    /**
     * Index of the highlighted entry in menuItems, shared by handleMenuInput and drawItemList.
     */
    public static int exitFlag;
    private static int iconFrame;
    private static int iconX;
    private static int iconY;
    public static int anchor;
    public static int playerChoice;
    private static int lastChoice;
    public static int tabCount;
    public static int variant;
    public static int[] chartValues;
    public static int chartClip;
    public static long chartScale;
    public static int[] statTypes;
    public static int inputState;
    public static String nameBuffer;
    public static int buttonSet;
    public static boolean dirty2;
    public static Canvas2D[] sprites2;
    public static Object[] dataCache;
    public static int dragDistance;
    public static int levelBonus;
    /**
     * Persistent bytes: offsets 373 to 380 hold the name, bit 0 of offset 394 marks that a name is
     * stored, and offset 403 picks the banner frame.
     */
    static byte[] saveData;
    private static int cursorMargin;
    public static boolean buttonsDrawn;
    public static boolean dirty3;
    /**
     * The last touched widget, whose screenId is the id given to addWidget; handleMenuInput sets
     * it back to null once it is consumed.
     */
    static MenuEvent currentMenu;
    /**
     * Touch flags for the previous and next tab that handleTabInput consumes and clears.
     */
    public static boolean action205Down;
    public static boolean action206Down;

    /**
     * Registers three 40x40 choice widgets with ids 0 to 2 in a row, plus the back widget 201 in
     * the bottom-left corner.
     */
    public static void setupChoiceButtons() {
        addWidget(85, 93, 40, 40, 0, false);
        addWidget(140, 93, 40, 40, 1, false);
        addWidget(194, 93, 40, 40, 2, false);
        addWidget(0, 450, 45, 30, 201, false);
        buttonsDrawn = false;
        dirty3 = false;
    }

    /**
     * The band is 18 pixels tall instead of 14 when tileY[index][1] equals 5 << 12. In scroll mode
     * 0 it grows by fadeTarget and shifts up by half of that, so it stays centred on the row.
     */
    public static void drawRowLabel(int index) {
        int sz = 14;

        if (tileY[index][1] == 5 << 12)
            sz = 18;

        if (scrollMode == 0)
            fillRect(graphics, 0, tileX[index][1] - fadeTarget / 2 + 160, 320, sz + fadeTarget, 0x8FE3F5);
        else
            fillRect(graphics, 0, tileX[index][1] + 160, 320, sz, 0x8FE3F5);

    }

    public static void drawSelectMenu() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);

        // Layout 0 serves two options, layout 1 serves three and layout 2 serves four; coords
        // holds x,y pairs, so the x of option i is at i << 1.
        int[] coords = Tables.menuLayouts[0];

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
        dirty3 = false;
    }

    /**
     * Registers back (201) and next (202), then four 40x40 buttons at x 68, 118, 168 and 218,
     * placed 180 pixels above menuTop.
     */
    public static void drawMenuButtons() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        addWidget(275, 450, 45, 30, 202, false);

        for (int i = 0; i < 4; i++)
            addWidget(25 + i * 50 + 43, menuTop - 20 - 160, 40, 40, i, false);

        dirty3 = false;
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
    private static boolean isSlotFree(int x, int row) {
        // An empty board has no rungs to clash with.
        if (placedCount == 0)
            return true;

        int row1 = row;
        int row2 = row + 1;

        for (int i = 0; i < placedCount; i++) {
            int r1 = placedSlots[i][1];
            int r2 = placedSlots[i][2];
            int x1 = placedSlots[i][0];

            // A rung joins row and row + 1, so this matches any stored rung that uses either of
            // those columns. For example, a stored rung at 40 between columns 1 and 2 blocks (43,
            // column 2) but not (47, column 2).
            if ((row1 == r1 || row2 == r2 || r2 == row1 || r1 == row2) && Math.abs(x - x1) < 6) {
                return false;
            }
        }
        return true;
    }

    public static void initBoard() {

        // Level row: [0] column count, [1] and [2] the range for the rung count, [3] the column
        // spacing.
        int[] ara = ((int[][]) dataCache[24])[levelIndex];
        boardCols2 = ara[0];
        boardMinCount = ara[1];
        boardMaxCount = ara[2];
        cellWidth = 10 * ara[3] / 10;
        boardVariant = RandomUtil.randomInt(0, 3);
        placedCount = 0;
        int pathCount = RandomUtil.randomInt(boardMinCount, boardMaxCount);

        // Keeps two boards in a row from having the same rung count.
        if (lastPlacedCount == pathCount) pathCount++;
        lastPlacedCount = pathCount;

        placedSlots = new int[pathCount][3];

        for (int i = 0; i < pathCount; i++) {
            int c = 0;

            // The column is in 0 to boardCols2 - 2, because each rung also uses the column to its
            // right.
            c = RandomUtil.randomInt(0, 100) % (boardCols2 - 1);

            if (i < boardCols2 - 1)
                c = i;


            // The position runs from 15 up to the column height of 160 minus 15, leaving a margin
            // at both ends of the columns.
            int x = RandomUtil.randomInt(15, 80 * 2 - 15);
            boolean currFree = isSlotFree(x, c);
            int attempts = 0;


            // Up to 64 random retries; forced columns keep the same column and only the position
            // changes.
            while (!currFree && ++attempts <= 64) {
                c = RandomUtil.randomInt(0, 100) % (boardCols2 - 1);

                if (i < boardCols2 - 1)
                    c = i;

                x = RandomUtil.randomInt(15, 80 * 2 - 15);
                currFree = isSlotFree(x, c);
            }

            // random tries failed: take the first free place
            if (!currFree) {
                boolean foundFree = false;


                // Scans every column and position in order and keeps the first free one. The inner
                // break leaves only the position loop; the foundFree test stops the column loop.
                for (int tryCol = 0; tryCol < boardCols2 - 1 && !foundFree; tryCol++) {
                    for (int tryX = 15; tryX < 80 * 2 - 15; tryX++)
                        if (isSlotFree(tryX, tryCol)) {
                            c = tryCol;
                            x = tryX;
                            foundFree = true;
                            break;

                        }
                }

            }

            // If even the full scan found no room, generation stops early, so placedCount can end
            // up smaller than pathCount.
            currFree = isSlotFree(x, c);
            if (currFree) {
                placedSlots[placedCount][0] = x;
                placedSlots[placedCount][1] = c;
                placedSlots[placedCount][2] = c + 1;
                placedCount++;
            } else
                break;
        }

        // Picks the starting column and its screen x.
        selectedColumn = RandomUtil.randomInt(0, boardCols2 - 1);
        selectedSlot = 0;
        selectedX = columnX(selectedColumn);
        playerCount = boardCols2;
        playerSlots = new int[playerCount];

        for (int i = 0; i < playerCount; i++)
            playerSlots[i] = i + 29;


        slotCursor = 0;

        slotOrder = GameScreens.levelFromCode(playerCount);
        gameMode = 0;
        // Places the menu 50 pixels below the 480-pixel screen height.
        menuTop = 480 + 50;
    }

    /**
     * Returns the index of the rung touching column row whose position is the smallest one greater
     * than minX, that is the next rung further along the column, or -1 if there is none.
     */
    public static int findSlotIndex(int row, int minX) {
        int bestIndex = -1;
        int bestX = Integer.MAX_VALUE;

        for (int i = 0; i < placedCount; i++) {
            int r1 = placedSlots[i][1];
            int r2 = placedSlots[i][2];
            int slotX = placedSlots[i][0];


            if ((row == r1 || row == r2) && minX < slotX && slotX < bestX) {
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
        int start = (320 - (boardCols2 - 1) * cellWidth) >> 1;
        return start + cellWidth * column;
    }

    private static void drawColumnLines(boolean b) {
        for (int i = 0; i < placedCount; i++) {
            int c1 = placedSlots[i][1];
            int c2 = placedSlots[i][2];
            int y = placedSlots[i][0];
            // x1 is the right edge of the 7-wide left column and x2 is the left edge of the right
            // column, so the rung fills only the gap between them.
            int x1 = columnX(c1) - 3 + 7;
            int x2 = columnX(c2) - 3;

            // Draws only when b is false: a 4-pixel bar with white lines along its top and bottom,
            // offset by the 130 top of the columns.
            if (!b) {
                fillRect(graphics, x1, y + 130 - 2, x2 - x1 + 1, 4, 0xdfdf);
                graphics.setColor(0xffffff);
                graphics.drawLine(x1, y + 130 - 2, x2, y + 130 - 2);
                graphics.drawLine(x1, y + 130 + 2, x2, y + 130 + 2);
            }
        }
    }

    public static void drawColumns() {
        for (int i = 0; i < boardCols2; i++) {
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

    public static void drawSlotButtons2() {
        buttonsDrawn = false;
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

    public static void drawLevelSelect() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        int btnWidth = 42;
        int dimX = 0;
        int dimB = 0;

        // With four or five levels the row shifts 15 left and spreads by 10 or 7 pixels per index.
        // For example, with 4 levels button 2 is at levelButtonX[3][2] + 20 - 15 + 3.
        if (difficultyTable.length == 4) {
            dimX = 15;
            dimB = 10;
        }

        if (difficultyTable.length == 5) {
            dimX = 15;
            dimB = 7;
        }


        for (int i = 0; i < difficultyTable.length; i++)
            if (i != 0) {

                addWidget(Tables.levelButtonX[difficultyTable.length - 1][i] + i * dimB - dimX + 3, 73 + cursorMargin, btnWidth, btnWidth, i, false);
            } else
                addWidget(Tables.levelButtonX[difficultyTable.length - 1][i] + i * dimB - dimX, 73 + cursorMargin, btnWidth, btnWidth, i, false);


        dirty3 = false;
    }

    public static void handleMenuInput() {

        int tmp = menuItems.length;
        if (wasKeyJustPressed(130)) {
            // Adding tmp before the modulo keeps the index from going negative: at 0 with 3 items,
            // the up key wraps to 2.
            exitFlag = (exitFlag - 1 + tmp) % tmp;
            playSoundEffect(20);
            clearStackFlag();

        }
        if (wasKeyJustPressed(8200)) {
            exitFlag = (exitFlag + 1) % tmp;
            playSoundEffect(20);
            clearStackFlag();

        }
        // Touching a widget with an id below 201 selects that item directly; ids of 201 and above
        // are toolbar actions and are left for other handlers.
        if (currentMenu != null && currentMenu.screenId < 201) {

            // The click sound plays only when the selection changes, or when dirty2 forces it once
            // after drawSettingsMenu.
            if (exitFlag != currentMenu.screenId || dirty2)
                playSoundEffect(20);
            dirty2 = false;
            exitFlag = currentMenu.screenId;
            currentMenu = null;
        }
    }

    public static void drawItemList(int midx, int y, int btncolor) {
        int tmp = menuItems.length;
        int color = 0;
        for (int i = 0; i < tmp; i++) {
            color = 9;

            if (dirty2) {
                color = 9;

            }
            // The highlighted item uses colour 9 and every other item uses btncolor.
            if (i != exitFlag) {
                color = btncolor;
            }
            // Rows are 40 pixels apart, starting 90 below y; each 84x42 button is centred on midx.
            GameScreen.drawButton(graphics, color, bonusTimes, midx - (84 >> 1), y + (i * 40) + 9 - (42 >> 1) + 90, 84, 42, true);
            wrapLines(decodeString(menuItems[i]), midx, y + (40 * i) + 90, 0x5010 | color, 0);

        }

    }

    public static void drawMainMenu2() {
        // Ids 2049 and 516 are the same codes handleTabInput checks for the next and previous tab.
        addWidget(0, 55, 98, 75, 203, false);
        addWidget(0, 145, 98, 75, 204, false);
        addWidget(70, 100, 130, 84, 207, false);

        addWidget(175, 170, 100, 70, 2049, false);
        addWidget(50, 170, 100, 70, 516, false);
        addWidget(275, 450, 45, 30, 202, false);
        dirty3 = false;
        buttonsDrawn = false;
    }

    // picks the rank frame by comparing with the total score, with a random variant
    public static void updateRankFrame() {

        // Equal to the total score gives 457. Below it gives 458 or 459, since r / 50 is 0 or 1
        // for r in 0 to 99. Above it gives 460 to 463, since r / 33 runs from 0 to 3.
        int r = RandomUtil.uiRandomInt(0, 99), frm = 455;

        if (anchor == StageLoader.totalScore()) frm = 457;
        else if (anchor < StageLoader.totalScore())
            frm += 3 + r / 50;
        else frm += 5 + r / 33;
        // On the first run, 458 becomes 459.
        if (isFirstRun() && frm == 458) frm++;
        iconFrame = frm;
        iconX = 463 + levelBonus;
        iconY = 468 + dragDistance;
    }

    // groups digits in threes once the number has at least the digit count set in string 1510
    public static String formatNumber(int value) {
        String str = decodeString(1510);
        // The first character of string 1510 is the minimum digit count for grouping, and the
        // second character, if there is one, is the separator, which otherwise defaults to a
        // space.
        int digit = str.charAt(0) - 48;

        char sep = str.length() >= 2 ? str.charAt(1) : ' ';

        String s = "" + value;

        // Shorter numbers come back unchanged, and so do negative ones, because the loop below
        // needs value >= 10.
        if (s.length() < digit) return s;

        s = "";
        int ndig = 0;
        // Builds the number from the right and inserts the separator after every third digit. For
        // example, with separator ',' the value 1234567 becomes "1,234,567".
        while (value >= 10) {
            s = "" + (value % 10) + s;
            value = (int) value / 10;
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
        drawMainMenu2();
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
        int daysBetween1 = 0;
        int daysBetween2 = 0;
        int i;

        for (i = Math.min(startYear, endYear); i < startYear; i++) {
            daysBetween1 += isLeapYear(i) ? 366 : 365;
        }

        for (i = 0; i < startMonth; i++) {
            daysBetween1 += daysInMonth(startYear, i + 1);
        }

        daysBetween1 += startDay;

        for (i = Math.min(startYear, endYear); i < endYear; i++) {
            daysBetween2 += isLeapYear(i) ? 366 : 365;
        }

        for (i = 0; i < endMonth; i++) {
            daysBetween2 += daysInMonth(endYear, i + 1);
        }

        daysBetween2 += endDay;

        // For example, in the same year with both days equal, startMonth 2 and endMonth 1 differ
        // by daysInMonth(year, 2), which is 28 or 29.
        return daysBetween1 - daysBetween2;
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
        sprites2[109].drawFrame(graphics, 8, 260, baseY, 0);
        sprites2[109].drawFrame(graphics, 9, 60, baseY - 120, 0);
        // Four tick marks on the y axis, 29 pixels apart.
        for (int lrow = 0; lrow < 4; lrow++)
            Canvas2D.drawLine(graphics, 57, baseY - (lrow + 1) * 29, 60, baseY - (lrow + 1) * 29);


        int ty, h = 0, p = 0;
        for (int i = 0; i < barCount; i++) {
            int percent = 0, value = 0;

            if (isPlayerStat) {
                // Values above 100 percent grow a third as fast. For example, 1600 gives 160,
                // which becomes 120.
                percent = (int) (getSlotValue(i) / 10);
                if (percent > 100)
                    percent = 100 + (percent - 100) / 3;
                value = getSlotValue(i);
                maxH = (int) chartScale;
                // bars are capped at twice the chart scale
                if (percent > maxH << 1) {
                    value = value * (maxH << 1) / percent;
                    percent = maxH << 1;
                    chartClip = 0;
                }
                // The full 100 percent reaches 70 pixels.
                h = percent * 70 / 100;

            } else {
                p = chartValues[i];

                percent = (int) (p / 10);
                value = percent;
                // Other stats use one pixel per percent.
                h = (int) 100 * percent / 100;
            }

            ty = baseY - h;

            // Bars share about 197 pixels of width; each bar is 15 wide, and its label is centred
            // on the bar, 20 pixels above its top.
            int barW = 197 / barCount;

            Canvas2D.setColor(graphics, Tables.barColors[i]);
            Canvas2D.fillRect(graphics, 72 + i * barW, ty, 15, baseY - ty);

            if (isPlayerStat)
                wrapLines("" + value, 72 + i * barW + 7, ty - 20, 4112, 0);
            else
                wrapLines("" + (int) (value) + "%", 72 + i * barW + 7, ty - 20, 4112, 0);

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
        sprites2[109].drawFrame(graphics, 8, 217, 173, 0); // x-axis arrow
        sprites2[109].drawFrame(graphics, 9, 30, 36, 0);   // y-axis arrow
        sprites2[109].drawFrame(graphics, 10, 228, 173, 0);

        int subIcon = 3;


        if (variant == 7) subIcon = 5;
        else if (variant == 8) subIcon = 4;

        sprites2[109].drawFrame(graphics, subIcon, 30, 29, 0);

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

    public static void drawSettingsMenu() {
        // Six rows, 35 pixels tall, starting at y 92, with ids 0 to 5.
        for (int i = 0; i < 6; i++)
            addWidget(0, 92 + i * 35, 152, 35, i, false);
        addWidget(275, 450, 45, 30, 202, false);
        addWidget(0, 0, 100, 100, 212, false);
        dirty3 = false;
        buttonsDrawn = false;
        // Setting dirty2 makes the next touch on a row play the click sound even if the row is
        // already selected.
        dirty2 = true;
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
        if (buttonSet == 0 && currentMenu != null && currentMenu.screenId == 205)
            return true;
        if (buttonSet == 1 && currentMenu != null && currentMenu.screenId == 215)
            return true;
        if (buttonSet == 2 && currentMenu != null && currentMenu.screenId == 216)
            return true;
        return false;
    }

    public static boolean isActionB() {
        if (buttonSet == 0 && currentMenu != null && currentMenu.screenId == 206)
            return true;
        if (buttonSet == 1 && currentMenu != null && currentMenu.screenId == 217)
            return true;
        if (buttonSet == 2 && currentMenu != null && currentMenu.screenId == 218)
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

}

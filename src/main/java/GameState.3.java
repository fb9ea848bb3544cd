/*
 * Keeps the game's shared state in static fields and provides the helpers that lay out touch
 * regions, draw result panels and animate maze paths from that state. Most layout methods call
 * addWidget with screen positions computed from counts such as boardRows, slotCount or
 * playerCount, and then clear dirty3. drawScorePanel reveals its lines one by one according to the
 * time elapsed since pausedTotalMs. The maze helpers map a perimeter index to a column and row,
 * and remove walls stored twice in cells. drawFrameAnimation moves a trail of sprites along paths
 * that addFrame stored earlier, so the fields these methods read must be filled in before they are
 * called.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameState extends Canvas implements Runnable {
    /**
     * Drawing target used by drawScorePanel for its lines and fills, so it must be assigned before
     * that method runs.
     */
    static Graphics graphics = null;
    boolean running = true;
    /**
     * Subtracted from playTime on every updateTimer call.
     */
    public static long frameDelta;
    /**
     * Its length is the page count that addPageArrows uses to decide whether a next-page arrow is
     * shown.
     */
    public static int[][] levelData;
    public static int pageHeight = 3276;
    public static int pageIndex2;
    public static boolean dataReady;
    public static int flagZ;
    public static final int[] buttonBounds = {120, 28, 1, 1, 175, 39, 1, 1, 182, 28, 1, 1, 125, 78, 2, 1};
    public static final int[] palette = {1867231, 7526143, 1655971, 16623620, 16770473, 15041280, 9641451, 13276671, 7284633, 6414107, 14221164, 3123488, 16188744, 16748499, 13303811, 5318101, 7819254, 5844192, 2667048, 10354483, 1667345, 11119017, 14342874, 10658466, 16515189, 16735395, 16581480};
    public static int[] buffer;
    public static int menuState;
    public static boolean animating = true;
    /**
     * Only element 0 is read here, by refreshMenuButton, to choose between the score-comparison
     * frames and the plain frame.
     */
    public static boolean[] choiceSelected = new boolean[3];
    public static boolean firstRun = true;
    public static int offsetY = -200;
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
    public static int penalty;
    public static int bonus;
    public static int gameMode;
    public static int auxValue;
    /**
     * Replaced with a new pool by createButtons and createCrossButtons, sized from levelIndex.
     */
    public static ObjectPool menu;
    public static int boardRows;
    public static int boardCols;
    public static int slotCount;
    public static String statusText;
    public static boolean dialogOpen;
    public static int playerCount;
    public static int[] playerSlots;
    public static int bonusStreak;
    public static int wonCount;
    public static int totalCount;
    public static int cash;
    public static int rank;
    public static int difficulty;
    /**
     * Its first four entries are indices into keyCodes and keyStates, read by drawScorePanel.
     */
    public static int[] cardSlots;
    private static int[] keyCodes;
    /**
     * Per-entry colour override for drawScorePanel; -1 means the panel's own scheme colour is used
     * instead.
     */
    private static byte[] keyStates;
    /**
     * Set by setDealStep to an odd value from 3 to 13.
     */
    public static int dealStep;
    private static boolean drawingPanel;
    public static int playerMode;
    public static int[] slotPositions;
    /**
     * Maze height in cells; exitY is used as the maze width, because cells is indexed
     * [column][row] with column below exitY.
     */
    public static int gridRows;
    public static int exitY;
    public static int cellSize;
    /**
     * Each cell's walls array holds left, top, right and bottom at indices 0 to 3, as
     * clearSharedEdges compares them with the matching neighbour.
     */
    public static MazeCell[][] cells;
    /**
     * Number of paths stored in frames so far; addFrame increments it and drawFrameAnimation
     * cycles frameIndex below it.
     */
    public static int frameCount;
    public static int[][] frames;
    public static int frameIndex;
    /**
     * Position along the current path, in the same units as cellSize; it advances by frameStep on
     * each draw.
     */
    public static int frameTick2;
    public static int frameStep;
    /**
     * Reference value that the default branch of setDealStep compares the pause argument against.
     */
    public static int anchor;
    public static int inputState;
    public static Canvas2D[] sprites2;
    public static int menuType;
    /**
     * Start time, in currentTimeMillis terms, from which drawScorePanel measures its staged
     * reveal.
     */
    public static long pausedTotalMs;
    public static int lastSound;
    public static int keyCode;
    /**
     * Indexed by levelIndex2 and passed as a long to drawSpriteFrame for the result and arrow
     * sprites.
     */
    public static int[] channelPans;
    public static int levelIndex2;
    public static int demoMode;
    private static int pendingArg;
    static byte[] saveData;
    public static int offsetY2;
    /**
     * Vertical offset added to every widget in layoutDiamondWidgets.
     */
    private static int cursorMinX;
    /**
     * Only its length is used here, to decide how many numbered letter widgets drawLetterRow
     * creates.
     */
    public static char[] letters;
    public static boolean buttonsDrawn;
    public static boolean dirty3;
    public static int cellGap;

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

        if (GameState.demoMode != 0 && GameState.pendingArg == 13) {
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
                        stopPlayer(GameScreen.getIconIndex());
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
    public static int sizeOfCode(int _type) {
        if (_type != 3 && _type != 4) {
            if (_type == 5) {
                return 2;
            } else if (_type == 6) {
                return 1;
            } else if (_type != 7 && _type != 8) {
                return _type == 10 ? 2 : 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    // _a * _b / 50, rounded to the nearest integer; the third argument is not used
    public static int scaleRounded(int _a, int _b, int _ignored) {
        int result = _a * _b / 50;
        int remainder = _a * _b - result * 50;

        if (remainder >= 25) {
            ++result;
        }
        return result;
    }

    /**
     * A negative _total means the stage's own total from StageLoader is shown; otherwise _total
     * replaces the "[V]" placeholder in the decoded text.
     */
    public static void showScoreDialog(int _x, int _y, int _total) {
        GameScreens.drawHeader(false, _x, 0);
        refreshMenuButton(0);

        if (_total < 0) {
            wrapLines(replaceFirst(decodeString(1515), "[V]", "" + StageLoader.totalScore()), 77, 5, 20 + 4108, 0);
        } else {
            wrapLines(replaceFirst(decodeString(1515), "[V]", "" + _total), 77, 5, 20 + 4108, 0);
        }
    }

    /**
     * The sprite frame is set to _y first. On runs after the first, and when the first choice is
     * selected, the drawn frame compares the current total with the byte saveData[395]: equal
     * gives frame 0, lower gives 2 and higher gives 1. Because the stored value is a Java byte, it
     * compares as a value from -128 to 127. In every other case frame 7 is drawn at the origin.
     */
    public static void refreshMenuButton(int _y) {
        GameState.sprites2[108].setFrame(_y);
        if (!isFirstRun() && GameState.choiceSelected[0]) {
            if (StageLoader.totalScore() == GameState.saveData[395]) {
                drawSpriteFrame(108, 0, (long) GameState.channelPans[GameState.levelIndex2], 0, 0);
            } else {
                if (StageLoader.totalScore() <= GameState.saveData[395]) {
                    drawSpriteFrame(108, 2, (long) GameState.channelPans[GameState.levelIndex2], 0, 0);
                } else {
                    drawSpriteFrame(108, 1, (long) GameState.channelPans[GameState.levelIndex2], 0, 0);
                }
            }
        } else {
            drawSprite(108, 7, 0, 0);
        }
    }

    /**
     * Uses the same comparison as refreshMenuButton, but returns state codes instead: 4 when
     * equal, 5 when lower and 6 when higher.
     */
    public static int buttonStateFor() {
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
        if (GameState.pageIndex2 >= 1) {
            drawSpriteFrame(112, 0, (long) GameState.channelPans[GameState.levelIndex2], 8, 280);
        }
        if (GameState.pageIndex2 >= GameState.levelData.length - 1) {
            return;
        }
        drawSpriteFrame(112, 1, (long) GameState.channelPans[GameState.levelIndex2], 8, 320);
    }

    /**
     * Widget ids follow the digits 1 to 9 and then 0, so a tenth letter gets id 0 and an eleventh
     * would repeat id 1. This method adds to the existing widgets without clearing them first.
     */
    public static void drawLetterRow() {
        int digit;
        int index;

        digit = 1;
        index = 0;
        while (index < GameState.letters.length) {
            if (digit == 10) {
                digit = 0;
            }
            // With cellGap 0, letter 0 sits at x 35 and letter 4 at 107; letter 5 starts at 125
            // and is moved back by 90 to 35, directly under letter 0.
            int _x = 35 + index * (GameState.cellGap + 18);
            int _y = 180 + GameState.offsetY2;

            // letters after the fifth go on a second row
            if (index > 4) {
                _y += 30;
                _x -= 5 * (GameState.cellGap + 18);
            }
            addWidget(_x + 40, _y - 12, GameState.cellGap + 10, GameState.cellGap + 10, digit, false);
            ++digit;
            index++;
        }
        addWidget(0, 450, 45, 30, 201, false);
        addWidget(275, 450, 45, 30, 202, false);
        // Besides the letter widgets, the method also adds the two corner widgets with ids 201 and
        // 202 and resets bonusStreak to 100.
        GameState.bonusStreak = 100;
        GameState.dirty3 = false;
    }

    public static void drawBoard() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        // Shift binds more loosely than subtraction, so this is (320 - 40*cols - 4) / 2. With 3
        // columns it gives (320 - 120 - 4) >> 1 = 98, which centres the 40-pixel grid.
        int left = 320 - 40 * GameState.boardCols - 4 >> 1;
        int top = 40 + (480 - 40 * GameState.boardRows - 4 >> 1);
        int counter = 0;
        // Ids are numbered in row-major order, so the cell at row r and column c gets id
        // r*boardCols + c, even though the widgets are added one column at a time.
        int[][] _buttons = new int[GameState.boardRows][GameState.boardCols];

        for (int row = 0; row < GameState.boardRows; ++row) {
            for (int col = 0; col < GameState.boardCols; ++col) {
                _buttons[row][col] = counter;
                ++counter;
            }
        }

        for (int col = 0; col < GameState.boardCols; ++col) {
            for (int row = 0; row < GameState.boardRows; ++row) {
                addWidget(left + col * 40 + 18 - 18, top + row * 40 + 18 - 18 - 160, 35, 35, _buttons[row][col], false);
            }
        }

        GameState.dirty3 = false;
    }

    /**
     * Every slot is placed relative to the item found through GameScreen's selected slot, which is
     * looked up again for each coordinate. With fewer than 5 slots they step 35 pixels starting 35
     * to the left. With 5 or more, the start shifts 70 to the left and slot 5 is 50 pixels wide
     * instead of 35.
     */
    public static void drawSlots() {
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

        GameState.dirty3 = false;
    }

    /**
     * For menuType 2, pauses up to 30 give 11, and each further band of 10 up to 70 lowers the
     * step by 2; above 70 dealStep is left unchanged, and exactly 20 falls through to 13. For
     * menuType 1, pauses of 20 or less give 13, and bands of 20 starting above 20 give 11, 9, 7
     * and 5, with 100 or more giving 3.
     */
    public static void setDealStep(int _pause) {
        if (GameState.menuType == 2) {
            if (_pause != 20) {
                if (_pause <= 30) {
                    GameState.dealStep = 11;
                    return;
                } else if (_pause <= 40) {
                    GameState.dealStep = 9;
                    return;
                } else if (_pause <= 50) {
                    GameState.dealStep = 7;
                    return;
                } else if (_pause <= 60) {
                    GameState.dealStep = 5;
                    return;
                } else if (_pause <= 70) {
                    GameState.dealStep = 3;
                    return;
                }
                return;
            }
        } else if (GameState.menuType == 1) {
            if (_pause > 20) {
                if (_pause <= 40) {
                    GameState.dealStep = 11;
                    return;
                } else if (_pause <= 60) {
                    GameState.dealStep = 9;
                    return;
                } else if (_pause <= 80) {
                    GameState.dealStep = 7;
                    return;
                } else if (_pause < 100) {
                    GameState.dealStep = 5;
                    return;
                } else {
                    GameState.dealStep = 3;
                    return;
                }
            }
        } else if (_pause - GameState.anchor <= -3) {
            GameState.dealStep = 3;
            return;
        } else if (_pause - GameState.anchor <= -1) {
            GameState.dealStep = 5;
            return;
        } else if (_pause - GameState.anchor <= 1) {
            GameState.dealStep = 7;
            return;
        } else if (_pause - GameState.anchor <= 3) {
            GameState.dealStep = 9;
            return;
        } else if (_pause - GameState.anchor <= 5) {
            GameState.dealStep = 11;
            return;
        } else {
            GameState.dealStep = 13;
            return;
        }
        GameState.dealStep = 13;
    }

    /**
     * levelIndex thresholds of 33 and 66 choose a pool of 2, 3 or 4 entries; positions are given
     * in 320-wide units and passed through MathUtil.scale.
     */
    public static void createButtons() {
        if (GameState.levelIndex < 33) {
            GameState.menu = new ObjectPool(5, 2, 0);
            GameState.menu.obtain(0, MathUtil.scale(40), MathUtil.scale(160), 516);
            GameState.menu.obtain(1, MathUtil.scale(280), MathUtil.scale(160), 2049);
            return;
        } else if (GameState.levelIndex < 66) {
            GameState.menu = new ObjectPool(5, 3, 0);
            GameState.menu.obtain(0, MathUtil.scale(40), MathUtil.scale(235), 516);
            GameState.menu.obtain(1, MathUtil.scale(280), MathUtil.scale(235), 2049);
            GameState.menu.obtain(2, MathUtil.scale(160), MathUtil.scale(135), 130);
        } else {
            GameState.menu = new ObjectPool(5, 4, 0);
            GameState.menu.obtain(0, MathUtil.scale(40), MathUtil.scale(200), 516);
            GameState.menu.obtain(1, MathUtil.scale(280), MathUtil.scale(200), 2049);
            GameState.menu.obtain(2, MathUtil.scale(160), MathUtil.scale(135), 130);
            GameState.menu.obtain(3, MathUtil.scale(160), MathUtil.scale(265), 8200);
        }
    }

    public static void drawPlayerCount() {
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

        GameState.dirty3 = false;
    }

    /**
     * The centring offset depends on the number of seats, with 58-pixel spacing. Seat counts other
     * than 2, 3 or 4 keep offset 0.
     */
    public static void drawSeats() {
        for (int seat = 0; seat < GameState.playerSlots.length; ++seat) {
            int offset = 0;

            switch (GameState.playerSlots.length) {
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
    }

    /**
     * Uses the same level thresholds as createButtons but a pool capacity of 8, and always
     * finishes by registering the cross layout.
     */
    public static void createCrossButtons() {
        if (GameState.levelIndex < 33) {
            GameState.menu = new ObjectPool(8, 2, 0);
            GameState.menu.obtain(0, MathUtil.scale(40), MathUtil.scale(185), 516);
            GameState.menu.obtain(1, MathUtil.scale(280), MathUtil.scale(185), 2049);
        } else if (GameState.levelIndex < 66) {
            GameState.menu = new ObjectPool(8, 3, 0);
            GameState.menu.obtain(0, MathUtil.scale(40), MathUtil.scale(185), 516);
            GameState.menu.obtain(1, MathUtil.scale(280), MathUtil.scale(185), 2049);
            GameState.menu.obtain(2, MathUtil.scale(160), MathUtil.scale(255), 8200);
        } else {
            GameState.menu = new ObjectPool(8, 4, 0);
            GameState.menu.obtain(0, MathUtil.scale(40), MathUtil.scale(185), 516);
            GameState.menu.obtain(1, MathUtil.scale(280), MathUtil.scale(185), 2049);
            GameState.menu.obtain(2, MathUtil.scale(160), MathUtil.scale(255), 8200);
            GameState.menu.obtain(3, MathUtil.scale(160), MathUtil.scale(120), 130);
        }
        layoutCrossWidgets();
    }

    public static void layoutCrossWidgets() {
        GameState.dirty3 = false;
        // Ids 0 to 3 are placed as left, right, bottom and top around a centre, and the corner
        // widget 201 is added last.
        addWidget(120, -65, 75, 75, 3, false);
        addWidget(2, -3, 75, 75, 0, false);
        addWidget(255, -3, 75, 75, 1, false);
        addWidget(120, 76, 75, 75, 2, false);
        addWidget(0, 450, 45, 30, 201, false);
    }

    public static void layoutDiamondWidgets() {
        GameState.dirty3 = false;
        // The same four directional ids as the cross layout, arranged as a diamond and shifted
        // down by cursorMinX.
        addWidget(119, 80 + GameState.cursorMinX - 30, 75, 75, 3, false);
        addWidget(55, 157 + GameState.cursorMinX - 20, 75, 75, 2, false);
        addWidget(195, 157 + GameState.cursorMinX - 20, 75, 75, 0, false);
        addWidget(145, 232 + GameState.cursorMinX - 30, 75, 75, 1, false);
        addWidget(0, 450, 45, 30, 201, false);
    }

    public static void drawScorePanel(boolean _flag, int _top, int _scheme) {
        int lineTop = _top + 38;
        // The fill starts two lines below lineTop and is 87 pixels high, so lineBottom sits
        // directly below it with its own two-tone pair.
        int lineBottom = _top + 38 + 87 + 2;
        Canvas2D.setColor(graphics, -3092272);
        Canvas2D.drawLine(graphics, 0, lineTop, 320, lineTop);
        Canvas2D.drawLine(graphics, 0, lineBottom, 320, lineBottom);
        Canvas2D.setColor(graphics, -10742380);
        Canvas2D.drawLine(graphics, 0, lineTop + 1, 320, lineTop + 1);
        Canvas2D.drawLine(graphics, 0, lineBottom + 1, 320, lineBottom + 1);
        fillRect(graphics, 0, lineTop + 2, 320, 87, LayoutData.panelColors[_scheme]);

        // labels and values appear one after another as time passes
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 1000L) {
            wrapLines(decodeString(1444), 5, _top + 48, _scheme + 4096, 0);
            wrapLines("" + GameState.wonCount + "/" + (GameState.totalCount + GameState.wonCount), 160, _top + 48, _scheme + 4128, 0);
        }
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 1400L) {
            graphics.setColor(16777215);
            graphics.drawLine(5, _top + 69, 315, _top + 69);
        }
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 1600L) {
            wrapLines(decodeString(519), 5, _top + 75, _scheme + 4096, 0);
            wrapLines(replaceFirst(decodeString(1515), "[V]", "" + GameState.cash), 160, _top + 75, _scheme + 4128, 0);
        }
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 2200L) {
            wrapLines(decodeString(1445), 5, _top + 93, _scheme + 4096, 0);
            wrapLines("" + GameState.rank, 160, _top + 93, _scheme + 4128, 0);
        }
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 2800L) {
            wrapLines(decodeString(1446), 5, _top + 110, _scheme + 4096, 0);
            if (GameState.difficulty == 2) {
                wrapLines(decodeString(1430), 160, _top + 110, _scheme + 4128, 0);
            } else if (GameState.difficulty == 1) {
                wrapLines(decodeString(62), 160, _top + 110, _scheme + 4128, 0);
            } else if (GameState.difficulty == 0) {
                wrapLines(decodeString(1431), 160, _top + 110, _scheme + 4128, 0);
            } else {
                wrapLines("-", 160, _top + 110, _scheme + 4128, 0);
            }
        }
        // drawingPanel is true only while the four entry labels below are drawn. Those labels read
        // cardSlots[0] to cardSlots[3], so cardSlots needs at least four valid indices into
        // keyCodes and keyStates.
        GameState.drawingPanel = true;
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 1300L) {
            int color = _scheme;
            if (GameState.keyStates[GameState.cardSlots[0]] != -1) {
                color = GameState.keyStates[GameState.cardSlots[0]];
            }
            wrapLines(decodeString(GameState.keyCodes[GameState.cardSlots[0]]), 168, _top + 48, color + 4096, 0);
        }
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 1900L) {
            int color = _scheme;
            if (GameState.keyStates[GameState.cardSlots[1]] != -1) {
                color = GameState.keyStates[GameState.cardSlots[1]];
            }
            wrapLines(decodeString(GameState.keyCodes[GameState.cardSlots[1]]), 168, _top + 75, color + 4096, 0);
        }
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 2500L) {
            int color = _scheme;
            if (GameState.keyStates[GameState.cardSlots[2]] != -1) {
                color = GameState.keyStates[GameState.cardSlots[2]];
            }
            wrapLines(decodeString(GameState.keyCodes[GameState.cardSlots[2]]), 168, _top + 93, color + 4096, 0);
        }
        if (System.currentTimeMillis() - GameState.pausedTotalMs >= 3100L) {
            int color = _scheme;
            if (GameState.keyStates[GameState.cardSlots[3]] != -1) {
                color = GameState.keyStates[GameState.cardSlots[3]];
            }
            wrapLines(decodeString(GameState.keyCodes[GameState.cardSlots[3]]), 168, _top + 110, color + 4096, 0);
        }
        GameState.drawingPanel = false;
    }

    /**
     * Same centring as drawSeats, but with 60-pixel spacing, 50-pixel squares and a lower row at y
     * 150.
     */
    public static void drawSeatsLower() {
        for (int seat = 0; seat < GameState.playerSlots.length; ++seat) {
            int offset = 0;

            switch (GameState.playerSlots.length) {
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
     * playerMode 3 or 4 selects the second or third position table, and any other mode selects the
     * first. Each table stores x,y pairs, so it needs two entries for each slot in slotPositions.
     */
    public static void layoutSlotLabels() {
        int[] positions = LayoutData.labelPositions[0];
        if (GameState.playerMode == 3) {
            positions = LayoutData.labelPositions[1];
        } else if (GameState.playerMode == 4) {
            positions = LayoutData.labelPositions[2];
        }
        for (int slot = 0; slot < GameState.slotPositions.length; ++slot) {
            addWidget(positions[slot << 1] - 50 + 50, positions[(slot << 1) + 1] - 6 - 160, 100, 26, slot, false);
        }
    }

    /**
     * The layout table follows the same mode choice as layoutSlotLabels, and the loop adds one
     * widget per player up to playerMode.
     */
    public static void layoutPlayerSlots() {
        clearWidgets();
        addWidget(0, 450, 45, 30, 201, false);
        int layout = 0;
        if (GameState.playerMode == 3) {
            layout = 1;
        } else if (GameState.playerMode == 4) {
            layout = 2;
        }
        for (int player = 0; player < GameState.playerMode; ++player) {
            addWidget(LayoutData.seatPositions[layout][player << 1] + 40, LayoutData.seatPositions[layout][(player << 1) + 1] - 160, 38, 48, player, false);
        }
        GameState.dirty3 = false;
    }

    /**
     * Values are compared modulo 13, and each element of _b can be claimed only once through used.
     * The result is true when the number of matches equals _b.length. For example, {1,14} against
     * {27,2} matches 27 only, so the count is 1 and the result is false.
     */
    public static boolean sameRanks(int[] _a, int[] _b) {
        int matches = 0;
        int[] used = new int[_b.length];

        for (int i = 0; i < _a.length; ++i) {
            for (int j = 0; j < _b.length; ++j) {
                if (used[j] == 0 && _a[i] % 13 == _b[j] % 13) {
                    used[j] = 1;
                    ++matches;
                }
            }
        }

        if (matches == _b.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the maze border as a single index. The first gridRows indices run up the left column,
     * the next exitY run along the top row, the next gridRows run down the right column, and the
     * rest run back along the bottom row. With gridRows 3 and exitY 4 the perimeter is 14, index 4
     * maps to column 1, and index 10 maps to column 14 - 10 - 1 = 3.
     */
    public static int columnAt(int _cell) {
        int perimeter = (GameState.exitY + GameState.gridRows) * 2;
        if (_cell < GameState.gridRows) {
            return 0;
        } else if (_cell >= GameState.exitY + GameState.gridRows && _cell < GameState.exitY + 2 * GameState.gridRows) {
            return GameState.exitY - 1;
        } else {
            return _cell < GameState.exitY + GameState.gridRows ? _cell - GameState.gridRows : perimeter - _cell - 1;
        }
    }

    /**
     * Uses the same border walk as columnAt. With gridRows 3, index 0 maps to row 2 at the bottom
     * of the left column, and indices on the top run map to row 0.
     */
    public static int rowAt(int _cell) {
        if (_cell < GameState.gridRows) {
            return GameState.gridRows - 1 - _cell;
        }

        if (_cell >= GameState.exitY + GameState.gridRows && _cell < GameState.exitY + 2 * GameState.gridRows) {
            return _cell - (GameState.exitY + GameState.gridRows);
        } else if (_cell < GameState.exitY + GameState.gridRows) {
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
        for (int col = 0; col < GameState.exitY; ++col) {
            for (int row = 0; row < GameState.gridRows; ++row) {
                if (GameState.cells[col][row].walls[0] == 1 && col > 0 && GameState.cells[col - 1][row].walls[2] == 1) {
                    GameState.cells[col - 1][row].walls[2] = 0;
                }

                if (GameState.cells[col][row].walls[1] == 1 && row > 0 && GameState.cells[col][row - 1].walls[3] == 1) {
                    GameState.cells[col][row - 1].walls[3] = 0;
                }

                if (GameState.cells[col][row].walls[2] == 1
                        && col < GameState.exitY - 1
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
     * source must contain a full frame's worth of ints after that index, and frameCount must still
     * be below frames.length.
     */
    public static void addFrame(int[] _a) {
        int pointCount;
        if ((pointCount = _a.length / 2) < 5) {
            return;
        }
        System.arraycopy(_a, pointCount / 2 << 1, GameState.frames[GameState.frameCount], 0, GameState.frames[GameState.frameCount].length);
        ++GameState.frameCount;
    }

    public static void drawFrameAnimation() {
        if (GameState.frameCount <= 0) {
            return;
        }

        int width = GameState.exitY * GameState.cellSize;
        int height = GameState.gridRows * GameState.cellSize;
        int originX = 320 - width >> 1;
        int originY = (480 - height >> 1) + 12;
        // A full pass over one path lasts four cells' worth of ticks before the next stored path
        // is shown.
        int cycleLength = 4 * GameState.cellSize;
        int[] path = GameState.frames[GameState.frameIndex];
        int half = GameState.cellSize / 2;
        int tick = GameState.frameTick2;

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
                        int directionFrame;
                        directionFrame = 70;
                        spriteFrame = directionFrame;
                    } else {
                        if (fromY > toY) {
                            int directionFrame;
                            directionFrame = 68;
                            spriteFrame = directionFrame;
                        } else {
                            if (fromY < toY) {
                                int directionFrame;
                                directionFrame = 69;
                                spriteFrame = directionFrame;
                            }
                        }
                    }
                }
                drawSprite(32, spriteFrame, originX + x, originY + y);
                tick -= 5;
            }
        }

        // Once frameTick2 passes cycleLength it resets to 0 and frameIndex moves to the next
        // stored path, wrapping back to the first after the last.
        if ((GameState.frameTick2 += GameState.frameStep) > cycleLength) {
            GameState.frameIndex = (GameState.frameIndex + 1) % GameState.frameCount;
            GameState.frameTick2 = 0;
        }
    }

    public static void drawEdgeButtons() {
        // Ids 203 to 206 cover the top, bottom, left and right edges. Both dirty3 and buttonsDrawn
        // are cleared before the corner widget 201 is added.
        addWidget(120, -40, 80, 50, 203, false);
        addWidget(120, 180, 80, 50, 204, false);
        addWidget(35, 55, 40, 80, 205, false);
        addWidget(250, 50, 40, 80, 206, false);
        GameState.dirty3 = false;
        GameState.buttonsDrawn = false;
        addWidget(0, 450, 45, 30, 201, false);
    }

}

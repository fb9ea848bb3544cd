/*
 * Static drawing and setup helpers for a canvas-based game share one Graphics object, the sprites2
 * array, the timers and saveData. They draw buttons, item rows, info, score and list screens, and
 * register touch areas (addWidget) for each screen layout. A second group builds value items in a
 * flat int array of six ints per item: initItem places one, splitItems breaks large values into
 * smaller kinds, pairSlots, shuffleSlots and unpairSlots link and swap kinds between slots, and
 * drawTiles renders the result. graphics must be assigned before any draw helper runs, and the
 * widget builders expect the widget list to be cleared first when a screen is replaced.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Nearly all state is static, so every helper reads and writes the same fields no matter which
 * instance is running.
 */
public class GameState extends Canvas implements Runnable {
	/**
	 * Null at class load; every draw helper dereferences it, so it must be set before any of them
	 * is called.
	 */
	static Graphics graphics = null;
	boolean running = true;
	public static GloftBRC3 app;
	public static long animTick;
	static boolean dirty;
	public static int rateA = 2457;
	public static int spacing = rateB - rateA;
	public static int tileCount;
	public static int stateB;
	public static boolean flagX;
	public static boolean dataReady;
	public static final int[] buttonBounds = new int[]{120, 28, 1, 1, 175, 39, 1, 1, 182, 28, 1, 1, 125, 78, 2, 1};
	public static int menuState;
	public static boolean firstRun = true;
	public static int gameMode;
	public static int frameCounter2;
	public static int[] boardRowSizes;
	/**
	 * refreshToggles writes 0 or 1 into [2][1] and [3][1] to mirror availability and enabled
	 * state.
	 */
	public static int[][] pathCells;
	public static final int[] bonusTimes;
	public static int levelId;
	public static final int[] spawnPoints;
	public static int levelScore;
	public static int itemSelection;
	public static int[][] enemyTable;
	public static int[] enemyFlags;
	public static int panelX;
	public static String helpText;
	public static int menuOffset;
	public static int boardLayout;
	public static int loadFrame;
	public static final int[] scoreThresholds;
	public static int splashTimer;
	public static boolean soundEnabled;
	public static int menuFocus;
	public static int drawFlag;
	public static final int[] panelSizes;
	public static SpriteActor[][] tileGrid;
	public static int gameOver;
	public static int bonusCount;
	public static int repaintCount;
	public static int optionIndex;
	public static int boardRows;
	public static int boardCols;
	public static int clipWidth;
	public static byte[][] soundData;
	public static int bestScore;
	public static String statusText;
	public static boolean dialogOpen;
	public static int panelCount;
	public static int bonusStreak;
	private static int iconFrame;
	public static int playerChoice;
	private static int lastChoice;
	public static int tabCount;
	public static int animSpeed;
	public static int inputState;
	public static String notice;
	/**
	 * Read in pairs indexed by levelId: the even entry is a frame offset for sprite 117 and the
	 * odd entry is a string id.
	 */
	private static int[] pauseMarks;
	/**
	 * drawItemList uses the first five entries of rowOrder or rowFlags as item kinds, picked by
	 * isFirstRun.
	 */
	private static int[] rowOrder;
	private static int[] rowFlags;
	public static final int[] promptIds;
	public static boolean blinkEnabled;
	public static boolean helpShown;
	public static boolean dirty2;
	private static boolean keyAvailable;
	public static int chosenLevel;
	private static int tipIndex;
	private static int[] menuLabels;
	private static int menuChoice;
	private static int sfxCount;
	public static Canvas2D[] sprites2;
	public static int stateA;
	public static int menuType;
	public static int currentTile;
	public static final int[][] levelTable;
	public static int coinCount;
	public static boolean screenReady;
	public static int[] channelPans;
	/**
	 * timers[0] drives slide interpolation (0 to 500 in drawTiles, up to 300 on the score screen);
	 * timers[1] controls overlay blinking in drawTiles.
	 */
	private static long[] timers;
	public static int levelIndex2;
	public static int textWidth;
	/**
	 * Holds per-choice stats from index 404 (three bytes per choice) and the committed selection
	 * at 692 to 694.
	 */
	static byte[] saveData;
	public static int offsetY2;
	public static char[] letters;
	public static boolean buttonsDrawn;
	public static boolean dirty3;
	public static int cellGap;
	
	/**
	 * The fill and bevel are always 26 pixels tall; white top and left edges with black bottom and
	 * right edges give the box a raised look.
	 */
	public static void drawButton(int x, int y, int width, int height, int id) {
        fillRect(graphics, x, y, width, 26, id);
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

	public static void drawCursor() {
        // The alternate text set is used in state 2, or in state 1 when menuType is 1.
        boolean useAlt = stateA == 2 || stateA == 1 && menuType == 1;
        if (useAlt) {
            // Text id is 376 plus the record index of levelId in table 5; if levelId has no
            // record, findIndex gives -1 and id 375 is shown.
            Painter.showScrollText(findIndex(5, levelId) + 376, 0, 0, 15, 57, 140, 140, 4096, 7);
        } else {
            Painter.showScrollText(levelId + 346, 0, 0, 15, 57, 140, 140, 4096, 7);
        }
    }

	/**
	 * coinCount drives the palette of sprite 106, the frame of sprite 105 and the text style, so
	 * one value recolours the whole block.
	 */
	public static void drawPlayerInfo() {
        int coins = coinCount;
        String info1 = "|" + (0 + coins);
        sprites2[106].setPalette(coins);
        drawSprite(106, 0, 36, 36);
        drawSprite(105, 7 + coins, 36, 12);
        wrapLines(decodeString(0 + levelId), 68, 36, 0x5000 + 0 + coins, 0);
        Painter.updateAnimation();
        int iconInfo = pauseMarks[levelId << 1];
        int iconName = pauseMarks[(levelId << 1) + 1];

        drawSprite(117, 0 + iconInfo, 120, 388);
        String display = decodeString(iconName);
        int width = measureWidth(display, 0x1010);
        int x = 120;
        // Keeps the centred text at least 4 pixels from the left edge: a 240-pixel line would
        // start at 0, so x moves to 124.
        if (120 - width / 2 <= 4) {
            x = 4 + width / 2;
        }
        wrapLines(info1 + decodeString(pauseMarks[(levelId << 1) + 1]), x, 394, 0x1010, 0);
    }

	/**
	 * Runs two passes over five kinds. The first draws connectors up to the current tile,
	 * animating the one that leads into it. The second draws every item, names the current one,
	 * and switches sprites2[100] to palette 1 for the items drawn after it.
	 */
	public static void drawItemList() {
        int[] types = isFirstRun() ? rowFlags : rowOrder;
        Canvas2D sprite = sprites2[100];
        sprite.setPalette(0);

        for (int checkIdx = 0; checkIdx < 5; checkIdx++) {
            int offset = checkIdx * 20;
            if (checkIdx > 0) {
                // Item i sits at (64 + 48i, 280 - 20i), so the connector before it is centred
                // midway to the previous item; for i = 1 it lands at (88, 270), between (64, 280)
                // and (112, 260).
                int lineX = 64 + checkIdx * 48 - 24;
                int lineY = 280 - offset + 10;
                if (types[checkIdx] == currentTile) {
                    drawSpriteFrame(100, 0, (long) channelPans[levelIndex2], lineX, lineY);
                } else {
                    drawSprite(100, 7, lineX, lineY);
                }
            }

            // Stops at the current tile, so items beyond it get no connector.
            if (types[checkIdx] == currentTile) {
                break;
            }
        }

        for (int drawIdx = 0; drawIdx < 5; drawIdx++) {
            int offset = drawIdx * 20;
            drawSprite(100, 0 + types[drawIdx], 64 + drawIdx * 48, 280 - offset);
            if (types[drawIdx] == currentTile) {
                String itemName = decodeString(75 + currentTile);
                wrapLines(itemName, 160, 320, 0x5010 | currentTile, 0);
                sprite.setPalette(1);
            }
        }
    }

	/**
	 * Registers two 75-by-75 areas at the left and right edges and a 45-by-30 area in the
	 * bottom-left corner.
	 */
	public static void drawMainButtons() {
        dirty3 = false;
        addWidget(0, 60, 75, 75, 205, false);
        addWidget(275, 60, 75, 75, 206, false);
        addWidget(0, 450, 45, 30, 201, false);
    }

	/**
	 * Lays the letters out in rows of five with widget ids 1 to 9 and then 0. From index 5 on, an
	 * item moves 30 pixels down and five cells left: with cellGap 0, index 6 starts at x 48
	 * instead of 138, before the +41 and -150 shifts.
	 */
	public static void drawCharGrid() {
        int offsetZ = 1;
        for (int i = 0; i < letters.length; i++) {
            // Wraps the id from 10 to 0, so the tenth letter gets id 0.
            if (offsetZ == 10) {
                offsetZ = 0;
            }

            int widgetX = 30 + i * (cellGap + 18);
            int widgetY = 233 + offsetY2;
            if (i > 4) {
                widgetY += 30;
                widgetX -= 5 * (cellGap + 18);
            }

            addWidget(widgetX + 41, widgetY - 150, cellGap + 10, cellGap + 10, offsetZ, false);
            offsetZ++;
        }
        addWidget(0, 450, 45, 30, 201, false);
        dirty3 = false;
        bonusStreak = 100;
    }

	public static void drawPanels() {
        addWidget(47, -76, 95, 203, 0, false);
        addWidget(182, -76, 95, 203, 1, false);
    }

	/**
	 * Greedy count: each round subtracts the largest promptIds value not above the remaining need.
	 * Need fits when no more than 10 rounds are used; if promptIds held 100, 50 and 25, a need of
	 * 175 takes three rounds. Because the loop is do-while, a need of 0 still counts one round and
	 * returns true.
	 */
	public static boolean fitsInSlots(int need) {
        int groups = 0;

        do {
            int best = 0;

            for (int i = 0; i < promptIds.length; i++) {
                if (best < promptIds[i] && promptIds[i] <= need) {
                    best = promptIds[i];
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
	public static int initItem(int[] items, int index, int value, boolean flag) {
        // x alternates between two columns by even and odd index, flag selects the right-hand
        // pair, and y moves down 38 every two items: index 3 with flag false gives (74, 148).
        // splitItems ignores the returned next index and counts on its own.
        int base = index * 6;
        items[base] = value;
        items[base + 1] = flag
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
	 * Looks up each item's value through promptIds and replaces a large item with a smaller kind,
	 * appending new pieces at index count while keeping the total under 10; it returns the new
	 * count. With count 2 and a first item worth 50, the item becomes kind 4 and four kind-4 items
	 * fill indices 2 to 5, giving 6.
	 */
	public static int splitItems(int[] items, int count, boolean flag) {
        // limit is fixed at the starting count, so pieces appended in this pass are not split
        // again.
        int limit = count;

        for (int n = 0; n < limit; n++) {
            int base = n * 6;
            int kind = promptIds[items[base]];

            switch (kind) {
                case 5:
                    // Each branch tests the room it needs against the cap of 10 and falls through
                    // to a smaller split, or none, when space is short; items must have room for 6
                    // ints per resulting item.
                    if (count + 5 < 10) {
                        items[base] = 6;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 6, flag);
                            count++;
                        }
                    }
                    break;
                case 10:
                    if (count + 6 < 10) {
                        items[base] = 5;

                        for (int j = 0; j < 5; j++) {
                            initItem(items, count, 6, flag);
                            count++;
                        }
                    } else if (count + 2 < 10) {
                        items[base] = 5;
                        initItem(items, count, 5, flag);
                    }
                    break;
                case 25:
                    if (count + 5 < 10) {
                        items[base] = 5;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 5, flag);
                            count++;
                        }
                    } else if (count + 2 < 10) {
                        items[base] = 4;

                        for (int j = 0; j < 3; j++) {
                            initItem(items, count, 5, flag);
                            count++;
                        }
                    } else if (count + 3 < 10) {
                        items[base] = 4;
                        initItem(items, count, 4, flag);
                        count++;
                        initItem(items, count, 5, flag);
                        count++;
                    }
                    break;
                case 50:
                    if (count + 5 < 10) {
                        items[base] = 4;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 4, flag);
                            count++;
                        }
                    } else if (count + 3 < 10) {
                        items[base] = 3;
                        initItem(items, count, 4, flag);
                        count++;
                        initItem(items, count, 4, flag);
                        count++;
                        initItem(items, count, 5, flag);
                        count++;
                    } else if (count + 2 < 10) {
                        items[base] = 3;
                        initItem(items, count, 3, flag);
                        count++;
                    }
                    break;
                case 100:
                    if (count + 5 < 10) {
                        items[base] = 2;
                        initItem(items, count, 3, flag);
                        count++;
                        initItem(items, count, 4, flag);
                        count++;
                        initItem(items, count, 4, flag);
                        count++;
                        initItem(items, count, 5, flag);
                        count++;
                    } else if (count + 3 < 10) {
                        items[base] = 2;
                        initItem(items, count, 3, flag);
                        count++;
                        initItem(items, count, 3, flag);
                        count++;
                    } else if (count + 2 < 10) {
                        items[base] = 2;
                        initItem(items, count, 2, flag);
                        count++;
                    }
                    break;
                case 500:
                    if (count + 6 < 10) {
                        items[base] = 1;

                        for (int j = 0; j < 3; j++) {
                            initItem(items, count, 1, flag);
                            count++;
                        }

                        for (int j = 0; j < 2; j++) {
                            initItem(items, count, 2, flag);
                            count++;
                        }
                    } else if (count + 5 < 10) {
                        items[base] = 1;

                        for (int j = 0; j < 4; j++) {
                            initItem(items, count, 2, flag);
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
                offset = Math.max(0, 120 - (channelPans[levelIndex2] << 4));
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
	public static void drawLevelFrame() {
        addWidget(130, 15, 80, 50, 3, false);
        addWidget(130, 190, 80, 50, 5, false);
        addWidget(50, 80, 40, 80, 2, false);
        addWidget(250, 80, 40, 80, 4, false);
        dirty3 = false;
        buttonsDrawn = false;
        addWidget(0, 450, 45, 30, 201, false);
    }

	/**
	 * Two stacked 128-by-30 areas with ids 0 and 1.
	 */
	public static void drawPauseMenu() {
        addWidget(106, 65, 128, 30, 0, false);
        addWidget(106, 101, 128, 30, 1, false);
        dirty3 = false;
        buttonsDrawn = false;
    }

	public static void drawGameBoard() {
        gameMode = 0;
        updateRankFrame();
        Painter.showScrollText(iconFrame, 0, 0, 25, 60, 130, 140, 4096, 7);
        clearWidgets();
        // Widget ids 516 and 2049 match key masks tested in pressedKeyCode, so the two tall areas
        // act like those keys.
        addWidget(0, 60, 50, 180, 516, false);
        addWidget(120, 60, 50, 180, 2049, false);
    }

	public static void drawLoadingScreen() {
        Painter.drawBackground(0);
        HeaderBar.drawHeader(true, 36, 0);
        HeaderBar.drawBlinker(true, 0, 0);
        Painter.updateAnimation();

        // Shown on 5 of every 8 ticks, so the prompt blinks.
        if (animTick % 8L < 5L) {
            wrapLines(decodeString(418), 160, 430, 0x1010, 0);
        }
    }

	public static void drawVersionInfo() {
        notice = null;
        String versionText = "";

        // Joins strings 411 to 417 with "^^" between them and none after the last. The "[V]" in
        // string 411 is replaced by the MIDlet-Version application property.
        for (int i = 411; i <= 417; i++) {
            if (i == 411) {
                String version = ((MIDlet) app).getAppProperty("MIDlet-Version");
                versionText = versionText + replaceFirst(decodeString(i), "[V]", version);
            } else {
                versionText = versionText + decodeString(i);
            }

            if (i != 417) {
                versionText = versionText + "^^";
            }
        }

        Painter.loadScroller(versionText, 10, 60, 300, 400, 0x1010, -1);
        clearWidgets();
        addWidget(275, 450, 45, 30, 202, false);
        buttonsDrawn = false;
    }

	public static void showSplash() {
        Painter.drawBackground(0);
        HeaderBar.drawHeader(true, 42, 0);
        Painter.drawScroll(0, 0);
        drawSoftKeys(-1, 420);
    }

	/**
	 * Nulls every sprite except 0, 57 and 107 so their memory can be reclaimed before
	 * collectGarbage runs, then stops player 1.
	 */
	private static void releaseSprites() {
        for (int i = 0; i < sprites2.length; i++) {
            if (i != 57 && i != 107 && i != 0) {
                sprites2[i] = null;
            }
        }
        collectGarbage();
        stopPlayer(1);
    }

	public static void refreshToggles() {
        // The assignment inside the condition also stores the result in keyAvailable.
        if (keyAvailable = Config.isAvailable()) {
            pathCells[2][1] = 1;
        } else {
            pathCells[2][1] = 0;
        }

        boolean soundOn;
        // Set to 1 only when Config reports enabled and chosenLevel is 1.
        if ((soundOn = Config.isEnabled() && chosenLevel == 1) != false) {
            System.out.println("Hello I am enable....");
            pathCells[3][1] = 1;
        } else {
            pathCells[3][1] = 0;
        }
    }

	public static void saveProgress() {
        // Sprites are released before Config.start so its work runs with the memory freed.
        releaseSprites();
        Config.start(decodeString(1433), chosenLevel);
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
        Painter.showScrollText(1448, 0, 70, 22, 225, 127, 80, 4096, 4);
    }

	public static void drawScoreScreen() {
        Painter.drawBackground(0);
        HeaderBar.drawHeader(true, 1447, 0);

        wrapLines(decodeString(75 + playerChoice / 5), 160, 60, 0x1010 + animSpeed, 0);
        // textWidth is read straight after each wrapLines call, so each width is captured before
        // the next text is laid out. The arrows then flank the wider of the two titles.
        int highWidth = textWidth;

        int textY = 35;
        wrapLines(decodeString(getLayoutValue(playerChoice) + 0), 160, textY, 0x5010 + animSpeed, 0);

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

            wrapLines(decodeString(i + 61), 60 - move, statY, 0x1000, 0);
            // Each of the three stat bytes for the current choice is offset by 1483 to form a
            // string id.
            wrapLines(decodeString(saveData[404 + playerChoice * 3 + i] + 1483), 160 + move, statY, 0x1001, 0);
        }

        Painter.updateAnimation();
        drawSoftKeys(-1, 420);
    }

	public static void clearScreenState() {
        clearWidgets();
        buttonsDrawn = false;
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
	 * unless help is pending and sfxCount is not 1.
	 */
	public static void drawOptionsMenu() {
        menuChoice = 0;
        updateMenuColor();
        clearWidgets();

        for (int i = 0; i < menuLabels.length; i++) {
            addWidget(98, 53 + i * 40 - 95, 130, 40, i, true);
        }

        if (!helpShown || sfxCount == 1) {
            addWidget(275, 450, 45, 30, 202, false);
        } else {
            System.out.println("no soft key");
        }

        System.out.println("");
        buttonsDrawn = false;
        dirty2 = true;
    }

	/**
	 * Stores the choice in saveData 692 to 694 and writes the record store; a failure from
	 * loadRecord is ignored. With help pending it moves to screen 66 and sets sfxCount so the soft
	 * key shows next time. Otherwise it moves to screen 0 and applies the pending action.
	 */
	private static void commitSelection() {
        chosenLevel = menuChoice;
        saveData[692] = 1;
        saveData[694] = 1;
        saveData[693] = (byte) chosenLevel;
        syncRecordStore(true);

        try {
            Painter.loadRecord(139);
        } catch (Exception e) {}

        if (helpShown) {
            sfxCount = 1;
            helpShown = false;
            requestScreenPush(66);
        } else {
            frameCounter2 = 2;
            requestScreenPush(0);
            applyPendingAction();
        }
    }

	public static void drawSelectList() {
        int color = coinCount;
        // Until screenReady, the background is redrawn and colour forced to 0; after that a hint
        // is shown instead.
        if (!screenReady) {
            color = 0;
            Painter.drawBackground(0);
        } else {
            Painter.showHint();
        }

        drawWrappedText(decodeString(tipIndex), 160, 100, 0x5010 | color, 320);

        for (int i = 0; i < menuLabels.length; i++) {
            int barW = 124;
            int left = 98;
            int barH = 42;
            int labelY = 210 + i * 40;
            int sprIndex = 9;
            // The highlighted bar uses colour 9; the others use coinCount, or 0 before the screen
            // is ready.
            int barColor = i == menuChoice ? sprIndex : color;

            // Bar i is drawn at y 118 + 40i, with its label 15 pixels lower.
            Painter.drawButton(graphics, barColor, bonusTimes, left, labelY + 9 - 21 - 80, barW, barH, true);
            wrapLines(decodeString(menuLabels[i]), 160, labelY - 77, 0x1010, 0);
        }

        if (!helpShown || sfxCount == 1) {
            drawSoftKeys(-1, 420);
        }
    }

	public static void resetFlags() {
        clearWidgets();
        buttonsDrawn = false;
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
}

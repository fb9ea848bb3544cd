/*
 * Runs one whole frame of the game each time the canvas is painted. First it replays delayed
 * soft-key presses, turns queued key events into the key mask and moves the transition overlay.
 * Then it dispatches on keyCode, the id of the current screen, to that screen's update step:
 * menus, the many minigames, the result overlay, dialogs and record screens. Last come the pause
 * button, the finish-screen request held in paused3 and the overlay slide-out. Everything lives in
 * static fields shared with GameScreen, GameScreens, StageLoader and GameLogic. Screen ids are
 * stacked in pendingKeys at levelIndex2, and channelPans at the same index is a frame counter for
 * that stack entry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameState extends Canvas implements Runnable {

	/**
	 * Holds the Graphics of the paint in progress, so helpers called during the frame can draw
	 * without being passed it.
	 */
	static Graphics graphics = null;
	boolean running = true;
	/**
	 * Wall-clock time taken at the start of each frame's update.
	 */
	private static long frameStartMs;
	/**
	 * Elapsed-time step for the frame. Countdowns such as playTime, phaseTimer, raceTimer,
	 * timeLeft and bonusTimer subtract it each frame.
	 */
	public static long frameDelta;
	private static boolean paused3;
	/**
	 * Re-entrancy guard. paint returns at once while it is true, and it is cleared after the try
	 * block so that an exception cannot leave it set.
	 */
	private static boolean painting;
	/**
	 * Counts completed frames. The soft-key replay waits until this is more than 10 frames past
	 * softKeyTime.
	 */
	public static long animTick;
	/**
	 * Recomputed at the end of every frame. It is true while the overlay is sliding back out, and
	 * the next frame then skips the screen update unless the overlay is sliding in.
	 */
	static boolean dirty;
	/**
	 * A non-null value is one of the conditions for the overlay to slide in. The slide-out step
	 * clears it once the slide has ended, if demoMode is nonzero.
	 */
	public static int[][] levelData;
	public static int fixedStep = 3276;
	public static int baseHeight = 140;
	public static int scaleMax = 4096;
	public static boolean optionFlag = false;
	public static boolean secondaryFlag = false;
	/**
	 * Computed once at class initialisation. Later writes to scaleMax do not change it.
	 */
	public static int scaleRange = GameState.scaleMax - GameState.scaleMin;
	public static int transitionStep;
	public static int cursorX;
	public static int selectedTab;
	public static int cursorY;
	public static boolean inputLocked;
	public static int transitionPhase;
	/**
	 * Sixteen values read four at a time, giving four entries.
	 */
	public static final int[] hotspotRects = {120, 28, 1, 1, 175, 39, 1, 1, 182, 28, 1, 1, 125, 78, 2, 1};
	public static int[] columnOffsets;
	public static int menuDepth;
	public static boolean soundOn = true;
	/**
	 * One flag per option, three in all.
	 */
	public static boolean[] optionFlags = new boolean[3];
	public static boolean vibrationOn = true;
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
	static long playTime;
	static long pauseTime;
	public static int marginLeft;
	public static int marginTop;
	public static int levelIndex;
	public static int penalty;
	public static int gameMode;
	public static int roundResult;
	public static int sessionCount;
	public static ObjectPool spriteSheetA;
	public static ObjectPool spriteSheetB;
	public static ObjectPool spriteSheetC;
	public static long startTime;
	public static int levelCode;
	public static boolean paused;
	public static int[][] boardCells;
	public static int[] boardRowSizes;
	public static int[][] pathCells;
	public static int[] pathLengths;
	public static boolean topMenuFocused;
	public static final int[] levelOrder;
	public static int levelId;
	public static int[][] categoryItems;
	public static int[] categoryState;
	public static int[][] stageItems;
	public static int[] stageState;
	public static int itemSelection;
	public static int[][] difficultyItems;
	public static int[] difficultyState;
	public static int targetValue;
	public static String statusText;
	public static int playTime2;
	public static int digitLimit;
	public static int digitCount;
	public static int timeLeft;
	public static SpriteActor[][] tileGrid;
	public static int gameOver;
	public static int optionIndex;
	public static int bonusCount;
	public static int boardRows;
	public static int boardCols;
	public static int clipWidth;
	public static int pendingCount;
	public static int cursorCol;
	public static int cursorRow;
	public static int soundPos;
	public static int soundLen;
	public static int slotCount;
	public static int sumBase;
	public static int pendingIndex;
	public static int[] slotOrderMap;
	/**
	 * Maps a slot to the index used in slotOrderMap. A negative entry means the slot takes no part
	 * in the reachability check of case 9.
	 */
	public static int[] answerOrder;
	/**
	 * Per-slot or per-card mark set by cases 9 and 19: 2 for a correct pick and 1 for the wrong
	 * pick that ended the round.
	 */
	public static int[] offsetsC;
	public static int[] slotFlags;
	public static int scoreIndex;
	/**
	 * In case 9 a 1 marks a slot as used. The cursor skips used slots and confirming a used slot
	 * is refused.
	 */
	public static int[] tileIds;
	/**
	 * Row 0 collects the direction of each picked sprite and row 1 its value, both indexed by
	 * scoreIndex. Row 1 gets -1 after the last pick.
	 */
	public static int[][] spriteTable;
	public static String titleText;
	public static Vector messages;
	public static boolean introDone;
	public static boolean introPlaying;
	public static int introTimer;
	public static boolean introStepReady;
	public static int introStep;
	public static boolean dialogOpen;
	public static int bannerX;
	public static int bannerY;
	public static int bannerFrame;
	public static int currentTrack;
	public static int resultState;
	public static int stateTimeout;
	public static boolean keepState;
	public static int resultDelay;
	public static boolean inMenu;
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
	public static int hitCount;
	public static int[][] bonusTable;
	public static long bonusTimer;
	public static int hitStreak;
	public static int buttonHalfWidth;
	public static int posXa;
	public static int posYa;
	public static int velX2;
	public static int velY2;
	public static int[] tokenValues;
	public static int stackTokenValue;
	public static int menuTop;
	public static int frameTick;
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
	public static int ceilingY;
	public static int currentCode;
	public static int chosenIndex;
	public static int[][] codeTable;
	public static int codeState;
	public static int timeLimit;
	public static int[] cardOrder;
	public static int cardIndex;
	public static int dailyTimer;
	public static int scrollDelta;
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
	public static int roundScore;
	public static boolean dailyFlag;
	public static int yOffset;
	public static int resultY;
	public static int expectedValue;
	public static int playerMode;
	public static int[] slotPositions;
	public static int defaultTarget;
	public static int choiceCursor;
	public static int confirmTimer;
	public static int puzzleCols;
	public static int puzzleRows;
	public static int exitId;
	public static int[] items;
	public static int[] prevItems;
	public static int puzzleSolved;
	public static int[] answerSlots;
	public static int queueIndex;
	public static int confirmDelay;
	public static int gridRows;
	public static int exitY;
	/**
	 * Maze grid indexed [row][column] in case 32. Each cell has four wall flags, and 0 and 2 face
	 * each other along rows while 1 and 3 face each other along columns.
	 */
	public static MazeCell[][] cells;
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
	public static int[][] tileX;
	public static int fadeAlpha;
	public static int correctIndex;
	public static int[] menuOptions;
	public static char[] textBuffer;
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
	static int screenWidth;
	static int screenHeight;
	static int velX;
	static int velY;
	static int boxWidth;
	static int boxSpan;
	static int boxMax;
	static int boxMin;
	static int angleA;
	static int phase;
	static int angleB;
	static int viewWidth;
	static int viewHeight;
	static int cursorXPos;
	static int viewScale;

	/**
	 * Called by the platform for every repaint. Each call does one full update step and leaves the
	 * drawing of screen contents to the helpers it calls. Nothing happens once gameAlive has been
	 * cleared, which dialog 65 in case 40 does.
	 */
	public void paint(Graphics g) {
		if (!gameAlive) {
			return;
		}
		if (painting) {
			return;
		}
		painting = true;
		graphics = g;
		try {
			// A soft-key press can be recorded and replayed about 10 frames later as a full press
			// and release of codes -7 (right) and -6 (left). buttonsDrawn is then set, so screens
			// treat the replay like a touch confirmation.
			if ((softKeyTime != 0L || softKeyPending) && animTick - 10L > softKeyTime) {
				softKeyTime = 0L;
				softKeyPending = false;
				if (rightSoftPending) {
					keyPressed(-7);
					keyReleased(-7);
					rightSoftPending = false;
				}
				if (leftSoftPending) {
					keyPressed(-6);
					keyReleased(-6);
					leftSoftPending = false;
				}
				buttonsDrawn = true;
			}
			frameStartMs = System.currentTimeMillis();
			// Advances the frame counter of the current stack entry. Many screens time animations
			// and input delays from this value.
			channelPans[levelIndex2]++;
			// Called only for its side effect, since the value it returns is thrown away.
			MathUtil.randomInt(0, 10000);
			// touchDuration starts again from zero whenever no touch is active and otherwise adds
			// the frame's delta.
			if (touchActive == 0) {
				touchDuration = 0;
			}
			touchDuration = (int) (touchDuration + frameDelta);
			lastTouchX = touchX;
			// keyEvents holds one slot per key, 19 in all. A 1 means pressed and a -1 means
			// released, and each becomes bit 1 << i of the key mask. So every mask this method
			// tests uses bits 0 to 18, with 1 << 18 = 262144 the largest single bit. Slots are
			// zeroed once consumed.
			for (int i = 0; i < 19; i++) {
				if (keyEvents[i] == 1) {
					pressKeyMask(1 << i);
					keyEvents[i] = 0;
				} else if (keyEvents[i] == -1) {
					releaseKeyMask(1 << i);
					keyEvents[i] = 0;
				}
			}
			// keyPressEvents only ever reports presses, and nothing here releases them.
			for (int i = 0; i < 19; i++) {
				if (keyPressEvents[i] == 1) {
					pressKeyMask(1 << i);
					keyPressEvents[i] = 0;
				}
			}
			// slide the transition overlay in while it is still above its resting position
			boolean fadingIn = levelData != null && demoMode == 0 && offsetY < 0;
			// Once offsetY passes zero after a 24-pixel step, it is pinned at 0 and the transition
			// counters are reset, which ends the slide-in.
			if ((fadingIn || isSpecialScreen() && offsetY < 0 && demoMode == 0) && (offsetY += 24) > 0) {
				offsetY = 0;
				transitionStep = 0;
				transitionPhase = 0;
			}
			// Keeps the id of the screen that was active when the frame started.
			pendingScreen = keyCode;
			// The labelled block lets the gate checks below skip the whole screen update with
			// break update.
			update: {
				// Screens update only while the overlay is not sliding out, or while it is sliding
				// in.
				if (!dirty || fadingIn) {
					if (screenReady && keyCode != 10 && keyCode != 7 && keyCode != 11 && keyCode != 12
							&& keyCode != 13 && keyCode != 25 && keyCode != 0) {
						if (!canExit) {
							// On screens that need confirmation before play, keys are swallowed
							// for 2 seconds after pausedTotalMs. Only a press of mask 1040 after
							// that sets canExit and dirty3, which lets the screen run on later
							// frames.
							if (System.currentTimeMillis() - pausedTotalMs < 2000L) {
								clearKeys();
							}
							if (wasKeyJustPressed(1040)) {
								canExit = true;
								dirty3 = true;
								clearKeys();
							}
							break update;
						}
						// The intro screen 10 must have finished before any gameplay screen runs.
						if (!introDone && !introPlaying) {
							pushScreen(10);
							break update;
						}
						// inMenu is set by the end-of-session screen 12. Without dailyFlag and
						// with stateA at 0, 2 or 3, screen 25 is pushed first. Otherwise the
						// session ends through paused3.
						if (inMenu) {
							if (!dailyFlag && (stateA == 0 || stateA == 2 || stateA == 3)) {
								pushScreen(25);
								break update;
							}
							paused3 = true;
							inMenu = false;
							break update;
						}
					}
					// Forgets the current music track once it has stopped playing.
					if (screenReady && currentTrack >= 0 && !isSoundPlaying()) {
						currentTrack = -1;
					}
					screen: switch (keyCode) {
					// Each case is the per-frame update of one screen id. Cases that run a round
					// usually share a pattern. dirty3 rebuilds touch widgets, and dialogOpen, set
					// by the result overlay, sets up the next round. gameMode holds the round's
					// phase, roundResult goes to 1 or -1 and pushes screen 11, and checkTimeUp()
					// pushes screen 12.
					case 0:
						GameScreens.loadBoard();
						break;
					// Logo screen. After 50 frames it sets paused3, and the block after the switch
					// then leaves the screen.
					case 1:
						System.out.println("Game2.On_Logo_Update()+++++++++++");
						if (channelPans[levelIndex2] >= 50) {
							paused3 = true;
						}
						break;
					// Main menu with two rows of entries: boardCells on top and pathCells below.
					// topMenuFocused says which row has focus. Index 8 and index 11 of each entry
					// are reset to their defaults every frame and then overwritten for the
					// selected entry.
					case 2:
						if (dirty3) {
							GameScreen.buildMenuButtons();
						}
						menuType = 0;
						coinCount = 0;
						currentTile = 0;
						stateA = 0;
						networkError = false;
						// Entries 2 and 3 of the lower row keep their own values instead of the
						// defaults.
						for (int i = 0; i < pathCells.length; i++) {
							if (i != 2 && i != 3) {
								pathCells[i][8] = 0;
								pathCells[i][11] = 4096;
							} else {
								pathCells[i][8] = 4;
								pathCells[i][11] = 4100;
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
						// penalty works as a tutorial step counter. It moves from 0 to 1 on first
						// run and from 4 to 5 with message 429, but only once the overlay is fully
						// in.
						if (penalty == 0 && isFirstRun() && offsetY == 0) {
							penalty = 1;
						}
						if (penalty == 4 && offsetY == 0) {
							penalty = 5;
							GameScreen.showMessage(429, 0, 0, true);
						}
						// A touch on an item widget (id below 201) moves focus to the row that
						// widget belongs to.
						if (currentMenu != null && currentMenu.targetY < 201) {
							topMenuFocused = currentMenu.inTopRow;
						}
						if (topMenuFocused) {
							GameScreen.load(boardCells, boardRowSizes);
							if (currentMenu != null && currentMenu.targetY < 201) {
								if (selectedTab != currentMenu.targetY || dirty2) {
									playSoundEffect(20);
								}
								selectedTab = currentMenu.targetY;
							}
							// getIconIndex() returning 1 or -1 jumps focus to the other row. Entry
							// 9 of each row's state array records the position in both rows, so
							// the next row starts at its last or first entry.
							int scroll = GameScreen.getIconIndex();
							if (scroll == 1) {
								boardRowSizes[9] = selectedTab = boardCells.length - 1;
								pathLengths[9] = 0;
								topMenuFocused = false;
							}
							if (scroll == -1) {
								selectedTab = 0;
								boardRowSizes[9] = 0;
								pathLengths[9] = pathCells.length - 1;
								topMenuFocused = false;
							}
							if (topMenuFocused) {
								boardCells[selectedTab][8] = 0;
								boardCells[selectedTab][11] = 4096;
								if (currentMenu != null && currentMenu.targetY < 201) {
									dirty2 = false;
								}
								boardCells[selectedTab][8] = 9;
								boardCells[selectedTab][11] = 4103;
								if (boardCells[1][2] == 0) {
									boardCells[1][8] = 7;
									boardCells[1][11] = 4103;
								}
								GameScreen.clearOtherSelections(boardCells, selectedTab, 4);
								GameScreen.clearOtherSelections(pathCells, -1, 4);
								// Runs the short press animation started elsewhere. See
								// frameCounter.
								if (frameCounter != 0) {
									if (++frameCounter == 2) {
										boardCells[selectedTab][4] = 3;
									}
									if (frameCounter == 4) {
										boardCells[selectedTab][4] = 0;
										frameCounter = 0;
									}
								}
								if (frameCounter == 0) {
									frameCounter = 0;
								}
							}
							// An entry is confirmed by mask 1040 or by a touch on an item widget,
							// and in both cases only if GameLogic.isUnlocked allows the selected
							// tab. Top tab 0 starts play mode stateA 1: on first run at once,
							// otherwise through mode menu 41. Top tab 1 opens menu 41 with stateA
							// 0.
							if (wasKeyJustPressed(1040) && GameLogic.isUnlocked(selectedTab) || buttonsDrawn
									&& currentMenu != null && currentMenu.targetY < 201
									&& GameLogic.isUnlocked(selectedTab)) {
								GameScreen.resetScreen();
								if (selectedTab == 0) {
									quickStart = false;
									stateA = 1;
									if (isFirstRun()) {
										GameScreen.initSession();
										advanceLevel();
									} else {
										pushScreen(41);
									}
								}
								if (selectedTab == 1) {
									stateA = 0;
									pushScreen(41);
								}
							}
						} else {
							// Lower row. It mirrors the top row, but entries 2 and 3 keep their
							// index 8 values and entries whose column 2 is 0 keep their index 11.
							// Entries whose column 1 is 0 get the value 4135.
							GameScreen.load(pathCells, pathLengths);
							if (currentMenu != null && currentMenu.targetY < 201) {
								if (selectedTab != currentMenu.targetY || dirty2) {
									playSoundEffect(20);
								}
								selectedTab = currentMenu.targetY;
							}
							int scroll = GameScreen.getIconIndex();
							if (scroll == 1) {
								pathLengths[9] = selectedTab = pathCells.length - 1;
								boardRowSizes[9] = 0;
								topMenuFocused = true;
							}
							if (scroll == -1) {
								selectedTab = 0;
								pathLengths[9] = 0;
								boardRowSizes[9] = boardCells.length - 1;
								topMenuFocused = true;
							}
							if (!topMenuFocused) {
								if (selectedTab != 2 && selectedTab != 3) {
									pathCells[selectedTab][8] = 0;
									if (pathCells[selectedTab][2] != 0) {
										pathCells[selectedTab][11] = 4096;
									}
								}
								if (currentMenu != null && currentMenu.targetY < 201) {
									dirty2 = false;
									pathCells[selectedTab][8] = 9;
									if (pathCells[selectedTab][2] != 0) {
										pathCells[selectedTab][11] = 4103;
									}
								} else {
									pathCells[selectedTab][8] = 9;
									if (pathCells[selectedTab][2] != 0) {
										pathCells[selectedTab][11] = 4103;
									}
								}
								GameScreen.clearOtherSelections(pathCells, selectedTab, 4);
								GameScreen.clearOtherSelections(boardCells, -1, 4);
								if (frameCounter != 0) {
									if (++frameCounter == 2) {
										pathCells[selectedTab][4] = 3;
									}
									if (frameCounter == 4) {
										pathCells[selectedTab][4] = 0;
										frameCounter = 0;
									}
								}
								if (frameCounter == 0) {
									frameCounter = 0;
								}
								if (pathCells[selectedTab][1] == 0) {
									pathCells[selectedTab][11] = 4135;
								}
							}
							// Lower tabs lead to separate screens. Tabs 2 and 3 also need their
							// Config unlock check, and they record a flag in saveData that is
							// written to the record store at once.
							if (wasKeyJustPressed(1040) && GameLogic.isUnlocked(selectedTab) || buttonsDrawn
									&& currentMenu != null && currentMenu.targetY < 201
									&& GameLogic.isUnlocked(selectedTab)) {
								GameScreen.resetScreen();
								if (selectedTab == 6) {
									networkError = false;
									GameLogic.enterScreen(65, confirmLabels);
								}
								if (selectedTab == 5) {
									pushScreen(69);
								}
								if (selectedTab == 0) {
									pushScreen(46);
								}
								if (selectedTab == 1) {
									pushScreen(50);
								}
								if (selectedTab == 2 && Config.canUnlockA()) {
									pushScreen(70);
									saveData[690] = 1;
									syncRecordStore(true);
								}
								if (selectedTab == 3 && Config.canUnlockB()) {
									pushScreen(72);
									saveData[691] = 1;
									syncRecordStore(true);
								}
								if (selectedTab == 4) {
									pushScreen(52);
								}
							}
						}
						// The back keys (bits 17 and 16 tested elsewhere, here 131072) or a touch
						// on widget 202 open dialog 65. Case 40 then clears gameAlive when choice
						// 0 is picked.
						if (!wasKeyJustPressed(131072)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						networkError = false;
						GameScreen.resetScreen();
						GameLogic.enterScreen(65, confirmLabels);
						break;
					// Waits for a confirm press or touch, then ends the screen through paused3.
					case 3:
						if (!wasKeyJustPressed(1040) && !buttonsDrawn) {
							break;
						}
						buttonsDrawn = false;
						paused3 = true;
						break;
					// Category screen. levelTable rows hold pairs, and the level id is at the odd
					// index. For example selectedTab 2 reads index 5, and banner 477 plus that id
					// is shown. A locked entry shows banner 247 instead.
					case 4: {
						GameScreen.load(categoryItems, categoryState);
						GameScreen.getIconIndex();
						boolean locked = !GameLogic.isUnlocked(selectedTab);
						if (!locked) {
							levelId = levelTable[currentTile][(selectedTab << 1) + 1];
							GameScreen.showBanner(477 + levelTable[currentTile][(selectedTab << 1) + 1], 0, 0);
						} else {
							GameScreen.showBanner(247, 0, 0);
						}
						if (GameScreen.isTouchReady() || currentMenu != null && currentMenu.targetY == 207 && !locked) {
							currentMenu = null;
							paused3 = true;
						}
						// Back by key or by touching widget 202 calls requestBack(). The same test
						// is repeated in many menu cases below.
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						currentMenu = null;
						requestBack();
						break;
					}
					// Stage select. Banner 244 is shown only when every stageProgress entry is
					// exactly 100, otherwise 243. Choosing a stage stores it in currentTile for
					// case 4 and resets that screen's saved selection.
					case 5: {
						coinCount = 0;
						GameScreen.load(stageItems, stageState);
						GameScreen.getIconIndex();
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
						if (GameScreen.isTouchReady() || currentMenu != null && currentMenu.targetY == 207) {
							currentMenu = null;
							currentTile = selectedTab;
							pushScreen(4);
							categoryState[9] = 0;
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						currentMenu = null;
						clearWidgets();
						requestBack();
						break;
					}
					// Difficulty select. itemSelection stays equal to the highlighted tab, and
					// case 12 uses it in the save-data offset of the best score.
					case 6:
						GameScreen.load(difficultyItems, difficultyState);
						GameScreen.getIconIndex();
						GameScreen.showBanner(248, 0, 0);
						itemSelection = selectedTab;
						if (GameScreen.isTouchReady() || currentMenu != null && currentMenu.targetY == 207) {
							currentMenu = null;
							clearWidgets();
							paused3 = true;
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						currentMenu = null;
						requestBack();
						break;
					// Code input, handled by GameScreens.handleCodeInput().
					case 7:
						GameScreens.handleCodeInput();
						break;
					// Memory grid round. gameMode 2 waits for timer 0, then gameMode 0 shows the
					// tiles for clipWidth. When that timer runs out every sprite in sheet A is
					// hidden and gameMode 1 lets the player pick. gameMode 3 checks a pick and
					// gameMode 4 shows the answer after a miss.
					case 8:
						if (dirty3) {
							drawLetterRow();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreens.buildTileGrid(levelIndex);
							drawLetterRow();
							dialogOpen = false;
						}
						// Keeps pendingCount between 50 and 255 on every frame of this screen.
						pendingCount = MathUtil.clamp(pendingCount, 50, 255);
						updateTimers();
						if (gameMode == 2 && isTimerExpired(0)) {
							gameMode = 0;
							clearTimers();
							startTimer(0, clipWidth);
							pendingCount = 0;
						}
						if (gameMode == 0) {
							if (isTimerExpired(0)) {
								ObjectPool pool = spriteSheetA;
								for (int i = 0; i < pool.inUse.size(); i++) {
									((SpriteActor) pool.inUse.elementAt(i)).active = false;
								}
								gameMode = 1;
								startTime = 0L;
								if (currentMenu != null && currentMenu.targetY != 201) {
									currentMenu = null;
								}
							}
						} else if (gameMode == 1) {
							GameScreens.advanceClock();
							if (currentMenu != null && currentMenu.targetY < 201) {
								cursorCol = currentMenu.targetY % boardCols;
								cursorRow = currentMenu.targetY / boardCols;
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
							if (wasKeyJustPressed(1040) || currentMenu != null && currentMenu.targetY != 201) {
								currentMenu = null;
								SpriteActor tile = tileGrid[cursorCol][cursorRow];
								if (!tile.active) {
									gameMode = 3;
									clearStackFlag();
								}
							}
						}
						// Judged once the screen's frame counter reaches 4. A hidden tile of the
						// wanted kind (gameOver) adds to bonusCount, which wins the round at
						// optionIndex. Below that, the counter is set to 30 and play resumes. Any
						// other kind starts the 2-second reveal of gameMode 4, which ends in a
						// loss.
						if (gameMode == 3 && channelPans[levelIndex2] >= 4) {
							SpriteActor tile = tileGrid[cursorCol][cursorRow];
							if (tile.kind == gameOver) {
								if (!tile.active) {
									if (++bonusCount >= optionIndex) {
										roundResult = 1;
									} else {
										channelPans[levelIndex2] = 30;
										gameMode = 1;
									}
								}
							} else {
								clearStackFlag();
								gameMode = 4;
								startTimer(1, 2000);
							}
							tile.active = true;
						}
						// Reveals every tile of the wanted kind, then sets the losing result when
						// timer 1 runs out.
						if (gameMode == 4 && channelPans[levelIndex2] >= 4) {
							for (int col = 0; col < boardCols; col++) {
								for (int row = 0; row < boardRows; row++) {
									SpriteActor tile = tileGrid[col][row];
									if (tile.kind == gameOver) {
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
					// soundPos, and pendingIndex is the target. Reaching it exactly wins and going
					// over loses. The round is also lost when GameScreen.canReachSum, given the
					// values still unpicked, returns false for the current sum.
					case 9:
						if (dirty3) {
							if (soundPos != 0) {
								GameScreen.resetSlotSums();
							}
							drawSlots();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreen.resetSlotSums();
							drawSlots();
							spriteSheetC.releaseAll();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 2:
							GameScreens.advanceClock();
							spriteSheetC.update();
							if (currentMenu != null && currentMenu.targetY < 201) {
								soundLen = currentMenu.targetY;
							}
							// Left and right step the cursor with wraparound and skip slots
							// already marked used in tileIds.
							if (isKeyRepeating(516)) {
								do {
									soundLen = (soundLen + slotCount - 1) % slotCount;
								} while (tileIds[soundLen] == 1);
								break screen;
							}
							if (isKeyRepeating(2049)) {
								do {
									soundLen = (soundLen + 1) % slotCount;
								} while (tileIds[soundLen] == 1);
								break screen;
							}
							// A slot is confirmed by mask 1040 if it is unused, or by a touch on
							// any widget other than 201. The slot is marked used, and every
							// sheet-A sprite whose type matches the selection is recorded in
							// spriteTable row 0 and in messages.
							if (wasKeyJustPressed(1040) && tileIds[soundLen] == 0
									|| buttonsDrawn && currentMenu != null && currentMenu.targetY != 201) {
								highlightSlot(soundLen);
								buttonsDrawn = false;
								currentMenu = null;
								playSoundEffect(26);
								tileIds[soundLen] = 1;
								for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
									SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
									if (sprite.type == GameScreen.selectedSlotIndex()) {
										spriteTable[0][scoreIndex] = sprite.direction;
										messages.addElement(sprite);
									}
								}
								// Example: with pendingIndex 10 and soundPos 6, picking value 4
								// wins at once, and picking value 5 loses at once since 11 is over
								// the target.
								int value = slotOrderMap[answerOrder[GameScreen.selectedSlotIndex()]];
								spriteTable[1][scoreIndex] = value;
								scoreIndex++;
								if ((soundPos += value) == pendingIndex) {
									pushScreen(11);
									GameScreen.setResult(1);
								} else {
									if (soundPos > pendingIndex) {
										pushScreen(11);
										GameScreen.setResult(-1);
										spriteTable[1][scoreIndex] = -1;
										offsetsC[GameScreen.selectedSlotIndex()] = 1;
										break screen;
									}
									boolean unreachable;
									if (soundPos > pendingIndex) {
										unreachable = true;
									} else {
										// Collects the values of slots that are still in play
										// (non-negative answerOrder, unmarked, not the slot just
										// picked) for the reachability test.
										int[] remaining = new int[slotCount - scoreIndex];
										int count = 0;
										for (int i = 0; i < answerOrder.length; i++) {
											if (answerOrder[i] >= 0 && offsetsC[i] == 0
													&& i != GameScreen.selectedSlotIndex()) {
												remaining[count] = slotOrderMap[answerOrder[i]];
												count++;
											}
										}
										unreachable = !GameScreen.canReachSum(0, remaining, soundPos);
									}
									if (unreachable) {
										pushScreen(11);
										GameScreen.setResult(-1);
										spriteTable[1][scoreIndex] = -1;
										offsetsC[GameScreen.selectedSlotIndex()] = 1;
										break screen;
									}
								}
								// The pick did not end the round. It is marked as correct and
								// scoreIndex already points at the next column.
								spriteTable[1][scoreIndex] = -1;
								offsetsC[GameScreen.selectedSlotIndex()] = 2;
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
						if (channelPans[levelIndex2] == 1 && 0 == introStep || channelPans[levelIndex2] == 1 && 1 == introStep
								|| channelPans[levelIndex2] == 1 && 2 == introStep) {
							playSoundEffect(22);
						}
						if (channelPans[levelIndex2] == 1 && 3 == introStep) {
							playSoundEffect(23);
						}
						if (channelPans[levelIndex2] == 8 && 0 == introStep || channelPans[levelIndex2] == 8 && 1 == introStep
								|| channelPans[levelIndex2] == 8 && 2 == introStep
								|| channelPans[levelIndex2] == 9 && 3 == introStep) {
							introStepReady = true;
						}
						if (introStepReady && (introTimer = (int) (introTimer + frameDelta)) >= 400) {
							if (3 == introStep) {
								requestBack();
								stopSound(1);
								playSoundTrack(GameScreen.currentMusic(), 1);
								introDone = true;
								introPlaying = false;
								break;
							}
							introStep++;
							introTimer = 0;
							introStepReady = false;
							clearStackFlag();
						}
						break;
					// Result overlay. levelIndex2 steps back one entry to read the screen
					// underneath, so that screen keeps animating while the overlay shows. Both
					// values are restored before anything else reads them.
					case 11:
						levelIndex2--;
						keyCode = pendingKeys[levelIndex2];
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
						levelIndex2++;
						keyCode = pendingKeys[levelIndex2];
						// Time keeps running down during the overlay and stops at zero.
						if ((playTime -= frameDelta) <= 0L) {
							playTime = 0L;
						}
						resultState = roundResult == 1 ? 2 : 3;
						// After stateTimeout frames the overlay leaves. Unless keepState asks to
						// keep the result, roundResult is cleared and dialogOpen is set, so the
						// screen underneath sets up its next round on its next frame. With under
						// 1000 of playTime left, the session moves on to screen 12 instead.
						if (channelPans[levelIndex2] >= stateTimeout) {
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
					// Session end. In play mode stateA 1 outside first run, input is ignored for
					// the first 50 frames. A press then only counts once 3800 have passed since
					// pausedTotalMs. An earlier press moves pausedTotalMs to 4000 in the past, so
					// the next press is accepted. The score is stored with setSlotValue before
					// requestBack().
					case 12:
						if (stateA == 1) {
							if (!isFirstRun()) {
								if (channelPans[levelIndex2] < 50) {
									clearKeys();
								}
								if (wasKeyJustPressed(1040) && channelPans[levelIndex2] >= 50) {
									if (System.currentTimeMillis() - pausedTotalMs >= 3800L) {
										inMenu = true;
										setSlotValue(recordIndex, roundScore);
										requestBack();
										break;
									}
									pausedTotalMs = System.currentTimeMillis() - 4000L;
								}
								break;
							}
							// On first run the screen leaves on its own after 60 frames.
							if (channelPans[levelIndex2] >= 60) {
								inMenu = true;
								setSlotValue(recordIndex, roundScore);
								requestBack();
							}
							break;
						}
						// For the other modes a best score is saved after 60 frames. stateA 2
						// finds the row in levelTable[5] whose id (offset 1 of each triple) equals
						// levelId, falling back to row 0. The score goes at 282 + row × 6 +
						// itemSelection × 2. For example row 1 with selection 1 is offset 290.
						// stateA 0 and 3 use 102 + levelId × 6 + itemSelection × 2. A value is
						// written only if roundScore beats the stored one, and the record store is
						// synced either way.
						if (channelPans[levelIndex2] >= 60) {
							inMenu = true;
							if (stateA != 0 && stateA != 3) {
								if (stateA == 2) {
									int row = 0;
									while (row < levelTable[5].length / 3 && levelId != levelTable[5][row * 3 + 1]) {
										row++;
									}
									if (row >= levelTable[5].length / 3) {
										row = 0;
									}
									int best = MathUtil.readInt(saveData, 282 + row * 6 + (itemSelection << 1));
									if (roundScore > best) {
										MathUtil.writeInt(saveData, 282 + row * 6 + (itemSelection << 1), roundScore);
									}
								}
							} else {
								int best = MathUtil.readInt(saveData, 102 + levelId * 6 + (itemSelection << 1));
								if (roundScore > best) {
									MathUtil.writeInt(saveData, 102 + levelId * 6 + (itemSelection << 1), roundScore);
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
						if (dirty3) {
							if (stateA == 1) {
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
							buttonsDrawn = false;
							dirty3 = false;
							dirty2 = true;
						}
						GameScreen.load(pauseItems, pauseState);
						if (currentMenu != null && currentMenu.targetY < 201) {
							if (selectedTab != currentMenu.targetY || dirty2) {
								playSoundEffect(20);
							}
							selectedTab = currentMenu.targetY;
						}
						GameScreen.getIconIndex();
						// Each entry's index 8 is set from coinCount and its index 11 from 0x1010
						// combined with coinCount. The selected entry then gets 9 and 4121, and an
						// entry whose column 1 is 0 gets 6 and 4117.
						for (int i = 0; i < pauseItems.length; i++) {
							pauseItems[i][8] = coinCount;
							pauseItems[i][11] = 0x1010 | coinCount;
						}
						pauseItems[selectedTab][8] = 9;
						pauseItems[selectedTab][11] = 4121;
						GameScreen.clearOtherSelections(pauseItems, selectedTab, 4);
						if (frameCounter != 0) {
							if (++frameCounter == 2) {
								pauseItems[selectedTab][4] = 3;
							}
							if (frameCounter == 4) {
								pauseItems[selectedTab][4] = 0;
								frameCounter = 0;
							}
						}
						if (frameCounter == 0) {
							frameCounter = 0;
						}
						if (pauseItems[selectedTab][1] == 0) {
							pauseItems[selectedTab][8] = 6;
							pauseItems[selectedTab][11] = 4117;
						}
						// Confirms with mask 263184 or a touch. Entry 0 resumes. Because keyCode
						// is tested after requestBack() and clearKeys(), it reflects whatever
						// those calls leave, and if it is 28 the maze is reloaded from exitId and
						// mazeRestored is set.
						if (!wasKeyJustPressed(263184) && !buttonsDrawn) {
							break;
						}
						System.out.println("");
						clearWidgets();
						buttonsDrawn = false;
						System.out.println("nnnnnnnnnnnnnnnnnnnnnnnnnn");
						// Entries 1, 2, 5 and 6 open confirmation dialogs with networkError set.
						// Choosing "no" in case 40 then returns to this menu with switchScreen(13)
						// rather than requestBack().
						if (selectedTab == 0) {
							System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
							requestBack();
							clearKeys();
							if (keyCode == 28) {
								StageLoader.loadMaze(exitId);
								mazeRestored = true;
							}
						}
						if (selectedTab == 5) {
							networkError = true;
							GameLogic.enterScreen(64, confirmLabels);
						}
						if (selectedTab == 1) {
							networkError = true;
							GameLogic.enterScreen(66, confirmLabels);
						}
						if (selectedTab == 3) {
							switchScreen(51);
						}
						if (selectedTab == 4) {
							// Entry 4 opened from this screen sets networkReady. Case 52 then
							// returns here with switchScreen(13) when backed out.
							if (keyCode == 13) {
								networkReady = true;
								switchScreen(52);
							} else {
								pushScreen(52);
							}
						}
						if (selectedTab == 2) {
							networkError = true;
							GameLogic.enterScreen(70, confirmLabels);
						}
						if (selectedTab == 6) {
							networkError = true;
							GameLogic.enterScreen(65, confirmLabels);
						}
						break;
					// Race round. gameMode 0 holds the player sprite at its start line while
					// phaseTimer runs, and starts the race once it has moved 819200 from there.
					// Modes 1 to 3 are the race: 3 runs at boost or idle speed, 2 at slow speed,
					// each for a random span, and boostCount runs down by one per boost period.
					// When raceTimer expires every runner slows to a stop in modes 4 and 5. The
					// place is the number of runners behind plus one.
					case 14:
						if (dirty3) {
							drawPlayerCount();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreens.setupParticles(levelIndex);
							dialogOpen = false;
						}
						activeSprite.update();
						// The speed pattern starts only once at least leadThreshold runners are
						// behind the player sprite.
						if (gameMode == 1 && GameScreens.countBehind() >= leadThreshold) {
							gameMode = 3;
							phaseTimer = MathUtil.randomInt(2000, 4000);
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
								phaseTimer = MathUtil.randomInt(2000, 4000);
							}
						}
						if (gameMode == 2) {
							phaseTimer = (int) (phaseTimer - frameDelta);
							activeSprite.stepIndex = speedSlow;
							if (phaseTimer <= 0) {
								gameMode = 3;
								phaseTimer = MathUtil.randomInt(2000, 5000);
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
								targetValue = GameScreens.countBehind() + 1;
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
							GameScreens.updateScore();
							spriteSheetB.releaseAll();
							handleSelection();
							GameScreens.drawHud();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 2: {
							spriteSheetA.update();
							boolean settled = true;
							for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
								SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
								if (sprite.posX != sprite.targetX || sprite.posY != sprite.targetY || sprite.type > 0) {
									settled = false;
								}
							}
							if (settled) {
								gameMode = 3;
								startTime = 0L;
							}
							break screen;
						}
						// Keys set hitCount: 130 → 2, 8200 → 3, 516 → 0, 2049 → 1. A touch widget
						// whose id is one of those masks overrides the key, and clearing the
						// widgets with dirty3 set rebuilds them.
						case 3:
							GameScreens.advanceClock();
							hitCount = -1;
							if (wasKeyJustPressed(130)) {
								hitCount = 2;
							} else if (wasKeyJustPressed(8200)) {
								hitCount = 3;
							} else if (wasKeyJustPressed(516)) {
								hitCount = 0;
							} else if (wasKeyJustPressed(2049)) {
								hitCount = 1;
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
									addWidget(160, 33, 75, 75, 2049, false);
									addWidget(82, -64, 75, 75, 130, false);
								} else {
									addWidget(10, 0, 75, 75, 516, false);
									addWidget(166, -1, 75, 75, 2049, false);
									addWidget(85, -68, 75, 75, 130, false);
									addWidget(85, 46, 75, 75, 8200, false);
								}
								touchButtonsPlaced = true;
							}
							if (currentMenu != null && currentMenu.targetY != 201) {
								if (currentMenu.targetY == 130) {
									hitCount = 2;
								} else if (currentMenu.targetY == 8200) {
									hitCount = 3;
								} else if (currentMenu.targetY == 516) {
									hitCount = 0;
								} else if (currentMenu.targetY == 2049) {
									hitCount = 1;
								}
								clearWidgets();
								dirty3 = true;
							}
							// A direction counts only if the level offers it. For example at
							// levelIndex 40 only 0 to 2 are accepted, so a press giving 3 is
							// ignored.
							if (hitCount >= 0 && (levelIndex < 33 && hitCount <= 1
									|| levelIndex >= 33 && levelIndex < 66 && hitCount <= 2
									|| levelIndex >= 66 && hitCount <= 3)) {
								gameMode = 4;
								channelBase = 0;
							}
							break screen;
						case 4:
							if ((playTime -= frameDelta) <= 0L) {
								playTime = 0L;
							}
							// The verdict is taken at frame 15 and compares partnerIndex of the
							// sprite in targetSlot with hitCount.
							if (++channelBase == 15) {
								if (spriteSheetA.getActive(targetSlot).partnerIndex == hitCount) {
									roundResult = 1;
								} else {
									roundResult = -1;
								}
								resultState = roundResult == 1 ? 2 : 3;
								GameScreens.showResult();
							}
							if (channelBase >= 30) {
								roundResult = 0;
								dialogOpen = true;
								gameMode = 2;
							}
							break screen;
						default:
							break screen;
						}
					// Spawn round. While GameScreens.pickNextIndex() is positive, a sprite is
					// spawned each time bonusTimer runs out, and the timer is reloaded from column
					// 4 of this level's bonusTable row. If column 5 is 1, a second sprite can also
					// appear, when randomRange(0, 100) gives under 80. The round ends when sheet A
					// is empty, with hitStreak shown on screen 7.
					case 16:
						if (dirty3) {
							drawPlayerCount();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreens.setupRound();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 2:
							if (GameScreens.pickNextIndex() > 0L) {
								if ((bonusTimer -= frameDelta) <= 0L) {
									bonusTimer = 0L;
								}
								if (bonusTimer == 0L) {
									bonusTimer = bonusTable[levelIndex][4];
									spriteSheetA.obtain(GameScreens.drawRoundStatus(),
											MathUtil.randomBelow(Tables.values[MathUtil.randomRange(0, Tables.values.length - 1)]), 0, 0);
									if (bonusTable[levelIndex][5] == 1 && MathUtil.randomRange(0, 100) < 80) {
										spriteSheetA.obtain(GameScreens.drawRoundStatus(),
												MathUtil.randomBelow(Tables.values[MathUtil.randomRange(0, Tables.values.length - 1)]), 1, 0);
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
						if (dirty3) {
							drawBanner();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreens.setupMenu(levelIndex);
							drawBanner();
							dialogOpen = false;
						}
						if (gameMode == 0 && (menuTop = MathUtil.clamp(menuTop, 8, 280)) == 280) {
							gameMode = 1;
							startTime = 0L;
						}
						if (gameMode == 1) {
							// The horizontal step goes through MathUtil.randomStep. The position
							// bounces off 0 and 320 horizontally and 56 and 196 vertically, with
							// buttonHalfWidth taken as the margin.
							posXa += MathUtil.randomStep(velX2 * 7281);
							posYa += velY2;
							if (posXa - buttonHalfWidth <= 0 || posXa + buttonHalfWidth >= 320) {
								velX2 = -velX2;
							}
							if (posYa - buttonHalfWidth <= 56 || posYa + buttonHalfWidth >= 196) {
								velY2 = -velY2;
							}
							GameScreens.drawRoundBonus();
							GameScreens.advanceClock();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Blink memory round. setupOrder is repeated until it leaves at least one
					// sprite in sheet A.
					case 18:
						if (dirty3) {
							drawPlayerCount();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreens.setupOrder(levelIndex);
							while (spriteSheetA.inUse.size() <= 0) {
								GameScreens.setupOrder(levelIndex);
							}
							dialogOpen = false;
						}
						if ((stateA == 2 || stateA == 1 && menuType == 1) && spriteSheetB != null) {
							spriteSheetB.update();
						}
						// Every fourth frame, sprites whose phase equals frameTick (and whose
						// partnerIndex is not 1) toggle visibility. frameTick then counts down,
						// and when it goes below 0 the player answers through handleCodeInput.
						if (gameMode == 0 && channelPans[levelIndex2] % 4 == 0) {
							for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
								SpriteActor sprite = (SpriteActor) spriteSheetA.inUse.elementAt(i);
								if (frameTick == sprite.phase && sprite.partnerIndex != 1) {
									sprite.active = !sprite.active;
								}
							}
							if (--frameTick < 0) {
								gameMode = 1;
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.handleCodeInput();
							if (roundResult != 0) {
								demoMode = 0;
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
							if (channelPans[levelIndex2] % interval == 0) {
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
						if (dirty3) {
							for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
								if (cardOpened[i] != 1) {
									addWidget(GameScreen.findItemById(i).posX - 20, GameScreen.findItemById(i).posY - 20 - 160,
											40, 40, i, false);
								}
							}
							addWidget(0, 450, 45, 30, 201, false);
							dirty3 = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreens.drawScreen();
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
						if (currentMenu != null && currentMenu.targetY < 201) {
							soundLen = currentMenu.targetY;
						}
						GameScreens.pickNextIndex();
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
						if (!wasKeyJustPressed(1040) && (!buttonsDrawn || currentMenu == null || currentMenu.targetY == 201)
								|| cardOpened[soundLen] != 0) {
							break;
						}
						// The coordinates are shifted left one bit after the subtraction. For
						// example posX 100 gives (100 - 20) << 1 = 160, with an 80×80 area.
						removeWidget(GameScreen.findItemById(soundLen).posX - 20 << 1,
								GameScreen.findItemById(soundLen).posY - 20 << 1, 80, 80, soundLen);
						buttonsDrawn = false;
						currentMenu = null;
						playSoundEffect(26);
						cardOpened[soundLen] = 1;
						// The card must match expectedOrder at orderPos. Each right card moves
						// orderPos on, and reaching orderLength wins. A wrong card is marked 1,
						// stored in wrongCard and loses the round.
						if (expectedOrder[orderPos] == cardValues[cardMap[soundLen]]) {
							offsetsC[soundLen] = 2;
							if (++orderPos >= orderLength) {
								pushScreen(11);
								GameScreen.setResult(1);
							}
							break;
						}
						offsetsC[soundLen] = 1;
						pushScreen(11);
						GameScreen.setResult(-1);
						wrongCard = soundLen;
						break;
					// Scrolling round. gameMode 0 moves the sprites until menuTop settles at 280,
					// then gameMode 2 is played. gameMode 1 only scrolls and drops touch input.
					case 20:
						if (dirty3) {
							drawSeats();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							clearWidgets();
							addWidget(0, 450, 45, 30, 201, false);
							StageLoader.setupStage(levelIndex);
							dialogOpen = false;
						}
						if (gameMode == 0) {
							spriteSheetA.update();
							StageLoader.moveSprites();
							if ((menuTop = MathUtil.clamp(menuTop, 8, 280)) == 280) {
								gameMode = 2;
								startTime = 0L;
							}
						}
						if (gameMode == 2) {
							spriteSheetA.update();
							StageLoader.moveSprites();
							GameScreens.drawRoundBonus();
							GameScreens.advanceClock();
						}
						if (gameMode == 1) {
							spriteSheetA.update();
							StageLoader.moveSprites();
							SpriteActor first = (SpriteActor) spriteSheetA.inUse.elementAt(0);
							// gameMode 1 ends when the first sprite has scrolled to -ceilingY ×
							// 320 + 640. For example ceilingY 3 gives -320.
							if (first.posX <= -ceilingY * 320 + 640) {
								gameMode = 0;
							}
							if (currentMenu != null && currentMenu.targetY != 201) {
								currentMenu = null;
							}
							buttonsDrawn = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					// Code choice round. A new round frees sheet B and sets it to null before
					// drawTitleButtons() and StageLoader.createSprites(), so sheet B must exist
					// again before gameMode 2 updates it.
					case 21:
						if (dirty3) {
							drawMainMenu();
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							spriteSheetB.releaseAll();
							spriteSheetB = null;
							drawTitleButtons();
							StageLoader.createSprites();
							drawMainMenu();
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
									if (sprite.kind > 3) {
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
							if (currentMenu != null && currentMenu.targetY != 201) {
								currentMenu = null;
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
								hitCount = -1;
								if (currentMenu != null && currentMenu.targetY != 201) {
									hitCount = currentMenu.targetY;
									currentMenu = null;
								}
								if (wasKeyJustPressed(8200)) {
									hitCount = 2;
								} else if (wasKeyJustPressed(130)) {
									hitCount = 3;
								} else if (wasKeyJustPressed(516)) {
									hitCount = 0;
								} else if (wasKeyJustPressed(2049)) {
									hitCount = 1;
								}
								if (hitCount >= 0 && (levelIndex < 33 && hitCount <= 1
										|| levelIndex >= 33 && levelIndex < 66 && hitCount <= 2
										|| levelIndex >= 66 && hitCount <= 3)) {
									roundResult = -1;
									// The round is won if the chosen codeTable row contains
									// currentCode anywhere.
									for (int i = 0; i < codeTable[hitCount].length; i++) {
										if (codeTable[hitCount][i] == currentCode) {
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
								channelBase = 0;
								GameScreens.showResult();
							}
							break screen;
						case 4:
							if (++channelBase >= 15) {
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
						if (dirty3) {
							drawCharGrid();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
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
							if (currentMenu != null && currentMenu.targetY != 201) {
								currentMenu = null;
							}
						}
						if (gameMode == 1) {
							GameScreens.advanceClock();
							if (roundResult != 0) {
								pushScreen(11);
							} else if (wasKeyJustPressed(10895) || currentMenu != null && currentMenu.targetY != 201) {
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
								if (currentMenu != null) {
									pick = currentMenu.targetY;
									currentMenu = null;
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
					// Number entry round, which accepts input only once dailyTimer is at least 25.
					// Digits are added in base 10 and deleting removes the last digit. For example
					// 12 then 3 gives 123, and a delete gives 12 again. The answer is judged as
					// soon as digitLimit digits are entered.
					case 23:
						if (dirty3) {
							drawPlayerCount();
							addWidget(275, 290, 45, 30, 202, false);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							StageLoader.loadTune();
							drawPlayerCount();
							addWidget(275, 290, 45, 30, 202, false);
							dialogOpen = false;
						}
						if (dailyTimer >= 25) {
							GameScreens.advanceClock();
							int digit = GameScreens.readKeyDigit();
							if (currentMenu != null && currentMenu.targetY < 201) {
								scrollDelta = digit = currentMenu.targetY;
							}
							if (digit != -1) {
								playTime2 = playTime2 * 10 + digit;
								digitCount++;
							}
							if (wasKeyJustPressed(131076) && digitCount > 0) {
								playTime2 /= 10;
								digitCount--;
								scrollDelta = 100;
							}
							if (currentMenu != null && currentMenu.targetY == 202 && digitCount > 0) {
								playTime2 /= 10;
								digitCount--;
								scrollDelta = 100;
							}
							if ((timeLeft = (int) (timeLeft - frameDelta)) <= 0) {
								timeLeft = 0;
							}
							if (digitCount >= digitLimit) {
								if (targetValue == playTime2) {
									roundResult = 1;
								} else {
									roundResult = -1;
								}
								pushScreen(11);
							}
							if (currentMenu != null && currentMenu.targetY != 201) {
								currentMenu = null;
							}
						}
						if (currentMenu != null && currentMenu.targetY != 201) {
							currentMenu = null;
						}
						break;
					// Domino round. gameMode 0 picks a domino to push and gameMode 1 lets the
					// chain fall.
					case 24:
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreen.setupDominoes();
							dialogOpen = false;
						}
						switch (gameMode) {
						case 0:
							GameScreens.advanceClock();
							if (stateA == 2 || stateA == 1 && menuType == 1) {
								// The highlight frame walks the rectangle clockwise in steps of 8:
								// right along the top to x 210, down to frameMaxY, left to x 30,
								// then up to frameMinY. Each step is clamped onto the corner.
								if (frameY == frameMinY && frameX + frameWidth < 210) {
									if ((frameX += 8) + frameWidth > 210) {
										frameX = 210 - frameWidth;
									}
								} else if (frameX + frameWidth == 210 && frameY + frameHeight < frameMaxY) {
									if ((frameY += 8) + frameHeight > frameMaxY) {
										frameY = frameMaxY - frameHeight;
									}
								} else if (frameY + frameHeight == frameMaxY && frameX > 30) {
									if ((frameX -= 8) < 30) {
										frameX = 30;
									}
								} else if (frameX == 30 && frameY > frameMinY && (frameY -= 8) < frameMinY) {
									frameY = frameMinY;
								}
							}
							if (isKeyRepeating(516)) {
								pauseTimer = (pauseTimer + dominoChoices.length - 1) % dominoChoices.length;
							} else if (isKeyRepeating(2049)) {
								pauseTimer = (pauseTimer + 1) % dominoChoices.length;
							} else if (wasKeyJustPressed(1040)) {
								// The chosen domino starts falling with state 1. It is not itself
								// counted in dominoFallen.
								hW = 0L;
								gameMode = 1;
								dominoes[dominoChoices[pauseTimer]][8] = 1;
							}
							if (!touchButtonsPlaced) {
								for (int i = 0; i < dominoChoices.length; i++) {
									addWidget(dominoes[dominoChoices[i]][2] - 10, dominoes[dominoChoices[i]][3] - 35 - 160,
											23, 35, i, false);
								}
								touchButtonsPlaced = true;
							}
							if (currentMenu != null && currentMenu.targetY != 201) {
								pauseTimer = currentMenu.targetY;
								hW = 0L;
								gameMode = 1;
								dominoes[dominoChoices[currentMenu.targetY]][8] = 1;
								currentMenu = null;
								clearWidgets();
								addWidget(0, 450, 45, 30, 201, false);
							}
							break screen;
						// Each frame, falling dominoes move one state toward 4. At state 3 they
						// knock over linked dominoes that are still standing, counting those
						// marked in column 5. Any activity resets settleCounter to 0.
						case 1:
							if (settleCounter == 0) {
								settleCounter = 1;
							}
							for (int i = 0; i < dominoes.length; i++) {
								if (dominoes[i][8] > 0 && dominoes[i][8] < 4) {
									dominoes[i][8]++;
									settleCounter = 0;
								}
								if (dominoes[i][8] == 3) {
									// a falling domino knocks over the ones it links to
									if (dominoes[i][6] > 0) {
										int next = GameScreen.indexOfDomino(dominoes[i][6]);
										if (dominoes[next][8] == 0) {
											dominoes[next][8] = 1;
											if (dominoes[next][5] == 1) {
												dominoFallen++;
											}
											settleCounter = 0;
										}
									}
									if (dominoes[i][7] > 0) {
										int next = GameScreen.indexOfDomino(dominoes[i][7]);
										if (dominoes[next][8] == 0) {
											dominoes[next][8] = 1;
											if (dominoes[next][5] == 1) {
												dominoFallen++;
											}
											settleCounter = 0;
										}
									}
								}
							}
							// settleCounter restarts at 1 on the first quiet frame and reaches 5
							// after four quiet frames in a row. The round is won only if exactly
							// dominoTarget counted dominoes fell.
							if (settleCounter > 0) {
								settleCounter++;
							}
							if (settleCounter == 5) {
								if (dominoFallen == dominoTarget) {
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
					// The first press within 4200 of pausedTotalMs only moves pausedTotalMs back.
					// Either press sets dailyFlag, and a later press calls requestBack().
					case 25:
						if (wasKeyJustPressed(1040)) {
							if (System.currentTimeMillis() - pausedTotalMs < 4200L) {
								dailyFlag = true;
								pausedTotalMs = System.currentTimeMillis() - 4200L;
								break;
							}
							dailyFlag = true;
							requestBack();
						}
						break;
					// Balloon round. gameMode 0 waits until menuTop and yOffset both reach their
					// end values. A result in gameMode 1 starts the result slide from resultY -96.
					case 26:
						if (dirty3) {
							drawMainMenu2();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							clearWidgets();
							addWidget(0, 450, 45, 30, 201, false);
							StageLoader.setupBalloons(levelIndex);
							dialogOpen = false;
						}
						if (gameMode == 0) {
							menuTop = MathUtil.clamp(menuTop, 8, 280);
							yOffset = MathUtil.clamp(yOffset, 20, 160);
							if (menuTop == 280 && yOffset == 160) {
								gameMode = 1;
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.drawRoundBonus();
							GameScreens.advanceClock();
							if (roundResult != 0) {
								demoMode = 0;
								clearStackFlag();
								gameMode = 2;
								resultY = -96;
								startTimer(0, 50);
							}
						}
						if (gameMode == 2) {
							if ((resultY = MathUtil.clamp(resultY, 20, 160)) == 160) {
								updateTimers();
								if (isTimerExpired(0)) {
									// A loss here does not end the round. keepState stops the
									// overlay from clearing roundResult. gameMode 3 then keeps
									// this screen's frame counter at 6 or more and sets dialogOpen
									// once the slide and timer finish, so a fresh round is set up.
									if (roundResult == -1) {
										startTimer(0, 500);
										gameMode = 3;
										clearStackFlag();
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
							if (channelPans[levelIndex2] < 6) {
								channelPans[levelIndex2] = 6;
							}
							if ((resultY = MathUtil.clamp(resultY, 20, 160)) == 160) {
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
					// Multiple-choice round. gameMode 0 waits for pickNextIndex() to reach 0
					// before input is allowed.
					case 27:
						if (dirty3) {
							drawSlotButtons();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							StageLoader.setupChoices();
							dialogOpen = false;
							clearWidgets();
							drawSlotButtons();
							addWidget(0, 450, 45, 30, 201, false);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						switch (gameMode) {
						case 0:
							if (GameScreens.pickNextIndex() <= 0L) {
								gameMode = 1;
								startTime = 0L;
								currentMenu = null;
								buttonsDrawn = false;
							}
							break screen;
						case 1:
							GameScreens.advanceClock();
							if (confirmTimer < 0) {
								// With up to three choices the cursor moves left and right in one
								// row. With four it moves in a 2×2 grid: up and down add 2 mod 4,
								// and left and right toggle within a row. For example 3 goes to 2
								// and 1 goes to 0.
								if (playerMode <= 3) {
									if (isKeyRepeating(516)) {
										choiceCursor = (choiceCursor + playerMode - 1) % playerMode;
									} else if (isKeyRepeating(2049)) {
										choiceCursor = (choiceCursor + 1) % playerMode;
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
							if (currentMenu != null && currentMenu.targetY < 201) {
								choiceCursor = currentMenu.targetY;
							}
							// After a confirm, confirmTimer counts frames from 0 to 10 before
							// slotPositions at the cursor is compared with expectedValue.
							if (confirmTimer >= 0) {
								if (confirmTimer == 10) {
									if (slotPositions[choiceCursor] == expectedValue) {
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
									|| buttonsDrawn && currentMenu != null && currentMenu.targetY != 201) {
								currentMenu = null;
								buttonsDrawn = false;
								confirmTimer = 0;
							}
							break screen;
						default:
							break screen;
						}
					// Multi-puzzle round. Each win rebuilds the puzzle until puzzleRows ×
					// puzzleCols have been solved. For example a 2×3 layout needs six wins. The
					// final win leaves roundResult set.
					case 28:
						if (dialogOpen) {
							GameScreens.updateScore();
							StageLoader.loadMaze(levelIndex);
							dialogOpen = false;
						}
						if (gameMode == 0) {
							menuTop = MathUtil.clamp(menuTop, 8, 280);
							yOffset = MathUtil.clamp(yOffset, 20, 160);
							if (menuTop == 280 && yOffset == 160) {
								gameMode = 1;
								puzzleSolved = 0;
								StageLoader.buildPuzzle();
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.drawRoundBonus();
							GameScreens.advanceClock();
							if (roundResult != 0 && roundResult != -1 && ++puzzleSolved < puzzleRows * puzzleCols) {
								roundResult = 0;
								demoMode = 0;
								StageLoader.buildPuzzle();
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
							GameScreens.updateScore();
							StageLoader.loadPuzzleLevel(levelIndex);
							dialogOpen = false;
						}
						GameScreens.handleCodeInput();
						break;
					// Pick-the-seat round. On confirm, answerSlots records the correct slot
					// whatever was picked, and the verdict follows 5 frames later.
					case 30:
						if (dirty3) {
							drawSeatRow();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							StageLoader.buildFirstShapeSlots();
							drawSeatRow();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (confirmDelay < 0) {
							GameScreens.advanceClock();
						}
						if (currentMenu != null && currentMenu.targetY < 201) {
							choiceCursor = currentMenu.targetY;
						}
						if (isKeyRepeating(516) && confirmDelay < 0) {
							choiceCursor = (choiceCursor + playerMode - 1) % playerMode;
						} else if (isKeyRepeating(2049) && confirmDelay < 0) {
							choiceCursor = (choiceCursor + 1) % playerMode;
						} else if (wasKeyJustPressed(1040) && confirmDelay < 0
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY != 201) {
							buttonsDrawn = false;
							currentMenu = null;
							answerSlots[queueIndex] = slotPositions[defaultTarget];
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
						if (dirty3) {
							drawSlotButtons2();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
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
								// 1 the same way. Rows are bounded by exitY and columns by
								// gridRows. The touch flags are consumed even when the move is
								// blocked.
								if (isKeyHeld(2049) || action206Down) {
									action206Down = false;
									if (curRow < exitY - 1 && cells[curRow + 1][curCol].walls[0] != 1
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
						if (dirty3) {
							drawMazeButtons();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							StageLoader.loadMazeLayout(levelIndex);
							drawMazeButtons();
							dialogOpen = false;
						}
						if (gameMode == 0 && (menuTop = MathUtil.clamp(menuTop, 8, 270)) == 270) {
							gameMode = 1;
							startTime = 0L;
						}
						if (gameMode == 1) {
							GameScreens.drawRoundBonus();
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
							GameScreens.updateScore();
							clearWidgets();
							addWidget(0, 450, 45, 30, 201, false);
							StageLoader.setupWordList();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						if (dirty3) {
							for (int i = 0; i < menuTexts.length; i++) {
								addWidget(0, tileX[i][1], 320, 20, i, false);
							}
						}
						GameScreens.advanceClock();
						if (currentMenu != null && currentMenu.targetY < 201) {
							choiceCursor = currentMenu.targetY;
						}
						if (fadeAlpha < menuTexts.length << 1) {
							fadeAlpha++;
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
						if (!wasKeyJustPressed(1040) && (currentMenu == null || currentMenu.targetY == 201)) {
							break;
						}
						currentMenu = null;
						buttonsDrawn = false;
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
						if (dirty3) {
							drawScramble();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							StageLoader.setupScramble();
							drawScramble();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						GameScreens.advanceClock();
						spriteSheetA.update();
						if (currentMenu != null && currentMenu.targetY < 201) {
							choiceCursor = currentMenu.targetY;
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
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY != 201) {
							currentMenu = null;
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
						if (dirty3) {
							drawSoundBar();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameLogic.setupEquation(levelIndex);
							while (expectedResult < 0 && levelIndex < 20) {
								GameLogic.setupEquation(levelIndex);
							}
							drawSoundBar();
							dialogOpen = false;
						}
						if (gameMode == 0) {
							// The fade-in advances only after the intro has been seen. From 0 it
							// reaches 255 in 17 frames.
							if (introDone) {
								pendingCount += 15;
							}
							if (pendingCount >= 255) {
								pendingCount = 255;
								gameMode = 1;
								startTime = 0L;
							}
						}
						if (gameMode == 1) {
							GameScreens.drawRoundBonus();
							// roundResult is cleared at the start of every play frame, so a wrong
							// answer must be caught later in the same frame.
							demoMode = 0;
							roundResult = 0;
							GameScreens.advanceClock();
							if (wasKeyJustPressed(1040)
									|| buttonsDrawn && currentMenu != null && currentMenu.targetY < 201) {
								buttonsDrawn = false;
								currentMenu = null;
								// In token mode a token can be pushed once, stored as the negated
								// tokenValues entry and tracked in stackTokens. Otherwise the
								// pushed value is stackTokenValue + 1.
								if (tokenMode) {
									boolean used = false;
									for (int i = 0; i < stackSize; i++) {
										if (stackTokens[i] == stackTokenValue) {
											used = true;
										}
									}
									if (!used) {
										stackValues[stackSize] = -tokenValues[stackTokenValue];
										stackTokens[stackSize] = stackTokenValue;
										stackSize++;
									}
								} else {
									stackValues[stackSize] = stackTokenValue + 1;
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
														.append(textBuffer[-token << 1]).toString();
											} else {
												expression = new StringBuffer().append(expression)
														.append(stackValues[valueIndex++]).toString();
											}
										} else if (token < 0) {
											if (token >= -4 && token <= -1) {
												int operator = stackValues[valueIndex++];
												expression = new StringBuffer().append(expression)
														.append(textBuffer[operator << 1]).toString();
											} else {
												expression = new StringBuffer().append(expression)
														.append(textBuffer[-token << 1]).toString();
											}
										} else {
											expression = new StringBuffer().append(expression).append(token).toString();
										}
									}
									GameLogic.parseExpression(expression);
									boolean correct;
									// compareOp 0 requires equality with expectedResult. -1
									// requires compareValue to be greater than the result and any
									// other value requires it to be smaller.
									if (compareOp == 0) {
										correct = expectedResult == GameLogic.evaluate();
									} else if (compareOp == -1) {
										correct = compareValue > GameLogic.evaluate();
									} else {
										correct = compareValue < GameLogic.evaluate();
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
							if (wasKeyJustPressed(131072) || currentMenu != null && currentMenu.targetY == 202) {
								currentMenu = null;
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
					// Timing round. Confirming judges whether the cursor window, cursorXPos ±
					// viewScale / 2, fits between the left edge (boxWidth minus half of
					// visibleWidth) and the right edge (boxWidth plus half of boxSpan).
					case 37:
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreen.resetPlayfield();
							dialogOpen = false;
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						GameScreens.advanceClock();
						if (wasKeyJustPressed(1040)) {
							// visibleWidth is boxSpan divided by the sine of an angle derived from
							// angleA, all in GameScreen's fixed-point helpers and shifted back by
							// 16 bits.
							int angle = GameScreen.fixedDiv(GameScreen.fixedMul(angleA - 2 << 16, 102943), angleA << 16);
							int visibleWidth = GameScreen.fixedDiv(boxSpan << 16, GameScreen.fixedSin(angle)) >> 16;
							int right = boxWidth + boxSpan / 2;
							int left = boxWidth - visibleWidth / 2;
							if (cursorXPos - viewScale / 2 >= left && cursorXPos + viewScale / 2 <= right) {
								roundResult = 1;
							} else {
								roundResult = -1;
							}
							pushScreen(11);
							displayReady = false;
						}
						if (displayReady) {
							if (boxSpan != 0) {
								if (boxBool) {
									boxSpan = boxSpan;
								} else {
									boxSpan = boxSpan;
								}
								if (boxSpan >= boxMax) {
									boxBool = false;
								}
								if (boxSpan <= boxMin) {
									boxBool = true;
								}
							}
							// The cursor sweeps by speedStep and reverses at limitHi and limitLo.
							// phase turns by angleB converted to radians and wraps between 0 and
							// 411774 in either direction.
							if (dirBool) {
								cursorXPos += speedStep;
							} else {
								cursorXPos -= speedStep;
							}
							if (cursorXPos >= limitHi) {
								dirBool = false;
							}
							if (cursorXPos <= limitLo) {
								dirBool = true;
							}
							if (spinBool) {
								if ((phase -= GameScreen.degToFixedRad(angleB << 16)) <= 0) {
									phase = 411774;
								}
							} else {
								if ((phase += GameScreen.degToFixedRad(angleB << 16)) >= 411774) {
									phase = 0;
								}
							}
							GameScreen.drawFirstShape(shapeA, cursorXPos, shapeColor);
							GameScreen.buildFirstShape(angleA, boxWidth, shapeColor);
							GameScreen.updateFirstShape(phase, shapeScale);
							GameScreen.updateSecondShape(phase, shapeScale);
							// The box bounces inside x 0 to 320 and y 20 to 425, with boxWidth +
							// boxSpan / 2 as its reach. For example, with that reach at 50 and
							// screenWidth at 290 it is pulled back to 270 and velX reverses.
							if (screenWidth + boxWidth + boxSpan / 2 > 320) {
								screenWidth = 320 - boxWidth - boxSpan / 2;
								velX = -velX;
							}
							if (screenWidth - boxWidth - boxSpan / 2 < 0) {
								screenWidth = boxWidth + boxSpan / 2;
								velX = -velX;
							}
							if (screenHeight + boxWidth + boxSpan / 2 > 425) {
								screenHeight = 425 - boxWidth - boxSpan / 2;
								velY = -velY;
							}
							if (screenHeight - boxWidth - boxSpan / 2 < 20) {
								screenHeight = 20 + boxWidth + boxSpan / 2;
								velY = -velY;
							}
							viewWidth = screenWidth;
							viewHeight = screenHeight;
						}
						break;
					case 38:
						GameLogic.updateSelection();
						break;
					case 39:
						GameLogic.updateBoardInput();
						break;
					// Confirmation dialogs. dialogChoice 0 is the yes answer for each dialogId.
					// The "no" answers return to the pause menu when networkError is set and
					// otherwise call requestBack().
					case 40:
						refreshMenu();
						if (!wasKeyJustPressed(1040) && !buttonsDrawn) {
							break;
						}
						buttonsDrawn = false;
						clearWidgets();
						buttonsDrawn = false;
						if (dialogId == 64) {
							if (dialogChoice == 0) {
								clearLists();
								levelCode = 2;
								resetToScreen(0);
							}
							if (dialogChoice == 1) {
								if (networkError) {
									networkError = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						if (dialogId == 70) {
							if (dialogChoice == 0) {
								// Restarting a level reads its screen id from screenForLevel at
								// levelId × 2 and sets offsetY to -200 so the overlay slides in
								// again.
								resetToScreen(screenForLevel[levelId << 1]);
								GameScreen.resetLevel();
								offsetY = -200;
								canExit = true;
								dirty3 = true;
								int music = GameScreen.currentMusic();
								if (effectsOn && music >= 0) {
									playMusic(music);
								}
							}
							if (dialogChoice == 1) {
								if (networkError) {
									networkError = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						if (dialogId == 66) {
							if (dialogChoice == 0) {
								restartRequested = true;
								restartCoins = coinCount;
								levelCode = 2;
								resetToScreen(0);
							}
							if (dialogChoice == 1) {
								if (networkError) {
									networkError = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						// Clearing gameAlive makes every later paint return at once.
						if (dialogId == 65) {
							if (dialogChoice == 0) {
								gameAlive = false;
							}
							if (dialogChoice == 1) {
								if (networkError) {
									networkError = false;
									switchScreen(13);
								} else {
									requestBack();
								}
							}
						}
						if (dialogId == 67) {
							if (dialogChoice == 0) {
								effectsOn = true;
								effectsFlag = true;
							}
							if (dialogChoice == 1) {
								effectsOn = false;
								effectsFlag = false;
							}
							switchScreen(3);
							clearKeys();
						}
						// Wipes progress, resets the tutorial step penalty and shows message 116
						// before syncing the record store.
						if (dialogId == 71) {
							if (dialogChoice == 0) {
								initSaveData();
								GameScreen.resetProgress();
								penalty = 0;
								GameScreen.showMessage(116, 0, 0, false);
								syncRecordStore(true);
							} else if (networkError) {
								networkError = false;
								switchScreen(13);
							} else {
								requestBack();
							}
						}
						if (dialogId == 476) {
							if (dialogChoice == 0) {
								pushScreen(54);
								break;
							}
							if (networkError) {
								networkError = false;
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
						if (dirty3) {
							drawMainButtons();
						}
						coinCount = 0;
						GameScreen.load(modeItems, modeState);
						GameScreen.getIconIndex();
						currentTile = 0;
						int banner = (stateA == 1 ? 237 : 240) + selectedTab;
						if (selectedTab >= 1 && modeItems[selectedTab][2] == 0) {
							banner = (stateA == 1 ? 1422 : 1424) + selectedTab - 1;
						}
						GameScreen.showBanner(banner, 0, 0);
						if (currentMenu != null && currentMenu.targetY == 207 && GameLogic.isUnlocked(selectedTab)
								|| GameScreen.isTouchReady() && GameLogic.isUnlocked(selectedTab)) {
							currentMenu = null;
							// Play mode tab 0 opens screen 57 and tabs 1 and 2 start a session at
							// once. The other mode sets stateA to 0, 2 or 3, which decides where
							// case 12 saves best scores.
							if (stateA == 1) {
								clearWidgets();
								stateA = 1;
								menuType = 0 + selectedTab;
								if (selectedTab == 0) {
									pushScreen(57);
								}
								if (selectedTab == 1) {
									GameScreen.initSession();
									advanceLevel();
								}
								if (selectedTab == 2) {
									GameScreen.initSession();
									advanceLevel();
								}
							} else {
								if (selectedTab == 0) {
									stateA = 0;
									pushScreen(5);
								}
								if (selectedTab == 1) {
									stateA = 2;
									pushScreen(42);
								}
								if (selectedTab == 2) {
									stateA = 3;
									pushScreen(43);
								}
							}
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						currentMenu = null;
						clearWidgets();
						buttonsDrawn = false;
						requestBack();
						break;
					}
					// Level list for stateA 2. levelTable[5] holds triples with the id at offset
					// 1, the same layout case 12 searches.
					case 42:
						GameScreen.load(puzzleItems, puzzleState);
						GameScreen.getIconIndex();
						levelId = levelTable[5][selectedTab * 3 + 1];
						if (GameLogic.isUnlocked(selectedTab)) {
							GameScreen.showBanner(507 + selectedTab, 0, 0);
						} else {
							GameScreen.showBanner(245, 0, 0);
						}
						selectCategory(levelId);
						if (GameScreen.isTouchReady()
								|| currentMenu != null && currentMenu.targetY == 207 && GameLogic.isUnlocked(selectedTab)) {
							currentMenu = null;
							pushScreen(6);
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						currentMenu = null;
						requestBack();
						break;
					case 43:
						GameScreen.load(quizItems, quizState);
						GameScreen.getIconIndex();
						levelId = levelTable[6][selectedTab * 3 + 1];
						if (GameLogic.isUnlocked(selectedTab)) {
							GameScreen.showBanner(477 + levelId, 0, 0);
						} else {
							GameScreen.showBanner(246, 0, 0);
						}
						selectCategory(levelId);
						if (GameScreen.isTouchReady()
								|| currentMenu != null && currentMenu.targetY == 207 && GameLogic.isUnlocked(selectedTab)) {
							currentMenu = null;
							pushScreen(6);
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						currentMenu = null;
						requestBack();
						break;
					// Debrief screen. Each press moves the hW counter or debriefStep to the next
					// stage and switches sounds. When stateA 1 finishes, the game goes to screen 0
					// with penalty 1.
					case 44:
						System.out.println("On_DailyDebrifing_Update++++++++++++++++");
						if (wasKeyJustPressed(1040)) {
							System.out.println("Game.PAD_DEFAULT_OK+++++++++++++++");
							if (gameMode == 1) {
								System.out.println("Game.STAT_BRAIN++++++++++++");
								if (hW < 500L) {
									hW = 520L;
									hB = StageLoader.totalScore() * 10;
									if (kW == 38) {
										stopSound(38);
									}
									if (kW != 35) {
										playSoundEffect(35);
									}
									break;
								}
								if (hW > 580L && hW < 710L) {
									hW = 710L;
									break;
								}
								if (debriefStep >= 3) {
									gameMode = 0;
									debriefStep = 0;
									hW = 0L;
									pausedTotalMs = System.currentTimeMillis();
									stopSound(1);
								}
								break;
							}
							System.out.println("else Game.STAT_BRAIN++++++++++");
							if (debriefStep < 3) {
								hW = 249L;
								if (kW == 38) {
									stopSound(38);
								}
								if (kW != 34) {
									playSoundEffect(34);
								}
								debriefStep = 3;
								break;
							}
							System.out.println("LODING+++++++++++++++++");
							levelCode = 2;
							switchScreen(0);
							penalty = 1;
							jl = false;
							if (isFirstRun()) {
								iY = true;
							}
							if (stateA == 1 && menuType == 0 && !isFirstRun()) {
								jl = true;
							}
						}
						break;
					// hW counts frames here. Keys are ignored for 20 frames, a press between
					// frames 21 and 40 jumps hW to 41, and a press from 80 on leaves for screen 0.
					case 45:
						if ((hW += 1L) < 20L) {
							clearKeys();
						}
						if (wasKeyJustPressed(1040)) {
							if (hW >= 80L) {
								hG = true;
								levelCode = 2;
								switchScreen(0);
							} else if (hW <= 40L && hW > 20L) {
								hW = 41L;
								hE = hF;
							}
						}
						if (hW == 41L) {
							if (kW == 38) {
								stopSound(38);
							}
							if (kW != 35) {
								playSoundEffect(35);
							}
						}
						break;
					// Records menu. Back is checked before the touch confirm, so one frame can do
					// both.
					case 46:
						if (dirty3) {
							drawMainButtons();
						}
						GameScreen.load(recordItems, recordState);
						GameScreen.getIconIndex();
						GameScreen.showBanner(430 + selectedTab, 0, 0);
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY == 202) {
							buttonsDrawn = false;
							currentMenu = null;
							clearWidgets();
							buttonsDrawn = false;
							requestBack();
						}
						if (!GameScreen.isTouchReady() && (currentMenu == null || currentMenu.targetY != 207)) {
							break;
						}
						currentMenu = null;
						clearWidgets();
						buttonsDrawn = false;
						if (0 == selectedTab) {
							pushScreen(47);
						}
						if (2 == selectedTab) {
							pushScreen(48);
						}
						if (selectedTab == 1) {
							pushScreen(49);
						}
						if (3 == selectedTab) {
							pushScreen(71);
						}
						break;
					case 47:
						if (dirty3) {
							addWidget(275, 450, 45, 30, 202, false);
							dirty3 = false;
							buttonsDrawn = false;
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						currentMenu = null;
						GameLogic.resetState();
						requestBack();
						break;
					case 48: {
						if (dirty3) {
							addWidget(275, 450, 45, 30, 202, false);
							addWidget(100, 265, 55, 35, 205, false);
							addWidget(170, 265, 55, 35, 206, false);
							dirty3 = false;
							buttonsDrawn = false;
						}
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY == 202) {
							buttonsDrawn = false;
							currentMenu = null;
							clearWidgets();
							buttonsDrawn = false;
							requestBack();
						}
						// Elapsed time is split into hours, minutes and seconds with zero-padded
						// minutes and seconds. For example 3725000 becomes 3725 seconds and is
						// shown as 1:02:05.
						long elapsed = hM + System.currentTimeMillis() - hN;
						String[] row = hJ[2];
						long totalSeconds = elapsed / 1000L;
						long seconds = totalSeconds % 60L;
						long totalMinutes = totalSeconds / 60L;
						long minutes = totalMinutes % 60L;
						long hours = totalMinutes / 60L;
						row[1] = new StringBuffer().append("").append(hours).append(":").append(minutes < 10L ? "0" : "")
								.append(minutes).append(":").append(seconds < 10L ? "0" : "").append(seconds).toString();
						updateRankFrame();
						break;
					}
					case 49:
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY == 202) {
							System.out.println("check1111111111111111");
							buttonsDrawn = false;
							currentMenu = null;
							requestBack();
						}
						if (wasKeyJustPressed(516) || action205Down) {
							action205Down = false;
							// hR cycles through nine pages in both directions. Going back from 0
							// gives (0 + 8) % 9 = 8.
							hR = (hR + 9 - 1) % 9;
							GameScreen.showScrollText(galleryMessageId(), 0, 70, 22, 225, 127, 80, 4096, 4);
						}
						if (!wasKeyJustPressed(2049) && !action206Down) {
							break;
						}
						action206Down = false;
						hR = (hR + 1) % 9;
						GameScreen.showScrollText(galleryMessageId(), 0, 70, 22, 225, 127, 80, 4096, 4);
						break;
					case 50:
						GameLogic.drawIntro();
						break;
					case 51:
						GameLogic.drawClock();
						break;
					// Level browser. pixelShift picks one of seven levelTable rows: rows 0 to 4
					// hold pairs and rows 5 and 6 triples. frameSkip is the entry within that row.
					case 52:
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY == 202) {
							buttonsDrawn = false;
							currentMenu = null;
							clearWidgets();
							buttonsDrawn = false;
							if (networkReady) {
								networkReady = false;
								switchScreen(13);
							} else {
								requestBack();
							}
						}
						if (currentMenu != null && currentMenu.targetY < 201) {
							if (currentMenu.targetY < 2) {
								animPhase = currentMenu.targetY;
							}
							currentMenu = null;
						}
						if (wasKeyJustPressed(130) || wasKeyJustPressed(8200)
								|| currentMenu != null && (currentMenu.targetY == 203 || currentMenu.targetY == 204)) {
							currentMenu = null;
							animPhase = (animPhase + 1) % 2;
							animTimer = (animTimer + 1) % 2;
						}
						if (frameCounter3 != 1) {
							if (wasKeyJustPressed(516) || action205Down) {
								action205Down = false;
								if (frameSkip > 0) {
									frameSkip--;
								} else {
									// Going back from entry 0 moves to the previous row, wrapping
									// from 0 to 6, and lands on its last entry.
									pixelShift = (pixelShift + 6) % 7;
									int count = levelTable[pixelShift].length / 3;
									if (pixelShift < 5) {
										count = levelTable[pixelShift].length / 2;
									}
									frameSkip = (frameSkip + count - 1) % count;
								}
							}
							if (wasKeyJustPressed(2049) || action206Down) {
								action206Down = false;
								int count = levelTable[pixelShift].length / 3;
								if (pixelShift < 5) {
									count = levelTable[pixelShift].length / 2;
								}
								if (frameSkip < count - 1) {
									frameSkip++;
								} else {
									frameSkip = 0;
									pixelShift = (pixelShift + 1) % 7;
								}
							}
							// scrollStep takes the id at offset 1 of the current pair or triple.
							if (pixelShift < 5) {
								scrollStep = levelTable[pixelShift][(frameSkip << 1) + 1];
								break;
							}
							scrollStep = levelTable[pixelShift][frameSkip * 3 + 1];
						}
						break;
					// Paged overlay. inputModeA 0 fades iq down by 32 per frame to 0, so from 100
					// it takes four frames. Mode 1 takes page input. Mode 2 fades back up to 100
					// and then acts on iL.
					case 53: {
						if (inputModeA == 0) {
							if ((iq -= 32) <= 0) {
								iq = 0;
								inputModeA = 1;
							}
							break;
						}
						if (inputModeA == 2) {
							if ((iq += 32) >= 100) {
								iq = 100;
								iT = null;
								if (117 == iL) {
									hA = StageLoader.totalScore();
									GameScreen.initSession();
									advanceLevel();
									break;
								}
								if (424 == iL) {
									clearWidgets();
									requestBack();
									break;
								}
								if (-1 == iL) {
									if (ln > 0) {
										GameScreen.setOverlay(null, false);
										ln--;
										break;
									}
									resetToScreen(2);
									break;
								}
								resetToScreen(2);
							}
							break;
						}
						// The page before this frame's navigation is kept so the press that
						// reaches the last page does not also close the overlay.
						int pageBefore = overlayPage;
						if (isKeyHeld(9240) || currentMenu != null && currentMenu.targetY == 204) {
							currentMenu = null;
							if (++overlayPage >= overlayPages) {
								overlayPage = overlayPages - 1;
							}
						}
						if (isKeyHeld(130) || currentMenu != null && currentMenu.targetY == 203) {
							currentMenu = null;
							if (--overlayPage <= 0) {
								overlayPage = 0;
							}
						}
						if (inputModeA == 1 && wasKeyJustPressed(262144) || currentMenu != null && currentMenu.targetY == 201) {
							inputModeA = 2;
							currentMenu = null;
						}
						if (inputModeA == 1 && wasKeyJustPressed(1040) && pageBefore == overlayPages - 1) {
							inputModeA = 2;
						}
						break;
					}
					case 54:
						GameLogic.updateMainMenu();
						break;
					// A two-way choice is toggled by mask 2565 or set by touch. Confirming stores
					// it at saveData[382] and sets bit value 2 in saveData[394]. Outside first run
					// the record store is synced, then screen 56 follows.
					case 55:
						if (currentMenu != null && currentMenu.targetY < 201) {
							iZ = currentMenu.targetY;
							currentMenu = null;
						}
						if (wasKeyJustPressed(2565)) {
							iZ = (iZ + 1) % 2;
							playSoundEffect(20);
						}
						if (wasKeyJustPressed(263184) || currentMenu != null && currentMenu.targetY == 201 && buttonsDrawn) {
							buttonsDrawn = false;
							currentMenu = null;
							clearWidgets();
							playSoundEffect(25);
							saveData[394] |= 2;
							saveData[382] = (byte) iZ;
							if (!isFirstRun()) {
								syncRecordStore(true);
							}
							switchScreen(56);
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							break;
						}
						buttonsDrawn = false;
						currentMenu = null;
						clearWidgets();
						switchScreen(54);
						break;
					case 56:
						GameLogic.updateBirthday();
						break;
					// Multi-step screen run by jf moving between 0, ji and jh. While jf equals ji,
					// the dialog choice is copied into jj every frame.
					case 57:
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| currentMenu != null && currentMenu.targetY == 202 && buttonsDrawn) {
							buttonsDrawn = false;
							currentMenu = null;
							requestBack();
						}
						if (wasKeyJustPressed(263184) || buttonsDrawn && jf == ji
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY != 202) {
							buttonsDrawn = false;
							dirty3 = true;
							currentMenu = null;
							clearWidgets();
							if (jf == 0) {
								addWidget(118, 176, 130, 40, 0, false);
								addWidget(118, 216, 130, 40, 1, false);
								addWidget(90, 60, 50, 180, 516, false);
								addWidget(210, 60, 50, 180, 2049, false);
								buttonsDrawn = false;
								jf = ji;
								menuItems = jn[jk - 137 + 1] == 0 ? altLabels : confirmLabels;
								GameScreen.showScrollText(jk, 0, 0, 25, 60, 130, 140, 4096, 7);
							} else if (jf == jh) {
								jp = -1;
								hA = StageLoader.totalScore();
								GameScreen.initSession();
								advanceLevel();
							} else if (jf == ji) {
								addWidget(0, 450, 45, 30, 201, false);
								jf = jh;
								GameScreen.showScrollText(135, 0, 0, 25, 60, 130, 140, 4096, 7);
							}
						}
						if (jf == ji) {
							refreshMenu();
							jj = dialogChoice;
						}
						break;
					// Each confirm moves jf one step on. The last step applies unlocks and goes to
					// screen 59 when there is a new unlock or saveData[327] is 5 with menuType 0,
					// otherwise to 67.
					case 58:
						if (!wasKeyJustPressed(263184) && (currentMenu == null || currentMenu.targetY != 201)) {
							break;
						}
						currentMenu = null;
						if (jf == 0) {
							jf = jm;
							GameScreen.showScrollText(jk, 0, 0, 25, 60, 130, 140, 4096, 7);
							break;
						}
						if (jf == jm) {
							jf = jh;
							GameScreen.showScrollText(jk + 1, 0, 0, 25, 60, 130, 140, 4096, 7);
							break;
						}
						if (jf == jh) {
							applyUnlocks();
							if (!hasNewUnlock() && (saveData[327] != 5 || menuType != 0)) {
								switchScreen(67);
								break;
							}
							switchScreen(59);
						}
						break;
					// hW counts frames. Presses are ignored, and keys cleared, until enough frames
					// have passed: 50, or 70 when lt is above 1.
					case 59:
						hW += 1L;
						if (jo == 0) {
							GameScreen.drawScroll();
							if (hW > 50L && wasKeyJustPressed(1040)) {
								if (lt > 0) {
									hW = 0L;
									GameScreen.showBanner(122, 0, 40);
									jo = 1;
									break;
								}
								switchScreen(67);
								break;
							}
							clearKeys();
							break;
						}
						if (lt == 1 && hW > 50L || lt > 1 && hW > 70L) {
							if (!wasKeyJustPressed(1040) && (currentMenu == null || currentMenu.targetY != 201)) {
								break;
							}
							currentMenu = null;
							if (!isFirstRun()) {
								switchScreen(67);
							}
							break;
						}
						clearKeys();
						break;
					case 60:
						if (wasKeyJustPressed(1040)) {
							switchScreen(screenForLevel[levelId << 1]);
							GameScreen.resetLevel();
							offsetY = -200;
							canExit = true;
							clearWidgets();
						}
						break;
					case 61:
						if (wasKeyJustPressed(1040)) {
							levelCode = 4;
							switchScreen(0);
						}
						break;
					// Sliding track round. gameMode 0 picks a direction. gameMode 1 slides for
					// four frames, trackPos = trackDir × 524288 × frame / 4, then rotates the
					// pieces. gameMode 2 drops them.
					case 62:
						if (dirty3) {
							setupTrackButtons();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreen.buildTrack(levelIndex);
							setupTrackButtons();
							dialogOpen = false;
						}
						if (gameMode == 0) {
							if (wasKeyJustPressed(516) || currentMenu != null && currentMenu.targetY == 205) {
								buttonsDrawn = false;
								currentMenu = null;
								trackDir = -1;
								gameMode = 1;
								clearStackFlag();
							}
							if (wasKeyJustPressed(2049) || currentMenu != null && currentMenu.targetY == 206) {
								buttonsDrawn = false;
								currentMenu = null;
								trackDir = 1;
								gameMode = 1;
								clearStackFlag();
							}
						}
						if (gameMode == 1) {
							int frame = channelPans[levelIndex2];
							trackPos = trackDir * 524288 * frame / 4;
							if (frame == 4) {
								GameScreen.rotatePieces();
								GameScreen.computeDropLimit();
								gameMode = 2;
							}
						}
						// Each frame adds 5 to trackVel. Hitting trackLimitA clamps the position
						// and bounces back at a quarter of the speed, and the drop stops once the
						// speed is 1 or less. For example 40 bounces as -10, and 4 bounces as -1,
						// which stops.
						if (gameMode == 2) {
							boolean wasBelowLimit = trackPosA < trackLimitA;
							trackVel += 5;
							boolean belowTarget = trackPosA <= trackLimitB;
							trackPosA += trackVel;
							if (trackVel > 0 && trackPosA >= trackLimitA) {
								if (wasBelowLimit) {
									trackDone = true;
								}
								clearStackFlag();
								trackPosA = trackLimitA;
								// bounce back with a quarter of the speed
								if (Math.abs(trackVel = -trackVel >> 2) <= 1) {
									gameMode = 0;
								}
							}
							// The round is won when the play count matches the reference and the
							// position crosses trackLimitB from at or below it. The result follows
							// 3 frames later.
							if (trackPlayCount == trackRefCount && trackPosA >= trackLimitB && belowTarget) {
								trackPosA = trackLimitB;
								gameMode = 3;
								clearStackFlag();
							}
						}
						GameScreens.advanceClock();
						if (gameMode == 3 && channelPans[levelIndex2] >= 3) {
							roundResult = 1;
							pushScreen(11);
						}
						if (GameScreens.checkTimeUp()) {
							pushScreen(12);
						}
						break;
					case 63:
						GameScreen.updateTrackScreen();
						break;
					// Scroll choice round. Play starts once 120 − frame × 16 is no longer
					// positive, which is frame 8.
					case 64:
						if (dirty3) {
							startBanner();
						}
						if (dialogOpen) {
							GameScreens.updateScore();
							GameScreen.scrollPlayer();
							startBanner();
							dialogOpen = false;
						}
						if (gameMode == 0) {
							int delay = Math.max(0, 120 - (channelPans[levelIndex2] << 4));
							if (delay <= 0) {
								gameMode = 1;
								startTime = 0L;
							}
							startTimer(0, scrollSpeedA);
							startTimer(1, scrollSpeedB);
						}
						if (gameMode == 1) {
							updateTimers();
							if (scrollSpeedA > 0 && isTimerExpired(0)) {
								showScoreDialog(offsetsSlotA, offsetsSlotB);
								showScoreDialog(offsetsSlotC, offsetsSlotD);
								gameMode = 3;
								startTimer(0, 500);
							}
						}
						if (gameMode == 3) {
							updateTimers();
							if (isTimerExpired(0)) {
								findSlotIndex(offsetsSlotA, offsetsSlotB);
								findSlotIndex(offsetsSlotC, offsetsSlotD);
								startTimer(0, scrollSpeedA);
								gameMode = 1;
							}
						}
						if (gameMode == 3 || gameMode == 1) {
							// timerLatch makes the 3000 restart of timer 1 happen only once.
							if (scrollSpeedB > 0 && isTimerExpired(1) && !timerLatch) {
								timerLatch = true;
								startTimer(1, 3000);
							}
							if (currentMenu != null && currentMenu.targetY < 201) {
								choiceIndex = currentMenu.targetY;
								gameMode = 2;
								currentMenu = null;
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
							if (choiceIndex == choiceTarget) {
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
						GameScreen.updateAnimation();
						break;
					// Opens dialog 67 after 100 frames.
					case 66:
						if (channelPans[levelIndex2] >= 100) {
							GameLogic.enterScreen(67, confirmLabels);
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
								gameMode = MathUtil.randomInt(0, 100) > 50 ? 1 : 2;
								int message = ma;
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
						if (wasKeyJustPressed(65536) || wasKeyJustPressed(131072) || buttonsDrawn) {
							buttonsDrawn = false;
							requestBack();
						}
						GameScreen.drawScroll();
						break;
					// Needs both a code accepted by Config.canUnlock or a back-key press, and a
					// Config count that is not zero.
					case 70: {
						if (!Config.canUnlock(pressedKeyCode()) && !wasKeyJustPressed(65536) || Config.getCount() == 0) {
							break;
						}
						levelCode = 2;
						switchScreen(0);
						break;
					}
					case 71:
						if (dirty3) {
							addWidget(275, 450, 45, 30, 202, false);
							addWidget(5, -140, 100, 40, 205, false);
							addWidget(170, -140, 105, 40, 206, false);
							dirty3 = false;
							buttonsDrawn = false;
						}
						if (wasKeyJustPressed(131072) || wasKeyJustPressed(65536)
								|| buttonsDrawn && currentMenu != null && currentMenu.targetY == 202) {
							buttonsDrawn = false;
							currentMenu = null;
							clearWidgets();
							buttonsDrawn = false;
							requestBack();
						}
						updateRankFrame();
						break;
					case 72: {
						if (Config.canUnlock(pressedKeyCode())) {
							levelCode = 2;
							switchScreen(0);
						}
						break;
					}
					// Vertical keys move menuChoice with wraparound. For example up from 0 in a
					// 3-item list gives 2.
					case 73: {
						int length = menuItems2.length;
						if (wasKeyJustPressed(130)) {
							menuChoice = (menuChoice - 1 + length) % length;
							playSoundEffect(20);
							clearStackFlag();
						}
						if (wasKeyJustPressed(8200)) {
							menuChoice = (menuChoice + 1) % length;
							playSoundEffect(20);
							clearStackFlag();
						}
						if (currentMenu != null && currentMenu.targetY < 201) {
							if (menuChoice != currentMenu.targetY || dirty2) {
								playSoundEffect(20);
							}
							dirty2 = false;
							menuChoice = currentMenu.targetY;
							currentMenu = null;
						}
						if (wasKeyJustPressed(262144)) {
							if (keyCode == 73) {
								setScreen(50);
							} else {
								dirty2 = false;
								menuChoice = 1;
								buttonsDrawn = true;
								currentMenu = null;
							}
						}
						if (!wasKeyJustPressed(131072) && !wasKeyJustPressed(65536)
								&& (!buttonsDrawn || currentMenu == null || currentMenu.targetY != 202)) {
							if (!wasKeyJustPressed(1040) && !buttonsDrawn) {
								break;
							}
							buttonsDrawn = false;
							clearWidgets();
							buttonsDrawn = false;
							popScreen();
							break;
						}
						// With hasExitFlag set, back works only when menuCount is 1.
						if (hasExitFlag && menuCount != 1) {
							break;
						}
						buttonsDrawn = false;
						clearWidgets();
						buttonsDrawn = false;
						pushScreen(50);
						applyPendingAction();
						break;
					}
					default:
						break;
					}
				}
			}
			// GameScreen.update() runs unless the screen is finishing. Once inMenu is set on a
			// ready screen it runs only on screen 25.
			if (!paused3 && (!screenReady || !inMenu || keyCode == 25)) {
				GameScreen.update();
			}
			// On screens where isSpecialKey() holds, widget 201 is built once. Mask 262144 or a
			// touch on it stops the music and sound 31 and opens the pause menu 13.
			if (GameScreens.isSpecialKey() && canExit && !inMenu && !paused3) {
				if (dirty3) {
					addWidget(0, 450, 45, 30, 201, false);
					buttonsDrawn = false;
					dirty3 = false;
				}
				if (wasKeyJustPressed(262144) || currentMenu != null && currentMenu.targetY == 201 && buttonsDrawn) {
					buttonsDrawn = false;
					stopSound(GameScreen.currentMusic());
					stopSound(31);
					currentMenu = null;
					clearWidgets();
					pushScreen(13);
				}
				drawSoftKeys(421, -1);
			}
			// A finish request leaves the screen by the current mode, except on the intro, code,
			// result, end and pause screens. stateA 0, 2 and 3 go to screen 0 with levelCode 2 and
			// stateA 1 calls advanceLevel(). The request is always cleared here.
			if (paused3) {
				if (screenReady && keyCode != 10 && keyCode != 7 && keyCode != 11 && keyCode != 12 && keyCode != 13) {
					if (stateA != 0 && stateA != 2 && stateA != 3) {
						if (stateA == 1) {
							advanceLevel();
						}
					} else {
						levelCode = 2;
						switchScreen(0);
					}
				}
				GameScreen.drawFrame2();
				paused3 = false;
			}
			// slide the transition overlay back out, or finish the pending action once it is gone
			if (!(dirty = levelData != null && demoMode != 0 && offsetY > -200 && keyCode != 53)
					&& !(isSpecialScreen() && offsetY > -200 && demoMode != 0) || queuedScreen == 53) {
				// Reached when the overlay has nothing left to slide out, or when queuedScreen is
				// 53. Clearing levelData and then running the pending action at this point means
				// the action runs only after the overlay is gone.
				if (demoMode != 0) {
					levelData = null;
				}
				applyPendingAction();
			} else {
				// Slides the overlay out by 24 per frame, from 0 to -200 in 9 frames, and raises
				// iq by 16 up to 100 at the same time.
				if ((offsetY -= 24) < -200) {
					offsetY = -200;
				}
				inputModeA = 2;
				if ((iq += 16) >= 100) {
					iq = 100;
					transitionStep = 0;
					transitionPhase = 0;
				}
			}
			// Frame bookkeeping runs only if no exception was thrown. A failing frame also leaves
			// animTick unchanged.
			releaseStaleKeys();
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
}

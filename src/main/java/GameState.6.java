/*
 * A full-screen canvas that keeps the game's shared state in static fields and static helpers.
 * Drawing helpers all paint into the shared graphics field. Key events are remapped, queued per
 * slot in keyDown and colBuffer, and read as the bitmask keyMask. Screen changes run in two steps:
 * a request method records an action kind in demoMode with its argument, and applyPendingAction
 * later applies it to the screen-id stack in channelVolumes at depth levelIndex2. Sound playback
 * uses one Player that is rebuilt from stored byte blobs, and countdown timers are stepped by
 * frameDelta.
 */
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameState extends Canvas implements Runnable {

	/**
	 * The context every draw helper paints into; isInView only clips against the view when it is
	 * given this same object.
	 */
	static Graphics graphics = null;
	boolean running = true;

	public static long frameDelta;
	private static boolean paused3;
	public static long animTick;

	static boolean dirty;
	public static int spacing = rateB - rateA;
	public static int stateA2;
	public static int pageIndex2;
	public static int stateB;
	public static boolean flagX;
	public static boolean dataReady;
	public static int flagZ;

	// Static data arrays
	public static final int[] buttonBounds = { 120, 28, 1, 1, 175, 39, 1, 1, 182, 28, 1, 1, 125, 78, 2, 1 };
	public static final int[] palette = { 1867231, 7526143, 1655971, 16623620, 16770473, 15041280, 9641451, 13276671, 7284633, 6414107, 14221164, 3123488, 16188744, 16748499, 13303811, 5318101, 7819254, 5844192, 2667048, 10354483, 1667345, 11119017, 14342874, 10658466, 16515189, 16735395, 16581480 };

	public static int[] buffer;
	public static int menuState;
	public static boolean animating = true;
	public static boolean[] choiceSelected = new boolean[3];

	public static boolean firstRun = true;
	static long lastTime;
	public static int frameCounter2;
	public static final int[] bonusTimes;

	public static int levelId;
	public static int pendingCount;
	public static int slotA;
	public static int slotB;
	public static byte[][] soundData;
	public static int soundIndex;
	public static int soundPos;
	public static int soundLen;
	public static int slotCount;
	public static int soundVol;
	public static int pendingIndex;
	public static int[] offsetsA;
	public static int[] offsetsB;
	public static int[] offsetsC;
	public static int[] offsetsD;
	public static int bestScore;
	public static int[] spriteIds;
	public static int[][] spriteTable;
	public static String statusText;
	public static Vector messages;
	public static final int[][] dataTable;

	public static boolean inMenu;
	public static int[] chartValues;
	public static boolean soundOn2;
	public static boolean effectsOn;
	public static String nameBuffer;
	public static int lastLevel;
	public static boolean dirty2;
	private static boolean blinkA;
	private static boolean blinkB;
	private static int viewX;
	private static int viewY;
	private static int designWidth;
	private static int designHeight;

	/**
	 * Slot i of keyCodes2 holds the device code for key slot i; bit i of keyMask marks that slot
	 * as held; keyDown and colBuffer queue up to two events per slot (1 press, -1 release, 0
	 * none).
	 */
	private static int[] keyCodes2;
	private static int keyMask;
	private static byte[] keyDown;
	private static byte[] colBuffer;
	private static int holdTime;
	private static int lastKey2;
	private static boolean longPress;
	private static int repeatTimer;
	private static int blockedMask;
	/**
	 * Indexed by sprite id; the draw helpers skip null entries.
	 */
	public static Canvas2D[] sprites2;

	public static int stateA;
	public static int menuType;
	public static int currentTile;
	public static boolean canExit;
	public static long pausedTotalMs;
	public static int progressIndex;
	public static int[] levelOrder;
	public static final int[][] levelTable;
	private static int[] levelData2;

	public static int coinCount;
	public static boolean screenReady;
	private static Player player;
	private static byte[][] soundBlobs;
	private static String[] soundTypes;
	private static int[] soundDelays;
	public static int lastSound;
	public static int keyCode;
	public static int pendingScreen;
	/**
	 * Screen stack of screen ids indexed by levelIndex2, with a per-depth flag in channelPans that
	 * is zeroed when a screen is entered.
	 */
	public static int[] channelVolumes;
	public static int[] channelPans;
	/**
	 * Millisecond countdowns; updateTimers only decrements entries whose channelMuted flag is set.
	 */
	private static long[] timers;
	private static boolean[] channelMuted;
	public static int levelIndex2;
	public static int prevStackTop;
	public static int demoMode;
	/**
	 * Argument for the deferred action kind held in demoMode: 1 set top, 2 push, 3 pop, 4 reset, 5
	 * reset to a list.
	 */
	private static int pendingArg;
	private static int[] pendingList;
	/**
	 * Rows hold a result in column 0 and a key in column 1; findInTable needs the rows sorted
	 * ascending by column 1.
	 */
	private static short[][] glyphTable;
	public static byte[][] stringTable2;
	private static String[] modeNames;
	static byte[] saveData;
	public static boolean dirty3;
	static Menu currentMenu;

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

	public static void drawSprite(int spriteId, int x, int y, int frame) {
		if (sprites2[spriteId] != null) {
			sprites2[spriteId].paintFrame(graphics, x, y, frame, Canvas2D.drawModes[0]);
		}
	}

	/**
	 * The frame comes from tick modulo the sheet's frame count, so tick 10 on a 4-frame sheet
	 * shows frame 2, which getFrame turns into an offset.
	 */
	public static void drawSpriteFrame(int spriteId, int sheetId, long tick, int x, int y) {
		if (sprites2[spriteId] != null) {
			int frame = (int)(tick % (long)sprites2[spriteId].getFrameCount(sheetId));
			int offset = sprites2[spriteId].getFrame(sheetId, frame);
			sprites2[spriteId].paintAnimFrame(graphics, sheetId, offset, x, y, Canvas2D.drawModes[0]);
		}
	}

	/**
	 * Soft keys are drawn only when pendingScreen equals the current screen id. An argument of -1
	 * skips that side; right key 6 and left key 421 draw a sprite in place of text.
	 */
	public static void drawSoftKeys(int leftKey, int rightKey) {
		if (pendingScreen != keyCode)
			return;
		int index = 0;

		if (rightKey != -1) {
			int coinColor = coinCount;
			// Blinking alternates colour 9 on ticks 0 and 1 and colour 10 on ticks 2 and 3 of each
			// group of four; dirty2 is set so the redraw continues.
			if (blinkB) {
				if (animTick % 4L < 2L)
					coinColor = 9;
				else
					coinColor = 10;
				dirty2 = true;
			}

			if (rightKey == 6) {
				index = 0;
				drawSoftKeyLabel(290, 50, coinColor);
				drawSprite(2, rightKey, 325, 458);
			} else {
				// The label is anchored to the right edge: text 40 pixels wide gives width 48 and
				// a label at x 272.
				int width = measureWidth(decodeString(rightKey), 4128) + 8;
				if (keyCode == 2) {
					drawSoftKeyLabel(320 - width, width + 5, coinColor);
					wrapLines(decodeString(rightKey), 316, 460, coinColor + 4128, index);
				} else {
					drawSoftKeyLabel(320 - width, width, coinColor);
					wrapLines(decodeString(rightKey), 316, 460, coinColor + 4128, index);
				}
			}
		}

		if (leftKey != -1) {
			int coinColor = coinCount;
			if (blinkA) {
				if (animTick % 4L < 2L)
					coinColor = 9;
				else
					coinColor = 10;
				dirty2 = true;
			}
			int labelWidth = measureWidth(decodeString(leftKey), 4096);
			if (leftKey == 421) {
				drawSoftKeyLabel(1, 29, coinColor);
				drawSprite(103, 72, 18, 459);
				return;
			}
			// The left label's width is the text width plus 9.
			drawSoftKeyLabel(1, labelWidth + 8 + 1, coinColor);
			wrapLines(decodeString(leftKey), 14, 461, coinColor + 4096 + 2, index);
		}
	}

	/**
	 * Labels sit at a fixed y of 452, 28 pixels high, and are 20 pixels wider than the width
	 * passed in.
	 */
	private static void drawSoftKeyLabel(int x, int width, int color) {
		GameScreen.drawButton(graphics, color, bonusTimes, x, 452, width + 20, 28, false);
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
			colBuffer[i] = 0;
			keyDown[i] = 0;
		}
	}

	/**
	 * Codes 19 to 23 are mapped to -1 to -5 so both code sets hit the same keyCodes2 entries. Key
	 * 4 is ignored on screen 0 and otherwise recorded as 35. Key 6 pauses the MIDlet but is still
	 * recorded. lastKey2 keeps the first key that is still down.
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
			int code = key;
			setKeyState(true, findKeyIndex(code));
			if (lastKey2 == 0) {
				lastKey2 = code;
			}
		}
	}

	/**
	 * The first event goes to keyDown and the second to colBuffer. A third event overwrites both,
	 * so press, release, press ends as keyDown -1 and colBuffer 1. A negative index is ignored.
	 */
	private static void setKeyState(boolean pressed, int index) {
		if (index >= 0) {
			if (keyDown[index] == 0) {
				keyDown[index] = (byte)(pressed ? 1 : -1);
			} else if (colBuffer[index] == 0) {
				colBuffer[index] = (byte)(pressed ? 1 : -1);
			} else if (pressed) {
				colBuffer[index] = 1;
				keyDown[index] = -1;
			} else {
				keyDown[index] = 1;
				colBuffer[index] = -1;
			}
		}
	}

	/**
	 * Returns -1 for codes not in the table, and setKeyState ignores that.
	 */
	private static int findKeyIndex(int code) {
		for (int i = 0; i < 19; i++) {
			if (keyCodes2[i] == code) {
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
				requestScreenReplace(13);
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
				if (GameScreens.isRunning() && canExit && !inMenu && !paused3) {
					if (keyCode != 13 && keyCode != 2 && keyCode != 70 && screenReady) {
						requestScreenReplace(13);
					}
				} else if (keyCode == 13) {
					pageIndex2 = 5;
					loadRecentScores();
					int level = 2;
					frameCounter2 = level;
					requestScreenClear(0);
				}
			} else {
				((MIDlet) GloftBRC3.instance).notifyPaused();
			}
		}

		int code = key;
		setKeyState(false, findKeyIndex(code));
		if (lastKey2 == code) {
			lastKey2 = 0;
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
			if (colBuffer[i] == -1 && keyDown[i] != 1) {
				releaseKeyMask(1 << i);
				colBuffer[i] = 0;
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
		boolean justPressed;
		if (justPressed = wasKeyJustPressed(mask)) {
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
		repeatTimer = (int)((long)repeatTimer - frameDelta);
		return false;
	}

	/**
	 * Bits in blockedMask always read as not pressed. A true result also clears currentMenu.
	 */
	public static boolean wasKeyJustPressed(int mask) {
		if ((blockedMask & mask) != 0) {
			return false;
		}
		boolean pressed;
		if (pressed = (keyMask & mask) != 0) {
			currentMenu = null;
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
				lastLevel = currentTile;
				requestScreenPush(61);
				return;
			}
			if (!isFirstRun()) {
				shiftScoreHistory();
				syncRecordStore(true);
			}
			choiceSelected[menuType] = true;
			requestScreenPush(44);
		} else {
			if (progressIndex < 2) {
				progressIndex++;
				selectCategory(levelId = levelOrder[progressIndex]);
				screenReady = false;
				int phase = 4;
				frameCounter2 = phase;
				requestScreenPush(0);
				return;
			}
			choiceSelected[menuType] = true;
			requestScreenPush(45);
		}
	}

	public static void resetMenuColor() {
		coinCount = 0;
	}

	/**
	 * coinCount starts at currentTile and becomes 5 for stateA 2 or for stateA 1 with menuType 1,
	 * and 6 for stateA 3 or for stateA 1 with menuType 2; the two cases cannot both hold.
	 */
	public static void updateMenuColor() {
		coinCount = currentTile;
		int fiveFlag = (stateA == 2 || stateA == 1 && menuType == 1) ? 1 : 0;
		int sixFlag = (stateA == 3 || stateA == 1 && menuType == 2) ? 1 : 0;

		if (fiveFlag != 0) coinCount = 5;
		if (sixFlag != 0) coinCount = 6;
	}

	/**
	 * Returns the same colour as updateMenuColor but leaves coinCount at currentTile.
	 */
	public static int computeMenuColor() {
		coinCount = currentTile;
		int fiveFlag = (stateA == 2 || stateA == 1 && menuType == 1) ? 1 : 0;
		int sixFlag = (stateA == 3 || stateA == 1 && menuType == 2) ? 1 : 0;

		if (fiveFlag != 0) {
			return 5;
		}
		if (sixFlag != 0) {
			return 6;
		}
		return currentTile;
	}

	/**
	 * The id is read from the even entries of levelData2. Rows 0 to 4 are searched as pairs, and a
	 * match sets the category to the row number. Rows 5 and 6 are searched as triples, and a match
	 * takes the category from the third field. If no row matches, currentTile is left unchanged.
	 */
	public static void selectCategory(int index) {
		int id = levelData2[index << 1];
		for (int cat = 0; cat < 5; cat++) {
			for (int item = 0; item < levelTable[cat].length / 2; item++) {
				if (id == levelTable[cat][item << 1]) {
					currentTile = cat;
					return;
				}
			}
		}
		for (int cat = 5; cat < 7; cat++) {
			for (int item = 0; item < levelTable[cat].length / 3; item++) {
				if (id == levelTable[cat][item * 3]) {
					currentTile = levelTable[cat][item * 3 + 2];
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
		// 400 is Player.STARTED.
		if (player.getState() == 400) {
			return true;
		}
		return false;
	}

	public static void playSoundEffect(int id) {
		if (!soundOn2) {
			return;
		}
		playSound(id);
	}

	public static void playSoundTrack(int track, int volume) {
		if (!effectsOn) {
			return;
		}
		playSound(track);
	}

	/**
	 * Sound 20 never plays. The player is reused only for a repeat of the same sound; otherwise
	 * the old one is closed and a new one is realized and prefetched. lastSound is updated even
	 * when creation failed. The 50 ms sleep blocks the calling thread.
	 */
	private static void playSound(int soundId) {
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
			channelMuted[i] = false;
		}
	}

	/**
	 * Active timers are clamped at zero: a timer at 30 with frameDelta 50 ends at 0, not -20.
	 */
	public static void updateTimers() {
		for (int i = 0; i < timers.length; i++) {
			if (channelMuted[i]) {
				timers[i] -= frameDelta;
				if (timers[i] < 0L) {
					timers[i] = 0L;
				}
			}
		}
	}

	public static void startTimer(int index, int duration) {
		channelMuted[index] = true;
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

	public static int getStackFlag() {
		return channelPans[levelIndex2];
	}

	public static void clearStackFlag() {
		channelPans[levelIndex2] = 0;
	}

	public static void clearPendingAction() {
		demoMode = 0;
	}

	/**
	 * The request methods only record the action; applyPendingAction carries it out later. Push,
	 * replace and back also set dirty3; clear and list do not.
	 */
	public static void requestScreenPush(int pendingArg) {
		demoMode = 1;
		GameState.pendingArg = pendingArg;
		dirty3 = true;
	}

	public static void requestScreenReplace(int pendingArg) {
		demoMode = 2;
		GameState.pendingArg = pendingArg;
		dirty3 = true;
	}

	/**
	 * Leaving screens 10, 12 or 51 releases Canvas2D slots 0 and 2 before the pop is queued.
	 */
	public static void requestBack() {
		if (keyCode == 10 || keyCode == 12 || keyCode == 51) {
			Canvas2D.release(0);
			Canvas2D.release(2);
		}
		demoMode = 3;
		dirty3 = true;
	}

	public static void requestScreenClear(int pendingArg) {
		demoMode = 4;
		GameState.pendingArg = pendingArg;
	}

	public static void requestScreenList(int[] pendingList) {
		demoMode = 5;
		GameState.pendingList = pendingList;
	}

	/**
	 * At most one action kind runs per call. Afterwards demoMode is reset and prevStackTop records
	 * the new depth.
	 */
	public static void applyPendingAction() {
		if (demoMode != 0) {
			clearKeys();
		}

		if (demoMode == 1) {
			setScreen(pendingArg);
		}

		if (demoMode == 2) {
			pushScreen(pendingArg);
		}

		if (demoMode == 3) {
			popScreen();
		}

		if (demoMode == 4) {
			resetStack(pendingArg);
		}

		if (demoMode == 5) {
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

		demoMode = 0;
		prevStackTop = levelIndex2;
	}

	/**
	 * Replaces the id at the current depth without changing the depth.
	 */
	private static void setScreen(int keyCode) {
		GameState.keyCode = keyCode;
		channelVolumes[levelIndex2] = GameState.keyCode;
		channelPans[levelIndex2] = 0;
		GameScreen.enterScene();
		pausedTotalMs = System.currentTimeMillis();
	}

	/**
	 * Asking for the current screen again does nothing; otherwise the stack grows by one.
	 */
	private static void pushScreen(int keyCode) {
		if (GameState.keyCode == keyCode) {
			return;
		}
		GameState.keyCode = keyCode;
		levelIndex2++;
		channelVolumes[levelIndex2] = GameState.keyCode;
		channelPans[levelIndex2] = 0;
		GameScreen.enterScene();
		pausedTotalMs = System.currentTimeMillis();
	}

	/**
	 * Popping does not call enterScene; it only sets dirty3 so the screen below is redrawn.
	 */
	private static void popScreen() {
		levelIndex2--;
		keyCode = channelVolumes[levelIndex2];
		dirty3 = true;
	}

	/**
	 * handleStateChange runs at every depth, including the base, before setScreen puts target at
	 * depth 0.
	 */
	private static void resetStack(int target) {
		while (levelIndex2 >= 0) {
			GameScreen.handleStateChange();
			if (levelIndex2 == 0)
				break;
			popScreen();
		}
		setScreen(target);
	}

	/**
	 * Renders the screen one level down, then restores the top, and returns the lower screen's id.
	 */
	public static int popScreenId() {
		levelIndex2--;
		int id = keyCode = channelVolumes[levelIndex2];
		GameScreen.renderScreen();
		levelIndex2++;
		keyCode = channelVolumes[levelIndex2];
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
		if (stringTable2 == null || stringTable2[index] == null)
			return null;
		try {
			String text = new String(stringTable2[index], 0,
					stringTable2[index].length, "UTF-8");
			return text;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Only the first match is replaced: replaceFirst("a#b#", "#", "X") gives "aXb#".
	 */
	public static String replaceFirst(String text, String target, String replacement) {
		int indexOf;
		if ((indexOf = text.indexOf(target)) < 0) {
			return text;
		}
		String before = text.substring(0, indexOf);
		int afterIndex = indexOf + target.length();
		String tail = "";
		if (afterIndex < text.length()) {
			tail = text.substring(indexOf + target.length(), text.length());
		}
		return new StringBuffer().append(before).append(replacement).append(tail).toString();
	}

	/**
	 * The placeholders in modeNames are filled from the player name, from string 75 plus the index
	 * of the lowest chartValues entry, and from the strings indexed by save bytes 401 and 402.
	 * Because the comparison is strict, ties keep the first index, so {5, 2, 2} selects string 76.
	 */
	public static String localize(String text) {
		String withName = replaceFirst(text, modeNames[0], nameBuffer);

		int bestIndex = -1;
		int bestValue = Integer.MAX_VALUE;
		for (int idx = 0; idx < chartValues.length; idx++) {
			int value = chartValues[idx];
			if (bestValue > value) {
				bestIndex = idx;
				bestValue = value;
			}
		}

		int best = bestIndex;
		byte firstByte = saveData[401];
		byte secondByte = saveData[402];

		return replaceFirst(
				replaceFirst(
						replaceFirst(withName, modeNames[1], decodeString(best + 75)),
						modeNames[2], decodeString(firstByte + 0)),
				modeNames[3], decodeString(secondByte + 0));
	}
}

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// state exits, main menu buttons and the sum round of the game
public final class GameScreen extends Game {

	// quits/exits the current state and clears whatever variables can be
	// cleared to free space
	public static void handleStateExit() {

		// Each case frees what its state loaded before the next state starts. States that call
		// release() on sprites need those sprites to be non-null here.
		switch (Game.currentState) {

		case 0:

			if (Game.state0Pending) {

				Game.state0Pending = false;
			}

			Game.state0Active = false;

			// The menuScreen checks that follow are separate ifs, not else-ifs, so the order
			// matters if more than one could apply.
			if (Game.menuScreen == 1) {

				System.out.println("i am loading 333333333333333333333333333333333");

				if (Game.showIntroState) {

					Game.changeState(73);
					Game.introStarted = true;
				} else {

					Game.changeState(66);
				}

				Game.inputDelay = -200;

				// The device is set up for the fixed 320x480 screen that every drawing call in
				// this class assumes.
				Device.init(Game.deviceConfig,
						GloftBRC3.gameCanvas, 320, 480);

				if (Game.textBanks[1] != null) {

					Game.textBanks[1] = null;
				}
			}

			if (Game.menuScreen == 8) {

				if (Game.returnToState50) {

					Game.changeState(50);
					Game.returnToState50 = false;
				} else {

					System.out.println(" i am 555555555555555555555555555555");
					Game.changeState(66);
					Game.inputDelay = -200;
				}

			}

			if (Game.menuScreen == 2) {

				Game.idleTimer = 0;

				Game.menuFrame = 0;

				Game.menuVariant = 0;

				// drop references to free memory
				Game.mainMenuData = null;

				Game.mainMenuCache = null;

				// Claims are checked only on the first menu visit. An open claim jumps to state 59
				// before any menu opens.
				if (Game.firstMenuVisit) {

					boolean _rFC = isFirstRun();

					Game.updateClaims();

					if (Game.hasClaims()) {

						Game.changeState(59);
					} else {

						if (!_rFC) {

							Game.openMenu(67);
						}
					}

					Game.firstMenuVisit = false;

				} else if (Game.returnFromGame) {

					if (Game.lastGameMode == 5) {

						Game.openMenuPath(new int[] { 2, 41,
								42 });

						Game.menuVariant = 2;
					} else if (Game.lastGameMode == 6) {

						Game.openMenuPath(new int[] { 2, 41,
								43 });

						Game.menuVariant = 3;
					} else {

						Game.openMenuPath(new int[] { 2, 41,
								5 });
					}

					Game.returnFromGame = false;

				} else if (Game.fromTwoPlayer) {

					Game.openMenu(54);

					Game.fromTwoPlayer = false;

					Game.fromWireless = false;

				} else if (Game.fromWireless) {

					Game.openMenu(68);

					Game.fromWireless = false;

				} else if (Game.sessionCount == 0 && isFirstRun()) {

					startMessage(116, 0, 0, false);

				} else {

					Game.openMenu(2);
				}

				Game.inputDelay = -200;

				Game.menuFrame = 0;
			}

			if (Game.menuScreen == 4) {

				Game.changeState(60);
			}

			// The garbage collector runs after the nulled references so the freed data can be
			// reclaimed before the next state loads.
			System.gc();

			Thread.yield();

			return;

		case 1:
			Game.changeState(66);
			if (Game.textBanks[1] != null) {
				Game.textBanks[1] = null;
			}
			return;

		case 2:
			reset();
			return;

		case 3:
			Game.changeState(2);
			return;

		case 4:
			Game.queueState(6);
			return;

		case 5:
			Game.state5Data = null;
			Game.state5Count = 0;
			return;

		case 6:
			Game.menuScreen = 4;
			Game.changeState(0);
			return;

		case 7:
			Game.state7Value = 100;
			Game.finishState7();
			return;

		case 8:
			Game.mainSprites = null;
			Game.sideSprites = null;
			Game.state8Data = null;
			return;

		case 9:
			Game.mainSprites = null;
			Game.sideSprites = null;
			Game.effectSprites = null;
			Game.levelConfigs = null;
			Game.itemValues = null;
			Game.slotItems = null;
			Game.slotStates = null;
			Game.slotTimers = null;
			Game.cellValues = null;
			Game.itemFlags = null;
			Game.chosenSlots = null;
			return;

		case 10:
			return;

		case 11:
			return;

		case 12:
			return;

		case 13:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 14:
			Game.mainSprites = null;
			Game.state14Data = null;
			Game.state14Data2 = null;
			Game.focusedItem = -10;
			return;

		case 15:
			Game.state15Data = null;
			Game.mainSprites.release();
			Game.mainSprites = null;
			Game.sideSprites.release();
			Game.sideSprites = null;
			return;

		case 16:
			Game.mainSprites.release();
			Game.mainSprites = null;
			Game.state16Data = null;
			return;

		case 17:
			Game.mainSprites.release();
			Game.mainSprites = null;
			Game.state17Data = null;
			return;

		case 18:
			if (Game.mainSprites != null) {
				Game.mainSprites.release();
				Game.mainSprites = null;
			}
			if ((Game.menuVariant == 2 || Game.menuVariant == 1 && Game.modeOption == 1)
					&& Game.sideSprites != null) {
				Game.sideSprites.release();
				Game.sideSprites = null;
			}
			Game.state18Data = null;
			Game.focusedItem = -10;
			return;

		case 19:
			Game.state19Data = null;
			Game.state19Data4 = null;
			Game.state19Data3 = null;
			Game.state19Data2 = null;
			Game.state19Data5 = null;
			Game.mainSprites = null;
			Game.sideSprites = null;
			Game.effectSprites = null;
			return;

		case 20:
			Game.mainSprites.release();
			Game.mainSprites = null;
			return;

		case 21:
			Game.mainSprites.release();
			Game.mainSprites = null;
			Game.sideSprites.release();
			Game.sideSprites = null;
			Game.state21Data2 = null;
			Game.state21Data3 = null;
			Game.state21Data4 = null;
			Game.state21Data = null;
			return;

		case 22:
			Game.mainSprites.release();
			Game.mainSprites = null;
			Game.state22Data = null;
			Game.state22Data2 = null;
			return;

		case 23:
			Game.state23Data = null;
			Game.state23Data2 = null;
			Game.state23Data3 = null;
			return;

		case 24:
			Game.state24Data = null;
			Game.state24Data2 = null;
			Game.state24Data3 = null;
			Game.levelData = null;
			Game.levelOffsets = null;
			Utils.setBuffer((byte[]) null);
			return;

		case 25:
			return;

		case 26:
			Game.state26Data = null;
			return;

		case 27:
			Game.state27Data2 = null;
			Game.state27Data3 = null;
			Game.state27Data4 = null;
			Game.state27Data5 = null;
			Game.state27Data = null;
			return;

		case 28:
			Game.state17Data = null;
			Game.state28Data = null;
			return;

		case 29:
			Game.state29Data = null;
			Game.state29Data4 = null;
			Game.state29Data5 = null;
			Game.state29Data2 = null;
			Game.state29Data3 = null;
			return;

		case 30:
			Game.state30Data = null;
			Game.state30Data2 = null;
			Game.state30Data3 = null;
			Game.state27Data4 = null;
			Game.state27Data5 = null;
			return;

		case 31:
			return;

		case 32:
			Game.state32Data = null;
			Game.state32Data2 = null;
			Game.state32Data3 = null;
			Game.state32Data4 = null;
			return;

		case 33:
			Game.state33Data = null;
			Game.state33Data2 = null;
			Game.state33Data3 = null;
			return;

		case 34:
			Game.state34Data = null;
			Game.state34Data4 = null;
			Game.state34Data2 = null;
			Game.state34Data3 = null;
			Game.state34Data5 = null;
			return;

		case 35:
			Game.state35Data = null;
			Game.state35Data2 = null;
			Game.mainSprites.release();
			Game.mainSprites = null;
			return;

		case 36:
			return;

		case 37:
			Game.state37Data = null;
			Game.state37Data2 = null;
			Game.state37Data3 = null;
			Game.state37Data4 = null;
			return;

		case 38:
			Game.state38Data = null;
			return;

		case 39:
			Game.state39Data3 = null;
			Game.state39Data = null;
			Game.state39Data2 = null;
			Game.state39Data3 = null;
			Game.state39Data4 = null;
			return;

		case 40:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 41:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 42:
			return;

		case 43:
			return;

		case 44:
			return;

		case 45:
			return;

		case 46:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 47:
			Overlay.release();
			return;

		case 48:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 49:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 50:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 51:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 52:
			Game.clearButtons();
			Game.buttonPressed = false;
			return;

		case 53:
			return;

		case 54:
			return;

		case 55:
			return;

		case 56:
			return;

		case 57:
			return;

		case 58:
			return;

		case 59:
			return;

		case 60:
			return;

		case 61:
			return;

		case 62:
			Game.state62Data = null;
			return;

		case 63:
			Game.state63Data = null;
			Game.state63Data2 = null;
			Game.state63Data3 = null;
			return;

		case 64:
			Game.state64Data = null;
			Game.state64Data2 = null;
			return;

		case 65:
			return;

		case 66:
			return;

		case 67:
			return;

		case 68:
			return;

		case 69:
			return;

		case 70:
			return;

		case 71:
			Game.releaseState71();
			return;

		case 72:
			return;

		case 73:
			Game.releaseState73();
			break;

		default:
			break;
		}

	}

	// inits and loads what needs to be loaded, reset counters, etc...
	// should be called once for every new game
	public static void startGame() {

		Game.resetSession();

		load(Game.menuItems, Game.menuValues);

		resetMenu();

		Game.menuInitialized = true;

		// reset sliders
		Game.menuItems[1][2] = isFirstRun() == false ? 1 : 0;

		Game.sliders[0][2] = isFirstRun() == false ? 1 : 0;

		Game.setupSliders(0, 0);

		Game.menuScroll = 0;

		Game.menuValues[9] = 0;

		Game.applySettings();

		// count the active sliders
		Game.sliderCount = 0;

		// A slider counts as active when its column 1 equals 1.
		for (int i = 0; i < Game.sliders.length; i++) {

			if (Game.sliders[i][1] == 1) {

				Game.sliderCount++;
			}
		}

		Game.clearButtons();

		buildMenuButtons();
	}

	// reseting variables of game screen
	public static void reset() {

		Game.clearButtons();

		Game.pressedButton = null;

		Game.buttonPressed = false;
	}

	// builds the menu buttons depending on available screen space
	public static void buildMenuButtons() {

		Game.addButton(0 , 91 , 175 , 34 , 0 , true);

		Game.addButton(0 , 136 , 175 , 34 , 1 , true);

		int _c = 0 , yPos = 0 , ySpacing = 0 , _hght = 0 , m_W = 0;

		// Each layout sets the entry count in menuLayout[2] along with the matching buttons;
		// menuLayout[1] grows with the number of entries.
		if (Device.isTallLayout() && Game.layoutMode == 1) {

			// number of menu entries
			Game.menuLayout[2] = 5;

			Game.menuLayout[1] = 200;

			Game.addButton(0 , 185 , 150 , 23 , 0 ,
					false);

			Game.addButton(0 , 225 , 150 , 23 , 1 ,
					false);

			Game.addButton(0 , 324 , 150 , 23 , 2 ,
					false);

			Game.addButton(0 , 364 , 150 , 23 , 3 ,
					false);

			Game.addButton(0 , 404 , 150 , 23 , 4 ,
					false);

		} else if (Device.isMediumLayout()) {

			// number of menu entries
			Game.menuLayout[2] = 4;

			Game.menuLayout[1] = 140;

			// where the item draws on screen
			yPos = 181;

			// width of the item
			m_W = 150;

			// next option distance between options
			ySpacing = 35;

			// height of the item
			_hght = 30;

			_c = 0;

			Game.addButton(0 , yPos , m_W , _hght , _c ,
					false);
			_c++;
			yPos += ySpacing;

			Game.addButton(0 , yPos , m_W , _hght , _c ,
					false);
			_c++;
			yPos += ySpacing;

			Game.addButton(0 , yPos , m_W , _hght , _c ,
					false);
			yPos += ySpacing;

			// This button gets id 4 rather than 3, so the exit action keeps the same id in every
			// layout.
			Game.addButton(0 , yPos , m_W , _hght , 4 ,
					false);

		} else {

			// where the item draws on screen
			yPos = 180;

			// width of the item
			m_W = 150;

			// height of the item
			_hght = 30;

			_c = 0;

			Game.addButton(0 , yPos , m_W , _hght , _c ,
					false);

			Game.addButton(0 , yPos + 67 , m_W , _hght , 4 ,
					false);

			Game.addButton(0 , yPos + 34 , m_W , _hght , 1 ,
					false);

			// number of menu entries
			Game.menuLayout[2] = 3;

			Game.menuLayout[1] = 100;

		}

		// back button, same place for all
		Game.addButton(275,
				450 , 45 , 30 , 202 , false);

		Game.buttonHeld = false;

		Game.buttonPressed = false;

		Game.buttonsReady = true;

		Game.pressedButton = null;

	}

	// return the status of a tapping on the screen area
	public static boolean isTouchReady() {

		// A tap counts only once the input delay has run out and the touch is in phase 0.
		if (Game.inputDelay == 0 && Game.isPressed(263184)
				&& Game.touchPhase == 0) {

			return true;
		}

		return false;
	}

	// unselects every item except the selected one
	public static void clearOtherSelections(int[][] toast , int selected,
			int sizeW) {

		for (int i = 0; i < toast.length; i++) {

			if (i != selected) {

				toast[i][4] = 0;
			}
		}
	}

	/**
	 * 
	 * draws one button with its border, fill and lower half colours
	 * 
	 * @param gToDrawOn the graphics to draw on
	 * @param nr the index of the colour set in btn
	 * @param btn the colours of the buttons, three per button
	 * @param _xPos the x pos of the item to draw
	 * @param _yPos the y pos of the item to draw
	 * @param _imgW the width of the button
	 * @param _imgH the height of the button
	 * @param selected whether the button is drawn rounded and highlighted
	 * 
	 */
	public static void drawButton(Graphics gToDrawOn , int nr , int[] btn ,
			int _xPos , int _yPos , int _imgW , int _imgH , boolean selected) {

		if (!selected) {

			Canvas2D.setColor(gToDrawOn ,
					btn[(nr * 3) + 1]);

			Canvas2D.fillRect(gToDrawOn , _xPos , _yPos , _imgW , _imgH);

			Canvas2D.setColor(gToDrawOn ,
					btn[(nr * 3) + 2]);

			// The lower half is filled over the first fill to make a two-tone button; >>1 halves
			// the height.
			Canvas2D
					.fillRect(gToDrawOn , _xPos , _yPos + ( _imgH >> 1) , _imgW ,
							_imgH >> 1);

			Canvas2D.setColor(gToDrawOn ,
					btn[(nr * 3) + 0]);

			Canvas2D.drawRect(gToDrawOn , _xPos , _yPos , _imgW , _imgH - 1);

		} else {

			Canvas2D.setColor(gToDrawOn ,
					btn[(nr * 3) + 1]);

			Canvas2D
					.fillRoundRect(gToDrawOn , _xPos , _yPos , _imgW , _imgH , 4 , 4);

			Canvas2D.setColor(gToDrawOn ,
					btn[(nr * 3) + 2]);

			// Clipping to the lower half lets the second rounded fill colour only that half while
			// keeping the rounded corners.
			Canvas2D.setClip(gToDrawOn , _xPos , _yPos + ( _imgH >> 1) , _imgW , _imgH >> 1);

			Canvas2D
					.fillRoundRect(gToDrawOn , _xPos , _yPos , _imgW , _imgH , 4 , 4);

			// reset clip
			Canvas2D.setClip(gToDrawOn , 0 , 0 , 320 , 480);

			Canvas2D.setColor(gToDrawOn ,
					btn[(nr * 3) + 0]);

			Canvas2D.drawRoundRect(gToDrawOn , _xPos , _yPos , _imgW - 1 , _imgH - 1 , 4 , 4);

			// Only the highlight colour set gets the white line, and it is drawn on Game.graphics,
			// not on gToDrawOn.
			if (btn == Game.highlightButtonColors) {

				// x , y, x1, y2
				Canvas2D.setColor(Game.graphics ,
						16777215);

				Canvas2D
						.drawLine(Game.graphics , _xPos + 2 , _yPos + 2 ,
								_xPos + _imgW - 2 , _yPos + 2);
				return;
			}
		}
	}

	public static void drawBackground(int imgNr) {

		// Each background takes two entries in backgroundImages, so image n reads entries 2n and
		// 2n+1.
		drawImage(Game.graphics , 0 , 0 ,
				320 , 480 , 32 ,
				Game.backgroundImages[imgNr << 1] , Game.backgroundImages[(imgNr << 1) + 1] , 0);
	}

	// returns the slot of the selected item, counting only filled slots
	public static int findSelectedSlot() {

		int result = -1;

		// result counts filled slots seen so far, so the returned slot holds the selectedIndex-th
		// filled item; e.g. slots {-1,4,2} with selectedIndex 1 return slot 2.
		for (int i = 0; i < 9; i++) {

			if (GameScreen.slotItems[i] >= 0) {

				result++;
			}

			if (result == GameScreen.selectedIndex) {

				return i;
			}
		}

		// Falls back to slot 0 when fewer filled slots exist than selectedIndex + 1.
		return 0;
	}

	public static void setResult(int result) {

		GameScreen.roundResult = result;

		if (result == 1) {

			GameScreen.correctCount++;
		}

		// Phase 3 is the result display; drawRoundInfo switches to the "=", "<" or ">" text once
		// this is set.
		GameScreen.roundPhase = 3;

		GameScreen.resultTimer = 0;
	}

	// checks whether some of the numbers, starting at crtInd, add up to the target
	public static boolean canReachSum(int crtInd, int[] nr, int sum) {

		// t and i advance together, so t runs from crtInd and the loop stops after nr.length
		// steps; any crtInd other than 0 makes nr[t] read past the end before i reaches the end.
		for (int t = crtInd, i = 0; i < nr.length;) {

			if (sum + nr[t] == GameScreen.targetSum) {

				return true;
			}

			// Only a partial sum still below the target can grow, so a number that overshoots is
			// skipped and its branch is not explored.
			if (sum + nr[t] < GameScreen.targetSum) {

				if (nr.length <= 1) {

					return false;
				}

				// The recursion works on a copy without the taken number, so each value is used at
				// most once; e.g. nr {3,5,2} with target 7 takes 5, recurses on {3,2} and finds
				// 5+2.
				int[] nr1 = new int[nr.length - 1];

				for (int k = 0 , j2 = 0; k < nr.length; k++) {

					if (k != t) {

						nr1[j2] = nr[k];

						j2++;
					}
				}

				// Recursion restarts at index 0 of the smaller array, so each level tries every
				// remaining number in turn.
				if (canReachSum(0 , nr1 , sum + nr[t])) {

					return true;
				}
			}

			t++;

			i++;
		}

		return false;
	}

	public static void startRound() {

		GameScreen.roundTime = 0L;
		GameScreen.chosenSprites = null;

		GameScreen.chosenSprites = new Vector<Object>();

		GameScreen.currentSum = 0;

		GameScreen.itemValues = new int[6];
		GameScreen.chosenSlots = new int[2][6];
		GameScreen.chosenSlots[1][0] = -1;

		GameScreen.itemFlags = new int[6];
		GameScreen.slotStates = new int[9];
		GameScreen.slotTimers = new int[9];

		GameScreen.targetSum = Utils.random(GameScreen.levelConfigs[GameScreen.levelIndex][0], GameScreen.levelConfigs[GameScreen.levelIndex][1]);
		GameScreen.itemCount = GameScreen.levelConfigs[GameScreen.levelIndex][2];
		GameScreen.addendCount = GameScreen.levelConfigs[GameScreen.levelIndex][3];
		// The time limit is column 7 of the level row times 500; e.g. 20 gives 10000.
		GameScreen.timeLimit = GameScreen.levelConfigs[GameScreen.levelIndex][7] * 500;

		GameScreen.cellValues = new int[10];

		GameScreen.roundStep = 0;

		GameScreen.selectedIndex = GameScreens.pickStartIndex(GameScreen.itemCount);
		GameScreen.roundPhase = 2;
		GameScreen.equationText = "";

		// split the target sum into the addends of the solution
		int h = GameScreen.targetSum;

		// The first addendCount-1 addends are random, and the last takes whatever is left of the
		// target.
		for (int i = 1; i <= GameScreen.addendCount; i++) {

			if (i < GameScreen.addendCount) {

				// The upper bound leaves at least 1 for every addend still to come, so none of
				// them can be 0; e.g. target 10 with 3 addends draws the first from 1..8.
				GameScreen.itemValues[i - 1] = Utils.random(1,
						(h - (GameScreen.addendCount - i)));

				h -= GameScreen.itemValues[i - 1];

				GameScreen.equationText = new StringBuffer().append(GameScreen.equationText).append(GameScreen.itemValues[i - 1]).append("+").toString();

			} else {

				GameScreen.itemValues[i - 1] = h;

				GameScreen.equationText = new StringBuffer().append(GameScreen.equationText).append("").append(GameScreen.itemValues[i - 1]).append("=").append(GameScreen.targetSum).toString();

			}

		}

		// fill the remaining items depending on the level flags
		for (int i = GameScreen.addendCount; i < GameScreen.itemCount; i++) {

			byte flag;

			// The level row holds one flag per extra item from column 4 on, so the first decoy
			// reads column 4 and the next one column 5.
			if ((flag = GameScreen.levelConfigs[GameScreen.levelIndex][4 + i - GameScreen.addendCount]) == 0) {

				// Flag 0 gives a decoy below the target, so the decoy alone never equals the sum.
				GameScreen.itemValues[i] = Utils.random(1, GameScreen.targetSum - 1);

			} else {

				if (flag > 0 && flag < 6) {

					// Flags 1..5 cap the decoy at flag sixths of the target; e.g. flag 3 with
					// target 12 draws from 1..6.
					GameScreen.itemValues[i] = Utils.random(1, (flag * GameScreen.targetSum) / 6);

				} else {

					// Flag 6 makes the decoy equal to the target. Any other flag leaves the value
					// at 0 from the fresh array.
					if (flag == 6) {

						GameScreen.itemValues[i] = GameScreen.targetSum;
					}
				}
			}
		}

		// Slots must be shuffled before the sprites are built, because the loop below walks
		// slotItems to place them.
		shuffleSlots(GameScreen.itemCount);

		GameScreen.mainSprites.release();

		int curr = 0;

		for (int i = 0; i < GameScreen.slotItems.length; i++) {

			if (GameScreen.slotItems[i] >= 0) {

				// The sprite of slot i gets a cell from findOrAssignSlot for its value, so items
				// with equal values share one cell.
				GameScreen.mainSprites.add(i, findOrAssignSlot(GameScreen.itemValues[GameScreen.slotItems[i]]), GameScreen.itemValues[GameScreen.slotItems[i]], curr);

				curr++;
			}

		}
	}

	// puts the n items into random free slots
	private static void shuffleSlots(int n) {

		GameScreen.slotItems = new int[9];

		for (int i = 0; i < GameScreen.slotItems.length; i++) {

			GameScreen.slotItems[i] = -1;
		}

		for (int i = 0; i < n; i++) {

			int min = 0;
			int max = 8;

			int j;

			// Rejection sampling keeps drawing until an empty slot turns up. It only ends if n is
			// at most 9, the number of slots.
			do {

				j = Utils.random(min, max);

			} while (GameScreen.slotItems[j] >= 0);

			// Each slot holds the index of the item in itemValues, or -1 when the slot is empty.
			GameScreen.slotItems[j] = i;
		}
	}

	public static int findOrAssignSlot(int slotNr) {

		// A value that is already placed reuses its cell, so each distinct value gets only one
		// cell.
		for (int i = 0; i < GameScreen.cellValues.length; i++) {

			if (GameScreen.cellValues[i] == slotNr) {

				return i;
			}
		}

		int freeSpace;

		do {

			freeSpace = Utils.random(0, 9);

		} while (GameScreen.cellValues[freeSpace] > 0);

		GameScreen.cellValues[freeSpace] = slotNr;

		return freeSpace;
	}

	public static SpriteActor findItemById(int id) {

		for (int i = 0; i < GameScreen.mainSprites.items.size(); i++) {

			SpriteActor anim = (SpriteActor) GameScreen.mainSprites
					.items.elementAt(i);

			if (id == anim.timer) {

				return anim;
			}
		}

		return null;
	}

	private static void drawRoundInfo() {

		drawHeader();

		GameScreens.drawTimeLeft(-1, -1);

		GameScreens.drawStatusBar();

		String s = "";

		// Only the first empty entry in the chosen row builds the text, so the loop breaks after
		// one entry.
		for (int i = 0; i < GameScreen.chosenSlots[1].length; i++) {

			if (GameScreen.chosenSlots[1][i] == -1) {

				if (GameScreen.roundPhase == 3) {

					if (GameScreen.roundResult == 1 || GameScreen.roundResult == 0) {

						s = new StringBuffer().append(s).append("= ").append(GameScreen.targetSum).toString();

					} else if (GameScreen.currentSum < GameScreen.targetSum) {

						s = new StringBuffer().append(s).append("< ").append(GameScreen.targetSum).toString();

					} else {

						s = new StringBuffer().append(s).append("> ").append(GameScreen.targetSum).toString();
					}

				} else {

					if (i == 0) {

						s = new StringBuffer().append(s).append("|0?|4 = ").append(GameScreen.targetSum)
								.toString();

					} else {

						s = new StringBuffer().append(s).append("+ |0?|4 = ").append(GameScreen.targetSum)
								.toString();
					}

				}

				break;
			}
		}

		if (GameScreen.boardVisible) {

			if ( GameScreen.roundPhase == 3 && GameScreen.roundResult == -1 ) {

				GameScreen.drawText( GameScreen.equationText , 160 , 180 ,
						20496 , 0 );
			}

			String temp = new StringBuffer().append(GameScreen.getText(514)).append(GameScreen.targetSum).append("|4.").toString();
			GameScreens.drawLabelAt(temp , 220 , false);

			for (int i = 0; i < GameScreen.mainSprites.items.size(); i++) {

				SpriteActor anim = (SpriteActor) GameScreen.mainSprites
						.items.elementAt(i);

				int slotNr = anim.timer;

				if (GameScreen.slotItems[slotNr] >= 0 && GameScreen.slotStates[slotNr] < 3) {

					anim.update();
				}

			}

			GameScreen.effectSprites.draw();

			// width of the second row of chosen items, 0 while they fit in one row
			int x = 0;

			if (GameScreen.chosenSprites.size() == 0) {

				GameScreen.drawText(s , 160 , 86 ,
						20496 , 0);

			} else {

				// measure the text without drawing it
				GameScreen.textDrawEnabled = false;
				// With drawing turned off, drawText only fills textWidth, and the width is read on
				// the next line before drawing is turned back on.
				GameScreen.drawText(s , 0 , 0 , 20480 , 0);

				int x2 = GameScreen.textWidth + 4;

				GameScreen.textDrawEnabled = true;

				int totalW;

				if (GameScreen.chosenSprites.size() <= 3) {

					// Each chosen sprite is 31 wide with 18 between them; e.g. 2 sprites with text
					// width 40 give 2*31 + 18 + 44 = 124.
					totalW = GameScreen.chosenSprites.size() * 31 + (GameScreen.chosenSprites.size() - 1) * 18 + x2;

				} else {

					// From four chosen items on, the first row holds three sprites, 3*31 + 2*18 =
					// 129, and the rest wrap to a second row whose width goes in x.
					totalW = 129;

					x = 18 + (GameScreen.chosenSprites.size() - 3) * 31
							+ (GameScreen.chosenSprites.size() - 3 - 1) * 18 + x2;
				}

				int times = GameScreen.chosenSprites.size() <= 3 ? GameScreen.chosenSprites.size() : 3;

				int k = (320 - totalW) / 2;

				for (int i = 0; i < times; i++) {

					SpriteActor anim = (SpriteActor) GameScreen.chosenSprites
							.elementAt(i);

					anim.posY = 90;
					// posX seems to be the sprite centre: left edge k plus half the width of 31.
					anim.posX = k + 15 + 1;

					anim.draw();

					k += 31;

					if (i < times - 1) {

						GameScreen.drawText("+" , k + 9 , 86 ,
								20496 , 0);

						k += 18;
					}

				}

				if (x == 0) {

					GameScreen.drawText(s , k + 4 , 86 , 20480 , 0);

				} else {

					k = (320 - x) / 2;

					for (int j = 3; j < GameScreen.chosenSprites.size(); j++) {

						if (j <= GameScreen.chosenSprites.size() - 1) {

							GameScreen.drawText("+" , k ,
									131 , 20480 , 0);

							k += 14;
						}

						SpriteActor anim = (SpriteActor) GameScreen.chosenSprites
								.elementAt(j);

						anim.posY = 135;
						anim.posX = k + 15 + 1;

						anim.draw();

						k += 31;
					}

					GameScreen.drawText(s , k + 4 , 131 , 20480 , 0);

				}

			}

			if (GameScreen.roundPhase == 2) {

				// findItemById returns null when no sprite carries that slot, and this line would
				// then throw, so a filled slot must be selected while in phase 2.
				GameScreen.drawSprite( 103 , 25 , GameScreen.selectionMarker ,
						findItemById(findSelectedSlot()).startX , 280);
			}

		}

		GameScreen.graphics.setColor(0xff0000);

		// items being removed disappear after a few frames
		for (int i = 0; i < GameScreen.slotStates.length; i++) {

			// States 1 and 2 mark an item that is leaving; after 5 frames it moves to 3, and
			// drawRoundInfo stops updating sprites in state 3.
			if (GameScreen.slotStates[i] > 0 && GameScreen.slotStates[i] < 3) {

				GameScreen.slotTimers[i]++;

				if (GameScreen.slotTimers[i] >= 5) {

					GameScreen.slotStates[i] = 3;
				}
			}
		}
	}

	private static void loadData() {

		GameScreen.levelData = (byte[]) Game.loadedResources[0];

		Utils.setBuffer(GameScreen.levelData);
		GameScreen.levelCount = Utils.readInt();

		GameScreen.levelOffsets = new int[GameScreen.levelCount];

		for (int i = 0; i < GameScreen.levelOffsets.length; i++) {

			GameScreen.levelOffsets[i] = Utils.readInt();
		}

		// Setting currentLevel to -1 makes sure it cannot match any real level before loadLevel
		// runs.
		GameScreen.currentLevel = -1;

		loadLevel();
	}

	// reads a signed little endian short
	private static int readShort(byte[] buf, int offset) {
		// Byte offset+1 is the high byte and keeps its sign, offset is the low byte masked to
		// 0..255; e.g. bytes {0x34, 0xFF} give 0xFF34 sign-extended, which is -204.
		return buf[offset + 1] << 8 | buf[offset] & 0xFF;
	}
}

/**
 * Sets up, animates and draws a series of small puzzle rounds that all work through static state
 * inherited from GameState, such as gameMode, playerCount, tokenValues, slotCursor, optionValues
 * and the actor pool spriteSheetA. Each round has a setup method that reads a parameter row from
 * dataCache or a level table by level index, randomizes its content with MathUtil.randomRange and
 * fills those fields. A matching draw method renders from those fields each frame, mostly only
 * once introDone is set. Maze rounds build their cells with carveMaze and measure routes with
 * findPath and tracePath, which share cells, path and pathStack. End-of-round scoring must run
 * computeSpeedRating, then computeComments, then computeRank, because each reads fields the one
 * before it writes, and computeRank updates saveData.
 */
public final class StageLoader extends GameState {
	/**
	 * Builds a caravan round from the level's parameter row: camels spaced 320 px apart, four egg
	 * slots on each camel, some eggs with distinct looks, plain fillers in the free slots, an end
	 * piece at each side, and the token list for the answer row. Every actor is given an end point
	 * the same scrollDistance to its left.
	 */
	public static void setupStage(int level) {
		// The row holds the scroll speed at index 0, the camel count range at 1 and 2, and the egg
		// count range at 3 and 4.
		int[] params = ((int[][]) dataCache[8])[level];
		camelMin = params[1];
		camelMax = params[2];
		eggMin = params[3];
		eggMax = params[4];
		scrollSpeed = params[0];

		markerCount = 3;

		// Each difficulty owns a block of 9 frames in sheet 67; difficulty 2 gives base 18, so the
		// four camel looks are frames 18 to 21 and the filler frame is 22.
		camelAnimBase = 0 + difficulty * 9;

		// The pool is emptied before any obtain so that the camels become the first actors in use;
		// the token loop below looks camels up by index with getActive and relies on that order.
		spriteSheetA.releaseAll();
		camelCount = MathUtil.randomRange(camelMin, camelMax);

		int i, j, x, y;

		// total scroll distance of the caravan
		int scrollDistance = camelCount * 320 + 480;

		// Looks are drawn without repeats from only four, so camelCount must not exceed 4, or the
		// probing loop below never finds a free look.
		boolean[] usedCamelLooks = new boolean[4];
		for (i = 0; i < camelCount; i++) {
			SpriteActor camel = spriteSheetA.obtain(1, 0, 0, 0);
			// The first camel starts at x 480, right of the 320 px wide area the draw code fills,
			// and each next one sits 320 px further right.
			x = 480 + i * 320;
			y = 200;

			camel.setPosition(x, y);
			// The second point is scrollDistance px to the left at the same height; with 3 camels
			// that distance is 3*320+480 = 1440, so the first camel's end x is 480-1440 = -960.
			camel.reinitialize(x, y, x - scrollDistance, y, 0);

			// A random start is probed forward with wrap-around: if looks 3 and 0 are taken and
			// the draw is 3, the loop moves to 0 and then settles on 1.
			j = MathUtil.randomRange(0, 3);
			while (usedCamelLooks[j])
				j = ((j + 1) % 4);
			usedCamelLooks[j] = true;

			camel.setAnimationWithSheet(67, camelAnimBase + j);
		}

		// place the eggs on free slots
		boolean[] usedEggLooks = new boolean[12];
		// Slot numbers run camel by camel, four per camel, so slot s belongs to camel s/4 at
		// position s%4.
		boolean[] filledSlots = new boolean[camelCount << 2];
		// eggCount must stay within both the 12 looks and the 4*camelCount slots, otherwise one of
		// the probing loops below never ends.
		int eggCount = MathUtil.randomRange(eggMin, eggMax);

		for (i = 0; i < eggCount; i++) {
			int eggLook = MathUtil.randomRange(0, 11);
			while (usedEggLooks[eggLook])
				eggLook = ((eggLook + 1) % 12);
			usedEggLooks[eggLook] = true;

			// Same forward probing as for the looks, over all slots, so no two eggs share a slot.
			int slotPos = MathUtil.randomRange(0, (camelCount << 2) - 1);
			while (filledSlots[slotPos])
				slotPos = ((slotPos + 1) % (camelCount << 2));
			filledSlots[slotPos] = true;

			SpriteActor egg = spriteSheetA.obtain(1, 0, 0, 0);

			int camelIndex = slotPos / 4;
			int eggSlot = slotPos % 4;
			int camelX = 480 + camelIndex * 320;
			// Slot offsets from the camel's x are -89, -41, 7 and 55; slot 6 lies on camel 1 at x
			// 800, so eggX = 800-89+2*48 = 807.
			int eggX = (camelX - 89) + eggSlot * 48;
			int eggY = 131;

			egg.reinitialize(eggX, eggY, eggX - scrollDistance, eggY, 0);
			// Egg looks start at frame 4 of sheet 68.
			egg.setAnimationWithSheet(68, eggLook + 4);

			// Only the first egg placed becomes the one to find; its look, camel and slot are kept
			// in the shared target fields.
			if (i == 0) {
				targetEgg = eggLook;
				targetCamel = camelIndex;
				targetSlot = eggSlot;

				// Adding 1 to 3 modulo 4 always lands on a different slot: target 3 plus 2 gives
				// decoy 1.
				decoySlot = (targetSlot + MathUtil.randomRange(1, 3)) % 4;
			}

		}
		// Every slot the eggs left empty gets a filler actor placed by the same rule, so each
		// camel carries four actors.
		for (i = 0; i < (camelCount << 2); i++)
			if (!filledSlots[i]) {
				SpriteActor egg = spriteSheetA.obtain(1, 0, 0, 0);

				int camelIndex = i / 4;
				int eggSlot = i % 4;
				int camelX = 480 + camelIndex * 320;
				int eggX = (camelX - 89) + eggSlot * 48;
				int eggY = 131;

				egg.reinitialize(eggX, eggY, eggX - scrollDistance, eggY, 0);
				// The filler frame 4 + difficulty*9 is the frame right after this difficulty's
				// four camel looks.
				egg.setAnimationWithSheet(67, 4 + difficulty * 9);
			}

		SpriteActor bottom = spriteSheetA.obtain(1, 0, 0, 0);

		// This end piece sits at x 152, left of the first camel at 480.
		x = 96 + 56;
		y = 200;

		bottom.setPosition(x, y);
		bottom.reinitialize(x, y, x - scrollDistance, y, 0);
		bottom.setAnimationWithSheet(67, 27 + difficulty);

		SpriteActor top = spriteSheetA.obtain(1, 0, 0, 0);

		// This end piece sits 328 px right of the last camel; with 3 camels it is at 480+640+328 =
		// 1448.
		x = 480 + (camelCount - 1) * 320 + 328;
		y = 200;

		top.setPosition(x, y);
		top.reinitialize(x, y, x - scrollDistance, y, 0);
		top.setAnimationWithSheet(67, 30 + difficulty);

		gameMode = 1;
		menuTop = 510;

		// In pair mode the answer row has four tokens, otherwise one per camel.
		playerCount = camelCount;

		if (pairMode)
			playerCount = 4;

		tokenValues = new int[playerCount];
		// Tokens start at the target camel and walk forward with wrap-around. Normally token i
		// uses camel (targetCamel+i)%camelCount, so token 0 is the target; in pair mode i/2 makes
		// two tokens share each camel, and with targetCamel 2 and 3 camels the camels are 2, 2, 0,
		// 0.
		for (i = 0; i < playerCount; i++) {
			SpriteActor camel;
			if (pairMode) {

				j = (targetCamel + i / 2) % camelCount;

				camel = spriteSheetA.getActive(j);

				// Each token stores the camel's animId plus 5.
				tokenValues[i] = camel.animId + 5;
			} else {

				j = (targetCamel + i) % camelCount;

				camel = spriteSheetA.getActive(j);

				tokenValues[i] = camel.animId + 5;
			}

		}

		slotCursor = MathUtil.randomRange(0, playerCount - 1);
		// For an odd cursor in pair mode, entries 1 and 3 swap, turning the order A, A, B, B into
		// A, B, B, A.
		if (pairMode && (slotCursor & 1) == 1) {
			int r = tokenValues[1];
			tokenValues[1] = tokenValues[3];
			tokenValues[3] = r;
		}
		// The starting selection is the middle of the camel count, not of playerCount.
		selectedIndex = GameScreens.middleIndex(camelCount);

		layoutSeatWidgets();
	}

	/**
	 * Moves every pooled actor left by one fixed-point distance and rederives its pixel x from
	 * stepIndex, keeping y. Accumulating in stepIndex rather than in the pixel x keeps the
	 * fractional part between calls. scrollSpeed 100 gives speed 245760 and a step of 12288,
	 * scrollSpeed 50 gives 6144; the product 245760*scrollSpeed fits an int only while scrollSpeed
	 * stays below about 8738.
	 */
	public static void moveSprites() {
		int speed = 245760 * scrollSpeed / 100;
		int distance = speed * 50 / 1000;
		SpriteActor actor;
		for (int i = 0; i < spriteSheetA.inUse.size(); i++) {
			actor = (SpriteActor) spriteSheetA.inUse.elementAt(i);
			actor.stepIndex -= distance;
			actor.setPosition(MathUtil.fromFixed(actor.stepIndex), actor.posY);
		}

	}

	/**
	 * Draws the caravan screen in layers: backdrop, a gradient band from y 110 to 200, two fixed
	 * sprites at (160,200), then the pooled actors through refresh so they lie above the scenery.
	 * Markers, icon row and labels follow on top, and the status bar and time display come last.
	 */
	public static void drawCaravan() {

		GameScreen.drawGameBackdrop();
		GameScreen.fillGradient(graphics, 0, 110, 320, 90, 16, 3846391, 11922165,
				0);

		drawSprite(67, 37 + difficulty, 160, 200);

		drawSprite(67, 55, 160, 200);

		spriteSheetA.refresh();

		if (pairMode) {

			// With markerCount 3 the markers sit at x 80, 160 and 240.
			for (int i = 0; i < markerCount; i++) {
				drawSprite(67, i + 52, 80 + 80 * i, 206);
			}
		}

		if (introDone) {

			// revealRequested is true only while the icon row is drawn on frameScreen 11 and is
			// cleared right after, so no later draw call sees it.
			revealRequested = (frameScreen == 11);
			GameScreens.drawIconRowSimple(67, slotCursor, selectedIndex, 57, menuTop, 67,
					40);
			revealRequested = false;
			// The label's icon is frame targetEgg of sheet 68.
			GameScreens.drawLabelPair(decodeString(530), decodeString(523), 0, 220,
					68, 0 + targetEgg, true, 32, 5, 2,
					true);

		}

		GameScreens.drawStatusBar();
		GameScreens.drawTimeLeft(-1, -1);
	}

	/**
	 * Starts the slot round: empties the pool, fills the 4 by 5 codeTable with -1 as the empty
	 * mark, and creates one actor per slot of the level, each with a different code from
	 * pickFreeSlot. One slot chosen at random is created with second argument 1 and remembered as
	 * targetSlotIndex, its code in currentCode. The level's slot count must be at most 5, since
	 * only five codes exist.
	 */
	public static void resetSlots() {
		gameMode = 2;
		spriteSheetA.releaseAll();

		codeTable = new int[4][5];
		slotCounts = new int[4];

		for (int i = 0; i < codeTable.length; i++) {
			for (int j = 0; j < codeTable[i].length; j++)
				codeTable[i][j] = -1;
		}
		slotCursor = 0;

		// usedSlots is renewed before the loop so codes taken in an earlier round are free again;
		// pickFreeSlot depends on it.
		usedSlots = new int[5];
		int pos = MathUtil.randomRange(0, slotLevels[levelIndex][1] - 1);
		for (int i = 0; i < slotLevels[levelIndex][1]; i++) {
			if (pos == i) {
				currentCode = pickFreeSlot();
				targetSlotIndex = i;
				spriteSheetA.obtain(currentCode, 1, i, 0);
			} else {
				spriteSheetA.obtain(pickFreeSlot(), 0, i, 0);
			}
		}
		// Each actor of the second pool gets the animation equal to its index.
		for (int i = 0; i < spriteSheetB.inUse.size(); i++) {
			spriteSheetB.getActive(i).setAnimation(i + 0);
		}
		codeState = 0;
		machineState = 0;
	}

	/**
	 * Draws codes 0 to 4 until one not yet marked in usedSlots turns up, marks it and returns it;
	 * with all five marked it never returns.
	 */
	private static int pickFreeSlot() {
		int i = 0;
		do {
			i = MathUtil.randomRange(0, 4);
		} while (usedSlots[i] > 0);

		usedSlots[i] = 0x01;
		return i;

	}

	/**
	 * Creates a pool and four sprites on a circle of radius 60 around (160,300): cos and sin of
	 * each angle are scaled by 60 and brought back from fixed point. loadRound runs last because
	 * it resets the frames of arrowActors, which must exist by then.
	 */
	public static void createSprites() {
		spriteSheetA = new ObjectPool(1, 0x08, 0);
		arrowActors = new SpriteActor[4];

		// four sprites placed on a circle around the centre
		for (int i = 0; i < 4; i++) {
			SpriteActor arrow = spriteSheetA.obtain(1, 0, 0, 0);

			arrow.posX = 160
					+ MathUtil.fromFixed(MathUtil.cos(i << 19) * 60);
			arrow.posY = 300 + MathUtil.fromFixed(MathUtil.sin(i << 19) * 60);

			arrow.setAnimationWithSheet(68, i + 16);

			arrowActors[i] = arrow;
		}
		loadRound(levelIndex);

	}

	/**
	 * Starts a direction round from the dataCache[11] row: time limit, then shortest and longest
	 * sequence. cardOrder gets that many directions 0 to 3, cardIndex restarts at 0, and after all
	 * timers are cleared timer 0 gets the time limit and timer 1 gets 300.
	 */
	public static void loadRound(int index) {
		int[] params = ((int[][]) dataCache[11])[index];
		timeLimit = params[0];
		sequenceMin = params[1];
		sequenceMax = params[2];

		// All four sprites go back to idle frames 16 to 19 in case one was still playing when the
		// last round ended.
		for (int i = 0; i < 4; i++) {
			arrowActors[i].setAnimationWithSheet(68, i + 16);
		}
		int sequenceLength = MathUtil.randomRange(sequenceMin, sequenceMax);
		cardOrder = new int[sequenceLength];
		cardIndex = 0;

		// no direction repeats twice in a row
		for (int i = 0; i < sequenceLength; i++) {
			cardOrder[i] = MathUtil.randomRange(0, 100) % 4;
			// Only the current entry is redrawn until it differs from the one before, so 2, 2
			// cannot occur while 2, 0, 2 can.
			while (i >= 1 && cardOrder[i] == cardOrder[i - 1]) {
				cardOrder[i] = MathUtil.randomRange(0, 100) % 4;
			}
		}

		gameMode = 2;
		// Timers are cleared before the two starts so none from the previous round keeps running.
		clearTimers();

		startTimer(0, timeLimit);
		startTimer(1, 300);
		layoutDiamondWidgets();
	}

	/**
	 * Plays frame set arrowIndex of sheet 68 once on that sprite with sound 7+arrowIndex, so
	 * directions 0 to 3 use sounds 7 to 10.
	 */
	public static void activateSprite(int arrowIndex) {
		arrowActors[arrowIndex].playOnce(68, arrowIndex + 0);
		playSoundEffect(7 + arrowIndex);
	}

	/**
	 * Sprites whose animId equals their index and whose animation has finished are set back to
	 * idle frame 16+i; this is the counterpart of activateSprite.
	 */
	public static void updateSprites() {
		for (int i = 0; i < 4; i++) {
			if (arrowActors[i].animId == i + 0
					&& arrowActors[i].isAnimationDone()) {
				arrowActors[i].setAnimationWithSheet(68, i + 16);
			}
		}
	}

	/**
	 * Reverses the five terms of series through a copy: 2, 4, 8, 16, 32 becomes 32, 16, 8, 4, 2.
	 * series must hold five entries.
	 */
	private static void reverseArray() {
		int[] copy = new int[5];

		for (int i = 0; i < 5; i++) {
			copy[i] = series[i];
		}
		for (int i = 0; i < 5; i++) {
			series[i] = copy[4 - i];
		}
	}

	/**
	 * Builds a five-term number series from the level's seriesLevels row: column 1 and column 0
	 * bound the first term, column 2 picks the rule with its direction by sign, column 3 picks
	 * whether the first or last term is hidden. stepLabels gets four labels for the gaps,
	 * targetValue keeps the hidden term, and the entry is reset.
	 */
	public static void buildOperations() {
		numberRevealFrames = 0;
		series = new int[5];

		// Column 3 equal to 0 hides the first term; any other value hides the last.
		if (seriesLevels[levelIndex][3] == 0)
			blankIndex = 0;
		else
			blankIndex = 4;

		stepLabels = new String[4];

		int op = seriesLevels[levelIndex][2];
		int first = MathUtil.randomRange(seriesLevels[levelIndex][1], seriesLevels[levelIndex][0]);
		int step = 0;
		int stepChange = 0;
		// The absolute value selects the rule and the sign the direction; a negative code reverses
		// or subtracts.
		switch (Math.abs(op)) {
		case 1:
			// Steps grow with the level: 1 to 5 below level 11, 5 to 15 below level 27, 10 to 30
			// from there on.
			if (levelIndex < 11)
				step = MathUtil.randomRange(1, 5);
			else if (levelIndex < 27)
				step = MathUtil.randomRange(5, 15);
			else
				step = MathUtil.randomRange(10, 30);

			series[0] = first;
			for (int i = 1; i < 5; i++) {
				series[i] = series[i - 1] + step;
			}

			// Op -1 gives a falling series: start 3, step 4 builds 3, 7, 11, 15, 19, which the
			// reversal turns into 19, 15, 11, 7, 3.
			if (op == -1)
				reverseArray();
			break;
		case 2:
			// Each term is the previous times step: start 3, step 2 gives 3, 6, 12, 24, 48, and op
			// -2 reverses it into a halving series.
			step = MathUtil.randomRange(2, 3);
			series[0] = first;
			for (int i = 1; i < 5; i++) {
				series[i] = series[i - 1] * step;
			}
			if (op == -2)
				reverseArray();
			break;
		case 3:
			// From level 66 on, steps and changes are drawn from larger ranges.
			if (levelIndex < 66) {
				step = MathUtil.randomRange(2, 5);
				stepChange = MathUtil.randomRange(2, 5);
			} else {
				step = MathUtil.randomRange(4, 10);
				stepChange = MathUtil.randomRange(3, 7);
			}
			series[0] = first;
			if (op == 3) {
				for (int i = 1; i < 5; i++) {
					// Steps grow by stepChange each time. For example, start 1, step 2, stepChange 3
					// gives 1, 3, 8, 16, 27.
					series[i] = series[i - 1] + step + stepChange * (i - 1);
				}
			} else if (op == -3) {
				// Subtractions grow by stepChange: start 50, step 2, stepChange 3 gives 50, 48,
				// 43, 35, 24.
				for (int i = 1; i < 5; i++) {
					series[i] = series[i - 1] - step - stepChange * (i - 1);
				}
			}
			break;
		case 4:
			if (levelIndex < 66) {
				step = MathUtil.randomRange(2, 5);
				stepChange = MathUtil.randomRange(2, 5);
			} else {
				step = MathUtil.randomRange(4, 10);
				stepChange = MathUtil.randomRange(3, 7);
			}
			series[0] = first;
			if (op == 4) {
				for (int i = 1; i < 5; i++) {
					// Steps shrink by stepChange each time. For example, start 10, step 5, stepChange
					// 2 gives 10, 15, 18, 19, 18.
					series[i] = series[i - 1] + step - stepChange * (i - 1);
				}
			} else if (op == -4) {
				// Subtractions shrink by stepChange: start 10, step 5, stepChange 2 gives 10, 5,
				// 2, 1, 2.
				for (int i = 1; i < 5; i++) {
					series[i] = series[i - 1] - step + stepChange * (i - 1);
				}
			}
			break;
		case 5:
			step = MathUtil.randomRange(2, 3);
			stepChange = MathUtil.randomRange(2, 20);
			series[0] = first;

			for (int i = 1; i < 5; i++) {
				// For example, start 1, step 2, stepChange 3 gives 1, 5, 13, 29, 61.
				series[i] = series[i - 1] * step + stepChange;
			}
			break;
		}
		// Multiplying series are labelled with the factor rather than the difference: op 2 with
		// step 3 labels every gap "*3", op -2 labels it "/3".
		if (Math.abs(op) == 2) {
			if (op == 2) {
				for (int i = 0; i < 4; i++)
					stepLabels[i] = "*" + step;
			} else {
				for (int i = 0; i < 4; i++)
					stepLabels[i] = "/" + step;
			}
		} else {
			String sign = "+";
			for (int i = 0; i < 4; i++) {

				// A negative step already carries its minus sign; the others get a plus.
				if (series[i + 1] - series[i] < 0) {
					sign = "";
				} else {
					sign = "+";
				}
				// Each label is the actual gap between neighbours, so 19 then 15 gives "-4" and 3
				// then 7 gives "+4".
				stepLabels[i] = sign + (series[i + 1] - series[i]);
			}
		}

		// targetValue is the hidden term, which drawOperations shows after a wrong answer.
		targetValue = series[blankIndex];
		statusText = decodeString(535);
		GameScreens.resetInput();
	}

	/**
	 * Draws the operation round: a two-row keypad of digitKeys, a two-layer panel, the series
	 * terms appearing one by one, and in the hidden term's place the number being entered with a
	 * blinking cursor. The entered number's colour style follows roundResult: 1 for 1, 2 for -1, 3
	 * otherwise.
	 */
	public static void drawOperations() {
		GameScreen.drawGameBackdrop();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();
		if (introDone) {
			int keyStyle;
			// Keys sit five per row, cellGap+18 px apart; from index 5 they wrap to a second row
			// 30 px lower, shifted back by five columns.
			for (int i = 0; i < digitKeys.length; i++) {
				keyStyle = 5;
				// pressedDigit is one more than the index of the key shown pressed; that key gets
				// style 9 and a plain dark fill, the others a light fill with an outline.
				if (i == pressedDigit - 1)
					keyStyle = 9;
				if (pressedDigit == 100)
					keyStyle = 5;
				char keyChar = digitKeys[i];

				int keyX, keyY;
				keyX = 50 + i * (cellGap + 18);
				keyY = 190 + keypadOffsetY;

				if (i > 4) {
					keyY = keyY + 30;
					keyX = keyX - 5 * (cellGap + 18);
				}

				if (i == pressedDigit - 1) {
					fillRect(graphics, keyX - 15 + 40, keyY - 8 + 160 - 13, 28, 28, 18582);
				} else {
					fillRect(graphics, keyX - 15 + 40, keyY - 8 + 160 - 13, 28, 28, 9430005);
					graphics.setColor(0, 73, 134);
					graphics.drawRect(keyX - 15 + 40, keyY - 8 + 160 - 13, 28, 28);
				}

				drawText(keyChar + "", keyX + 40, keyY + 160 - 13, 0x1010 | keyStyle, 0);
			}
			// Frame 0 of sprite 97 is drawn at alpha 0x6F and frame 1 at full alpha, which leaves
			// the sprite opaque for other draws.
			sprites[97].alpha = 0x6F;
			sprites[97].paint(graphics, 0, 160, 255, 0);
			sprites[97].alpha = 0xFF;
			sprites[97].paint(graphics, 1, 160, 255, 0);

			int x = 36, y = 220;

			// The counter stops at 25, past the 20 needed for all five terms.
			if (numberRevealFrames < 25)
				numberRevealFrames++;
			// numbers appear one by one
			for (int i = 0; i < 5; i++) {
				// Numbers appear one every 5 frames, so all five are shown once numberRevealFrames
				// reaches 20.
				if (i * 5 <= numberRevealFrames) {
					// The hidden position shows no term; after a full-length entry with
					// roundResult -1 it shows a decoded text followed by targetValue at (160,280).
					if (blankIndex == i) {
						if (digitCount != 0) {
							if (digitCount >= digitLimit && roundResult != 1
									&& roundResult == -1) {
								drawText(decodeString(536) + targetValue, 160, 280,
										4112, 0);
							}
						}
					} else {
						drawText(series[i] + "", x + 40, y, 0x5010, 0);
					}
					// x moves 42 px per term shown; shown terms always form a leading run, so each
					// lands on its own column.
					x = x + 42;
				}
			}
			inputActive = false;
			GameScreens.drawLabelAt(decodeString(535), 60, false);

			// The entry sits on the hidden term's column: 36 plus 42 px per position.
			x = 36 + 42 * blankIndex;
			y = 220;

			// With no digit entered nothing is measured and the cursor sits at the column centre;
			// otherwise drawing the number sets textWidth and the cursor moves half that width
			// right.
			textWidth = 0;

			int k = 3;
			if (roundResult == 1) {
				k = 1;
			} else if (roundResult == -1) {
				k = 2;
			}
			if (digitCount != 0)
				drawText(enteredNumber + "", x + 40, y, 0x5010 | k, 0);
			// The cursor shows for 5 of every 8 ticks and only while more digits may be entered.
			if ((animTick % 8) < 5 && digitCount < digitLimit) {
				drawText("_", x + textWidth / 2 + 40, y, 0x5000 | k, 0);
			}

			if (digitCount != 0) {
				drawSoftKeys(-1, 6);
			}

		}

	}

	/**
	 * Copies bestStreak into comboRecord and rates answer speed as a weighted average scaled by
	 * 256: fast answers count 2, normal ones 1, others 0. For 3 fast and 1 normal out of 4
	 * correct, (3*2+1)<<8 = 1792, divided by 4 gives 448. Below 128 rates 0, 384 to 639 rates 2,
	 * other values rate 1, and no correct answers rates -1.
	 */
	public static void computeSpeedRating() {
		comboRecord = bestStreak;

		if (correctCount == 0) {
			speedRating = -1;
		} else {

			// The shift applies to the whole sum, because + binds tighter than << in Java.
			speedRating = ((fastCount * 2 + normalCount + 0 << 8) / correctCount);

			if (speedRating < 128)
				speedRating = 0;
			else if ((speedRating - 256) >= 128 && (speedRating - 512) < 128)
				speedRating = 2;
			else
				speedRating = 1;
		}

	}

	/**
	 * Grades four categories from 0 to 3 into commentGrades: overall result, accuracy, best combo
	 * and speed. It reads accuracy, comboRecord and speedRating, so computeSpeedRating must run
	 * first. The three answer-count thresholds come from gradeTargets, scaled with targetScale and
	 * then cut to four fifths.
	 */
	public static void computeComments() {

		System.out.println(" - CATEGORIES COMMENTS :");

		commentGrades = new int[4];
		int answered = correctCount + wrongCount;
		int k = 1;
		// A row whose first entry is 3 holds three threshold sets chosen by level: below 33 uses
		// columns 1 to 3, below 66 columns 4 to 6, otherwise 7 to 9. Other rows use columns 1 to
		// 3.
		if (gradeTargets[levelId][0] == 3) {
			if (levelIndex < 33)
				k = 1;
			else if (levelIndex >= 33 && levelIndex < 33 * 2)
				k = 4;
			else
				k = 7;
		}
		// Column k feeds grade1Min, k+1 grade2Min and k+2 grade3Min.
		int grade3Min = scaleRounded(gradeTargets[levelId][k + 3 - 1], targetScale, 50);
		int grade2Min = scaleRounded(gradeTargets[levelId][k + 2 - 1], targetScale, 50);
		int grade1Min = scaleRounded(gradeTargets[levelId][k + 1 - 1], targetScale, 50);
		// thresholds at 4/5 of the targets
		grade3Min = (grade3Min << 2) / (4 + 1);
		// (x<<2)/5 takes four fifths with integer division: 25 becomes 20, 12 becomes 9.
		grade2Min = (grade2Min << 2) / (4 + 1);
		grade1Min = (grade1Min << 2) / (4 + 1);

		// grade
		if (answered >= grade3Min && accuracy >= 90) {
			// With thresholds 20, 12 and 8: 22 answers at 92 % give 3, 15 at 80 % give 2, 10 at 70
			// % give 1, and 6 at any accuracy give 0.
			commentGrades[0] = 3;
		} else if ((answered >= grade2Min && accuracy >= 75)
				|| (answered < grade3Min && (answered >= grade2Min && accuracy >= 90))) {
			commentGrades[0] = 2;
		} else if ((answered >= grade1Min && accuracy >= 50)
				|| (answered < grade2Min && (answered >= grade1Min && accuracy >= 65))) {

			commentGrades[0] = 1;
		} else {
			commentGrades[0] = 0;
		}

		// accuracy
		if (accuracy >= 90) {
			commentGrades[1] = 3;
		} else if (accuracy >= 75) {
			commentGrades[1] = 2;
		} else if (accuracy >= 50) {
			commentGrades[1] = 1;
		} else
			commentGrades[1] = 0;

		// Top accuracy needs enough answers: below grade2Min a 3 is lowered to 2.
		if (answered < grade2Min && commentGrades[1] == 3) {
			commentGrades[1] = 2;
		}

		// best combo
		if (comboRecord >= 10 || (comboRecord == correctCount && comboRecord >= grade3Min)) {
			// A combo of 10 or more rates 3, as does one unbroken run over every correct answer
			// that reaches grade3Min; 5 to 9 rates 2, 2 to 4 rates 1, 0 or 1 rates 0.
			commentGrades[2] = 3;
		} else if (comboRecord >= 5) {
			commentGrades[2] = 2;
		} else if (comboRecord <= 1) {
			commentGrades[2] = 0;
		} else if (comboRecord < 5) {
			commentGrades[2] = 1;
		}

		// speed
		if (speedRating == 2) {
			// Speed maps 2 to 3, 1 to 1, and 0 or -1 to 0; a 2 can arise here only from the cap
			// below.
			commentGrades[3] = 3;
		} else if (speedRating == 1) {
			commentGrades[3] = 1;
		} else if (speedRating <= 0) {
			commentGrades[3] = 0;
		}

		// As with accuracy, fewer than grade2Min answers lower a 3 to 2.
		if (answered < grade2Min && commentGrades[3] == 3) {
			commentGrades[3] = 2;
		}

		System.out.println("\tSPEED COMMENT = " + commentGrades[3]);

	}

	/**
	 * Turns the four commentGrades into a rank from 0 to 6 and the matching rankAnim frame. The
	 * rank is written to saveData when it is lower than the stored one, the play count is raised
	 * by one, and saveData is written out through syncRecordStore.
	 */
	public static void computeRank() {

		int weighted = 0;
		int threes = 0, zeros = 0, twos = 0, ones = 0;
		for (int plays = 0; plays < commentGrades.length; plays++) {
			if (commentGrades[plays] == 3)
				threes++;
			else if (commentGrades[plays] == 2)
				twos++;
			else if (commentGrades[plays] == 1)
				ones++;
			else if (commentGrades[plays] == 0) {
				zeros++;
			}

			// The sum weights each grade by commentWeights; after <<8 and /5 a sum of 12 becomes
			// 3072/5 = 614.
			weighted += commentGrades[plays] * commentWeights[plays];
		}

		weighted = weighted << 8;
		weighted = weighted / 5;

		// Band edges: below 128 is band 0, 128 to 383 band 1, 384 to 639 band 2, 640 to 895 band
		// 3, so 614 is band 2.
		int band = 0;

		if (weighted < 128)
			band = 0;
		else if ((weighted - 256) >= 128) {
			if ((weighted - 512) < 128)
				band = 2;
			else if ((weighted - 768) < 128)
				band = 3;
			else
				band = 1;
		} else
			band = 1;

		// Four 3s give rank 0. Band 2 or three 2s give rank 1 with two or more 3s or with one 3
		// and no 0, else rank 2. Band 1 or three 1s give rank 4 with any 0, rank 2 with two 2s,
		// else rank 3. The rest give rank 5 with exactly two 0s, else 6.
		if (threes == 4) {
			rank = 0;
		} else if (band == 3) {
			rank = 1;
		} else if (band == 2 || twos >= 3) {
			if (threes > 0) {
				if (threes == 1 && zeros == 0 || threes > 1) {
					rank = 1;
				} else {
					rank = 2;
				}

			} else {
				rank = 2;
			}
		} else if (band == 1 || ones >= 3) {
			if (zeros > 0) {
				rank = 4;
			} else {
				if (twos >= 2) {
					rank = 2;
				} else
					rank = 3;
			}
		} else {
			if (zeros == 2) {
				rank = 5;
			} else
				rank = 6;
		}

		if (rank == 0 && threes < 4) {
			rank = 1;
		}
		// A rank of 0 or 1 needs at least one 3; without it the rank becomes 2.
		if ((rank == 1 || rank == 0) && threes == 0) {
			rank = 2;
		}

		// Ranks 0 and 1 share frame 13, and each worse rank steps the frame down by 2, to 3 for
		// rank 6.
		if (rank == 1 || rank == 0) {
			rankAnim = 13;
		}
		if (rank == 2) {
			rankAnim = 11;
		}
		if (rank == 3) {
			rankAnim = 9;
		}
		if (rank == 4) {
			rankAnim = 7;
		}
		if (rank == 5) {
			rankAnim = 5;
		}
		if (rank == 6) {
			rankAnim = 3;
		}

		// The levelTable row that holds the game: its category, or 5 and 6 for the test-B/C sets.
		int categoryIndex = computeMenuColor();
		// Five games per row, so category 2 at position 1 gives gameIndex 11.
		int gameIndex = categoryIndex * 5 + findIndex(categoryIndex, levelId);
		// Rank records are bytes at 404 + gameIndex*3 + difficulty, three difficulties per game;
		// with mainMode 1 no rank is stored but the play is still counted.
		if (mainMode != 1) {

			// keep the best (lowest) rating
			if (saveData[404 + gameIndex * 3 + difficulty] > rank)
				saveData[404 + gameIndex * 3 + difficulty] = (byte) rank;
		}
		// times played
		int plays = MathUtil.readInt(saveData, 521 + (gameIndex << 2));

		// Play counts are 4-byte ints from offset 521, one per gameIndex: gameIndex 11 uses bytes
		// 565 to 568.
		MathUtil.writeInt(saveData, 521 + (gameIndex << 2), plays + 1);
		syncRecordStore(true);

	}

	/**
	 * Builds a wire puzzle from the dataCache[13] row: wire count, number of boards and shuffles
	 * per board. Each board has 16 border slots, four on each of four sides, and every wire joins
	 * slots on two different sides. Board 0 is generated directly; each other board is a shuffled
	 * copy retried until it matches no earlier board. tokenValues, slotCursor and selectedIndex
	 * are then sized to the board count.
	 */
	public static void buildPuzzle(int index) {
		int[] params = ((int[][]) dataCache[13])[index];
		wireCount = params[0];
		playerCount = params[1];
		shuffleCount = params[2];
		// Colours run on from a random offset modulo 8, so up to eight wires get different
		// colours.
		wireColorOffset = MathUtil.randomRange(0, 7);

		wireBoards = new int[playerCount][4 * 4];

		int[] board = wireBoards[0];

		for (int i = 0; i < wireCount; i++) {
			// a random empty cell
			int cell = MathUtil.randomRange(0, board.length - 1);
			// Free cells are found by forward probing, so 2*wireCount must not exceed 16.
			while (board[cell] != 0)
				cell = (cell + 1) % board.length;
			board[cell] = 1;
			// now generate the link on a later side
			int side = cell / 4;
			// The partner range starts at the next side, and the modulo wraps it round to the
			// other three sides. For example, cell 5 is on side 1, so the range is 8..19, and
			// 16..19 wraps to side 0 cells 0..3.
			int last = ((side + 4) << 2) - 1;
			int first = MathUtil.randomRange((side + 1) << 2, last);
			// The forward scan over the partner range stops at last; if that cell is still taken,
			// the scan restarts at first and runs downward instead.
			int probe = first;

			while (board[probe % board.length] != 0 && probe != last)
				probe++;
			if (board[probe % board.length] != 0)
				probe = first;
			while (board[probe % board.length] != 0 && probe >= 0)
				probe--;

			int partner = probe % board.length;
			// Link encoding: the partner end stores the start cell plus bit 8; the start cell
			// stores the partner, bit 9 as the end that draws the wire, and the colour in bits 16
			// to 23. Either end's low byte names the other end.
			board[partner] = (cell | (1 << 8));
			board[cell] = (partner | (1 << 9) | (((i + wireColorOffset) % 8) << 16));

		}

		int j1, newCell;
		// the other boards shuffle the link ends (same colors)
		for (int i = 1; i < playerCount; i++) {
			do {
				// Each attempt starts from a fresh copy of board 0, so a rejected shuffle leaves
				// no trace.
				System.arraycopy(board, 0, wireBoards[i], 0, board.length);

				for (j1 = 0; j1 < shuffleCount; j1++) {
					// A random occupied cell is found by probing, either end of a wire; its low
					// byte gives the other end, partnerCell, which is the end that moves.
					int endCell = MathUtil.randomRange(0, board.length - 1);
					while (wireBoards[i][endCell] == 0) {
						endCell = (endCell + 1) % board.length;
					}
					int partnerCell = wireBoards[i][endCell] & 0xff;
					int endSide = endCell / 4;

					// The new place lies on one of the three sides other than endCell's and is
					// never the current partner: for endCell 2 the draw covers 4 to 15.
					do {
						newCell = MathUtil.randomRange(
								(endSide + 1) * 4,
								(endSide + 4) * 4 - 1) % wireBoards[i].length;
					} while (newCell == partnerCell);

					// An empty target just takes the partner. An occupied one swaps with it, and
					// the wire it belonged to is pointed back at partnerCell.
					if (wireBoards[i][newCell] == 0 ) {
						wireBoards[i][newCell] = wireBoards[i][partnerCell];
						wireBoards[i][partnerCell] = 0;
						// Only the low byte of endCell changes, so its flags and colour stay.
						wireBoards[i][endCell] = (wireBoards[i][endCell] & 0xffffff00) | newCell;
					} else {
						int tmp = wireBoards[i][newCell];
						wireBoards[i][newCell] = wireBoards[i][partnerCell];
						wireBoards[i][endCell] = (wireBoards[i][endCell] & 0xffffff00) | newCell;

						// In a swap the displaced end moves to partnerCell, and the far end of its
						// wire, found through tmp's low byte, is pointed at partnerCell.
						wireBoards[i][partnerCell] = tmp;
						tmp &= 0xff;
						wireBoards[i][tmp] = (wireBoards[i][tmp] & 0xffffff00) | partnerCell;
					}

				}

				// Whole arrays are compared, colours and flags included, against every earlier
				// board.
				boolean duplicate = false;
				for (j1 = 0; j1 < i; j1++) // check if already existing!
				{
					int[] other = wireBoards[j1];
					boolean same = true;
					for (int n = 0; n < other.length; n++) {
						if (other[n] != wireBoards[i][n]) {
							same = false;
							break;
						}
					}
					if (same) {
						duplicate = true;
						break;
					}
				}
				if (!duplicate)
					break;

			} while (true);
		}

		menuTop = 510;
		boardX = 480;

		tokenValues = new int[playerCount];
		slotCursor = MathUtil.randomRange(0, playerCount - 1);
		selectedIndex = GameScreens.middleIndex(playerCount);

		gameMode = 0;

		layoutStepWidgets();
	}

	// end points of the link at border slot i of a board of the given size centred at (midX, midY)
	private static void computeSegment(int[] segment, int i, int midX, int midY, int size)
	{
		// Side i/4 holds 4 slots spaced size/4 apart, centred by half a spacing. Sides are x=0, y=0,
		// x=size and y=size. The second point lies 12 px outside the edge.
		int spacing = size / 4;
		int halfSpacing = spacing >> 1;
		int outset = -12;

		int side = i / 4;

		// With size 120 the spacing is 30: side 0 slots 0 to 3 lie at y 105, 75, 45, 15 on the
		// left edge, side 1 at x 15 to 105 along the top, side 2 at y 15 to 105 on the right, and
		// side 3 runs back from x 105 to 15 along the bottom, so slot numbers go round the square
		// in one direction.
		if (side == 0) {
			segment[0] = 0;
			segment[1] = 0 + (4 - i) * spacing - halfSpacing;
			segment[2] = outset;
			segment[3] = segment[1];
		}

		if (side == 1) {
			segment[0] = 0 + (i - 4) * spacing + halfSpacing;
			segment[1] = 0;
			segment[2] = segment[0];
			segment[3] = outset;
		}
		if (side == 2) {
			segment[0] = size;
			segment[1] = 0 + (i - 8) * spacing + halfSpacing;
			segment[2] = size - outset;
			segment[3] = segment[1];
		}
		if (side == 3) {
			segment[0] = 0 + (4 * 4 - i) * spacing - halfSpacing;
			segment[1] = size;
			segment[2] = segment[0];
			segment[3] = size - outset;
		}
		// Subtracting half the size and adding the mid point centres the square on (midX, midY).
		segment[0] += midX - (size >> 1);
		segment[1] += midY - (size >> 1);
		segment[2] += midX - (size >> 1);
		segment[3] += midY - (size >> 1);
	}

	/**
	 * Offset copies thicken the line. thin draws 3 strokes instead of 5.
	 */
	private static void drawWireLine(int x1, int y1, int x2, int y2, boolean thin) {
		graphics.drawLine(x1, y1, x2, y2);
		graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
		if (!thin) {
			graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
		}
		graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
		if (!thin) {
			graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
		}
	}

	/**
	 * Draws each wire once, from the end flagged with bit 9, as a line between the border points
	 * of its two slots in the wire's colour. In detailed mode it also draws the stub out of the
	 * partner slot and the tiles: a side tile at the start slot, tile 4 at the stub's outer end
	 * and, when highlighted, a second side tile. Highlighted tiles use palette color, the others
	 * color+8.
	 */
	public static void drawWires(int[] board, int midX, int midY, int size, boolean detailed,
			boolean highlighted, boolean thin) {
		int len = board.length;
		int[] from = new int[4];
		int[] to = new int[4];

		for (int i = 0; i < len; i++) {
			if ((board[i] & 0x200) == 0)
				continue;

			computeSegment(from, i, midX, midY, size);
			// The partner slot is the low byte of the start cell.
			computeSegment(to, board[i] & 0xff, midX, midY, size);

			int color = (board[i] >> 16) & 0xff;
			graphics.setColor(wireColors[color]);

			drawWireLine(from[0], from[1], to[0], to[1], thin);

			if (detailed) {
				drawWireLine(to[0], to[1], to[2], to[3], thin);
			}

			if (detailed) // draw tiles only if we color.
			{
				int tilePalette = highlighted ? color : (color + 8);
				sprites[37].setPalette(tilePalette);
				int side = i / 4;
				drawSprite(37, 0 + side, from[0], from[1]);
				drawSprite(37, 4, to[2], to[3]);
				if (highlighted) {
					drawSprite(37, 5 + side, from[0], from[1]);
				}

			}
		}

	}

	/**
	 * Sets up a memory round from the memoryLevels row: item count, display time and option count.
	 * It picks distinct items to show, lists all but one again in random order with the hidden one
	 * last, and builds options with the hidden item at defaultTarget. Items are string ids built
	 * from itemTextBase in groups of ten.
	 */
	public static void setupMissingWord() {
		countdown = memoryLevels[levelIndex][1];
		itemCount = memoryLevels[levelIndex][0];
		optionCount = memoryLevels[levelIndex][2];

		shownItems = new int[itemCount];
		recallItems = new int[itemCount];
		optionValues = new int[optionCount];

		choiceCursor = GameScreens.middleIndex((optionCount)); // focus

		gameMode = 0;

		// Pool entry j stands for item itemTextBase[j/10] + j%10; with three bases the pool has 30
		// entries.
		usedItems = new int[poolSize = 10 * itemTextBase.length];

		for (int i = 0; i < shownItems.length; i++) {
			int j;
			do {
				j = MathUtil.randomRange(0, poolSize - 1);
			} while (usedItems[j] > 0);
			usedItems[j] = 1;

			shownItems[i] = itemTextBase[j / 10] + (j % 10);
		}

		// expectedValue first holds an index into shownItems and becomes the item itself only
		// after recallItems is built, so this order must stay.
		expectedValue = MathUtil.randomRange(0, shownItems.length - 1);
		int[] listed = new int[shownItems.length];

		// All shown items except the hidden one are listed once, in random order, in the first
		// itemCount-1 places.
		for (int i = 0; i < recallItems.length - 1; i++) {
			int j;
			do {
				j = MathUtil.randomRange(0, shownItems.length - 1);
			} while (listed[j] > 0 || j == expectedValue);
			listed[j] = 0x01;
			recallItems[i] = shownItems[j];
		}
		recallItems[recallItems.length - 1] = shownItems[expectedValue];

		defaultTarget = MathUtil.randomRange(0, optionValues.length - 1);
		expectedValue = shownItems[expectedValue];
		for (int i = 0; i < optionValues.length; i++) {
			if (i != defaultTarget) {
				int j;
				do {
					// prefer wrong options from the same group of ten
					int group = (expectedValue - itemTextBase[0]) / 10;
					// The group is counted in tens from itemTextBase[0].
					int groupStart = group * 10;
					int groupEnd = groupStart + 10;
					int usedInGroup = 0;
					for (int a = groupStart; a < groupEnd; a++) {
						usedInGroup += usedItems[a];
					}
					j = 0;

					// Once all ten items of the group are taken, wrong options come from the whole
					// pool.
					if (usedInGroup == 10) {
						j = MathUtil.randomRange(0, poolSize - 1);
					} else {
						j = MathUtil.randomRange(groupStart, groupEnd - 1);
					}
				} while (usedItems[j] > 0);
				usedItems[j] = 0x01;
				optionValues[i] = itemTextBase[j / 10] + (j % 10);
			} else {
				optionValues[i] = expectedValue;
			}
		}

		// A negative confirmTimer means no answer is confirmed; drawMissingWord fills the blank
		// only from 0 up.
		confirmTimer = -1;

	}

	/**
	 * Draws the memory round. Up to five items use one centred column, more use two at x 65 and
	 * 255 with items alternating. Mode 0 shows the list with a progress bar and fades text in and
	 * out; mode 1 shows the list with the last place kept for the answer, plus the options with a
	 * marker on the selected one.
	 */
	public static void drawMissingWord() {
		GameScreen.drawGameBackdrop();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (introDone) {
			int columns = 1;
			// Six or more items need two columns; the panel frame and list top then follow the row
			// count, (itemCount+1)/2.
			if (itemCount <= 5)
				columns = 1;
			else
				columns = 2;

			int y = 0;

			sprites[70].alpha = 143;

			if (columns == 1) {

				sprites[70].paint(graphics, itemCount - 1, 160, 170,
						0);

				y = Layout.listTopY[itemCount - 1];

			} else {

				sprites[70].paint(graphics, (itemCount / 2) + (itemCount % 2) - 1, 65,
						170, 0);

				sprites[70].paint(graphics, (itemCount / 2) + (itemCount % 2) - 1, 255,
						170, 0);
				y = Layout.listTopY[(itemCount / 2) + (itemCount % 2) - 1];

			}

			switch (gameMode) {
			case 0:

				GameScreens.drawLabelAt(decodeString(1441), 46, false);

				drawProgressBar(countdown, memoryLevels[levelIndex][1], 160, 81);

				// fade in and out
				if (memoryLevels[levelIndex][1] - countdown < 500L) {
					// Elapsed time is total minus countdown; text fades in over the first 500 and
					// out over the last 500, at half the value as alpha, so 200 elapsed gives
					// alpha 100.
					sprites[0].setAlpha((int) ((memoryLevels[levelIndex][1] - countdown) / 2L));
				} else {
					if (countdown < 500L) {
						sprites[0].setAlpha((int) (countdown / 2L));
					} else {
						sprites[0].setAlpha(255);
					}
				}
				if (columns == 1) {
					for (int i = 0; i < shownItems.length; i++) {
						drawText(decodeString(shownItems[i]), 160, y, 4112, 0);
						y += (27);
					}
				} else {
					for (int i = 0; i < shownItems.length; i++) {
						// Even items go left; each odd item goes right and then moves y down a
						// row.
						if (i % 2 == 0) {
							drawText(decodeString(shownItems[i]), 65, y, 4112, 0);
						} else {
							drawText(decodeString(shownItems[i]), 255, y, 4112, 0);
							y += (27);
						}
					}
				}
				sprites[0].setAlpha(255);
				return;

			case 1:
				{
					GameScreens.drawLabelAt(decodeString(543), 46, false);
					if (startTime < 500L) {
						sprites[0].setAlpha((int) (startTime / 2L));
					} else {
						sprites[0].setAlpha(255);
					}

					if (columns == 1) {
						for (int i = 0; i < recallItems.length; i++) {
							if (i == recallItems.length - 1) {
								// The answer place stays empty until a choice is confirmed; it
								// then shows the hidden item once roundResult is 1 or -1, and the
								// selected option before that.
								if (confirmTimer >= 0)
								{
									if (roundResult == 1) {
										drawText(decodeString(recallItems[i]), 160, y, 4112,
												0);
									} else if (roundResult == -1) {
										drawText(decodeString(recallItems[i]), 160, y, 4112,
												0);
									} else {
										drawText(decodeString(optionValues[choiceCursor]), 160, y, 4112,
												0);
									}
								}
							} else {
								drawText(decodeString(recallItems[i]), 160, y, 4112, 0);
							}
							y += (27);
						}
					} else {
						for (int i = 0; i < recallItems.length; i++) {
							if (i == recallItems.length - 1) {
								if (confirmTimer >= 0)
								{
									if (i % 2 == 0) {
										if (roundResult == 1) {
											drawText(decodeString(recallItems[i]), 65, y, 4112, 0);
										} else if (roundResult == -1) {
											drawText(decodeString(recallItems[i]), 65, y, 4112, 0);
										} else {
											drawText(decodeString(optionValues[choiceCursor]), 65, y, 4112, 0);
										}
									} else {
										if (roundResult == 1) {
											drawText(decodeString(recallItems[i]), 255, y, 4112, 0);
										} else if (roundResult == -1) {
											drawText(decodeString(recallItems[i]), 255, y, 4112, 0);
										} else {
											drawText(decodeString(optionValues[choiceCursor]), 255, y, 4112, 0);
										}

										y += (27);
									}
								}
							} else {
								if (i % 2 == 0) {
									drawText(decodeString(recallItems[i]), 65, y, 4112, 0);
								} else {
									drawText(decodeString(recallItems[i]), 255, y, 4112, 0);
									y += (27);
								}
							}
						}
					}

					sprites[0].setAlpha(255);

					// Layout.optionSlots holds x,y pairs: set 1 for three options, set 2 for four,
					// set 0 for any other count.
					int[] positions = Layout.optionSlots[0];

					if (optionCount == 3) {

						positions = Layout.optionSlots[1];

					} else if (optionCount == 4) {

						positions = Layout.optionSlots[2];
					}

					for (int i = 0; i < optionValues.length; i++) {
						drawText(decodeString(optionValues[i]), positions[i << 1] + 50, positions[(i << 1) + 1],
								4112, 0);

						// On the selected option, frame 0x0D marks a right answer; a wrong one
						// gets 0x0C there and 0x0D on the option at defaultTarget. Before a
						// result, frame 0x0B animates with the screen frame count until confirmed,
						// then holds still.
						if (choiceCursor == i) {
							if (roundResult == 1) {
								drawSpriteFrame(103, 0x0D, 0L, positions[i << 1] + 53, positions[(i << 1)
										+ 1] + 7);
							} else if (roundResult == -1) {
								drawSpriteFrame(103, 0x0C, 0L, positions[i << 1] + 53, positions[(i << 1)
										+ 1] + 7);
								drawSpriteFrame(103, 0x0D, 0L, positions[defaultTarget << 1] + 53, positions[(defaultTarget << 1)
										+ 1] + 7);
							} else {
								if (confirmTimer < 0)
									drawSpriteFrame(103, 0x0B, getScreenFrames(), positions[i << 1] + 53, positions[(i << 1)
											+ 1] + 7);
								else
									drawSpriteFrame(103, 0x0B, 0L, positions[i << 1] + 53, positions[(i << 1)
											+ 1] + 7);
							}
						}
					}
				}
				break;
			}
		}
	}

	// bar filled in proportion to remaining / total
	public static void drawProgressBar(long remaining, long total, int x,
			int y) {

		// remaining*160/total scales the fill to 160 px: 1500 of 3000 gives 80. total must not be
		// 0.
		int fillWidth = (int) (remaining * 160L / total);

		updateMenuColor();

		sprites[8].setPalette(menuColor);
		sprites[8].paint(graphics, 0, 160, y, 0);
		// The full frame is drawn first, then the fill frame only inside a clip from x 80 that is
		// fillWidth wide; the clip is then reset to the whole 320 by 480 area.
		graphics.setClip(80, 0, fillWidth, 480);
		sprites[8].paint(graphics, 1, 160, y, 0);
		graphics.setClip(0, 0, 320, 480);

	}

	/**
	 * Builds a tile grid round from the dataCache[14] row, or once from customGridParams when
	 * useCustomGrid is set. The row gives columns, rows, number of choices, tile set counting from
	 * 1, palette count and base choice count. Each choice pairs a tile with a palette; every
	 * choice appears on the grid at least once and the other cells get random choices.
	 */
	public static void loadGrid(int index) {

		gridLevel = index;
		int[] params;
		gridParams = params = ((int[][]) dataCache[14])[index];

		if (useCustomGrid) {
			params = customGridParams;
			// Clearing the flag limits the custom values to this one load; gridParams still holds
			// the table row.
			useCustomGrid = false;
		}

		puzzleCols = params[0];
		puzzleRows = params[1];
		playerCount = params[2];
		tileSet = params[3] - 1;
		tileSetSize = tileSetSizes[tileSet];
		paletteCount = params[4];
		baseChoiceCount = params[5];

		boolean[] usedTiles = new boolean[tileSetSize];
		tokenValues = new int[playerCount];

		// choiceRowX roughly centres the choice row on x 160, with choices 41 px apart and 29 px
		// wide; more than six choices use the six-choice start.
		switch (playerCount) {
		case 2:
			choiceRowX = 126;
			break;
		case 3:
			choiceRowX = 106;
			break;
		case 4:
			choiceRowX = 86;
			break;
		case 5:
			choiceRowX = 66;
			break;
		case 6:
			choiceRowX = 46;
			break;
		default:
			choiceRowX = 46;
			break;
		}

		// each choice: tile in the low 16 bits, palette in the high 16 bits
		int firstPalette = MathUtil.randomRange(0, 100) % paletteCount;
		for (int i = 0; i < playerCount; i++) {

			System.out.println("DDDDDDDDDDDD");

			// Choices past the base ones copy a base tile and shift its palette: with base count 2
			// and 4 palettes, choice 3 copies choice 1's tile with its palette raised by 1,
			// wrapping modulo paletteCount.
			if (baseChoiceCount != 0 && i >= baseChoiceCount) {
				int baseChoice = tokenValues[i % (baseChoiceCount)];
				int icategory = (baseChoice & 0xffff);
				int paletteIndex = ((baseChoice >> 16) & 0xffff);

				paletteIndex = (paletteIndex + i / baseChoiceCount) % paletteCount;
				tokenValues[i] = (paletteIndex << 16) + icategory;

			} else {

				// Base choices get distinct tiles by forward probing, so their count must not
				// exceed tileSetSize, and consecutive palettes from firstPalette.
				tokenValues[i] = MathUtil.randomRange(0, tileSetSize - 1);
				while (usedTiles[tokenValues[i]])
					tokenValues[i] = (tokenValues[i] + 1) % tileSetSize;
				usedTiles[tokenValues[i]] = true;

				int icategory = (firstPalette + i) % paletteCount;
				tokenValues[i] += (icategory << 16);

				System.out.println("EEEEEEEEEEEEEEEEEE");
			}

			addWidget(choiceRowX + i * 41, 107, 29, 26, i, false);
		}

		grid = new int[puzzleCols][puzzleRows];

		// every choice appears at least once on the grid
		for (int i = 0; i < playerCount; i++) {
			System.out.println("CCCCCCCC");

			// Placed cells hold choice+1 so that 0 can mark an empty cell during placing.
			int cell = MathUtil.randomRange(0, puzzleCols * puzzleRows - 1);
			int x = cell % puzzleCols;
			int y = cell / puzzleCols;
			int tries = puzzleCols * puzzleRows;
			// tries bounds the probe, so a full grid cannot loop forever.
			while (grid[x][y] != 0 && tries >= 0) {
				cell = (cell + 1) % (puzzleCols * puzzleRows);
				x = cell % puzzleCols;
				y = cell / puzzleCols;
				tries--;
			}
			grid[x][y] = i + 1;
			addWidget(choiceRowX + i * 41, 107, 29, 26, i, false);
		}

		for (int i = 0; i < puzzleCols; i++) {
			for (int j = 0; j < puzzleRows; j++) {
				// Empty cells get a random choice, and placed ones drop back to the plain choice
				// index.
				if (grid[i][j] == 0)
					grid[i][j] = MathUtil.randomRange(0, playerCount - 1);
				else
					grid[i][j]--;
				System.out.println("AAAAAAAAAAAAA");
			}
			// i is a column here: only the choices' ids have a touch area.
			if (i < playerCount)
				addWidget(choiceRowX + i * 41, 107, 29, 26, i, false);
			System.out.println("BBBBBBBBBBBB");
		}

		selectedIndex = GameScreens.middleIndex(playerCount);
		menuTop = 510;

		gameMode = 0;
		puzzleSolved = 0;

	}

	/**
	 * puzzleSolved counts cells in row order, and the cell at that count sets slotCursor: with 4
	 * columns and 6 solved, column 2 of row 1 is read.
	 */
	public static void updateCursor() {
		int j = puzzleSolved / puzzleCols;
		int i = puzzleSolved % puzzleCols;
		slotCursor = grid[i][j];
	}

	/**
	 * Draws the grid as 26 px cells centred on x 160 and on the given dy. In partial mode cells
	 * are revealed in row order: cells before index revealed show their tiles, the rest a
	 * two-colour checkerboard, and the cell at index revealed gets marker frame 146.
	 */
	public static void drawGrid(int dx, int dy, boolean partial, int revealed) {

		int totalWidth = puzzleCols * 26;
		int totalHeight = puzzleRows * 26;

		dx = (160 - (totalWidth >> 1));
		dy = dy - (totalHeight >> 1);

		fillRect(graphics, dx, dy, totalWidth + 2, totalHeight + 2, 28976);
		fillRect(graphics, dx - 1, dy - 1, totalWidth + 2, totalHeight + 2,
				2272312);

		int cell = 0;

		for (int j2 = 0; j2 < puzzleRows; j2++)
			for (int i2 = 0; i2 < puzzleCols; i2++) {
				// Tile sets lie one after another in sprite 39, so the frame is the tile plus the
				// sizes of all earlier sets.
				int frame = tokenValues[grid[i2][j2]] & (0xffff);
				for (int earlierSet = 0; earlierSet < tileSet; earlierSet++)
					frame += tileSetSizes[earlierSet];

				int tint = ((tokenValues[grid[i2][j2]] >> 16) & 0xffff);

				int px = dx + i2 * 26;
				int py = dy + j2 * 26;

				sprites[39].setPalette(tint);

				if (!partial) {
					drawSprite(39, frame, px, py);
				} else {
					int blankColor = (i2 % 2 == 1) ? 16775321 : 16299601;
					if (j2 % 2 == 1)
						blankColor = (i2 % 2 == 0) ? 16775321 : 16299601;

					if (cell < revealed) { // revealed block
						drawSprite(39, frame, px, py);

					} else {
						fillRect(graphics, px, py, 26, 26, blankColor);

					}
					cell++;
					// cell was just raised, so this holds for the cell whose index equals
					// revealed, the first hidden one.
					if (cell == revealed + 1) {
						drawSprite(39, 146, px, py);
					}
				}
			}
	}

	/**
	 * Reads the shape table from dataCache[15]: a 2-byte count, then that many 2-byte offsets into
	 * the data that follows. lastShape is reset so the first loadShape may pick any entry.
	 */
	public static void loadShapes() {
		MathUtil.setBuffer(shapeData = (byte[]) dataCache[15]);
		shapeOffsets = new int[shapeCount = MathUtil.readShort()];

		for (int i = 0; i < shapeOffsets.length; i++) {
			shapeOffsets[i] = MathUtil.readShort();
		}
		lastShape = -1;
		loadShape(levelIndex);
	}

	public static byte[] extractChunk(int[] offsets, byte[] source, int index) {

		// Data starts after a 2-byte count and 2 bytes per offset. Offsets are cumulative ends, so
		// chunk n spans offsets[n-1]..offsets[n].
		int start = 2 + (offsets.length << 1);
		// Offsets 10, 25 and 40 give chunk 1 a start of 2+6+10 = 18 and a length of 15.
		int length = offsets[index];
		if (index > 0) {
			start = 2 + (offsets.length << 1) + offsets[index - 1];
			length = offsets[index] - offsets[index - 1];
		}

		byte[] bytes = new byte[length];
		System.arraycopy(source, start, bytes, 0, length);
		return bytes;
	}

	/**
	 * Picks a shape from the level's tier, decodes its points and triangles, and sets the triangle
	 * count as the value to enter.
	 */
	public static void loadShape(int index) {
		int minShape = 0;
		int maxShape = shapeTiers[0];

		// Every 11 levels move to the next range of shapeTiers: levels up to 11 use 0 to
		// shapeTiers[0], 12 to 22 use shapeTiers[0] to shapeTiers[1], and from level 89 on the
		// last range applies.
		if (index > 11) {
			minShape = shapeTiers[0];
			maxShape = shapeTiers[1];

		}
		if (index > 11 * 2) {
			minShape = shapeTiers[1];
			maxShape = shapeTiers[2];

		}
		if (index > 11 * 3) {
			minShape = shapeTiers[2];
			maxShape = shapeTiers[3];

		}
		if (index > 11 * 4) {
			minShape = shapeTiers[3];
			maxShape = shapeTiers[4];

		}
		if (index > 11 * 5) {
			minShape = shapeTiers[4];
			maxShape = shapeTiers[5];

		}
		if (index > 11 * 6) {
			minShape = shapeTiers[5];
			maxShape = shapeTiers[6];

		}
		if (index > 11 * 7) {
			minShape = shapeTiers[6];
			maxShape = shapeTiers[7];

		}
		if (index > 11 * 8) {
			minShape = shapeTiers[7];
			maxShape = shapeTiers[8];

		}

		int shape;
		// A range holding a single shape would loop here forever, since the draw must differ from
		// lastShape.
		do // avoid the same entry as last time
		{
			shape = MathUtil.randomRange(minShape, maxShape);
		} while (lastShape == shape);
		lastShape = shape;

		shapeBytes = extractChunk(shapeOffsets, shapeData, shape);

		int pos = 0;

		// first byte: number of points, then 2 bytes per coordinate
		shapePoints = new int[(pointCount = (shapeBytes[pos++] & 0xff)) << 1];
		for (int i = 0; i < shapePoints.length; i++) {
			// Each coordinate is a signed big-endian 16-bit value, then scaled to two thirds: 90
			// becomes 60.
			shapePoints[i] = ((shapeBytes[pos] << 8) | (shapeBytes[pos + 1] & 0xff));

			shapePoints[i] = shapePoints[i] << 1;

			shapePoints[i] = shapePoints[i] / 3;
			shapePoints[i] = 10 * shapePoints[i] / 10;
			pos += 2;
		}
		// then the triangle count and 3 point indices per triangle
		triangles = new int[triangleCount = shapeBytes[pos++] & 0xff][3];
		// Indices are unsigned bytes into the point list.
		for (int i = 0; i < triangles.length; i++) {
			triangles[i][0] = shapeBytes[pos++] & 0xff;
			triangles[i][1] = shapeBytes[pos++] & 0xff;
			triangles[i][2] = shapeBytes[pos++] & 0xff;
		}

		// The value to enter is the number of triangles.
		targetValue = triangleCount;
		statusText = decodeString(545);
		GameScreens.resetInput();
	}

	/**
	 * Draws the shape round: a 140 px box with a triple border, the triangle edges around the box
	 * centre (160, 97), a banner with the triangle count after a wrong answer, and the answer
	 * entry at y 267.
	 */
	public static void drawShape() {
		GameScreen.drawGameBackdrop();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (introDone) {
			fillRect(graphics, 90, 27, 140, 140, 0x63ff);
			graphics.setColor(18822);
			graphics.drawRect(90, 27, 140, 140);
			graphics.drawRect(89, 26, 140 + 2, 140 + 2);
			graphics.drawRect(88, 25, 140 + 4, 140 + 4);

			// draw the triangles, clipped to the box.
			for (int i = 0; i < triangles.length; i++) {
				graphics.setColor(0xFFFFFF);

				for (int j = 0; j < 3; j++) {

					int x1 = shapePoints[triangles[i][j] << 1] + 160;
					int y1 = shapePoints[(triangles[i][j] << 1) + 1] + 97;
					int x2 = shapePoints[triangles[i][(j + 1) % 3] << 1] + 160;
					int y2 = shapePoints[(triangles[i][(j + 1) % 3] << 1) + 1] + 97;

					// Both ends are clamped to the box per axis, so an outside point is moved onto
					// the nearest edge.
					if ((90) > x1)
						x1 = 90;
					if ((90 + 140) < x1)
						x1 = 90 + 140;
					if ((27) > y1)
						y1 = 27;
					if ((167) < y1)
						y1 = 167;

					if ((90) > x2)
						x2 = 90;
					if ((90 + 140) < x2)
						x2 = 90 + 140;
					if ((27) > y2)
						y2 = 27;
					if ((167) < y2)
						y2 = 167;

					graphics.drawLine(x1, y1, x2, y2);
				}
			}

			if (roundResult == -1) {
				graphics.setColor(18822);
				graphics.fillRect(0, 52, 320, 30);
				drawText(decodeString(536) + triangleCount, 160, 60, 4112, 0);
			}
			inputActive = false;

			int y = 267;
			promptY = y;
			entryY = y;
			GameScreens.drawAnswerEntry();
		}

	}

	/**
	 * Deals a card round from the cardLevels row: ranks for four left cards at 0 to 3, four right
	 * cards at 4 to 7, the option count at 8, rank 0 meaning no card. Cards are numbered suit*13 +
	 * rank-1 among 52. It may nudge ranks, hides one right card, and builds options with the
	 * hidden card at defaultTarget and wrong cards of other ranks.
	 */
	public static void dealCards() {

		optionCount = cardLevels[levelIndex][8];
		optionValues = new int[optionCount];

		choiceCursor = GameScreens.middleIndex(optionCount); // focus

		poolSize = 52;
		usedItems = new int[poolSize];

		leftCards = new int[4];
		answerSlots = new int[4];

		System.arraycopy(cardLevels[levelIndex], 0, leftCards, 0, 4);
		System.arraycopy(cardLevels[levelIndex], 4, answerSlots, 0, 4);

		int leftSize = 0;
		int rightSize = 0;

		// pick a suit for each rank; a rank of 0 means no card
		for (int i = 0; i < 4; i++) {
			leftCards[i] = drawCard(leftCards[i]);
			answerSlots[i] = drawCard(answerSlots[i]);
			if (answerSlots[i] >= 0)
				rightSize++;
			if (leftCards[i] >= 0)
				leftSize++;
		}

		System.out.println("-------------------------");

		// Ranks are nudged only when v is 20 or more.
		int v = MathUtil.randomRange(0, 100);
		if (v >= 20) {
			int leftChange = 0, imbalance = 0;
			int[] left = new int[4];
			int[] right = new int[4];
			System.arraycopy(leftCards, 0, left, 0, 4);
			System.arraycopy(answerSlots, 0, right, 0, 4);

			for (int i = 0; i < 4; i++) // change all left cards
			{

				// Left cards with rank index 1 to 7 move one rank up or down within their suit;
				// leftChange sums the moves.
				if (left[i] % 13 < 8 && left[i] % 13 >= 1
						&& left[i] >= 0) {
					do {
						v = MathUtil.randomRange(-1, 1);
					} while (v == 0);

					left[i] += v;
					leftChange += v;
				}
			}
			System.out.println("l_add: " + leftChange);

			imbalance = -leftChange;
			int i;

			// find a right card that can take the same change
			int[] tried = new int[4];
			// tried marks the positions tried, and i becomes -1 once all four have been tried. The new
			// rank index must stay within 0..9.
			do {
				if ((tried[0] + tried[1] + tried[2] + tried[3]) == 4) {
					i = -1;
					break;
				}
				i = MathUtil.randomRange(0, 3);
				tried[i] = 1;
			} while (right[i] < 0 || ((right[i] % 13) + leftChange < 0) || ((right[i] % 13)
					+ leftChange > 9));

			// When a right card can take the whole change, imbalance returns to 0.
			if (i >= 0) // match
			{
				System.out.println("Right Pos changed: " + i);

				right[i] += leftChange;
				imbalance += leftChange;
			}

			// The nudged hands are kept only with imbalance 0 and sameRanks false; otherwise the
			// dealt cards stay. Moves +1, -1, +1 sum to +1, so a right card of rank index 4
			// becomes 5 and both sides rise by 1.
			if (sameRanks(left, right) || imbalance != 0) {
				System.out.println("change card fail");
			} else {
				System.arraycopy(left, 0, leftCards, 0, 4);
				System.arraycopy(right, 0, answerSlots, 0, 4);
			}
		} else {
			System.out.println("do not change card");
		}

		// mark as used.
		usedItems = new int[poolSize];
		// The used marks are rebuilt from the final cards, since nudging may have changed them.
		for (int i = 0; i < 4; i++) {
			if (leftCards[i] >= 0)
				usedItems[leftCards[i]] = 1;
			if (answerSlots[i] >= 0)
				usedItems[answerSlots[i]] = 1;
		}

		// The layout fits the larger hand: leftSize or rightSize cards, minus 1.
		handLayout = leftSize - 1;
		if (rightSize > leftSize)
			handLayout = rightSize - 1;
		// The hidden card is chosen among the first rightSize right positions.
		queueIndex = MathUtil.randomRange(0, rightSize - 1);
		int hiddenCard = answerSlots[queueIndex];
		// Its place gets the value 13*8 instead of a card index, and the card itself becomes the
		// correct option.
		answerSlots[queueIndex] = (13 * 8);
		defaultTarget = MathUtil.randomRange(0, optionValues.length - 1);

		// the hidden rank may not appear among the wrong options
		for (int i = 0; i < 4; i++) {
			// All four suits of the hidden rank are marked, so no wrong option shares that rank.
			usedItems[hiddenCard % 13] = 1;
			usedItems[(hiddenCard % 13) + 13] = 1;
			usedItems[(hiddenCard % 13) + 26] = 1;
			usedItems[(hiddenCard % 13) + 39] = 1;
		}

		for (int i = 0; i < optionValues.length; i++) {
			if (i != defaultTarget) {

				optionValues[i] = pickRandomCard();

			} else {
				optionValues[i] = hiddenCard;
			}
		}

		startTime = 0L;
		confirmDelay = -1;
	}

	// card for the given rank in a free suit; rank 0 gives -1
	private static int drawCard(int cardRank) {

		if (cardRank == 0)
			return -1;

		int card = 0;

		// Rank 5 can become 4, 17, 30 or 43; with all four taken the loop does not end.
		do {
			card = MathUtil.randomRange(0, 3) * 13 + (cardRank - 1);
		} while (usedItems[card] == 1);
		usedItems[card] = 1;

		return card;
	}

	/**
	 * Draws the card round: a panel over the right half, both hands from the Layout.cardLayout row
	 * for handLayout, whose first half holds left positions and second half right ones, and the
	 * options with their markers.
	 */
	public static void drawCards() {
		GameScreen.drawGameBackdrop();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (introDone) {
			GameScreens.drawLabelAt(decodeString(546), 220, false);

			Canvas2D.setColor(graphics, 11468860);
			Canvas2D.fillRect(graphics, 160, 0, 160, 220);

			for (int i = 0; i < leftCards.length; i++) {
				if (leftCards[i] >= 0)
					sprites[114].paint(graphics, 0 + leftCards[i], Layout.cardLayout[handLayout][i << 1] + 35, Layout.cardLayout[handLayout][(i << 1)
							+ 1], 0);
				if (answerSlots[i] >= 0)
					sprites[114].paint(graphics, 0 + answerSlots[i], Layout.cardLayout[handLayout][Layout.cardLayout[handLayout].length / 2 + (i << 1)] + 35,
							Layout.cardLayout[handLayout][Layout.cardLayout[handLayout].length / 2 + (i << 1) + 1], 0);
			}

			int[] positions = Layout.cardSlots[0];

			if (optionCount == 3) {

				positions = Layout.cardSlots[1];

			} else if (optionCount == 4) {

				positions = Layout.cardSlots[2];
			}

			for (int i = 0; i < optionValues.length; i++) {
				// Option cards use frames from 0x34 on, 52 past the hand frames.
				sprites[114].paint(graphics, 0x34 + optionValues[i], positions[i << 1] + 40, positions[(i << 1) + 1], 0);

				if (choiceCursor == i) {
					if (roundResult == 1) {
						drawSpriteFrame(103, 0x15, 0L, positions[i << 1] + 40, positions[(i << 1) + 1]);
					} else if (roundResult == -1) {
						drawSpriteFrame(103, 0x16, 0L, positions[i << 1] + 40, positions[(i << 1) + 1]);
						drawSpriteFrame(103, 0x15, 0L, positions[defaultTarget << 1] + 40, positions[(defaultTarget << 1) + 1]);
					} else {
						if (confirmDelay < 0)
							drawSpriteFrame(103, 0x14, getScreenFrames(), positions[i << 1] + 40, positions[(i << 1) + 1]);
						else
							drawSpriteFrame(103, 0x14, 0L, positions[i << 1] + 40, positions[(i << 1) + 1]);
					}
				}
			}
		}
	}

	/**
	 * Only unused cards of rank index 0 to 9 come out, and each is marked used.
	 */
	private static int pickRandomCard() {
		int card = 0;
		do {
			card = MathUtil.randomRange(0, poolSize - 1);
		} while (usedItems[card] > 0 || card % 13 > 9); // only ranks 0..9
		usedItems[card] = 1;
		return card;
	}

	/**
	 * Generates mazes until one has an exit path that turns; generateMaze sets regenerate and
	 * clears it on finding a turn.
	 */
	public static void setupMaze() {
		spriteSheetA = new ObjectPool(12, 0x10, 0x0);
		generateMaze(levelIndex);

		// regenerate while the path runs in a straight line
		while (regenerate) {
			generateMaze(levelIndex);
		}

		layoutEdgeWidgets();
	}

	/**
	 * Builds one maze from the dataCache[18] row: grid size, enemies, exits, extra paths and
	 * special cells. It opens exit walls on the border, carves from a random border start, keeps
	 * the shortest exit path, opens extra paths, places special cells, sets the step limit and
	 * puts enemies on the first exit.
	 */
	public static void generateMaze(int index) {
		mazeActive = true;

		int[] params = ((int[][]) dataCache[18])[index];

		gridRows = params[1];
		gridCols = params[0];
		targetCount = params[4]; // number of exits
		extraPathCount = params[5]; // extra paths opened in the map
		pathSpecialCount = params[6]; // number of special cells on the path
		extraSpecialCount = params[7]; // number of additional special cells in the map
		mazeStyle = params[8];

		pathPoints = new int[(switchCount = extraSpecialCount + pathSpecialCount) << 1]; // all special cells
		mazePaths = new int[(mazePathCount = extraPathCount + 1)][6];
		targetRows = new int[targetCount]; // exit x
		targetCols = new int[targetCount]; // exit y

		// Enemies are used unless mainMode is 0, or mainMode is 1 with menuType 0.
		if (mainMode != 0 && (mainMode != 1 || menuType != 0))
			enemyCount = params[3]; // number of enemies
		else
			enemyCount = 0;

		// compute the width of each cell
		cellSize = 160 / Math.max(gridCols, gridRows);

		// list of visited cells
		visitedCells = new MazeCell[cellCount = gridCols * gridRows];
		visitedCount = 0;

		cells = new MazeCell[gridCols][gridRows];

		for (int y = 0; y < gridRows; y++)
			for (int x = 0; x < gridCols; x++) {
				MazeCell c = new MazeCell();
				c.x = x;
				c.y = y;
				c.done = false;
				cells[x][y] = c;
			}

		// regenerate starts true; the path check below clears it once a turn is found.
		regenerate = true;

		// start on a random border cell
		int perimeter = 2 * (gridCols + gridRows);
		int startPos = MathUtil.randomRange(0, perimeter - 1);
		startX = columnAt(startPos);
		startY = rowAt(startPos);

		// The first exit lies half the perimeter on from the start, the second a quarter past it
		// and the third three quarters past it.
		int exitPos = (startPos + (perimeter >> 1)) % perimeter;

		// phase 1: generate the exit cells
		for (int i = 0; i < targetCount; i++) {
			if (i == 0) {
				targetRows[i] = columnAt(exitPos);
				targetCols[i] = rowAt(exitPos);
			}

			if (i == 1) {
				targetRows[i] = columnAt((exitPos + (perimeter >> 2)) % perimeter);
				targetCols[i] = rowAt((exitPos + (perimeter >> 2)) % perimeter);
			}

			if (i == 2) {
				targetRows[i] = columnAt((exitPos + ((perimeter * 3) >> 2)) % perimeter);
				targetCols[i] = rowAt((exitPos + ((perimeter * 3) >> 2)) % perimeter);
			}

			// The exit's outer wall is opened: index 0 west, 1 north, 2 east, 3 south, as in
			// carveMaze.
			if (targetRows[i] == 0)
				cells[targetRows[i]][targetCols[i]].walls[0] = 0;
			else if (targetRows[i] == gridCols - 1)
				cells[targetRows[i]][targetCols[i]].walls[2] = 0;
			else if (targetCols[i] == 0)
				cells[targetRows[i]][targetCols[i]].walls[1] = 0;
			else if (targetCols[i] == gridRows - 1)
				cells[targetRows[i]][targetCols[i]].walls[3] = 0;

		}

		// carve a perfect maze
		carveMaze(cells[startX][startY]);

		// find the shortest path to an exit
		livesLeft = 0x7fffffff;// Max int
		mazePathCount = 0;
		int longestPath = 0x80000000;//Min int
		int shortestPathIndex = 0;
		for (int i = 0; i < targetCount; i++) {
			// findPath leaves its result in path as x,y pairs, so path.length/2 is the cell count.
			findPath(startX, startY, targetRows[i], targetCols[i]);
			// a path that turns somewhere clears the straight-line flag
			int c = 1;
			if (path.length / 2 > c + 1) {
				int dx = path[2 * c] - path[2 * (c - 1)];
				int dy = path[2 * c + 1] - path[2 * (c - 1) + 1];
				for (c = 2; c < path.length / 2 - 1; c++) {
					int dx1 = path[2 * (c + 1)] - path[2 * c];
					int dy1 = path[2 * (c + 1) + 1] - path[2 * c + 1];
					// Later step directions are compared with the first step; any difference means
					// the path turns.
					if (dx1 != dx || dy != dy1) {
						regenerate = false;
						break;
					}
				}
			}

			livesLeft = Math.min(livesLeft, path.length / 2);

			// livesLeft already holds the minimum, so a path equal to it is the shortest so far.
			if (path.length / 2 <= livesLeft) {
				livesLeft = path.length / 2;
				shortestPathIndex = i;
			}

			if (path.length / 2 > longestPath)
				longestPath = path.length / 2;

		}

		// open extra paths
		addMazePath(path);
		// path still holds the route to the last exit searched. Extra routes go to random cells,
		// and the shortest exit route is searched again last so that path holds it for the special
		// cells.
		for (int i = 0; i < extraPathCount; i++) {
			int randomX = MathUtil.randomRange(0, gridCols - 1);
			int randomY = MathUtil.randomRange(0, gridRows - 1);
			findPath(startX, startY, randomX, randomY);
			addMazePath(path);
		}
		findPath(startX, startY, targetRows[shortestPathIndex], targetCols[shortestPathIndex]);

		// phase 2: generate special cells
		clearSharedEdges();

		// special cells spread along the walked path
		switchCount = 0;
		for (int i = 0; i < pathSpecialCount; i++)
		{
			// Special cells are spaced evenly: a 20-cell path with 3 of them uses cells 5, 10 and
			// 15. Border cells are skipped without replacement, so switchCount may end below
			// pathSpecialCount.
			int pos = (path.length / 2) / (pathSpecialCount + 1) * (i + 1);
			int x = path[2 * pos];
			int y = path[2 * pos + 1];

			if (x == 0 || x == gridCols - 1 || y == 0 || y == gridRows - 1)
				continue;

			pathPoints[switchCount << 1] = x;
			pathPoints[(switchCount << 1) + 1] = y;
			cells[x][y].chooseDirection();

			switchCount++;
		}

		// additional special cells
		for (int i = 0; i < extraSpecialCount; i++) {
			int x = MathUtil.randomRange(1, gridCols - 2);
			int y = MathUtil.randomRange(1, gridRows - 2);

			// The pair is written before the done check; a skipped cell is overwritten by the next
			// one, since switchCount advances only for accepted cells.
			pathPoints[switchCount << 1] = x;
			pathPoints[(switchCount << 1) + 1] = y;
			if (cells[x][y].done)
				continue;

			cells[x][y].chooseDirection();
			switchCount++;
		}

		// adapt the step limit to the level
		livesLeft = livesLeft + (livesLeft * (55 - levelIndex / 2) / 100);
		// The limit adds (55 - levelIndex/2) percent to the shortest path: 20 cells at level 40
		// give 20 + 20*35/100 = 27. Below level 33 it is twice the longest exit path instead.
		if (levelIndex < 33)
			livesLeft = longestPath << 1;

		curRow = startX;
		curCol = startY;
		mazePathIndex = 0;
		mazePathTick = cellSize / 2;

		spriteSheetA.releaseAll();

		// cellSize is 160 over the larger side, so an 8 by 10 grid gets 16 px cells; mapX centres
		// the map, since - binds tighter than >>.
		int mapWidth = gridCols * cellSize;
		int mapHeight = gridRows * cellSize;
		int mapX = 320 - mapWidth >> 1;
		int mapY = (480 - mapHeight >> 1) + 12;
		// dy is an animation frame here, 12 plus the larger side minus 5, capped at 22: an 8 by 10
		// grid gives 17.
		int dy = 12 + Math.max(gridCols, gridRows) - 5;
		if (dy > 22)
			dy = 22;

		// enemies start at the first exit
		for (int i = 0; i < enemyCount; i++) {

			SpriteActor enemy = spriteSheetA.obtain(12, 0, 0, 0);
			enemy.setAnimationWithSheet(32, dy);
			// Each enemy starts at the centre of the first exit cell.
			enemy.setPosition(mapX + targetRows[0] * cellSize + (cellSize / 2), mapY + targetCols[0] * cellSize + (cellSize / 2));

		}

		startTimer(0, 2000);
		startTime = 0L;

		return;

	}

	/**
	 * Depth-first search that pushes each cell as an x,y pair on pathStack and copies the stack
	 * into path when the goal is reached with fewer entries than the kept path. Cells are marked
	 * visited on entry and not cleared when backing out, so each is expanded at most once per
	 * search; the goal is never marked, so it can be reached from several neighbours.
	 */
	private static void tracePath(int[] current, int[] goal) {
		pathStack[stackTop++] = current[0];
		pathStack[stackTop++] = current[1];

		if (current[0] == goal[0] && current[1] == goal[1]) {
			// goal reached: keep the path if it is the first or a shorter one
			if (path == null || stackTop < path.length) {
				path = new int[stackTop];
				System.arraycopy(pathStack, 0, path, 0, stackTop);
			}

		} else {
			cells[current[0]][current[1]].visited = true;
			for (int i = 0; i < 4; i++) {
				// directions holds three ints per direction: x step, y step and the wall index
				// checked on the neighbour.
				int x = directions[i * 3] + current[0];
				int y = directions[i * 3 + 1] + current[1];
				if (x < 0 || x >= gridCols || y < 0 || y >= gridRows)
					continue;
				if (!cells[x][y].visited) {
					// check if there's a wall in between
					if (cells[x][y].walls[directions[i * 3 + 2]] != 1) {
						tracePath(new int[] { x, y }, goal);
					}
				}

			}
		}
		// backtrack
		current[0] = pathStack[stackTop - 2];
		current[1] = pathStack[stackTop - 1];
		stackTop -= 2;
	}

	/**
	 * Clears visited flags and path, runs tracePath and returns path, which stays null when the
	 * goal cannot be reached. pathStack holds 1024 ints, room for 512 cells on the current route.
	 */
	private static int[] findPath(int sx, int sy, int ex, int ey) {
		pathStack = new int[1024];
		stackTop = 0; // initialize stack pointer
		for (int y = 0; y < gridRows; y++)
			for (int x = 0; x < gridCols; x++) {
				cells[x][y].visited = false;
			}
		path = null;
		tracePath(new int[] { sx, sy }, new int[] { ex, ey });

		return path;
	}

	/**
	 * Carves from current into a random unvisited neighbour and recurses from there; at a dead end
	 * it jumps to a random visited cell instead. visitedCells lists each cell once, and carving
	 * stops when it holds every cell. Each opened wall also opens the matching wall of the
	 * neighbour, so passages work from both sides.
	 */
	private static void carveMaze(MazeCell current) {

		// randomized depth-first carving of a perfect maze

		if (visitedCount == cellCount)
			return; // if list is full, return.

		// remember the visited cell
		boolean listed = false;
		// The linear check keeps a cell reached again by a jump from being listed twice.
		if (visitedCount != 0)
			for (int i = 0; i < visitedCount; i++)
				if (visitedCells[i] == current) {
					listed = true;
					break;
				}
		if (!listed) {
			current.visited = true;
			visitedCells[visitedCount++] = current;
		}

		int candidateCount = 0;
		MazeCell[] candidates = new MazeCell[4];

		MazeCell c;
		if (current.x - 1 >= 0) { // W - check if in bounds
			c = cells[current.x - 1][current.y];
			if (!c.visited) {
				candidateCount++;
				candidates[0] = c;
			}
		}

		if (current.y - 1 >= 0) {// N - check if in bounds
			c = cells[current.x][current.y - 1];
			if (!c.visited) {
				candidates[candidateCount++] = c;
			}
		}

		if (current.x + 1 < gridCols) {// E - check if in bounds
			c = cells[current.x + 1][current.y];
			if (!c.visited) {
				candidates[candidateCount++] = c;
			}
		}

		if (current.y + 1 < gridRows) {// S - check if in bounds
			c = cells[current.x][current.y + 1];
			if (!c.visited) {
				candidates[candidateCount++] = c;
			}
		}

		if (candidateCount == 0) {
			carveMaze(visitedCells[MathUtil.randomRange(0, visitedCount - 1)]);
			return;
		}

		c = candidates[MathUtil.randomRange(0, candidateCount - 1)];

		if (c.x < current.x) { // c is west of current
			c.walls[2] = 0; // remove east wall of c
			current.walls[0] = 0; // remove west wall of current
		} else if (c.y < current.y) { // c is north of current
			c.walls[3] = 0; // remove south wall of c
			current.walls[1] = 0; // remove north wall of current
		} else if (c.x > current.x) { // c is east of current
			c.walls[0] = 0; // remove west wall of c
			current.walls[2] = 0; // remove east wall of current
		} else if (c.y > current.y) { // c is south of current
			c.walls[1] = 0; // remove north wall of c
			current.walls[3] = 0; // remove south wall of current
		}

		carveMaze(c); // continue carving out from here

	}

	/**
	 * Builds a pattern round from the dataCache[19] row: number of kinds, pattern size range and
	 * style counting from 1. Each entry is kind<<2 plus a position 0 to 3. The full pattern is
	 * split into two parts, one of the three becomes the answer, and two variants are derived from
	 * the answer by different changes.
	 */
	public static void loadPuzzleLevel(int index) {
		int[] params = ((int[][]) dataCache[19])[index];
		shapeKinds = params[0];
		patternMin = params[1];
		patternMax = params[2];
		patternStyle = params[3] - 1;

		patterns = new int[3][4];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 4; j++)
				patterns[i][j] = -1;
		// generate the pattern; each entry is (kind << 2) + position
		int num = MathUtil.randomRange(patternMin, patternMax);
		// Positions are kept distinct by probing forward, so a pattern holds at most four entries;
		// the split below needs at least two.
		for (int i = 0; i < num;) {

			int kind = MathUtil.randomRange(0, shapeKinds - 1);
			int pos = MathUtil.randomRange(0, 3);

			while (true) // positions must differ
			{
				boolean taken = false;
				for (int j = 0; j < i; j++)
					if (pos == patterns[0][j] % 4) {
						taken = true;
						break;
					}
				if (taken) {
					pos = (pos + 1) % 4;
				}
				if (!taken)
					break;
			}

			patterns[0][i] = pos + (kind << 2);
			i++;
		}

		// split the pattern into two halves
		int split = MathUtil.randomRange(1, num - 1);

		// Both parts keep their entries at the original indices: 3 entries split at 1 put entry 0
		// in part 1 and entries 1 and 2 in part 2, with -1 in front.
		System.arraycopy(patterns[0], 0, patterns[1], 0, split);
		System.arraycopy(patterns[0], split, patterns[2], split, num - split);

		// The answer is the full pattern or one of its two parts.
		patternAnswer = MathUtil.randomRange(0, 100) % 3;
		int answerEntries = 0;
		for (int i = 0; i < 4; i++) {
			if (patterns[patternAnswer][i] != -1)
				answerEntries++;
		}

		variants = new int[3][4];
		variantOps = new int[3];
		boolean removeOneUsed = false;
		boolean addOneUsed = false;
		boolean changeTwoUsed = false;
		boolean changeOneUsed = false;
		boolean removeTwoUsed = false;
		boolean shiftUsed = false;

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++)
				variants[i][j] = -1;

			if (i == 0) {
				System.arraycopy(patterns[patternAnswer], 0, variants[0], 0, 4);
				variantOps[i] = -1;
			} else {
				// pick an operation not used yet that fits the pattern
				int op = MathUtil.randomRange(0, 6);
				boolean allowed = false;
				do {
					allowed = true;
					if (op == 0) {
						if (answerEntries == 4 || shiftUsed)
							allowed = false;
					}
					if (op == 2) {
						if (answerEntries <= 1 || removeOneUsed)
							allowed = false;
					}
					if (op == 5) {
						if (answerEntries <= 2 || removeTwoUsed)
							allowed = false;
					}
					if (op == 1) {
						if (addOneUsed || answerEntries >= 4)
							allowed = false;
					}
					if (op == 4)
						allowed = false;
					if (op == 3) {
						if (shapeKinds <= 1 || changeOneUsed)
							allowed = false;
					}
					if (op == 6) {
						if (answerEntries < 2 || shapeKinds <= 1 || changeTwoUsed)
							allowed = false;
					}

					if (!allowed)
						op = (op + 1) % 6;
				} while (!allowed);

				variantOps[i] = op;
				if (op == 0) { // move every entry to the next position
					for (int j = 0; j < 4; j++) {
						if (variants[0][j] != -1) {
							int entryKind = variants[0][j] >> 2;
							int entryPos = variants[0][j] % 4;
							// Position 3 wraps to 0: kind 2 at position 3, value 11, becomes 8.
							variants[i][j] = ((entryKind) << 2) + ((entryPos + 1) % 4);
						}
					}
					shiftUsed = true;
				}
				if (op == 1 || op == 4) {
					// add random entries
					int remaining = op == 1 ? 1 : 2;
					System.arraycopy(patterns[patternAnswer], 0, variants[i], 0, 4);
					for (int j = 0; j < 4; j++) {
						// A new entry takes the first empty index, at a position the answer does
						// not use.
						if (variants[i][j] == -1) {
							int newKind = MathUtil.randomRange(0, shapeKinds - 1);
							int pos = MathUtil.randomRange(0, 3);
							while (true)
							{
								boolean taken = false;
								for (int z = 0; z < 4; z++)
									if (pos == variants[0][z] % 4) {
										taken = true;
										break;
									}
								if (taken) {
									pos = (pos + 1) % 4;
								}
								if (!taken)
									break;
							}

							variants[i][j] = ((newKind) << 2) + pos;
							remaining--;
							if (remaining == 0)
								break;
						}
					}

					if (op == 1)
						addOneUsed = true;
				}

				if (op == 2 || op == 5) {
					// remove entries
					int remaining = op == 2 ? 1 : 2;
					System.arraycopy(patterns[patternAnswer], 0, variants[i], 0, 4);
					for (int j = 0; j < 4; j++) {
						if (variants[i][j] == -1)
							continue;
						variants[i][j] = -1;
						remaining--;
						if (remaining == 0) {
							break;
						}
					}
					if (op == 2)
						removeOneUsed = true;
					else
						removeTwoUsed = true;
				}

				if (op == 3 || op == 6) {
					// change the kind of entries
					System.arraycopy(patterns[patternAnswer], 0, variants[i], 0, 4);
					int remaining = op == 3 ? 1 : 2;

					for (int j = 0; j < 4; j++) {
						if (variants[i][j] == -1)
							continue;
						int entryKind = variants[i][j] >> 2;
						int entryPos = variants[i][j] % 4;
						// The kind moves on by one modulo shapeKinds and the position stays: with
						// 3 kinds, kind 2 becomes 0.
						variants[i][j] = ((entryKind + 1) % shapeKinds << 2) + (entryPos);
						remaining--;
						if (remaining == 0) {
							break;
						}
					}

					if (op == 3)
						changeOneUsed = true;
					else
						changeTwoUsed = true;
				}
			}
		}

		// The round offers three choices.
		playerCount = 3;
		menuTop = 510;
		tokenValues = new int[playerCount];
		slotCursor = MathUtil.randomRange(0, playerCount - 1);
		selectedIndex = GameScreens.middleIndex(playerCount);

		gameMode = 0;
	}

	/**
	 * Draws a slot frame, then either cover frame 0x0F, or every non-empty entry at the same point
	 * with the entry value itself as the frame number.
	 */
	public static void drawSlots(int x, int y, int[] slots,
			boolean concealed) {

		drawSprite(33, 0x13, x + 0 + 45, y + 70);

		if (concealed) {
			drawSprite(33, 0x0F, (x + 0) + 45, y + 70);

			return;
		} else {

			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == -1)
					continue;
				drawSprite(33, 0 + slots[i], x + 45, y + 70);

			}
		}
	}

	/**
	 * Sets up an odd-word round: words are drawn without repeats from one random group, except the
	 * one at answerSlot, which comes from another group. Some words get colour styles and some a
	 * special style, then each is measured, placed and given a horizontal speed, and a touch area
	 * is added per row.
	 */
	public static void setupWordList() {

		int group = MathUtil.randomRange(0, wordGroups.length - 1);

		usedWords = new int[wordGroups[group][1]];
		int len = 0;
		// wordCountSteps holds pairs of level limit and word count, and the first limit above
		// levelIndex decides: with pairs 20, 3 and 50, 5, level 30 gets 5 words.
		for (int i = 0; i < wordCountSteps.length; i += 2) {
			if (levelIndex < wordCountSteps[i]) {
				len = wordCountSteps[i + 1];
				break;
			}
		}
		menuTexts = new String[len];
		wordPositions = new int[len][3];
		wordStyles = new int[len][2];

		answerSlot = MathUtil.randomRange(0, len - 1);

		int numSpecials = 0;
		int[] usedStyles = new int[7];

		int u = 0;
		int[] picked = new int[len];
		// N words, N from column 0 of the level row, get distinct colour styles 1 to N; the loop
		// ends when N styles are in use, so N must not exceed the word count.
		if (wordLevels[levelIndex][0] > 0)
		{
			while (true) {
				if (picked[u = MathUtil.randomRange(0, picked.length - 1)] == 0x01)
					continue;

				picked[u] = 0x01;
				do {
					// Styles are distinct values 1..N. usedStyles has 7 entries, so N must be at most 6.
					wordStyles[u][0] = MathUtil.randomRange(1, wordLevels[levelIndex][0]);

				} while (usedStyles[wordStyles[u][0]] == 0x01);

				usedStyles[wordStyles[u][0]] = 0x01;

				if (usedStyles[0] + usedStyles[1] + usedStyles[2] + usedStyles[3] + usedStyles[4] + usedStyles[5] + usedStyles[6] >= wordLevels[levelIndex][0])
					break;

			}
		}
		picked = new int[len];
		// Column 1 sets how many words get style 0x5000, so it must not exceed the word count.
		if (wordLevels[levelIndex][1] > 0)
		{
			while (true) {

				if (picked[u = MathUtil.randomRange(0, picked.length - 1)] == 0x01)
					continue;

				picked[u] = 0x01;
				wordStyles[u][1] = 0x5000;

				numSpecials++;
				if (numSpecials >= wordLevels[levelIndex][1])
					break;

			}
		}

		drawGlyphs = false;

		for (int i2 = 0; i2 < menuTexts.length; i2++) {
			if (i2 == answerSlot) {
				// the odd word comes from another group
				int otherGroup = 0;
				do {
					otherGroup = MathUtil.randomRange(0, wordGroups.length - 1);
				} while (otherGroup == group);

				menuTexts[i2] = decodeString(wordGroups[otherGroup][0] + MathUtil.randomRange(0, wordGroups[otherGroup][1] - 1));
			} else {

				do {
					u = MathUtil.randomRange(0, wordGroups[group][1] - 1);
				} while (usedWords[u] == 0x01);
				usedWords[u] = 0x01;
				menuTexts[i2] = decodeString(wordGroups[group][0] + u);
			}

			// Unstyled words use 4096, and special-style words of 15 or more characters go back to
			// 4096.
			if (wordStyles[i2][1] == 0)
				wordStyles[i2][1] = 4096;
			if (wordStyles[i2][1] == 0x5000 && menuTexts[i2].length() >= 15)
				wordStyles[i2][1] = 4096;

			// measures the word into textWidth
			drawText(menuTexts[i2], 0, 0, wordStyles[i2][1], 0);

			// Column 2 set to 1 places words at a random x from 20 to 300 minus the width;
			// otherwise they are centred on 160.
			if (wordLevels[levelIndex][2] == 1)
				wordPositions[i2][0] = MathUtil.randomRange(20, 300 - textWidth);
			else
				wordPositions[i2][0] = 160 - textWidth / 2;

			// Up to 3 words sit 60 px apart and up to 5 words 35 px apart; longer lists stack each
			// word 22 px below the previous, or 18 px when it has another style.
			if (i2 == 0)
				wordPositions[i2][1] = 90;
			else if (len <= 3)
				wordPositions[i2][1] = 90 + i2 * 60;
			else if (len <= 5)
				wordPositions[i2][1] = 90 + i2 * 35;
			else {
				if (wordStyles[i2][1] == 4096)
					wordPositions[i2][1] = wordPositions[i2 - 1][1] + 22;
				else
					wordPositions[i2][1] = wordPositions[i2 - 1][1] + 18;
			}

			// From level 75 every word moves 1 or 2 px per draw either way; before that, with
			// column 3 set, about half the words get a speed of 0 or 2 either way.
			if ((wordLevels[levelIndex][3] > 0
					&& MathUtil.randomRange(0, 100) < 50)
					|| levelIndex >= 75) // move
			{
				if (levelIndex < 75)
					wordPositions[i2][2] = 2 * MathUtil.randomRange(0, 1)
							* (MathUtil.randomRange(0, 100) < 50 ? -1 : 1);
				else
					wordPositions[i2][2] = 1 * MathUtil.randomRange(1, 2)
							* (MathUtil.randomRange(0, 100) < 50 ? -1 : 1);
			}

		}
		drawGlyphs = true;

		choiceCursor = GameScreens.middleIndex(len);

		startTime = 0L;
		wordRevealFrames = 0;
		for (int i = 0; i < menuTexts.length; i++) {
			// One 320 px wide, 20 px high touch area per word at its y.
			addWidget(0, wordPositions[i][1], 320, 20, i, false);

		}

	}

	/**
	 * Draws the odd-word round: reveals words one by one, moves each by its speed and bounces it
	 * off x 20 and 300 minus its width, and after a wrong answer shows a banner with the odd word.
	 */
	public static void drawWords() {
		GameScreen.drawGameBackdrop();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (introDone) {

			GameScreens.drawLabelAt(decodeString(549), 205, false);

			for (int i = 0; i < menuTexts.length; i++) {
				// One new word appears for every 2 counts of wordRevealFrames.
				if (wordRevealFrames < (i << 1))
					break;

				// The selected word gets a row label, and its colour style shows only before a
				// result.
				if (i == choiceCursor) {
					drawRowLabel(i);
					if (roundResult == 0) {
						drawText(menuTexts[i], wordPositions[i][0], 160 + wordPositions[i][1], wordStyles[i][1]
								| wordStyles[i][0], 0);
					} else if (roundResult == -1) {
						drawText(menuTexts[i], wordPositions[i][0], 160 + wordPositions[i][1], wordStyles[i][1], 0);
					} else {
						drawText(menuTexts[i], wordPositions[i][0], 160 + wordPositions[i][1], wordStyles[i][1], 0);
					}
				} else {
					drawText(menuTexts[i], wordPositions[i][0], 160 + wordPositions[i][1], wordStyles[i][1] | wordStyles[i][0], 0);
				}
				wordPositions[i][0] += wordPositions[i][2];

				// bounce between the screen sides
				if (wordPositions[i][0] < 20) {
					wordPositions[i][0] = 20;
					wordPositions[i][2] = -wordPositions[i][2];
				}

				// textWidth comes from the drawText just above, so the right limit uses this
				// word's width.
				if (wordPositions[i][0] > 300 - textWidth) {
					wordPositions[i][0] = 300 - textWidth;
					wordPositions[i][2] = -wordPositions[i][2];
				}
			}

			if (roundResult == -1) {
				fillRect(graphics, 0, 197, 320, 38, 16777215);

				drawText(decodeString(536) + "^" + menuTexts[answerSlot], 160, 200, 4112, 0);

			}

			// Every third screen frame fadeTarget moves by 2 in pulseStep's direction, cycling 0,
			// 2, 4, 2, 0.
			if ((getScreenFrames() % 3L) == 0L) {
				fadeTarget += ((pulseStep << 1));
				if (fadeTarget == 4)
					pulseStep = -1;
				if (fadeTarget == 0)
					pulseStep = 1;
			}

		}
	}

	/**
	 * Sets up a scramble round: picks a word group within the level's range, distinct candidate
	 * words from it, and one correct word whose letters become pooled actors in shuffled order;
	 * the candidates form the option list.
	 */
	public static void setupScramble() {

		wordGroup = MathUtil.randomRange(scrambleLevels[levelIndex][0], scrambleLevels[levelIndex][1]);
		menuOptions = new int[scrambleLevels[levelIndex][3]];
		int index = 0;
		int[] picked = new int[wordGroups[wordGroup][1]];
		for (int i = 0; i < menuOptions.length; i++) {
			do {
				index = MathUtil.randomRange(0, picked.length - 1);
			} while (picked[index] == 0x01);

			picked[index] = 0x01;

			menuOptions[i] = index;

		}

		correctIndex = MathUtil.randomRange(0, menuOptions.length - 1);

		char[] letters = new char[decodeString(wordGroups[wordGroup][0] + menuOptions[correctIndex]).length()];
		decodeString(wordGroups[wordGroup][0] + menuOptions[correctIndex]).getChars(0,
				decodeString(wordGroups[wordGroup][0] + menuOptions[correctIndex]).length(), letters, 0);

		spriteSheetA = new ObjectPool(11, letters.length, 0);// create the letters.

		// random order of the letters
		int[] order = new int[letters.length];
		boolean[] placed = new boolean[letters.length];
		// order is a random permutation built by rejection: each position is redrawn until a free
		// one comes up.
		for (int i = 0; i < order.length; i++) {
			int pos = 0;
			do {
				pos = MathUtil.randomRange(0, letters.length - 1);
			} while (placed[pos]);
			order[i] = pos;
			placed[pos] = true;
		}

		for (int i = 0; i < letters.length; i++) {
			// Each letter actor gets the level's style from column 2, its shuffled position and
			// the word length.
			spriteSheetA.obtain(letters[i], scrambleLevels[levelIndex][2], order[i],
					letters.length);

		}

		choiceCursor = GameScreens.middleIndex(menuOptions.length); // focus

		startTime = 0L;
		confirmDelay = -1;
	}

	/**
	 * Draws the scramble round: the letter actors through refresh, the candidate words at the
	 * Layout.optionSlots positions picked by count as in the memory round, and the same markers
	 * checked against correctIndex.
	 */
	public static void drawScramble() {
		GameScreen.drawGameBackdrop();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (introDone) {

			GameScreens.drawLabelAt(decodeString(550), 215, false);

			spriteSheetA.refresh();
			int[] positions = Layout.optionSlots[0];

			if (menuOptions.length == 3) {

				positions = Layout.optionSlots[1];

			} else if (menuOptions.length == 4) {

				positions = Layout.optionSlots[2];
			}

			for (int i = 0; i < menuOptions.length; i++) {
				drawText(decodeString(wordGroups[wordGroup][0] + menuOptions[i]), positions[i << 1], positions[(i << 1) + 1], 4112, 0);

				if (choiceCursor == i) {
					if (roundResult == 1) {
						drawSpriteFrame(103, 0x0D, 0L, positions[i << 1], positions[(i << 1) + 1] + 7);
					} else if (roundResult == -1) {
						drawSpriteFrame(103, 0x0C, 0L, positions[i << 1], positions[(i << 1) + 1] + 7);
						drawSpriteFrame(103, 0x0D, 0L, positions[correctIndex << 1], positions[(correctIndex << 1) + 1] + 7);
					} else {
						if (confirmDelay < 0)
							drawSpriteFrame(103, 0x0B, getScreenFrames(), positions[i << 1], positions[(i << 1) + 1] + 7);
						else
							drawSpriteFrame(103, 0x0B, 0L, positions[i << 1], positions[(i << 1) + 1] + 7);
					}
				}
			}

		}

	}

	/**
	 * Sums the five chartValues and divides by 50 with integer division: a sum of 525 gives 10.
	 */
	public static int totalScore() {
		return (chartValues[0] + chartValues[1] + chartValues[2] + chartValues[3] + chartValues[4]) / 50;
	}

}

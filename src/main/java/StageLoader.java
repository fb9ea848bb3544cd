public final class StageLoader extends GameState {
	public static void setupStage(int level) {
		int[] params = ((int[][]) levelData[8])[level];
		camelMin = params[1];
		camelMax = params[2];
		eggMin = params[3];
		eggMax = params[4];
		scrollSpeed = params[0];

		markerCount = 3;

		// Each variant uses 9 consecutive animations.
		camelAnimBase = 0 + variant * 9;

		actors.releaseAll();
		camelCount = MathUtil.randomRange(camelMin, camelMax);

		int i, j, x, y;

		// total scroll distance of the caravan
		int cwidth = camelCount * 320 + 480;

		boolean[] cxone2 = new boolean[4];
		for (i = 0; i < camelCount; i++) {
			SpriteActor camel = actors.obtain(1, 0, 0, 0);
			x = 480 + i * 320;
			y = 200;

			camel.setPosition(x, y);
			camel.reinitialize(x, y, x - cwidth, y, 0);

			// Linear probe for an unused one of the 4 camel looks. camelCount must stay at most 4
			// or this probe never ends.
			j = MathUtil.randomRange(0, 3);
			while (cxone2[j])
				j = ((j + 1) % 4);
			cxone2[j] = true;

			// The sheet offset 0..3 picks a distinct camel look.
			camel.setAnimationWithSheet(67, camelAnimBase + j);
		}

		// place the eggs on free slots
		boolean[] cxone = new boolean[12];
		// Four egg slots per camel, indexed as camel*4 + slot.
		boolean[] cxone1 = new boolean[camelCount << 2];
		int cl = MathUtil.randomRange(eggMin, eggMax);

		for (i = 0; i < cl; i++) {
			// Each egg gets a distinct look out of 12 and a distinct slot. The egg count must not
			// exceed 12 or camelCount*4, or a probe never ends.
			int k = MathUtil.randomRange(0, 11);
			while (cxone[k])
				k = ((k + 1) % 12);
			cxone[k] = true;

			int iPos = MathUtil.randomRange(0, (camelCount << 2) - 1);
			while (cxone1[iPos])
				iPos = ((iPos + 1) % (camelCount << 2));
			cxone1[iPos] = true;

			SpriteActor egg = actors.obtain(1, 0, 0, 0);

			int j0 = iPos / 4;
			int i0 = iPos % 4;
			int ix = 480 + j0 * 320;
			// Slots are 48 px apart, starting 89 px left of the camel. For example, camel 0, slot
			// 2 gives 480-89+96 = 487.
			int ex = (ix - 89) + i0 * 48;
			int ey = 131;

			egg.reinitialize(ex, ey, ex - cwidth, ey, 0);
			egg.setAnimationWithSheet(68, k + 4);

			if (i == 0) {
				targetEgg = k;
				targetCamel = j0;
				targetSlot = i0;

				// Adding 1..3 mod 4 means the decoy slot is never the target slot.
				decoySlot = (targetSlot + MathUtil.randomRange(1, 3)) % 4;
			}

		}
		// Every slot left without an egg gets the empty-slot frame.
		for (i = 0; i < (camelCount << 2); i++)
			if (!cxone1[i]) {
				SpriteActor egg = actors.obtain(1, 0, 0, 0);

				int j0 = i / 4;
				int i0 = i % 4;
				int ix = 480 + j0 * 320;
				int ex = (ix - 89) + i0 * 48;
				int ey = 131;

				egg.reinitialize(ex, ey, ex - cwidth, ey, 0);
				egg.setAnimationWithSheet(67, 4 + variant * 9);
			}

		SpriteActor bottom = actors.obtain(1, 0, 0, 0);

		x = 96 + 56;
		y = 200;

		bottom.setPosition(x, y);
		bottom.reinitialize(x, y, x - cwidth, y, 0);
		bottom.setAnimationWithSheet(67, 27 + variant);

		SpriteActor top = actors.obtain(1, 0, 0, 0);

		x = 480 + (camelCount - 1) * 320 + 328;
		y = 200;

		top.setPosition(x, y);
		top.reinitialize(x, y, x - cwidth, y, 0);
		top.setAnimationWithSheet(67, 30 + variant);

		phase = 1;
		choiceOffset = 510;

		choiceCount = camelCount;

		if (pairMode)
			choiceCount = 4;

		choices = new int[choiceCount];
		for (i = 0; i < choiceCount; i++) {
			SpriteActor camel;
			if (pairMode) {

				// In pair mode each camel appears twice in a row: choices 0 and 1 are the target
				// camel, and 2 and 3 are the next one.
				j = (targetCamel + i / 2) % camelCount;

				camel = actors.getActive(j);

				choices[i] = camel.animId + 5;
			} else {

				j = (targetCamel + i) % camelCount;

				camel = actors.getActive(j);

				choices[i] = camel.animId + 5;
			}

		}

		answerIndex = MathUtil.randomRange(0, choiceCount - 1);
		// An odd answer index swaps choices 1 and 3, so the target camel's two entries end up at 0
		// and 3.
		if (pairMode && (answerIndex & 1) == 1) {
			int r = choices[1];
			choices[1] = choices[3];
			choices[3] = r;
		}
		focusIndex = GameScreens.levelFromCode(camelCount);

		beginCamelStage();
	}

	public static void moveSprites() {
		// Fixed-point step per call. For example, scrollSpeed 100 gives 245760, and 245760*50/1000
		// = 12288 subtracted from stepIndex.
		int speed = 245760 * scrollSpeed / 100;
		int distance = speed * 50 / 1000;
		SpriteActor m;
		for (int i = 0; i < actors.inUse.size(); i++) {
			m = (SpriteActor) actors.inUse.elementAt(i);
			m.stepIndex -= distance;
			m.setPosition(MathUtil.fix2int(m.stepIndex), m.posY);
		}

	}

	public static void drawHud() {

		GameScreen.showHint();
		GameScreen.drawBackdrop(graphics, 0, 110, 320, 90, 16, 3846391, 11922165,
				0);

		drawFrame(67, 37 + variant, 160, 200);

		drawFrame(67, 55, 160, 200);

		actors.refresh();

		if (pairMode) {

			for (int i = 0; i < markerCount; i++) {
				drawFrame(67, i + 52, 80 + 80 * i, 206);
			}
		}

		if (contentVisible) {

			// Key code 11 highlights the choice row only while it is drawn.
			highlightChoice = (lastKeyCode == 11);
			GameScreens.drawIconRowSimple(67, answerIndex, focusIndex, 57, choiceOffset, 67,
					40);
			highlightChoice = false;
			GameScreens.drawLabelPair(getText(530), getText(523), 0, 220,
					68, 0 + targetEgg, true, 32, 5, 2,
					true);

		}

		GameScreens.drawStatusBar();
		GameScreens.drawTimeLeft(-1, -1);
	}

	public static void resetSlots() {
		phase = 2;
		actors.releaseAll();

		slotGrid = new int[4][5];
		slotCounts = new int[4];

		for (int i = 0; i < slotGrid.length; i++) {
			for (int j = 0; j < slotGrid[i].length; j++)
				slotGrid[i][j] = -1;
		}
		slotCursor = 0;

		usedSlots = new int[5];
		int pos = MathUtil.randomIndex(0, slotLevels[currentLevel][1] - 1);
		// Exactly one of the slotLevels count of slots, the one at pos, becomes the target.
		for (int i = 0; i < slotLevels[currentLevel][1]; i++) {
			if (pos == i) {
				targetSlotType = pickFreeSlot();
				targetSlotIndex = i;
				actors.obtain(targetSlotType, 1, i, 0);
			} else {
				actors.obtain(pickFreeSlot(), 0, i, 0);
			}
		}
		for (int i = 0; i < overlayActors.inUse.size(); i++) {
			overlayActors.getActive(i).setAnimation(i + 0);
		}
		roundState = 0;
		machineState = 0;
	}

	private static int pickFreeSlot() {
		int i = 0;
		// usedSlots has 5 entries, so at most 5 picks may happen per resetSlots or this loop never
		// ends.
		do {
			i = MathUtil.randomIndex(0, 4);
		} while (usedSlots[i] > 0);

		usedSlots[i] = 0x01;
		return i;

	}

	public static void createSprites() {
		actors = new ObjectPool(1, 0x08, 0);
		arrowActors = new SpriteActor[4];

		// four sprites placed on a circle around the centre
		for (int i = 0; i < 4; i++) {
			SpriteActor spritetmp = actors.obtain(1, 0, 0, 0);

			spritetmp.posX = 160
					+ MathUtil.fix2int((long) (MathUtil.cosFixed(i << 19) * 60));
			spritetmp.posY = 300 + MathUtil.fix2int((long) (MathUtil.sinFixed(i << 19) * 60));

			spritetmp.setAnimationWithSheet(68, i + 16);

			arrowActors[i] = spritetmp;
		}
		loadRound(currentLevel);

	}

	public static void loadRound(int num) {
		int[] params = ((int[][]) levelData[11])[num];
		roundTime = params[0];
		sequenceMin = params[1];
		sequenceMax = params[2];

		for (int i = 0; i < 4; i++) {
			arrowActors[i].setAnimationWithSheet(68, i + 16);
		}
		int num2 = MathUtil.randomRange(sequenceMin, sequenceMax);
		sequence = new int[num2];
		sequencePos = 0;

		// no direction repeats twice in a row
		for (int i = 0; i < num2; i++) {
			// Redraw until the direction differs from the previous one, so no direction repeats
			// back to back.
			sequence[i] = MathUtil.randomRange(0, 100) % 4;
			while (i >= 1 && sequence[i] == sequence[i - 1]) {
				sequence[i] = MathUtil.randomRange(0, 100) % 4;
			}
		}

		phase = 2;
		clearRoundInput();

		// Timer 0 is the round length and timer 1 is set to 300.
		setTimer(0, roundTime);
		setTimer(1, 300);
		beginSequenceStage();
	}

	public static void activateSprite(int num) {
		arrowActors[num].playAnimationWithSheet(68, num + 0);
		playSound(7 + num);
	}

	public static void updateSprites() {
		for (int i = 0; i < 4; i++) {
			if (arrowActors[i].animId == i + 0
					&& arrowActors[i].isAnimationDone()) {
				arrowActors[i].setAnimationWithSheet(68, i + 16);
			}
		}
	}

	/**
	 * Mirrors the five-number series in place.
	 */
	private static void reverseArray() {
		int[] aa1 = new int[5];

		for (int i = 0; i < 5; i++) {
			aa1[i] = series[i];
		}
		for (int i = 0; i < 5; i++) {
			series[i] = aa1[4 - i];
		}
	}

	public static void buildOperations() {
		revealTimer = 0;
		series = new int[5];

		if (seriesLevels[currentLevel][3] == 0)
			blankIndex = 0;
		else
			blankIndex = 4;

		stepLabels = new String[4];

		int op = seriesLevels[currentLevel][2];
		int via = MathUtil.randomIndex(seriesLevels[currentLevel][1], seriesLevels[currentLevel][0]);
		int op_val = 0;
		int op_val1 = 0;
		switch (Math.abs(op)) {
		case 1:
			if (currentLevel < 11)
				op_val = MathUtil.randomRange(1, 5);
			else if (currentLevel < 27)
				op_val = MathUtil.randomRange(5, 15);
			else
				op_val = MathUtil.randomRange(10, 30);

			series[0] = via;
			for (int i = 1; i < 5; i++) {
				series[i] = series[i - 1] + op_val;
			}

			if (op == -1)
				reverseArray();
			break;
		case 2:
			op_val = MathUtil.randomIndex(2, 3);
			series[0] = via;
			for (int i = 1; i < 5; i++) {
				series[i] = series[i - 1] * op_val;
			}
			if (op == -2)
				reverseArray();
			break;
		case 3:
			if (currentLevel < 66) {
				op_val = MathUtil.randomIndex(2, 5);
				op_val1 = MathUtil.randomIndex(2, 5);
			} else {
				op_val = MathUtil.randomIndex(4, 10);
				op_val1 = MathUtil.randomIndex(3, 7);
			}
			series[0] = via;
			if (op == 3) {
				for (int i = 1; i < 5; i++) {
					// Steps grow by op_val1 each time. For example, start 1, op_val 2, op_val1 3
					// gives 1, 3, 8, 16, 27.
					series[i] = series[i - 1] + op_val + op_val1 * (i - 1);
				}
			} else if (op == -3) {
				for (int i = 1; i < 5; i++) {
					series[i] = series[i - 1] - op_val - op_val1 * (i - 1);
				}
			}
			break;
		case 4:
			if (currentLevel < 66) {
				op_val = MathUtil.randomIndex(2, 5);
				op_val1 = MathUtil.randomIndex(2, 5);
			} else {
				op_val = MathUtil.randomIndex(4, 10);
				op_val1 = MathUtil.randomIndex(3, 7);
			}
			series[0] = via;
			if (op == 4) {
				for (int i = 1; i < 5; i++) {
					// Steps shrink by op_val1 each time. For example, start 10, op_val 5, op_val1
					// 2 gives 10, 15, 18, 19, 18.
					series[i] = series[i - 1] + op_val - op_val1 * (i - 1);
				}
			} else if (op == -4) {
				for (int i = 1; i < 5; i++) {
					series[i] = series[i - 1] - op_val + op_val1 * (i - 1);
				}
			}
			break;
		case 5:
			op_val = MathUtil.randomIndex(2, 3);
			op_val1 = MathUtil.randomIndex(2, 20);
			series[0] = via;

			for (int i = 1; i < 5; i++) {
				// For example, start 1, op_val 2, op_val1 3 gives 1, 5, 13, 29, 61.
				series[i] = series[i - 1] * op_val + op_val1;
			}
			break;
		}
		if (Math.abs(op) == 2) {
			if (op == 2) {
				for (int i = 0; i < 4; i++)
					stepLabels[i] = "*" + op_val;
			} else {
				for (int i = 0; i < 4; i++)
					stepLabels[i] = "/" + op_val;
			}
		} else {
			String s1 = "+";
			for (int i = 0; i < 4; i++) {

				// A negative step already carries its minus sign. Once s1 is emptied it stays
				// empty for the later steps.
				if (series[i + 1] - series[i] < 0) {
					s1 = "";
				}
				stepLabels[i] = s1 + (series[i + 1] - series[i]);
			}
		}

		// The blank is always the first or last number, chosen by the level's fourth column.
		expectedAnswer = series[blankIndex];
		promptText = getText(535);
		GameScreens.resetInput();
	}

	public static void drawOperations() {
		GameScreen.showHint();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();
		if (contentVisible) {
			int f1;
			for (int i = 0; i < keypadChars.length; i++) {
				f1 = 5;
				if (i == selectedKey - 1)
					f1 = 9;
				if (selectedKey == 100)
					f1 = 5;
				char ch1 = keypadChars[i];

				int x1, y1;
				x1 = 50 + i * (keySpacing + 18);
				y1 = 190 + keypadY;

				if (i > 4) {
					y1 = y1 + 30;
					x1 = x1 - 5 * (keySpacing + 18);
				}

				if (i == selectedKey - 1) {
					fillBox(graphics, x1 - 15 + 40, y1 - 8 + 160 - 13, 28, 28, 18582);
				} else {
					fillBox(graphics, x1 - 15 + 40, y1 - 8 + 160 - 13, 28, 28, 9430005);
					graphics.setColor(0, 73, 134);
					graphics.drawRect(x1 - 15 + 40, y1 - 8 + 160 - 13, 28, 28);
				}

				drawString(ch1 + "", x1 + 40, y1 + 160 - 13, 0x1010 | f1, 0);
			}
			spriteSheets[97].alpha = 0x6F;
			spriteSheets[97].paint(graphics, 0, 160, 255, 0);
			spriteSheets[97].alpha = 0xFF;
			spriteSheets[97].paint(graphics, 1, 160, 255, 0);

			int x = 36, y = 220;

			if (revealTimer < 25)
				revealTimer++;
			// numbers appear one by one
			for (int i = 0; i < 5; i++) {
				// Numbers appear one every 5 frames, so all five are shown once revealTimer
				// reaches 20.
				if (i * 5 <= revealTimer) {
					if (blankIndex == i) {
						if (inputLength != 0) {
							if (inputLength >= maxInputLength && result != 1
									&& result == -1) {
								drawString(getText(536) + expectedAnswer, 160, 280,
										4112, 0);
							}
						}
					} else {
						drawString(series[i] + "", x + 40, y, 0x5010, 0);
					}
					x = x + 42;
				}
			}
			promptVisible = false;
			GameScreens.drawLabelAt(getText(535), 60, false);

			// The input sits in the blank's column, using the same 42 px spacing as the series.
			x = 36 + 42 * blankIndex;
			y = 220;

			textWidth = 0;

			int k = 3;
			if (result == 1) {
				k = 1;
			} else if (result == -1) {
				k = 2;
			}
			if (inputLength != 0)
				drawString(inputValue + "", x + 40, y, 0x5010 | k, 0);
			if ((tickCount() % 8) < 5 && inputLength < maxInputLength) {
				drawString("_", x + textWidth / 2 + 40, y, 0x5000 | k, 0);
			}

			if (inputLength != 0) {
				drawSoftkeys(-1, 6);
			}

		}

	}

	public static void computeSpeedRating() {
		comboRecord = longestCombo;

		if (answeredCount == 0) {
			speedRating = -1;
		} else {

			int avg_speed = (quickAnswers * 2 + fairAnswers);
			int time_elapsed = answerTime;
			// Quick answers count 2 and fair ones 1, scaled by 256 because + binds tighter than
			// <<. For example, 3 quick and 1 fair over 4 answers gives 7*256/4 = 448.
			speedRating = ((avg_speed + 0 << 8) / answeredCount);

			// Below 128 rates 0. The range 384..639 rates 2, and everything else rates 1, so 448
			// rates 2.
			if (speedRating < 128)
				speedRating = 0;
			else if ((speedRating - 256) >= 128 && (speedRating - 512) < 128)
				speedRating = 2;
			else
				speedRating = 1;
		}

	}

	public static void computeComments() {

		System.out.println(" - CATEGORIES COMMENTS :");

		commentGrades = new int[4];
		int v = answeredCount + missedCount;
		int k = 1;
		if (categoryTable[category][0] == 3) {
			if (currentLevel < 33)
				k = 1;
			else if (currentLevel >= 33 && currentLevel < 33 * 2)
				k = 4;
			else
				k = 7;
		}
		int v3 = scaleTarget(categoryTable[category][k + 3 - 1], targetScale, 50);
		int v2 = scaleTarget(categoryTable[category][k + 2 - 1], targetScale, 50);
		int v1 = scaleTarget(categoryTable[category][k + 1 - 1], targetScale, 50);
		// thresholds at 4/5 of the targets
		v3 = (v3 << 2) / (4 + 1);
		v2 = (v2 << 2) / (4 + 1);
		v1 = (v1 << 2) / (4 + 1);

		// grade
		if (v >= v3 && accuracy >= 90) {
			commentGrades[0] = 3;
		} else if ((v >= v2 && accuracy >= 75)
				|| (v < v3 && (v >= v2 && accuracy >= 90))) {
			commentGrades[0] = 2;
		} else if ((v >= v1 && accuracy >= 50)
				|| (v < v2 && (v >= v1 && accuracy >= 65))) {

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

		if (v < v2 && commentGrades[1] == 3) {
			commentGrades[1] = 2;
		}

		// best combo
		if (comboRecord >= 10 || (comboRecord == answeredCount && comboRecord >= v3)) {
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
			commentGrades[3] = 3;
		} else if (speedRating == 1) {
			commentGrades[3] = 1;
		} else if (speedRating <= 0) {
			commentGrades[3] = 0;
		}

		if (v < v2 && commentGrades[3] == 3) {
			commentGrades[3] = 2;
		}

		System.out.println("\tSPEED COMMENT = " + commentGrades[3]);

	}

	public static void computeCategory() {

		int v = 0;
		int t1 = 0, t0 = 0, t3 = 0, t2 = 0;
		for (int i = 0; i < commentGrades.length; i++) {
			if (commentGrades[i] == 3)
				t1++;
			else if (commentGrades[i] == 2)
				t3++;
			else if (commentGrades[i] == 1)
				t2++;
			else if (commentGrades[i] == 0) {
				t0++;
			}

			v += commentGrades[i] * commentWeights[i];
		}

		// The weighted sum is scaled by 256/5. The buckets are: below 128 is 0, 384..639 is 2,
		// 640..895 is 3, and the rest is 1.
		v = v << 8;
		v = v / 5;

		int start = 0;

		if (v < 128)
			start = 0;
		else if ((v - 256) >= 128) {
			if ((v - 512) < 128)
				start = 2;
			else if ((v - 768) < 128)
				start = 3;
			else
				start = 1;
		} else
			start = 1;

		// A lower rating is better. Rating 0 needs all four grades at 3, and any 0 rating without
		// a single 3 drops to 2 below.
		if (t1 == 4) {
			rating = 0;
		} else if (start == 3) {
			rating = 1;
		} else if (start == 2 || t3 >= 3) {
			if (t1 > 0) {
				if (t1 == 1 && t0 == 0 || t1 > 1) {
					rating = 1;
				} else {
					rating = 2;
				}

			} else {
				rating = 2;
			}
		} else if (start == 1 || t2 >= 3) {
			if (t0 > 0) {
				rating = 4;
			} else {
				if (t3 >= 2) {
					rating = 2;
				} else
					rating = 3;
			}
		} else {
			if (t0 == 2) {
				rating = 5;
			} else
				rating = 6;
		}

		if (rating == 0 && t1 < 4) {
			rating = 1;
		}
		if ((rating == 1 || rating == 0) && t1 == 0) {
			rating = 2;
		}

		if (rating == 1 || rating == 0) {
			ratingColor = 13;
		}
		if (rating == 2) {
			ratingColor = 11;
		}
		if (rating == 3) {
			ratingColor = 9;
		}
		if (rating == 4) {
			ratingColor = 7;
		}
		if (rating == 5) {
			ratingColor = 5;
		}
		if (rating == 6) {
			ratingColor = 3;
		}

		int l = currentMode();
		int m = l * 5 + categorySlot(l, category);
		if (playMode != 1) {

			// keep the best (lowest) rating
			if (saveData[404 + m * 3 + variant] > rating)
				saveData[404 + m * 3 + variant] = (byte) rating;
		}
		// times played
		int i = MathUtil.readShort(saveData, 521 + (m << 2));

		MathUtil.writeShort(saveData, 521 + (m << 2), i + 1);
		saveRecords(true);

	}

	public static void buildPuzzle(int num) {
		int[] params = ((int[][]) levelData[13])[num];
		wireCount = params[0];
		choiceCount = params[1];
		shuffleCount = params[2];
		wireColorOffset = MathUtil.randomRange(0, 7);

		wireBoards = new int[choiceCount][4 * 4];

		int[] board = wireBoards[0];

		for (int i = 0; i < wireCount; i++) {
			// a random empty cell
			int index = MathUtil.randomRange(0, board.length - 1);
			while (board[index] != 0)
				index = (index + 1) % board.length;
			board[index] = 1;
			// now generate the link on a later side
			int x1 = index / 4;
			// The partner range starts at the next side, and the modulo wraps it round to the
			// other three sides. For example, index 5 is on side 1, so the range is 8..19, and
			// 16..19 wraps to side 0 cells 0..3.
			int last = ((x1 + 4) << 2) - 1;
			int first = MathUtil.randomRange((x1 + 1) << 2, last);
			int x2 = first;

			// Probe forward to the end of the range, then backward from the first pick, for a free
			// cell.
			while (board[x2 % board.length] != 0 && x2 != last)
				x2++;
			if (board[x2 % board.length] != 0)
				x2 = first;
			while (board[x2 % board.length] != 0 && x2 >= 0)
				x2--;

			int partner = x2 % board.length;
			// Each wire is stored at both ends. The partner cell holds the owner index with bit 8
			// set. The owner holds the partner index, bit 9 and the colour in bits 16 and up.
			// drawWires draws only bit-9 cells, so each wire is drawn once.
			board[partner] = (index | (1 << 8));
			board[index] = (partner | (1 << 9) | (((i + wireColorOffset) % 8) << 16));

		}

		int j1, j2;
		// the other boards shuffle the link ends (same colors)
		for (int i = 1; i < choiceCount; i++) {
			do {
				System.arraycopy(board, 0, wireBoards[i], 0, board.length);

				for (j1 = 0; j1 < shuffleCount; j1++) {
					int p1 = MathUtil.randomRange(0, board.length - 1);
					while (wireBoards[i][p1] == 0) {
						p1 = (p1 + 1) % board.length;
					}
					// The low byte of a link owner is the index of its partner cell.
					int p2 = wireBoards[i][p1] & 0xff;
					int p3 = p1 / 4;

					// The new end is drawn from the three other sides and must differ from the
					// current partner.
					do {
						j2 = MathUtil.randomRange(
								(p3 + 1) * 4,
								(p3 + 4) * 4 - 1) % wireBoards[i].length;
					} while (j2 == p2);

					// An empty target just takes the partner. An occupied one swaps with it, and
					// the wire it belonged to is pointed back at p2.
					if (wireBoards[i][j2] == 0 ) {
						wireBoards[i][j2] = wireBoards[i][p2];
						wireBoards[i][p2] = 0;
						wireBoards[i][p1] = (wireBoards[i][p1] & 0xffffff00) | j2;
					} else {
						int tmp = wireBoards[i][j2];
						wireBoards[i][j2] = wireBoards[i][p2];
						wireBoards[i][p1] = (wireBoards[i][p1] & 0xffffff00) | j2;

						wireBoards[i][p2] = tmp;
						tmp &= 0xff;
						wireBoards[i][tmp] = (wireBoards[i][tmp] & 0xffffff00) | p2;
					}

				}

				// The whole shuffle is redone until this board differs from every earlier board,
				// so the answer boards are distinct.
				boolean c = false;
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
						c = true;
						break;
					}
				}
				if (!c)
					break;

			} while (true);
		}

		choiceOffset = 510;
		wireScroll = 480;

		choices = new int[choiceCount];
		answerIndex = MathUtil.randomRange(0, choiceCount - 1);
		focusIndex = GameScreens.levelFromCode(choiceCount);

		phase = 0;

		beginWireStage();
	}

	// end points of the link at border slot i of a board of size k placed at (kx1, ty)
	private static void computeSegment(int[] x, int i, int kx1, int ty, int k)
	{
		// Side i/4 holds 4 slots spaced k/4 apart, centred by half a spacing. Sides are x=0, y=0,
		// x=k and y=k. The second point lies 12 px outside the edge.
		int a = k / 4;
		int aOffset = a >> 1;
		int x1 = -12;
		int y1 = x1;

		int y = i / 4;

		if (y == 0) {
			x[0] = 0;
			x[1] = 0 + (4 - i) * a - aOffset;
			x[2] = y1;
			x[3] = x[1];
		}

		if (y == 1) {
			x[0] = 0 + (i - 4) * a + aOffset;
			x[1] = 0;
			x[2] = x[0];
			x[3] = y1;
		}
		if (y == 2) {
			x[0] = k;
			x[1] = 0 + (i - 8) * a + aOffset;
			x[2] = k - y1;
			x[3] = x[1];
		}
		if (y == 3) {
			x[0] = 0 + (4 * 4 - i) * a - aOffset;
			x[1] = k;
			x[2] = x[0];
			x[3] = k - y1;
		}
		x[0] += kx1 - (k >> 1);
		x[1] += ty - (k >> 1);
		x[2] += kx1 - (k >> 1);
		x[3] += ty - (k >> 1);
	}

	/**
	 * Offset copies thicken the line. bLow draws 3 strokes instead of 5.
	 */
	private static void drawWireLine(int x1, int y1, int x2, int y2, boolean bLow) {
		graphics.drawLine(x1, y1, x2, y2);
		graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
		if (!bLow) {
			graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
		}
		graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
		if (!bLow) {
			graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
		}
	}

	public static void drawWires(int[] ed, int kx1, int ty, int m, boolean bWWires,
			boolean bTiles, boolean bLow) {
		int len = ed.length;
		int[] x1 = new int[4];
		int[] x2 = new int[4];

		for (int i = 0; i < len; i++) {
			// Only link owners, bit 9, are drawn, so each wire is drawn once.
			if ((ed[i] & 0x200) == 0)
				continue;

			computeSegment(x1, i, kx1, ty, m);
			computeSegment(x2, ed[i] & 0xff, kx1, ty, m);

			int c = (ed[i] >> 16) & 0xff;
			graphics.setColor(wireColors[c]);

			drawWireLine(x1[0], x1[1], x2[0], x2[1], bLow);

			if (bWWires) {
				drawWireLine(x2[0], x2[1], x2[2], x2[3], bLow);
			}

			if (bWWires) // draw tiles only if we color.
			{
				// Palettes 8..15 are used when tiles are not highlighted.
				int c1 = bTiles ? c : (c + 8);
				spriteSheets[37].setPalette(c1);
				int row = i / 4;
				drawFrame(37, 0 + row, x1[0], x1[1]);
				drawFrame(37, 4, x2[2], x2[3]);
				if (bTiles) {
					drawFrame(37, 5 + row, x1[0], x1[1]);
				}

			}
		}

	}

	public static void setupNumbers() {
		memorizeTime = memoryLevels[currentLevel][1];
		itemCount = memoryLevels[currentLevel][0];
		optionCount = memoryLevels[currentLevel][2];

		shownItems = new int[itemCount];
		recallItems = new int[itemCount];
		options = new int[optionCount];

		optionFocus = GameScreens.levelFromCode((optionCount)); // focus

		phase = 0;

		// The pool has 10 entries per base. Entry j maps to base j/10, offset j%10.
		usedItems = new int[poolSize = 10 * itemTextBase.length];

		for (int i = 0; i < shownItems.length; i++) {
			int j;
			do {
				j = MathUtil.randomIndex(0, poolSize - 1);
			} while (usedItems[j] > 0);
			usedItems[j] = 1;

			shownItems[i] = itemTextBase[j / 10] + (j % 10);
		}

		missingItem = MathUtil.randomIndex(0, shownItems.length - 1);
		int[] en1 = new int[shownItems.length];

		// Every shown item but the missing one is listed in random order, and the missing one
		// always comes last.
		for (int i = 0; i < recallItems.length - 1; i++) {
			int j;
			do {
				j = MathUtil.randomIndex(0, shownItems.length - 1);
			} while (en1[j] > 0 || j == missingItem);
			en1[j] = 0x01;
			recallItems[i] = shownItems[j];
		}
		recallItems[recallItems.length - 1] = shownItems[missingItem];

		correctOption = MathUtil.randomIndex(0, options.length - 1);
		missingItem = shownItems[missingItem];
		for (int i = 0; i < options.length; i++) {
			if (i != correctOption) {
				int j;
				do {
					// prefer wrong options from the same group of ten
					int n = (missingItem - itemTextBase[0]) / 10;
					int t1 = n * 10;
					int t2 = t1 + 10;
					int k = 0;
					for (int a = t1; a < t2; a++) {
						k += usedItems[a];
					}
					j = 0;

					if (k == 10) {
						j = MathUtil.randomIndex(0, poolSize - 1);
					} else {
						j = MathUtil.randomIndex(t1, t2 - 1);
					}
				} while (usedItems[j] > 0);
				usedItems[j] = 0x01;
				options[i] = itemTextBase[j / 10] + (j % 10);
			} else {
				options[i] = missingItem;
			}
		}

		selection = -1;

	}

	public static void drawResultScreen() {
		GameScreen.showHint();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (contentVisible) {
			int mode = 1;
			if (itemCount <= 5)
				mode = 1;
			else
				mode = 2;

			int y = 0;

			spriteSheets[70].alpha = 143;

			if (mode == 1) {

				spriteSheets[70].paint(graphics, itemCount - 1, 160, 170,
						0);

				y = Layout.listTopY[itemCount - 1];

			} else {

				spriteSheets[70].paint(graphics, (itemCount / 2) + (itemCount % 2) - 1, 65,
						170, 0);

				spriteSheets[70].paint(graphics, (itemCount / 2) + (itemCount % 2) - 1, 255,
						170, 0);
				y = Layout.listTopY[(itemCount / 2) + (itemCount % 2) - 1];

			}

			switch (phase) {
			case 0:

				GameScreens.drawLabelAt(getText(1441), 46, false);

				drawProgressBar(memorizeTime, memoryLevels[currentLevel][1], 160, 81);

				// fade in and out
				if (memoryLevels[currentLevel][1] - memorizeTime < 500L) {
					spriteSheets[0].setFade((int) ((memoryLevels[currentLevel][1] - memorizeTime) / 2L));
				} else {
					if (memorizeTime < 500L) {
						spriteSheets[0].setFade((int) (memorizeTime / 2L));
					} else {
						spriteSheets[0].setFade(255);
					}
				}
				if (mode == 1) {
					for (int i = 0; i < shownItems.length; i++) {
						drawString(getText(shownItems[i]), 160, y, 4112, 0);
						y += (27);
					}
				} else {
					for (int i = 0; i < shownItems.length; i++) {
						if (i % 2 == 0) {
							drawString(getText(shownItems[i]), 65, y, 4112, 0);
						} else {
							drawString(getText(shownItems[i]), 255, y, 4112, 0);
							y += (27);
						}
					}
				}
				spriteSheets[0].setFade(255);
				return;

			case 1:
				{
					GameScreens.drawLabelAt(getText(543), 46, false);
					if (stageTime < 500L) {
						spriteSheets[0].setFade((int) (stageTime / 2L));
					} else {
						spriteSheets[0].setFade(255);
					}

					if (mode == 1) {
						for (int i = 0; i < recallItems.length; i++) {
							if (i == recallItems.length - 1) {
								if (selection >= 0)
								{
									if (result == 1) {
										drawString(getText(recallItems[i]), 160, y, 4112,
												0);
									} else if (result == -1) {
										drawString(getText(recallItems[i]), 160, y, 4112,
												0);
									} else {
										drawString(getText(options[optionFocus]), 160, y, 4112,
												0);
									}
								}
							} else {
								drawString(getText(recallItems[i]), 160, y, 4112, 0);
							}
							y += (27);
						}
					} else {
						for (int i = 0; i < recallItems.length; i++) {
							if (i == recallItems.length - 1) {
								if (selection >= 0)
								{
									if (i % 2 == 0) {
										if (result == 1) {
											drawString(getText(recallItems[i]), 65, y, 4112, 0);
										} else if (result == -1) {
											drawString(getText(recallItems[i]), 65, y, 4112, 0);
										} else {
											drawString(getText(options[optionFocus]), 65, y, 4112, 0);
										}
									} else {
										if (result == 1) {
											drawString(getText(recallItems[i]), 255, y, 4112, 0);
										} else if (result == -1) {
											drawString(getText(recallItems[i]), 255, y, 4112, 0);
										} else {
											drawString(getText(options[optionFocus]), 255, y, 4112, 0);
										}

										y += (27);
									}
								}
							} else {
								if (i % 2 == 0) {
									drawString(getText(recallItems[i]), 65, y, 4112, 0);
								} else {
									drawString(getText(recallItems[i]), 255, y, 4112, 0);
									y += (27);
								}
							}
						}
					}

					spriteSheets[0].setFade(255);

					int[] xx = Layout.f1x2[0];

					if (optionCount == 3) {

						xx = Layout.f1x2[1];

					} else if (optionCount == 4) {

						xx = Layout.f1x2[2];
					}

					for (int i = 0; i < options.length; i++) {
						drawString(getText(options[i]), xx[i << 1] + 50, xx[(i << 1) + 1],
								4112, 0);

						if (optionFocus == i) {
							if (result == 1) {
								drawAnimFrame(103, 0x0D, 0L, xx[i << 1] + 53, xx[(i << 1)
										+ 1] + 7);
							} else if (result == -1) {
								drawAnimFrame(103, 0x0C, 0L, xx[i << 1] + 53, xx[(i << 1)
										+ 1] + 7);
								drawAnimFrame(103, 0x0D, 0L, xx[correctOption << 1] + 53, xx[(correctOption << 1)
										+ 1] + 7);
							} else {
								if (selection < 0)
									drawAnimFrame(103, 0x0B, frameTime, xx[i << 1] + 53, xx[(i << 1)
											+ 1] + 7);
								else
									drawAnimFrame(103, 0x0B, 0L, xx[i << 1] + 53, xx[(i << 1)
											+ 1] + 7);
							}
						}
					}
				}
				break;
			}
		}
	}

	// bar filled in proportion to Kfixed / N
	public static void drawProgressBar(long Kfixed, long N, int x,
			int y) {

		// The fill is up to 160 px wide. For example, half the time left gives a clip 80 px wide
		// starting at x 80.
		int cx = (int) (Kfixed * 160L / N);

		updateBarPalette();

		spriteSheets[8].setPalette(barPalette);
		spriteSheets[8].paint(graphics, 0, 160, y, 0);
		graphics.setClip(80, 0, cx, 480);
		spriteSheets[8].paint(graphics, 1, 160, y, 0);
		graphics.setClip(0, 0, 320, 480);

	}

	public static void loadMaze(int index) {

		gridLevel = index;
		int[] params;
		gridParams = params = ((int[][]) levelData[14])[index];

		if (useCustomGrid) {
			params = customGridParams;
			useCustomGrid = false;
		}

		gridWidth = params[0];
		gridHeight = params[1];
		choiceCount = params[2];
		tileSet = params[3] - 1;
		tileSetSize = tileSetSizes[tileSet];
		paletteCount = params[4];
		baseChoiceCount = params[5];

		boolean[] cxone1 = new boolean[tileSetSize];
		choices = new int[choiceCount];

		switch (choiceCount) {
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
		int v = MathUtil.randomRange(0, 100) % paletteCount;
		for (int i = 0; i < choiceCount; i++) {

			System.out.println("DDDDDDDDDDDD");

			// Choices past baseChoiceCount reuse an earlier tile with its palette shifted by
			// i/baseChoiceCount.
			if (baseChoiceCount != 0 && i >= baseChoiceCount) {
				int icard = choices[i % (baseChoiceCount)];
				int icategory = (icard & 0xffff);
				int ix = ((icard >> 16) & 0xffff);

				ix = (ix + i / baseChoiceCount) % paletteCount;
				choices[i] = (ix << 16) + icategory;

			} else {

				// Probe to a tile not yet taken. tileSetSize must be at least the number of base
				// choices.
				choices[i] = MathUtil.randomRange(0, tileSetSize - 1);
				while (cxone1[choices[i]])
					choices[i] = (choices[i] + 1) % tileSetSize;
				cxone1[choices[i]] = true;

				int icategory = (v + i) % paletteCount;
				choices[i] += (icategory << 16);

				System.out.println("EEEEEEEEEEEEEEEEEE");
			}

			addTouchArea(choiceRowX + i * 41, 107, 29, 26, i, false);
		}

		grid = new int[gridWidth][gridHeight];

		// every choice appears at least once on the grid
		for (int i = 0; i < choiceCount; i++) {
			System.out.println("CCCCCCCC");

			int a = MathUtil.randomRange(0, gridWidth * gridHeight - 1);
			int x = a % gridWidth;
			int y = a / gridWidth;
			int n = gridWidth * gridHeight;
			// n bounds the probe, so a full grid cannot loop forever.
			while (grid[x][y] != 0 && n >= 0) {
				a = (a + 1) % (gridWidth * gridHeight);
				x = a % gridWidth;
				y = a / gridWidth;
				n--;
			}
			// Stored as i+1 so 0 marks an empty cell. It is decremented back below.
			grid[x][y] = i + 1;
			addTouchArea(choiceRowX + i * 41, 107, 29, 26, i, false);
		}

		for (int i = 0; i < gridWidth; i++) {
			for (int j = 0; j < gridHeight; j++) {
				// Remaining cells get any choice.
				if (grid[i][j] == 0)
					grid[i][j] = MathUtil.randomRange(0, choiceCount - 1);
				else
					grid[i][j]--;
				System.out.println("AAAAAAAAAAAAA");
			}
			addTouchArea(choiceRowX + i * 41, 107, 29, 26, i, false);
			System.out.println("BBBBBBBBBBBB");
		}

		focusIndex = GameScreens.levelFromCode(choiceCount);
		choiceOffset = 510;

		phase = 0;
		gridCursor = 0;

	}

	public static void updateCursor() {
		int j = gridCursor / gridWidth;
		int i = gridCursor % gridWidth;
		// The cursor is row-major: y is cursor/width and x is cursor%width.
		answerIndex = grid[i][j];
	}

	public static void drawBoard(int dx, int dy, boolean isGood, int offset) {

		int totalLen = gridWidth * 26;
		int totalHeight = gridHeight * 26;

		dx = (160 - (totalLen >> 1));
		dy = dy - (totalHeight >> 1);

		drawPanel(graphics, dx, dy, totalLen + 2, totalHeight + 2, 28976);
		drawPanel(graphics, dx - 1, dy - 1, totalLen + 2, totalHeight + 2,
				2272312);

		int k = 0;

		for (int j2 = 0; j2 < gridHeight; j2++)
			for (int i2 = 0; i2 < gridWidth; i2++) {
				int idx = choices[grid[i2][j2]] & (0xffff);
				// Frames of the earlier tile sets come first in sheet 39, so their sizes are
				// skipped.
				for (int ofs = 0; ofs < tileSet; ofs++)
					idx += tileSetSizes[ofs];

				int idy = ((choices[grid[i2][j2]] >> 16) & 0xffff);

				int px = dx + i2 * 26;
				int py = dy + j2 * 26;

				spriteSheets[39].setPalette(idy);

				if (!isGood) {
					drawFrame(39, idx, px, py);
				} else {
					int f_col = (i2 % 2 == 1) ? 16775321 : 16299601;
					if (j2 % 2 == 1)
						f_col = (i2 % 2 == 0) ? 16775321 : 16299601;

					// Cells are revealed in row-major order. The cell right after the revealed
					// ones carries frame 146.
					if (k < offset) { // revealed block
						drawFrame(39, idx, px, py);

					} else {
						fillBox(graphics, px, py, 26, 26, f_col);

					}
					k++;
					if (k == offset + 1) {
						drawFrame(39, 146, px, py);
					}
				}
			}
	}

	public static void loadAudio() {
		MathUtil.setData(shapeData = (byte[]) levelData[15]);
		shapeOffsets = new int[shapeCount = MathUtil.readInt()];

		for (int i = 0; i < shapeOffsets.length; i++) {
			shapeOffsets[i] = MathUtil.readInt();
		}
		lastShape = -1;
		loadTune(currentLevel);
	}

	public static byte[] extractChunk(int[] ot, byte[] d, int index) {

		// Data starts after a 2-byte count and 2 bytes per offset. Offsets are cumulative ends, so
		// chunk n spans ot[n-1]..ot[n].
		int s = 2 + (ot.length << 1);
		int e = ot[index];
		if (index > 0) {
			s = 2 + (ot.length << 1) + ot[index - 1];
			e = ot[index] - ot[index - 1];
		}

		byte[] data = new byte[e];
		System.arraycopy(d, s, data, 0, e);
		return data;
	}

	public static void loadTune(int index) {
		int mn_v = 0;
		int mx_v = shapeTiers[0];

		// Every 11 levels moves to the next band of shapeTiers. Above level 88 the last band
		// applies.
		if (index > 11) {
			mn_v = shapeTiers[0];
			mx_v = shapeTiers[1];

		}
		if (index > 11 * 2) {
			mn_v = shapeTiers[1];
			mx_v = shapeTiers[2];

		}
		if (index > 11 * 3) {
			mn_v = shapeTiers[2];
			mx_v = shapeTiers[3];

		}
		if (index > 11 * 4) {
			mn_v = shapeTiers[3];
			mx_v = shapeTiers[4];

		}
		if (index > 11 * 5) {
			mn_v = shapeTiers[4];
			mx_v = shapeTiers[5];

		}
		if (index > 11 * 6) {
			mn_v = shapeTiers[5];
			mx_v = shapeTiers[6];

		}
		if (index > 11 * 7) {
			mn_v = shapeTiers[6];
			mx_v = shapeTiers[7];

		}
		if (index > 11 * 8) {
			mn_v = shapeTiers[7];
			mx_v = shapeTiers[8];

		}

		int n;
		// If the band holds only lastShape this never ends, so each band needs at least two
		// entries.
		do // avoid the same entry as last time
		{
			n = MathUtil.randomRange(mn_v, mx_v);
		} while (lastShape == n);
		lastShape = n;

		shapeBytes = extractChunk(shapeOffsets, shapeData, n);

		int j = 0;

		// first byte: number of points, then 2 bytes per coordinate
		shapePoints = new int[(pointCount = (shapeBytes[j++] & 0xff)) << 1];
		for (int i = 0; i < shapePoints.length; i++) {
			// Each coordinate is a big-endian signed 16-bit value, because the high byte keeps its
			// sign when widened. It is then scaled by 2/3, so a stored 90 becomes 60 and a stored
			// -90 becomes -60.
			shapePoints[i] = ((shapeBytes[j] << 8) | (shapeBytes[j + 1] & 0xff));

			shapePoints[i] = shapePoints[i] << 1;

			shapePoints[i] = shapePoints[i] / 3;
			shapePoints[i] = 10 * shapePoints[i] / 10;
			j += 2;
		}
		// then the triangle count and 3 point indices per triangle
		triangles = new int[triangleCount = shapeBytes[j++] & 0xff][3];
		for (int i = 0; i < triangles.length; i++) {
			triangles[i][0] = shapeBytes[j++] & 0xff;
			triangles[i][1] = shapeBytes[j++] & 0xff;
			triangles[i][2] = shapeBytes[j++] & 0xff;
		}

		expectedAnswer = triangleCount;
		promptText = getText(545);
		GameScreens.resetInput();
	}

	public static void drawMap() {
		GameScreen.showHint();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (contentVisible) {
			fillBox(graphics, 90, 27, 140, 140, 0x63ff);
			graphics.setColor(18822);
			graphics.drawRect(90, 27, 140, 140);
			graphics.drawRect(89, 26, 140 + 2, 140 + 2);
			graphics.drawRect(88, 25, 140 + 4, 140 + 4);

			// draw the triangles, clipped to the box.
			for (int i = 0; i < triangles.length; i++) {
				int a = i;
				graphics.setColor(0xFFFFFF);

				for (int j = 0; j < 3; j++) {

					// Points are centred on (160, 97), the middle of the 140 px box at (90, 27).
					// Ends are clamped to the box edges.
					int x1 = shapePoints[triangles[a][j] << 1] + 160;
					int y1 = shapePoints[(triangles[a][j] << 1) + 1] + 97;
					int x2 = shapePoints[triangles[a][(j + 1) % 3] << 1] + 160;
					int y2 = shapePoints[(triangles[a][(j + 1) % 3] << 1) + 1] + 97;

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

			if (result == -1) {
				graphics.setColor(18822);
				graphics.fillRect(0, 52, 320, 30);
				drawString(getText(536) + triangleCount, 160, 60, 4112, 0);
			}
			promptVisible = false;

			int y = 267;
			promptY = y;
			promptTargetY = y;
			GameScreens.drawRoundStatus();
		}

	}

	public static void dealCards() {

		optionCount = cardLevels[currentLevel][8];
		options = new int[optionCount];

		optionFocus = GameScreens.levelFromCode(optionCount); // focus

		poolSize = 52;
		usedItems = new int[poolSize];

		leftCards = new int[4];
		rightCards = new int[4];

		System.arraycopy(cardLevels[currentLevel], 0, leftCards, 0, 4);
		System.arraycopy(cardLevels[currentLevel], 4, rightCards, 0, 4);

		int n = 0;
		int m = 0;

		// pick a suit for each rank; a rank of 0 means no card
		for (int i = 0; i < 4; i++) {
			// A card is suit*13 + rank-1, so 52 cards give 0..51. Rank 0 yields -1, meaning no
			// card.
			leftCards[i] = drawCard(leftCards[i]);
			rightCards[i] = drawCard(rightCards[i]);
			if (rightCards[i] >= 0)
				m++;
			if (leftCards[i] >= 0)
				n++;
		}

		System.out.println("-------------------------");

		// About 4 deals in 5 try to shift ranks while keeping the left and right sums equal.
		int v = MathUtil.randomIndex(0, 100);
		if (v >= 20) {
			int l_add = 0, r_add = 0;
			int[] l_cards = new int[4];
			int[] r_cards = new int[4];
			System.arraycopy(leftCards, 0, l_cards, 0, 4);
			System.arraycopy(rightCards, 0, r_cards, 0, 4);

			for (int i = 0; i < 4; i++) // change all left cards
			{

				// Only ranks whose index is 1..7 move by ±1, so they stay within 0..8.
				if (l_cards[i] % 13 < 8 && l_cards[i] % 13 >= 1
						&& l_cards[i] >= 0) {
					do {
						v = MathUtil.randomIndex(-1, 1);
					} while (v == 0);

					l_cards[i] += v;
					l_add += v;
				}
			}
			System.out.println("l_add: " + l_add);

			r_add = -l_add;
			int i;

			// find a right card that can take the same change
			int[] bd = new int[4];
			// bd marks tried positions, and i becomes -1 once all four have been tried. The new
			// rank index must stay within 0..9.
			do {
				if ((bd[0] + bd[1] + bd[2] + bd[3]) == 4) {
					i = -1;
					break;
				}
				i = MathUtil.randomIndex(0, 3);
				bd[i] = 1;
			} while (r_cards[i] < 0 || ((r_cards[i] % 13) + l_add < 0) || ((r_cards[i] % 13)
					+ l_add > 9));

			if (i >= 0) // match
			{
				System.out.println("Right Pos changed: " + i);

				r_cards[i] += l_add;
				r_add += l_add;
			}

			// The changed hands are kept only when the sums balance and cardsClash allows them.
			// Otherwise the plain deal stands.
			if (cardsClash(l_cards, r_cards) || r_add != 0) {
				System.out.println("change card fail");
			} else {
				System.arraycopy(l_cards, 0, leftCards, 0, 4);
				System.arraycopy(r_cards, 0, rightCards, 0, 4);
			}
		} else {
			System.out.println("do not change card");
		}

		// mark as used.
		usedItems = new int[poolSize];
		for (int i = 0; i < 4; i++) {
			if (leftCards[i] >= 0)
				usedItems[leftCards[i]] = 1;
			if (rightCards[i] >= 0)
				usedItems[rightCards[i]] = 1;
		}

		// The layout fits the larger hand: n or m cards, minus 1.
		handLayout = n - 1;
		if (m > n)
			handLayout = m - 1;
		hiddenSlot = MathUtil.randomIndex(0, m - 1);
		int id = rightCards[hiddenSlot];
		rightCards[hiddenSlot] = (13 * 8);
		correctOption = MathUtil.randomIndex(0, options.length - 1);

		// the hidden rank may not appear among the wrong options
		for (int i = 0; i < 4; i++) {
			// Block the hidden rank in all four suits so no wrong option shares it.
			usedItems[id % 13] = 1;
			usedItems[(id % 13) + 13] = 1;
			usedItems[(id % 13) + 26] = 1;
			usedItems[(id % 13) + 39] = 1;
		}

		for (int i = 0; i < options.length; i++) {
			if (i != correctOption) {

				options[i] = pickRandomCard();

			} else {
				options[i] = id;
			}
		}

		stageTime = 0L;
		pickState = -1;
	}

	// card for the given rank in a free suit; rank 0 gives -1
	private static int drawCard(int i) {

		if (i == 0)
			return -1;

		int j = 0;

		// Retries a random suit until a free one is found, so a rank used in all four suits never
		// returns.
		do {
			j = MathUtil.randomIndex(0, 3) * 13 + (i - 1);
		} while (usedItems[j] == 1);
		usedItems[j] = 1;

		return j;
	}

	public static void drawCards() {
		GameScreen.showHint();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (contentVisible) {
			GameScreens.drawLabelAt(getText(546), 220, false);

			Canvas2D.fillBackground(graphics, 11468860);
			Canvas2D.fillRect(graphics, 160, 0, 160, 220);

			for (int i = 0; i < leftCards.length; i++) {
				if (leftCards[i] >= 0)
					spriteSheets[114].paint(graphics, 0 + leftCards[i], Layout.cardLayout[handLayout][i << 1] + 35, Layout.cardLayout[handLayout][(i << 1)
							+ 1], 0);
				if (rightCards[i] >= 0)
					spriteSheets[114].paint(graphics, 0 + rightCards[i], Layout.cardLayout[handLayout][Layout.cardLayout[handLayout].length / 2 + (i << 1)] + 35,
							Layout.cardLayout[handLayout][Layout.cardLayout[handLayout].length / 2 + (i << 1) + 1], 0);
			}

			int[] xx = Layout.cardSlots[0];

			if (optionCount == 3) {

				xx = Layout.cardSlots[1];

			} else if (optionCount == 4) {

				xx = Layout.cardSlots[2];
			}

			for (int i = 0; i < options.length; i++) {
				spriteSheets[114].paint(graphics, 0x34 + options[i], xx[i << 1] + 40, xx[(i << 1) + 1], 0);

				if (optionFocus == i) {
					if (result == 1) {
						drawAnimFrame(103, 0x15, 0L, xx[i << 1] + 40, xx[(i << 1) + 1]);
					} else if (result == -1) {
						drawAnimFrame(103, 0x16, 0L, xx[i << 1] + 40, xx[(i << 1) + 1]);
						drawAnimFrame(103, 0x15, 0L, xx[correctOption << 1] + 40, xx[(correctOption << 1) + 1]);
					} else {
						if (pickState < 0)
							drawAnimFrame(103, 0x14, frameTime, xx[i << 1] + 40, xx[(i << 1) + 1]);
						else
							drawAnimFrame(103, 0x14, 0L, xx[i << 1] + 40, xx[(i << 1) + 1]);
					}
				}
			}
		}
	}

	private static int pickRandomCard() {
		int j = 0;
		do {
			j = MathUtil.randomIndex(0, poolSize - 1);
		} while (usedItems[j] > 0 || j % 13 > 9); // only ranks 0..9
		usedItems[j] = 1;
		return j;
	}

	public static void runPuzzle() {
		actors = new ObjectPool(12, 0x10, 0x0);
		// A maze whose paths never turn is regenerated.
		generateMaze(currentLevel);

		// regenerate while the path runs in a straight line
		while (mazeStraight) {
			generateMaze(currentLevel);
		}

		beginMazeStage();
	}

	public static void generateMaze(int index) {
		mazeActive = true;

		int[] params = ((int[][]) levelData[18])[index];

		mazeHeight = params[1];
		mazeWidth = params[0];
		exitCount = params[4]; // number of exits
		extraPathCount = params[5]; // extra paths opened in the map
		pathSpecialCount = params[6]; // number of special cells on the path
		extraSpecialCount = params[7]; // number of additional special cells in the map
		mazeStyle = params[8];

		specialCells = new int[(specialCount = extraSpecialCount + pathSpecialCount) << 1]; // all special cells
		paths = new int[(pathCount = extraPathCount + 1)][6];
		exitX = new int[exitCount]; // exit x
		exitY = new int[exitCount]; // exit y

		if (playMode != 0 && (playMode != 1 || playSubMode != 0))
			enemyCount = params[3]; // number of enemies
		else
			enemyCount = 0;

		// compute the width of each cell
		int h = 160;
		cellSize = h / Math.max(mazeWidth, mazeHeight);

		// list of visited cells
		visitedCells = new MazeCell[cellCount = mazeWidth * mazeHeight];
		visitedCount = 0;

		maze = new MazeCell[mazeWidth][mazeHeight];

		for (int y = 0; y < mazeHeight; y++)
			for (int x = 0; x < mazeWidth; x++) {
				MazeCell c = new MazeCell();
				c.x = x;
				c.y = y;
				c.done = false;
				maze[x][y] = c;
			}

		mazeStraight = true;

		// start on a random border cell
		int k = 2 * (mazeWidth + mazeHeight);
		int r = MathUtil.randomRange(0, k - 1);
		startX = borderX(r);
		startY = borderY(r);

		int r2 = (r + (k >> 1)) % k;

		// phase 1: generate the exit cells
		for (int i = 0; i < exitCount; i++) {
			if (i == 0) {
				exitX[i] = borderX(r2);
				exitY[i] = borderY(r2);
			}

			if (i == 1) {
				exitX[i] = borderX((r2 + (k >> 2)) % k);
				exitY[i] = borderY((r2 + (k >> 2)) % k);
			}

			if (i == 2) {
				exitX[i] = borderX((r2 + ((k * 3) >> 2)) % k);
				exitY[i] = borderY((r2 + ((k * 3) >> 2)) % k);
			}

			// Walls are indexed 0 W, 1 N, 2 E, 3 S. The exit opens its outer wall.
			if (exitX[i] == 0)
				maze[exitX[i]][exitY[i]].walls[0] = 0;
			else if (exitX[i] == mazeWidth - 1)
				maze[exitX[i]][exitY[i]].walls[2] = 0;
			else if (exitY[i] == 0)
				maze[exitX[i]][exitY[i]].walls[1] = 0;
			else if (exitY[i] == mazeHeight - 1)
				maze[exitX[i]][exitY[i]].walls[3] = 0;

		}

		// carve a perfect maze
		carveMaze(maze[startX][startY]);

		// find the shortest path to an exit
		stepLimit = 0x7fffffff;// Max int
		pathCount = 0;
		int longestPath = 0x80000000;//Min int
		int shortestPathIndex = 0;
		for (int i = 0; i < exitCount; i++) {
			findPath(startX, startY, exitX[i], exitY[i]);
			// a path that turns somewhere clears the straight-line flag
			int c = 1;
			// The direction of the first step is compared with each later step. Any change marks
			// the maze as not straight.
			if (path.length / 2 > c + 1) {
				int dx = path[2 * c] - path[2 * (c - 1)];
				int dy = path[2 * c + 1] - path[2 * (c - 1) + 1];
				for (c = 2; c < path.length / 2 - 1; c++) {
					int dx1 = path[2 * (c + 1)] - path[2 * c];
					int dy1 = path[2 * (c + 1) + 1] - path[2 * c + 1];
					if (dx1 != dx || dy != dy1) {
						mazeStraight = false;
						break;
					}
				}
			}

			stepLimit = Math.min(stepLimit, path.length / 2);

			if (path.length / 2 < stepLimit) {
				stepLimit = path.length / 2;
				shortestPathIndex = i;
			}

			if (path.length / 2 > longestPath)
				longestPath = path.length / 2;

		}

		// open extra paths
		openPath(path);
		// Each extra path goes to a random cell and is opened as well.
		for (int i = 0; i < extraPathCount; i++) {
			int r3 = MathUtil.randomRange(0, mazeWidth - 1);
			int r4 = MathUtil.randomRange(0, mazeHeight - 1);
			findPath(startX, startY, r3, r4);
			openPath(path);
		}
		// The final path recomputed is the one to the shortest exit, and special cells are placed
		// along it.
		findPath(startX, startY, exitX[shortestPathIndex], exitY[shortestPathIndex]);

		// phase 2: generate special cells
		markMazePath();

		// special cells spread along the walked path
		specialCount = 0;
		for (int i = 0; i < pathSpecialCount; i++)
		{
			// Specials are evenly spaced. For example, a path of 20 cells with 3 specials uses
			// positions 5, 10 and 15.
			int pos = (path.length / 2) / (pathSpecialCount + 1) * (i + 1);
			int x = path[2 * pos];
			int y = path[2 * pos + 1];

			// Border cells on the path are skipped and do not count.
			if (x == 0 || x == mazeWidth - 1 || y == 0 || y == mazeHeight - 1)
				continue;

			specialCells[specialCount << 1] = x;
			specialCells[(specialCount << 1) + 1] = y;
			maze[x][y].chooseDirection();

			specialCount++;
		}

		// additional special cells
		for (int i = 0; i < extraSpecialCount; i++) {
			int x = MathUtil.randomRange(1, mazeWidth - 2);
			int y = MathUtil.randomRange(1, mazeHeight - 2);

			specialCells[specialCount << 1] = x;
			specialCells[(specialCount << 1) + 1] = y;
			// The coordinates are written before the check, but a cell already marked done is not
			// counted, so the next pick overwrites them.
			if (maze[x][y].done)
				continue;

			maze[x][y].chooseDirection();
			specialCount++;
		}

		// adapt the step limit to the level
		stepLimit = stepLimit + (stepLimit * (55 - currentLevel / 2) / 100);
		if (currentLevel < 33)
			stepLimit = longestPath << 1;

		playerX = startX;
		playerY = startY;
		pathOffset = 0;
		moveOffset = cellSize / 2;

		actors.releaseAll();

		int mapWidth = mazeWidth * cellSize;
		int mapHeight = mazeHeight * cellSize;
		// The minus binds before the shift, so this centres the map: (320-mapWidth)/2.
		int cellX = 320 - mapWidth >> 1;
		int cellY = (480 - mapHeight >> 1) + 12;
		int dy = 12 + Math.max(mazeWidth, mazeHeight) - 5;
		if (dy > 22)
			dy = 22;

		// enemies start at the first exit
		for (int i = 0; i < enemyCount; i++) {

			SpriteActor m = actors.obtain(12, 0, 0, 0);
			m.setAnimationWithSheet(32, dy);
			m.setPosition(cellX + exitX[0] * cellSize + (cellSize / 2), cellY + exitY[0] * cellSize + (cellSize / 2));

		}

		setTimer(0, 2000);
		stageTime = 0L;

		return;

	}

	/**
	 * Exhaustive depth-first search that keeps the shortest route found. pathStack holds 1024
	 * ints, which is 512 cells of depth.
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
			maze[current[0]][current[1]].visited = true;
			for (int i = 0; i < 4; i++) {
				int x = directions[i * 3] + current[0];
				int y = directions[i * 3 + 1] + current[1];
				if (x < 0 || x >= mazeWidth || y < 0 || y >= mazeHeight)
					continue;
				if (!maze[x][y].visited) {
					// check if there's a wall in between
					if (maze[x][y].walls[directions[i * 3 + 2]] != 1) {
						int[] nextCell = new int[] { x, y };
						tracePath(nextCell, goal);
					}
				}

			}
		}
		// backtrack
		current[0] = pathStack[stackTop - 2];
		current[1] = pathStack[stackTop - 1];
		stackTop -= 2;
	}

	private static int[] findPath(int sx, int sy, int ex, int ey) {
		pathStack = new int[1024];
		stackTop = 0; // initialize stack pointer
		for (int y = 0; y < mazeHeight; y++)
			for (int x = 0; x < mazeWidth; x++) {
				maze[x][y].visited = false;
			}
		path = null;
		tracePath(new int[] { sx, sy }, new int[] { ex, ey });

		return path;
	}

	private static void carveMaze(MazeCell current) {

		// randomized depth-first carving of a perfect maze

		if (visitedCount == cellCount)
			return; // if list is full, return.

		// remember the visited cell
		MazeCell t = current;
		boolean f = false;
		if (visitedCount != 0)
			for (int i = 0; i < visitedCount; i++)
				if (visitedCells[i] == t) {
					f = true;
					break;
				}
		if (!f) {
			current.visited = true;
			visitedCells[visitedCount++] = current;
		}

		int num = 0;
		MazeCell[] ca = new MazeCell[4];

		MazeCell c;
		if (current.x - 1 >= 0) { // W - check if in bounds
			c = maze[current.x - 1][current.y];
			if (!c.visited) {
				num++;
				ca[0] = c;
			}
		}

		if (current.y - 1 >= 0) {// N - check if in bounds
			c = maze[current.x][current.y - 1];
			if (!c.visited) {
				ca[num++] = c;
			}
		}

		if (current.x + 1 < mazeWidth) {// E - check if in bounds
			c = maze[current.x + 1][current.y];
			if (!c.visited) {
				ca[num++] = c;
			}
		}

		if (current.y + 1 < mazeHeight) {// S - check if in bounds
			c = maze[current.x][current.y + 1];
			if (!c.visited) {
				ca[num++] = c;
			}
		}

		if (num == 0) {
			carveMaze(visitedCells[MathUtil.randomRange(0, visitedCount - 1)]);
			return;
		}

		c = ca[MathUtil.randomRange(0, num - 1)];

		// Both shared walls are removed so the opening is seen from either side.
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

	public static void loadPuzzleLevel(int index) {
		int[] params = ((int[][]) levelData[19])[index];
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
		for (int i = 0; i < num;) {

			int x = MathUtil.randomRange(0, shapeKinds - 1);
			int y = MathUtil.randomRange(0, 3);

			// Positions must be unique, so num must be at most 4 or this loop never ends.
			while (true) // positions must differ
			{
				boolean b = false;
				for (int j = 0; j < i; j++)
					if (y == patterns[0][j] % 4) {
						b = true;
						break;
					}
				if (b) {
					y = (y + 1) % 4;
				}
				if (!b)
					break;
			}

			patterns[0][i] = y + (x << 2);
			i++;
		}

		// split the pattern into two halves
		int k = MathUtil.randomRange(1, num - 1);

		System.arraycopy(patterns[0], 0, patterns[1], 0, k);
		// The second half keeps its original indices, so both halves leave -1 where the other has
		// entries.
		System.arraycopy(patterns[0], k, patterns[2], k, num - k);

		patternAnswer = MathUtil.randomRange(0, 100) % 3;
		int o = 0;
		for (int i = 0; i < 4; i++) {
			if (patterns[patternAnswer][i] != -1)
				o++;
		}

		variants = new int[3][4];
		variantOps = new int[3];
		boolean blo1 = false;
		boolean blo2 = false;
		boolean blo3 = false;
		boolean blo11 = false;
		boolean blo22 = false;
		boolean blo33 = false;

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++)
				variants[i][j] = -1;

			if (i == 0) {
				System.arraycopy(patterns[patternAnswer], 0, variants[0], 0, 4);
				variantOps[i] = -1;
			} else {
				// pick an operation not used yet that fits the pattern
				int q = MathUtil.randomRange(0, 6);
				boolean o1 = false;
				do {
					o1 = true;
					if (q == 0) {
						if (o == 4 || blo33)
							o1 = false;
					}
					if (q == 2) {
						if (o <= 1 || blo1)
							o1 = false;
					}
					if (q == 5) {
						if (o <= 2 || blo22)
							o1 = false;
					}
					if (q == 1) {
						if (blo2 || o >= 4)
							o1 = false;
					}
					if (q == 4)
						o1 = false;
					if (q == 3) {
						if (shapeKinds <= 1 || blo11)
							o1 = false;
					}
					if (q == 6) {
						if (o < 2 || shapeKinds <= 1 || blo3)
							o1 = false;
					}

					if (!o1)
						q = (q + 1) % 6;
				} while (!o1);

				variantOps[i] = q;
				if (q == 0) { // move every entry to the next position
					for (int j = 0; j < 4; j++) {
						if (variants[0][j] != -1) {
							int g1 = variants[0][j] >> 2;
							int g2 = variants[0][j] % 4;
							variants[i][j] = ((g1) << 2) + ((g2 + 1) % 4);
						}
					}
					blo33 = true;
				}
				if (q == 1 || q == 4) {
					// add random entries
					int f = q == 1 ? 1 : 2;
					System.arraycopy(patterns[patternAnswer], 0, variants[i], 0, 4);
					for (int j = 0; j < 4; j++) {
						if (variants[i][j] == -1) {
							int a = MathUtil.randomRange(0, shapeKinds - 1);
							int y = MathUtil.randomRange(0, 3);
							while (true)
							{
								boolean b = false;
								for (int z = 0; z < 4; z++)
									if (y == variants[0][z] % 4) {
										b = true;
										break;
									}
								if (b) {
									y = (y + 1) % 4;
								}
								if (!b)
									break;
							}

							variants[i][j] = ((a) << 2) + y;
							f--;
							if (f == 0)
								break;
						}
					}

					if (q == 1)
						blo2 = true;
				}

				if (q == 2 || q == 5) {
					// remove entries
					int f = q == 2 ? 1 : 2;
					System.arraycopy(patterns[patternAnswer], 0, variants[i], 0, 4);
					for (int j = 0; j < 4; j++) {
						if (variants[i][j] == -1)
							continue;
						variants[i][j] = -1;
						f--;
						if (f == 0) {
							break;
						}
					}
					if (q == 2)
						blo1 = true;
					else
						blo22 = true;
				}

				if (q == 3 || q == 6) {
					// change the kind of entries
					System.arraycopy(patterns[patternAnswer], 0, variants[i], 0, 4);
					int f = q == 3 ? 1 : 2;

					for (int j = 0; j < 4; j++) {
						if (variants[i][j] == -1)
							continue;
						int g1 = variants[i][j] >> 2;
						int g2 = variants[i][j] % 4;
						// Kinds cycle mod shapeKinds, so with one kind the change is refused
						// above.
						variants[i][j] = ((g1 + 1) % shapeKinds << 2) + (g2);
						f--;
						if (f == 0) {
							break;
						}
					}

					if (q == 3)
						blo11 = true;
					else
						blo3 = true;
				}
			}
		}

		choiceCount = 3;
		choiceOffset = 510;
		choices = new int[choiceCount];
		answerIndex = MathUtil.randomRange(0, choiceCount - 1);
		focusIndex = GameScreens.levelFromCode(choiceCount);

		phase = 0;
	}

	public static void drawSlots(int height, int size, int[] slots,
			boolean maxed) {

		drawFrame(33, 0x13, height + 0 + 45, size + 70);

		if (maxed) {
			drawFrame(33, 0x0F, (height + 0) + 45, size + 70);

			return;
		} else {

			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == -1)
					continue;
				drawFrame(33, 0 + slots[i], height + 45, size + 70);

			}
		}
	}

	public static void setupWordList() {

		int c = MathUtil.randomIndex(0, wordGroups.length - 1);

		usedWords = new int[wordGroups[c][1]];
		int len = 0;
		// wordCountSteps holds pairs of (level limit, word count). The first limit above the level
		// wins, and none leaves len at 0.
		for (int i = 0; i < wordCountSteps.length; i += 2) {
			if (currentLevel < wordCountSteps[i]) {
				len = wordCountSteps[i + 1];
				break;
			}
		}
		words = new String[len];
		wordPos = new int[len][3];
		wordStyle = new int[len][2];

		oddWord = MathUtil.randomIndex(0, len - 1);

		int numSpecials = 0;
		int[] p2 = new int[7];

		int u = 0;
		int[] p1 = new int[len];
		if (wordLevels[currentLevel][0] > 0)
		{
			while (true) {
				if (p1[u = MathUtil.randomIndex(0, p1.length - 1)] == 0x01)
					continue;

				p1[u] = 0x01;
				do {
					// Styles are distinct values 1..N. p2 has 7 entries, so N must be at most 6.
					wordStyle[u][0] = MathUtil.randomIndex(1, wordLevels[currentLevel][0]);

				} while (p2[wordStyle[u][0]] == 0x01);

				p2[wordStyle[u][0]] = 0x01;

				if (p2[0] + p2[1] + p2[2] + p2[3] + p2[4] + p2[5] + p2[6] >= wordLevels[currentLevel][0])
					break;

			}
		}
		p1 = new int[len];
		if (wordLevels[currentLevel][1] > 0)
		{
			while (true) {

				if (p1[u = MathUtil.randomIndex(0, p1.length - 1)] == 0x01)
					continue;

				p1[u] = 0x01;
				wordStyle[u][1] = 0x5000;

				numSpecials++;
				if (numSpecials >= wordLevels[currentLevel][1])
					break;

			}
		}

		drawEnabled = false;

		for (int i2 = 0; i2 < words.length; i2++) {
			if (i2 == oddWord) {
				// the odd word comes from another group
				int e = 0;
				do {
					e = MathUtil.randomIndex(0, wordGroups.length - 1);
				} while (e == c);

				words[i2] = getText(wordGroups[e][0] + MathUtil.randomIndex(0, wordGroups[e][1] - 1));
			} else {

				do {
					u = MathUtil.randomIndex(0, wordGroups[c][1] - 1);
				} while (usedWords[u] == 0x01);
				usedWords[u] = 0x01;
				words[i2] = getText(wordGroups[c][0] + u);
			}

			if (wordStyle[i2][1] == 0)
				wordStyle[i2][1] = 4096;
			// Long words fall back to style 4096 instead of 0x5000.
			if (wordStyle[i2][1] == 0x5000 && words[i2].length() >= 15)
				wordStyle[i2][1] = 4096;

			// measures the word into textWidth
			drawString(words[i2], 0, 0, wordStyle[i2][1], 0);

			if (wordLevels[currentLevel][2] == 1)
				wordPos[i2][0] = MathUtil.randomIndex(20, 300 - textWidth);
			else
				wordPos[i2][0] = 160 - textWidth / 2;

			if (i2 == 0)
				wordPos[i2][1] = 90;
			else if (len <= 3)
				wordPos[i2][1] = 90 + i2 * 60;
			else if (len <= 5)
				wordPos[i2][1] = 90 + i2 * 35;
			else {
				// In long lists each row follows the one above, 22 px for style 4096 and 18 px
				// otherwise.
				if (wordStyle[i2][1] == 4096)
					wordPos[i2][1] = wordPos[i2 - 1][1] + 22;
				else
					wordPos[i2][1] = wordPos[i2 - 1][1] + 18;
			}

			if ((wordLevels[currentLevel][3] > 0
					&& MathUtil.randomIndex(0, 100) < 50)
					|| currentLevel >= 75) // move
			{
				if (currentLevel < 75)
					wordPos[i2][2] = 2 * MathUtil.randomIndex(0, 1)
							* (MathUtil.randomIndex(0, 100) < 50 ? -1 : 1);
				else
					wordPos[i2][2] = 1 * MathUtil.randomIndex(1, 2)
							* (MathUtil.randomIndex(0, 100) < 50 ? -1 : 1);
			}

		}
		drawEnabled = true;

		optionFocus = GameScreens.levelFromCode(len);

		stageTime = 0L;
		wordsShown = 0;
		for (int i = 0; i < words.length; i++) {
			addTouchArea(0, wordPos[i][1], 320, 20, i, false);

		}

	}

	public static void drawWords() {
		GameScreen.showHint();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (contentVisible) {

			GameScreens.drawLabelAt(getText(549), 205, false);

			for (int i = 0; i < words.length; i++) {
				// One new word appears for every 2 counts of wordsShown.
				if (wordsShown < (i << 1))
					break;

				if (i == optionFocus) {
					highlightWord(i);
					if (result == 0) {
						drawString(words[i], wordPos[i][0], 160 + wordPos[i][1], wordStyle[i][1]
								| wordStyle[i][0], 0);
					} else if (result == -1) {
						drawString(words[i], wordPos[i][0], 160 + wordPos[i][1], wordStyle[i][1], 0);
					} else {
						drawString(words[i], wordPos[i][0], 160 + wordPos[i][1], wordStyle[i][1], 0);
					}
				} else {
					drawString(words[i], wordPos[i][0], 160 + wordPos[i][1], wordStyle[i][1] | wordStyle[i][0], 0);
				}
				wordPos[i][0] += wordPos[i][2];

				// bounce between the screen sides
				if (wordPos[i][0] < 20) {
					wordPos[i][0] = 20;
					wordPos[i][2] = -wordPos[i][2];
				}

				// The right bound uses the last measured textWidth.
				if (wordPos[i][0] > 300 - textWidth) {
					wordPos[i][0] = 300 - textWidth;
					wordPos[i][2] = -wordPos[i][2];
				}
			}

			if (result == -1) {
				fillBox(graphics, 0, 197, 320, 38, 16777215);

				drawString(getText(536) + "^" + words[oddWord], 160, 200, 4112, 0);

			}

			if ((frameTime % 3L) == 0L) {
				// pulse moves in steps of 2 between 0 and 4.
				pulse += ((pulseStep << 1));
				if (pulse == 4)
					pulseStep = -1;
				if (pulse == 0)
					pulseStep = 1;
			}

		}
	}

	public static void setupScramble() {

		wordGroup = MathUtil.randomIndex(scrambleLevels[currentLevel][0], scrambleLevels[currentLevel][1]);
		wordChoices = new int[scrambleLevels[currentLevel][3]];
		int index = 0;
		int[] p1 = new int[wordGroupTable[wordGroup][1]];
		for (int i = 0; i < wordChoices.length; i++) {
			do {
				index = MathUtil.randomIndex(0, p1.length - 1);
			} while (p1[index] == 0x01);

			p1[index] = 0x01;

			wordChoices[i] = index;

		}

		answerWord = MathUtil.randomIndex(0, wordChoices.length - 1);

		char[] str = new char[getText(wordGroupTable[wordGroup][0] + wordChoices[answerWord]).length()];
		getText(wordGroupTable[wordGroup][0] + wordChoices[answerWord]).getChars(0,
				getText(wordGroupTable[wordGroup][0] + wordChoices[answerWord]).length(), str, 0);

		// One pooled actor per letter of the answer word.
		actors = new ObjectPool(11, str.length, 0);// create the letters.

		// random order of the letters
		int[] l_arr = new int[str.length];
		boolean[] l_bool = new boolean[str.length];
		// A random permutation of the letter positions.
		for (int i = 0; i < l_arr.length; i++) {
			int a = 0;
			do {
				a = MathUtil.randomIndex(0, str.length - 1);
			} while (l_bool[a]);
			l_arr[i] = a;
			l_bool[a] = true;
		}

		for (int i = 0; i < str.length; i++) {
			actors.obtain(str[i], scrambleLevels[currentLevel][2], l_arr[i],
					str.length);

		}

		optionFocus = GameScreens.levelFromCode(wordChoices.length); // focus

		stageTime = 0L;
		pickState = -1;
	}

	public static void drawScramble() {
		GameScreen.showHint();
		GameScreens.drawTimeLeft(-1, -1);
		GameScreens.drawStatusBar();

		if (contentVisible) {

			GameScreens.drawLabelAt(getText(550), 215, false);

			actors.refresh();
			int[] xx = Layout.f1x2[0];

			if (wordChoices.length == 3) {

				xx = Layout.f1x2[1];

			} else if (wordChoices.length == 4) {

				xx = Layout.f1x2[2];
			}

			for (int i = 0; i < wordChoices.length; i++) {
				drawString(getText(wordGroupTable[wordGroup][0] + wordChoices[i]), xx[i << 1], xx[(i << 1) + 1], 4112, 0);

				if (optionFocus == i) {
					if (result == 1) {
						drawAnimFrame(103, 0x0D, 0L, xx[i << 1], xx[(i << 1) + 1] + 7);
					} else if (result == -1) {
						drawAnimFrame(103, 0x0C, 0L, xx[i << 1], xx[(i << 1) + 1] + 7);
						drawAnimFrame(103, 0x0D, 0L, xx[answerWord << 1], xx[(answerWord << 1) + 1] + 7);
					} else {
						if (pickState < 0)
							drawAnimFrame(103, 0x0B, frameTime, xx[i << 1], xx[(i << 1) + 1] + 7);
						else
							drawAnimFrame(103, 0x0B, 0L, xx[i << 1], xx[(i << 1) + 1] + 7);
					}
				}
			}

		}

	}

	public static int totalScore() {
		// The sum of the five stage scores, divided by 50.
		return (stageScores[0] + stageScores[1] + stageScores[2] + stageScores[3] + stageScores[4]) / 50;
	}

}

/**
 * Holds one on-screen actor that a screen sets up with configure (or reset and reinitialize),
 * moves each frame with tick and paints with draw; all three branch on mode. Positions are plain
 * pixels in modes 0, 1, 3, 10 and 12 and fixed point in most others, where draw converts them with
 * MathUtil.fromFixed. The same fields (timer, stepIndex, phase, slotIndex, partnerIndex) carry
 * different meanings in each mode. Movers and catchers work together through GameState's
 * spriteSheetA and spriteSheetB lists, slotCounts and codeTable, and through the static slotUsage
 * counters. drawFrame both paints and advances the frame timer, so an actor's animation only moves
 * on while it is being drawn.
 */
public final class SpriteActor {

	public int posX;
	public int posY;
	/**
	 * Chooses the branch in configure, tick and draw; a mode with no branch in one of them does
	 * nothing there.
	 */
	public int mode;

	/**
	 * Only draw checks this flag; tick keeps updating an inactive actor.
	 */
	public boolean active = true;

	public int releaseRule;

	/**
	 * Set when a mode 7 crossing starts and cleared when it ends; a mode 8 catcher also clears it
	 * on the mover it catches.
	 */
	public boolean moving;

	/**
	 * Per mode: card index into pickMarks (3, 10), hops left (4), crossing time in ms (7), caught
	 * code (8), current angle (11) and y step (12).
	 */
	public int timer;
	public int direction;
	/**
	 * Per mode: shown card value (3, 10), angular speed (11), target velocity (6), x step (12 and
	 * 14), and fixed-point x position in mode 1.
	 */
	public int stepIndex;
	/**
	 * Per mode: the index of the next anchor (4), the walk and pause counter (9, 13), the orbit
	 * radius (11), the split-digit flag (10) and the run time left in ms (12).
	 */
	public int phase;
	/**
	 * The mode 4 mover's current anchor in spriteSheetB, the right digit in mode 10, and the
	 * palette for modes 0 and 1 when it is not negative.
	 */
	public int partnerIndex;

	/**
	 * Milliseconds that interpolateTo has gone through on the current leg; it must be set to zero
	 * before each new leg.
	 */
	private long elapsedTime;
	/**
	 * The slot held in mode 9 (-1 for none), the targetAreas row in mode 13, the left digit in
	 * mode 10 and the alpha in mode 14.
	 */
	public int slotIndex;
	/**
	 * The fixed-point distance moveTowardTarget covers on each axis per tick.
	 */
	private int stepSpeed;
	public int startX;
	private int startY;
	public int targetX;
	public int targetY;

	/**
	 * Mode 6 speed in units per second; tick adds velocity * frameDelta / 1000 to posY.
	 */
	public int velocity;

	/**
	 * Wall-clock time of the last mode 4 arrival; the next hop waits until cooldownMs has passed
	 * since then.
	 */
	private long lastArrivalTime;

	/**
	 * The length of the current mode 4 leg, given to interpolateTo.
	 */
	private int durationMs;
	private int cooldownMs;
	/**
	 * When true, drawFrame wraps back to frame 0 after the last frame; otherwise it holds the last
	 * frame.
	 */
	private boolean loopAnim = true;
	public int animId;
	private int frameTick;

	/**
	 * Index into GameState.sprites; reset sets it to -1 so the next setAnimationWithSheet can
	 * never match and skip its restart.
	 */
	private int sheetId;

	/**
	 * True only for the drawFrame call that passes the last frame, because every call clears it
	 * first.
	 */
	private boolean animDone;

	private int frameIndex;

	/**
	 * Static and shared by every actor: the number of mode 4 movers bound for each anchor, which
	 * tick keeps at no more than two when it chooses a hop.
	 */
	public static int slotUsage[];

	static {
		int[] masks = {130, 8200, 516, 2049, 1040};
		slotUsage = new int[4];
	}

	/**
	 * Puts the actor at the screen centre in mode 0 with no animation chosen; animId -1 lets the
	 * next setAnimation take effect whatever id it is given.
	 */
	public final void reset() {
			posX = 160;
			posY = 240;

		velocity = 0;
		mode = 0;
		sheetId = -1;
        animId = -1;
		active = true;
	}

	/**
	 * Each mode reads arg1 to arg4 in its own way, and the shared counters are cleared first so
	 * that nothing from an earlier mode carries over.
	 */
	public final void configure(int newMode, int arg1, int arg2, int arg3, int arg4) {
		mode = newMode;
		partnerIndex = 0;
		slotIndex = 0;
		phase = 0;
		timer = 0;
		stepIndex = 0;
		direction = 0;

		if (mode == 2);
		else if (mode == 3) {
			// Cards are 31 wide with 5 between them, and the row is centred on x = 160. For
			// slotCount = 3 the row is 3*31 + 2*5 = 103 wide, so the first centre is 160 - (103
			// - 31)/2 = 124, and each later card is 36 further right.
			posX = startX = 160 - ((GameState.slotCount * 31 + (GameState.slotCount - 1) * 5) - 31) / 2 + arg4 * 36;
			posY = 280;
			direction = arg2;
			stepIndex = arg3;
			timer = arg1;
			setAnimationWithSheet(98, 2);
		} else if (mode == 4) {
			// A mode 4 mover begins on anchor arg2; giving start, target and position that
			// anchor's point makes tick treat it as already arrived, so its first hop waits for
			// the cooldown.
			direction = arg1;
			stepIndex = arg3;
			slotIndex = arg4;
			// timer counts the hops still allowed; tick stops hopping at zero.
			timer = GameState.hopCount;
			targetX = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(arg2)).posX;
			startX = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(arg2)).posX;
			posX = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(arg2)).posX;

			targetY = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(arg2)).posY;
			startY = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(arg2)).posY;
			posY = startY;
			setAnimationWithSheet(102, 6 + (arg1 << 3));
			partnerIndex = arg2;
			returning = 0;
			cooldownMs = MathUtil.randomRange(200, 1000);
			lastArrivalTime = System.currentTimeMillis();
		} else if (mode == 5) {
			// Modes 5 and 8 take fixed-point positions, as draw converts them with fromFixed.
			direction = arg1;
			stepIndex = arg4;
			posX = arg2;
			posY = arg3;
			setAnimationWithSheet(101, 0 + (direction << 1));
		}
		else if (mode == 6) {
			posY = 33570816;
			posX = 160;
			velocity = 0;
		}
		else if (mode == 7) {
			direction = arg1;
            targetY = arg2;
            startY = arg2;
            posY = arg2;
            // Mode 7 starts off one screen edge and crosses to the other: arg3 == 0 runs from -30 to
            // 350, any other arg3 from 350 to -30, both in fixed point.
            posX = startX = arg3 == 0 ? MathUtil.toFixed(-30) : MathUtil.toFixed(350);
            targetX = arg3 == 1 ? MathUtil.toFixed(-30) : MathUtil.toFixed(350);
            
            moving = true;
            elapsedTime = 0L;
            // The duration is drawn between column 2 and column 1 of the level's bonusTable
            // row, so column 2 must not exceed column 1 for randomRange to get a valid range.
            timer = MathUtil.randomRange(GameState.bonusTable[GameState.levelIndex][2], GameState.bonusTable[GameState.levelIndex][1]);
            // A start at or right of zero means the crossing runs leftward, which selects the odd
            // floatAnims entry for this direction; a start left of zero selects the even one.
            if (posX >= 0) {
                setAnimationWithSheet(102, Stage.floatAnims[(direction << 1) + 1]);
            } else {
                setAnimationWithSheet(102, Stage.floatAnims[(direction << 1)]);
            }
		} else if (mode == 8) {
			// Catcher animations are keyed on direction: 0+d is idle, 4+d and 8+d are catches,
			// 22+d is capture.
			direction = arg1;
			stepIndex = arg4;
			posX = arg2;
			posY = arg3;
			timer = 0;
			phase = 0;
			setAnimationWithSheet(104, arg1 + 0);
		} else if (mode == 9) {
			direction = arg1;
			stepIndex = arg2;
			timer =arg3;
			phase = 0;
			// The mover starts at rest on its first random spot, so the first tick's
			// moveTowardTarget returns true at once and the pause begins.
			randomizeTarget();
			posX = targetX;
			posY = targetY;
			// The speed is drawn between 2 and 4 pixels per tick in fixed point.
			stepSpeed = MathUtil.randomRange(MathUtil.toFixed(2), MathUtil.toFixed(4));
			setAnimationWithSheet(104, 12 + (direction << 1));
		} else if (mode == 10) {
			// The layout is the same as in mode 3, with cards 41 wide on a 46 pitch in up to two
			// rows. For rowSize = 4, firstX = 160 - (179 - 41)/2 = 91, and arg1 = 5 lands on the
			// second row at x = 91 + 46 = 137, y = 220.
			int firstX = 160 - ((GameState.rowSize * 41 + (GameState.rowSize - 1) * 5) - 41) / 2;

			if (GameState.rowCount == 1 || arg1 < GameState.rowSize) {
				posX = firstX + arg1 * 46;
				posY = 165;
			} else {
				posX = firstX + (arg1 - GameState.rowSize) * 46;
				posY = 220;
			}
			direction = arg2;
			stepIndex = arg3;
			timer = arg1;

			// The stepIndex <= 18 bound lets the loop end: 18 splits only as 9 + 9, while 19 has
			// no split into two single digits. For stepIndex = 12, draws of 1 or 2 are retried and
			// 3 to 9 are accepted.
			if (stepIndex <= 18 && stepIndex > 1 && (MathUtil.randomRange(0, 100) < 30) && GameState.levelIndex >= 10) {
				phase = 1;
				do { // 拆成两个一位数之和来显示
					slotIndex = MathUtil.randomRange(1, stepIndex - 1);
				} while (stepIndex - slotIndex > 9 || slotIndex > 9);
				partnerIndex = stepIndex - slotIndex;
			} else {
				phase = 0;
			}
			setAnimationWithSheet(98, 2);
		} else if (mode == 11) {
			// direction holds a character code that draw renders as text; stepIndex, timer and
			// phase hold the speed, starting angle and radius.
			direction = arg1;
			// Angular speed is drawn between a third and all of arg2 in 12-bit fixed point, with a
			// random sign. For arg2 = 3 that is 4096 to 12288.
			int minSpeed = (arg2 << 12) / 3;
			int maxSpeed = arg2 << 12;
			stepIndex = (MathUtil.randomRange(0, 100) < 50 ? 1 : -1) * MathUtil.randomRange(minSpeed, maxSpeed);
			timer = MathUtil.randomRange(0, 81920 * 18 & 2097151);
			// Radius = toFixed(100) / arg4 * (arg3 + 1), so ring arg3 + 1 of arg4 rings. arg4 must
			// not be zero.
			phase = MathUtil.toFixed(100) / arg4 * (arg3 + 1);
			// The actor is placed on its orbit at once, so it does not appear at a stale position
			// before the first tick.
			moveAlongAngle(timer);
		} else if (13 == mode) {
			// slotIndex selects the Stage.targetAreas row, so arg2 must be at least 3.
			slotIndex = arg2 - 3;
			setTargetFromTable(slotIndex);
			posX = targetX;
			posY = targetY;
			// The speed is drawn between 1.5 and 3 pixels per tick in fixed point.
			stepSpeed = MathUtil.randomRange(MathUtil.toFixed(3) / 2, MathUtil.toFixed(3));
			setAnimationWithSheet(66, arg1 + 0);
		}
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * MathUtil.cos and sin are treated as 12-bit fixed point here, so dividing phase * cos by 4096
	 * leaves an offset in the same fixed point as the radius.
	 */
	private void moveAlongAngle(int angle) {
		// 以 phase 为半径，绕中心点按角度定位
		posX = MathUtil.toFixed(GameState.centerX) + ((phase * MathUtil.cos(angle)) / 4096);
		posY = MathUtil.toFixed(GameState.centerY) + ((phase * MathUtil.sin(angle)) / 4096);
	}

	private void setTargetFromTable(int area) {
		// X is drawn symmetric about the 320-wide screen, from targetAreas[area][0] to 320 minus that
		// value.
		targetX = MathUtil.toFixed(MathUtil.randomRange(Stage.targetAreas[area][0], 320 - Stage.targetAreas[area][0]));
		targetY = MathUtil.toFixed(MathUtil.randomRange(Stage.targetAreas[area][1], Stage.targetAreas[area][2]));
		// Setting phase to 0 restarts mode 13's walk-then-pause cycle in tick.
		phase = 0;
		// In mode 13, direction is passed to drawFrame as its flag, so it is 1 when the target
		// lies to the right and 0 otherwise.
		if (targetX > posX) {
			direction = 1;
		} else {
			direction = 0;
		}
	}

	private void randomizeTarget() {
		targetX = MathUtil.toFixed(MathUtil.randomRange(70, 170));
		targetY = MathUtil.toFixed(MathUtil.randomRange(110, 185));
		// A slotIndex of -1 tells mode 9's tick that the mover is wandering and holds no slot.
		slotIndex = -1;
	}

	/**
	 * The slot held before is freed first so it can be drawn again. Levels below 33 use 2 slots,
	 * 33 to 65 use 3 and 66 and up use 4.
	 */
	private void pickFreeSlot() {
		if (slotIndex >= 0) {
			GameState.slotCounts[slotIndex] = 0;
			slotIndex = -1;
		}
		int usableSlots = 2;
		int slot, i, takenSlots = 0;

		if (GameState.levelIndex >= 33) {
			usableSlots = 3;
		}
		if (GameState.levelIndex >= 66) {
			usableSlots = 4;
		}

		for (i = 0; i < usableSlots; i++) {
			takenSlots += GameState.slotCounts[i];
		}

		// Once the sum test passes, at least one usable slot is 0 (entries are 0 or 1), which is
		// what lets the retry loop below end.
		if (takenSlots == usableSlots) { // 所有槽位都已占用
			randomizeTarget();
			return;
		}
		do {
			slot = MathUtil.randomRange(0, usableSlots - 1);
		} while (GameState.slotCounts[slot] == 1);

		// slotPositions stores x,y pairs, so the slot's x sits at index 2*slot.
		targetX = Stage.slotPositions[slot << 1];
		targetY = Stage.slotPositions[(slot << 1) + 1];

		// Marking the slot taken keeps other movers from choosing it until a catcher or a later
		// pickFreeSlot frees it.
		GameState.slotCounts[slot] = 1;

		slotIndex = slot;
	}

	/**
	 * Each axis steps by stepSpeed and is clamped so it cannot overshoot. For posX = 10, targetX =
	 * 13 and speed 4, posX becomes 13, not 14. A diagonal move steps both axes by the full speed.
	 */
	private boolean moveTowardTarget() {
		if (posX < targetX) {
			posX += stepSpeed;
			if (posX > targetX) {
				posX = targetX;
			}
		}

		if (posX > targetX) {
			posX -= stepSpeed;
			if (posX < targetX) {
				posX = targetX;
			}
		}

		if (posY < targetY) {
			posY += stepSpeed;
			if (posY > targetY) {
				posY = targetY;
			}
		}

		if (posY > targetY) {
			posY -= stepSpeed;
			if (posY < targetY) {
				posY = targetY;
			}
		}

		if (posX == targetX && posY == targetY) {
			return true;
		}
		return false;
	}

	/**
	 * The card body uses frame 46 for values up to 18 and frame 45 for values up to 40 only when
	 * keyCode is 19; otherwise it is frame 0. Digits are then overlaid. A value of 37 shows tens
	 * frame 14 and units frame 28, and a split card shows both digits 6 pixels either side with
	 * frame 47 between them.
	 */
	public final void drawCardFace() {
		GameState.sprites[98].setPalette(direction);
		if (GameState.keyCode == 19) {
			if (stepIndex <= 18) {
				GameState.sprites[98].paint(GameState.graphics, 46, posX, posY, 0);
			} else if (stepIndex <= 40) {
				GameState.sprites[98].paint(GameState.graphics, 45, posX, posY, 0);
			} else {
				GameState.sprites[98].paint(GameState.graphics, 0, posX, posY, 0);
			}
		} else {
			GameState.sprites[98].paint(GameState.graphics, 0, posX, posY, 0);
		}

		if (phase == 0) {
			if (stepIndex < 10) {
				GameState.sprites[98].paint(GameState.graphics, 1 + stepIndex, posX, posY, 0);
			} else {
				GameState.sprites[98].paint(GameState.graphics, 11 + stepIndex / 10, posX, posY, 0);
				GameState.sprites[98].paint(GameState.graphics, 21 + stepIndex % 10, posX, posY, 0);
			}
		} else {
			GameState.sprites[98].paint(GameState.graphics, 11 + slotIndex, posX - 6, posY, 0);
			GameState.sprites[98].paint(GameState.graphics, 21 + partnerIndex, posX + 6, posY, 0);

			GameState.sprites[98].paint(GameState.graphics, 47, posX, posY, 0);
		}
	}

	/**
	 * startX and startY must hold the leg's origin. Clamping elapsedTime to duration makes the
	 * last step land exactly on the target and return true. The product is computed as a long
	 * because elapsedTime is long. For start 0, target 100, duration 400 and elapsed 100, the
	 * position is 25. duration must not be zero.
	 */
	private boolean interpolateTo(long duration, int toX, int toY) {
		// 按已用时间在起点和目标之间线性插值
		elapsedTime += GameState.frameDelta;
		if (elapsedTime > duration) {
			elapsedTime = duration;
		}
		posX = startX + (int) (((toX - startX) * elapsedTime) / duration);
		posY = startY + (int) (((toY - startY) * elapsedTime) / duration);

		if (posX == toX && posY == toY) {
			return true;
		}
		return false;
	}

	public final void draw() {
		if (!active) {
			return;
		}
		int anim;

		// Mode 1 reads its fixed-point position from stepIndex and timer and its target from phase
		// and slotIndex, as stored by reinitialize, and moves only while direction is nonzero.
		if (0 == mode || 1 == mode) {
			if (1 == mode) {
				if (direction != 0) {
					SpriteActor actor = this;
					int[] position = {actor.stepIndex, actor.timer};
					int[] target = {actor.phase, actor.slotIndex};
					MathUtil.advance(position, actor.direction, target);
					actor.stepIndex = position[0];
					actor.timer = position[1];
					actor.posX = MathUtil.fromFixed(position[0]);
					actor.posY = MathUtil.fromFixed(position[1]);
				}
			}
			if (partnerIndex >= 0) {
				GameState.sprites[sheetId].setPalette(partnerIndex);
			}
			drawFrame(this.posX, posY, 0);
		}

		// Mode 2 paints the fixed frame animId with the shared alpha and does not use drawFrame,
		// so it has no frame timing.
		if (2 == mode) {
			SpriteActor actor = this;
			GameState.sprites[36].alpha = GameState.spriteAlpha;
			GameState.sprites[36].paint(GameState.graphics, actor.animId, actor.posX, actor.posY, 0);
		} else if (3 == mode || 10 == mode) {
			SpriteActor actor = this;

			// A card marked in pickMarks plays its animated sprite; an unmarked card shows its
			// face and value through drawCardFace.
			if (GameState.pickMarks[actor.timer] != 0) {
				GameState.sprites[98].setPalette(actor.direction);
				actor.drawFrame(actor.posX, actor.posY, 0);
			} else {
				actor.drawCardFace();
			}
		} else if (4 == mode) {

			SpriteActor actor = this;
			// A mover is drawn only in the middle of a leg; it is hidden while it sits at the
			// leg's start or target.
			if (this.posX == actor.targetX && actor.posY == actor.targetY
					|| actor.posX == actor.startX && actor.posY == actor.startY) {
			} else {
				// 按移动方向选择八方向动画
				byte heading = 0;
				// The heading comes from the leg's start and target, not from the current
				// position, so the frame stays the same for the whole leg; y grows downward, so
				// startY > targetY means up.
				if (actor.startX == actor.targetX) {
					if (actor.startY > actor.targetY) {
						heading = 0;
					} else {
						heading = 4;
					}
				} else if (actor.startY == actor.targetY) {
					if (actor.startX < actor.targetX) {
						heading = 2;
					} else {
						heading = 6;
					}
				} else if (actor.startX < actor.targetX && actor.startY < actor.targetY) {
					heading = 3;
				} else if (actor.startX < actor.targetX && actor.startY > actor.targetY) {
					heading = 1;
				} else if (actor.startX > actor.targetX && actor.startY < actor.targetY) {
					heading = 5;
				} else if (actor.startX > actor.targetX && actor.startY > actor.targetY) {
					heading = 7;
				}

				// There are eight direction frames per side, from 6 + direction*8; heading runs 0
				// to 7 clockwise from up.
				anim = heading + (6 + (actor.direction << 3));
				if (actor.animId != anim) {
					actor.setAnimation(anim);
				}

				int fx = MathUtil.fromFixed(actor.posX);
				int fy = MathUtil.fromFixed(actor.posY);
				actor.drawFrame(fx, fy, 0);
			}
		} else if (5 == mode) {
			SpriteActor actor = this;
			// tick's mode 4 arrival starts the one-shot 1+2d animation on the anchor, and this
			// line brings the anchor back to idle once that animation finishes.
			if (1 + (actor.direction << 1) == actor.animId && actor.animDone) {
				actor.setAnimation(0 + (actor.direction << 1));
			}
			int fx = MathUtil.fromFixed(actor.posX);
			int fy = MathUtil.fromFixed(actor.posY);
			actor.drawFrame(fx, fy, 0);
			// By Java precedence this reads gameMode == 3 || (gameMode == 4 && chosenDirection ==
			// direction). The arrow sits 28 pixels to the right for direction 0, to the left for
			// 1, above for 3, and below for any other direction.
			if (GameState.gameMode == 3 || GameState.gameMode == 4 && GameState.chosenDirection == actor.direction) {
				int dx = 0;
				int dy = 28;
				anim = 0;
				if (actor.direction == 0) {
					anim = 2;
					dx = 28;
					dy = 0;
				} else if (actor.direction == 1) {
					anim = 3;
					dx = -28;
					dy = 0;
				} else if (actor.direction == 3) {
					anim = 1;
					dx = 0;
					dy = -28;
				}

				GameState.drawSpriteFrame(103, anim, GameState.getScreenFrames(),
						MathUtil.fromFixed(actor.posX) + dx,
						MathUtil.fromFixed(actor.posY) + dy);

			}

			// Above the chosen anchor, frame 15 is drawn for a win, 16 for a loss and 14 while the
			// round is undecided.
			if (actor.direction == GameState.chosenDirection && GameState.gameMode == 4) {
				if (GameState.roundResult == 1) {
					GameState.drawSpriteFrame(103, 15, 0L,
							MathUtil.fromFixed(actor.posX),
							MathUtil.fromFixed(actor.posY) - 15);
				} else if (GameState.roundResult == -1) {
					GameState.drawSpriteFrame(103, 16, 0L,
							MathUtil.fromFixed(actor.posX),
							MathUtil.fromFixed(actor.posY) - 15);
				} else {
					GameState.drawSpriteFrame(103, 14, 0L,
							MathUtil.fromFixed(actor.posX),
							MathUtil.fromFixed(actor.posY) - 15);
				}
			}

			// targetSlot is read through spriteSheetA.getActive, so it must point at a live mover.
			if (GameState.roundResult == -1 && GameState.gameMode == 4 && GameState.spriteSheetA.getActive(GameState.targetSlot).partnerIndex == actor.direction) {
				// On a loss, frame 15 also marks the anchor where the target mover last arrived,
				// which is the mover's partnerIndex.
				GameState.drawSpriteFrame(103, 15, 0L,
						MathUtil.fromFixed(actor.posX),
						MathUtil.fromFixed(actor.posY) - 15);
			}
		} else if (6 == mode) {
			SpriteActor actor = this;
			// The effect is skipped while the screen y lies outside -40..480.
			int y = GameScreens.toScreenY(posY);
			if (y > 480 || y < -40) {
			} else {
				// An effect at x = 160 uses frame 0 and any other x uses frame 3.
				if (actor.posX == 160) {
					GameState.drawSpriteFrame(51, 0, GameState.animTick, actor.posX, y);
				} else {
					GameState.drawSpriteFrame(51, 3, GameState.animTick, actor.posX, y);
				}
			}
		} else if (7 == mode) {
			int fx = MathUtil.fromFixed(posX);
			int fy = MathUtil.fromFixed(posY);
			drawFrame(fx, fy, 0);
		} else if (8 == mode) {

			SpriteActor actor = this;

			if (actor.animId != 22 + actor.direction) {

				// Catch animations (4+ and 8+) return to idle when finished; the 22+ capture
				// animation takes its variant from GameState.captureVariant.
				if ((4 + actor.direction == actor.animId || 8 + actor.direction == actor.animId) && actor.animDone) {
					actor.setAnimation(0 + actor.direction);
				}

				// Outside capture, the palette comes from timer, the code this catcher last took.
				GameState.sprites[actor.sheetId].setPalette(actor.timer);
			} else {
				GameState.sprites[actor.sheetId].setPalette(GameState.captureVariant);
			}

			int fx = MathUtil.fromFixed(actor.posX);
			int fy = MathUtil.fromFixed(actor.posY);
			actor.drawFrame(fx, fy, 0);

			if (GameState.codeState > 0) {
				int dx = 0;
				int dy = 20;

				if (actor.direction == 0) {
					dx = -10;
					dy = 20;
				} else if (actor.direction == 1) {
					dx = 10;
					dy = 20;
				} else if (actor.direction == 3) {
					dy = 15;
				}

				if (actor.direction == GameState.chosenDirection) {
					// Below codeState 15 the chosen catcher shows the pending marker; from 15 on
					// it shows the result.
					if (GameState.codeState < 15) {
						GameState.drawSpriteFrame(103, 14, 0L, MathUtil.fromFixed(actor.posX) + dx, MathUtil.fromFixed(actor.posY) + dy);
					} else if (GameState.roundResult == 1) {
						GameState.drawSpriteFrame(103, 15, 0L, MathUtil.fromFixed(actor.posX) + dx, MathUtil.fromFixed(actor.posY) + dy);
					} else if (GameState.roundResult == -1) {
						GameState.drawSpriteFrame(103, 16, 0L, MathUtil.fromFixed(actor.posX) + dx, MathUtil.fromFixed(actor.posY) + dy);
					}
				} else {
					// On a loss, any other catcher holding currentCode in its codeTable row is
					// marked with frame 15, once for each matching entry.
					if (GameState.roundResult == -1 && GameState.codeState >= 15) {
						for (int i = 0; i < GameState.codeTable[actor.direction].length; i++) {
							if (GameState.codeTable[actor.direction][i] == GameState.currentCode) {
								GameState.drawSpriteFrame(103, 15, 0L,
										MathUtil.fromFixed(actor.posX) + dx,
										MathUtil.fromFixed(actor.posY) + dy);
							}
						}
					}
				}
			}
		} else if (9 == mode) {
			SpriteActor actor = this;
			// Frame 12+2d faces a target to the right and 13+2d a target to the left; the facing
			// changes only when the target is on the opposite side.
			if (this.targetX > actor.posX && actor.animId == 13 + (actor.direction << 1)) {
				actor.setAnimation(12 + (actor.direction << 1));
			}
			if (actor.targetX < actor.posX && actor.animId == 12 + (actor.direction << 1)) {
				actor.setAnimation(13 + (actor.direction << 1));
			}
			int fx = MathUtil.fromFixed(actor.posX);
			int fy = MathUtil.fromFixed(actor.posY);
			actor.drawFrame(fx, fy, 0);
		} else if (11 == mode) {
			SpriteActor actor = this;
			char ch = (char) actor.direction;
			int fx = MathUtil.fromFixed(actor.posX);
			int fy = MathUtil.fromFixed(actor.posY);
			GameState.drawText("" + ch, fx, fy, 20496, 0);
		} else if (12 == mode) {
			SpriteActor actor = this;
			// Mode 12 works in plain pixels, so no conversion is needed.
			actor.drawFrame(actor.posX, actor.posY, 0);
		} else if (13 == mode) {
			SpriteActor actor = this;
			int fx = MathUtil.fromFixed(actor.posX);
			int fy = MathUtil.fromFixed(actor.posY);
			actor.drawFrame(fx, fy, actor.direction);
		} else if (mode == 14) {
			SpriteActor actor = this;
			int fy = MathUtil.fromFixed(posY);
			int fx = MathUtil.fromFixed(actor.posX);
			// The fade level that tick raises is applied as the sheet's alpha just before drawing.
			GameState.sprites[actor.sheetId].alpha = actor.slotIndex;
			fx += MathUtil.fromFixed(MathUtil.fixedMul(MathUtil.sin(actor.partnerIndex), 81920));
			actor.drawFrame(fx, fy, 0);
		}
	}

	/**
	 * The pixel start is shown at once, while fixed-point copies of the start and target are kept
	 * for mode 1's MathUtil.advance; direction 0 keeps the actor still until it is set.
	 */
	public final void reinitialize(int x, int y, int toX, int toY, int extra) {
		setPosition(x, y);
		stepIndex = MathUtil.toFixed(x);
		timer = MathUtil.toFixed(y);
		phase = MathUtil.toFixed(toX);
		slotIndex = MathUtil.toFixed(toY);
		direction = 0;
	}

	/**
	 * frameDelta is in milliseconds; modes 2, 3 and 5 have no update.
	 */
	public final void tick() {
		if (2 == mode) {
		} else if (3 == mode) {
		} else if (4 == mode) {
			SpriteActor actor = this;
			if (this.posX == actor.targetX && actor.posY == actor.targetY) {

				// Once arrived, the mover waits for the cooldown and for a remaining hop; any
				// arrival, a feint midpoint included, reaches this line only through the arrival
				// branch below, so the branch runs once per arrival.
				if (System.currentTimeMillis() - actor.lastArrivalTime <= actor.cooldownMs || actor.timer <= 0) {
					return;
				}
				actor.cooldownMs = MathUtil.randomRange(200, 1000);
				actor.timer--;
				// The loop can end only while some other anchor still has slotUsage below 2.
				do {
					actor.phase = MathUtil.randomRange(0, GameState.spriteSheetB.inUse.size() - 1);
				} while (actor.phase == actor.partnerIndex || slotUsage[actor.phase] >= 2);
				slotUsage[actor.partnerIndex]--;

				// The feint chance is split among the movers with integer division: returnChance
				// 60 with 3 movers gives under 20.
				if (MathUtil.randomRange(0, 100) < GameState.returnChance / GameState.spriteSheetA.inUse.size()) {
					actor.returning = 1;
				}

				// A feinting mover comes back to its own anchor, so its count is restored there
				// instead of moving to the new one.
				if (actor.returning == 0) {
					slotUsage[actor.phase]++;
				} else {
					slotUsage[actor.partnerIndex]++;
				}
				actor.startX = actor.posX;
				actor.startY = actor.posY;

				if (actor.returning == 0) {
					actor.targetX = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(actor.phase)).posX;
					actor.targetY = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(actor.phase)).posY;
				} else { // 只走到一半，随后折返
					actor.targetX = (((SpriteActor) GameState.spriteSheetB.inUse.elementAt(actor.phase)).posX + actor.startX) / 2;
					actor.targetY = (((SpriteActor) GameState.spriteSheetB.inUse.elementAt(actor.phase)).posY + actor.startY) / 2;
				}
				actor.elapsedTime = 0L;
				// Each leg lasts between half and all of the level's roundTable column 1, in ms.
				actor.durationMs = MathUtil.randomRange(GameState.roundTable[GameState.levelIndex][1] / 2, GameState.roundTable[GameState.levelIndex][1]);
			}

			if (actor.interpolateTo(actor.durationMs, actor.targetX, actor.targetY)) {
				// At a feint's midpoint the mover turns back to its own anchor over the same
				// durationMs, and phase is set to that anchor so the next arrival is handled as a
				// normal one.
				if (actor.returning == 1) {
					actor.returning = 0;
					actor.targetX = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(actor.partnerIndex)).posX;
					actor.targetY = ((SpriteActor) GameState.spriteSheetB.inUse.elementAt(actor.partnerIndex)).posY;
					actor.startX = actor.posX;
					actor.startY = actor.posY;
					actor.phase = actor.partnerIndex;
					actor.elapsedTime = 0L;
					return;
				} else {
					actor.startX = actor.posX;
					actor.startY = actor.posY;
					SpriteActor anchor;
					anchor = (SpriteActor) GameState.spriteSheetB.inUse.elementAt(actor.phase);
					// The anchor that was reached plays its 1+2d animation, which draw's mode 5
					// turns back to idle.
					anchor.setAnimation(1 + (anchor.direction << 1));
					actor.partnerIndex = actor.phase;
					actor.lastArrivalTime = System.currentTimeMillis();
				}
			}
		} else if (5 == mode) {
		} else if (6 == mode) {
			SpriteActor actor = this;
			int accel;
			// velocity moves toward the target speed stepIndex by direction units per second, and
			// posY moves by velocity units per second.
			if (velocity != actor.stepIndex) {
				accel = (int) (actor.direction * GameState.frameDelta) / 1000;
				actor.velocity = MathUtil.approach(actor.velocity, accel, actor.stepIndex);
			}
			actor.posY = (int) (actor.posY + ((actor.velocity * GameState.frameDelta) / 1000L));
		} else if (7 == mode) {
			SpriteActor actor = this;

			if (interpolateTo(actor.timer, actor.targetX, actor.targetY)) {
				actor.moving = false;
			}
		} else if (9 == mode) { //随机目标移动

			SpriteActor actor = this;

			// After arriving, the mover spends four ticks with phase 1 to 4 before it chooses a
			// new goal.
			if (phase == 0) {
				if (actor.moveTowardTarget()) {
					actor.phase = 1;
				}
			} else if (actor.phase == 1) {
				actor.phase++;

				// A wandering mover may set phase 1 on a random one of the usable spriteSheetB
				// actors; a mode 8 catcher with phase 1 plays its 8+direction animation when next
				// idle.
				if (actor.slotIndex < 0 && MathUtil.randomRange(0, 100) < GameState.slotLevels[GameState.levelIndex][3]) {
					int anchorIndex, usableSlots = 2;
					if (GameState.levelIndex >= 33) {
						usableSlots = 3;
					}
					if (GameState.levelIndex >= 66) {
						usableSlots = 4;
					}

					anchorIndex = MathUtil.randomRange(0, usableSlots - 1);
					SpriteActor anchor;
					anchor = (SpriteActor) GameState.spriteSheetB.inUse.elementAt(anchorIndex);
					anchor.phase = 1;
				}
			} else if (actor.phase <= 3) {
				actor.phase++;
			} else {
				actor.phase = 0;

				// A slot is chosen with slotLevels column 2 as the percent chance, or is forced
				// when that column is above 1 and only one mover remains.
				if (MathUtil.randomRange(0, 100) < GameState.slotLevels[GameState.levelIndex][2]) {
					actor.pickFreeSlot();
				} else {
					if (GameState.slotLevels[GameState.levelIndex][2] > 1 && GameState.spriteSheetA.inUse.size() == 1) {
						actor.pickFreeSlot();
					} else {
						// A slot still held (its catcher was busy) is let go before wandering.
						if (actor.slotIndex >= 0) {
							GameState.slotCounts[actor.slotIndex] = 0;
						}
						actor.randomizeTarget();
					}
				}
			}
		} else if (8 == mode) {
			SpriteActor actor = this;

			// An idle catcher takes the first still mover on the slot numbered like its own
			// direction. It stores that mover's direction as the code, frees the slot, and writes
			// the code into the first negative (empty) entry of its codeTable row; when the row
			// has no negative entry the code is not stored.
			if (actor.animId == 0 + actor.direction) {
				if (actor.phase == 1) {
					actor.setAnimation(8 + actor.direction);
					return;
				}

				// 收下停在本方槽位上的目标
				for (int i = 0; i < GameState.spriteSheetA.inUse.size(); i++) {
					SpriteActor mover;
					if ((mover = (SpriteActor) GameState.spriteSheetA.inUse.elementAt(i)).slotIndex == actor.direction
							&& mover.posX == mover.targetX && mover.posY == mover.targetY) {
						actor.setAnimation(4 + actor.direction);
						GameState.playSoundEffect(28);
						actor.timer = mover.direction;
						GameState.slotCounts[mover.slotIndex] = 0;
						for (int j = 0; j < GameState.codeTable[actor.direction].length; j++) {

							if (GameState.codeTable[actor.direction][j] < 0) {
								GameState.codeTable[actor.direction][j] = actor.timer;
								break;
							}
						}
						mover.moving = false;

						if (actor.timer == GameState.currentCode) {
							GameState.chosenIndex = actor.direction;
						}
						break;
					}
				}

			} else {
				// Any non-idle animation clears phase, so a trigger set while the catcher is busy
				// is dropped.
				actor.phase = 0;
			}
		} else if (11 == mode) {
			SpriteActor actor = this;

			// The angle moves by stepIndex per second and wraps modulo 2097152.
			actor.timer += (((int) GameState.frameDelta) * actor.stepIndex) / 1000;
			actor.timer %= 2097152;
			actor.moveAlongAngle(actor.timer);
		} else if (mode == 12) {
			SpriteActor actor = this;
			int gridWidth = GameState.gridCols * GameState.cellSize;
			int gridHeight = GameState.gridRows * GameState.cellSize;
			// The grid is centred on the 320 by 480 screen and shifted 12 pixels down.
			int gridLeft = 320 - gridWidth >> 1;
			int gridTop = (480 - gridHeight >> 1) + 12;

			int curCellX = GameState.curRow * GameState.cellSize;
			int curCellY = GameState.curCol * GameState.cellSize;
			int prevCellX = GameState.prevRow * GameState.cellSize;
			int prevCellY = GameState.prevCol * GameState.cellSize;
			// The player's drawn centre interpolates between cells in four steps of moveStep.
			int playerX = GameState.cellSize / 2 + gridLeft + prevCellX + (((curCellX - prevCellX) * GameState.moveStep) / 4);
			int playerY = GameState.cellSize / 2 + gridTop + prevCellY + (((curCellY - prevCellY) * GameState.moveStep) / 4);

			// direction 0 asks for a new run: horizontal or vertical with equal chance, toward the
			// player 30% of the time and otherwise either way, lasting 1000 to 2000 ms.
			if (actor.direction == 0) {
				actor.direction = 1;
				int roll = MathUtil.randomRange(0, 100);
				int towardPlayer = MathUtil.randomRange(0, 100) < 30 ? 1 : 0;

				if (roll < 50) {
					actor.stepIndex = towardPlayer != 0 ? (actor.posX < playerX ? 1 : -1) : (MathUtil.randomRange(0, 100) >= 50 ? 1 : -1);
					actor.timer = 0;
				} else {
					actor.stepIndex = 0;
					actor.timer = towardPlayer != 0 ? (actor.posY < playerY ? 1 : -1) : (MathUtil.randomRange(0, 100) >= 50 ? 1 : -1);
				}
				actor.phase = MathUtil.randomRange(1000, 2000);
			}

			if (actor.direction == 1) {
				actor.phase = (int) (actor.phase - GameState.frameDelta);

				if (actor.phase <= 0) {
					actor.direction = 0;
				}
				// A run stops early when it comes within 16 pixels of the grid edge it is heading
				// for.
				if (actor.stepIndex == -1 && actor.posX <= gridLeft + 16
						|| actor.stepIndex == 1 && actor.posX >= gridLeft + gridWidth - 16) {
					actor.direction = 0;
				}
				if (actor.timer == -1 && actor.posY <= gridTop + 16 || actor.timer == 1
						&& actor.posY >= gridTop + gridHeight - 16) {
					actor.direction = 0;
				}
				if (actor.direction == 1) {
					actor.posX += actor.stepIndex << 1;
					actor.posY += actor.timer << 1;
				}
			}

			// 与玩家位置足够接近
			if ((playerX - actor.posX) * (playerX - actor.posX)
					+ (playerY - actor.posY) * (playerY - actor.posY) < GameState.cellSize * GameState.cellSize / 3) {
				GameState.roundResult = -1;
				GameState.pushScreen(11);
			}
		} else if (13 == mode) {

			SpriteActor actor = this;

			// After arriving, the actor waits three ticks with phase 2 to 4, and then
			// setTargetFromTable picks a new goal and resets phase to 0.
			if (phase == 0) {
				if (actor.moveTowardTarget()) {
					actor.phase = 1;
					return;
				}
			} else if (actor.phase <= 3) {
				actor.phase++;
			} else {
				actor.setTargetFromTable(actor.slotIndex);
			}
		} else if (mode == 14) {
			SpriteActor actor = this;
			// The alpha rises by 10 per tick and is capped at 255; starting from 0 it reaches the
			// cap on the 26th tick.
			actor.slotIndex += 10;
			if (actor.slotIndex >= 0xff) {
				actor.slotIndex = 0xff;
			}
			actor.posX = actor.posX + actor.direction;
			actor.posY = actor.posY + actor.stepIndex;
		}
	}

	/**
	 * Set to 1 while a mode 4 mover is on a feint leg toward a midpoint.
	 */
	private int returning;

	/**
	 * Repeating the current id is ignored, so calling this every frame does not restart the
	 * animation; the sheet is left unchanged.
	 */
	public final void setAnimation(int nextAnimId) {
		if (nextAnimId == this.animId) {
			return;
		}
		this.animId = nextAnimId;
		frameIndex = 0;
		frameTick = 0;
		animDone = false;
	}

	public final boolean isAnimationDone() {
		return animDone;
	}

	/**
	 * The animation restarts when either the sheet or the id differs.
	 */
	public final void setAnimationWithSheet(int nextSheetId, int nextAnimId) {
		if (nextAnimId == this.animId && sheetId == nextSheetId) {
			return;
		}
		this.sheetId = nextSheetId;
		this.animId = nextAnimId;
		frameIndex = 0;
		frameTick = 0;
		animDone = false;
	}

	/**
	 * Unlike setAnimation, this always restarts, on sheet 68, even when the id is unchanged.
	 */
	public final void playOnce(int ignored, int nextAnimId) {
		sheetId = 68;
		this.animId = nextAnimId;
		frameIndex = 0;
		frameTick = 0;
		animDone = false;
	}

	/**
	 * Frame timing moves on even when there is no graphics context, so animations keep running
	 * when nothing is painted.
	 */
	private void drawFrame(int x, int y, int flag) {
		int sheet = this.sheetId;
		int anim = this.animId;
		if (GameState.graphics != null) {
			GameState.sprites[sheet].drawAnimFrame(GameState.graphics, anim, frameIndex, x, y, flag);
		}

		animDone = false;

		// 推进帧计时；播完后循环或停在最后一帧
		int delay;
		// A delay of 0 holds the frame forever. With a delay of 3, the frame advances on every
		// third call.
		if ((delay = GameState.sprites[sheet].getFrameDelay(anim, frameIndex)) != 0) {
			frameTick++;
			if (delay <= frameTick) {
				frameTick = 0;
				frameIndex++;

				if (frameIndex >= GameState.sprites[sheet].getFrameCount(anim)) {
					frameIndex = loopAnim ? 0 : frameIndex - 1;
					animDone = true;
				}
			}
		}
	}
}

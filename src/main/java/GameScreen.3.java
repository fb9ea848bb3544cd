import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameState {
	
	// =====================================================================
	//  GAME RENDERING
	// =====================================================================

	/**
	 * Draw the current game state/screen. Dispatches by screenId.
	 */
	public static void renderScreen() {
		int i1;
		int k1;
		int j2;
		switch (screenId) {

		// ---- 0: Loading screens ----
		case 0:
			int bgF = theme;
			if (loadStyle == 4) {
				drawBackground(bgF);
				drawZonePanel();
				// The outer box is 84x9 and the fill starts 2 px inside it, so a full bar is 80x5
				// and fits the frame exactly. loadTotal must be non-zero, or the division throws.
				fillBox(gfx, 118, 463, 84, 9, 16777215);
				outlineBox(gfx, 118, 463, 84, 9, 16777215);
				// The fill width grows with progress, from 0 at the start to 80 when loadProgress
				// equals loadTotal. For example, 40 of 100 loaded gives 32 px.
				int escFill = loadProgress * 80 / loadTotal;
				fillBox(gfx, 120, 465, escFill, 5, progressColors[bgF]);
			} else if (loadStyle == 2) {
				drawBackground(bgF);
				drawAnim(57, 0, frameCounter, 160, 138);
				// The total score is turned into a string and put in place of the "[V]" token in
				// the localized text.
				String scoreS = replaceToken(getText(1515), "[V]", new StringBuffer().append("").append(StageLoader.totalScore()).toString());
				drawText(scoreS, 160, 63, 0x1010 | bgF, 0);
				if (settings[0])
					drawSprite(108, blinkFrame(), 160 - lastTextWidth / 2 - 1, 63);
				hudState = 31;
				GameScreens.drawBlinker(true, 0, 0);
				fillBox(gfx, 118, 343, 84, 9, 16777215);
				outlineBox(gfx, 118, 343, 84, 9, 16777215);
				// This uses the same 80 px bar rule as the other load styles, drawn 120 px higher.
				int loadFill = loadProgress * 80 / loadTotal;
				fillBox(gfx, 120, 345, loadFill, 5, progressColors[bgF]);
			} else {
				clearScreen(16777215);
				drawAnim(1, 1, stateTicks(), 0, 0);
				fillBox(gfx, 118, 443, 84, 9, 16777215);
				outlineBox(gfx, 118, 443, 84, 9, 16777215);
				int progFill = loadProgress * 80 / loadTotal;
				fillBox(gfx, 120, 445, progFill, 5, progressColors[bgF]);
			}
			break;

		// ---- 1: White fill ----
		case 1:
			clearScreen(16777215);
			drawAnim(1, 1, stateTicks(), 0, 0);
			break;

		// ---- 2 ----
		case 2:
			drawBackground(0);
			GameScreens.drawBlinker(true, 0, 0);
			// Both panes share one layout buffer, so each must be loaded just before its own
			// drawAll. drawActive picks which pane is drawn as focused.
			load(leftLayout, leftOrder);
			drawActive = leftActive;
			drawAll();
			if (leftActive)
				setSoftKeys(-1, 1517);
			load(rightLayout, rightOrder);
			drawActive = !leftActive;
			drawAll();
			if (!leftActive)
				setSoftKeys(-1, 1517);
			GameScreens.drawHeader(true, 35, 0);
			drawSprite(42, 0, 160, 23);
			drawSprite(111, 22, 147 + headerOffset, 172);
			j2 = StageLoader.totalScore();
			if (scoreHidden()) {
				drawText("?", 147 + headerOffset, 172, 4112, 0);
			} else {
				int mc = 10;
				// The frame index grows by one for every 10 points and stops at 10 frames. For
				// example, a score of 57 gives frame 28, and anything of 100 or more gives frame
				// 33.
				drawSprite(111, 23 + Math.min(j2 / mc, mc), 147 + headerOffset, 182);
				String sStr = replaceToken(getText(1515), "[V]", new StringBuffer().append("").append(j2).toString());
				drawText(sStr, 147 + headerOffset, 172, 4112, 0);
			}
			setSoftKeys(-1, 1517);
			break;

		// ---- 3: Splash ----
		case 3:
			Image sprBg = null;
			try {
				sprBg = Image.createImage("/splash.PNG");
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			gfx.drawImage(sprBg, 0, 0, 20);
			// This is a blink cycle: the text shows for 5 frames out of every 8.
			if (frameCounter % 8L < 5L) {
				drawText(getText(418), 160, 430, 4112, 0);
			}
			break;

		// ---- 4 ----
		case 4:
			drawBackground(levelTheme);
			load(introLayout, introOrder);
			drawAll();
			GameScreens.drawHeader(true, 75 + levelTheme, levelTheme);
			spriteSets[106].setPalette(levelTheme);
			drawSprite(106, 0, 200, 80);
			drawSprite(105, 7 + levelTheme, 200, 56);
			updateAnimation();
			setSoftKeys(-1, 420);
			break;

		// ---- 5 ----
		case 5:
			drawBackground(0);
			drawAll();
			GameScreens.drawHeader(true, 38, 0);
			updateAnimation();
			setSoftKeys(-1, 420);
			break;

		// ---- 6 ----
		case 6:
			i1 = levelTheme;
			// Mode 2 uses theme 5 and mode 3 uses theme 6. Otherwise the level theme is kept.
			k1 = gameMode == 2 ? 1 : 0;
			j2 = gameMode == 3 ? 1 : 0;
			if (k1 != 0)
				i1 = 5;
			if (j2 != 0)
				i1 = 6;
			drawBackground(i1);
			load(mapLayout, mapOrder);
			drawAll();
			GameScreens.drawHeader(true, 85, i1);
			drawText(getText(0 + levelIndex), 317 - headerOffset, 40, 20512 | i1, 0);
			updateAnimation();
			setSoftKeys(-1, 420);
			break;

		// ---- 7 ----
		case 7:
			GameScreens.drawCodeEntry();
			break;

		// ---- 8 ----
		case 8:
			GameScreens.drawTileGrid();
			break;

		// ---- 9 ----
		case 9:
			drawRoundInfo();
			break;

		// ---- 10 ----
		case 10:
			drawGameBackground();
			drawAnim(6, zoomFrame, stateTicks(), 160, 190);
			k1 = 477 + levelIndex;
			// Minigame rounds take their text from a separate block starting at id 507, picked
			// through pickValue rather than by levelIndex directly.
			boolean didMinigame = gameMode == 2 || gameMode == 1 && gameSubMode == 1;
			if (didMinigame)
				k1 = 507 + pickValue(5, levelIndex);
			// The panel height is the wrapped text height plus 20 px of padding.
			int winTextH = textHeight(getText(k1), 4112, 308) + 20;
			int panelY = 260;
			Canvas2D.setColor(gfx, Tables.panelColors[theme]);
			Canvas2D.fillRect(gfx, 0, 260, 320, winTextH);
			Canvas2D.setColor(gfx, 0);
			// A black line and then a white line sit just outside each edge of the panel: y
			// 258/259 above, and 260+h/261+h below.
			Canvas2D.drawLine(gfx, 0, 258, 320, 258);
			Canvas2D.drawLine(gfx, 0, 261 + winTextH, 320, 261 + winTextH);
			Canvas2D.setColor(gfx, 16777215);
			Canvas2D.drawLine(gfx, 0, 259, 320, 259);
			Canvas2D.drawLine(gfx, 0, 260 + winTextH, 320, 260 + winTextH);
			// The "|" plus theme prefix sets the colour of the wrapped text.
			drawWrapped(new StringBuffer().append("|").append(theme).append(getText(k1)).toString(), 160,
					270, 4112, 308);
			break;

		// ---- 11 ----
		case 11:
			drawGameBackground();
			GameScreens.drawRoundBonus();
			break;

		// ---- 12 ----
		case 12:
			drawMinigameBackground();
			spriteSets[5].setPalette(theme);
			if (gameMode == 1 && !scoreHidden()) {
				showHint();
				if (stateTicks() < 50) {
					drawAnim(5, 1, stateTicks(), 160, 240);
					// While the intro animation runs, the start time keeps being reset each frame.
					// The 3800 ms delay below therefore counts from the moment the animation holds
					// on its last frame.
					phaseStartTime = System.currentTimeMillis();
				} else if (stateTicks() >= 50) {
					drawAnim(5, 1, 55, 160, 240);
					// The clip is narrowed to a 4 px strip, so only that slice of sprite set 7 is
					// painted. Full-screen clipping is restored right after.
					gfx.setClip(0, 180, 320, 4);
					spriteSets[7].paint(gfx, 0, 160, 180, 0);
					gfx.setClip(0, 0, 320, 480);
					drawTitle(false, 205, theme);
					if (System.currentTimeMillis() - phaseStartTime >= 3800) {
						// rankShown is only ever set, never cleared here. Together with
						// rankAnnounced, this makes the block below run once per showing.
						if (!rankShown) rankShown = true;
						spriteSets[110].paint(gfx, rank, 153, 345, 0);
					}
					if (rankShown && !rankAnnounced) {
						rankAnnounced = true;
						if (rank > 1 && rank > 3)
							playSound(36);
						// This rewinds the phase tick counter so the follow-up timing starts from
						// the same value every time.
						phaseTicks = 3;
						rankDone = true;
					}
					if (frameCounter % 8L < 5L && System.currentTimeMillis() - phaseStartTime >= 3800) {
						drawText(getText(418), 160, 460, 0x1010 | theme, 0);
					}
				}
			} else {
				showHint();
				drawAnim(5, 0, stateTicks(), 160, 240);
			}
			break;

		// ---- 13 ----
		case 13:
			showHint();
			load(minigameLayout, minigameOrder);
			drawAll();
			break;

		// ---- 14 ----
		case 14:
			showHint();
			gfx.setClip(0, 0, 320, 480);
			int scrollFixed = 33570816 - scrollPos;
			// The scroll offset always stays within one 32 px tile period, so the background
			// pattern can be drawn as repeating tiles.
			int scrollOff = FixedMath.toInt(scrollFixed) % 32;
			// tile a 32px strip down the screen, shifted by the scroll position
			k1 = scrollOff - 32 + 0;
			do {
				spriteSets[52].paint(gfx, 2, 160, k1, 0);
				k1 += 32;
			} while (k1 < 480);
			i1 = GameScreens.toScreenY(33570816);
			// The start marker is drawn only when its screen y is above 506, which allows for part
			// of the sprite below the 480 px screen.
			if (i1 < 506)
				spriteSets[52].paint(gfx, 0, 160, i1, 0);
			k1 = GameScreens.toScreenY(goalPos) + 46;
			if (k1 < 506 && phase == 5)
				spriteSets[52].paint(gfx, 1, 160, k1, 0);
			if (boardVisible) {
				hero.draw();
				if (playType == 11) {
					int[] rc = new int[5];
					int[] lc = new int[5];
					int maxCoins = 3;
					for (int si = 0; si < actorGroup.items.size() && maxCoins >= 0; si++) {
						SpriteActor col = (SpriteActor) actorGroup.items.elementAt(si);
						// The column index comes from x in 32 px lanes starting at 96. It indexes
						// 5-entry arrays, so posX must lie in 96..255.
						int ci = (col.posX - 96) / 32;
						if (col.posY < hero.posY) {
							// Actors above the hero stack upward in their lane every 32 px,
							// starting 50 px away: 50, 82, 114 and so on.
							col.posY = hero.posY - FixedMath.fromInt(50 + (rc[ci] << 5));
							rc[ci]++;
						} else {
							// Actors below stack downward every 40 px, starting 40 px away. The
							// maxCoins count stops the loop once four have been placed below.
							col.posY = hero.posY + FixedMath.fromInt(40 + lc[ci] * 40);
							lc[ci]++;
							maxCoins--;
						}
					}
				}
				if (phase == 0 || playType == 7) {
					for (k1 = 0; k1 <= 3; k1++)
						for (i1 = -2; i1 <= 2; i1++)
							if (k1 != 0 || i1 != 0) {
								int cx2 = 160 + (i1 << 5);
								int cy2 = GameScreens.toScreenY(33570816) + k1 * 40;
								drawAnim(51, 3, stateTicks(), cx2, cy2);
							}
				} else {
					actorGroup.draw();
				}
				gfx.setClip(0, 0, 320, 480);
			}

			if (dialogState == -1) {
				int next = GameScreens.countBehind() + 1;
				drawText("|9" + getText(1429) + next, 160, 170, 4112, 0);
			}
			// Positions are fixed-point, and a smaller y is further up the screen. The soft keys
			// switch once the hero stops or reaches the goal line.
			if (hero.speed == 0 || hero.posY <= goalPos) {
				leftSoftKey = 265;
				rightSoftKey = 268;
			}

			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			break;

		// ---- 15 ----
		case 15:
			GameScreens.drawRoundStatus();
			break;

		// ---- 16 ----
		case 16:
			showHint();
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (boardVisible) {
				actorGroup.draw();
				if (phase == 2) {
					GameScreens.drawLabelAt(getText(526), 60, false);
				}
			}
			if (phase < 0) {
				GameScreens.drawLabelPair(getText(524), getText(525),
						0, 60, 102, 0 + bonusCount, false, 25, 13, 10, true);
				leftSoftKey = 200;
				rightSoftKey = 240;
				if (dialogState == -1)
					drawText(new StringBuffer().append(getText(536)).append(resultValue).toString(), 160, 280, 4112, 0);
			}
			break;

        
            // ---- 17 ----
        case 17:
        	GameScreens.drawScreen();
        	break;

		// ---- 18 ----
		case 18:
			showHint();
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			if (playType == 11)
				playSpeed = 70;
			if (actorGroup != null)
				actorGroup.draw();
			if ((gameMode == 2 || gameMode == 1 && gameSubMode == 1) && bonusGroup != null && boardVisible) {
				bonusGroup.draw();
			}
			if (playType == 11 && dialogState == -1)
				drawText(new StringBuffer().append(getText(517)).append(" ").append(resultValue).toString(), 160, 250, 4112, 0);
			if (boardVisible && playType != 11) {
				inputText = "";
				spriteSets[65].setPalette(0);
				GameScreens.drawLabelPair(getText(528), getText(529), theme, 232, 65, 0, true, 24, 13, 11, false);
				inputActive = false;
				rightSoftKey = 267;
				GameScreens.drawCodeEntry();
			}
			break;

		// ---- 19 ----
		case 19:
			GameScreens.drawFrame();
			break;

		// ---- 20 ----
		case 20:
			StageLoader.drawHud();
			break;

		// ---- 21 ----
		case 21:
			showHint();
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (boardVisible) {
				bonusGroup.draw();
				switch (phase) {
				case 2:
					actorGroup.draw();
					GameScreens.drawLabelAt(getText(521), 60, false);
					break;
				case 3:
					GameScreens.drawLabelPair(getText(531), getText(532),
							0, 60, 104, 12 + (roundLevel << 1), false, 10, 5, 10, true);
					break;
				case 4:
					GameScreens.drawLabelPair(getText(531), getText(532),
							0, 60, 104, 12 + (roundLevel << 1), false, 10, 5, 10, true);
					GameScreens.drawRoundBonus();
					break;
				}
			}
			break;

		// ---- 22 ----
		case 22:
			showHint();
			if (dialogState == -1)
				actorGroup.setTarget(targetList[targetIndex]);
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (boardVisible) {
				actorGroup.draw();
				// This maps the timer onto a horizontal offset. For example, a timer of 150 gives
				// 160 + 105 = 265.
				int px = 160 + (int) (timerValue(1) * 210L / 300L);
				GameScreens.drawLabelAt("", 50, false);
				if (phase == 0 || phase == 2)
					drawText(getText(533), px, 59, 4112, 0);
				if (phase == 1 || phase == 3)
					drawText(getText(534), px, 59, 4112, 0);
			}
			break;

		// ---- 23 ----
		case 23:
			StageLoader.drawOperations();
			break;

		// ---- 24 ----
		case 24:
			paintLevel();
			break;

		// ---- 25 ----
		case 25:
			drawBackground(theme);
			GameScreens.drawHeader(false, 86, theme);
			drawTitle(false, 140, theme);
			System.currentTimeMillis();
			int clockId = clockFrame;
			if (System.currentTimeMillis() - phaseStartTime >= 3800) {
				drawAnim(107, clockId, Math.min(phaseTicks, spriteSets[107].frameCount(clockFrame) - 1), 320 + offsetX, 480 + offsetY);
				phaseTicks++;
			} else {
				drawAnim(107, clockId, 0, 320 + offsetX, 480 + offsetY);
			}
			if (System.currentTimeMillis() - phaseStartTime >= 4200) {
				tick(0);
				if (phaseTicks % 8 < 5) {
					drawText(getText(418), 160, 465, 4112 + theme, 0);
				}
			}
			if (System.currentTimeMillis() - phaseStartTime >= 3800) {
				if (!rankShown) rankShown = true;
				spriteSets[110].paint(gfx, rank, 163, 280, 0);
			}
			if (rankShown && !rankAnnounced) {
				rankAnnounced = true;
				if (rank > 1 && rank > 3)
					playSound(36);
				phaseTicks = 3;
				rankDone = true;
			}
			break;

		// ---- 26 ----
		case 26:
			drawBackdrop(gfx, 0, 0, 5);
			if (boardVisible) {
				// The first piece is highlighted only while the moving piece sits at the centre
				// column, x 160.
				boolean highlightFirst = (phase == 3 || dialogState == 1) && pieceX == 160;
				StageLoader.drawWires(pieces[0], targetX, 198, 96, true, highlightFirst, false);
				Canvas2D.setColor(gfx, 16777215);
				Canvas2D.fillRect(gfx, targetX - 48, 150, 96, 96);
				Canvas2D.setColor(gfx, 0);
				Canvas2D.drawRect(gfx, targetX - 48, 150, 95, 95);
				GameScreens.drawLabelAt(getText(542), 273, false);
				int selY = rowY;
				int selW = scrollIndex;
				int ROW_HEIGHT = 55;
				int arrowY = selY;
				int nWires = pieces.length;
				// The row of pieces is centred using 55 px slots. With 3 pieces: (320-165)/2 = 77,
				// which puts the centres at 104, 159 and 214.
				int startX = (320 - nWires * ROW_HEIGHT) >> 1;
				for (k1 = 0; k1 < nWires; k1++) {
					// Adding selW before the modulo rotates which piece goes in which slot,
					// without reordering the array.
					int wireX = startX + (ROW_HEIGHT >> 1) + (k1 + selW) % nWires * ROW_HEIGHT;
					Canvas2D.setColor(gfx, 16777215);
					Canvas2D.fillRect(gfx, wireX - 24, arrowY - 24 + ROW_HEIGHT, 49, 49);
					StageLoader.drawWires(pieces[k1], wireX, arrowY + ROW_HEIGHT, 48, false, false, true);
					Canvas2D.setColor(gfx, 0);
					Canvas2D.drawRect(gfx, wireX - 24, arrowY - 24 + ROW_HEIGHT, 49, 49);
				}
				cursorVisible = playType == 11 || phase == 3;
				cursorVisible = false;
				if (phase == 2 || playType == 11) {
					int wx = pieceX;
					if (playType == 11)
						wx = 160;
					// Adding pieces.length keeps the index non-negative when scrollIndex is
					// greater than cursorIndex, provided the difference is under one length.
					int[] wt = pieces[(cursorIndex - scrollIndex + pieces.length) % pieces.length];
					StageLoader.drawWires(wt, wx, 198, 96, false, false, false);
				}
				if (phase == 3)
					StageLoader.drawWires(pieces[0], pieceX, 198, 96, false, false, false);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 27 ----
		case 27:
			StageLoader.drawResultScreen();
			break;

		// ---- 28 ----
		case 28:
			showHint();
			if (boardVisible) {
				// Each board row takes 26 px. The two boards are pushed apart by half of that
				// total. For example, 4 rows gives 104, so the boards sit at y 53 and y 197.
				i1 = boardRows * 26;
				StageLoader.drawBoard(160, 105 - i1 / 2, false,        0);
				StageLoader.drawBoard(160, 145 + i1 / 2, true,  boardValue);
				drawAnim(103, 1, stateTicks(), 160, 125);
				GameScreens.drawLabelAt(getText(544), 230, false);
				GameScreens.drawIconRow(39, true, 0, cursorIndex, 40, rowY, -13, -13, 103, 17);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 29 ----
		case 29:
			StageLoader.drawMap();
			break;

		// ---- 30 ----
		case 30:
			StageLoader.drawCards();
			break;

		// ---- 31 ----
		case 31:
			break;

		// ---- 32: Maze ----
		case 32:
			showHint();
			if (boardVisible) {
				spriteSets[103].paint(gfx, 0, 155, 155, 0);
				spriteSets[103].paint(gfx, 1, 255, 255, 0);
				spriteSets[103].paint(gfx, 2, 155, 345, 0);
				spriteSets[103].paint(gfx, 3, 55, 255, 0);

				Graphics graphics = gfx;
				int mazeW = mazeWidth * cellSize;
				int mazeH = mazeHeight * cellSize;
				int ox = (320 - mazeW) >> 1;        // centered horizontally
				// The maze is centred on the 320x480 screen and shifted 12 px down.
				int oy = ((480 - mazeH) >> 1) + 12;

				// The backing box reaches cellSize/10 past each side of the maze, so the outer
				// walls, which stick out by half their thickness, stay on it.
				fillBox(gfx, ox - cellSize / 10, oy - cellSize / 10, mazeW + cellSize / 5, mazeH + cellSize / 5, 4613040);

				// walls of each cell, as rectangles from (x1, y1) to (x2, y2)
				for (int cyi = 0; cyi < mazeHeight; cyi++) {
					for (int cxi = 0; cxi < mazeWidth; cxi++) {
						MazeCell cc = mazeCells[cxi][cyi];
						int px = ox + cxi * cellSize;
						int py = oy + cyi * cellSize;
						int x1 = 0;
						int y1 = 0;
						int x2 = 0;
						int y2 = 0;

						for (int w = 0; w < 4; ++w) {
							if (cc.walls[w] != 0) {
								// The wall thickness is one fifth of a cell, and each wall
								// straddles the cell edge by half of it, at least 1 px. For
								// example, a 40 px cell gives an 8 px wall reaching 4 px each
								// side.
								int wth = cellSize / 5;                    // wall thickness
								int ins = (wth / 2 < 1 ? 1 : wth / 2);

								// Wall index 0 is the left edge, 1 the top, 2 the right and 3 the
								// bottom.
								switch (w) {
									case 0:
										x1 = px - ins;
										y1 = py - ins;
										x2 = px + ins;
										y2 = py + cellSize + ins;
										break;
									case 1:
										x1 = px - ins;
										y1 = py - ins;
										x2 = px + cellSize + ins;
										y2 = py + ins;
										break;
									case 2:
										x1 = px + cellSize - ins;
										y1 = py - ins;
										x2 = px + cellSize + ins;
										y2 = py + cellSize + ins;
										break;
									case 3:
										x1 = px - ins;
										y1 = py + cellSize - ins;
										x2 = px + cellSize + ins;
										y2 = py + cellSize + ins;
										break;
									default:
										break;
								}

								int wallCol = 7142652;
								// In a finished cell, the walls it was entered through and left
								// through are drawn in the highlight colour.
								if (cc.done && (w == cc.fromWall || w == cc.toWall)) {
									wallCol = 16579584;
								}
								graphics.setColor(wallCol);
								graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
							}
						}
					}
				}

				drawAnim(32, 11, stateTicks(), ox + exitX * cellSize + cellSize / 2, oy + exitY * cellSize + cellSize / 2);
				for (int gi = 0; gi < gemCount; gi++) {
					drawAnim(32, 11, stateTicks(), ox + gemX[gi] * cellSize + cellSize / 2, oy + gemY[gi] * cellSize + cellSize / 2);
				}

				drawText(new StringBuffer().append(getText(1442)).append(" ").append(movesLeft).toString(),
				  160, 385, 4114, 0);
				GameScreens.drawLabelAt(getText(547), 30, false);

				drawMazeOverlay();

				mazeW = mazeWidth * cellSize;
				mazeH = mazeHeight * cellSize;
				ox = (320 - mazeW) >> 1;
				oy = ((480 - mazeH) >> 1) + 12;

				// player position, interpolated between the previous and current cell
				int pcx = playerX * cellSize;
				int pcy = playerY * cellSize;
				int ocx = prevX * cellSize;
				int ocy = prevY * cellSize;
				// moveStep runs in quarters of a cell. At 2 the player is drawn halfway between
				// the previous cell and the current one.
				int ppx = ocx + (pcx - ocx) * moveStep / 4;
				int ppy = ocy + (pcy - ocy) * moveStep / 4;

				// The frame depends on the larger maze side, so bigger mazes use a different
				// frame. It is capped at 11, and the glow frame at 33.
				int idleFrame = 0 + Math.max(mazeWidth, mazeHeight) - 5;
				if (idleFrame > 11) idleFrame = 11;
				drawAnim(32, idleFrame, stateTicks(), ox + ppx + cellSize / 2, oy + ppy + cellSize / 2);
				if (playerGlow) {
					idleFrame = 24 + Math.max(mazeWidth, mazeHeight) - 5;
					if (idleFrame > 33) idleFrame = 33;
					drawAnim(32, idleFrame, stateTicks(), ox + ppx + cellSize / 2, oy + ppy + cellSize / 2);
				}

				// The remaining move count is drawn 18 px above the player sprite.
				drawText(new StringBuffer().append(" ").append(movesLeft).toString(), ox + ppx + cellSize / 2, oy + ppy - 18, 4114, 0);
				actorGroup.draw();
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 33 ----
		case 33:
			showHint();
			if (boardVisible) {
				GameScreens.drawLabelAt(getText(548), 207, false);
				int[] row = commandSets[commandSetIndex];
				for (k1 = 0; k1 < row.length; k1++) {
					if (k1 % 2 == 0) {
						int cmdRow = row[k1];
						StageLoader.drawSlots(Tables.slotX[k1], 100, commandFrames[cmdRow], selectedCommand == cmdRow && playType != 11);
					} else {
						drawSprite(33, 12 + row[k1], Tables.slotX[k1] + 43, 170);
					}
				}
				int upCount = rowY;
				int curCol = scrollIndex;
				int wireGap = 55;
				int arrowX = upCount;
				for (i1 = 0; i1 < 3; i1++) {
					// The three options sit 55 px apart starting at x 104. curCol rotates their
					// slots in the same way the wires screen does.
					int ax = 104 + (i1 + curCol) % 3 * wireGap;
					StageLoader.drawSlots(ax - 44, arrowX - 67, commandOptions[i1], false);
				}
				cursorVisible = playType == 11;
				cursorVisible = false;
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 34 ----
		case 34:
			StageLoader.drawWords();
			break;

		// ---- 35 ----
		case 35:
			StageLoader.drawScramble();
			break;

		// ---- 36 ----
		case 36:
			showHint();
			if (boardVisible) {
				if (GameLogic.drawSequence(false)) {
					String valStr = new StringBuffer().append("=").append(sequenceValue).toString();
					if (compareSign != 0) {
						// A non-zero compareSign replaces the "=" value with a comparison against
						// compareValue.
						String prefix = (compareSign == -1) ? "<" : ">";
						valStr = new StringBuffer().append(prefix).append(compareValue).toString();
					}
					drawText(valStr, 160 + sequenceOffset, 250, 20499, 0);
				}
				if (phase == 2 && dialogState == -1)
					GameLogic.drawSequence(true);
				GameScreens.drawLabelAt(getText(551), 50, false);
				GameScreens.drawIconRow(34, true, scrollIndex, cursorIndex, 50, rowY, 0,
						sequenceLifted ? -10 : 0, 103, 6);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			if (mistakes > 0 && phase == 1)
				setSoftKeys(-1, 6);
			break;

		// ---- 37 ----
		case 37:
			showHint();
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (boardVisible) {
				GameScreens.drawLabelAt(getText(552), 60, false);
				Canvas2D.setColor(gfx, 0);
				drawFirstShape(shapeAX, shapeAY + 30, shapeASize);
				gfx.setColor(5727989);
				drawSecondShape(shapeBX, shapeBY + 30, shapeBSize);
			}
			break;

		// ---- 38 ----
		case 38:
			showHint();
			if (boardVisible) {
				drawLogicPanel();
				GameScreens.drawLabelAt(getText(553), 296, false);
				cursorVisible = playType == 11;
				GameScreens.drawIconRow(35, true, scrollIndex, cursorIndex, logicRowY, rowY + 80, 0, 0, 35, 7);
				cursorVisible = false;
				drawSprite(35, 20 + logicFrame, logicX, 130 + logicY);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 39 ----
		case 39:
			GameLogic.updateBoardInput();
			break;

		// ---- 40 ----
		case 40:
			i1 = theme;
			// The assignment inside the call also switches the text colour to theme 0 when a full
			// background is drawn.
			if (!overlayMode)
				drawBackground(i1 = 0);
			else
				showHint();
			drawWrapped(getText(messageId), 160, 200, 20496 | i1, 320);
			drawPrompt(160, 200, i1);
			break;

		// ---- 41 ----
		case 41:
			drawBackground(0);
			load(livesLayout, livesOrder);
			drawAll();
			if (gameMode == 1)
				GameScreens.drawHeader(true, 37, 0);
			else
				GameScreens.drawHeader(true, 84, 0);
			drawLivesPanel();
			updateAnimation();
			setSoftKeys(-1, 420);
			break;

		// ---- 42 ----
		case 42:
			drawBackground(5);
			load(jobLayout, jobOrder);
			drawAll();
			spriteSets[106].setPalette(5);
			drawSprite(106, 0, 200, 80);
			drawSprite(105, 12, 200, 56);
			GameScreens.drawHeader(true, 82, 5);
			updateAnimation();
			setSoftKeys(-1, 420);
			break;

		// ---- 43 ----
		case 43:
			drawBackground(6);
			load(birthdayLayout, birthdayOrder);
			drawAll();
			spriteSets[106].setPalette(6);
			drawSprite(106, 0, 200, 80);
			drawSprite(105, 13, 200, 56);
			GameScreens.drawHeader(true, 83, 6);
			updateAnimation();
			setSoftKeys(-1, 420);
			break;

		// ---- 44 ----
		case 44:
			GameLogic.drawIntro();
			break;

		// ---- 45 ----
		case 45:
			drawBackground(theme);
			GameScreens.drawHeader(true, 39, 0);
			if (phase == 0) {
				spriteSets[53].setShade(143);
				spriteSets[56].setShade(143);
				spriteSets[56].paint(gfx, 2, 160, 130, 0);
				drawText(getText(556), 160, 50, 4112, 0);
				int targetVal = targetScore;
				if (phaseTicks <= 40 && phaseTicks > 20) {
					// Between ticks 21 and 40, each tick closes part of the gap to the target, and
					// that part grows over time. At tick 40 the gap closes fully, so shownScore
					// lands exactly on targetVal.
					shownScore += (targetVal - shownScore) * (phaseTicks - 20) / 20;
					if (currentSound != 38) {
						playSound(38);
					}
				}
				drawText(new StringBuffer().append("").append(shownScore).toString(), 160, 85, 16401, 0);
				// A target of 70 uses palette 4. Other targets use target/10 - 2, so 30 gives
				// palette 1.
				spriteSets[54].setPalette(targetVal == 70 ? 4 : (targetVal / 10) - 2);
				spriteSets[54].paint(gfx, 0, 115, 120, 0);
			} else {
				spriteSets[53].setShade(143);
				spriteSets[56].setShade(143);
				spriteSets[56].paint(gfx, 3, 160, 250, 0);
				spriteSets[53].setShade(255);
				spriteSets[56].setShade(255);
				spriteSets[56].paint(gfx, 0, 160, 250, 0);
				int targetVal = targetScore;
				if (phaseTicks <= 40 && phaseTicks > 20) {
					shownScore += (targetVal - shownScore) * (phaseTicks - 20) / 20;
					if (currentSound != 38) {
						playSound(38);
					}
				}
				if (shownScore <= 100)
					gfx.setClip(0, 250 - ((shownScore * 100) / 100), 320, 480);
				spriteSets[56].paint(gfx, 1, 160, 250, 0);
				gfx.setClip(0, 0, 320, 480);
				drawText(getText(557), 150, 70, 4112, 0);
				drawText(new StringBuffer().append(shownScore).append("+").toString(), 150, 100, 16400, 0);
				// The frame advances by one for every 20 points, starting at frame 3.
				spriteSets[53].paint(gfx, 3 + shownScore / 20, 255, 125, 0);
			}
			drawAnim(107, clockFrame, Math.min(stateTicks(), spriteSets[107].frameCount(clockFrame) - 1),
					320 + offsetX, 480 + offsetY);
			tick(8);
			if (frameCounter % 8L < 5 && phaseTicks > 80) {
				drawText(getText(418), 160, 465, 4112, 0);
			}
			// The shade is reset at the end, so later screens draw these sprite sets unshaded.
			spriteSets[53].setShade(0);
			spriteSets[56].setShade(0);
			break;

		// ---- 46 ----
		case 46:
			drawBackground(0);
			load(battleLayout, battleOrder);
			drawAll();
			GameScreens.drawHeader(true, 39, 0);
			updateAnimation();
			setSoftKeys(-1, 420);
			break;

		// ---- 47 ----
		case 47:
			drawBackground(0);
			GameScreens.drawHeader(true, 94, 0);
			GameLogic.drawClock();
			drawSprite(41, frameTable[403], 160, 240);
			drawText(getText(95), 160, 280, 4112, 0);
			drawText(getText(249 + StageLoader.totalScore() / 5), 160, 300, 4112, 0);
			setSoftKeys(-1, 420);
			break;

		// ---- 48 ----
		case 48:
			GameLogic.drawStatsScreen();
			break;

		// ---- 49 ----
		case 49:
			GameLogic.drawGraph();
			break;

		// ---- 50 ----
		case 50:
			drawBackground(0);
			load(virusLayout, virusOrder);
			GameScreens.drawBlinker(true, 0, 0);
			drawAll();
			GameScreens.drawHeader(true, 32, 0);
			GameScreens.drawBlinker(true, 0, 0);
			setSoftKeys(-1, 420);
			break;

		// ---- 51 ----
		case 51:
			showHint();
			load(memoryLayout, memoryOrder);
			setSoftKeys(-1, 420);
			drawAll();
			break;

		// ---- 52 ----
		case 52:
			if (tipMode == 0) {
				drawBackground(0);
				GameScreens.drawHeader(false, 41, 0);
			} else
				showHint();
			textOutline = true;
			if (tipMode == 1)
				drawText(getText(41), 160, 10, 4112 + tipColor, 0);
			fillPanel(0, 22, 320, 430, -13859405);
			drawText(getText(75 + tipCategory), 160, 60, 4112 + tipColor, 0);
			k1 = lastTextWidth;
			drawText(getText(0 + tipTopic), 160, 35, 20496 + tipColor, 0);
			// k1 keeps the wider of the two titles, so the arrows drawn below sit outside both.
			if (lastTextWidth > k1)
				k1 = lastTextWidth;
			if (tipMode == 0) {
				drawAnim(112, 2, frameCounter, 160 - k1 / 2 - 5, 43);
				drawAnim(112, 3, frameCounter, 160 + k1 / 2 + 5, 43);
			}
			if (tipPage == 0) {
				drawText(getText(58), 10, 200, 4096 + tipColor, 0);
				drawWrapped(getText(346 + tipTopic), 10, 220, 4096 + tipColor, 290);
			} else {
				drawText(getText(59), 10, 200, 4096 + tipColor, 0);
				drawWrapped(getText(381 + tipTopic), 10, 220, 4096 + tipColor, 290);
				textOutline = false;
			}
			drawAnim(112, 0, frameCounter, 160, 165);
			drawAnim(112, 1, frameCounter, 160, 341);
			if (tipMode == 0)
				drawText(new StringBuffer().append((tipCategory * 5 + tipIndex) + 1).append("/").append(35).toString(),
						160, 5, 4112 + tipColor, 0);
			textOutline = false;
			setSoftKeys(-1, 420);
			break;

		// ---- 53: Text popup ----
		case 53:
			if (!popupOverlay) {
				drawBackground(0);
				drawSprite(42, 0, 160, 23);
			} else
				drawGameBackground();
			k1 = popupWidth;
			i1 = popupHeight + 14;
			// popupShrink is a percentage taken off both sides, and the frame stays centred on the
			// popup. For example, a width of 200 at 25 becomes 150.
			int adjH = (i1 * (100 - popupShrink)) / 100;
			int adjW = (k1 * (100 - popupShrink)) / 100;
			int halfW = adjW >> 1;
			int halfH = adjH >> 1;
			int ddx = popupWidth / 2 + popupX;
			int ddy = popupHeight / 2 + popupY;
			int dx = ddx - halfW;
			int dy = ddy - halfH;
			if (!popupOverlay)
				GameScreens.drawBlinker(true, offsetX, offsetY);
			drawFrame(80 + dx, 110 + dy, adjW, adjH);
			if (popupStyle == 1) {
				int mx = 80;
				int my = 114;
				gfx.setClip(80 + popupX, popupY + my - 114 + 110, popupWidth, 18 * popupLines + my);
				// Each line is 18 px. The text is shifted up by whole pages and the clip hides
				// everything else. For example, page 2 with 4 lines moves it 144 px.
				int off = popupPage * popupLines * 18;
				// firstLine and lastLine limit drawWrapped to the lines of the current page. They
				// are set back to the full range right after, so other text is not cut short.
				firstLine = popupPage * popupLines;
				lastLine = (firstLine + popupLines) - 1;
				drawWrapped(popupText, 80 + popupX, (popupY - off) + my, 0x1000 | theme, popupWidth);
				firstLine = 0;
				lastLine = Integer.MAX_VALUE;
				resetClip();
				int cx3 = popupX + popupWidth / 2;
				// The up arrow shows only past the first page, and the down arrow only before the
				// last.
				if (popupPage > 0)
					drawAnim(112, 0, stateTicks(), 80 + cx3, popupY - 110);
				if (popupPage < popupPages - 1)
					drawAnim(112, 1, stateTicks(), 80 + cx3, popupY + popupHeight + 110);
			}
			if (frameCounter % 8L < 5)
				drawText(getText(418), 160, 430, 4112, 0);
			break;

		// ---- 54 ----
		case 54:
			GameLogic.updateNameEntry();
			break;

		// ---- 55 ----
		case 55:
			GameLogic.drawNameEntry();
			break;

		// ---- 56 ----
		case 56:
			GameLogic.drawBirthdayScreen();
			break;

		// ---- 57 ----
		case 57:
			drawBackground(0);
			GameScreens.drawHeader(true, 36, 0);
			GameScreens.drawBlinker(true, 0, 0);
			updateAnimation();
			drawSprite(99, 2, 290, 82);
			if (touchZonesDirty) {
				// touchZonesDirty makes sure the zone is registered once, not on every frame.
				addTouchZone(275, 450, 45, 30, 202, false);
				touchZonesDirty = false;
			}
			if (quizState == quizShowState) {
				// This answer lookup is offset from id 137 by one more than the one on the answer
				// screen, so questionId must be at least 136 here.
				feedbackText = answerKey[questionId - 137 + 1] == 0 ? feedbackOnZero : feedbackOtherwise;
				drawPrompt(80 + (80 - (popupShrink << 1)), 260, 0);
			}
			if (quizState != quizShowState) {
				if (frameCounter % 8L < 5)
					drawText(getText(418), 160, 430, 4112, 0);
			}
			setSoftKeys(-1, 420);
			break;

		// ---- 58 ----
		case 58:
			drawBackground(0);
			GameScreens.drawHeader(true, 36, 0);
			GameScreens.drawBlinker(true, 0, 0);
			updateAnimation();
			if (quizState == quizAnswerState) {
				if (touchZonesDirty) {
					clearTouchZones();
					addTouchZone(200, 20, 60, 250, 2049, false);
					addTouchZone(70, 20, 60, 250, 516, false);
					addTouchZone(0, 450, 45, 30, 201, false);
					touchZonesDirty = false;
				}
				// The answer key is indexed from question id 137, so questionId must be 137 or
				// more.
				boolean isRight = answerKey[questionId - 137] == chosenAnswer;
				drawAnim(4, isRight ? 2 : 3, stateTicks(), 150, 452);
				drawText(getText(isRight ? 422 : 423), 130, 385, 4112, 0);
				setSoftKeys(419, -1);
			} else {
				if (frameCounter % 8L < 5) {
					drawText(getText(418), 140, 455, 4112, 0);
				}
			}
			break;

		// ---- 59 ----
		case 59:
			drawBackground(0);
			if (phaseTicks == 10 && currentSound != 35)
				playSound(35);
			if (creditsMode == 0) {
				GameScreens.drawHeader(true, 1513, 0);
				if (phaseTicks >= 50) {
					updateAnimation();
				}
				if (phaseTicks > 10) {
					drawText(getText(120), 160, 40, 20496, 0);
				}
				if (phaseTicks > 20) {
					drawText(getText(121), 160, 65, 4112, 0);
				}
				if (phaseTicks > 40) {
					// first pass measures the text height, second pass draws it
					int i2 = 0;
					textVisible = false;
					drawWrapped(getText(1438), 160, 120, 4112, 230);
					i2 += lineHeight;
					drawWrapped(getText(1439), 160, 140, 4112, 230);
					i2 += lineHeight;
					textVisible = true;
					fillPanel(0, 115, 320, i2 + 11, 16777215);
					drawWrapped(getText(1438), 160, 120, 4112, 230);
					drawWrapped(getText(1439), 160, 120 + lineHeight + 5, 4112, 230);
				}
				if (phaseTicks > 70 && frameCounter % 8L < 5)
					drawText(getText(418), 160, 465, 4112, 0);
			} else {
				GameScreens.drawHeader(true, 119, 0);
				if ((phaseTicks >= 50 && awardCount == 1) || (phaseTicks >= 70 && awardCount > 1)) {
					updateAnimation();
				}
				if (phaseTicks > 10) {
					drawText(getText(120), 160, 40, 20496, 0);
				}
				if (phaseTicks > 20) {
					drawText(getText(121), 160, 65, 4112, 0);
				}
				if (phaseTicks > 40) {
					int i2 = 0;
					textVisible = false;
					drawWrapped(new StringBuffer().append(getText(0 + awardNames[0])).append(" ").append(getText(123)).append(" ").append(getText(75 + awardLevels[0])).toString(),
							160, 120, 4112, 160);
					i2 += lineHeight;
					if (awardCount > 1) {
						drawWrapped(new StringBuffer().append(getText(0 + awardNames[1])).append(" ").append(getText(123)).append(" ").append(getText(75 + awardLevels[1])).toString(),
								160, 140, 4112, 160);
						i2 += lineHeight;
					}
					// With only one award, the panel is 5 px shorter, because no second line or
					// gap follows.
					if (awardCount == 1)
						i2 -= 5;
					textVisible = true;
					fillPanel(0, 115, 320, i2 + 11, 16777215);
					drawWrapped(new StringBuffer().append(getText(0 + awardNames[0])).append(" ").append(getText(123)).append(" ").append(getText(75 + awardLevels[0])).toString(),
							160, 120, 4112, 160);
				}
				// The second award appears 20 ticks after the first, and the prompt waits longer
				// to match.
				if (phaseTicks > 60 && awardCount > 1)
					drawWrapped(new StringBuffer().append(getText(0 + awardNames[1])).append(" ").append(getText(123)).append(" ").append(getText(75 + awardLevels[1])).toString(),
							160, 120 + lineHeight + 5, 4112, 160);
				if (((awardCount == 1 && phaseTicks > 70) || (awardCount > 1 && phaseTicks > 90)) && frameCounter % 8L < 5)
					drawText(getText(418), 160, 465, 4112, 0);
			}
			break;

		// ---- 60 ----
		case 60:
			drawBackground(theme);
			drawZonePanel();
			String startStr = new StringBuffer().append("|").append(0 + theme).toString();
			if (frameCounter % 8L < 5) {
				drawText(new StringBuffer().append(startStr).append(getText(418)).toString(), 160, 465, 4112, 0);
			}
			break;

		// ---- 61 ----
		case 61:
			drawBackground(levelTheme);
			drawIntroPanel();
			if (frameCounter % 8L < 5) {
				drawText(getText(418), 160, 465, 0x1010 | levelTheme, 0);
			}
			break;

		// ---- 62 ----
		case 62:
			showHint();
			if (boardVisible) {
				drawPieces();
				drawSprite(115, 15, 0, 260);
				drawSprite(115, 16, 320, 260);
				GameScreens.drawLabelAt(getText(562), 50, false);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 63 ----
		case 63:
			drawBoard();
			break;

		// ---- 64 ----
		case 64:
			showHint();
			if (boardVisible) {
				fillBox(gfx, 48, 86, 91, 200, 16766693);
				fillBox(gfx, 184, 86, 91, 200, 16766693);
				drawSprite(116, 0, 92, 180);
				drawSprite(116, 0, 228, 180);
				hintVisible = false;
				if (playType == 11) {
					hintVisible = true;
					if (stageScores[stageIndex] > 5) {
						j2 = correctSide == 0 ? 3 : 2;
						if (j2 == 3 || dialogState == -1)
							drawAnim(116, j2, stateTicks(), 92, 180);
						k1 = correctSide == 1 ? 3 : 2;
						if (k1 == 3 || dialogState == -1)
							drawAnim(116, k1, stateTicks(), 228, 180);
					} else {
						i1 = chosenSide == 0 ? 92 : 228;
						drawAnim(116, 1, stateTicks(), i1, 180);
					}
				}
				int animSet;
				int animId;
				if (dialogState == 0) {
					animSet = 103;
					animId = 30;
				} else {
					animSet = 103;
					animId = chosenSide == 0 ? 31 : 32;
				}
				drawAnim(animSet, animId, stateTicks(), 160, 240);
				pickValue(leftValue, leftCount);
				pickValue(rightValue, rightCount);
				GameScreens.drawLabelAt(getText(565), 45, false);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 65 ----
		case 65:
			drawStage();
			break;

		// ---- 66: Fading text ----
		case 66:
			clearScreen(0);
			int fadeT = stateTicks();
			if (fadeT <= 50) {
				// Alpha rises from 0 to 255 over the first 10 ticks. For example, tick 5 gives
				// 127. After tick 50 the second text starts the same ramp again.
				spriteSets[40].alpha = Math.min((fadeT * 255) / 10, 255);
				drawWrapped(getText(425), 160, 190, 20496, 270);
			} else {
				spriteSets[40].alpha = Math.min(((fadeT - 50) * 255) / 10, 255);
				drawText(getText(426), 160, 230, 20496, 0);
			}
			break;

		// ---- 67 ----
		case 67:
			drawBackground(0);
			load(bonusLayout, bonusOrder);
			GameScreens.drawHeader(true, 512, 0);
			drawAll();
			GameScreens.drawBlinker(true, 0, 0);
			updateAnimation();
			break;

		// ---- 68 ----
		case 68:
			GameState.drawStatsView();
			break;

		// ---- 69 ----
		case 69:
			GameState.drawUnlocks();
			break;

		// ---- 70 ----
		case 70:
			GameState.drawSettingsToggles();
			break;

		// ---- 71 ----
		case 71:
			GameState.drawRewardCards();
			break;

		// ---- 72 ----
		case 72:
			GameState.drawShopOffer();
			break;

		// ---- 73 ----
		case 73:
			GameState.drawAccomplishments();
			break;

		default:
			break;
		}
	}
}

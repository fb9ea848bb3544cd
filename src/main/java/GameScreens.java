/*
 * Static helpers that set up, update and draw several timed rounds: typed number entry, a tile
 * grid, a lane race, a matching round, an icon row pick, a stacked-block count and a card ordering
 * round. They all share static state inherited from GameState, mainly the pools spriteSheetA and
 * spriteSheetB, gameMode, levelIndex, targetValue and roundResult. A setup method fills that state
 * from a per-level table row, and the matching draw and input methods read it on each frame. When
 * a round ends, updateRound turns roundResult and the elapsed startTime into a speed rating,
 * combo, points and saved counters, and updateDifficulty turns points into the next levelIndex.
 * loadResources is a separate loader that works through one resource record per call.
 */
import java.util.Vector;

public final class GameScreens extends GameState {
	/**
	 * Returns 0 to 9 for the first bit, from 32 up to 16384, that wasJustPressed reports, and -1
	 * when none was pressed. 32736 is the sum of those ten bits (32768 - 32), so one call first
	 * checks whether any of them is set. For example, bit 256 gives 3.
	 */
	public static int readKeyDigit()
  {
    if (wasKeyJustPressed(32736))
    {
      int digit = -1;
      if (wasKeyJustPressed(32)) {
        digit = 0;
      } else if (wasKeyJustPressed(64)) {
        digit = 1;
      } else if (wasKeyJustPressed(128)) {
        digit = 2;
      } else if (wasKeyJustPressed(256)) {
        digit = 3;
      } else if (wasKeyJustPressed(512)) {
        digit = 4;
      } else if (wasKeyJustPressed(1024)) {
        digit = 5;
      } else if (wasKeyJustPressed(2048)) {
        digit = 6;
      } else if (wasKeyJustPressed(4096)) {
        digit = 7;
      } else if (wasKeyJustPressed(8192)) {
        digit = 8;
      } else if (wasKeyJustPressed(16384)) {
        digit = 9;
      }
      return digit;
    }
    return -1;
  }
  
  public static long decayCountdown()
  {
    // frameDelta is taken off on each call and the result is clamped at 0, so callers can test for
    // zero without seeing negative values.
    countdown -= frameDelta;
    if (countdown <= 0L) {
      countdown = 0;
    }
    return countdown;
  }
  
  public static boolean checkTimeUp()
  {
    // In first-run mode 1 the clock never runs out. The same guard in drawTimeLeft also hides the
    // readout there.
    if ((isFirstRun()) && (
      mainMode == 1)) {
      return false;
    }
    boolean timeUp = false;
    updateTimer();
    // Once playTime reaches zero it is pinned there, so every later call also stops player 31 and
    // returns true.
    if (playTime <= 0L)
    {
      playTime = 0L;
      stopPlayer(31);
      timeUp = true;
    }
    return timeUp;
  }
  
  /**
   * Gives the start cursor index for a row of count items, such as 5 -> 2 and 8 -> 3. A count of
   * 10 gives 2, and any count not listed (1, or more than 10) gives 0.
   */
  public static int middleIndex(int count)
  {
    switch (count)
    {
    case 2: 
      return 0;
    case 3: 
    case 4: 
      return 1;
    case 5: 
    case 6: 
      return 2;
    case 7: 
    case 8: 
      return 3;
    case 9: 
      return 4;
    case 10: 
      return 2;
    }
    return 0;
  }
  
  public static void drawTimeLeft(int x, int y)
  {
    if ((isFirstRun()) && (
      mainMode == 1)) {
      return;
    }
    // The readout blinks faster as time runs out. Above 10000 it always shows, from 5000 up to
    // 10000 it shows for 10 of every 20 ticks, and below 5000 for 5 of every 10.
    if ((playTime > 10000L) || ((playTime > 5000L) && (playTime <= 10000L) && (animTick % 20L < 10L)) || ((playTime < 5000L) && (animTick % 10L < 5L)))
    {
      sprites[9].paint(graphics, 0, 280, 0, 0);
      // Integer division drops the fraction, so 9999 is shown as 9.
      drawText("" + playTime / 1000L, 300, 14, 4112, 0);
    }
  }
  
  public static void drawStatusBar()
  {
    // The level name is drawn first because the sprite below is placed from textWidth, which is
    // read straight after this call.
    drawText(decodeString(0 + levelId), 5, 5, 4096 + menuColor, 0);
    
    // The second sprite frame is drawn at textWidth - 232, whatever textWidth holds once the name
    // is drawn.
    int width = textWidth;
    
    sprites[7].setPalette(menuColor);
    sprites[7].paint(graphics, 1, width - 232, 0, 0);
  }
  
  public static void drawLabelAt(String text, int y, boolean flag)
  {
    sprites[7].setPalette(menuColor);
    // The panel is always painted, centred at x 160, but its text is added only once introDone is
    // set.
    sprites[7].paint(graphics, 0, 160, y, 0);
    if (introDone) {
      drawText(text, 160, y + 8, 0x1010 | menuColor, 0);
    }
  }
  
  /**
   * Draws two strings centred as one unit across 320 px, with an optional icon between them, and
   * packs the start x into the high 16 bits and the summed text widths into the low 16. For
   * example, with left 100 px, right empty, an icon and gap 34: padding 8, total 142, x = (320 -
   * 142) >> 1 = 89, and the return is (89 << 16) + 100.
   */
  public static int drawLabelPair(String left, String right, int color, int y, int iconSheet, int iconFrame, boolean staticIcon, int gap, int iconDx, int iconDy, boolean withBackground)
  {
    sprites[7].setPalette(menuColor);
    
    int leftWidth = measureWidth(left, 4112);
    int rightWidth = measureWidth(right, 4112);
    
    // 8 px is reserved for the icon and another 8 only if there is right-hand text, so an empty
    // right string adds no spacing.
    int padding = 0;
    if (iconSheet != -1) {
      padding = 8;
    }
    if (right.length() > 0) {
      padding += 8;
    }
    int total = leftWidth + rightWidth + gap + padding;
    if (withBackground) {
      sprites[7].paint(graphics, 0, 160, y, 0);
    }
    // Subtraction binds tighter than the shift, so this is (320 - total) / 2.
    int x = 320 - total >> 1;
    
    drawText(left, x, y + 9, 0x1000 | color, 0);
    drawText(right, x + leftWidth + gap + padding, y + 9, 0x1000 | color, 0);
    
    // The icon sits 8 px after the left text, then is moved by iconDx and iconDy. staticIcon picks
    // a fixed frame rather than one animated by the screen frame count.
    int iconX = x + leftWidth + 8;
    if (iconSheet != -1) {
      if (staticIcon) {
        sprites[iconSheet].paint(graphics, iconFrame, iconX + iconDx, y + iconDy, 0);
      } else {
        drawSpriteFrame(iconSheet, iconFrame, getScreenFrames(), iconX + iconDx, y + iconDy);
      }
    }
    return (x << 16) + leftWidth + rightWidth;
  }
  
  public static void updateDifficulty()
  {
    // In first-run mode 1 the level walks up and down instead of coming from points: a win adds
    // 10, 8 or 5 for speedRating 1, 0 or -1.
    if ((isFirstRun()) && (mainMode == 1))
    {
      if (lastResult == 1) {
        if (speedRating == 1) {
          levelIndex += 10;
        } else if (speedRating == 0) {
          levelIndex += 8;
        } else {
          levelIndex += 5;
        }
      } else {
        // A loss moves levelIndex halfway back toward lastDifficulty. For example, lastDifficulty
        // 20 and levelIndex 30 give 25. Integer division rounds toward lastDifficulty.
        levelIndex = (lastDifficulty + (levelIndex - lastDifficulty) / 2);
      }
      lastDifficulty = levelIndex;
      // Once three rounds have been answered this mode ends by pushing screen 12 rather than
      // choosing another level.
      if (correctCount + wrongCount >= 3)
      {
        pushScreen(12);
        return;
      }
    }
    else
    {
      maxDifficulty = 99;
      if ((mainMode == 0) || (mainMode == 2) || (mainMode == 3) || ((mainMode == 2) && (menuType == 0)))
      {
        // Each difficulty step spans 33 levels and difficultyBonus (points / 10) moves within it.
        // A bonus that would drop below the step's floor pins the level there and clears points.
        // For example, difficulty 1 with bonus -4 gives 29 -> 33 and points 0.
        levelIndex = (difficultyBonus + difficulty * 33);
        if (levelIndex < difficulty * 33)
        {
          levelIndex = (difficulty * 33);
          
          points = 0;
        }
      }
      else
      {
        levelIndex = (firstLevel + difficultyBonus);
      }
      // All modes are then clamped to 0..99, and mode 1 further to startLevel - 10 ... startLevel
      // + 20.
      if (levelIndex < 0) {
        levelIndex = 0;
      }
      if (levelIndex > maxDifficulty) {
        levelIndex = maxDifficulty;
      }
      if (mainMode == 1)
      {
        if (levelIndex < startLevel - 10) {
          levelIndex = startLevel - 10;
        }
        if (levelIndex > startLevel + 20) {
          levelIndex = startLevel + 20;
        }
      }
    }
  }
  
  public static void advanceClock()
  {
    // startTime is the round's elapsed time that updateRound grades. It only grows after the intro
    // is done, so the intro is not counted.
    if (!introDone) {
      return;
    }
    startTime += frameDelta;
  }
  
  /**
   * A state machine driven by repeated calls. loadStep -2 costs one idle call. At -1 the call
   * decides which of the 228 records to load. Each later call loads the next flagged record until
   * loadStep reaches loadTotal, then runs MathUtil.init and requestFinish.
   */
  public static void loadResources()
  {
    if (loadStep == -2)
    {
      loadStep = -1;
      return;
    }
    if (loadStep == -1)
    {
      loadTotal = 0;
      loadStep = 0;
      loadIndex = 0;
      loadFlags = new boolean[228];
      
      int i = 0;
      for (i = 0; i < 68; i++) {
        groupEnabled[i] = false;
      }
      i = 0;
      int group = 0;
      
      int enabled = 1;
      // loadRules is a byte stream of rule groups. A condition opcode is followed by a 4-byte
      // mask, 254 closes a run of conditions and 255 moves to the next group.
      do
      {
        int op = loadRules[i] & 0xFF;
        // A run closed by 254 enables the group only if every condition in it passed. Since 254
        // sets the flag but never clears it, any run that passes enables the whole group.
        if (op == 254)
        {
          if (enabled != 0) {
            groupEnabled[group] = true;
          }
          i++;
          enabled = 1;
        }
        else if (op == 255)
        {
          // Each new group and each new run starts from enabled = 1, so a run with no conditions
          // always passes.
          group++;
          i++;
          enabled = 1;
        }
        else
        {
          i++;
          
          // 32-bit big-endian feature mask follows the opcode
          int mask = (loadRules[(i + 3)] & 0xFF) + ((loadRules[(i + 2)] & 0xFF) << 8) + ((loadRules[(i + 1)] & 0xFF) << 16) + ((loadRules[i] & 0xFF) << 24);i += 4;
          
          // A condition passes when featureMasks[op] shares at least one bit with the mask. One
          // failure keeps enabled at 0 until the run ends.
          enabled = ((enabled != 0) && ((featureMasks[op] & mask) != 0)) ? 1 : 0;
        }
      } while (i < loadRules.length);
      for (i = 0; i < 228; i++) {
        // Field 2 of each 9-int resData record names the group whose flag decides whether that
        // record loads.
        loadFlags[i] = groupEnabled[resData[(i * 9 + 2)]];
      }
      if (loadTarget == 4)
      {
        // For loadTarget 4, only one record from 188..198 is kept, chosen by the mode index. Index
        // 2 maps to 188, index 3 to 189, and so on.
        for (i = 188; i <= 198; i++) {
          loadFlags[i] = false;
        }
        int iconIndex = GameScreen.getModeIndex();
        loadFlags[(188 + iconIndex - 2)] = true;
      }
      for (i = 0; i < 228; i++) {
        if (loadFlags[i]) {
          loadTotal += 1;
        }
      }
      if (loadSteps > 0) {
        // progressChunk is the number of records per progress step. It is left unchanged when
        // loadSteps is zero, which avoids a divide by zero.
        progressChunk = (loadTotal / loadSteps);
      }
      for (i = 0; i < 3; i++) {
        // All three stores are set up before any record load, because later calls go straight to
        // loadRecord.
        Canvas2D.initStore(i);
      }
    }
    else
    {
      try
      {
        // Records that are not flagged are skipped, so loadIndex moves ahead of loadStep. loadStep
        // counts only the records actually loaded.
        while (!loadFlags[loadIndex]) {
          loadIndex += 1;
        }
        GameScreen.loadRecord(loadIndex);
        
        loadStep += 1;
        loadIndex += 1;
        // Finishing is tied to the count of flagged records, not to reaching record 227.
        if (loadStep >= loadTotal)
        {
          MathUtil.init();
          
          requestFinish();
        }
        return;
      }
      catch (Exception ex) {}
    }
  }
  
  public static void drawHeader(boolean showScore, int titleId, int theme)
  {
    // Each theme uses three palette entries. Entry theme*3+1 fills the top 22 px band and entry
    // theme*3 fills the band below it.
    Canvas2D.setColor(graphics, palette[(theme * 3 + 1)]);
    Canvas2D.fillRect(graphics, 0, 0, 320, 22);
    
    Canvas2D.setColor(graphics, palette[(theme * 3)]);
    Canvas2D.fillRect(graphics, 0, 22, 320, 22);
    if (showScore)
    {
      GameState.drawScoreTrend(theme);
      // In first run the score is shown as "?". Otherwise "[V]" in string 1515 is replaced with
      // the total score.
      if (GameState.isFirstRun()) {
        GameState.drawText("?", 77, 5, 0x1020 | theme, 0);
      } else {
        GameState.drawText(GameState.replaceFirst(GameState.decodeString(1515), "[V]", "" + StageLoader.totalScore()), 77, 5, 0x1020 | theme, 0);
      }
    }
    if (titleId != -1)
    {
      String title = GameState.decodeString(titleId);
      // Title id 35 is not drawn from the string table but replaced by GameLogic.getDateText().
      if (titleId == 35) {
        title = GameLogic.getDateText();
      }
      GameState.drawText(title, 317 - headerOffset, 5, 0x1020 | theme, 0);
    }
  }
  
  public static void drawBlinker(boolean right, int x, int y)
  {
    int offset = 0;
    if (right) {
      offset = 320;
    }
    // The first 31 calls after blinkCounter is reset draw frame 15, and every later call draws
    // frame 1. Nothing here resets the counter.
    int frame = blinkCounter > 30 ? 1 : 15;
    blinkCounter += 1;
    GameState.drawSpriteFrame(107, frame, getScreenFrames(), offset + x, y + 480);
  }
  
  public static void resetInput()
  {
    enteredNumber = 0;
    digitCount = 0;
    // digitLimit is the number of decimal digits in targetValue, such as 42 -> 2.
    // handleAnswerInput judges the answer once that many digits have been typed.
    digitLimit = ("" + targetValue).length();
    promptY = 270;
    entryY = 270;
    // The per-round input time comes from roundTimes for the current difficulty. startTime is
    // cleared so advanceClock measures this answer only.
    timeLeft = roundTimes[difficulty];
    
    startTime = 0L;
  }
  
  public static void handleAnswerInput()
  {
    // The order matters: keypad widgets are laid out again first, an open dialog ends the screen,
    // then the clock and timeout run before any digit is read.
    if (widgetsDirty)
    {
      layoutKeypadWidgets();
    }
    if (dialogOpen)
    {
      requestFinish();
      return;
    }
    advanceClock();
    if (keyCode == 7) {
      updateTimer();
    }
    if (isTimeUp())
    {
      // For keyCode 7 the timeout screen 12 replaces this screen. For the others it is pushed on
      // top.
      if (keyCode == 7) {
        switchScreen(12);
      } else {
        pushScreen(12);
      }
      return;
    }
    int digit = readKeyDigit();
    // A touched widget with id below 201 counts as a digit and overrides a key digit from the same
    // frame. It is also stored in pressedDigit for the keypad highlight.
    if ((touchedWidget != null) && (touchedWidget.id < 201))
    {
      digit = touchedWidget.id;
      pressedDigit = digit;
      touchedWidget = null;
    }
    // Widget 202 works as delete, and only when digits exist. pressedDigit 100 matches no keypad
    // cell, so it clears the highlight.
    if ((touchedWidget != null) && (touchedWidget.id == 202) && (digitCount > 0))
    {
      enteredNumber /= 10;
      digitCount -= 1;
      pressedDigit = 100;
      touchedWidget = null;
    }
    if (digit != -1)
    {
      // Digits are appended in decimal, so typing 4 then 2 gives 42. Leading zeros still count
      // toward digitLimit: with a one-digit target, typing 0 alone is judged as 0.
      enteredNumber = (enteredNumber * 10 + digit);
      digitCount += 1;
    }
    // Key mask 131076 also deletes the last digit, for example 47 -> 4 with digitCount going from
    // 2 to 1.
    if ((wasKeyJustPressed(131076)) && (digitCount > 0))
    {
      pressedDigit = 100;
      enteredNumber /= 10;
      digitCount -= 1;
    }
    // timeLeft counts down with frameDelta and is clamped at 0. Only startTime is graded by
    // updateRound.
    timeLeft = ((int)(timeLeft - frameDelta));
    if (timeLeft <= 0) {
      timeLeft = 0;
    }
    if (digitCount >= digitLimit)
    {
      // The answer is judged as a whole number: with target 42, entering 42 gives roundResult 1,
      // and any other value of the same length gives -1.
      if (targetValue == enteredNumber) {
        roundResult = 1;
      } else {
        roundResult = -1;
      }
      // 18 first reveals its hidden blocks (its gameMode 2) and then opens 11 itself.
      if (keyCode != 18) {
        // Screen 11 is pushed from this method for every keyCode but 18.
        pushScreen(11);
      }
    }
  }
  
  public static void drawAnswerEntry()
  {
    // The screen below is drawn from the second call on, once inputActive has been set at the end
    // of this method.
    if (inputActive) {
      renderScreenBelow();
    }
    drawLabelAt("", entryY, false);
    
    // The frame is capped at the last frame of animation 0, so the entry box stays on its final
    // frame after it plays.
    int frame = Math.min(getScreenFrames(), sprites[9].getFrameCount(0) - 1);
    int textY = promptY - 20;
    // A status text containing '^' is moved up another 10 px.
    if (statusText.indexOf('^') >= 0) {
      textY -= 10;
    }
    drawText(statusText, 160, textY, 0x1010 | menuColor, 0);
    
    // Alpha is set to half only for this draw and then set back to 255, because sprites[9] is
    // shared with drawTimeLeft.
    sprites[9].alpha = 127;
    drawSpriteFrame(9, 0, frame, 160, entryY + 15);
    sprites[9].alpha = 255;
    
    // textWidth is cleared so that, with no digits typed, the cursor below sits at x 160. After a
    // number is drawn, the cursor moves half its width to the right, past the centred text.
    textWidth = 0;
    if (digitCount != 0) {
      drawText("" + enteredNumber, 160, entryY + 10, 0x1010 | menuColor, 0);
    }
    // The cursor shows on 5 of every 8 frames.
    if (getScreenFrames() % 8 < 5) {
      drawText("_", 160 + textWidth / 2, entryY + 10, 0x1000 | menuColor, 0);
    }
    if ((digitCount != 0) && (targetValue >= 10)) {
      drawSoftKeys(-1, 6);
    }
    // The keypad is two rows of five cells. Cells 5 and up are moved 30 px down and five cells
    // back to the left. For example, with cellGap 10, k = 6 gives x = 50 + 6*28 - 140 = 78. Boxes
    // and text share the +40 and +153 offsets.
    for (int k = 0; k < digitKeys.length; k++)
    {
      int color = 5;
      if (k == pressedDigit - 1) {
        color = 9;
      }
      if (pressedDigit == 100) {
        color = 5;
      }
      char c = digitKeys[k];
      
      int x = 50 + k * (cellGap + 18);
      int y = 190 + keypadOffsetY;
      if (k > 4)
      {
        y += 30;
        x -= 5 * (cellGap + 18);
      }
      // A cell uses the pressed fill when k equals pressedDigit - 1, or when its char is '0' and
      // pressedDigit is 0. pressedDigit 100 matches neither test, so every cell is drawn plain.
      if ((k != pressedDigit - 1) && ((c != '0') || (pressedDigit != 0)))
      {
        GameState.fillRect(GameState.graphics, x - 15 + 40, y - 8 + 153, 28, 28, 9430005);
        GameState.graphics.setColor(0, 73, 134);
        GameState.graphics.drawRect(x - 15 + 40, y - 8 + 153, 28, 28);
      }
      else
      {
        GameState.fillRect(GameState.graphics, x - 15 + 40, y - 8 + 153, 28, 28, 18582);
      }
      
      drawText("" + c, x + 40, y + 153, 0x1010 | color, 0);
    }
    inputActive = true;
  }
  
  public static void buildTileGrid(int levelIndex)
  {
    spriteSheetA.releaseAll();
    spriteSheetB.releaseAll();
    
    // The level row gives, in order: hits needed, target tiles, columns (index 2), rows (index 3)
    // and round time. Index 2 is the column count even though index 3 is read first on the same
    // line.
    int[] config = ((int[][])dataCache[1])[levelIndex];
    
    hitsToWin = config[0];targetTiles = config[1];bonusCount = 0;boardRows = config[3];boardCols = config[2];roundTime = config[4];
    
    targetColor = MathUtil.randomRange(0, 7);
    
    roundResult = 0;
    resetScreenFrames();
    for (int i = 0; i < boardCols; i++) {
      for (int j = 0; j < boardRows; j++) {
        // Every cell is cleared first, because the placement loop below treats a non-null cell as
        // taken.
        tileGrid[i][j] = null;
      }
    }
    // The board is centred in the 320x480 area below a 40 px top offset, with cells 40 px apart
    // and actors 18 px into each cell. For example, 5 columns give originX = (320 - 204) >> 1 =
    // 58.
    int originX = 320 - boardCols * 40 - 4 >> 1;
    int originY = 40 + (480 - boardRows * 40 - 4 >> 1);
    SpriteActor actor;
    for (int k = 0; k < targetTiles; k++)
    {
      int col = MathUtil.randomRange(0, 100) % boardCols;
      int row = MathUtil.randomRange(0, 100) % boardRows;
      // This retries random cells until a free one is found. It needs targetTiles <=
      // boardCols*boardRows or it never ends.
      while (tileGrid[col][row] != null)
      {
        col = MathUtil.randomRange(0, 100) % boardCols;
        row = MathUtil.randomRange(0, 100) % boardRows;
      }
      actor = spriteSheetA.obtain(2, 0, 0, 0);
      actor.setAnimationWithSheet(36, targetColor);
      actor.setPosition(originX + col * 40 + 18, originY + row * 40 + 18);
      
      tileGrid[col][row] = actor;
    }
    // Every remaining cell gets a color made by reducing a value from targetColor + 1 ...
    // targetColor + 7 modulo 8, which never gives targetColor. For example, target 6 takes values
    // from 7..13, giving 7 and 0..5. That leaves exactly targetTiles tiles in the target color.
    for (int k = 0; k < boardCols; k++) {
      for (int row = 0; row < boardRows; row++) {
        if (tileGrid[k][row] == null)
        {
          int color = MathUtil.randomRange(targetColor + 1, targetColor + 8 - 1) % 8;
          actor = spriteSheetA.obtain(2, 0, 0, 0);
          actor.setAnimationWithSheet(36, color);
          actor.setPosition(originX + k * 40 + 18, originY + row * 40 + 18);
          
          tileGrid[k][row] = actor;
        }
      }
    }
    tileSelected = 0;
    dialogOpen = false;
    
    // The cursor starts at the middle cell, so a 5x6 board starts at column 2, row 3.
    cursorCol = (boardCols / 2);
    cursorRow = (boardRows / 2);
    
    layoutBoardWidgets();
    
    // The round starts in gameMode 2, where drawTileGrid shows no board. Timer 0 is restarted with
    // 100.
    gameMode = 2;
    
    clearTimers();
    startTimer(0, 100);
  }
  
  public static void drawTileGrid()
  {
    GameScreen.drawGameBackdrop();
    // The board is hidden while gameMode is 2. In mode 3 the tile under the cursor animates. In
    // mode 4 every inactive tile of the target color animates. All other tiles show static frame
    // 10.
    if (gameMode != 2)
    {
      int originX = 320 - boardCols * 40 - 4 >> 1;
      int originY = 40 + (480 - boardRows * 40 - 4 >> 1);
      int col;
      int row;
      SpriteActor actor;
      for (col = 0; col < boardCols; col++) {
        for (row = 0; row < boardRows; row++)
        {
          int x = originX + col * 40 + 18;int y = originY + row * 40 + 18;
          
          actor = tileGrid[col][row];
          if ((gameMode == 3) && (cursorCol == col) && (cursorRow == row)) {
            GameState.drawSpriteFrame(36, 0, getScreenFrames(), x, y);
          } else if ((gameMode == 4) && (actor.animId == targetColor) && (!actor.active)) {
            GameState.drawSpriteFrame(36, 0, getScreenFrames(), x, y);
          } else {
            GameState.sprites[36].paint(graphics, 10, x, y, 0);
          }
        }
      }
      spriteSheetA.refresh();
      spriteSheetB.refresh();
      // In mode 4, or while frameScreen is 11, each active tile gets marker 28 if it is the target
      // color and 25 if it is not.
      if ((gameMode == 4) || (frameScreen == 11))
      {
        originX = 320 - boardCols * 40 - 4 >> 1;
        originY = 40 + (480 - boardRows * 40 - 4 >> 1);
        for (col = 0; col < boardCols; col++) {
          for (row = 0; row < boardRows; row++)
          {
            int x = originX + col * 40 + 18;int y = originY + row * 40 + 18;
            
            actor = tileGrid[col][row];
            if (actor.active)
            {
              if (actor.animId == targetColor) {
                GameState.drawSprite(103, 28, x, y);
              } else {
                GameState.drawSprite(103, 25, x, y);
              }
            }
          }
        }
      }
      // Mode 1 draws the animated cursor marker. In other modes a progress bar is drawn while
      // timer 0 is positive, scaled against roundTime.
      if (gameMode == 1)
      {
        originX = 320 - boardCols * 40 - 4 >> 1;
        originY = 40 + (480 - boardRows * 40 - 4 >> 1);
        int markerX = originX + cursorCol * 40 + 18;
        int markerY = originY + cursorRow * 40 + 18;
        GameState.drawSpriteFrame(103, 17, getScreenFrames(), markerX, markerY);
      }
      else if (getTimer(0) > 0L)
      {
        StageLoader.drawProgressBar(getTimer(0), roundTime, 160, 30);
      }
    }
    drawTimeLeft(-1, -1);
    
    drawStatusBar();
    if (introDone)
    {
      GameState.sprites[36].alpha = 255;
      
      // The label is drawn as a pair with an empty right side and an icon of the target color. The
      // packed return value places the hit count that follows.
      int packed = drawLabelPair("" + decodeString(513) + "   ", "", 0, 60, 36, targetColor, true, 34, 17, 17, true);
      
      // high half holds the label x, low half the combined text width
      int textX = (packed >> 16) + (packed & 0xFFFF) - 10;
      // With the label at x 89 and 100 px of text, the count is drawn at 89 + 100 - 10 = 179.
      drawText("" + hitsToWin, textX, 67, 20480, 0);
    }
  }
  
  private static int lookupPointValue()
  {
    // pointTable has 9 columns: three level bands of 33, with the 99 cap folded into the third
    // band, for each of three mode groups. For example, level 70 in mainMode 2 gives 2 + 3 = 5.
    int column = levelIndex / 33;
    if (column >= 3) {
      column = 2;
    }
    boolean secondMode = mainMode == 2;
    boolean subModeActive = (mainMode == 1) && (menuType != 0);
    if (secondMode) {
      column += 3;
    } else if (subModeActive) {
      column += 6;
    }
    return GameState.pointTable[gameType][column];
  }
  
  public static void updateRound()
  {
    resultShown = false;
    
    lastResult = roundResult;
    
    int[][] ranges = (int[][])dataCache[22];
    
    // Each limit is interpolated between a start and end column by levelIndex as a percent. For
    // example, with r0 = 1000, r2 = 2000 and level 50, low = 1500.
    int low = ranges[gameType][0] + (ranges[gameType][2] - ranges[gameType][0]) * levelIndex / 100;
    int high = ranges[gameType][1] + (ranges[gameType][3] - ranges[gameType][1]) * levelIndex / 100;
    
    int fastLimit = low * 3;
    int slowLimit = high * 3;
    
    // By default the fast and slow limits are three times the base range. In mainMode 2, and in
    // mode 1 with menuType 1, columns 4..7 supply them directly instead.
    if ((mainMode == 2) || ((mainMode == 1) && (menuType == 1)))
    {
      fastLimit = ranges[gameType][4] + (ranges[gameType][6] - ranges[gameType][4]) * levelIndex / 100;
      slowLimit = ranges[gameType][5] + (ranges[gameType][7] - ranges[gameType][5]) * levelIndex / 100;
    }
    if ((gameType == 7) && (orderMode >= 2))
    {
      fastLimit *= 3;
      slowLimit *= 3;
    }
    // Save data holds int counters at offset 509 (summed round time), 513 (plays) and 517 (wins).
    // Each is read before the writes below so it can be incremented.
    int plays = MathUtil.readInt(saveData, 513);
    int wins = MathUtil.readInt(saveData, 517);
    int totalTime = MathUtil.readInt(saveData, 509);
    MathUtil.writeInt(saveData, 509, (int)(totalTime + startTime));
    if (roundResult == 1) {
      MathUtil.writeInt(saveData, 517, wins + 1);
    }
    MathUtil.writeInt(saveData, 513, plays + 1);
    
    // Speed is rated from startTime alone: below the fast limit gives 1, above the slow limit
    // gives -1, and anything in between gives 0.
    speedRating = 0;
    if (startTime < fastLimit) {
      speedRating = 1;
    }
    if (startTime > slowLimit) {
      speedRating = -1;
    }
    if (roundResult == 1)
    {
      if ((points < 0) && (levelIndex == 0)) {
        points = 0;
      }
      currentCombo += 1;
      
      int speedFactor = 100;
      if (speedRating == 1)
      {
        fastCount += 1;
        speedFactor = 120;
      }
      else if (speedRating == -1)
      {
        slowCount += 1;
        speedFactor = 80;
      }
      else
      {
        normalCount += 1;
        speedFactor = 100;
      }
      int streakFactor = 100;
      if (currentCombo >= 15) {
        streakFactor = 130;
      } else if (currentCombo >= 10) {
        streakFactor = 115;
      } else if (currentCombo >= 5) {
        streakFactor = 105;
      }
      // Points are scaled by speed and streak in percent. For example, value 50 when fast at combo
      // 10 gives 50 * 120 * 115 / 100 / 100 = 69.
      points += lookupPointValue() * speedFactor * streakFactor / 100 / 100;
      

      // difficultyBonus is points / 10, which updateDifficulty adds to the level on its next call.
      difficultyBonus = (points / 10);
      correctCount += 1;
      
      int gain = 0;
      if ((mainMode == 2) || ((mainMode == 1) && (menuType == 1))) {
        // roundScore gain is interpolated by level between table columns 2 and 3 in the alternate
        // modes, and between columns 0 and 1 otherwise. It is then raised 15% when fast or cut 15%
        // when slow.
        gain = scoreTable[gameType][2] + (scoreTable[gameType][3] - scoreTable[gameType][2]) * levelIndex / 100;
      } else {
        gain = scoreTable[gameType][0] + (scoreTable[gameType][1] - scoreTable[gameType][0]) * levelIndex / 100;
      }
      if (speedRating == 1) {
        gain = gain * 115 / 100;
      }
      if (speedRating == -1) {
        gain = gain * 85 / 100;
      }
      roundScore += gain;
    }
    else if (roundResult == -1)
    {
      // A miss keeps the longest combo in bestStreak before the combo resets.
      if (currentCombo > bestStreak) {
        bestStreak = currentCombo;
      }
      currentCombo = 0;
      
      // Points drop by the full table value. Java division truncates toward zero, so points of -15
      // give a bonus of -1.
      difficultyBonus = ((points -= lookupPointValue()) / 10);
      
      wrongCount += 1;
      speedRating = 0;
    }
    clearWidgets();
    
    // Only the widget with id 201 is registered after a round, so touch handlers that skip id 201
    // ignore it.
    addWidget(0, 450, 45, 30, 201, false);
    
    widgetTapped = false;
  }
  
  public static void drawRoundBonus()
  {
    int announce = 0;
    // With a reveal running, nothing is drawn for the first 5 screen frames and the result is
    // announced on frame 6. Without a reveal it is announced at once. resultShown, cleared in
    // updateRound, makes the sound play once per round.
    if (revealActive) {
      if (getScreenFrames() <= 5) {
        return;
      }
    }
    if ((revealActive) && (getScreenFrames() == 6)) {
      announce = 1;
    } else if (!revealActive) {
      announce = 1;
    } else {
      announce = 0;
    }
    if ((announce != 0) && (!resultShown))
    {
      resultShown = true;
      if (roundResult == 1) {
        // A win on combo 5, 10 or 15 plays the streak sound. 13 + max(combo / 5 - 1, 2) gives 15
        // for each of them. Other wins play 17 when fast, 18 when slow and 16 otherwise, and a
        // miss plays 19.
        if ((currentCombo != 0) && (currentCombo % 5 == 0) && (currentCombo <= 15))
        {
          lastSound = (13 + Math.max(currentCombo / 5 - 1, 2));
          
          playSoundEffect(13 + Math.max(currentCombo / 5 - 1, 2));
        }
        else
        {
          if (speedRating != 0)
          {
            if (speedRating == 1) {
              playSoundEffect(17);
            } else {
              playSoundEffect(18);
            }
          }
          else {
            playSoundEffect(16);
          }
        }
      } else {
        playSoundEffect(19);
      }
    }
    int y = 240 + resultY;
    drawSpriteFrame(4, resultState, getScreenFrames(), 160, y);
    
    y += 10;
    if (speedRating == 1) {
      drawSprite(3, 0, 160, y);
    }
    if (speedRating == -1) {
      drawSprite(3, 1, 160, y);
    }
    y += 40;
    // Streak badges use frames 3, 4 and 5 for combos 5, 10 and 15.
    if ((currentCombo != 0) && (currentCombo % 5 == 0) && (currentCombo <= 15)) {
      drawSprite(3, 3 + (currentCombo / 5 - 1), 160, y);
    }
    // gameType 11 also draws four step labels 42 px apart starting at x 95.
    if (gameType == 11) {
      for (int k = 0; k < 4; k++) {
        drawText(stepLabels[k], 55 + k * 42 + 40, 175, 4112, 0);
      }
    }
  }
  
  public static boolean isGameScreen()
  {
    // Reports whether the current keyCode is one of the specialGames entries.
    for (int i = 0; i < specialGames.length; i++) {
      if (keyCode == specialGames[i]) {
        return true;
      }
    }
    return false;
  }
  
  public static void setupMenu()
  {
    clearWidgets();
	int i;
    // In mode 1, widget 0 is placed one row above the others and id 1 gets no widget.
    // pauseItems[1][1] is set to 0 for that mode below. Other modes get ids 0..5 in rows 38 px
    // apart starting at y -58.
    if (mainMode == 1)
    {
      addWidget(97, -58, 148, 34, 0, false);
      for (i = 2; i < 7; i++) {
        addWidget(97, 4 + i * 38 - 100, 148, 34, i, false);
      }
    }
    else
    {
      for (i = 0; i < 6; i++) {
        addWidget(97, 42 + i * 38 - 100, 148, 34, i, false);
      }
    }
    widgetTapped = false;
    widgetsDirty = false;
    forceClickSound = true;
    
    // pauseState[9] and pauseItems[1][1] are changed only after load and reset, so those calls
    // cannot overwrite them.
    GameScreen.load(pauseItems, pauseState);
    GameScreen.reset();
    
    pauseState[9] = 0;
    if (mainMode == 1) {
      pauseItems[1][1] = 0;
    } else {
      pauseItems[1][1] = 1;
    }
    stopPlayer(GameScreen.getModeIndex());
    stopPlayer(31);
  }
  
  public static void setupRace(int levelIndex)
  {
    int[] config = ((int[][])dataCache[3])[levelIndex];
    // Positions are fixed-point with 12 fraction bits, which is why toScreenY shifts right by 12.
    cameraY = 32874496;
    
    activeSprite = new SpriteActor();
    activeSprite.configure(6, 0, 0, 0, 0);
    

    // speedIdle is a negative fixed-point speed, -160 px scaled by the config percentage. The max,
    // min and fall speeds are 150%, 70% and 120% of it.
    speedFast = (speedIdle = -655360 * config[1] / 100) * 15 / 10;
    
    // For example, config[1] = 50 gives speedIdle -327680 (-80 px), fast -491520, slow -229376 and
    // fall -393216.
    speedSlow = (speedIdle * 7 / 10);
    fallSpeed = (speedIdle * 12 / 10);
    
    // speedStop is a third of speedIdle. The actor's direction and stepIndex fields are reused to
    // hold |speedStop| and speedSlow.
    speedStop = (speedIdle / 3);
    activeSprite.velocity = (speedIdle / 3);
    activeSprite.direction = Math.abs(speedStop);
    activeSprite.stepIndex = speedSlow;
    boostCount = MathUtil.randomRange(1, 2);
    obstacleCount = 0;
    
    rowGap = config[2];
    maxObstacles = config[3];
    minObstacles = config[4];
    leadThreshold = config[5];
    
    raceTimer = (config[0] * 1000);
    
    spriteSheetA.releaseAll();
    
    int rowY = 33570816;
    // Eight obstacle rows are built, each (160 + rowGap) px below the last. Each row picks between
    // minObstacles and maxObstacles obstacles.
    for (int j = 0; j < 8; j++)
    {
      obstacleCount = MathUtil.randomRange(minObstacles, maxObstacles);
      // laneMask is rebuilt for each row, and each lane slot has four bits, one per sub-row. A
      // slot is full at 15, when all four bits are set.
      laneMask = new int[laneCount];
      for (int k = 0; k < obstacleCount; k++)
      {
        // Lane 0 is never chosen, because non-negative picks are shifted up by one. With laneCount
        // 4, picks -2..1 become -2, -1, 1, 2 and slots 0, 1, 3, 4.
        int lane = MathUtil.randomRange(-(laneCount / 2), laneCount / 2 - 1);
        if (lane >= 0) {
          lane++;
        }
        int slot = lane + 2;
        
        boolean full = true;
        for (int i = 0; i < laneCount; i++) {
          if (laneMask[i] != 15) {
            full = false;
          }
        }
        // If every slot is full, building stops at once but ends in the same state as a normal
        // finish: gameMode 0 and phaseTimer 500.
        if (full)
        {
          gameMode = 0;
          
          phaseTimer = 500;
          return;
        }
        // A full slot passes the obstacle to the next slot, wrapping around, and lane is worked
        // out again so posX matches.
        while (laneMask[slot] == 15)
        {
          slot = (slot + 1) % laneCount;
          lane = slot - 2;
        }
        SpriteActor actor = spriteSheetA.obtain(6, 0, 0, 0);
        
        // Lanes are 32 px apart either side of x 160. posX is stored in plain pixels, unlike posY.
        actor.posX = (160 + (lane << 5));
        

        int bit = MathUtil.randomRange(0, 3);
        // An unused sub-row bit is found by wrapping through the four bits. This always ends,
        // because a full slot was skipped above.
        while ((laneMask[slot] & 1 << bit) != 0) {
          bit = (bit + 1) % 4;
        }
        laneMask[slot] |= 1 << bit;
        
        // posY is the row start plus 20 px, plus 40 px per sub-row bit, plus up to 8 px of random
        // offset either way, all in fixed point.
        actor.posY = (rowY + 81920 + bit * 163840 + (MathUtil.randomRange(-8, 8) << 12));
        

        actor.velocity = (fallSpeed);
        actor.stepIndex = (fallSpeed);
      }
      rowY += 655360 + (rowGap << 12);
    }
    gameMode = 0;
    
    phaseTimer = 500;
  }
  
  public static int toScreenY(int value)
  {
    // Converts a fixed-point world y into a screen pixel y. For example, cameraY + 81920 gives 20.
    return value - cameraY >> 12;
  }
  
  public static int countAhead()
  {
    int count = spriteSheetA.inUse.size();
    int ahead = 0;
    for (int k = 0; k < count; k++)
    {
      SpriteActor actor = (SpriteActor)spriteSheetA.inUse.elementAt(k);
      // Counts pool actors whose posY is smaller than the player's, that is, further up the world.
      if (actor.posY < activeSprite.posY) {
        ahead++;
      }
    }
    return ahead;
  }
  
  public static void setupRound()
  {
    spriteSheetA.releaseAll();
    // One of the roundTable[level][2] entries is chosen as the target, and only that entry gets
    // flag 1 from obtain.
    targetSlot = MathUtil.randomRange(0, roundTable[levelIndex][2] - 1);
    
    int[] usedLanes = new int[4];
    int[] usedTargets = new int[spriteSheetB.inUse.size()];
    // slotUsage is reset to four zeros before any obtain call, one counter per lane.
    SpriteActor.slotUsage = new int[4];
    
    hopCount = roundTable[levelIndex][3];
    // Each entry takes a distinct target actor from spriteSheetB and a distinct lane 0..3. The
    // retry loops end only if the entry count is at most 4 and at most the size of spriteSheetB.
    for (int j = 0; j < roundTable[levelIndex][2]; j++)
    {
      int target;
      do
      {
        target = MathUtil.randomRange(0, spriteSheetB.inUse.size() - 1);
      } while (usedTargets[target] == 1);
      usedTargets[target] = 1;
      
      int lane;
      do
      {
        lane = MathUtil.randomRange(0, 3);
      } while (usedLanes[lane] > 0);
      usedLanes[lane] = 1;
      
      if (targetSlot == j) {
        spriteSheetA.obtain(lane, target, j, 1);
      } else {
        spriteSheetA.obtain(lane, target, j, 0);
      }
    }
    returnChance = roundTable[levelIndex][4];
    
    gameMode = 2;
    touchButtonsPlaced = false;
    
    revealStep = 0;
  }
  
  public static void drawRoundStatus()
  {
    GameScreen.drawGameBackdrop();
    
    drawTimeLeft(-1, -1);
    drawStatusBar();
    
    int iconFrame = 0;
    if (introDone) {
      // Mode 2 draws both pools under label 521. Modes 3 and 4 show the target actor's direction
      // frame as the icon between labels 522 and 523.
      switch (gameMode)
      {
      case 2: 
        spriteSheetA.refresh();
        spriteSheetB.refresh();
        drawLabelAt(decodeString(521), 60, false);
        break;
      case 3: 
        iconFrame = ((SpriteActor)spriteSheetA.inUse.elementAt(targetSlot)).direction;
        spriteSheetB.refresh();
        drawLabelPair(decodeString(522), decodeString(523), 0, 60, 102, iconFrame + 0, false, 40, 20, 10, true);
        break;
      case 4: 
        iconFrame = ((SpriteActor)spriteSheetA.inUse.elementAt(targetSlot)).direction;
        drawLabelPair(decodeString(522), decodeString(523), 0, 60, 102, iconFrame + 0, false, 40, 20, 10, true);
        
        spriteSheetB.refresh();
        // Mode 4 lines up, beside the target's partner actor in spriteSheetB, the direction icon
        // of every spriteSheetA actor sharing that partner. Icons are 30 px apart, going left for
        // partner 1 and right for any other.
        if (revealStep >= 0)
        {
          int target = ((SpriteActor)spriteSheetA.inUse.elementAt(targetSlot)).partnerIndex;
          

          SpriteActor actor = (SpriteActor)spriteSheetB.inUse.elementAt(target);
          
          int x = MathUtil.fromFixed(actor.posX) + 30;
          if (target == 1) {
            x = MathUtil.fromFixed(actor.posX) - 30;
          }
          for (int m = 0; m < spriteSheetA.inUse.size(); m++)
          {
            actor = (SpriteActor)spriteSheetA.inUse.elementAt(m);
            if (actor.partnerIndex == target)
            {
              GameState.drawSpriteFrame(102, actor.direction + 0, animTick, x, MathUtil.fromFixed(actor.posY));
              
              if (target == 1) {
                x -= 30;
              } else {
                x += 30;
              }
            }
          }
        }
        break;
      }
      // The result graphics only appear once verdictFrames passes 15.
      if ((gameMode == 4) && (verdictFrames > 15)) {
        drawRoundBonus();
      }
    }
  }
  
  public static void startTimedRound()
  {
    spriteSheetA.releaseAll();
    
    bonusTimer = 0L;
    // The countdown for decayCountdown is loaded from bonusTable column 3.
    countdown = bonusTable[levelIndex][3];
    

    hitStreak = 0;
    // The loop ends only if some value in 0 .. bonusTable[level][0] - 1 differs from previousPick.
    // A table value of 1 therefore needs previousPick to be -1.
    do
    {
      // A new pick must differ from previousPick, which the screen's setup sets to -1 (none).
      bonusCount = MathUtil.randomRange(0, bonusTable[levelIndex][0] - 1);
    } while (bonusCount == previousPick);
    gameMode = 2;
  }
  
  public static int pickNextIndex()
  {
    // When randomRange(0, 100) returns below 60, a value different from bonusCount is drawn.
    // Otherwise bonusCount itself is returned and hitStreak counts that repeat. bonusCount itself
    // is not changed here.
    int pick = bonusCount;
    if (MathUtil.randomRange(0, 100) < 60) {
      do
      {
        pick = MathUtil.randomRange(0, bonusTable[levelIndex][0] - 1);
      } while (pick == bonusCount);
    }
    if (pick == bonusCount) {
      hitStreak += 1;
    }
    return pick;
  }
  
  public static void handleSelection()
  {
    // A touched index widget selects directly. For keyCode 38 it also clears the widgets and moves
    // to gameMode 11.
    if ((touchedWidget != null) && (touchedWidget.id < 201))
    {
      selectedIndex = touchedWidget.id;
      if (keyCode == 38)
      {
        clearWidgets();
        gameMode = 11;
      }
    }
    // The touch widgets 516 and 2049 (the previous and next areas that screen 26 registers) step
    // like the keys of the same masks.
    if (isKeyRepeating(516) || (touchedWidget != null) && (touchedWidget.id == 516))
    {
      touchedWidget = null;
      // Adding playerCount before subtracting keeps the modulo non-negative when wrapping left
      // from 0.
      selectedIndex = ((selectedIndex + playerCount - 1) % playerCount);
      playSoundEffect(20);
    }
    if (isKeyRepeating(2049) || (touchedWidget != null) && (touchedWidget.id == 2049))
    {
      touchedWidget = null;
      // Stepping right wraps the end back to 0. For example, with playerCount 5, index 4 -> 0, and
      // stepping left from 0 gives (0 + 5 - 1) % 5 = 4.
      selectedIndex = ((selectedIndex + 1) % playerCount);
      playSoundEffect(20);
    }
    // Confirm comes from key mask 1040 or a tap on any widget other than 201. The tap flag and
    // widget are consumed only when this method judges the answer.
    if ((wasKeyJustPressed(1040)) || ((widgetTapped) && (touchedWidget != null) && (touchedWidget.id != 201)))
    {
      // 36 and 38 judge the press themselves (the equation's full row, the ladder's walk).
      if ((keyCode != 36) && (keyCode != 38))
      {
        widgetTapped = false;
        touchedWidget = null;
      // The answer is correct when the chosen slot equals slotCursor. The confirm sound plays in
      // every confirm case, including the keyCodes that judge elsewhere.
      if (slotCursor == selectedIndex) {
        roundResult = 1;
      } else {
        roundResult = -1;
      }
      if (roundResult != 0) {
        requestScreenPush(11);
      }
      }
      playSoundEffect(25);
    }
  }
  
  public static void drawIconRow(int sheet, boolean staticFrames, int rotation, int selected, int spacing, int rowY, int offsetX, int offsetY, int markerSheet, int markerFrame)
  {
    int count = tokenValues.length;
    // The row of count icons is centred in 320 px. Token k is drawn at slot (k + rotation) %
    // count. For example, with count 5, spacing 50 and rotation 2, token 0 lands at slot 2, x = 35
    // + 25 + 100 = 160.
    int left = 320 - count * spacing >> 1;
    for (int k = 0; k < count; k++)
    {
      int pos = (k + rotation) % count;
      int x = left + spacing / 2 + pos * spacing;
      if (39 == sheet)
      {
        // Sheet 39 gets two 28 px fills, the second 1 px up and left of the first, behind each
        // icon.
        GameState.fillRect(graphics, x + offsetX, rowY + offsetY, 28, 28, 28976);
        


        GameState.fillRect(graphics, x + offsetX - 1, rowY + offsetY - 1, 28, 28, 2272312);
      }
      if (sheet != -1)
      {
        if (staticFrames)
        {
          if (39 == sheet)
          {
            // For sheet 39, the low 16 bits of a token give the frame within the current tile set,
            // offset by the sizes of all earlier sets. The high 16 bits give the palette.
            int frame = tokenValues[k] & 0xFFFF;
            for (int i = 0; i < tileSet; i++) {
              frame += tileSetSizes[i];
            }
            int palette = tokenValues[k] >> 16 & 0xFFFF;
            
            sprites[39].setPalette(palette);
            GameState.drawSprite(sheet, frame, x + offsetX, rowY + offsetY);
          }
          else if (tokenValues[k] < 0)
          {
            // A negative token is drawn as its positive number. It uses color 2 if its index is
            // among the first stackSize entries of stackTokens.
            int color = 0;
            for (int i = 0; i < stackSize; i++) {
              if (stackTokens[i] == k) {
                color = 2;
              }
            }
            drawText("" + -tokenValues[k], x + offsetX, rowY + offsetY, 0x5010 | color, 0);
          }
          else
          {
            GameState.drawSprite(sheet, tokenValues[k], x + offsetX, rowY + offsetY);
          }
        }
        else {
          GameState.drawSpriteFrame(sheet, tokenValues[k], getScreenFrames(), x + offsetX, rowY + offsetY);
        }
        // In pair mode, sheet 67 adds an overlay frame from 36 up: odd indices use oddIconFrame
        // and even ones evenIconFrame.
        if ((pairMode) && (sheet == 67)) {
          GameState.drawSpriteFrame(sheet, ((k & 0x1) == 1 ? oddIconFrame : evenIconFrame) + 36, 0L, x + offsetX, rowY + offsetY);
        }
      }
    }
    // For keyCode 28, the id 201 widget is added again each time the count changes. The per-slot
    // touch widgets are placed once, on the first call whose rowY equals the previous call's, so a
    // moving row is not given stale hit areas.
    if (keyCode == 28)
    {
      if (zoneCount != count) {
        addWidget(0, 450, 45, 30, 201, false);
      }
      zoneCount = count;
      if ((!zoneButtonsPlaced) && (zonesY == rowY))
      {
        for (int k = 0; k < count; k++)
        {
          int pos = (k + rotation) % count;
          int x = left + spacing + pos * spacing;
          addWidget(x + offsetX - 20, rowY + offsetY - 160, 30, 30, k, false);
        }
        zoneButtonsPlaced = true;
      }
      zonesY = rowY;
    }
    // The marker is placed at the selected slot index itself, with no rotation applied.
    int markerX = left + spacing / 2 + selected * spacing;
    revealActive = revealRequested;
    int sheetId;
    int frameId;
    long time;
    // After frame 5 of a reveal, a correct pick shows marker frame +1 at the selection. A wrong
    // pick shows frame +2 there and frame +1 on the slotCursor slot.
    if ((revealRequested) && (getScreenFrames() > 5))
    {
      if (slotCursor == selectedIndex)
      {
        sheetId = markerSheet;frameId = markerFrame + 1;
      }
      else
      {
        GameState.drawSpriteFrame(markerSheet, markerFrame + 2, getScreenFrames(), markerX, rowY);
        
        markerX = left + spacing / 2 + slotCursor * spacing;
        sheetId = markerSheet;frameId = markerFrame + 1;
      }
      time = getScreenFrames();
    }
    else
    {
      sheetId = markerSheet;frameId = markerFrame;
      // The idle marker freezes at time 0 once a result exists or while frameScreen is 11.
      if ((roundResult != 0) || (frameScreen == 11)) {
        time = 0L;
      } else {
        time = getScreenFrames();
      }
    }
    GameState.drawSpriteFrame(sheetId, frameId, time, markerX, rowY);
  }
  
  public static void drawIconRowSimple(int sheet, int rotation, int selected, int spacing, int rowY, int markerSheet, int markerFrame)
  {
    // Uses animated frames with no offsets, passing its arguments on to drawIconRow.
    drawIconRow(sheet, false, rotation, selected, spacing, rowY, 0, 0, markerSheet, markerFrame);
  }
  
  public static void loadPuzzleLayout(int levelIndex)
  {
    byte[] config = ((byte[][])dataCache[5])[levelIndex];
    decoyCount = config[0];
    playerCount = config[1];
    
    viewType = config[2];
    
    viewCenterX = 160;
    viewCenterY = 126;
    // viewSizes holds a triple per view type: size, x velocity and y velocity.
    viewSize = LayoutTables.viewSizes[(viewType * 3)];
    viewVelX = LayoutTables.viewSizes[(viewType * 3 + 1)];
    viewVelY = LayoutTables.viewSizes[(viewType * 3 + 2)];
    viewHalfSize = (viewSize >> 1);
    firstIcon = MathUtil.randomRange(0, 5);
    
    spriteSheetA.releaseAll();
    
    boolean[] usedIcons = new boolean[6];
    boolean[] usedCells = new boolean[12];
    tokenValues = new int[playerCount];
    // Token 0 is firstIcon, which gets no actor. Since drawPuzzleRound rotates the row by
    // slotCursor, token 0 is shown at slot slotCursor. That slot is the one handleSelection counts
    // as correct: the icon the board does not show.
    tokenValues[0] = (0 + firstIcon);
    int filled = 1;
    usedIcons[firstIcon] = true;
    // Each decoy takes an unused icon from 0..5 and an unused cell from 0..11 by linear probing.
    // The probes end only while decoyCount is at most 5.
    for (int j = 0; j < decoyCount; j++)
    {
      int icon = MathUtil.randomRange(0, 5);
      while (usedIcons[icon]) {
        icon = (icon + 1) % 6;
      }
      // Decoys add their icon to the row only while tokenValues has room, so a row shorter than
      // decoyCount + 1 leaves some decoys out of it.
      if (filled < tokenValues.length)
      {
        tokenValues[filled] = (icon + 0);
        filled++;
      }
      usedIcons[icon] = true;
      
      SpriteActor actor = spriteSheetA.obtain(1, 0, 0, 0);
      
      int cell = MathUtil.randomRange(0, 11);
      while (usedCells[cell]) {
        cell = (cell + 1) % 12;
      }
      usedCells[cell] = true;
      
      // The cells form a 4-wide grid with 3 rows. The row is stored in stepIndex so drawPuzzleRound can
      // paint one row at a time.
      int row = cell / 4;
      
      // Cells are 35 px wide and 30 px tall. For example, cell 6 is at column 2, row 1, giving x
      // 177 and y 126.
      actor.posX = (107 + cell % 4 * 35);
      actor.posY = (96 + row * 30);
      
      actor.stepIndex = row;
      
      actor.setAnimationWithSheet(102, icon + 0);
    }
    slotCursor = MathUtil.randomRange(0, playerCount - 1);
    // The selection starts at the middle slot and the answer slot is random, so they can match at
    // the start.
    selectedIndex = middleIndex(playerCount);
    
    bonusShown = false;
    dialogOpen = false;
    
    roundResult = 0;
    gameMode = 0;
    // menuTop is the row y passed to drawIconRowSimple.
    menuTop = 630;
  }
  
  public static void drawPuzzleRound()
  {
    GameScreen.drawBackdrop(graphics, 0, 0, 11);
    if ((introDone) && (keyCode != 12))
    {
      if (gameMode == 1)
      {
        // The board is clipped to the view square centred on viewCenterX, viewCenterY and filled
        // before the actors are drawn. resetClip afterwards keeps the clip from reaching the label
        // and icon row.
        graphics.setClip(viewCenterX - viewSize / 2, viewCenterY - viewSize / 2, viewSize, viewSize);
        
        Canvas2D.setColor(graphics, 820529);
        Canvas2D.fillRect(graphics, viewCenterX - viewSize / 2, viewCenterY - viewSize / 2, viewSize - 1, viewSize - 1);
        for (int row = 0; row < 3; row++) {
          for (int j = 0; j < spriteSheetA.inUse.size(); j++)
          {
            SpriteActor actor = (SpriteActor)spriteSheetA.inUse.elementAt(j);
            if (actor.stepIndex == row) {
              actor.draw();
            }
          }
        }
        resetClip();
      }
      drawLabelAt(decodeString(527), 210, false);
      // revealRequested is set only for the drawIconRowSimple call and then cleared, so
      // drawIconRow copies it into revealActive for this frame only.
      if (frameScreen == 11) {
        revealRequested = true;
      }
      drawIconRowSimple(102, slotCursor, selectedIndex, 50, menuTop, 103, 25);
      
      revealRequested = false;
    }
    drawStatusBar();
    drawTimeLeft(-1, -1);
  }
  
  public static void loadBlockLayout(int levelIndex)
  {
    clearTimers();
    // Timer 0 is started with 1000 before the layout is built.
    startTimer(0, 1000);
    

    byte[] config = ((byte[][])dataCache[6])[levelIndex];
    
    gridCols = config[0];
    gridRows = config[1];
    mazeDepth = config[2];
    
    // After three header bytes (columns, rows, depth), each block column takes 4 bytes: x, z,
    // minimum height and maximum height.
    int columns = (config.length - 3) / 4;
    
    // regenerate while the random heights repeat the previous layout
    boolean sameAsLast = true;
    int[][] layout;
    int[][][] cells;
    do
    {
      layout = new int[columns][3];
      
      cells = new int[gridCols][gridRows][mazeDepth];
      


      // targetValue is the total block count, the number the player must type. For example,
      // heights 2, 3 and 1 give 6. resetInput reads it, so it must be set before that call.
      targetValue = 0;
      for (int j = 0; j < columns; j++)
      {
        int x = config[(3 + (j << 2))];
        int z = config[(3 + (j << 2) + 1)];
        int height = MathUtil.randomRange(config[(3 + (j << 2) + 2)], config[(3 + (j << 2) + 3)]);
        for (int i = 0; i < height; i++) {
          cells[x][i][z] = 1;
        }
        layout[j][0] = x;
        layout[j][1] = z;
        layout[j][2] = height;
        targetValue += height;
      }
      // A new layout repeats the last one only if every column has the same x, z and height. A
      // different column count always counts as different.
      if ((lastLayout != null) && (lastLayout.length == layout.length))
      {
        for (int j = 0; j < lastLayout.length; j++) {
          if ((lastLayout[j][0] != layout[j][0]) || (lastLayout[j][1] != layout[j][1]) || (lastLayout[j][2] != layout[j][2]))
          {
            sameAsLast = false;
            break;
          }
        }
      }
      else
      {
        sameAsLast = false;
      }
    } while (sameAsLast);
    lastLayout = layout;
    
    // resetInput runs after targetValue is final, so digitLimit matches the new total.
    resetInput();
    
    spriteSheetA.releaseAll();
    
    int j = 0;
    int k = 0;
    int m = 0;
    SpriteActor actor;
    for (j = 0; j < gridCols; j++) {
      for (k = 0; k < gridRows; k++) {
        for (m = 0; m < mazeDepth; m++)
        {
          // Empty cells get an inactive actor. Filled cells on one of the three zero faces get an
          // inactive actor with partnerIndex 1. Filled inner cells get none.
          if (cells[j][k][m] == 0)
          {
            actor = spriteSheetA.obtain(1, 0, 0, 0);
            actor.active = false;
          }
          else if ((j == 0) || (k == 0) || (m == 0))
          {
            actor = spriteSheetA.obtain(1, 0, 0, 0);
            actor.active = false;
            actor.partnerIndex = 1;
          }
          else
          {
            continue;
          }
          // Grid coordinates are stored in timer, phase and slotIndex for the depth sort below.
          // Screen position comes from the three isoOffsets pairs.
          actor.timer = j;
          actor.phase = k;
          actor.slotIndex = m;
          actor.setAnimationWithSheet(65, 0);
          

          actor.posX = (160 + j * LayoutTables.isoOffsets[0] + k * LayoutTables.isoOffsets[2] + m * LayoutTables.isoOffsets[4]);
          
          actor.posY = (180 + j * LayoutTables.isoOffsets[1] + k * LayoutTables.isoOffsets[3] + m * LayoutTables.isoOffsets[5]);
        }
      }
    }
    // sort back to front by distance from the origin
    Vector sortedActors = new Vector();
    int size = spriteSheetA.inUse.size();
    int[] distances = new int[size];
    for (k = 0; k < size; k++)
    {
      actor = (SpriteActor)spriteSheetA.inUse.elementAt(k);
      
      int x = actor.timer;int y = actor.phase;int z = actor.slotIndex;distances[k] = (x * x + y * y + z * z);
    }
    // A selection sort picks the farthest remaining actor on each pass, so far cells are drawn
    // first. The strict comparison keeps the lower index on ties. Marking picked entries -1 still
    // lets distance 0 be picked later.
    for (m = 0; m < size; m++)
    {
      int best = -1;
      long bestDistance = -1L;
      for (int i = 0; i < size; i++)
      {
        long distance = distances[i];
        if (bestDistance < distance)
        {
          bestDistance = distance;
          best = i;
        }
      }
      sortedActors.addElement(spriteSheetA.inUse.elementAt(best));
      distances[best] = -1;
    }
    spriteSheetA.inUse = sortedActors;
    
    gameMode = 0;
    
    // flashRow starts at the top row.
    flashRow = (gridRows - 1);
    
    // The alternate modes replace spriteSheetB with a new pool of 3 or 4 type-13 actors, each
    // given gridCols.
    if ((mainMode == 2) || ((mainMode == 1) && (menuType == 1)))
    {
      spriteSheetB.releaseAll();
      spriteSheetB = null;
      int count = MathUtil.randomRange(3, 4);
      spriteSheetB = new ObjectPool(13, count, 0);
      for (m = 0; m < count; m++) {
        spriteSheetB.obtain(m, gridCols, 0, 0);
      }
    }
    // The keypad is moved 10 px up before its widgets are laid out, so the touch areas match the
    // drawn cells.
    keypadOffsetY = -10;
    
    layoutKeypadWidgets();
  }
  
  public static void setupOrder()
  {
    int count = orderTable[levelIndex][0];
    cardMap = new int[count];
    for (int j = 0; j < cardMap.length; j++) {
      cardMap[j] = -1;
    }
    // Builds a random permutation: each card j goes into a random free slot k, with cardMap[k] =
    // j.
    for (int j = 0; j < count; j++)
    {
      int k = 0;
      do
      {
        k = MathUtil.randomRange(0, count - 1);
      } while (cardMap[k] >= 0);
      cardMap[k] = j;
    }
    cardValues = new int[orderTable[levelIndex][0]];
    cardOpened = new int[orderTable[levelIndex][0]];
    
    rowSize = orderTable[levelIndex][0];
    rowCount = 1;expectedOrder = new int[orderTable[levelIndex][0]];
    


    gameMode = 2;
    // More than five cards are split into two rows of count / 2.
    if (orderTable[levelIndex][0] > 5)
    {
      rowSize = (orderTable[levelIndex][0] / 2);
      rowCount = 2;
    }
    int value = orderTable[levelIndex][1];
    int m;
    for (m = 0; m < cardValues.length; m++)
    {
      // Values build up from the table start by a random step each. For example, start 10 with
      // steps 2, 1 and 3 gives 12, 13 and 16.
      value += MathUtil.randomRange(orderTable[levelIndex][2], orderTable[levelIndex][3]);
      cardValues[m] = value;
    }
    orderPos = 0;
    cellValues = new int[10];
    

    pickMarks = new int[orderTable[levelIndex][0]];
    fadeTimer = new int[orderTable[levelIndex][0]];
    spriteSheetA.releaseAll();
    for (m = 0; m < cardMap.length; m++) {
      if (cardMap[m] >= 0) {
        spriteSheetA.obtain(m, GameScreen.findOrAssignCell(cardValues[cardMap[m]]), cardValues[cardMap[m]], 0);
      }
    }
    int oddCount = 0;int evenCount = 0;int i = 0;
    if ((mainMode == 2) || ((mainMode == 1) && (menuType == 1)))
    {
      for (i = 0; i < cardValues.length; i++)
      {
        if (cardValues[i] % 2 == 0) {
          evenCount++;
        }
        if (cardValues[i] % 2 == 1) {
          oddCount++;
        }
      }
      
      // Ascending and descending are always allowed. The odd-only modes 2 and 3 need at least
      // three odd values and at least one even value, and the even-only modes 4 and 5 the reverse.
      // For example, 12, 13, 16, 17, 20 allows 4 and 5 but not 2 or 3.
      boolean[] allowed = { true, true, false, false, false, false };
      if ((oddCount >= 3) && (oddCount < cardValues.length))
      {
        allowed[2] = true;
        allowed[3] = true;
      }
      if ((evenCount >= 3) && (evenCount < cardValues.length))
      {
        allowed[4] = true;
        allowed[5] = true;
      }
      for (;;) {
        orderMode = MathUtil.randomRange(0, 5);
        if (allowed[orderMode]) {
          break;
        }
      }
    }
    else
    {
      orderMode = -1;
    }
    int filled = 0;
    orderLength = orderTable[levelIndex][0];
    // Without a mode, the order is ascending. cardValues is strictly increasing only if the step
    // range in the order table is positive.
    if (orderMode <= 0) {
      // Modes 1 to 5 fill expectedOrder as: all cards descending, odd ascending, odd descending,
      // even ascending, even descending. The filtered modes shorten orderLength to the number of
      // matching cards.
      for (m = 0; m < expectedOrder.length; m++) {
        expectedOrder[m] = cardValues[m];
      }
    }
    if (orderMode == 1) {
      for (m = expectedOrder.length - 1; m >= 0; m--)
      {
        expectedOrder[filled] = cardValues[m];
        filled++;
      }
    }
    if (orderMode == 2)
    {
      orderLength = oddCount;
      for (m = 0; m < cardValues.length; m++) {
        if (cardValues[m] % 2 == 1)
        {
          expectedOrder[filled] = cardValues[m];
          filled++;
        }
      }
    }
    if (orderMode == 3)
    {
      orderLength = oddCount;
      for (m = cardValues.length - 1; m >= 0; m--) {
        if (cardValues[m] % 2 == 1)
        {
          expectedOrder[filled] = cardValues[m];
          filled++;
        }
      }
    }
    if (orderMode == 4)
    {
      orderLength = evenCount;
      for (m = 0; m < cardValues.length; m++) {
        if (cardValues[m] % 2 == 0)
        {
          expectedOrder[filled] = cardValues[m];
          filled++;
        }
      }
    }
    if (orderMode == 5)
    {
      orderLength = evenCount;
      for (m = cardValues.length - 1; m >= 0; m--) {
        if (cardValues[m] % 2 == 0)
        {
          expectedOrder[filled] = cardValues[m];
          filled++;
        }
      }
    }
    startTime = 0L;
    // The cursor starts in the middle card.
    cardCursor = middleIndex(orderTable[levelIndex][0]);
  }
  
  public static void moveSelection(int key)
  {
    int done = 0;
    for (int j = 0; j < cardOpened.length; j++) {
      done += cardOpened[j];
    }
    // Once every card is open the cursor cannot move, which also keeps the skip loops below from
    // spinning with no closed card to stop on.
    if (done == cardOpened.length) {
      return;
    }
    if (key == 516)
    {
      // Left and right wrap through all cards and skip over opened ones.
      do
      {
        cardCursor = ((cardCursor + orderTable[levelIndex][0] - 1) % orderTable[levelIndex][0]);
      } while (cardOpened[cardCursor] == 1);
      return;
    }
    if (key == 2049)
    {
      do
      {
        cardCursor = ((cardCursor + 1) % orderTable[levelIndex][0]);
      } while (cardOpened[cardCursor] == 1);
      return;
    }
    if (((key == 130) || (key == 8200)) && (rowCount == 2))
    {
      int rowDone = 0;
      
      // rowStart and rowEnd describe the other row, and nothing moves if that row is fully opened.
      int rowStart = cardCursor > rowSize - 1 ? 0 : rowSize;
      int rowEnd = cardCursor > rowSize - 1 ? rowSize - 1 : (rowSize << 1) - 1;
      for (int n = rowStart; n <= rowEnd; n++) {
        rowDone += cardOpened[n];
      }
      if (rowDone == rowSize) {
        return;
      }
      // The cursor keeps its column in the other row. For example, with rowSize 4, cursor 6 moves
      // to 0 + 10 % 4 = 2.
      cardCursor = (rowStart + (cardCursor + rowSize) % rowSize);
      if (cardOpened[cardCursor] == 1) {
        // If that card is open, the search goes right for columns up to rowSize / 2 and left
        // otherwise, wrapping within the row.
        if (cardCursor % rowSize <= rowSize / 2) {
          do
          {
            cardCursor = (rowStart + (cardCursor - rowStart + 1) % rowSize);
          } while (cardOpened[cardCursor] == 1);
        } else {
          do
          {
            cardCursor = (rowStart + (cardCursor - rowStart + rowSize - 1) % rowSize);
          } while (cardOpened[cardCursor] == 1);
        }
      }
    }
  }
  
  public static void drawOrderRound()
  {
    GameScreen.drawGameBackdrop();
    
    drawTimeLeft(-1, -1);
    drawStatusBar();
    
    // The instruction string follows orderMode, so mode -1 uses string 87.
    drawLabelAt(decodeString(88 + orderMode), 80, false);
    
    SpriteActor actor;
    if (introDone) {
      for (int i = 0; i < spriteSheetA.inUse.size(); i++)
      {
        actor = (SpriteActor)spriteSheetA.inUse.elementAt(i);
        int slot = actor.timer;
        // Cards are hidden once their pickMarks reaches 3.
        if ((cardMap[slot] >= 0) && (pickMarks[slot] < 3)) {
          actor.draw();
        }
      }
      if (roundResult == 1) {
        GameState.drawSpriteFrame(103, 25, 0L, GameScreen.findItemById(cardCursor).posX, GameScreen.findItemById(cardCursor).posY);
      } else if (roundResult == -1)
      {
        // On a miss, the wrong card gets marker 27 and any card whose stepIndex equals the next
        // expected value gets marker 26.
        GameState.drawSpriteFrame(103, 27, 0L, GameScreen.findItemById(wrongCard).posX, GameScreen.findItemById(wrongCard).posY);
        for (int i = 0; i < spriteSheetA.inUse.size(); i++)
        {
          actor = (SpriteActor)spriteSheetA.inUse.elementAt(i);
          if (expectedOrder[orderPos] == actor.stepIndex) {
            GameState.drawSpriteFrame(103, 26, 0L, GameScreen.findItemById(actor.timer).posX, GameScreen.findItemById(actor.timer).posY);
          }
        }
      }
      else
      {
        GameState.drawSpriteFrame(103, 25, animTick, GameScreen.findItemById(cardCursor).posX, GameScreen.findItemById(cardCursor).posY);
      }
    }
    graphics.setColor(16711680);
    // Marks 1 and 2 count up fadeTimer each frame, and after 5 frames the mark becomes 3, which
    // hides the card on the next draw.
    for (int i = 0; i < pickMarks.length; i++)
    {
      if ((pickMarks[i] <= 0) || (pickMarks[i] >= 3)) {
        continue;
      }
      fadeTimer[i] += 1;
      if (fadeTimer[i] >= 5)
      {
        pickMarks[i] = 3;
      }
    }
  }
}

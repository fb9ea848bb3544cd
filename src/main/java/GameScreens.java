import java.util.Vector;

public final class GameScreens extends GameState {
	public static int readKeyDigit()
  {
    // 32736 is the OR of the ten digit masks 32..16384, which equals 0x7FE0. One test rejects
    // frames with no digit pressed.
    if (isKeyPressed(32736))
    {
      int i = -1;
      if (isKeyPressed(32)) {
        i = 0;
      } else if (isKeyPressed(64)) {
        i = 1;
      } else if (isKeyPressed(128)) {
        i = 2;
      } else if (isKeyPressed(256)) {
        i = 3;
      } else if (isKeyPressed(512)) {
        i = 4;
      } else if (isKeyPressed(1024)) {
        i = 5;
      } else if (isKeyPressed(2048)) {
        i = 6;
      } else if (isKeyPressed(4096)) {
        i = 7;
      } else if (isKeyPressed(8192)) {
        i = 8;
      } else if (isKeyPressed(16384)) {
        i = 9;
      }
      return i;
    }
    return -1;
  }
  
  public static long decayCountdown()
  {
    countdown -= frameDelta;
    if (countdown <= 0L) {
      countdown = 0L;
    }
    return countdown;
  }
  
  public static boolean checkTimeUp()
  {
    if ((isTrialMode()) && (
      gameMode == 1)) {
      return false;
    }
    boolean timeUp = false;
    updateTimer();
    if (timeLeft <= 0L)
    {
      timeLeft = 0L;
      queueEvent(31);
      timeUp = true;
    }
    return timeUp;
  }
  
  public static int levelFromCode(int value)
  {
    switch (value)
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
    if ((isTrialMode()) && (
      gameMode == 1)) {
      return;
    }
    // Above 10 s the time is always shown. Between 5 and 10 s it shows on 10 of every 20 ticks,
    // and below 5 s on 5 of every 10, so it blinks faster as time runs out. At exactly 5000 ms no
    // branch matches and it is hidden.
    if ((timeLeft > 10000L) || ((timeLeft > 5000L) && (timeLeft <= 10000L) && (tickCount % 20L < 10L)) || ((timeLeft < 5000L) && (tickCount % 10L < 5L)))
    {
      sprites[9].paint(graphics, 0, 280, 0, 0);
      drawText("" + timeLeft / 1000L, 300, 14, 4112, 0);
    }
  }
  
  public static void drawStatusBar()
  {
    drawText(getText(0 + gameType), 5, 5, 4096 + themeColor, 0);
    
    int width = lastTextWidth;
    
    sprites[7].setPalette(themeColor);
    sprites[7].paint(graphics, 1, width - 232, 0, 0);
  }
  
  public static void drawLabelAt(String text, int y, boolean flag)
  {
    sprites[7].setPalette(themeColor);
    sprites[7].paint(graphics, 0, 160, y, 0);
    if (contentVisible) {
      drawText(text, 160, y + 8, 0x1010 | themeColor, 0);
    }
  }
  
  public static int drawLabelPair(String left, String right, int color, int y, int iconSheet, int iconFrame, boolean staticIcon, int gap, int iconDx, int iconDy, boolean withBackground)
  {
    sprites[7].setPalette(themeColor);
    
    int leftWidth = measureText(left, 4112);
    int rightWidth = measureText(right, 4112);
    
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
    // Shift binds looser than minus, so this is (320 - total) / 2 and centres the pair on a
    // 320-wide screen.
    int x = 320 - total >> 1;
    
    drawText(left, x, y + 9, 0x1000 | color, 0);
    drawText(right, x + leftWidth + gap + padding, y + 9, 0x1000 | color, 0);
    
    int iconX = x + leftWidth + 8;
    if (iconSheet != -1) {
      if (staticIcon) {
        sprites[iconSheet].paint(graphics, iconFrame, iconX + iconDx, y + iconDy, 0);
      } else {
        drawAnimated(iconSheet, iconFrame, getFrame(), iconX + iconDx, y + iconDy);
      }
    }
    // The label x goes in the high 16 bits and the combined text width in the low bits. For
    // example, x 40 and widths 60 + 30 give (40<<16)+90. This only holds while the width stays
    // under 65536.
    return (x << 16) + leftWidth + rightWidth;
  }
  
  public static void updateScore()
  {
    if ((isTrialMode()) && (gameMode == 1))
    {
      if (lastResult == 1) {
        if (speedRating == 1) {
          difficulty += 10;
        } else if (speedRating == 0) {
          difficulty += 8;
        } else {
          difficulty += 5;
        }
      } else {
        // After a miss, the difficulty falls back halfway toward its last value. For example, last
        // 40 and current 60 give 50.
        difficulty = (lastDifficulty + (difficulty - lastDifficulty) / 2);
      }
      lastDifficulty = difficulty;
      // Trial mode ends after three answers, right or wrong.
      if (correctCount + wrongCount >= 3)
      {
        changeState(12);
        return;
      }
    }
    else
    {
      maxDifficulty = 99;
      if ((gameMode == 0) || (gameMode == 2) || (gameMode == 3) || ((gameMode == 2) && (gameSubMode == 0)))
      {
        // Each level tier covers 33 difficulty points. A negative bonus that would drop below the
        // tier floor is clamped to the floor, and the points reset to 0.
        difficulty = (difficultyBonus + levelTier * 33);
        if (difficulty < levelTier * 33)
        {
          difficulty = (levelTier * 33);
          
          points = 0;
        }
      }
      else
      {
        difficulty = (baseDifficulty + difficultyBonus);
      }
      if (difficulty < 0) {
        difficulty = 0;
      }
      if (difficulty > maxDifficulty) {
        difficulty = maxDifficulty;
      }
      // Mode 1 keeps difficulty within -10..+20 of the target. This runs after the 0..99 clamp, so
      // it can move the value back outside that range.
      if (gameMode == 1)
      {
        if (difficulty < targetDifficulty - 10) {
          difficulty = targetDifficulty - 10;
        }
        if (difficulty > targetDifficulty + 20) {
          difficulty = targetDifficulty + 20;
        }
      }
    }
  }
  
  public static void advanceClock()
  {
    if (!contentVisible) {
      return;
    }
    elapsedTime += frameDelta;
  }
  
  public static void loadBoard()
  {
    // The -2 state spends one call doing nothing before setup begins on the following call.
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
      do
      {
        int op = loadRules[i] & 0xFF;
        // Opcode 254 closes a condition set for the current group. 255 moves to the next group.
        // Both reset the flag to enabled.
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
          group++;
          i++;
          enabled = 1;
        }
        else
        {
          i++;
          
          // 32-bit big-endian feature mask follows the opcode
          int mask = (loadRules[(i + 3)] & 0xFF) + ((loadRules[(i + 2)] & 0xFF) << 8) + ((loadRules[(i + 1)] & 0xFF) << 16) + ((loadRules[i] & 0xFF) << 24);i += 4;
          
          // A group stays enabled only if every mask test since the last separator matched the
          // feature mask for that opcode. One miss disables it until the next 254 or 255 resets
          // the flag.
          enabled = ((enabled != 0) && ((featureMasks[op] & mask) != 0)) ? 1 : 0;
        }
      } while (i < loadRules.length);
      for (i = 0; i < 228; i++) {
        // Each resource record is 9 ints long. Its third int selects the group that decides
        // whether the record loads.
        loadFlags[i] = groupEnabled[resourceTable[(i * 9 + 2)]];
      }
      if (variant == 4)
      {
        for (i = 188; i <= 198; i++) {
          loadFlags[i] = false;
        }
        int iconIndex = GameScreen.getIconIndex();
        // Only one of the records 188..198 stays enabled, chosen by the icon index. The index must
        // be at least 2 to stay in range.
        loadFlags[(188 + iconIndex - 2)] = true;
      }
      for (i = 0; i < 228; i++) {
        if (loadFlags[i]) {
          loadTotal += 1;
        }
      }
      if (progressSteps > 0) {
        // progressChunk is the number of records per progress step. It is left unchanged when
        // progressSteps is zero, which avoids a divide by zero.
        progressChunk = (loadTotal / progressSteps);
      }
      for (i = 0; i < 3; i++) {
        Canvas2D.initLayer(i);
      }
    }
    else
    {
      try
      {
        // This skips disabled records. It relies on loadTotal counting exactly the enabled flags,
        // so it stops before running past the array.
        while (!loadFlags[loadIndex]) {
          loadIndex += 1;
        }
        // One record loads per call, so loading is spread over frames. A failure is swallowed and
        // the same step is tried again on the next call.
        GameScreen.loadRecord(loadIndex);
        
        loadStep += 1;
        loadIndex += 1;
        if (loadStep >= loadTotal)
        {
          MathUtil.init();
          
          nextState();
        }
        return;
      }
      catch (Exception ex) {}
    }
  }
  
  public static void drawHeader(boolean showScore, int titleId, int theme)
  {
    Canvas2D.setColor(graphics, themeColors[(theme * 3 + 1)]);
    Canvas2D.fillRect(graphics, 0, 0, 320, 22);
    
    Canvas2D.setColor(graphics, themeColors[(theme * 3)]);
    Canvas2D.fillBand(graphics, 0, 22, 320, 22);
    if (showScore)
    {
      GameState.applyTheme(theme);
      if (GameState.isTrialMode()) {
        GameState.drawText("?", 77, 5, 0x1020 | theme, 0);
      } else {
        GameState.drawText(GameState.replace(GameState.getText(1515), "[V]", "" + StageLoader.totalScore()), 77, 5, 0x1020 | theme, 0);
      }
    }
    if (titleId != -1)
    {
      String title = GameState.getText(titleId);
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
    int frame = blinkCounter > 30 ? 1 : 15;
    blinkCounter += 1;
    GameState.drawAnimated('k', frame, getFrame(), offset + x, y + 480);
  }
  
  public static void resetInput()
  {
    inputValue = 0;
    inputLength = 0;
    codeLength = ("" + targetNumber).length();
    promptY = 270;
    entryY = 270;
    inputTimer = inputTimeLimits[levelTier];
    
    elapsedTime = 0L;
  }
  
  public static void handleCodeInput()
  {
    if (layoutDirty)
    {
      rebuildLayout();
    }
    if (roundOver)
    {
      nextState();
      return;
    }
    advanceClock();
    if (currentState == 7) {
      updateTimer();
    }
    if (isTimeOver())
    {
      if (currentState == 7) {
        enterState(12);
      } else {
        changeState(12);
      }
      return;
    }
    int digit = readKeyDigit();
    // Touch codes below 201 are digit keys and override the keypad digit for this frame. Code 202
    // is backspace.
    if ((touchEvent != null) && (touchEvent.code < 201))
    {
      digit = touchEvent.code;
      pressedKey = digit;
      touchEvent = null;
    }
    if ((touchEvent != null) && (touchEvent.code == 202) && (inputLength > 0))
    {
      // Backspace drops the last digit by integer division. For example, 123 becomes 12.
      inputValue /= 10;
      inputLength -= 1;
      pressedKey = 100;
      touchEvent = null;
    }
    if (digit != -1)
    {
      inputValue = (inputValue * 10 + digit);
      inputLength += 1;
    }
    if ((isKeyPressed(131076)) && (inputLength > 0))
    {
      pressedKey = 100;
      inputValue /= 10;
      inputLength -= 1;
    }
    // The timer is narrowed to int after subtracting the frame time, then floored at 0.
    inputTimer = ((int)(inputTimer - frameDelta));
    if (inputTimer <= 0) {
      inputTimer = 0;
    }
    // The answer is checked automatically once as many digits as the target has are entered. There
    // is no confirm key.
    if (inputLength >= codeLength)
    {
      if (targetNumber == inputValue) {
        result = 1;
      } else {
        result = -1;
      }
      changeState(11);
    }
  }
  
  public static void drawCodeEntry()
  {
    if (screenDrawn) {
      clearScreen();
    }
    drawLabelAt("", entryY, false);
    
    int frame = Math.min(getFrame(), sprites[9].frameCount(0) - 1);
    int textY = promptY - 20;
    if (promptText.indexOf('^') >= 0) {
      textY -= 10;
    }
    drawText(promptText, 160, textY, 0x1010 | themeColor, 0);
    
    sprites[9].alpha = 127;
    drawAnimated(9, 0, frame, 160, entryY + 15);
    sprites[9].alpha = 255;
    
    lastTextWidth = 0;
    if (inputLength != 0) {
      drawText("" + inputValue, 160, entryY + 10, 0x1010 | themeColor, 0);
    }
    if (getFrame() % 8 < 5) {
      drawText("_", 160 + lastTextWidth / 2, entryY + 10, 0x1000 | themeColor, 0);
    }
    if ((inputLength != 0) && (targetNumber >= 10)) {
      drawSoftKeys(-1, 6);
    }
    for (int k = 0; k < keypadChars.length; k++)
    {
      int color = 5;
      if (k == pressedKey - 1) {
        color = 9;
      }
      if (pressedKey == 100) {
        color = 5;
      }
      char c = keypadChars[k];
      
      int x = 50 + k * (keypadSpacing + 18);
      int y = 190 + keypadOffset;
      if (k > 4)
      {
        y += 30;
        x -= 5 * (keypadSpacing + 18);
      }
      if ((k != pressedKey - 1) && ((c != '0') || (pressedKey != 0)))
      {
        GameState.fillBox(GameState.graphics, x - 15 + 40, y - 8 + 153, 28, 28, 9430005);
        GameState.graphics.setColor(0, 73, 134);
        GameState.graphics.drawRect(x - 15 + 40, y - 8 + 153, 28, 28);
      }
      else
      {
        GameState.fillBox(GameState.graphics, x - 15 + 40, y - 8 + 153, 28, 28, 18582);
      }
      
      drawText("" + c, x + 40, y + 153, 0x1010 | color, 0);
    }
    screenDrawn = true;
  }
  
  public static void buildTileGrid(int levelIndex)
  {
    mainPool.releaseAll();
    extraPool.releaseAll();
    
    int[] config = ((int[][])gameData[1])[levelIndex];
    
    tileTarget = config[0];targetTiles = config[1];tilesFound = 0;gridRows = config[3];gridCols = config[2];tileTime = config[4];
    
    targetColor = MathUtil.randomRange(0, 7);
    
    result = 0;
    resetRound();
    for (int i = 0; i < gridCols; i++) {
      for (int j = 0; j < gridRows; j++) {
        tileGrid[i][j] = null;
      }
    }
    // The grid is centred horizontally in 320 px and vertically in the 480 px area below a 40 px
    // offset, with 40 px cells. The extra 18 places the sprite centre within its cell.
    int originX = 320 - gridCols * 40 - 4 >> 1;
    int originY = 40 + (480 - gridRows * 40 - 4 >> 1);
    SpriteActor actor;
    for (int k = 0; k < targetTiles; k++)
    {
      int m = MathUtil.randomRange(0, 100) % gridCols;
      int n = MathUtil.randomRange(0, 100) % gridRows;
      // This retries random cells until a free one is found. It needs targetTiles <=
      // gridCols*gridRows or it never ends.
      while (tileGrid[m][n] != null)
      {
        m = MathUtil.randomRange(0, 100) % gridCols;
        n = MathUtil.randomRange(0, 100) % gridRows;
      }
      actor = mainPool.obtain(2, 0, 0, 0);
      actor.setAnimationWithSheet(36, targetColor);
      actor.setPosition(originX + m * 40 + 18, originY + n * 40 + 18);
      
      tileGrid[m][n] = actor;
    }
    for (int k = 0; k < gridCols; k++) {
      for (int n = 0; n < gridRows; n++) {
        if (tileGrid[k][n] == null)
        {
          // Filler colours come from targetColor+1..targetColor+7 mod 8, so they never equal the
          // target colour.
          int color = MathUtil.randomRange(targetColor + 1, targetColor + 8 - 1) % 8;
          actor = mainPool.obtain(2, 0, 0, 0);
          actor.setAnimationWithSheet(36, color);
          actor.setPosition(originX + k * 40 + 18, originY + n * 40 + 18);
          
          tileGrid[k][n] = actor;
        }
      }
    }
    tileSelected = 0;
    roundOver = false;
    
    cursorX = (gridCols / 2);
    cursorY = (gridRows / 2);
    
    updateCursor();
    
    roundPhase = 2;
    
    resetTimer();
    startTimer(0, 100);
  }
  
  public static void drawTileGrid()
  {
    GameScreen.showHint();
    if (roundPhase != 2)
    {
      int originX = 320 - gridCols * 40 - 4 >> 1;
      int originY = 40 + (480 - gridRows * 40 - 4 >> 1);
      int k;
      int n;
      SpriteActor actor;
      for (k = 0; k < gridCols; k++) {
        for (n = 0; n < gridRows; n++)
        {
          int x = originX + k * 40 + 18;int y = originY + n * 40 + 18;
          
          actor = tileGrid[k][n];
          if ((roundPhase == 3) && (cursorX == k) && (cursorY == n)) {
            GameState.drawAnimated(36, 0, getFrame(), x, y);
          } else if ((roundPhase == 4) && (actor.animId == targetColor) && (!actor.active)) {
            GameState.drawAnimated(36, 0, getFrame(), x, y);
          } else {
            GameState.sprites[36].paint(graphics, 10, x, y, 0);
          }
        }
      }
      mainPool.refresh();
      extraPool.refresh();
      if ((roundPhase == 4) || (currentState == 11))
      {
        originX = 320 - gridCols * 40 - 4 >> 1;
        originY = 40 + (480 - gridRows * 40 - 4 >> 1);
        for (k = 0; k < gridCols; k++) {
          for (n = 0; n < gridRows; n++)
          {
            int x = originX + k * 40 + 18;int y = originY + n * 40 + 18;
            
            actor = tileGrid[k][n];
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
      if (roundPhase == 1)
      {
        originX = 320 - gridCols * 40 - 4 >> 1;
        originY = 40 + (480 - gridRows * 40 - 4 >> 1);
        int markerX = originX + cursorX * 40 + 18;
        int markerY = originY + cursorY * 40 + 18;
        GameState.drawAnimated(103, 17, getFrame(), markerX, markerY);
      }
      else if (getTimer(0) > 0L)
      {
        StageLoader.drawProgressBar(getTimer(0), tileTime, 160, 30);
      }
    }
    drawTimeLeft(-1, -1);
    
    drawStatusBar();
    if (contentVisible)
    {
      GameState.sprites[36].alpha = 255;
      
      int packed = drawLabelPair("" + getText(513) + "   ", "", 0, 60, 36, targetColor, true, 34, 17, 17, true);
      
      // high half holds the label x, low half the combined text width
      int textX = (packed >> 16) + (packed & 0xFFFF) - 10;
      drawText("" + tileTarget, textX, 67, 20480, 0);
    }
  }
  
  private static int lookupPointValue()
  {
    // The difficulty band is 0..2, 33 points each. Mode 2 moves to table columns 3..5, and mode 1
    // with a sub-mode set moves to 6..8.
    int i = difficulty / 33;
    if (i >= 3) {
      i = 2;
    }
    boolean secondMode = gameMode == 2;
    boolean subModeActive = (gameMode == 1) && (gameSubMode != 0);
    if (secondMode) {
      i += 3;
    } else if (subModeActive) {
      i += 6;
    }
    return GameState.pointTable[gameType][i];
  }
  
  public static void updateRound()
  {
    resultShown = false;
    
    lastResult = result;
    
    int[][] ranges = (int[][])gameData[22];
    
    // The limits are interpolated linearly between their values at difficulty 0 and 100. For
    // example, low values 100..300 at difficulty 50 give 200.
    int low = ranges[gameType][0] + (ranges[gameType][2] - ranges[gameType][0]) * difficulty / 100;
    int high = ranges[gameType][1] + (ranges[gameType][3] - ranges[gameType][1]) * difficulty / 100;
    
    int fastLimit = low * 3;
    int slowLimit = high * 3;
    
    if ((gameMode == 2) || ((gameMode == 1) && (gameSubMode == 1)))
    {
      fastLimit = ranges[gameType][4] + (ranges[gameType][6] - ranges[gameType][4]) * difficulty / 100;
      slowLimit = ranges[gameType][5] + (ranges[gameType][7] - ranges[gameType][5]) * difficulty / 100;
    }
    if ((gameType == 7) && (orderMode >= 2))
    {
      fastLimit *= 3;
      slowLimit *= 3;
    }
    int plays = MathUtil.readInt(stats, 513);
    int wins = MathUtil.readInt(stats, 517);
    int totalTime = MathUtil.readInt(stats, 509);
    MathUtil.writeInt(stats, 509, (int)(totalTime + elapsedTime));
    if (result == 1) {
      MathUtil.writeInt(stats, 517, wins + 1);
    }
    MathUtil.writeInt(stats, 513, plays + 1);
    
    speedRating = 0;
    if (elapsedTime < fastLimit) {
      speedRating = 1;
    }
    if (elapsedTime > slowLimit) {
      speedRating = -1;
    }
    if (result == 1)
    {
      if ((points < 0) && (difficulty == 0)) {
        points = 0;
      }
      streak += 1;
      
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
      if (streak >= 15) {
        streakFactor = 130;
      } else if (streak >= 10) {
        streakFactor = 115;
      } else if (streak >= 5) {
        streakFactor = 105;
      }
      // Points scale by speed (80/100/120%) and streak (100/105/115/130%). The divisions are
      // integer, so for example 10*120*105/100/100 gives 12.
      points += lookupPointValue() * speedFactor * streakFactor / 100 / 100;
      

      difficultyBonus = (points / 10);
      correctCount += 1;
      
      int gain = 0;
      if ((gameMode == 2) || ((gameMode == 1) && (gameSubMode == 1))) {
        gain = scoreTable[gameType][2] + (scoreTable[gameType][3] - scoreTable[gameType][2]) * difficulty / 100;
      } else {
        gain = scoreTable[gameType][0] + (scoreTable[gameType][1] - scoreTable[gameType][0]) * difficulty / 100;
      }
      if (speedRating == 1) {
        gain = gain * 115 / 100;
      }
      if (speedRating == -1) {
        gain = gain * 85 / 100;
      }
      score += gain;
    }
    else if (result == -1)
    {
      if (streak > bestStreak) {
        bestStreak = streak;
      }
      streak = 0;
      
      // A miss takes off one point value, and the bonus becomes a tenth of the new total.
      difficultyBonus = ((points -= lookupPointValue()) / 10);
      
      wrongCount += 1;
      speedRating = 0;
    }
    clearTouchZones();
    
    addTouchZone(0, 450, 45, 30, 201, false);
    
    touchPending = false;
  }
  
  public static void drawRoundBonus()
  {
    int announce = 0;
    if (revealActive) {
      if (animFrames[animIndex] <= 5) {
        return;
      }
    }
    if ((revealActive) && (animFrames[animIndex] == 6)) {
      announce = 1;
    } else if (!revealActive) {
      announce = 1;
    } else {
      announce = 0;
    }
    if ((announce != 0) && (!resultShown))
    {
      resultShown = true;
      if (result == 1) {
        if ((streak != 0) && (streak % 5 == 0) && (streak <= 15))
        {
          // This yields sound 15 for streaks 5 and 10, and 16 for 15. Because of the max, the
          // value is never below 15.
          bonusSound = (13 + Math.max(streak / 5 - 1, 2));
          
          playSound(13 + Math.max(streak / 5 - 1, 2));
        }
        else
        {
          if (speedRating != 0)
          {
            if (speedRating == 1) {
              playSound(17);
            } else {
              playSound(18);
            }
          }
          else {
            playSound(16);
          }
        }
      } else {
        playSound(19);
      }
    }
    int y = 240 + resultOffset;
    drawAnimated(4, resultAnim, getFrame(), 160, y);
    
    y += 10;
    if (speedRating == 1) {
      drawSprite(3, 0, 160, y);
    }
    if (speedRating == -1) {
      drawSprite(3, 1, 160, y);
    }
    y += 40;
    if ((streak != 0) && (streak % 5 == 0) && (streak <= 15)) {
      drawSprite(3, 3 + (streak / 5 - 1), 160, y);
    }
    if (gameType == 11) {
      for (int k = 0; k < 4; k++) {
        drawText(extraLabels[k], 55 + k * 42 + 40, 175, 4112, 0);
      }
    }
  }
  
  public static boolean isSpecialKey()
  {
    for (int i = 0; i < specialGames.length; i++) {
      if (activeGame == specialGames[i]) {
        return true;
      }
    }
    return false;
  }
  
  public static void setupMenu()
  {
    clearTouchZones();
	int i;
    if (gameMode == 1)
    {
      addTouchZone(97, -58, 148, 34, 0, false);
      for (i = 2; i < 7; i++) {
        addTouchZone(97, 4 + i * 38 - 100, 148, 34, i, false);
      }
    }
    else
    {
      for (i = 0; i < 6; i++) {
        addTouchZone(97, 42 + i * 38 - 100, 148, 34, i, false);
      }
    }
    touchPending = false;
    layoutDirty = false;
    menuActive = true;
    
    GameScreen.load(menuItems, menuState);
    GameScreen.reset();
    
    menuState[9] = 0;
    if (gameMode == 1) {
      menuItems[1][1] = 0;
    } else {
      menuItems[1][1] = 1;
    }
    queueEvent(GameScreen.getIconIndex());
    queueEvent(31);
  }
  
  public static void setupParticles(int levelIndex)
  {
    int[] config = ((int[][])gameData[3])[levelIndex];
    scrollOrigin = 32874496;
    
    playerActor = new SpriteActor();
    playerActor.configure(6, 0, 0, 0, 0);
    

    // baseSpeed is a negative fixed-point speed, -160 px scaled by the config percentage. The max,
    // min and fall speeds are 150%, 70% and 120% of it.
    maxSpeed = (baseSpeed = -655360 * config[1] / 100) * 15 / 10;
    
    minSpeed = (baseSpeed * 7 / 10);
    fallSpeed = (baseSpeed * 12 / 10);
    
    lift = (baseSpeed / 3);
    playerActor.velocity = (baseSpeed / 3);
    playerActor.direction = Math.abs(lift);
    playerActor.stepIndex = minSpeed;
    MathUtil.randomRange(1, 2);
    obstacleCount = 0;
    
    rowGap = config[2];
    maxObstacles = config[3];
    minObstacles = config[4];
    obstacleType = config[5];
    
    roundDuration = (config[0] * 1000);
    
    mainPool.releaseAll();
    
    int rowY = 33570816;
    for (int j = 0; j < 8; j++)
    {
      obstacleCount = MathUtil.randomRange(minObstacles, maxObstacles);
      laneMask = new int[laneCount];
      for (int k = 0; k < obstacleCount; k++)
      {
        // The lane is drawn from -laneCount/2..laneCount/2-1, and non-negative values shift up by
        // one, so lane 0 (the centre) is never chosen. slot = lane + 2 assumes laneCount is 4 or
        // 5.
        int lane = MathUtil.randomRange(-(laneCount / 2), laneCount / 2 - 1);
        if (lane >= 0) {
          lane++;
        }
        int slot = lane + 2;
        
        boolean full = true;
        for (int i1 = 0; i1 < laneCount; i1++) {
          // A lane value of 15 means all four row bits are taken. When every lane is full, setup
          // stops early but still arms the start delay.
          if (laneMask[i1] != 15) {
            full = false;
          }
        }
        if (full)
        {
          roundPhase = 0;
          
          startDelay = 500;
          return;
        }
        // This moves on to the next lane that still has a free row bit. The lane is recomputed to
        // match.
        while (laneMask[slot] == 15)
        {
          slot = (slot + 1) % laneCount;
          lane = slot - 2;
        }
        SpriteActor actor = mainPool.obtain(6, 0, 0, 0);
        
        actor.posX = (160 + (lane << 5));
        

        int bit = MathUtil.randomRange(0, 3);
        while ((laneMask[slot] & 1 << bit) != 0) {
          bit = (bit + 1) % 4;
        }
        int bitMask = 1 << bit;
        laneMask[slot] |= bitMask;
        
        // The values are 20.12 fixed point: 81920 is 20 px and 163840 is 40 px per sub-row, with
        // ±8 px of jitter.
        actor.posY = (rowY + 81920 + bit * 163840 + (MathUtil.randomRange(-8, 8) << 12));
        

        actor.velocity = (fallSpeed);
        actor.stepIndex = (fallSpeed);
      }
      // Each row block moves down 160 px plus rowGap pixels, in 20.12 fixed point.
      rowY += 655360 + (rowGap << 12);
    }
    roundPhase = 0;
    
    startDelay = 500;
  }
  
  public static int fixedToCell(int value)
  {
    // This converts 20.12 fixed point to whole pixels relative to the scroll origin.
    return value - scrollOrigin >> 12;
  }
  
  public static int countBehind()
  {
    int count = mainPool.inUse.size();
    int behind = 0;
    for (int k = 0; k < count; k++)
    {
      SpriteActor actor = (SpriteActor)mainPool.inUse.elementAt(k);
      if (actor.posY < playerActor.posY) {
        behind++;
      }
    }
    return behind;
  }
  
  public static void setupRound()
  {
    mainPool.releaseAll();
    answerSlot = MathUtil.randomInt(0, roundTable[difficulty][2] - 1);
    
    int[] usedLanes = new int[4];
    int[] usedTargets = new int[extraPool.inUse.size()];
    SpriteActor.slotUsage = new int[4];
    
    revealTime = roundTable[difficulty][3];
    for (int j = 0; j < roundTable[difficulty][2]; j++)
    {
      int target;
      // Each choice needs a distinct target and lane. That requires at most 4 choices and no more
      // than the extra pool's size, or the retry loops never end.
      do
      {
        target = MathUtil.randomInt(0, extraPool.inUse.size() - 1);
      } while (usedTargets[target] == 1);
      usedTargets[target] = 1;
      
      int lane;
      do
      {
        lane = MathUtil.randomInt(0, 3);
      } while (usedLanes[lane] > 0);
      usedLanes[lane] = 1;
      
      if (answerSlot == j) {
        mainPool.obtain(lane, target, j, 1);
      } else {
        mainPool.obtain(lane, target, j, 0);
      }
    }
    answerTime = roundTable[difficulty][4];
    
    roundPhase = 2;
    
    revealStep = 0;
  }
  
  public static void drawRoundStatus()
  {
    GameScreen.showHint();
    
    drawTimeLeft(-1, -1);
    drawStatusBar();
    
    int iconFrame = 0;
    if (contentVisible) {
      switch (roundPhase)
      {
      case 2: 
        mainPool.refresh();
        extraPool.refresh();
        drawLabelAt(getText(521), 60, false);
        break;
      case 3: 
        iconFrame = ((SpriteActor)mainPool.inUse.elementAt(answerSlot)).direction;
        extraPool.refresh();
        drawLabelPair(getText(522), getText(523), 0, 60, 102, iconFrame + 0, false, 40, 20, 10, true);
        break;
      case 4: 
        iconFrame = ((SpriteActor)mainPool.inUse.elementAt(answerSlot)).direction;
        drawLabelPair(getText(522), getText(523), 0, 60, 102, iconFrame + 0, false, 40, 20, 10, true);
        
        extraPool.refresh();
        if (revealStep >= 0)
        {
          int target = ((SpriteActor)mainPool.inUse.elementAt(answerSlot)).partnerIndex;
          

          SpriteActor actor = (SpriteActor)extraPool.inUse.elementAt(target);
          
          int x = MathUtil.toInt(actor.posX) + 30;
          if (target == 1) {
            x = MathUtil.toInt(actor.posX) - 30;
          }
          for (int m = 0; m < mainPool.inUse.size(); m++)
          {
            actor = (SpriteActor)mainPool.inUse.elementAt(m);
            if (actor.partnerIndex == target)
            {
              GameState.drawAnimated(102, actor.direction + 0, tickCount, x, MathUtil.toInt(actor.posY));
              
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
      if ((roundPhase == 4) && (resultTimer > 15)) {
        drawRoundBonus();
      }
    }
  }
  
  public static void startTimedRound()
  {
    mainPool.releaseAll();
    
    reactionTime = 0L;
    countdown = speedTable[difficulty][3];
    

    repeatCount = 0;
    do
    {
      // A new pick must differ from the previous round's. With only one option this loop never
      // ends.
      currentPick = MathUtil.randomInt(0, speedTable[difficulty][0] - 1);
    } while (currentPick == previousPick);
    roundPhase = 2;
  }
  
  public static int pickNextIndex()
  {
    int pick = currentPick;
    // There is a 60% chance of forcing a different index. Otherwise the current one repeats and is
    // counted.
    if (MathUtil.randomInt(0, 100) < 60) {
      do
      {
        pick = MathUtil.randomInt(0, speedTable[difficulty][0] - 1);
      } while (pick == currentPick);
    }
    if (pick == currentPick) {
      repeatCount += 1;
    }
    return pick;
  }
  
  public static void handleSelection()
  {
    if ((touchEvent != null) && (touchEvent.code < 201))
    {
      selectedIndex = touchEvent.code;
      if (activeGame == 38)
      {
        lockSelection();
        roundPhase = 11;
      }
    }
    if (isKeyRepeated(516))
    {
      // Adding choiceCount before subtracting keeps the modulo non-negative when wrapping left
      // from 0.
      selectedIndex = ((selectedIndex + choiceCount - 1) % choiceCount);
      playSound(20);
    }
    if (isKeyRepeated(2049))
    {
      selectedIndex = ((selectedIndex + 1) % choiceCount);
      playSound(20);
    }
    if ((isKeyPressed(1040)) || ((touchPending) && (touchEvent != null) && (touchEvent.code != 201)))
    {
      if ((activeGame != 36) && (activeGame != 38))
      {
        touchPending = false;
        touchEvent = null;
      }
      if (answerIndex == selectedIndex) {
        result = 1;
      } else {
        result = -1;
      }
      if (result != 0) {
        changeState(11);
      }
      playSound(25);
    }
  }
  
  public static void drawIconRow(int sheet, boolean staticFrames, int rotation, int selected, int spacing, int rowY, int offsetX, int offsetY, int markerSheet, int markerFrame)
  {
    int count = iconRow.length;
    int left = 320 - count * spacing >> 1;
    for (int k = 0; k < count; k++)
    {
      // The rotation shifts each icon's drawn position cyclically, so icon k is drawn at slot
      // (k+rotation) mod count.
      int pos = (k + rotation) % count;
      int x = left + spacing / 2 + pos * spacing;
      if (39 == sheet)
      {
        GameState.fillFrame(graphics, x + offsetX, rowY + offsetY, 28, 28, 28976);
        


        GameState.fillFrame(graphics, x + offsetX - 1, rowY + offsetY - 1, 28, 28, 2272312);
      }
      if (sheet != -1)
      {
        if (staticFrames)
        {
          if (39 == sheet)
          {
            int frame = iconRow[k] & 0xFFFF;
            for (int i2 = 0; i2 < iconShiftCount; i2++) {
              frame += iconShifts[i2];
            }
            // The high 16 bits of an entry on sheet 39 hold the palette and the low 16 bits the
            // frame.
            int palette = iconRow[k] >> 16 & 0xFFFF;
            
            sprites[39].setPalette(palette);
            GameState.drawSprite(sheet, frame, x + offsetX, rowY + offsetY);
          }
          else if (iconRow[k] < 0)
          {
            int color = 0;
            for (int i3 = 0; i3 < highlightCount; i3++) {
              if (highlightSlots[i3] == k) {
                color = 2;
              }
            }
            // On other static sheets, negative entries are numbers shown as text rather than
            // frames.
            drawText("" + -iconRow[k], x + offsetX, rowY + offsetY, 0x5010 | color, 0);
          }
          else
          {
            GameState.drawSprite(sheet, iconRow[k], x + offsetX, rowY + offsetY);
          }
        }
        else {
          GameState.drawAnimated(sheet, iconRow[k], getFrame(), x + offsetX, rowY + offsetY);
        }
        if ((pairedIcons) && (sheet == 67)) {
          GameState.drawAnimated(sheet, ((k & 0x1) == 1 ? oddIconFrame : evenIconFrame) + 36, 0L, x + offsetX, rowY + offsetY);
        }
      }
    }
    if (activeGame == 28)
    {
      if (zoneCount != count) {
        addTouchZone(0, 450, 45, 30, 201, false);
      }
      zoneCount = count;
      if ((!zonesBuilt) && (zonesY == rowY))
      {
        for (int k = 0; k < count; k++)
        {
          int pos = (k + rotation) % count;
          int x = left + spacing + pos * spacing;
          addTouchZone(x + offsetX - 20, rowY + offsetY, -130, 30, k, false);
        }
        zonesBuilt = true;
      }
      zonesY = rowY;
    }
    int markerX = left + spacing / 2 + selected * spacing;
    revealActive = revealRequested;
    int sheetId;
    int frameId;
    long time;
    if ((revealRequested) && (animFrames[animIndex] > 5))
    {
      // On reveal, a right answer replays the marker. A wrong one marks the chosen slot, then
      // moves the marker to the correct slot.
      if (answerIndex == selectedIndex)
      {
        sheetId = markerSheet;frameId = markerFrame + 1;
      }
      else
      {
        GameState.drawAnimated(markerSheet, markerFrame + 2, getFrame(), markerX, rowY);
        
        markerX = left + spacing / 2 + answerIndex * spacing;
        sheetId = markerSheet;frameId = markerFrame + 1;
      }
      time = getFrame();
    }
    else
    {
      sheetId = markerSheet;frameId = markerFrame;
      if ((result != 0) || (currentState == 11)) {
        time = 0L;
      } else {
        time = getFrame();
      }
    }
    GameState.drawAnimated(sheetId, frameId, time, markerX, rowY);
  }
  
  public static void drawIconRowSimple(int sheet, int rotation, int selected, int spacing, int rowY, int markerSheet, int markerFrame)
  {
    drawIconRow(sheet, false, rotation, selected, spacing, rowY, 0, 0, markerSheet, markerFrame);
  }
  
  public static void loadPuzzleLayout(int levelIndex)
  {
    byte[] config = ((byte[][])gameData[5])[levelIndex];
    decoyCount = config[0];
    choiceCount = config[1];
    
    viewType = config[2];
    
    viewX = 160;
    viewY = 126;
    viewSize = LayoutTables.viewSizes[(viewType * 3)];
    viewSpeed = LayoutTables.viewSizes[(viewType * 3 + 1)];
    viewDuration = LayoutTables.viewSizes[(viewType * 3 + 2)];
    viewRadius = (viewSize >> 1);
    firstIcon = MathUtil.randomRange(0, 5);
    
    mainPool.releaseAll();
    
    boolean[] usedIcons = new boolean[6];
    boolean[] usedCells = new boolean[12];
    iconRow = new int[choiceCount];
    // The first icon is always placed in slot 0. Decoys fill the remaining slots in order. Six
    // distinct icons means decoyCount must be at most 5, and at most 12 cells are used.
    iconRow[0] = (0 + firstIcon);
    int filled = 1;
    usedIcons[firstIcon] = true;
    for (int j = 0; j < decoyCount; j++)
    {
      int icon = MathUtil.randomRange(0, 5);
      while (usedIcons[icon]) {
        icon = (icon + 1) % 6;
      }
      if (filled < iconRow.length)
      {
        iconRow[filled] = (icon + 0);
        filled++;
      }
      usedIcons[icon] = true;
      
      SpriteActor actor = mainPool.obtain(1, 0, 0, 0);
      
      int cell = MathUtil.randomRange(0, 11);
      while (usedCells[cell]) {
        cell = (cell + 1) % 12;
      }
      usedCells[cell] = true;
      
      // The cells form a 4-wide grid with 3 rows. The row is stored in stepIndex so drawScreen can
      // paint one row at a time.
      int row = cell / 4;
      
      actor.posX = (107 + cell % 4 * 35);
      actor.posY = (96 + row * 30);
      
      actor.stepIndex = row;
      
      actor.setAnimationWithSheet(102, icon + 0);
    }
    answerIndex = MathUtil.randomRange(0, choiceCount - 1);
    selectedIndex = levelFromCode(choiceCount);
    
    bonusShown = false;
    roundOver = false;
    
    result = 0;
    roundPhase = 0;
    iconRowY = 630;
  }
  
  public static void drawScreen()
  {
    GameScreen.drawBackdrop(graphics, 0, 0, 11);
    if ((contentVisible) && (currentState != 12))
    {
      if (roundPhase == 1)
      {
        graphics.setClip(viewX - viewSize / 2, viewY - viewSize / 2, viewSize, viewSize);
        
        Canvas2D.setColor(graphics, 820529);
        Canvas2D.fillRect(graphics, viewX - viewSize / 2, viewY - viewSize / 2, viewSize - 1, viewSize - 1);
        // Actors are drawn row by row, 0..2, to keep a fixed layering inside the clipped view.
        for (int i = 0; i < 3; i++) {
          for (int j = 0; j < mainPool.inUse.size(); j++)
          {
            SpriteActor actor = (SpriteActor)mainPool.inUse.elementAt(j);
            if (actor.stepIndex == i) {
              actor.update();
            }
          }
        }
        resetClip();
      }
      drawLabelAt(getText(527), 210, false);
      // Entering state 11 turns on the reveal for this one draw only. It is cleared right after.
      if (currentState == 11) {
        revealRequested = true;
      }
      drawIconRowSimple(102, answerIndex, selectedIndex, 50, iconRowY, 103, 25);
      
      revealRequested = false;
    }
    drawStatusBar();
    drawTimeLeft(-1, -1);
  }
  
  public static void loadMazeLayout(int levelIndex)
  {
    resetTimer();
    startTimer(0, 1000);
    

    byte[] config = ((byte[][])gameData[6])[levelIndex];
    
    mazeWidth = config[0];
    mazeHeight = config[1];
    mazeDepth = config[2];
    
    // After the three size bytes, each column takes four bytes: x, z, minimum height and maximum
    // height.
    int columns = (config.length - 3) / 4;
    
    // regenerate while the random heights repeat the previous layout
    boolean sameAsLast = true;
    int[][] layout;
    int[][][] cells;
    do
    {
      layout = new int[columns][3];
      
      cells = new int[mazeWidth][mazeHeight][mazeDepth];
      


      targetNumber = 0;
      for (int j = 0; j < columns; j++)
      {
        int x = config[(3 + (j << 2))];
        int z = config[(3 + (j << 2) + 1)];
        int height = MathUtil.randomRange(config[(3 + (j << 2) + 2)], config[(3 + (j << 2) + 3)]);
        for (int i2 = 0; i2 < height; i2++) {
          cells[x][i2][z] = 1;
        }
        layout[j][0] = x;
        layout[j][1] = z;
        layout[j][2] = height;
        // The target answer is the total number of stacked cells across all columns. For example,
        // heights 2, 3 and 1 give 6.
        targetNumber += height;
      }
      // A layout only counts as a repeat when it has the same column count and every x, z and
      // height matches. With no earlier layout, any layout is accepted.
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
    
    resetInput();
    
    mainPool.releaseAll();
    
    int j = 0;
    int k = 0;
    int m = 0;
    SpriteActor actor;
    for (j = 0; j < mazeWidth; j++) {
      for (k = 0; k < mazeHeight; k++) {
        for (m = 0; m < mazeDepth; m++)
        {
          // Empty cells become inactive actors. Filled cells touching the x, y or z = 0 faces also
          // get an actor, marked with partnerIndex 1. Filled interior cells get none and are
          // skipped by the continue.
          if (cells[j][k][m] == 0)
          {
            actor = mainPool.obtain(1, 0, 0, 0);
            actor.active = false;
          }
          else if ((j == 0) || (k == 0) || (m == 0))
          {
            actor = mainPool.obtain(1, 0, 0, 0);
            actor.active = false;
            actor.partnerIndex = 1;
          }
          else
          {
            continue;
          }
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
    int size = mainPool.inUse.size();
    int[] distances = new int[size];
    for (k = 0; k < size; k++)
    {
      actor = (SpriteActor)mainPool.inUse.elementAt(k);
      
      // Squared grid distance from the origin cell is used only to order the actors; no square
      // root is needed because only the ranking matters.
      int x = actor.timer;int y = actor.phase;int z = actor.slotIndex;distances[k] = (x * x + y * y + z * z);
    }
    // Selection sort from largest to smallest distance, so far cells are drawn first and nearer
    // cells paint over them. A picked entry is set to -1 so it can never beat the starting
    // bestDistance of -1 again.
    for (m = 0; m < size; m++)
    {
      int best = -1;
      long bestDistance = -1L;
      for (int i1 = 0; i1 < size; i1++)
      {
        long distance = distances[i1];
        if (bestDistance < distance)
        {
          bestDistance = distance;
          best = i1;
        }
      }
      sortedActors.addElement(mainPool.inUse.elementAt(best));
      distances[best] = -1;
    }
    // The pool's live list is replaced by the sorted copy, so later refresh calls draw in depth
    // order.
    mainPool.inUse = sortedActors;
    
    roundPhase = 0;
    
    mazeTop = (mazeHeight - 1);
    
    if ((gameMode == 2) || ((gameMode == 1) && (gameSubMode == 1)))
    {
      extraPool.releaseAll();
      extraPool = null;
      int count = MathUtil.randomInt(3, 4);
      extraPool = new ObjectPool(13, count, 0);
      for (m = 0; m < count; m++) {
        extraPool.obtain(m, mazeWidth, 0, 0);
      }
    }
    keypadOffset = -10;
    
    rebuildLayout();
  }
  
  public static void setupOrder()
  {
    int count = orderTable[difficulty][0];
    slotOrder = new int[count];
    for (int j = 0; j < slotOrder.length; j++) {
      slotOrder[j] = -1;
    }
    for (int j = 0; j < count; j++)
    {
      int k = 0;
      do
      {
        // This spreads the values 0..count-1 randomly over the slots by retrying until an empty
        // slot is found.
        k = MathUtil.randomInt(0, count - 1);
      } while (slotOrder[k] >= 0);
      slotOrder[k] = j;
    }
    slotValues = new int[orderTable[difficulty][0]];
    slotDone = new int[orderTable[difficulty][0]];
    
    rowSize = orderTable[difficulty][0];
    rowCount = 1;expectedOrder = new int[orderTable[difficulty][0]];
    


    roundPhase = 2;
    if (orderTable[difficulty][0] > 5)
    {
      // More than five slots split into two rows of half each. With an odd count, the last slot is
      // outside both rows.
      rowSize = (orderTable[difficulty][0] / 2);
      rowCount = 2;
    }
    int value = orderTable[difficulty][1];
    int m;
    for (m = 0; m < slotValues.length; m++)
    {
      value += MathUtil.randomInt(orderTable[difficulty][2], orderTable[difficulty][3]);
      slotValues[m] = value;
    }
    orderStep = 0;
    tapHistory = new int[10];
    

    fadeState = new int[orderTable[difficulty][0]];
    fadeTimer = new int[orderTable[difficulty][0]];
    mainPool.releaseAll();
    for (m = 0; m < slotOrder.length; m++) {
      if (slotOrder[m] >= 0) {
        mainPool.obtain(m, GameScreen.findOrAssignSlot(slotValues[slotOrder[m]]), slotValues[slotOrder[m]], 0);
      }
    }
    int oddCount = 0;int evenCount = 0;int i2 = 0;
    if ((gameMode == 2) || ((gameMode == 1) && (gameSubMode == 1)))
    {
      for (i2 = 0; i2 < slotValues.length; i2++)
      {
        if (slotValues[i2] % 2 == 0) {
          evenCount++;
        }
        if (slotValues[i2] % 2 == 1) {
          oddCount++;
        }
      }
      
      boolean[] allowed = { true, true, false, false, false, false };
      // The odd-only and even-only orders are allowed only when at least three slots, but not all
      // of them, have that parity.
      if ((oddCount >= 3) && (oddCount < slotValues.length))
      {
        allowed[2] = true;
        allowed[3] = true;
      }
      if ((evenCount >= 3) && (evenCount < slotValues.length))
      {
        allowed[4] = true;
        allowed[5] = true;
      }
      for (;;) {
        orderMode = MathUtil.randomInt(0, 5);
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
    expectedCount = orderTable[difficulty][0];
    // Without a mode, the order is ascending. slotValues is strictly increasing only if the step
    // range in the order table is positive.
    if (orderMode <= 0) {
      for (m = 0; m < expectedOrder.length; m++) {
        expectedOrder[m] = slotValues[m];
      }
    }
    if (orderMode == 1) {
      for (m = expectedOrder.length - 1; m >= 0; m--)
      {
        expectedOrder[filled] = slotValues[m];
        filled++;
      }
    }
    if (orderMode == 2)
    {
      expectedCount = oddCount;
      for (m = 0; m < slotValues.length; m++) {
        if (slotValues[m] % 2 == 1)
        {
          expectedOrder[filled] = slotValues[m];
          filled++;
        }
      }
    }
    if (orderMode == 3)
    {
      expectedCount = oddCount;
      for (m = slotValues.length - 1; m >= 0; m--) {
        if (slotValues[m] % 2 == 1)
        {
          expectedOrder[filled] = slotValues[m];
          filled++;
        }
      }
    }
    if (orderMode == 4)
    {
      expectedCount = evenCount;
      for (m = 0; m < slotValues.length; m++) {
        if (slotValues[m] % 2 == 0)
        {
          expectedOrder[filled] = slotValues[m];
          filled++;
        }
      }
    }
    if (orderMode == 5)
    {
      expectedCount = evenCount;
      for (m = slotValues.length - 1; m >= 0; m--) {
        if (slotValues[m] % 2 == 0)
        {
          expectedOrder[filled] = slotValues[m];
          filled++;
        }
      }
    }
    elapsedTime = 0L;
    cursorSlot = pickStartSlot(orderTable[difficulty][0]);
  }
  
  public static void moveSelection(int key)
  {
    int done = 0;
    for (int j = 0; j < slotDone.length; j++) {
      done += slotDone[j];
    }
    // When every slot is done, there is nowhere to move the cursor, and the loops below would
    // never end.
    if (done == slotDone.length) {
      return;
    }
    if (key == 516)
    {
      do
      {
        cursorSlot = ((cursorSlot + orderTable[difficulty][0] - 1) % orderTable[difficulty][0]);
      } while (slotDone[cursorSlot] == 1);
      return;
    }
    if (key == 2049)
    {
      do
      {
        cursorSlot = ((cursorSlot + 1) % orderTable[difficulty][0]);
      } while (slotDone[cursorSlot] == 1);
      return;
    }
    if (((key == 130) || (key == 8200)) && (rowCount == 2))
    {
      int rowDone = 0;
      
      int k = cursorSlot > rowSize - 1 ? 0 : rowSize;
      int m = cursorSlot > rowSize - 1 ? rowSize - 1 : (rowSize << 1) - 1;
      for (int n = k; n <= m; n++) {
        rowDone += slotDone[n];
      }
      if (rowDone == rowSize) {
        return;
      }
      // This moves the cursor to the same column in the other row, then steps sideways to the
      // nearest slot not yet done, heading away from the closer edge.
      cursorSlot = (k + (cursorSlot + rowSize) % rowSize);
      if (slotDone[cursorSlot] == 1) {
        if (cursorSlot % rowSize <= rowSize / 2) {
          do
          {
            cursorSlot = (k + (cursorSlot - k + 1) % rowSize);
          } while (slotDone[cursorSlot] == 1);
        } else {
          do
          {
            cursorSlot = (k + (cursorSlot - k + rowSize - 1) % rowSize);
          } while (slotDone[cursorSlot] == 1);
        }
      }
    }
  }
  
  public static void drawFrame()
  {
    GameScreen.showHint();
    
    drawTimeLeft(-1, -1);
    drawStatusBar();
    
    drawLabelAt(getText(88 + orderMode), 80, false);
    
    SpriteActor actor;
    if (contentVisible) {
      for (int i = 0; i < mainPool.inUse.size(); i++)
      {
        actor = (SpriteActor)mainPool.inUse.elementAt(i);
        int j = actor.timer;
        if ((slotOrder[j] >= 0) && (fadeState[j] < 3)) {
          actor.update();
        }
      }
      if (result == 1) {
        GameState.drawAnimated(103, 25, 0L, GameScreen.findItemById(cursorSlot).posX, GameScreen.findItemById(cursorSlot).posY);
      } else if (result == -1)
      {
        GameState.drawAnimated(103, 27, 0L, GameScreen.findItemById(wrongSlot).posX, GameScreen.findItemById(wrongSlot).posY);
        for (int i = 0; i < mainPool.inUse.size(); i++)
        {
          actor = (SpriteActor)mainPool.inUse.elementAt(i);
          if (expectedOrder[orderStep] == actor.stepIndex) {
            GameState.drawAnimated(103, 26, 0L, GameScreen.findItemById(actor.timer).posX, GameScreen.findItemById(actor.timer).posY);
          }
        }
      }
      else
      {
        GameState.drawAnimated(103, 25, tickCount, GameScreen.findItemById(cursorSlot).posX, GameScreen.findItemById(cursorSlot).posY);
      }
    }
    graphics.setColor(16711680);
    for (int i = 0; i < fadeState.length; i++)
    {
      if ((fadeState[i] <= 0) || (fadeState[i] >= 3)) {
        continue;
      }
      fadeTimer[i] += 1;
      // A fading slot turns fully hidden (state 3) after five frames.
      if (fadeTimer[i] >= 5)
      {
        fadeState[i] = 3;
      }
    }
  }
}

public final class GameScreen extends GameState {

  public static void setOverlay(String s, boolean flag) {
    overlayState = 0;
    overlayHiddenPercent = 100;
    int i = 5;
    int j = 80;
    int k = 128;
    int l = 120;
    int i1 = 26;
    String str = s;
    s = prepareText(s);
    if (overlayText == null || !overlayText.equals(s)) {
      textTimer = 0;
      overlayText = s;

      overlayLinesPerPage = 5;
      int j1 = 110;
      int k1 = 90;

      // Lay the text out once to learn its width, then again at that width
      layoutText(s, 4112, 128);
      int l1 = 0;
      int i2 = 154 - textWidth - 4;
      int j2 = textWidth + 4;

      int k3 = layoutText(s, 4112, j2);
      // The line count assumes 18-pixel lines for flags 4112.
      int i3 = k3 / 18;
      // Text shorter than the 90-pixel default shrinks the box and moves it down, so its bottom
      // stays at 200.
      if (k3 + 4 < k1) {
        j1 = 200 - k3 - 4;
        k1 = k3 + 4;
      }

      overlayPageCount = i3 / overlayLinesPerPage;
      overlayX = i2;
      overlayY = j1;
      overlayWidth = j2;
      overlayHeight = k1;

      // The page count rounds up to whole 5-line pages.
      if (i3 % overlayLinesPerPage != 0)
        overlayPageCount++;
      overlayPage = 0;
    }
    overlayVisible = flag;

    if (overlayVisible) {
      showPanel(53);
    }
    else {
      hidePanel(53);
      if (sprites[10] != null) {
        sprites[10] = null;
      }
    }
  }

  private static void drawFrame(int x, int y, int width, int height)
  {
    if ((width == 0) || (height == 0)) {
      return;
    }

    int frameX = x - 5;
    int frameY = y - 7;
    int frameWidth = width + 10;
    int frameHeight = height + 14;

    int x2 = frameX + width;
    int y2 = frameY + height;

    Canvas2D.setColor(graphics, themeColors[3 * theme + 1]);
    Canvas2D.fillBox(graphics, frameX, frameY, frameWidth, frameHeight);
    Canvas2D.setColor(graphics, themeColors[3 * theme + 2]);
    Canvas2D.drawBox(graphics, frameX + 1, frameY + 1, frameWidth - 3, frameHeight - 3);

    if (overlayHiddenPercent == 0)
    {
      sprites[43].setTheme(theme);
      // Pick the corner sprite from the frame's position against the blinker line
      int blinkerTop = 480 + blinkerY - 124;
      if (frameY < blinkerTop + 14) {
        if (y2 - 16 > blinkerTop) {
          drawSprite(43, 11, x2 + 16, y2 - 16);
          return;
        }
        drawSprite(43, 12, x2 + 16, y2 - 16);
        return;
      }
      drawSprite(43, 10, x2 - 16, y - 16);
    }
  }

  public static void showBanner(int eventId, int left, int top)
  {
    showScrollText(eventId, 0, top, 37, 236, 127, 52, 4096, 3);
  }

  public static void showScrollText(int eventId, int blinkerX, int blinkerY, int left, int top, int width, int height, int flags, int style)
  {
    String s = getText(eventId);

    int k = 4096;
    int l = width;
    int i1 = height;
    int j1 = left;
    int k1 = top;
    int l1 = style;
    String str = s;

    s = prepareText(s);
    if (scrollText == null || !scrollText.equals(s))
    {
      scrollInputTime = System.currentTimeMillis();
      textTimer = 0;

      layoutText(s, k, l);

      loadScroller(s, j1, k1, l, i1, k, l1);

      GameState.blinkerX = blinkerX;
      GameState.blinkerY = blinkerY;

      overlayHiddenPercent = 100;
      overlayState = 0;
      refreshScreen();
    }
  }

  public static void drawScrollTextNoBlinker(int taskId)
  {
    // The flag is set back afterward so later calls draw the blinker again.
    blinkerEnabled = false;
    drawScrollText();
    blinkerEnabled = true;
  }

  public static void drawScrollText()
  {
    // Open or close the frame by 16 percent per call
    if (overlayState == 0) {
      overlayHiddenPercent -= 16;
      if (overlayHiddenPercent <= 0) {
        overlayHiddenPercent = 0;
      }
    }

    if (overlayState == 2) {
      overlayHiddenPercent += 16;
      if (overlayHiddenPercent >= 100) {
        overlayHiddenPercent = 100;
        // Clearing scrollText once fully closed lets the same text open the scroller again.
        scrollText = null;
      }
    }

    int i = scrollWidth + 18;

    int j = scrollHeight - 2;

    // The frame grows from its centre. At 84 percent hidden, a 100-pixel width shows 100*16/100 =
    // 16 pixels.
    int k = i * (100 - overlayHiddenPercent) / 100;
    int l = j * (100 - overlayHiddenPercent) / 100;

    int i1 = k >> 1;
    int j1 = l >> 1;
    int k1 = scrollWidth / 2 + scrollX;
    int l1 = scrollHeight / 2 + scrollY;
    k1 -= i1;
    l1 -= j1;

    int i2 = 80;
    int j2 = 110;

    if (blinkerEnabled) {
      GameScreens.drawBlinker(true, blinkerX, blinkerY);
    }

    if (System.currentTimeMillis() - scrollInputTime < scrollHintDelay) {
      scrollHintVisible = true;
    }
    else {
      scrollHintVisible = false;
    }

    // drawFrame returns at once on a zero width or height, so a closed frame draws nothing.
    drawFrame(k1 + i2, l1 + j2, k, l);

    // Text is laid out and drawn only once the frame is fully open.
    if (overlayHiddenPercent == 0) {
      updateScroller();
      drawScroller(i2, j2);
    }
  }

  public static void loadScroller(String s, int i, int j, int k, int l, int i1, int j1)
  {
    if (scrollText != null && scrollText.equals(s))
    {
      return;
    }

    scrollText = s;

    scrollFlags = i1;

    // -1 lines per page means continuous automatic scrolling
    if (j1 == -1) {
      scrollX = i;
      scrollY = j;
      scrollWidth = k;
      scrollHeight = l;

      scrollAuto = true;
      scrollElapsed = 0L;
      // Auto scroll starts half a box above the text so it rolls in from below.
      scrollOffset = -scrollHeight / 2;
      scrollStart = scrollOffset;
      scrollTextHeight = layoutText(scrollText, i1, scrollWidth);
      return;
    }

    scrollAuto = false;

    int k1 = layoutText(scrollText, i1, k);

    scrollLinesPerPage = j1;
    // The top nibble of the flags selects the font; 0x4000 uses fontLineHeights[4].
    int l1 = fontLineHeights[((i1 & 0xF000) >> 12)];
    int i2 = k1 / l1;
    int j2 = 480 + blinkerY - 124;
    // Text whose box centre sits above the blinker line shrinks its page to fit short text. Long
    // text is cut to whole lines, anchored at the box bottom.
    int k2 = j + l / 2 < j2 ? 1 : 0;
    if (k2 != 0) {
      if (k1 < l) {
        scrollLinesPerPage = i2;
        j = j + l - k1;
        l = k1;
      } else if (k1 > l) {
        j = j + l - l1 * scrollLinesPerPage;
        l = l1 * scrollLinesPerPage;
      }
    } else if (k1 < l) {
      j = j + l - k1;
      l = k1;
    } else {
      j = j + l - l1 * scrollLinesPerPage;
      l = l1 * scrollLinesPerPage;
    }

    scrollPageInterval = 0;
    // Page count is rounded up: 7 lines at 3 per page gives 3 pages. scrollLinesPerPage must be
    // nonzero.
    scrollPageCount = i2 / scrollLinesPerPage;
    scrollX = i;
    scrollY = j;
    scrollWidth = k;
    scrollHeight = l;
    scrollTextHeight = k1;

    if (i2 % scrollLinesPerPage != 0) {
      scrollPageCount += 1;
    }

    scrollPage = 0;
  }

  public static void updateScroller()
  {
    if (scrollTextHeight <= scrollHeight) {
      scrollOffset = 0;
      return;
    }

    if (scrollAuto) {
      scrollElapsed += frameTime;
      if (controlMode == 69)
        scrollOffset += scrollSpeed;
      else {
        // Offset grows one pixel per (50 - scrollSpeed) ms, so scrollSpeed must stay below 50.
        scrollOffset = (scrollStart + (int)scrollElapsed / (50 - scrollSpeed));
      }
      if (scrollOffset >= scrollTextHeight) {
        if (controlMode == 69) {
          scrollOffset = -370;
        } else {
          // Later passes restart a full box height above the text instead of half.
          scrollStart = -scrollHeight;
          scrollElapsed = 0L;
        }
      }
    } else {
      if (controlMode == 0)
      {
        if (tick > 0) {
          // scrollPageInterval is set to 0 in loadScroller, and this modulo divides by it.
          if (tick % scrollPageInterval == 0) {
            scrollPage += 1;
            if (scrollPage >= scrollPageCount)
              scrollPage = (scrollPageCount - 1);
          }
        }
      }
      else
      {
        if (isKeyPressed(2049)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage += 1;
          if (scrollPage >= scrollPageCount) {
            scrollHintVisible = false;
            scrollPage = (scrollPageCount - 1);
          }
        }

        if (isKeyPressed(516)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage -= 1;
          if (scrollPage < 0) {
            scrollHintVisible = false;
            scrollPage = 0;
          }
        }

        // A pending event works like a key press and is consumed, so it turns at most one page per
        // call.
        if ((pendingKeyEvent != null) && (pendingKeyEvent.keyCode == 2049)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage += 1;
          if (scrollPage >= scrollPageCount) {
            scrollHintVisible = false;
            scrollPage = (scrollPageCount - 1);
          }

          pendingKeyEvent = null;
        }

        if ((pendingKeyEvent != null) && (pendingKeyEvent.keyCode == 516)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage -= 1;
          if (scrollPage < 0) {
            scrollHintVisible = false;
            scrollPage = 0;
          }

          pendingKeyEvent = null;
        }
      }

      int i = scrollFlags & 0xF000;
      int j = fontLineHeights[(i >> 12)];

      // The page converts to a pixel offset: line height times lines per page times page.
      scrollOffset = (j * scrollLinesPerPage * scrollPage);
    }
  }

  public static void drawScroller(int i, int j)
  {
    if (scrollAuto) {
      graphics.setClip(0, scrollY + j, 320, scrollHeight);
    }

    int k = scrollX + i;
    if ((scrollFlags & 0x10) == 16) {
      k = scrollX + i + scrollWidth / 2;
    }

    if (!scrollAuto) {
      firstVisibleLine = scrollPage * scrollLinesPerPage;
      lastVisibleLine = firstVisibleLine + scrollLinesPerPage - 1;
    }

    drawText(scrollText, k, scrollY - scrollOffset + j, scrollFlags | theme, scrollWidth);
    firstVisibleLine = 0;
    // The visible line range is restored to unlimited, so later drawText calls show every line.
    lastVisibleLine = (2147483647);

    if (scrollAuto) {
      resetClip();
    }

    int l = scrollY + scrollHeight / 2;
    // Paging arrows are shown only in manual mode with text taller than the box.
    if ((textHeight > scrollHeight) && (!scrollAuto) && (controlMode != 0)) {
      int i1 = scrollX + i - 1;
      int j1 = l + j;
      int k1 = scrollX + scrollWidth + i + 1;
      int l1 = l + j;
      if (scrollPage > 0) {
        drawAnimatedSprite(112, 2, (long) getAnimationFrame(), i1, j1);
      }

      if (scrollPage < scrollPageCount - 1) {
        drawAnimatedSprite(112, 3, (long) getAnimationFrame(), k1, l1);
      }
    }
  }

  public static int getModeIndex()
  {
    // Modes 2 and 3, and submodes 1 and 2 of mode 1, map to fixed indices. Any other combination
    // returns -1.
    if (selectMode == 2)
      return 11;
    if (selectMode == 3)
      return 12;
    if (selectMode == 0)
      return 2 + selectVariant;
    if (selectMode == 1) {
      if (selectSubMode == 1)
        return 11;
      if (selectSubMode == 2)
        return 12;
      if (selectSubMode == 0) {
        return 2 + selectVariant;
      }
    }
    return -1;
  }

  public static void loadMaze(int i) {

    // Pick a layout other than the last one used
    int lb;
    // lastMazeIndex is read before it is replaced, so a layout that was just used is redrawn from
    // i to i+7. The loop only ends once another index comes up, so at least two layouts must sit
    // in that range.
    for (lb = i; lb == lastMazeIndex; lb = MathUtil.randomInt(0, 8) + i);

    byte[] levelDesign = mazeLayouts[lb];
    lastMazeIndex = lb;

    // The array holds 32 walls: the 4 outer ones plus every interior '+', '-' and '|'. A layout
    // whose cells make more than 28 walls overflows it.
    mazeWalls = new int[32][4];
    mazeWallCount = 0;

    // Layout: columns, rows, one character per cell, then ball and goal cells
    int k = 0;
    int l = levelDesign[(k++)];
    int i1 = levelDesign[(k++)];

    // Both axes are centred on the column count: the outer box runs from -(l>>1) to l>>1 cells on
    // x and y alike. It is only square when rows equal columns; an odd count shifts the left/top
    // edge by one cell against the grid.
    int i3 = -(l >> 1);
    int k3 = l >> 1;
    int l3 = -(l >> 1);
    int j4 = l >> 1;

    mazeWalls[(0)] = new int[] { i3 * 24, l3 * 24, k3 * 24, l3 * 24 };
    mazeWalls[(1)] = new int[] { i3 * 24, l3 * 24, i3 * 24, j4 * 24 };
    mazeWalls[(2)] = new int[] { i3 * 24, j4 * 24, k3 * 24, j4 * 24 };
    mazeWalls[(3)] = new int[] { k3 * 24, l3 * 24, k3 * 24, j4 * 24 };
    mazeWallCount = 4;

    for (int i2 = 0; i2 < i1; i2++) {
      for (int l2 = 0; l2 < l; l2++)
      {
        char c1 = (char)levelDesign[(k++)];

        boolean v = false;
        boolean h = false;

        if (c1 == '+') {
          v = true;
          h = true;
        }

        if (c1 == '-') {
          v = true;
        }

        if (c1 == '|') {
          h = true;
        }

        // Edge rows and columns never add walls, because the four outer walls already enclose
        // them.
        if ((i2 == 0) || (i2 == i1 - 1)) {
          v = false;
        }

        if ((l2 == 0) || (l2 == l - 1)) {
          h = false;
        }

        if (v) {
          int j3 = (l2 - (l >> 1)) * 24;
          // Rows are also offset by half the column count, matching the outer box above.
          int l4 = (i2 - (l >> 1)) * 24;
          mazeWalls[(mazeWallCount++)] = new int[] { j3, l4, j3 + 24, l4 };
        }

        if (h) {
          int k5 = (l2 - (l >> 1)) * 24;
          int i5 = (i2 - (l >> 1)) * 24;
          mazeWalls[(mazeWallCount++)] = new int[] { k5, i5, k5, i5 + 24 };
        }
      }
    }

    // Cell indices become centred pixel coordinates. With l=8, cell 0 maps to (0-4)*24+12 = -84,
    // the centre of the leftmost cell.
    ballX = ((levelDesign[(k++)] - (l >> 1)) * 24 + 12);
    ballY = ((levelDesign[(k++)] - (l >> 1)) * 24 + 12);
    goalX = ((levelDesign[(k++)] - (l >> 1)) * 24 + 12);
    goalY = ((levelDesign[(k++)] - (l >> 1)) * 24 + 12);

    mazeState = 0;
    findDropY();
    ballY = dropY;

    // Rotation runs before mazeAngle is reset, and each rotation recomputes the drop so the ball
    // rests on a floor in the new orientation.
    int j2 = MathUtil.randomInt(0, 3);

    // Stage 37 keeps the layout unrotated, including when the ball starts on the goal.
    if (stageId != 37) {
      for (int j5 = 0; j5 < j2; j5++) {
        rotateDirection = 1;
        rotateMaze();
        findDropY();
        ballY = dropY;
      }

      // Keep rotating while the ball starts on the goal
      int j5 = 0;
      while ((ballY == goalY) && (ballX == goalX) && (j5 < 5))
      {
        rotateDirection = 1;
        rotateMaze();
        findDropY();
        ballY = dropY;

        j5++;
      }
    }

    mazeAngle = 0;

    rotateDirection = 0;

    mazeTimer = 0L;
  }


  public static void rotateMaze()
  {
    for (int i = 0; i < mazeWallCount; i++)
    {
      if (rotateDirection == 1) {
        int j = mazeWalls[i][0];
        int i1 = mazeWalls[i][1];
        // A quarter turn maps (x, y) to (-y, x) for both wall endpoints. -1 applies the inverse
        // (y, -x). Any other value leaves the walls unchanged.
        mazeWalls[i][0] = (-i1);
        mazeWalls[i][1] = j;

        j = mazeWalls[i][2];
        i1 = mazeWalls[i][3];
        mazeWalls[i][2] = (-i1);
        mazeWalls[i][3] = j;
      }

      if (rotateDirection == -1) {
        int k = mazeWalls[i][0];
        int j1 = mazeWalls[i][1];
        mazeWalls[i][0] = j1;
        mazeWalls[i][1] = (-k);

        k = mazeWalls[i][2];
        j1 = mazeWalls[i][3];
        mazeWalls[i][2] = j1;
        mazeWalls[i][3] = (-k);
      }
    }

    // The old x values are saved first because they are overwritten before they are read again.
    int tx = ballX;
    int tv = goalX;

    if (rotateDirection == 1) {
      ballX = (-ballY);
      ballY = tx;
      goalX = (-goalY);
      goalY = tv;
    }
    if (rotateDirection == -1) {
      ballX = ballY;
      ballY = (-tx);
      goalX = goalY;
      goalY = (-tv);
    }

    mazeAngle = 0;
  }


  public static void findDropY()
  {
    // If no wall lies below the ball, MAX_VALUE stays and the snapping below turns it into a very
    // large drop.
    dropY = (Integer.MAX_VALUE);

    // Nearest horizontal wall below the ball that spans its column
    for (int i = 0; i < mazeWallCount; i++) {
      // Only horizontal walls count (equal y at both ends). The strict > skips a wall at the
      // ball's own height.
      if ((mazeWalls[i][1] == mazeWalls[i][3]) && (mazeWalls[i][1] > ballY) && (mazeWalls[i][1] < dropY)) {
        if (MathUtil.isBetween(ballX, mazeWalls[i][0], mazeWalls[i][2])) {
          dropY = mazeWalls[i][1];
        }
      }
    }

    // This moves the ball up half a cell onto the floor, then rounds toward zero to a 12-pixel
    // step. A floor at y=48 gives 36.
    dropY -= 12;
    dropY /= 12;
    dropY *= 12;

    fallStep = 0;
  }

  private static void drawPieces()
  {
    graphics.setColor(627697);

    int[] point = new int[2];

    for (int i = 0; i < mazeWallCount; i++) {
      int xa = mazeWalls[i][0];
      int ya = mazeWalls[i][1];
      if (mazeAngle != 0) {
        MathUtil.rotate(xa, ya, mazeAngle, point);
        xa = point[0];
        ya = point[1];
      }

      int xb = mazeWalls[i][2];
      int yb = mazeWalls[i][3];
      if (mazeAngle != 0) {
        MathUtil.rotate(xb, yb, mazeAngle, point);
        xb = point[0];
        yb = point[1];
      }

      // Vertical walls are drawn three pixels wide (offsets -1..1 across x). The test uses
      // unrotated coordinates, so it still holds while the drawn maze is tilted.
      if (mazeWalls[i][0] == mazeWalls[i][2]) {
        int k = -1;
        while (k <= 1) {
          graphics.drawLine(xa + 160 + k, ya + 250, xb + 160 + k, yb + 250);

          k++;
        }
      }

      if (mazeWalls[i][1] == mazeWalls[i][3]) {
        int k = -1;
        while (k <= 1) {
          graphics.drawLine(xa + 160, ya + 250 + k, xb + 160, yb + 250 + k);

          k++;
        }
      }
    }

    int x = goalX;
    int y = goalY;
    if (mazeAngle != 0) {
      MathUtil.rotate(x, y, mazeAngle, point);
      x = point[0];
      y = point[1];
    }
    x += 160;
    y += 250;

    drawSprite(115, 0, x, y);

    x = ballX;
    y = ballY;
    if (mazeAngle != 0) {
      MathUtil.rotate(x, y, mazeAngle, point);
      x = point[0];
      y = point[1];
    }
    x += 160;
    y += 250;
    if (mazeState == 3)
    {
      // The animation frame is clamped to the last sprite. Landing ends after its last frame is
      // shown.
      int q = 9 + getAnimationFrame();
      if (q >= 14) {
        q = 14;
      }
      drawSprite(115, q, x, y);
    } else if (ballLanding) {
      int q = 2 + getAnimationFrame();
      if (q >= 6) {
        q = 6;
        ballLanding = false;
      }
      drawSprite(115, q, x, y);
    }
    else
    {
      drawSprite(115, 1, x, y);
    }
  }
}

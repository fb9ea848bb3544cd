/**
 * Scrolling menu list: loads the list description, lays out the visible
 * items and draws and updates them.
 */
public final class GameScreen extends GameState {

    /**
     * Takes the item table and the thirteen-value parameter array by reference; update writes the
     * selection back into params[9], so the caller's array always holds the current selection.
     */
    public static void load(int[][] menuItems, int[] params) {
        items = menuItems;
        listParams = params;
        itemSpacing = params[0];
        listExtent = params[1];
        visibleCount = params[2];
        originX = params[3];
        originY = params[4];
        minScale = params[5];
        maxScale = params[6];
        // Kept so drawAll can scale between minScale and maxScale without recomputing the
        // difference each frame.
        scaleRange = maxScale - minScale;
        mirrored = params[7] == 1;
        fadeEnabled = params[8] == 1;
        selectedIndex = params[9];
        minAlpha = params[10];
        noWrap = params[11] == 1;
        linearLayout = params[12] == 1;
        listActive = true;
    }

    public static void reset() {
        // Twenty ints hold ten (index, position) pairs; addEntry does no bounds check, so a layout
        // that adds more than ten entries overflows this table.
        entries = new int[20];
        entryCount = 0;
        scrollTop = 0;
        selectedIndex = 0;
        scrollOffset = 0;
        scrollDirection = 0;
        layout();
    }

    /**
     * Entries are stored as pairs: index at 2n, position at 2n + 1.
     */
    private static void addEntry(int index, int row) {
        entries[entryCount << 1] = index;
        entries[(entryCount << 1) + 1] = row;
        entryCount++;
    }

    private static boolean inRange(int row) {
        // The visible band is half a turn, 524288 in the fixed-point units used by scrollOffset,
        // widened by one item spacing so an item sliding in from the edge is still laid out.
        return Math.abs(row) <= 524288 + itemSpacing;
    }

    // Fills the entry table with (item index, position) pairs for the items to draw.
    private static void layout() {
        // Zero spacing selects the fixed-row list, where positions are row offsets in pixels
        // rather than fixed-point scroll positions.
        if (itemSpacing == 0) {
            // With exactly two rows, the list starts one shown item above the selection so the
            // selection is the second row when possible.
            if (visibleCount == 2) {
                int start = selectedIndex;
                // step back to the previous shown item, or stay on the selection
                while (--start >= 0 && items[start][1] == 0) {
                }
                if (start < 0) {
                    start = selectedIndex;
                }
                int index = start;
                int placed = 0;
                // For example a listExtent of 120 over two rows gives rows at 0 and 60.
                int rowHeight = listExtent / visibleCount;
                entryCount = 0;
                // Assumes enough shown items follow start; otherwise index runs past the end of
                // items.
                while (placed < visibleCount) {
                    if (items[index][1] != 0) {
                        addEntry(index, rowHeight * placed);
                        placed++;
                    }
                    index++;
                }
                return;
            }
            int shownCount = 0;
            // Converts the selection into a position among shown items only, by subtracting every
            // hidden item before it.
            int shownIndex = selectedIndex;
            for (int index = 0; index < items.length; index++) {
                if (items[index][1] != 0) {
                    shownCount++;
                } else if (selectedIndex > index) {
                    shownIndex--;
                }
            }
            int rows = visibleCount;
            // The window moves at most one row per call, so a jump of several rows is caught up
            // over several frames.
            if (shownIndex - scrollTop >= rows) {
                scrollTop++;
            } else if (shownIndex - scrollTop < 0) {
                scrollTop--;
            }
            int rowHeight = listExtent / rows;
            entryCount = 0;
            int rowLimit = rows;
            int index = scrollTop;
            // Near the end the window is pinned so the last row is filled, e.g. 8 shown items and
            // 5 rows start at 3.
            if (scrollTop + rows >= shownCount) {
                index = shownCount - rows;
            }
            int placed = 0;
            while (placed < rowLimit) {
                if (items[index][1] != 0) {
                    addEntry(index, rowHeight * placed);
                    placed++;
                }
                index++;
            }
            return;
        }
        // Positions here are only ahead of the selection, one spacing apart, so earlier items are
        // never drawn.
        if (linearLayout) {
            entryCount = 0;
            int index = selectedIndex;
            while (index < items.length) {
                addEntry(index, scrollOffset + ((index - selectedIndex) * itemSpacing));
                index++;
            }
            return;
        }
        entryCount = 0;
        addEntry(selectedIndex, scrollOffset);
        int step = 1;
        int stepPos = scrollOffset + (step * itemSpacing);
        while (true) {
            if (inRange(stepPos)) {
                if (noWrap) {
                    int next = selectedIndex + step;
                    if (next < items.length) {
                        addEntry(next, stepPos);
                    }
                } else {
                    // The double modulo maps any sum into 0 to items.length - 1, so with few items
                    // the same index can be added at several positions as the band wraps round.
                    int wrappedNext = (((selectedIndex + step) % items.length) + items.length) % items.length;
                    if (wrappedNext < items.length) {
                        addEntry(wrappedNext, stepPos);
                    }
                }
            }
            step++;
            if (!inRange(stepPos)) {
                break;
            } else {
                // The loop stops only after the first out-of-range position has been tried, so one
                // item just past the visible band is never added; positions grow by itemSpacing
                // each step.
                stepPos = scrollOffset + (step * itemSpacing);
            }
        }
        int backStep = 1;
        int backPos = scrollOffset + (backStep * (-itemSpacing));
        while (true) {
            if (inRange(backPos)) {
                if (noWrap) {
                    int previous = selectedIndex - backStep;
                    if (previous >= 0) {
                        addEntry(previous, backPos);
                    }
                } else {
                    // Adding items.length before the modulo keeps the index non-negative as long
                    // as backStep does not exceed items.length; past that the result can go
                    // negative and the entry is skipped.
                    int wrappedPrevious = (((selectedIndex - backStep) + items.length) % items.length) % items.length;
                    if (wrappedPrevious >= 0) {
                        addEntry(wrappedPrevious, backPos);
                    }
                }
            }
            backStep++;
            if (!inRange(backPos)) {
                return;
            } else {
                backPos = scrollOffset + (backStep * (-itemSpacing));
            }
        }
    }

    // Each part of an item row takes four ints, starting at column 5.
    public static void drawCell(int index, int x, int y, boolean selected) {
        if (itemsHidden) {
            return;
        }
        int pos = 5;
        int partNo = 0;
        do {
            int kind = items[index][pos];
            boolean disabled = items[index][2] == 0;
            int offsetX = items[index][3];
            int offsetY = items[index][4];
            if (kind == 2 || kind == 3) {
                int sprite = items[index][pos + 1];
                int frame = items[index][pos + 2];
                int palette = items[index][pos + 3];
                pos += 4;
                sprites[sprite].setPalette(palette);
                if (kind == 3) {
                    drawAnimation(sprite, frame, (long) getTicks(), x + offsetX, y + offsetY);
                } else {
                    // The second part of a disabled item is replaced by a fixed sprite frame drawn
                    // in the part's palette.
                    if (partNo == 1 && disabled) {
                        sprites[72].setPalette(palette);
                        drawSprite(72, 10, x + offsetX, y + offsetY + 160);
                    } else if (partNo != 0 || !disabled || items == compactMenu) {
                        drawSprite(sprite, frame, x + offsetX, y + offsetY + 160);
                    } else {
                        sprites[sprite].setPalette(7);
                        drawSprite(sprite, frame, x + offsetX, y + offsetY);
                    }
                    if (72 == sprite && !disabled) {
                        if (17 == frame) {
                            int totalScore = StageLoader.totalScore();
                            String scoreText = replace(getText(1515), "[V]", new StringBuffer().append("").append(totalScore).toString());
                            drawString(scoreText, (x - 10), y + 160, 20497, 0);
                            int trendFrame = getTrendFrame();
                            if (showTrend[0]) {
                                drawSprite(108, trendFrame, ((x - 35) + 10), y + 160);
                            }
                        }
                        if (18 == frame) {
                            // A stored slot count of n reads entry n - 1; zero means nothing
                            // stored and shows a question mark instead.
                            int slot = saveData[84];
                            if (slot > 0) {
                                slot = saveData[84] - 1;
                            }
                            byte value = saveData[slot + 94];
                            if (saveData[84] == 0) {
                                drawString("?", (x - 10), y + 160, 20497, 0);
                            } else {
                                drawString(new StringBuffer().append("").append(value).append('&').toString(), (x - 10), y + 160, 20497, 0);
                                int arrowFrame = 4;
                                // The arrow frame compares the stored value with the reference at
                                // 396: 6 when lower, 5 when higher, 4 when equal.
                                if (value < saveData[396]) {
                                    arrowFrame = 6;
                                }
                                if (value > saveData[396]) {
                                    arrowFrame = 5;
                                }
                                if (showTrend[1]) {
                                    drawSprite(108, arrowFrame, ((x - 35) + 10), y + 160);
                                }
                            }
                        }
                        if (19 == frame) {
                            int slot = saveData[85];
                            if (slot > 0) {
                                slot = saveData[85] - 1;
                            }
                            byte value = saveData[slot + 86];
                            if (saveData[85] == 0) {
                                drawString("?", (x - 10), y + 160, 20497, 0);
                            } else {
                                int arrowFrame = 4;
                                if (value < saveData[397]) {
                                    arrowFrame = 6;
                                }
                                if (value > saveData[397]) {
                                    arrowFrame = 5;
                                }
                                if (showTrend[2]) {
                                    drawSprite(108, arrowFrame, ((x - 35) + 10), y + 160);
                                }
                                drawString(new StringBuffer().append("").append(value).toString(), (x - 10), y + 160, 20497, 0);
                            }
                        }
                    }
                }
            } else if (kind == 4) {
                int textId = items[index][pos + 1];
                int textStyle = items[index][pos + 2];
                int textOffsetY = items[index][pos + 3];
                pos += 4;
                if (screenId == 41 && variant == 1) {
                    if (textId == 38) {
                        textId = 1437;
                    } else if (textId == 82) {
                        textId = 1438;
                    } else if (textId == 83) {
                        textId = 1439;
                    }
                }
                // Texts 61 to 63 are shown only for variants 0, 2 and 3; other variants draw the
                // literal "-1".
                if (textId >= 61 && textId <= 63) {
                    String text = "-1";
                    if (variant != 0 && variant != 3) {
                        if (variant == 2) {
                            text = getText(textId);
                        }
                    } else {
                        text = getText(textId);
                    }
                    drawString(text, x, y + textOffsetY + offsetY + 160, textStyle, 0);
                } else {
                    String text = new StringBuffer().append(getText(textId)).append(" ").toString();
                    if (textId == 284) {
                        text = new StringBuffer().append(text).append(getText(firstOptionOn ? 288 : 289)).toString();
                    }
                    if (textId == 283) {
                        text = new StringBuffer().append(text).append(getText(secondOptionOn ? 288 : 289)).toString();
                    }
                    // The horizontal shift depends on the screen, and the per-screen branches
                    // below add further fixed offsets.
                    int shiftX = screenId == 2 ? -7 : 2;
                    if (screenId == 13) {
                        drawString(text, x + shiftX + 40, y + textOffsetY + offsetY + 60, textStyle, 0);
                    } else if (screenId == 67) {
                        drawString(text, x + shiftX + 50, y + textOffsetY + offsetY + 60 + 100, textStyle, 0);
                    } else if (screenId == 51) {
                        drawString(text, x + shiftX + 50, y + textOffsetY + offsetY + 60 + 50, textStyle, 0);
                    } else if (screenId != 5 && screenId != 41 && screenId != 46 && screenId != 4) {
                        drawString(text, x + shiftX, y + textOffsetY + offsetY + 60, textStyle, 0);
                    } else {
                        drawString(text, x + shiftX, y + textOffsetY + offsetY + 60 + 100, textStyle, 0);
                    }
                }
                if (items[index][2] == 0 && itemSpacing == 0) {
                    drawSprite(111, 56, cursorOffsetX + x, y + 60);
                }
                if (textId == 40 && saveData[690] == 0) {
                    int hintX = 146 + slideOffset;
                    if (!hideHints) {
                        drawAnimation(112, 7, (long) getTicks(), hintX, y + 60);
                    }
                }
            } else if (kind == 1) {
                int shape = items[index][pos + 2];
                int colorIndex = items[index][pos + 3];
                if (disabled) {
                    colorIndex = 7;
                }
                // Each button shape takes four ints in buttonShapes: width, height, style and a
                // rounded flag.
                int width = buttonShapes[shape << 2];
                int height = buttonShapes[(shape << 2) + 1];
                int style = buttonShapes[(shape << 2) + 2];
                int growX = 0;
                int growY = 0;
                boolean rounded = buttonShapes[(shape << 2) + 3] == 1;
                switch (style) {
                    case 1:
                        int shiftX = 0;
                        int drawWidth = width;
                        int drawHeight = height;
                        // the selected button pulses
                        if (selected && listActive && !pulseDisabled) {
                            // frameTime / 2 % 4 is zero one frame pair in four, so the selected
                            // button grows 10 by 8 pixels in short pulses.
                            if (((frameTime / 2) % 4) == 0) {
                                growX = 10;
                                growY = 8;
                            } else {
                                growX = 0;
                                growY = 0;
                            }
                        }
                        if (shape == 1) {
                            shiftX += -39;
                            if (selected && listActive) {
                                shiftX += 10;
                            }
                        } else if (shape == 2) {
                            shiftX += -63;
                            if (selected && listActive) {
                                shiftX += 5;
                            }
                        } else if (shape == 0) {
                            shiftX += -60;
                            if (selected) {
                                drawWidth += 6;
                                shiftX += -3;
                            }
                        }
                        if (screenId == 13) {
                            drawButton(graphics, colorIndex, buttonColors, ((x + offsetX) + shiftX) - (growX / 2) + 40, ((y + offsetY) - (drawHeight / 2)) - (growY / 2) + 60, drawWidth + growX, drawHeight + growY, rounded);
                            break;
                        } else if (screenId == 67) {
                            drawButton(graphics, colorIndex, buttonColors, ((x + offsetX) + shiftX) - (growX / 2) + 50, (((y + offsetY) - (drawHeight / 2)) - (growY / 2)) + 60 + 100, drawWidth + growX, drawHeight + growY, rounded);
                            break;
                        } else if (screenId == 51) {
                            drawButton(graphics, colorIndex, buttonColors, (x + offsetX + 50 + shiftX) - (growX / 2), ((y + offsetY) - (drawHeight / 2)) - (growY / 2) + 60 + 50, drawWidth + growX, drawHeight + growY, rounded);
                            break;
                        } else {
                            // Only this default case widens the button by 20 pixels.
                            drawButton(graphics, colorIndex, buttonColors, ((x + offsetX) + shiftX) - (growX / 2), ((y + offsetY) - (drawHeight / 2)) - (growY / 2) + 60, drawWidth + growX + 20, drawHeight + growY, rounded);
                            break;
                        }
                    case 2:
                        int pulseX = 0;
                        int pulseY = 0;
                        if (scrollOffset == 0 && selected) {
                            if (((frameTime / 2) % 4) == 0) {
                                pulseX = 10;
                                pulseY = 8;
                            } else {
                                pulseX = 0;
                                pulseY = 0;
                            }
                        }
                        drawButton(graphics, colorIndex, frameColors, ((x + offsetX) - (pulseX / 2)), ((y + offsetY) - (pulseY / 2)) + 160, width + pulseX, height + pulseY, rounded);
                        // The gradient is inset by one pixel on the left and four on top and
                        // bottom so the frame stays visible round it.
                        fillGradient(graphics, (((x + offsetX) - (pulseX / 2)) + 1), ((y + offsetY) - (pulseY / 2)) + 4 + 160, (width + pulseX) - 1, (height + pulseY) - 8, 16, frameColors[(colorIndex * 3) + 1], frameColors[(colorIndex * 3) + 2], 0);
                        break;
                    default:
                        break;
                }
                pos += 4;
            } else {
                pos += 4;
            }
            partNo++;
        } while (pos <= items[index].length - 1);
    }

    public static void drawAll() {
        if (itemSpacing == 0) {
            layout();
            // Entries are drawn last to first so the first entry laid out ends up on top.
            for (int slot = entryCount - 1; slot >= 0; slot--) {
                int entryIndex = entries[slot << 1];
                int entryY = originY + entries[(slot << 1) + 1];
                int entryX = originX;
                int scale = 4096;
                boolean current = scrollOffset == 0 && entryIndex == selectedIndex;
                if (current && listActive) {
                    // The current item's scale pulses round 4352 by the sine of the tick count; in
                    // this branch the scale is computed but only its sign decides whether to draw.
                    scale = 4352 + MathUtil.fromFixed((long) (MathUtil.sin(174762 * getTicks()) << 8));
                }
                if (scale > 0) {
                    drawCell(entryIndex, entryX + slideOffset, entryY, current);
                }
            }
            return;
        }
        if (linearLayout) {
            layout();
            for (int slot = entryCount - 1; slot >= 0; slot--) {
                int entryIndex = entries[slot << 1];
                int entryPos = entries[(slot << 1) + 1];
                int total = items.length * itemSpacing;
                // Maps a position over the whole list length onto listExtent pixels upward from
                // originY.
                int entryY = originY - entryPos * listExtent / total;
                int span = visibleCount * listExtent >> 12;
                int entryX = originX + entryPos * span / total;
                int alpha = 255;
                if (fadeEnabled) {
                    // Alpha falls linearly from 255 at the centre to minAlpha at half a turn, and
                    // goes below minAlpha further out.
                    alpha = minAlpha + (524288 - Math.abs(entryPos)) * (255 - minAlpha) / 524288;
                }
                int ratio = MathUtil.divide(total - entryPos, total);
                int scale = minScale + ratio * scaleRange / 4096;
                if (mirrored) {
                    // Mirroring reflects x about a 320-pixel-wide screen.
                    entryX = 320 - entryX;
                }
                int wobble = 0;
                boolean current = scrollOffset == 0 && slot == 0;
                if (current) {
                    scale = 4352 + MathUtil.fromFixed((long) (MathUtil.sin(174762 * getTicks()) << 8));
                    if (fadeEnabled) {
                        wobble = MathUtil.fromFixed((long) (MathUtil.cos(87381 * getTicks()) << 3));
                    }
                }
                if (scale > 0 && alpha >= 0) {
                    drawCell(entryIndex, entryX + wobble, entryY, current);
                }
            }
            return;
        }
        layout();
        for (int slot = entryCount - 1; slot >= 0; slot--) {
            int entryIndex = entries[slot << 1];
            int entryPos = entries[(slot << 1) + 1];
            int clampedPos = entryPos;
            // Positions between a half and a full turn are clamped to the edge so those items stay
            // at the top or bottom rather than moving off.
            if (entryPos > 524288 && entryPos < 1048576) {
                clampedPos = 524288;
            }
            if (entryPos < -524288 && entryPos > -1048576) {
                clampedPos = -524288;
            }
            int entryY = originY + clampedPos * listExtent / 524288;
            int wave = MathUtil.sin(entryPos);
            int span = visibleCount * listExtent >> 12;
            int indent = (524288 - Math.abs(entryPos)) * span / 524288;
            int entryX = originX + indent;
            int alpha = 255;
            if (screenId != 5) {
                alpha = minAlpha + (524288 - Math.abs(entryPos)) * (255 - minAlpha) / 524288;
            }
            int scale = minScale + MathUtil.fromFixed((long) (wave * scaleRange));
            if (mirrored) {
                entryX = 320 - entryX;
            }
            int wobble = 0;
            boolean current = scrollOffset == 0 && slot == 0;
            if (current) {
                scale = 4352 + MathUtil.fromFixed((long) (MathUtil.sin(174762 * getTicks()) << 8));
                if (fadeEnabled) {
                    wobble = MathUtil.fromFixed((long) (MathUtil.cos(87381 * getTicks()) << 3));
                }
            }
            if (scale > 0 && alpha >= 0) {
                int drawX = entryX + slideOffset;
                prepareDraw();
                drawCell(entryIndex, drawX + wobble, entryY, current);
            }
        }
    }

    // Returns 1 or -1 when the selection wraps past the end or the start, else 0.
    public static int update() {
        boolean sliding = false;
        // While the list slides in from the left no input is read.
        if (items != null && transitionState == 0 && slideOffset < 0) {
            sliding = true;
        }
        if (sliding) {
            return 0;
        }
        int result = 0;
        if (itemSpacing == 0) {
            int wrapped = 0;
            if (keyPressed(8200)) {
                // Pressing next on the last item jumps to the first and reports the wrap;
                // otherwise hidden items are skipped.
                if (selectedIndex >= items.length - 1) {
                    selectedIndex = 0;
                    wrapped = 1;
                    playSound(20);
                } else {
                    // Loops forever if no other item is shown.
                    do {
                        selectedIndex = (selectedIndex + 1) % items.length;
                    } while (items[selectedIndex][1] == 0);
                    playSound(20);
                }
                menuChanged = 1;
            }
            if (keyPressed(130)) {
                if (selectedIndex <= 0) {
                    selectedIndex = items.length - 1;
                    wrapped = -1;
                    playSound(20);
                } else {
                    do {
                        selectedIndex = (selectedIndex - 1 + items.length) % items.length;
                    } while (items[selectedIndex][1] == 0);
                    playSound(20);
                }
                menuChanged = 1;
            }
            listParams[9] = selectedIndex;
            if (keyReleased(263184) && items[selectedIndex][2] != 0 && (items != settingsMenu || selectedIndex != 0 || secondOptionOn)
                    && touchReleased && touchTarget != null && touchTarget.id < 202 && touchActive
                    && (items[selectedIndex][2] != 0 || 0 != selectedIndex || 1 != selectedIndex)) {
                playSound(25);
            }
            return wrapped;
        }
        // A new scroll only starts when the previous one has finished.
        if (scrollDirection == 0) {
            if (keyPressed(8200) || (touchTarget != null && touchTarget.id == 204)) {
                touchTarget = null;
                touchActive = false;
                nextButtonHeld = false;
                scrollDirection = 1;
                // With noWrap at the last item the scroll is cancelled silently.
                if (noWrap && selectedIndex >= items.length - 1) {
                    scrollDirection = 0;
                } else {
                    playSound(20);
                }
            }
            if (keyPressed(130) || (touchTarget != null && touchTarget.id == 203)) {
                touchTarget = null;
                touchActive = false;
                prevButtonHeld = false;
                scrollDirection = -1;
                if (noWrap && selectedIndex <= 0) {
                    scrollDirection = 0;
                } else {
                    playSound(20);
                }
            }
        }
        if (scrollDirection != 0) {
            // Each frame moves 58254 units against the direction, so an item spacing is crossed in
            // a fixed number of frames.
            scrollOffset -= 58254 * scrollDirection;
            // Once a full spacing has been travelled the offset resets and the selection advances
            // by one, firing the step and change hooks.
            if (Math.abs(scrollOffset) >= itemSpacing) {
                scrollOffset = 0;
                onScrollStep();
                if (scrollDirection == 1) {
                    // The result is set before the index changes, so it reports a wrap even when
                    // noWrap keeps the selection at the end.
                    if (selectedIndex >= items.length - 1) {
                        result = 1;
                    }
                    if (noWrap) {
                        selectedIndex = Math.min(selectedIndex + 1, items.length - 1);
                    } else {
                        selectedIndex = (selectedIndex + 1) % items.length;
                    }
                } else {
                    if (selectedIndex <= 0) {
                        result = -1;
                    }
                    if (noWrap) {
                        selectedIndex = Math.max(selectedIndex - 1, 0);
                    } else {
                        selectedIndex = (selectedIndex - 1 + items.length) % items.length;
                    }
                }
                listParams[9] = selectedIndex;
                scrollDirection = 0;
                onSelectionChanged();
            }
        }
        if (keyReleased(263184) && items[selectedIndex][2] != 0 || (touchReleased && items[selectedIndex][2] != 0 && touchTarget != null && touchTarget.id == 207)) {
            touchReleased = false;
            playSound(25);
        }
        return result;
    }
}

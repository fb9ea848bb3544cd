/*
 * Runs the screens of a state-driven game: scrolling menu lists, per-state setup, per-frame
 * drawing and exit cleanup, plus the round builders, fixed-point geometry, text boxes and resource
 * records several minigames share. A list is loaded from an item table and a parameter array with
 * load, laid out by layout into the entries buffer of (item, position) pairs, painted by drawAll
 * through drawCell and stepped by updateList. setupScreen, renderScreen and handleStateExit each
 * switch on keyCode, so one state's setup, frame drawing and teardown share the same case number.
 * All lists share one set of static layout fields, so list screens call load again before drawAll
 * or updateList each frame. Text boxes go through showScrollText or setOverlay, which lay the text
 * out once, while drawScrollText opens the frame over several calls and pages or scrolls the text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so each list, screen and round keeps its state in class-wide fields and
 * only one list is laid out at any time.
 */
public final class GameScreen extends GameState {
/**
 * Scrolling menu list: loads the list description, lays out the visible
 * items and draws and updates them.
 */

    /**
     * Takes the item table and the thirteen-value parameter array by reference; updateList writes the
     * selection back into params[9], so the caller's array always holds the current selection.
     */
    public static void load(int[][] menuItems, int[] params) {
        listItems = menuItems;
        listParams = params;
        // Parameter slots: 0 item spacing (0 selects the row layout), 1 list extent, 2 visible
        // count, 3 and 4 the origin, 5 and 6 the scale bounds, 7 mirror flag, 8 fade flag, 9
        // selected entry, 10 minimum alpha, 11 no-wrap flag and 12 linear-layout flag.
        itemSpacing = params[0];
        listExtent = params[1];
        visibleCount = params[2];
        originX = params[3];
        originY = params[4];
        minScale = params[5];
        maxScale = params[6];
        // Kept so that drawAll can interpolate each entry's scale as minScale plus a fraction of
        // this range.
        scaleRange = maxScale - minScale;
        // Flags arrive as ints and count as set only when exactly 1, so any other value, including
        // 2 or -1, clears them.
        mirrored = params[7] == 1;
        fadeEnabled = params[8] == 1;
        // The list resumes on the selection stored in the array; callers that run reset afterwards
        // set it back to 0 for the list, though the array keeps its value until updateList writes
        // it.
        selectedEntry = params[9];
        minAlpha = params[10];
        noWrap = params[11] == 1;
        linearLayout = params[12] == 1;
        // Each load marks the list active, so renderScreen case 2 must override listActive after
        // loading to show which of its two panes has focus.
        listActive = true;
    }

    /**
     * Clears the layout buffer and every scroll field, then lays the list out once so entries is
     * valid before the first draw; callers run it right after load.
     */
    public static void reset() {
        // Room for ten (index, position) pairs, two ints each, the way addEntry stores them.
        entries = new int[20];
        entryCount = 0;
        scrollTop = 0;
        selectedEntry = 0;
        scrollOffset = 0;
        scrollDirection = 0;
        layout();
    }

    /**
     * Appends one pair, the item index at entries[2n] and its layout position at entries[2n+1],
     * and then counts it, so entryCount is the number of pairs.
     */
    private static void addEntry(int index, int position) {
        entries[entryCount << 1] = index;
        entries[(entryCount << 1) + 1] = position;
        entryCount++;
    }

    /**
     * Tells whether a position is near enough the selection to lay out: within 524288 plus one
     * spacing either side, so with spacing 65536 the cut-off is 589824, nine steps from the
     * selection.
     */
    private static boolean inRange(int position) {
        return Math.abs(position) <= 524288 + itemSpacing;
    }

    // Fills the entry table with (item index, position) pairs for the items to draw.
    private static void layout() {
        // A spacing of 0 selects row mode: items sit in fixed rows of listExtent / visibleCount,
        // and items whose column 1 is 0 are hidden and skipped everywhere.
        if (itemSpacing == 0) {
            // With exactly two visible rows the pair starts at the shown item before the
            // selection, so the selection sits in the second row unless it is the first shown
            // item.
            if (visibleCount == 2) {
                int start = selectedEntry;
                // step back to the previous shown item, or stay on the selection
                while (--start >= 0 && listItems[start][1] == 0) {
                }
                if (start < 0) {
                    start = selectedEntry;
                }
                int index = start;
                int placed = 0;
                // For example listExtent 100 and two rows put the rows at positions 0 and 50.
                int rowHeight = listExtent / visibleCount;
                entryCount = 0;
                // Needs visibleCount shown items from start onward, since index is not bounded by
                // the table length.
                while (placed < visibleCount) {
                    if (listItems[index][1] != 0) {
                        addEntry(index, rowHeight * placed);
                        placed++;
                    }
                    index++;
                }
                return;
            }
            // General row mode first converts selectedEntry into its position among shown items
            // only, and counts all shown items.
            int shownCount = 0;
            int shownIndex = selectedEntry;
            for (int index = 0; index < listItems.length; index++) {
                if (listItems[index][1] != 0) {
                    shownCount++;
                } else if (selectedEntry > index) {
                    shownIndex--;
                }
            }
            int rows = visibleCount;
            // scrollTop moves by at most one row per call, which keeps up with updateList because
            // that steps one shown item per press; the window's top follows the selection into
            // view.
            if (shownIndex - scrollTop >= rows) {
                scrollTop++;
            } else if (shownIndex - scrollTop < 0) {
                scrollTop--;
            }
            int rowHeight = listExtent / rows;
            entryCount = 0;
            int rowLimit = rows;
            int index = scrollTop;
            // Near the end the window is pinned so the last rows fill it; with 7 shown items and 3
            // rows, index becomes 4 and rows show shown items 4 to 6.
            if (scrollTop + rows >= shownCount) {
                index = shownCount - rows;
            }
            // index counts shown items only: each hidden item up to it moves it one item on.
            for (int i = 0; i <= index; i++) {
                if (listItems[i][1] == 0) {
                    index++;
                }
            }
            // Places rowLimit shown items from index onward, each one rowHeight below the
            // previous, so position is the y offset drawAll adds to originY.
            int placed = 0;
            while (placed < rowLimit) {
                if (listItems[index][1] != 0) {
                    addEntry(index, rowHeight * placed);
                    placed++;
                }
                index++;
            }
            return;
        }
        // Linear mode lays out the selection and every later item at multiples of the spacing from
        // scrollOffset; items before the selection are not laid out at all.
        if (linearLayout) {
            entryCount = 0;
            int index = selectedEntry;
            while (index < listItems.length) {
                // For example selection 2, spacing 65536 and offset 0 put item 3 at 65536 and item
                // 4 at 131072.
                addEntry(index, scrollOffset + ((index - selectedEntry) * itemSpacing));
                index++;
            }
            return;
        }
        // Carousel mode: the selection goes first at scrollOffset, then items ahead at positive
        // steps and items behind at negative steps, each pass ending once inRange fails.
        entryCount = 0;
        addEntry(selectedEntry, scrollOffset);
        int step = 1;
        // stepPos is recomputed from step on each pass rather than accumulated, so scrollOffset
        // shifts every entry alike.
        int stepPos = scrollOffset + (step * itemSpacing);
        while (true) {
            if (inRange(stepPos)) {
                if (noWrap) {
                    int next = selectedEntry + step;
                    // Without wrap, items past the end are skipped while the loop still runs until
                    // the position leaves range.
                    if (next < listItems.length) {
                        addEntry(next, stepPos);
                    }
                } else {
                    // The double modulo keeps the index between 0 and length - 1; with 5 items,
                    // selection 4 and step 2 it gives 1. With few items the same item can be added
                    // at several positions.
                    int wrappedNext = (((selectedEntry + step) % listItems.length) + listItems.length) % listItems.length;
                    if (wrappedNext < listItems.length) {
                        addEntry(wrappedNext, stepPos);
                    }
                }
            }
            step++;
            // The range test here uses the position just tried, so the loop ends right after the
            // first position that fell outside range.
            if (!inRange(stepPos)) {
                break;
            } else {
                stepPos = scrollOffset + (step * itemSpacing);
            }
        }
        // The backward pass mirrors the forward one with a negated spacing, so items behind the
        // selection get negative positions.
        int backStep = 1;
        int backPos = scrollOffset + (backStep * (-itemSpacing));
        while (true) {
            if (inRange(backPos)) {
                if (noWrap) {
                    int previous = selectedEntry - backStep;
                    if (previous >= 0) {
                        addEntry(previous, backPos);
                    }
                } else {
                    // The double modulo maps any difference into 0 to items.length - 1, as for the
                    // items ahead, so with few items every step back still finds its item.
                    int wrappedPrevious = (((selectedEntry - backStep) % listItems.length) + listItems.length) % listItems.length;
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
        // itemsHidden suppresses all cell drawing, including the row cursor and the hint.
        if (itemsHidden) {
            return;
        }
        // Columns 0 to 4 belong to the item itself (column 1 nonzero shows it in row layouts,
        // column 2 zero disables it, 3 and 4 offset it); parts follow from column 5 until the row
        // ends.
        int pos = 5;
        int partNo = 0;
        do {
            // The kind picks how the next three ints are read: kinds 2 and 3 give sprite, frame
            // and palette, kind 4 text id, style and y offset, kind 1 a shape and a colour in its
            // third and fourth ints, and other kinds are skipped.
            int kind = listItems[index][pos];
            boolean disabled = listItems[index][2] == 0;
            int offsetX = listItems[index][3];
            int offsetY = listItems[index][4];
            if (kind == 2 || kind == 3) {
                int sprite = listItems[index][pos + 1];
                int frame = listItems[index][pos + 2];
                int palette = listItems[index][pos + 3];
                pos += 4;
                sprites[sprite].setPalette(palette);
                // Kind 3 animates by the screen frame count; kind 2 draws a still frame.
                if (kind == 3) {
                    drawSpriteFrame(sprite, frame, getScreenFrames(), x + offsetX, y + offsetY);
                } else {
                    // For a disabled item the second part becomes frame 10 of sprite 72 in the
                    // part's palette, and the first part is drawn in palette 7 without the 160
                    // shift unless the list is compactMenu.
                    if (partNo == 1 && disabled) {
                        sprites[72].setPalette(palette);
                        drawSprite(72, 10, x + offsetX, y + offsetY + 160);
                    } else if (partNo != 0 || !disabled || listItems == compactMenu) {
                        drawSprite(sprite, frame, x + offsetX, y + offsetY + 160);
                    } else {
                        sprites[sprite].setPalette(7);
                        drawSprite(sprite, frame, x + offsetX, y + offsetY);
                    }
                    // Frames 17, 18 and 19 of sprite 72 on an enabled item get a value and a trend
                    // arrow drawn 10 and 25 pixels to their left.
                    if (72 == sprite && !disabled) {
                        if (17 == frame) {
                            // The total score replaces the [V] marker of text 1515, the same text
                            // renderScreen cases 0 and 2 build.
                            int totalScore = StageLoader.totalScore();
                            String scoreText = replaceFirst(decodeString(1515), "[V]", new StringBuffer().append("").append(totalScore).toString());
                            drawText(scoreText, (x - 10), y + 160, 20497, 0);
                            int trendFrame = scoreTrendFrame();
                            // The arrow shows only while the matching choiceSelected flag is set.
                            if (choiceSelected[0]) {
                                drawSprite(108, trendFrame, ((x - 35) + 10), y + 160);
                            }
                        }
                        if (18 == frame) {
                            // saveData[84] is a count that starts at 1; 0 means nothing is stored
                            // and prints ?, otherwise the value at saveData[94 + count - 1] is
                            // shown, so count 3 reads saveData[96].
                            int slot = saveData[84];
                            if (slot > 0) {
                                slot = saveData[84] - 1;
                            }
                            byte value = saveData[slot + 94];
                            if (saveData[84] == 0) {
                                drawText("?", (x - 10), y + 160, 20497, 0);
                            } else {
                                drawText(new StringBuffer().append("").append(value).append('&').toString(), (x - 10), y + 160, 20497, 0);
                                int arrowFrame = 4;
                                // The arrow frame compares the value with saveData[396]: 6 when
                                // lower, 5 when higher and 4 when equal.
                                if (value < saveData[396]) {
                                    arrowFrame = 6;
                                }
                                if (value > saveData[396]) {
                                    arrowFrame = 5;
                                }
                                if (choiceSelected[1]) {
                                    drawSprite(108, arrowFrame, ((x - 35) + 10), y + 160);
                                }
                            }
                        }
                        if (19 == frame) {
                            // The same read as for frame 18, with count saveData[85], values from
                            // saveData[86] and the comparison value saveData[397].
                            int slot = saveData[85];
                            if (slot > 0) {
                                slot = saveData[85] - 1;
                            }
                            byte value = saveData[slot + 86];
                            if (saveData[85] == 0) {
                                drawText("?", (x - 10), y + 160, 20497, 0);
                            } else {
                                int arrowFrame = 4;
                                if (value < saveData[397]) {
                                    arrowFrame = 6;
                                }
                                if (value > saveData[397]) {
                                    arrowFrame = 5;
                                }
                                if (choiceSelected[2]) {
                                    drawSprite(108, arrowFrame, ((x - 35) + 10), y + 160);
                                }
                                // Unlike the frame-18 value, this one is drawn after its arrow and
                                // without the & suffix.
                                drawText(new StringBuffer().append("").append(value).toString(), (x - 10), y + 160, 20497, 0);
                            }
                        }
                    }
                }
            } else if (kind == 4) {
                int textId = listItems[index][pos + 1];
                int textStyle = listItems[index][pos + 2];
                int textOffsetY = listItems[index][pos + 3];
                pos += 4;
                // In state 41 under main mode 1, text ids 38, 82 and 83 are swapped for 1437, 1438
                // and 1439.
                if (keyCode == 41 && mainMode == 1) {
                    if (textId == 38) {
                        textId = 1437;
                    } else if (textId == 82) {
                        textId = 1438;
                    } else if (textId == 83) {
                        textId = 1439;
                    }
                }
                // Ids 61 to 63 show their text only in main modes 0, 2 and 3; in any other mode
                // the literal -1 is drawn.
                if (textId >= 61 && textId <= 63) {
                    String text = "-1";
                    if (mainMode != 0 && mainMode != 3) {
                        if (mainMode == 2) {
                            text = decodeString(textId);
                        }
                    } else {
                        text = decodeString(textId);
                    }
                    drawText(text, x, y + textOffsetY + offsetY + 160, textStyle, 0);
                } else {
                    String text = new StringBuffer().append(decodeString(textId)).append(" ").toString();
                    // Ids 284 and 283 get string 288 or 289 appended, chosen by musicOn and
                    // soundEffectsOn.
                    if (textId == 284) {
                        text = new StringBuffer().append(text).append(decodeString(musicOn ? 288 : 289)).toString();
                    }
                    if (textId == 283) {
                        text = new StringBuffer().append(text).append(decodeString(soundEffectsOn ? 288 : 289)).toString();
                    }
                    // The x shift is -7 in state 2 and 2 elsewhere; states 13, 67 and 51 add their
                    // own offsets, states 5, 41, 46 and 4 drop the text 100 pixels lower, and the
                    // rest use y + 60.
                    int shiftX = keyCode == 2 ? -7 : 2;
                    if (keyCode == 13) {
                        drawText(text, x + shiftX + 40, y + textOffsetY + offsetY + 60, textStyle, 0);
                    } else if (keyCode == 67) {
                        drawText(text, x + shiftX + 50, y + textOffsetY + offsetY + 60 + 100, textStyle, 0);
                    } else if (keyCode == 51) {
                        drawText(text, x + shiftX + 50, y + textOffsetY + offsetY + 60 + 50, textStyle, 0);
                    } else if (keyCode != 5 && keyCode != 41 && keyCode != 46 && keyCode != 4) {
                        drawText(text, x + shiftX, y + textOffsetY + offsetY + 60, textStyle, 0);
                    } else {
                        drawText(text, x + shiftX, y + textOffsetY + offsetY + 60 + 100, textStyle, 0);
                    }
                }
                // In row mode a disabled text item also gets frame 56 of sprite 111 at
                // cursorOffsetX.
                if (listItems[index][2] == 0 && itemSpacing == 0) {
                    drawSprite(111, 56, cursorOffsetX + x, y + 60);
                }
                // Text 40 shows an animated hint from sprite 112 while saveData[690] is 0 and
                // hideHints is clear.
                if (textId == 40 && saveData[690] == 0) {
                    int hintX = 146 + slideOffset;
                    if (!hideHints) {
                        drawSpriteFrame(112, 7, getScreenFrames(), hintX, y + 60);
                    }
                }
            } else if (kind == 1) {
                int shape = listItems[index][pos + 2];
                int colorIndex = listItems[index][pos + 3];
                if (disabled) {
                    colorIndex = 7;
                }
                // hotspotRects holds four ints per shape: width, height, style and a rounded flag
                // of 1.
                int width = hotspotRects[shape << 2];
                int height = hotspotRects[(shape << 2) + 1];
                int style = hotspotRects[(shape << 2) + 2];
                int growX = 0;
                int growY = 0;
                boolean rounded = hotspotRects[(shape << 2) + 3] == 1;
                // Style 1 draws a plain button, style 2 a pulsing button with a gradient over it,
                // and any other style draws nothing.
                switch (style) {
                    case 1:
                        int shiftX = 0;
                        int drawWidth = width;
                        int drawHeight = height;
                        // the selected button pulses
                        if (selected && listActive && !pulseDisabled) {
                            // animTick / 2 % 4 is zero one frame pair in four, so the selected
                            // button grows 10 by 8 pixels in short pulses.
                            if (((animTick / 2) % 4) == 0) {
                                growX = 10;
                                growY = 8;
                            } else {
                                growX = 0;
                                growY = 0;
                            }
                        }
                        // Shapes 0 to 2 have fixed left shifts; a selected item in an active list
                        // moves right for shapes 1 and 2, while shape 0 widens by 6 whenever
                        // selected.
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
                        // As with text parts, states 13, 67 and 51 add their own offsets; the
                        // default case also widens the button by 20.
                        if (keyCode == 13) {
                            drawButton(graphics, colorIndex, buttonColors, ((x + offsetX) + shiftX) - (growX / 2) + 40, ((y + offsetY) - (drawHeight / 2)) - (growY / 2) + 60, drawWidth + growX, drawHeight + growY, rounded);
                            break;
                        } else if (keyCode == 67) {
                            drawButton(graphics, colorIndex, buttonColors, ((x + offsetX) + shiftX) - (growX / 2) + 50, (((y + offsetY) - (drawHeight / 2)) - (growY / 2)) + 60 + 100, drawWidth + growX, drawHeight + growY, rounded);
                            break;
                        } else if (keyCode == 51) {
                            drawButton(graphics, colorIndex, buttonColors, (x + offsetX + 50 + shiftX) - (growX / 2), ((y + offsetY) - (drawHeight / 2)) - (growY / 2) + 60 + 50, drawWidth + growX, drawHeight + growY, rounded);
                            break;
                        } else {
                            drawButton(graphics, colorIndex, buttonColors, ((x + offsetX) + shiftX) - (growX / 2), ((y + offsetY) - (drawHeight / 2)) - (growY / 2) + 60, drawWidth + growX + 20, drawHeight + growY, rounded);
                            break;
                        }
                    case 2:
                        int pulseX = 0;
                        int pulseY = 0;
                        // Style 2 pulses only while the list is at rest (scrollOffset 0), using
                        // the same animTick pattern as style 1.
                        if (scrollOffset == 0 && selected) {
                            if (((animTick / 2) % 4) == 0) {
                                pulseX = 10;
                                pulseY = 8;
                            } else {
                                pulseX = 0;
                                pulseY = 0;
                            }
                        }
                        // The button is drawn with palette and then overlaid with a 16-band
                        // gradient inset 4 pixels top and bottom, running between the colour set's
                        // second and third colours.
                        drawButton(graphics, colorIndex, palette, ((x + offsetX) - (pulseX / 2)), ((y + offsetY) - (pulseY / 2)) + 160, width + pulseX, height + pulseY, rounded);
                        fillGradient(graphics, (((x + offsetX) - (pulseX / 2)) + 1), ((y + offsetY) - (pulseY / 2)) + 4 + 160, (width + pulseX) - 1, (height + pulseY) - 8, 16, palette[(colorIndex * 3) + 1], palette[(colorIndex * 3) + 2], 0);
                        break;
                    default:
                        break;
                }
                // Kind 1 advances four ints like the others, so every part occupies four columns.
                pos += 4;
            } else {
                pos += 4;
            }
            // partNo counts parts so the disabled-item rules can tell the first part from the
            // second.
            partNo++;
        } while (pos <= listItems[index].length - 1);
    }

    public static void drawAll() {
        // Row mode: each entry's position is a y offset below originY, and x is originX shifted by
        // slideOffset.
        if (itemSpacing == 0) {
            layout();
            // Entries are drawn last to first, so the first laid-out entry, the selection in
            // carousel and linear modes, is painted on top.
            for (int slot = entryCount - 1; slot >= 0; slot--) {
                int entryIndex = entries[slot << 1];
                int entryY = originY + entries[(slot << 1) + 1];
                int entryX = originX;
                // Only the selected row of an active list gets the pulsing value, 4352 plus the
                // scaled sine of the frame count; scale only decides whether the cell is drawn.
                int scale = 4096;
                // Only the selection at rest counts as current, so it is drawn without its
                // highlight while a scroll is under way.
                boolean current = scrollOffset == 0 && entryIndex == selectedEntry;
                if (current && listActive) {
                    scale = 4352 + MathUtil.fromFixed(MathUtil.sin(174762 * getScreenFrames()) << 8);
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
                // Linear mode maps positions onto a line: total is the whole list's span, y rises
                // with larger positions and x moves right by a share of span.
                int total = listItems.length * itemSpacing;
                // For example 10 items at spacing 65536 give total 655360, so position 65536 with
                // extent 200 sits 20 pixels above originY.
                int entryY = originY - entryPos * listExtent / total;
                int span = visibleCount * listExtent >> 12;
                int entryX = originX + entryPos * span / total;
                int alpha = 255;
                if (fadeEnabled) {
                    // Alpha falls linearly from 255 at position 0 to minAlpha at ±524288; minAlpha
                    // 55 at position 262144 gives 155.
                    alpha = minAlpha + (524288 - Math.abs(entryPos)) * (255 - minAlpha) / 524288;
                }
                // ratio is the share of total left beyond the position, treated as a 4096-based
                // fraction when scaling between minScale and maxScale.
                int ratio = MathUtil.divide(total - entryPos, total);
                int scale = minScale + ratio * scaleRange / 4096;
                // Mirroring reflects x across 320.
                if (mirrored) {
                    entryX = 320 - entryX;
                }
                int wobble = 0;
                // In this mode the first laid-out entry, the selection, is current when at rest.
                boolean current = scrollOffset == 0 && slot == 0;
                if (current) {
                    scale = 4352 + MathUtil.fromFixed(MathUtil.sin(174762 * getScreenFrames()) << 8);
                    if (fadeEnabled) {
                        wobble = MathUtil.fromFixed(MathUtil.cos(87381 * getScreenFrames()) << 3);
                    }
                }
                // Entries with a non-positive scale or a negative alpha are skipped.
                if (scale > 0 && alpha >= 0) {
                    drawCell(entryIndex, entryX + wobble, entryY, current);
                }
            }
            return;
        }
        // Carousel mode: positions whose magnitude lies between 524288 and 1048576 clamp to
        // ±524288 for y, so the far items gather at the two ends.
        layout();
        for (int slot = entryCount - 1; slot >= 0; slot--) {
            int entryIndex = entries[slot << 1];
            int entryPos = entries[(slot << 1) + 1];
            int clampedPos = entryPos;
            if (entryPos > 524288 && entryPos < 1048576) {
                clampedPos = 524288;
            }
            if (entryPos < -524288 && entryPos > -1048576) {
                clampedPos = -524288;
            }
            // y spreads up to listExtent above and below originY, and the indent is largest at the
            // centre, so the selection juts out and side items curve back.
            int entryY = originY + clampedPos * listExtent / 524288;
            // wave is the sine of the unclamped position and sets the scale between minScale and
            // maxScale.
            int wave = MathUtil.sin(entryPos);
            int span = visibleCount * listExtent >> 12;
            int indent = (524288 - Math.abs(entryPos)) * span / 524288;
            int entryX = originX + indent;
            int alpha = 255;
            // In state 5 alpha stays 255; in every other state it fades as in linear mode,
            // whatever fadeEnabled says.
            if (keyCode != 5) {
                alpha = minAlpha + (524288 - Math.abs(entryPos)) * (255 - minAlpha) / 524288;
            }
            int scale = minScale + MathUtil.fromFixed(wave * scaleRange);
            if (mirrored) {
                entryX = 320 - entryX;
            }
            int wobble = 0;
            boolean current = scrollOffset == 0 && slot == 0;
            if (current) {
                scale = 4352 + MathUtil.fromFixed(MathUtil.sin(174762 * getScreenFrames()) << 8);
                if (fadeEnabled) {
                    wobble = MathUtil.fromFixed(MathUtil.cos(87381 * getScreenFrames()) << 3);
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
    public static int updateList() {
        // While the list slides in, with slideOffset below 0 and no transition running, input is
        // ignored and 0 is returned.
        boolean sliding = false;
        if (listItems != null && transitionState == 0 && slideOffset < 0) {
            sliding = true;
        }
        if (sliding) {
            return 0;
        }
        int result = 0;
        // Row mode steps straight to the next shown item; linear and carousel modes animate the
        // step through scrollOffset instead.
        if (itemSpacing == 0) {
            int wrapped = 0;
            // Widgets 204 and 206 step like the next key, 203 and 205 like the previous key.
            if (wasKeyJustPressed(8200) || touchedWidget != null && (touchedWidget.id == 204 || touchedWidget.id == 206)) {
                touchedWidget = null;
                action204Down = action206Down = false;
                // Pressing next on the last item jumps to the first shown one and reports the wrap;
                // otherwise hidden items are skipped.
                if (selectedEntry >= listItems.length - 1) {
                    selectedEntry = 0;
                    while (listItems[selectedEntry][1] == 0) {
                        selectedEntry++;
                    }
                    wrapped = 1;
                    playSoundEffect(20);
                } else {
                    do {
                        // The do/while skips hidden items and wraps through 0 if every later item
                        // is hidden.
                        selectedEntry = (selectedEntry + 1) % listItems.length;
                    } while (listItems[selectedEntry][1] == 0);
                    playSoundEffect(20);
                }
                menuChanged = 1;
            }
            if (wasKeyJustPressed(130) || touchedWidget != null && (touchedWidget.id == 203 || touchedWidget.id == 205)) {
                touchedWidget = null;
                action203Down = action205Down = false;
                // Stepping back from the first item jumps to the last item and reports -1.
                if (selectedEntry <= 0) {
                    selectedEntry = listItems.length - 1;
                    wrapped = -1;
                    playSoundEffect(20);
                } else {
                    do {
                        selectedEntry = (selectedEntry - 1 + listItems.length) % listItems.length;
                    } while (listItems[selectedEntry][1] == 0);
                    playSoundEffect(20);
                }
                menuChanged = 1;
            }
            // Written back on every call, so the caller's parameter array tracks the selection.
            listParams[9] = selectedEntry;
            // The confirm sound plays for an enabled item picked by key mask 263184 or a released
            // touch on a widget below 202; the main menu's first entry stays silent while
            // soundEffectsOn is false.
            if ((wasKeyJustPressed(263184) || touchReleased && touchedWidget != null && touchedWidget.id < 202 && touchActive)
                    && listItems[selectedEntry][2] != 0 && (listItems != mainMenuItems || selectedEntry != 0 || soundEffectsOn)
                    && (listItems[selectedEntry][2] != 0 || 0 != selectedEntry || 1 != selectedEntry)) {
                playSoundEffect(25);
            }
            return wrapped;
        }
        // A new step starts only when no scroll is in flight, so presses during the animation are
        // dropped.
        if (scrollDirection == 0) {
            if (wasKeyJustPressed(8200) || (touchedWidget != null && touchedWidget.id == 204)) {
                touchedWidget = null;
                touchActive = false;
                nextButtonHeld = false;
                scrollDirection = 1;
                // Without wrap, next on the last item and previous on the first are refused and
                // make no sound.
                if (noWrap && selectedEntry >= listItems.length - 1) {
                    scrollDirection = 0;
                } else {
                    playSoundEffect(20);
                }
            }
            if (wasKeyJustPressed(130) || (touchedWidget != null && touchedWidget.id == 203)) {
                touchedWidget = null;
                touchActive = false;
                prevButtonHeld = false;
                scrollDirection = -1;
                if (noWrap && selectedEntry <= 0) {
                    scrollDirection = 0;
                } else {
                    playSoundEffect(20);
                }
            }
        }
        if (scrollDirection != 0) {
            // Each call moves scrollOffset 58254 against the direction; once it reaches one
            // spacing it snaps back to 0 and the selection changes, so with spacing 65536 a step
            // takes two calls.
            scrollOffset -= 58254 * scrollDirection;
            if (Math.abs(scrollOffset) >= itemSpacing) {
                scrollOffset = 0;
                onScrollStep();
                if (scrollDirection == 1) {
                    // result reports crossing the end: 1 when stepping forward off the last item,
                    // -1 when stepping back off the first.
                    if (selectedEntry >= listItems.length - 1) {
                        result = 1;
                    }
                    if (noWrap) {
                        selectedEntry = Math.min(selectedEntry + 1, listItems.length - 1);
                    } else {
                        selectedEntry = (selectedEntry + 1) % listItems.length;
                    }
                } else {
                    if (selectedEntry <= 0) {
                        result = -1;
                    }
                    if (noWrap) {
                        selectedEntry = Math.max(selectedEntry - 1, 0);
                    } else {
                        selectedEntry = (selectedEntry - 1 + listItems.length) % listItems.length;
                    }
                }
                listParams[9] = selectedEntry;
                scrollDirection = 0;
                onSelectionChanged();
            }
        }
        // Confirm in these modes also accepts a released touch on widget 207, and clearing
        // touchReleased makes one release confirm only once.
        if (wasKeyJustPressed(263184) && listItems[selectedEntry][2] != 0 || (touchReleased && listItems[selectedEntry][2] != 0 && touchedWidget != null && touchedWidget.id == 207)) {
            touchReleased = false;
            playSoundEffect(25);
        }
        return result;
    }

/**
 * Runs the one-time setup for keyCode; each case prepares its screen and returns, and any
 * state without a case is a no-op.
 */
    /* Screen setup handler, run for the current state */
    public static void setupScreen() {
        switch (keyCode) {
            case 0:
                // Case 0 is the loading state: loadTarget picks what is loaded here (1, 2 and 4),
                // and handleStateExit case 0 then picks the next screen from the same value.
                clearScreenState();
                screenReady = false;
                // featureMasks is zeroed before loadTarget is stored in slot 1, so that value
                // survives.
                for (int i = 0; i < featureMasks.length; i ++) featureMasks[i] = 0;
                resetView(0,0,320,480,true,false,false);
                if (effectsEnabled) drawCell(0,0,0, false);
                
                featureMasks[1] = loadTarget;
                
                if (loadTarget == 1) {
                    if (saveData[692] == 0) {
                        // pick the language from the device locale
                        String language = System.getProperty("microedition.locale").substring(0, 2);
                        int i=0;
                        int size = labels.length;

                        int languageIndex = 0;
                        // Each labels entry is searched with indexOf, so a label containing the
                        // two-letter code anywhere matches, and the first match wins.
                        for (i = 0; i<size; i++)
                        {
                                if (labels[i].indexOf(language)>= 0) {
                                        languageIndex = i;
                                        break;
                                }
                        }
                        
                        // i equals size only when the loop ran to the end without a match;
                        // languageIndex then stays 0, so the first language is the fallback.
                        if (i==size) {
                            System.out.println("No Lang detect");
                            languageNotDetected = true;
                        }
                        languageId = languageIndex;
                    } else {
                        // Once saveData[692] is nonzero the stored language in saveData[693] is
                        // used instead of the locale.
                        languageId = saveData[693];
                    }
                    
                    try {
                        // Record 139 is loaded with any exception ignored, so loading continues
                        // whatever it throws.
                        loadRecord(139);
                    } catch (Exception ex) { /* ignore */ }
                    
                    // Each call sets one bit through setBitFlags; bits 0 and 1 land in
                    // featureMasks[2].
                    setBitFlags(new int[] {0});
                    setBitFlags(new int[] {1});
                }
                
                if (loadTarget == 4) {
                    // gameType is the second value of the level's pair in levelScreenTypes, and
                    // featureMasks[3] holds only that one bit, taken modulo 32.
                    featureMasks[3] =  (1<<((gameType = levelScreenTypes[(levelId<<1)+1])%32));

                    backgroundReady  = false;
                    clearTimers();
                    
                    frameCounter = 0;
                    // The index from getModeIndex picks both the record, track + 186, and the
                    // sound track that starts playing.
                    int track = getModeIndex();
                    try {
                        loadRecord(track + 188 - 2);
                    } catch (Exception ex) { /* ignore */ }
                    playSoundTrack(track, 0);
                }
                
                if (loadTarget == 2) {
                    setBitFlags(new int[] {1});
                    // Sprites 10 and 1 are dropped on the way back to the menus.
                    sprites[10] = null;
                    sprites[1] = null;
                } 

                // loadTotal 100 and loadStep -2 feed the progress bar width in renderScreen case
                // 0.
                loadTotal = 100; loadStep = -2;
                resetScreen();
                
                clearWidgets();
                // The two touch zones use ids 516 and 2049, the ids updateScroller reads to page
                // back and forward.
                addWidget(100, 80, 50, 220, 516, false);
                addWidget(220, 80, 50, 220, 2049, false);
            return;

            case 1:
                System.out.println("Game2.On_Logo_Active()+++++++++");
            return;

            case 2:
                startGame();
            return;

            case 3:
                playSoundTrack(0,0);
            return;

            case 4:
                // Each category row takes the category in column 8 and that category's three icon
                // values for its level in columns 10, 11 and 14.
                for (int i = 0;i < categoryItems.length;i ++) {
                    categoryItems[i][8]  = currentCategory;
                    // Each level takes three consecutive entries of categoryIcons for the category.
                    categoryItems[i][10] = categoryIcons[currentCategory][i*3];
                    categoryItems[i][11] = categoryIcons[currentCategory][i*3+1];
                    categoryItems[i][14] = categoryIcons[currentCategory][i*3+2];
                }
                
                // reset after load zeroes selectedEntry and lays the list out; categoryState[9] is
                // cleared too, so the next load also starts at the top.
                load(categoryItems, categoryState);
                reset();
                selectedItem = 0;
                categoryState[9] = 0;
                
                // The enabled flag (column 2) of the first five rows comes from isUnlocked, five
                // levels per category.
                for (int i = 0;i < 5;i ++)
                    categoryItems[i][2] = isUnlocked(currentCategory*5+i) ? 1:0;

                menuAnimating = false;
            return;

            case 5:
                load(stageItems, stageState);
                reset();
                gameMode = 0;
                stageState[9] = 0;
                clearWidgets();
                
                showMainMenu();
            return;

            case 6: {
                optionCursor = 0;
                load(difficultyItems, difficultyState);
                reset();
                int categoryIndex = currentCategory;
                // Main modes 2 and 3 use categories 5 and 6 instead of the current one, and column
                // 8 of every row takes the result.
                if (mainMode == 2) categoryIndex = 5;
                if (mainMode == 3) categoryIndex = 6;
                for (int i = 0;i < difficultyItems.length;i ++) difficultyItems[i][8] = categoryIndex;
                lastGameMode = categoryIndex;
                difficultyState[9] = 0;
                showLevelDescription();

                menuAnimating = false;
            return;
            }
            
            case 7:
                GameScreens.resetInput();
                widgetsDirty = true;
            return;
            
            case 8:
                // Fresh pools are created on each entry, and handleStateExit case 8 sets both back
                // to null.
                spriteSheetA = new ObjectPool(2,16,0);
                spriteSheetB = new ObjectPool(1,16,1);
                
                // tileGrid is 5 by 6 and is filled by buildTileGrid for the current level.
                tileGrid = new SpriteActor[5][6];
                GameScreens.buildTileGrid(levelIndex);
            return;
            
            case 9:
                // Case 9 is the sum round: levelConfigs must come from dataCache[0] before
                // startRound reads its row.
                levelConfigs = (byte[][])dataCache[0];
                
                spriteSheetA = new ObjectPool(3, 6, 0);
                startRound();
                
                layoutSlotWidgets();
                gameMode = 2;
                // spriteSheetC is created after startRound, which works only with spriteSheetA;
                // drawRoundInfo refreshes it.
                spriteSheetC = new ObjectPool(1,8,2);
                
                countdown = 30;
                
                elapsedTime = 0L;
                // pendingEvents starts empty on each entry.
                pendingEvents = new Vector<>();
            return;
            
            case 10:
                if (needsReset) clearScreenState();
                
                scrollOffset = 0;
                // pathIndex is -1 while resetScreen runs and 0 afterwards; sprite 6 takes the
                // selected list entry as its palette.
                pathIndex = -1; pathActive = true; resetScreen();
                sprites[6].setPalette(selectedEntry);

                pathIndex = 0;
                
                beginPlay(); raceFinished = false;
            return;
            
            case 11:
                GameScreens.updateRound();
            return;
            
            case 12: {
                stopPlayer(31);
                ratingScreenSeen = false;
                bonusAwarded = false;
                
                // With no hits the accuracy is 0 and the division is skipped; when correctCount is
                // positive the denominator is at least 1.
                if (correctCount == 0) {
                    accuracy = 0;
                } else {
                    // For example 8 right and 2 wrong give 80.
                    accuracy = correctCount*100/(correctCount + wrongCount);
                }
                // bestStreak keeps the longest combo seen in the session.
                if(currentCombo > bestStreak)
                    bestStreak = currentCombo;
                
                // Speed rating, comments and rank are computed in that order, and rank is read
                // just below.
                StageLoader.computeSpeedRating();
                StageLoader.computeComments();
                StageLoader.computeRank();
                
                // roundScores is created lazily with 5 slots, one for each game of a test
                // (progressIndex 0..4).
                if (roundScores == null) {
                    roundScores = new byte[5];
                }
                // The session's rank from computeRank, 0 (best) to 6.
                roundScores[progressIndex] = (byte)rank;
                
                int sessionScore = roundScore;
                int scoreBand = 0; timeRank = 13;
                
                // rank the session score
                if (sessionScore <= 1000) {
                    // The checks run from widest to narrowest band, so the last one passed wins: a
                    // score of 350 passes the 1000, 800, 600 and 400 checks and ends in band 4
                    // with timeRank 7.
                    scoreBand = 1; timeRank = 13;
                }
                if (sessionScore <= 800)  {
                    scoreBand = 2; timeRank = 11;
                }
                if (sessionScore <= 600)  {
                    scoreBand = 3; timeRank = 9;
                }
                if (sessionScore <= 400)  {
                    scoreBand = 4; timeRank = 7;
                }
                if (sessionScore <= 200)  {
                    scoreBand = 5; timeRank = 5;
                }
                if (sessionScore <= 100)  {
                    scoreBand = 6; timeRank = 3;
                }
                
                if (mainMode == 1 && menuType == 0) {
                    // On the first run the rating only grows, by difficulty × 10 / 3 with no
                    // clamp, so difficulty 6 adds 20.
                    if(isFirstRun()) {
                        chartValues[currentCategory] += difficulty * 10 / 3;
                    } 
                    else {
                        // move the rating towards the session score
                        if (sessionScore > 1000) {
                            // A score above 1000 adds the full 60 without comparing against an
                            // expected score.
                            chartValues[currentCategory] += 60;
                        } else {
                            // Maps the 0..1000 rating onto an expected score of 200..500, so a
                            // rating of 1000 expects 500 and a rating of 0 expects 200.
                            int expectedScore = 200 + chartValues[currentCategory]*300/1000;
                            // Skipping equality leaves the rating unchanged when the score matches
                            // exactly.
                            if (sessionScore != expectedScore) {
                                int ratingChange = 0;
                                // A score below expectedScore lowers the rating by up to 30 (at
                                // score 0); above adds up to 60 (at 1000). With rating 500,
                                // expectedScore is 350, so a score of 175 gives -15 and 675 gives
                                // +30.
                                if (sessionScore < expectedScore) ratingChange = ((sessionScore - expectedScore)*30/(expectedScore));
                                if (sessionScore > expectedScore) ratingChange = ((sessionScore - expectedScore)*60/(1000 - expectedScore));
                                chartValues[currentCategory] += ratingChange; 
                            }
                        }
                        // The rating is clamped to 0..1000 so expectedScore stays within 200..500
                        // and the divisors expectedScore and 1000 - expectedScore never reach
                        // zero.
                        if (chartValues[currentCategory] > 1000) chartValues[currentCategory] = 1000;
                        if (chartValues[currentCategory] < 0) chartValues[currentCategory] = 0;
                    }
                }
                // The mode's track stops and sound 33 plays.
                stopPlayer(getModeIndex());
                playSoundEffect(33);
                
                if (mainMode == 1) {
                    // Stars run the other way from rank: 6 for rank 0 (best) down to 0 for rank 6.
                    roundStars[progressIndex] = 6 - rank;
                    
                    // Category of a new lowest score depends on playMode: the category in mode 0,
                    // otherwise the selected item.
                    if (roundScore < bestTime) {
                        bestTime = roundScore;
                        if (menuType == 0) bestTimeCategory = currentCategory;
                        else bestTimeCategory = selectedItem;
                    }
                    // worstTime always records currentCategory, whatever the menu type.
                    if (roundScore > worstTime) {
                        worstTime = roundScore;
                        worstTimeCategory = currentCategory;
                    }
                }
                
                resultTimer = 0L;
            return;
            }

            case 13:
                GameScreens.setupMenu();
            return;
            
            case 14:
                hitTotal = 0;
                spriteSheetA = new ObjectPool(6,128,0);
                
                GameScreens.setupRace(levelIndex);
                
                scrollY = -30;
                layoutPlayerWidgets();
            return;
            
            case 15:
                roundTable = (int[][])dataCache[2];
                createButtons();
                
                spriteSheetA = new ObjectPool(4,4,0);
                
                GameScreens.setupRound();
            return;
            
            case 16:
                bonusTable = (int[][])dataCache[4];
                spriteSheetA = new ObjectPool(7,20,0);
                
                previousPick = -1;
                
                GameScreens.startTimedRound();
                layoutPlayerWidgets();
            return;
                
            case 17:
                spriteSheetA = new ObjectPool(1,6,0);
                GameScreens.loadPuzzleLayout(levelIndex);
                
                layoutPlayerWidgets();
            return;
                
            case 18:
                spriteSheetA = new ObjectPool(1,256,0);
                if(mainMode == 2 || (mainMode == 1 && menuType == 1))
                    spriteSheetB = new ObjectPool(13, 4, 0);
                GameScreens.loadBlockLayout(levelIndex);
            return;
            
            case 19:
                orderTable = (int[][])dataCache[7];
                spriteSheetA = new ObjectPool(10,10,0);
                GameScreens.setupOrder();
                spriteSheetC = new ObjectPool(1, 10, 2);
            return;
            
            case 20:
                pairMode = mainMode == 2 || (mainMode == 1 && menuType == 1);
                spriteSheetA = new ObjectPool(1,32,0);
                StageLoader.setupStage(levelIndex);
            return;
            
            case 21:
                hitTotal = 0;
                slotLevels = (int[][])dataCache[9];
                createCrossButtons();
                spriteSheetA = new ObjectPool(9, 5, 0);
                
                StageLoader.resetSlots();
            return;
            
            case 22:
                StageLoader.createSprites();
            return;
            
            case 23:
                seriesLevels = (int[][])dataCache[10];
                inputLocked = false;
                
                StageLoader.buildOperations();
                
                hitTotal = 0;
                countdown = 30;
                
                layoutKeypadWidgets();
                
                addWidget(275, 450, 45, 30, 202, false);
            return;
                
            case 24:
                loadData();
            return;

            case 25:
                ratingScreenSeen = false;
                bonusAwarded = false;
                
                StageLoader.computeSpeedRating();
                StageLoader.computeComments();
                StageLoader.computeRank();
                
                // show the result banner
                if (rank == 0) {
                    showBanner(311, 0, 40);
                } else {
                    // Three banner variants per rank, picked at random: rank 1 uses 312..314,
                    // rank 2 315..317, up to rank 6 327..329.
                    showBanner(312+(rank-1)*3 + MathUtil.randomRange(0,2), 0, 40);
                }
                
                resetScreen();
                resultTimer = 0L;
                
                clearWidgets();
                addWidget(125, 230, 100, 70, 2049,false);
                addWidget(0, 230, 100, 70, 516,false);
            return;
            
            case 26:
                StageLoader.buildPuzzle(levelIndex);
            return;
            
            case 27:
                memoryLevels = (int[][])dataCache[12];
                inputLocked = false;
                StageLoader.setupMissingWord();
                layoutChoiceWidgets();
            return;
            
            case 28:
                StageLoader.loadGrid(levelIndex);
            return;
            
            case 29:
                StageLoader.loadShapes();
            return;
            
            case 30:
                cardLevels = (int[][])dataCache[17];
                inputLocked = false;
                StageLoader.dealCards();
                layoutPlayerSlots();
            return;
            
            case 31:
            return;
            
            case 32:
                StageLoader.setupMaze();
            return;
            
            case 33:
                StageLoader.loadPuzzleLevel(levelIndex);
                layoutPuzzleWidgets();
            return;
            
            case 34:
                wordLevels = (int[][])dataCache[28];
                inputLocked = false;
                StageLoader.setupWordList();
            return;
            
            case 35:
                scrambleLevels = (int[][])dataCache[20];
                inputLocked = false;
                StageLoader.setupScramble();
            return;
            
            case 36:
                GameLogic.setupLevel(difficulty);
                layoutPlayerWidgets();
            return;
            
            case 37:
                stageParams = (int[][])dataCache[23];
                targetPositions = new int[2][2];
                resetPlayfield();
            return;
            
            case 38:
                initBoard();
                layoutColumnWidgets();
            return;
            
            case 39:
                boardSizes = (int[][])dataCache[25];
                GameLogic.initBoard();
            return;
            
            case 40:
                // Dialog 67 (the sound question) starts on the first choice; any other on the second.
                if (messageId == 67) {
                    highlightedItem = 0;
                } else {
                    highlightedItem = 1;
                }
                resetScreen();
                clearWidgets();
                addWidget(98, 119, 130, 40, 0, false);
                addWidget(98, 159, 130, 40, 1, false);
                menuAnimating = false;
                menuRefresh = true;
            return;
            
            case 41:
                GameLogic.initSlotMenu();
            return;
            
            case 42:
                GameLogic.initAchievementMenu();
            return;
            
            case 43:
                GameLogic.initHelpMenu();
            return;
            
            case 44:
                // Case 44 shows banner 305 + total / 20 and stores a new record in saveData[403]
                // when total / 5 beats it; a total of 60 gives banner 308 and record 12.
                coinsEarned = 0;
                resultTimer = 0L;
                gameMode = 1;
                // timeLeft is timeLimitSeconds times 10.
                timeLeft = timeLimitSeconds * 10;
                startTime = System.currentTimeMillis();
                currentCategory = 0;
                showBanner(305 + StageLoader.totalScore() / 20, 0, 0);
                setRatingAnim(StageLoader.totalScore());
                updateHighScores();
                rewardIndex = 0;
                saveData[400] = (byte) bestTimeCategory;
                newRecord = false;
                if (saveData[403] < StageLoader.totalScore() / 5) {
                    saveData[403] = (byte) (StageLoader.totalScore() / 5);
                    newRecord = true;
                }
                saveData[395] = (byte) targetLevel;
                // The record store is synced only after the first run.
                if (!isFirstRun()) {
                    syncRecordStore(true);
                }
                resultStep = 0;
                clearWidgets();
                addWidget(125, 230, 100, 70, 2049, false);
                addWidget(0, 230, 100, 70, 516, false);
            return;
            
            case 45:
                addWidget(125, 230, 100, 70, 2049, false);
                addWidget(0, 230, 100, 70, 516, false);
                resultTimer = 0L;
                currentCategory = 0;
                if (menuType == 2) {
                    gameMode = 0;
                    maxPercent = 70;
                    // Three rounds are summed and 18 is treated as the maximum, i.e. the best
                    // rank (0, 6 stars) in each.
                    int total = roundStars[0] + roundStars[1] + roundStars[2];
                    int value;
                    if (total == 0) {
                        value = 20;
                    } else if (total == 18) {
                        value = 70;
                    } else {
                        // For example a total of 9 stars gives 20 + 25 plus a random -1..1, so 44
                        // to 46, then clamped to 20..70.
                        value = 20 + total * 50 / 18 + MathUtil.randomRange(-1, 1);
                    }
                    if (value < 20) {
                        value = 20;
                    }
                    if (value > 70) {
                        value = 70;
                    }
                    percent = value;
                    // Its two numbers match the value base (86) and count (85) that drawCell reads
                    // for frame 19.
                    GameLogic.pushRecent(86, 85, (byte) percent);
                    if (percent == 20) {
                        showBanner(330, 0, 40);
                    } else {
                        // Banners from 331 step every 10 percent starting at 21: 21 to 30 give 331
                        // and 61 to 70 give 335.
                        showBanner(331 + (percent - 21) / 10, 0, 40);
                    }
                    setRatingAnim(percent);
                    saveData[402] = (byte) bestTimeCategory;
                    saveData[397] = (byte) targetLevel;
                } else {
                    gameMode = 1;
                    maxPercent = 100;
                    int total = roundStars[0] + roundStars[1] + roundStars[2];
                    int value;
                    if (total == 0) {
                        value = 0;
                    } else if (total == 18) {
                        value = 100;
                    } else {
                        // For example 12 stars give 66 plus a random -2..2.
                        value = total * 100 / 18 + MathUtil.randomRange(-2, 2);
                    }
                    if (value < 0) {
                        value = 0;
                    }
                    if (value > 100) {
                        value = 100;
                    }
                    percent = value;
                    // Its two numbers match the value base (94) and count (84) that drawCell reads
                    // for frame 18.
                    GameLogic.pushRecent(94, 84, (byte) percent);
                    int percentage = percent;
                    if (percentage == 0) {
                        showBanner(336, 0, 40);
                    } else if (percentage < 15) {
                        showBanner(337, 0, 40);
                    } else if (percentage < 30) {
                        showBanner(338, 0, 40);
                    } else if (percentage < 50) {
                        showBanner(339, 0, 40);
                    } else if (percentage < 60) {
                        showBanner(340, 0, 40);
                    } else if (percentage < 70) {
                        showBanner(341, 0, 40);
                    } else if (percentage < 80) {
                        showBanner(342, 0, 40);
                    } else if (percentage < 90) {
                        showBanner(343, 0, 40);
                    } else if (percentage < 100) {
                        showBanner(344, 0, 40);
                    } else {
                        showBanner(345, 0, 40);
                    }
                    setRatingAnim(percent);
                    saveData[401] = (byte) bestTimeCategory;
                    // saveData[396] and [397] are the values drawCell compares against when
                    // choosing the trend arrows.
                    saveData[396] = (byte) targetLevel;
                }
                syncRecordStore(true);
            return;
            
            case 46:
                load(bookMenuItems, bookMenuState);
                reset();
                bookMenuState[9] = 0;
                widgetsDirty = true;
            return;
            
            case 47:
            return;
            
            case 48:
                GameLogic.buildStatsMenu();
            return;
            
            case 49:
                moreScroll = 0;
                clearWidgets();
                
                showScrollText(0x230, 0, 70, 22, 225, 127, 80, 0x1000, 4);
                
                addWidget(50, -135, 110, 28, 205, false);
                addWidget(180, -135, 110, 28, 206,false);

                addWidget(125, 230, 100, 70, 2049,false);
                addWidget(0, 230, 100, 70, 516,false);

                addWidget(275, 450, 45, 30, 202, false);
                
                menuAnimating = false;
            return;
            
            case 50:
                load(mainMenuItems, mainMenuState);
                reset();
                
                mainMenuState[9] = 0;
                // The main menu's third entry is enabled only after the first run.
                mainMenuItems[2][2] = isFirstRun()?0:1;
                widgetsDirty = true; touchedWidget = null;
            return;
            
            case 51:
                addWidget(100, 52, 148, 34, 0, false);
                addWidget(100, 90, 148, 34, 1, false);
                
                addWidget(275, 450, 45, 30, 202, false);
                
                menuAnimating = false;
                load(memberMenuItems, memberMenuState);
                reset();
                
                memberMenuState[9] = 0;
                menuRefresh = true; touchedWidget = null;
            return;
            
            case 52:
                GameLogic.layoutMenu();
            return;
            
            case 53:
                clearWidgets();
                addWidget(18,85,150,40,203,true);
            return;
                
            case 54:
                GameLogic.initNameEntry();
            return;

            case 55:
                // When (saveData[394] & 2) is set, the earlier answer in saveData[382] preselects
                // the choice.
                if ((saveData[394] & 2) == 2) {
                    choiceSelect = saveData[382] == 0 ? 0 : 1;
                }
                showBanner(132, 0, 40);
                clearWidgets();
                addWidget(80, -100, 80, 80, 0, false);
                addWidget(180, -100, 80, 80, 1, false);
                addWidget(0, 450, 45, 30, 201, false);
                addWidget(275, 450, 45, 30, 202, false);
                menuAnimating = false;
            return;
            
            case 56:
                GameLogic.initOptionsScreen();
            return;
            
            case 57:
                GameLogic.initRandomMessage();
            return;
            
            case 58:
                messageState = 0;
                showScrollText(136, 0, 0, 25, 60, 130, 140, 0x1000, 7);
                clearWidgets();
                addWidget(125, 230, 100, 70, 2049,false);
                addWidget(0, 230, 100, 70, 516,false);
                addWidget(0, 450, 45, 30, 201, false);
            return;
            
            case 59:
                resultTimer = 0L;
                // The first banner and creditsMode 0 (the fifth-test notice) are used only when
                // saveData[327] is 5 in the daily test (menuType 0).
                if (saveData[327] == 5 && menuType == 0) {
                    creditsMode = 0;
                    showBanner(1512, 0, 40);
                } else {
                    showBanner(122, 0, 40);
                    creditsMode = 1;
                }
                addWidget(0, 450, 45, 30, 201, false);
            return;
            
            case 60:
                resetScreen();
                startTime = System.currentTimeMillis();
                showLevelDescription();
                clearTimers();
            return;
            
            case 61:
            return;
            
            case 62:
                loadMaze(levelIndex);
                layoutEdgeWidgets();
            return;
            
            case 63:
                levelLayout = (int[][])dataCache[26];
                initTiles();
                layoutTileKeypadWidgets();
            return;
            
            case 64:
                initScrollers();
                layoutPanelWidgets();
            return;
            
            case 65:
                initGrid();
                layoutDirectionWidgets();
            return;
            
            case 66:
                beginPlay();
            return;
            
            case 67:
                load(nextMenuItems, nextMenuState);
                reset();
                clearWidgets();
                // This resets pauseState, not nextMenuState, which was just loaded.
                pauseState[9] = 0;
                selectedEntry = 0;
                layoutNextMenuWidgets();
                menuRefresh = true;
            return;
            
            case 68:
                drawGameBoard();
            return;
            
            case 69:
                drawVersionInfo();
            return;
            
            case 70:
                saveProgress();
            return;
            
            case 71:
                startNewGame();
            return;
            
            case 72:
                releaseAll();
            return;
            
            case 73:
                layoutLanguageWidgets();
            break;

            default:
            break;
        }
    }

	
	// =====================================================================
	//  GAME RENDERING
	// =====================================================================

	/**
	 * Draw the current game state/screen. Dispatches by keyCode.
	 */
	public static void renderScreen() {
		int i1;
		int k1;
		int j2;
		switch (keyCode) {

		// ---- 0: Loading screens ----
		case 0:
			// The progress bar is an 84 by 9 white box with an outline and an inner fill of up to
			// 80 pixels; only its y depends on loadTarget.
			int themeIndex = theme;
			if (loadTarget == 4) {
				drawBackground(themeIndex);
				drawPlayerInfo();
				fillRect(graphics, 118, 463, 84, 9, 16777215);
				drawRectOutline(graphics, 118, 463, 84, 9, 16777215);
				// The fill width grows with progress, from 0 at the start to 80 when loadStep
				// equals loadTotal. For example, 40 of 100 loaded gives 32 px.
				int fillWidth = loadStep * 80 / loadTotal;
				fillRect(graphics, 120, 465, fillWidth, 5, progressColors[themeIndex]);
			} else if (loadTarget == 2) {
				drawBackground(themeIndex);
				drawSpriteFrame(57, 0, frameCounter, 160, 138);
				String scoreText = replaceFirst(decodeString(1515), "[V]", new StringBuffer().append("").append(StageLoader.totalScore()).toString());
				drawText(scoreText, 160, 63, 0x1010 | themeIndex, 0);
				if (choiceSelected[0])
					drawSprite(108, scoreTrendFrame(), 160 - textWidth / 2 - 1, 63);
				hudState = 31;
				GameScreens.drawBlinker(true, 0, 0);
				fillRect(graphics, 118, 343, 84, 9, 16777215);
				drawRectOutline(graphics, 118, 343, 84, 9, 16777215);
				int fillWidth = loadStep * 80 / loadTotal;
				fillRect(graphics, 120, 345, fillWidth, 5, progressColors[themeIndex]);
			} else {
				paintFullScreen(16777215);
				drawSpriteFrame(1, 1, getScreenFrames(), 0, 0);
				fillRect(graphics, 118, 443, 84, 9, 16777215);
				drawRectOutline(graphics, 118, 443, 84, 9, 16777215);
				int fillWidth = loadStep * 80 / loadTotal;
				fillRect(graphics, 120, 445, fillWidth, 5, progressColors[themeIndex]);
			}
			break;

		// ---- 1: White fill ----
		case 1:
			paintFullScreen(16777215);
			drawSpriteFrame(1, 1, getScreenFrames(), 0, 0);
			break;

		// ---- 2 ----
		case 2:
			drawBackground(0);
			GameScreens.drawBlinker(true, 0, 0);
			// Both panes share one layout buffer, so each must be loaded just before its own
			// drawAll. listActive picks which pane is drawn as focused.
			load(boardCells, topMenuState);
			listActive = topMenuFocused;
			drawAll();
			if (topMenuFocused)
				drawSoftKeys(-1, 1517);
			load(bottomMenuItems, pathState);
			listActive = !topMenuFocused;
			drawAll();
			if (!topMenuFocused)
				drawSoftKeys(-1, 1517);
			GameScreens.drawHeader(true, 35, 0);
			drawSprite(42, 0, 160, 23);
			drawSprite(111, 22, 147 + headerOffset, 172);
			// Before the first run the score shows as ?; otherwise sprite 111 shows frame 23 +
			// min(total / 10, 10) beside the score text, so a total of 57 shows frame 28.
			j2 = StageLoader.totalScore();
			if (isFirstRun()) {
				drawText("?", 147 + headerOffset, 172, 4112, 0);
			} else {
				int mc = 10;
				drawSprite(111, 23 + Math.min(j2 / mc, mc), 147 + headerOffset, 182);
				String scoreText = replaceFirst(decodeString(1515), "[V]", new StringBuffer().append("").append(j2).toString());
				drawText(scoreText, 147 + headerOffset, 172, 4112, 0);
			}
			drawSoftKeys(-1, 1517);
			break;

		// ---- 3: Splash ----
		case 3:
			// /splash.PNG is decoded on every frame this case draws; a failure prints its stack
			// trace.
			Image splashImage = null;
			try {
				splashImage = Image.createImage("/splash.PNG");
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			graphics.drawImage(splashImage, 0, 0, 20);
			// Text 418 blinks, shown on 5 of every 8 frames, a pattern several screens below
			// repeat.
			if (frameCounter % 8L < 5L) {
				drawText(decodeString(418), 160, 430, 4112, 0);
			}
			break;

		// ---- 4 ----
		case 4:
			// List screens load their own table before drawAll because the shared layout may still
			// hold another list.
			drawBackground(currentCategory);
			load(categoryItems, categoryState);
			drawAll();
			GameScreens.drawHeader(true, 75 + currentCategory, currentCategory);
			sprites[106].setPalette(currentCategory);
			drawSprite(106, 0, 200, 80);
			drawSprite(105, 7 + currentCategory, 200, 56);
			drawScrollText();
			drawSoftKeys(-1, 420);
			break;

		// ---- 5 ----
		case 5:
			drawBackground(0);
			drawAll();
			GameScreens.drawHeader(true, 38, 0);
			drawScrollText();
			drawSoftKeys(-1, 420);
			break;

		// ---- 6 ----
		case 6:
			// k1 and j2 act as flags for main modes 2 and 3, which switch the theme to 5 or 6 as
			// setupScreen case 6 does.
			i1 = currentCategory;
			k1 = mainMode == 2 ? 1 : 0;
			j2 = mainMode == 3 ? 1 : 0;
			if (k1 != 0)
				i1 = 5;
			if (j2 != 0)
				i1 = 6;
			drawBackground(i1);
			load(difficultyItems, difficultyState);
			drawAll();
			GameScreens.drawHeader(true, 85, i1);
			drawText(decodeString(0 + levelId), 317 - headerOffset, 40, 20512 | i1, 0);
			drawScrollText();
			drawSoftKeys(-1, 420);
			break;

		// ---- 7 ----
		case 7:
			GameScreens.drawAnswerEntry();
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
			renderScreenBelow();
			drawSpriteFrame(6, zoomFrame, getScreenFrames(), 160, 190);
			k1 = 477 + levelId;
			// Minigame rounds take their text from a separate block starting at id 507, picked
			// through findIndex rather than by levelId directly.
			boolean didMinigame = mainMode == 2 || mainMode == 1 && menuType == 1;
			if (didMinigame)
				k1 = 507 + findIndex(5, levelId);
			// The panel is the wrapped text height at width 308 plus 20, framed by a black and a
			// white line above and below.
			int panelHeight = measureHeight(decodeString(k1), 4112, 308) + 20;
			Canvas2D.setColor(graphics, Tables.panelColors[theme]);
			Canvas2D.fillRect(graphics, 0, 260, 320, panelHeight);
			Canvas2D.setColor(graphics, 0);
			Canvas2D.drawLine(graphics, 0, 258, 320, 258);
			Canvas2D.drawLine(graphics, 0, 261 + panelHeight, 320, 261 + panelHeight);
			Canvas2D.setColor(graphics, 16777215);
			Canvas2D.drawLine(graphics, 0, 259, 320, 259);
			Canvas2D.drawLine(graphics, 0, 260 + panelHeight, 320, 260 + panelHeight);
			// The text is prefixed with | and the theme number, the same prefix form that case 60
			// builds.
			drawWrappedText(new StringBuffer().append("|").append(theme).append(decodeString(k1)).toString(), 160,
					270, 4112, 308);
			break;

		// ---- 11 ----
		case 11:
			renderScreenBelow();
			GameScreens.drawRoundBonus();
			break;

		// ---- 12 ----
		case 12:
			drawGameBackdrop();
			sprites[5].setPalette(theme);
			// After the first run in main mode 1, the first 50 screen frames play sprite 5 and
			// keep resetting phaseStartTime, so the 3800 ms wait for the rank starts when that
			// animation ends.
			if (mainMode == 1 && !isFirstRun()) {
				drawGameBackdrop();
				if (getScreenFrames() < 50) {
					drawSpriteFrame(5, 1, getScreenFrames(), 160, 240);
					phaseStartTime = System.currentTimeMillis();
				} else if (getScreenFrames() >= 50) {
					drawSpriteFrame(5, 1, 55, 160, 240);
					// A 4-pixel clip at y 180 limits sprite 7 to a strip, and the full 320 by 480
					// clip is restored right after.
					graphics.setClip(0, 180, 320, 4);
					sprites[7].paint(graphics, 0, 160, 180, 0);
					graphics.setClip(0, 0, 320, 480);
					drawScorePanel(false, 205, theme);
					if (System.currentTimeMillis() - phaseStartTime >= 3800) {
						if (!rankShown) rankShown = true;
						sprites[110].paint(graphics, rank, 153, 345, 0);
					}
					// rankAnnounced makes the sound and the phaseTicks reset happen once per
					// showing.
					if (rankShown && !rankAnnounced) {
						rankAnnounced = true;
						if (rank > 1 && rank > 3)
							playSoundEffect(36);
						phaseTicks = 3;
						rankDone = true;
					}
					if (frameCounter % 8L < 5L && System.currentTimeMillis() - phaseStartTime >= 3800) {
						drawText(decodeString(418), 160, 460, 0x1010 | theme, 0);
					}
				}
			} else {
				drawGameBackdrop();
				drawSpriteFrame(5, 0, getScreenFrames(), 160, 240);
			}
			break;

		// ---- 13 ----
		case 13:
			drawGameBackdrop();
			load(pauseItems, pauseState);
			drawAll();
			break;

		// ---- 14 ----
		case 14:
			drawGameBackdrop();
			graphics.setClip(0, 0, 320, 480);
			// scrollOff is the camera distance from 33570816 converted by fromFixed and taken
			// modulo 32, so the 32-pixel strip tiles stay aligned as the camera moves.
			int scrollFixed = 33570816 - cameraY;
			int scrollOff = MathUtil.fromFixed(scrollFixed) % 32;
			// tile a 32px strip down the screen, shifted by the scroll position
			k1 = scrollOff - 32 + 0;
			do {
				sprites[52].paint(graphics, 2, 160, k1, 0);
				k1 += 32;
			} while (k1 < 480);
			i1 = GameScreens.toScreenY(33570816);
			if (i1 < 506)
				sprites[52].paint(graphics, 0, 160, i1, 0);
			k1 = GameScreens.toScreenY(finishLine) + 46;
			if (k1 < 506 && gameMode == 5)
				sprites[52].paint(graphics, 1, 160, k1, 0);
			if (introDone) {
				activeSprite.draw();
				// On frame screen 11 actors are restacked per lane, (posX - 96) / 32: those above
				// the player go 50 + 32n above it and those below go 40 + 40n below it.
				if (frameScreen == 11) {
					int[] stackedAbove = new int[5];
					int[] stackedBelow = new int[5];
					int maxCoins = 3;
					// maxCoins stops the loop once four actors have been placed below the player.
					for (int si = 0; si < spriteSheetA.inUse.size() && maxCoins >= 0; si++) {
						SpriteActor actor = (SpriteActor) spriteSheetA.inUse.elementAt(si);
						int lane = (actor.posX - 96) / 32;
						if (actor.posY < activeSprite.posY) {
							actor.posY = activeSprite.posY - MathUtil.toFixed(50 + (stackedAbove[lane] << 5));
							stackedAbove[lane]++;
						} else {
							actor.posY = activeSprite.posY + MathUtil.toFixed(40 + stackedBelow[lane] * 40);
							stackedBelow[lane]++;
							maxCoins--;
						}
					}
				}
				// In game mode 0 or on frame screen 7 a 5 by 4 grid of markers around the start
				// line is drawn instead of the pool, skipping the centre spot.
				if (gameMode == 0 || frameScreen == 7) {
					for (k1 = 0; k1 <= 3; k1++)
						for (i1 = -2; i1 <= 2; i1++)
							if (k1 != 0 || i1 != 0) {
								int markerX = 160 + (i1 << 5);
								int markerY = GameScreens.toScreenY(33570816) + k1 * 40;
								drawSpriteFrame(51, 3, getScreenFrames(), markerX, markerY);
							}
				} else {
					spriteSheetA.refresh();
				}
				graphics.setClip(0, 0, 320, 480);
			}

			// While roundResult is -1 the place is shown as one plus the number of actors ahead.
			if (roundResult == -1) {
				int place = GameScreens.countAhead() + 1;
				drawText("|9" + decodeString(1429) + place, 160, 170, 4112, 0);
			}
			// Once the player stops or reaches the finish line the soft keys switch to 265 and
			// 268.
			if (activeSprite.velocity == 0 || activeSprite.posY <= finishLine) {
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
			drawGameBackdrop();
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (introDone) {
				spriteSheetA.refresh();
				if (gameMode == 2) {
					GameScreens.drawLabelAt(decodeString(526), 60, false);
				}
			}
			if (gameMode < 0) {
				GameScreens.drawLabelPair(decodeString(524), decodeString(525),
						0, 60, 102, 0 + bonusCount, false, 25, 13, 10, true);
				leftSoftKey = 200;
				rightSoftKey = 240;
				if (roundResult == -1)
					drawText(new StringBuffer().append(decodeString(536)).append(targetValue).toString(), 160, 280, 4112, 0);
			}
			break;

        
            // ---- 17 ----
        case 17:
        	GameScreens.drawPuzzleRound();
        	break;

		// ---- 18 ----
		case 18:
			drawGameBackdrop();
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			if (frameScreen == 11)
				playSpeed = 70;
			if (spriteSheetA != null)
				spriteSheetA.refresh();
			if ((mainMode == 2 || mainMode == 1 && menuType == 1) && spriteSheetB != null && introDone) {
				spriteSheetB.refresh();
			}
			if (frameScreen == 11 && roundResult == -1)
				drawText(new StringBuffer().append(decodeString(517)).append(" ").append(targetValue).toString(), 160, 250, 4112, 0);
			if (introDone && frameScreen != 11) {
				statusText = "";
				sprites[65].setPalette(0);
				GameScreens.drawLabelPair(decodeString(528), decodeString(529), theme, 232, 65, 0, true, 24, 13, 11, false);
				inputActive = false;
				rightSoftKey = 267;
				GameScreens.drawAnswerEntry();
			}
			break;

		// ---- 19 ----
		case 19:
			GameScreens.drawOrderRound();
			break;

		// ---- 20 ----
		case 20:
			StageLoader.drawCaravan();
			break;

		// ---- 21 ----
		case 21:
			drawGameBackdrop();
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (introDone) {
				spriteSheetB.refresh();
				switch (gameMode) {
				case 2:
					spriteSheetA.refresh();
					GameScreens.drawLabelAt(decodeString(521), 60, false);
					break;
				case 3:
					GameScreens.drawLabelPair(decodeString(531), decodeString(532),
							0, 60, 104, 12 + (currentCode << 1), false, 10, 5, 10, true);
					break;
				case 4:
					GameScreens.drawLabelPair(decodeString(531), decodeString(532),
							0, 60, 104, 12 + (currentCode << 1), false, 10, 5, 10, true);
					GameScreens.drawRoundBonus();
					break;
				}
			}
			break;

		// ---- 22 ----
		case 22:
			drawGameBackdrop();
			if (roundResult == -1)
				spriteSheetA.setTarget(cardOrder[cardIndex]);
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (introDone) {
				spriteSheetA.refresh();
				// px slides the text right with timer 1, 210 pixels for every 300 timer units.
				int px = 160 + (int) (getTimer(1) * 210L / 300L);
				GameScreens.drawLabelAt("", 50, false);
				if (gameMode == 0 || gameMode == 2)
					drawText(decodeString(533), px, 59, 4112, 0);
				if (gameMode == 1 || gameMode == 3)
					drawText(decodeString(534), px, 59, 4112, 0);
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
			drawScorePanel(false, 140, theme);
			System.currentTimeMillis();
			int clockId = rankAnim;
			if (System.currentTimeMillis() - phaseStartTime >= 3800) {
				// After 3800 ms the clock sprite plays from phaseTicks, held on its last frame;
				// before that frame 0 shows.
				drawSpriteFrame(107, clockId, Math.min(phaseTicks, sprites[107].getFrameCount(rankAnim) - 1), 320 + offsetX, 480 + offsetY);
				phaseTicks++;
			} else {
				drawSpriteFrame(107, clockId, 0, 320 + offsetX, 480 + offsetY);
			}
			if (System.currentTimeMillis() - phaseStartTime >= 4200) {
				drawScrollTextNoBlinker(0);
				if (phaseTicks % 8 < 5) {
					drawText(decodeString(418), 160, 465, 4112 + theme, 0);
				}
			}
			if (System.currentTimeMillis() - phaseStartTime >= 3800) {
				if (!rankShown) rankShown = true;
				sprites[110].paint(graphics, rank, 163, 280, 0);
			}
			if (rankShown && !rankAnnounced) {
				rankAnnounced = true;
				if (rank > 1 && rank > 3)
					playSoundEffect(36);
				phaseTicks = 3;
				rankDone = true;
			}
			break;

		// ---- 26 ----
		case 26:
			drawBackdrop(graphics, 0, 0, 5);
			if (introDone) {
				boolean highlightFirst = (gameMode == 3 || roundResult == 1) && resultY == 160;
				StageLoader.drawWires(wireBoards[0], boardX, 198, 96, true, highlightFirst, false);
				Canvas2D.setColor(graphics, 16777215);
				Canvas2D.fillRect(graphics, boardX - 48, 150, 96, 96);
				Canvas2D.setColor(graphics, 0);
				Canvas2D.drawRect(graphics, boardX - 48, 150, 95, 95);
				GameScreens.drawLabelAt(decodeString(542), 273, false);
				int slotRotation = slotCursor;
				int slotWidth = 55;
				int arrowY = menuTop;
				int nWires = wireBoards.length;
				// The row of pieces is centred: 3 pieces make 165 pixels starting at x 77.
				int startX = (320 - nWires * slotWidth) >> 1;
				for (k1 = 0; k1 < nWires; k1++) {
					// Adding slotRotation before the modulo rotates which piece goes in which slot,
					// without reordering the array.
					int wireX = startX + (slotWidth >> 1) + (k1 + slotRotation) % nWires * slotWidth;
					Canvas2D.setColor(graphics, 16777215);
					Canvas2D.fillRect(graphics, wireX - 24, arrowY - 24 + slotWidth, 49, 49);
					StageLoader.drawWires(wireBoards[k1], wireX, arrowY + slotWidth, 48, false, false, true);
					Canvas2D.setColor(graphics, 0);
					Canvas2D.drawRect(graphics, wireX - 24, arrowY - 24 + slotWidth, 49, 49);
				}
				cursorVisible = frameScreen == 11 || gameMode == 3;
				// The key cursor, over the selected piece's slot (tokenValues holds one entry per
				// piece).
				GameScreens.drawIconRowSimple(-1, slotRotation, selectedIndex, slotWidth, arrowY + slotWidth, 103, 25);
				cursorVisible = false;
				if (gameMode == 2 || frameScreen == 11) {
					int wx = resultY;
					if (frameScreen == 11)
						wx = 160;
					// Adding pieces.length keeps the index non-negative when slotCursor is
					// greater than selectedIndex, provided the difference is under one length.
					int[] board = wireBoards[(selectedIndex - slotCursor + wireBoards.length) % wireBoards.length];
					StageLoader.drawWires(board, wx, 198, 96, false, false, false);
				}
				if (gameMode == 3)
					StageLoader.drawWires(wireBoards[0], resultY, 198, 96, false, false, false);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 27 ----
		case 27:
			StageLoader.drawMissingWord();
			break;

		// ---- 28 ----
		case 28:
			drawGameBackdrop();
			if (introDone) {
				// The two grids sit symmetric around y 125, each offset by half the puzzle height
				// of 26 pixels per row.
				i1 = puzzleRows * 26;
				StageLoader.drawGrid(160, 105 - i1 / 2, false,        0);
				StageLoader.drawGrid(160, 145 + i1 / 2, true,  puzzleSolved);
				drawSpriteFrame(103, 1, getScreenFrames(), 160, 125);
				GameScreens.drawLabelAt(decodeString(544), 230, false);
				GameScreens.drawIconRow(39, true, 0, selectedIndex, 40, menuTop, -13, -13, 103, 17);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 29 ----
		case 29:
			StageLoader.drawShape();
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
			drawGameBackdrop();
			if (introDone) {
				sprites[103].paint(graphics, 0, 155, 155, 0);
				sprites[103].paint(graphics, 1, 255, 255, 0);
				sprites[103].paint(graphics, 2, 155, 345, 0);
				sprites[103].paint(graphics, 3, 55, 255, 0);

				Graphics graphics = GameState.graphics;
				int mazeW = gridCols * cellSize;
				int mazeH = gridRows * cellSize;
				int ox = (320 - mazeW) >> 1;        // centered horizontally
				int oy = ((480 - mazeH) >> 1) + 12;

				// The maze border reaches a tenth of a cell beyond each side of the grid.
				fillRect(graphics, ox - cellSize / 10, oy - cellSize / 10, mazeW + cellSize / 5, mazeH + cellSize / 5, 4613040);

				// walls of each cell, as rectangles from (x1, y1) to (x2, y2)
				for (int cyi = 0; cyi < gridRows; cyi++) {
					for (int cxi = 0; cxi < gridCols; cxi++) {
						MazeCell cell = cells[cxi][cyi];
						int px = ox + cxi * cellSize;
						int py = oy + cyi * cellSize;
						int x1 = 0;
						int y1 = 0;
						int x2 = 0;
						int y2 = 0;

						for (int wall = 0; wall < 4; ++wall) {
							if (cell.walls[wall] != 0) {
								int wallThickness = cellSize / 5;                    // wall thickness
								// halfWall is at least 1 so thin walls still show; cellSize 30
								// gives a thickness of 6 and halfWall 3.
								int halfWall = (wallThickness / 2 < 1 ? 1 : wallThickness / 2);

								// Wall 0 is the cell's left edge, 1 its top, 2 its right and 3 its
								// bottom, each drawn as a band halfWall either side.
								switch (wall) {
									case 0:
										x1 = px - halfWall;
										y1 = py - halfWall;
										x2 = px + halfWall;
										y2 = py + cellSize + halfWall;
										break;
									case 1:
										x1 = px - halfWall;
										y1 = py - halfWall;
										x2 = px + cellSize + halfWall;
										y2 = py + halfWall;
										break;
									case 2:
										x1 = px + cellSize - halfWall;
										y1 = py - halfWall;
										x2 = px + cellSize + halfWall;
										y2 = py + cellSize + halfWall;
										break;
									case 3:
										x1 = px - halfWall;
										y1 = py + cellSize - halfWall;
										x2 = px + cellSize + halfWall;
										y2 = py + cellSize + halfWall;
										break;
									default:
										break;
								}

								int wallCol = 7142652;
								// Walls a done cell was entered or left through take the second
								// colour.
								if (cell.done && (wall == cell.fromWall || wall == cell.toWall)) {
									wallCol = 16579584;
								}
								graphics.setColor(wallCol);
								graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
							}
						}
					}
				}

				for (int gi = 0; gi < targetCount; gi++) {
					drawSpriteFrame(32, 11, getScreenFrames(), ox + targetRows[gi] * cellSize + cellSize / 2, oy + targetCols[gi] * cellSize + cellSize / 2);
				}

				drawText(new StringBuffer().append(decodeString(1442)).append(" ").append(livesLeft).toString(),
				  160, 385, 4114, 0);
				GameScreens.drawLabelAt(decodeString(547), 30, false);

				drawPathTrail();

				mazeW = gridCols * cellSize;
				mazeH = gridRows * cellSize;
				ox = (320 - mazeW) >> 1;
				oy = ((480 - mazeH) >> 1) + 12;

				// player position, interpolated between the previous and current cell
				int pcx = curRow * cellSize;
				int pcy = curCol * cellSize;
				int ocx = prevRow * cellSize;
				int ocy = prevCol * cellSize;
				// moveStep counts quarters of a cell, sliding the player from the previous cell to
				// the current one.
				int ppx = ocx + (pcx - ocx) * moveStep / 4;
				int ppy = ocy + (pcy - ocy) * moveStep / 4;

				// The player frame grows with the larger grid side from 5 upward, capped at 11,
				// and the glow frame likewise from 24 capped at 33.
				int playerFrame = 0 + Math.max(gridCols, gridRows) - 5;
				if (playerFrame > 11) playerFrame = 11;
				drawSpriteFrame(32, playerFrame, getScreenFrames(), ox + ppx + cellSize / 2, oy + ppy + cellSize / 2);
				if (playerGlow) {
					playerFrame = 24 + Math.max(gridCols, gridRows) - 5;
					if (playerFrame > 33) playerFrame = 33;
					drawSpriteFrame(32, playerFrame, getScreenFrames(), ox + ppx + cellSize / 2, oy + ppy + cellSize / 2);
				}

				drawText(new StringBuffer().append(" ").append(livesLeft).toString(), ox + ppx + cellSize / 2, oy + ppy - 18, 4114, 0);
				spriteSheetA.refresh();
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 33 ----
		case 33:
			drawGameBackdrop();
			if (introDone) {
				GameScreens.drawLabelAt(decodeString(548), 207, false);
				int[] row = commandSets[patternStyle];
				for (k1 = 0; k1 < row.length; k1++) {
					// Even slots of the command row hold patterns and odd slots hold operator
					// frames drawn between them.
					if (k1 % 2 == 0) {
						int pattern = row[k1];
						StageLoader.drawSlots(Tables.slotX[k1], 100, patterns[pattern], patternAnswer == pattern && frameScreen != 11);
					} else {
						drawSprite(33, 12 + row[k1], Tables.slotX[k1] + 43, 170);
					}
				}
				int slotRotation = slotCursor;
				int slotWidth = 55;
				int arrowY = menuTop;
				for (i1 = 0; i1 < 3; i1++) {
					// The three options sit 55 px apart starting at x 104. slotRotation rotates their
					// slots in the same way the wires screen does.
					int optionX = 104 + (i1 + slotRotation) % 3 * slotWidth;
					StageLoader.drawSlots(optionX - 44, arrowY - 67, variants[i1], false);
				}
				cursorVisible = frameScreen == 11;
				// The key cursor: the marker over the selected option's slot (tokenValues holds
				// one entry per option, so the row has the same 55 px slots).
				GameScreens.drawIconRowSimple(-1, slotRotation, selectedIndex, slotWidth, arrowY, 103, 25);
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
			drawGameBackdrop();
			if (introDone) {
				if (GameLogic.drawSequence(false)) {
					String valStr = new StringBuffer().append("=").append(expectedResult).toString();
					if (compareOp != 0) {
						// A non-zero compareOp replaces the "=" value with a comparison against
						// compareValue.
						String prefix = (compareOp == -1) ? "<" : ">";
						valStr = new StringBuffer().append(prefix).append(compareValue).toString();
					}
					drawText(valStr, 160 + scrollOffset, 250, 20499, 0);
				}
				if (gameMode == 2 && roundResult == -1)
					GameLogic.drawSequence(true);
				GameScreens.drawLabelAt(decodeString(551), 50, false);
				GameScreens.drawIconRow(34, true, scrollIndex, selectedIndex, 50, menuTop, 0,
						sequenceLifted ? -10 : 0, 103, 6);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			if (stackSize > 0 && gameMode == 1)
				drawSoftKeys(-1, 6);
			break;

		// ---- 37 ----
		case 37:
			drawGameBackdrop();
			GameScreens.drawTimeLeft(-1, -1);
			GameScreens.drawStatusBar();
			if (introDone) {
				GameScreens.drawLabelAt(decodeString(552), 60, false);
				Canvas2D.setColor(graphics, 0);
				drawFirstShape(shapeStartX, shapeStartY + 30, firstThickness);
				graphics.setColor(5727989);
				drawSecondShape(shapeStartX, shapeStartY + 30, secondThickness);
			}
			break;

		// ---- 38 ----
		case 38:
			drawGameBackdrop();
			if (introDone) {
				drawColumns();
				GameScreens.drawLabelAt(decodeString(553), 296, false);
				cursorVisible = gameMode == 11;
				GameScreens.drawIconRow(35, true, scrollIndex, selectedIndex, cellWidth, menuTop + 80, 0, 0, 35, 7);
				cursorVisible = false;
				drawSprite(35, 20 + logicFrame, selectedX, 130 + selectedSlot);
			}
			GameScreens.drawStatusBar();
			GameScreens.drawTimeLeft(-1, -1);
			break;

		// ---- 39 ----
		case 39:
			GameLogic.drawBoard();
			break;

		// ---- 40 ----
		case 40:
			i1 = theme;
			if (!overlayMode)
				drawBackground(i1 = 0);
			else
				drawGameBackdrop();
			drawWrappedText(decodeString(messageId), 160, 200, 20496 | i1, 320);
			drawItemList(160, 200, i1);
			break;

		// ---- 41 ----
		case 41:
			drawBackground(0);
			load(modeItems, modeState);
			drawAll();
			if (mainMode == 1)
				GameScreens.drawHeader(true, 37, 0);
			else
				GameScreens.drawHeader(true, 84, 0);
			drawLivesPanel();
			drawScrollText();
			drawSoftKeys(-1, 420);
			break;

		// ---- 42 ----
		case 42:
			drawBackground(5);
			load(puzzleItems, puzzleState);
			drawAll();
			sprites[106].setPalette(5);
			drawSprite(106, 0, 200, 80);
			drawSprite(105, 12, 200, 56);
			GameScreens.drawHeader(true, 82, 5);
			drawScrollText();
			drawSoftKeys(-1, 420);
			break;

		// ---- 43 ----
		case 43:
			drawBackground(6);
			load(quizItems, quizState);
			drawAll();
			sprites[106].setPalette(6);
			drawSprite(106, 0, 200, 80);
			drawSprite(105, 13, 200, 56);
			GameScreens.drawHeader(true, 83, 6);
			drawScrollText();
			drawSoftKeys(-1, 420);
			break;

		// ---- 44 ----
		case 44:
			GameLogic.drawFinalScore();
			break;

		// ---- 45 ----
		case 45:
			drawBackground(theme);
			GameScreens.drawHeader(true, 39, 0);
			if (gameMode == 0) {
				sprites[53].setAlpha(143);
				sprites[56].setAlpha(143);
				sprites[56].paint(graphics, 2, 160, 130, 0);
				drawText(decodeString(556), 160, 50, 4112, 0);
				int targetVal = percent;
				if (resultTimer <= 40 && resultTimer > 20) {
					// Between result timer 21 and 40 shownScore closes in on the target by a
					// growing share each frame, reaching it at 40.
					shownScore += (targetVal - shownScore) * (resultTimer - 20) / 20;
					if (lastSound != 38) {
						playSoundEffect(38);
					}
				}
				drawText(new StringBuffer().append("").append(shownScore).toString(), 160, 85, 16401, 0);
				// The palette follows the value in tens: 20s give 0, 60s give 4, and 70 also gives
				// 4.
				sprites[54].setPalette(targetVal == 70 ? 4 : (targetVal / 10) - 2);
				sprites[54].paint(graphics, 0, 115, 120, 0);
			} else {
				sprites[53].setAlpha(143);
				sprites[56].setAlpha(143);
				sprites[56].paint(graphics, 3, 160, 250, 0);
				sprites[53].setAlpha(255);
				sprites[56].setAlpha(255);
				sprites[56].paint(graphics, 0, 160, 250, 0);
				int targetVal = percent;
				if (resultTimer <= 40 && resultTimer > 20) {
					shownScore += (targetVal - shownScore) * (resultTimer - 20) / 20;
					if (lastSound != 38) {
						playSoundEffect(38);
					}
				}
				// The fill sprite is clipped from y 250 - shownScore, so it rises one pixel per
				// point up to 100.
				if (shownScore <= 100)
					graphics.setClip(0, 250 - ((shownScore * 100) / 100), 320, 480);
				sprites[56].paint(graphics, 1, 160, 250, 0);
				graphics.setClip(0, 0, 320, 480);
				drawText(decodeString(557), 150, 70, 4112, 0);
				drawText(new StringBuffer().append(shownScore).append("+").toString(), 150, 100, 16400, 0);
				sprites[53].paint(graphics, 3 + shownScore / 20, 255, 125, 0);
			}
			drawSpriteFrame(107, ratingAnim, Math.min(getScreenFrames(), sprites[107].getFrameCount(ratingAnim) - 1),
					320 + offsetX, 480 + offsetY);
			drawScrollTextNoBlinker(8);
			if (frameCounter % 8L < 5 && resultTimer > 80) {
				drawText(decodeString(418), 160, 465, 4112, 0);
			}
			// Sprites 53 and 56 are set back to alpha 0 after drawing.
			sprites[53].setAlpha(0);
			sprites[56].setAlpha(0);
			break;

		// ---- 46 ----
		case 46:
			drawBackground(0);
			load(bookMenuItems, bookMenuState);
			drawAll();
			GameScreens.drawHeader(true, 39, 0);
			drawScrollText();
			drawSoftKeys(-1, 420);
			break;

		// ---- 47 ----
		case 47:
			drawBackground(0);
			GameScreens.drawHeader(true, 94, 0);
			GameLogic.drawClock();
			drawSprite(41, saveData[403], 160, 240);
			drawText(decodeString(95), 160, 280, 4112, 0);
			drawText(decodeString(249 + StageLoader.totalScore() / 5), 160, 300, 4112, 0);
			drawSoftKeys(-1, 420);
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
			load(mainMenuItems, mainMenuState);
			GameScreens.drawBlinker(true, 0, 0);
			drawAll();
			GameScreens.drawHeader(true, 32, 0);
			GameScreens.drawBlinker(true, 0, 0);
			drawSoftKeys(-1, 420);
			break;

		// ---- 51 ----
		case 51:
			drawGameBackdrop();
			load(memberMenuItems, memberMenuState);
			drawSoftKeys(-1, 420);
			drawAll();
			break;

		// ---- 52 ----
		case 52:
			if (tipMode == 0) {
				drawBackground(0);
				GameScreens.drawHeader(false, 41, 0);
			} else
				drawGameBackdrop();
			textOutline = true;
			if (tipMode == 1)
				drawText(decodeString(41), 160, 10, 4112 + tipColor, 0);
			drawPanel(0, 22, 320, 430, -13859405);
			drawText(decodeString(75 + menuTop), 160, 60, 4112 + tipColor, 0);
			// k1 keeps the wider of the two header texts so the arrows bracket both.
			k1 = textWidth;
			drawText(decodeString(0 + tipTopic), 160, 35, 20496 + tipColor, 0);
			if (textWidth > k1)
				k1 = textWidth;
			if (tipMode == 0) {
				drawSpriteFrame(112, 2, frameCounter, 160 - k1 / 2 - 5, 43);
				drawSpriteFrame(112, 3, frameCounter, 160 + k1 / 2 + 5, 43);
			}
			if (tipPage == 0) {
				drawText(decodeString(58), 10, 200, 4096 + tipColor, 0);
				drawWrappedText(decodeString(346 + tipTopic), 10, 220, 4096 + tipColor, 290);
			} else {
				drawText(decodeString(59), 10, 200, 4096 + tipColor, 0);
				drawWrappedText(decodeString(381 + tipTopic), 10, 220, 4096 + tipColor, 290);
				textOutline = false;
			}
			drawSpriteFrame(112, 0, frameCounter, 160, 165);
			drawSpriteFrame(112, 1, frameCounter, 160, 341);
			// The page counter shows menuTop × 5 + tipIndex + 1 out of 35.
			if (tipMode == 0)
				drawText(new StringBuffer().append((menuTop * 5 + tipIndex) + 1).append("/").append(35).toString(),
						160, 5, 4112 + tipColor, 0);
			textOutline = false;
			drawSoftKeys(-1, 420);
			break;

		// ---- 53: Text popup ----
		case 53:
			if (!overlayVisible) {
				drawBackground(0);
				drawSprite(42, 0, 160, 23);
			} else
				renderScreenBelow();
			k1 = overlayWidth;
			i1 = overlayHeight + 14;
			// overlayHiddenPercent is a percentage taken off both sides, and the frame stays centred on the
			// popup. For example, a width of 200 at 25 becomes 150.
			int adjH = (i1 * (100 - overlayHiddenPercent)) / 100;
			int adjW = (k1 * (100 - overlayHiddenPercent)) / 100;
			int halfW = adjW >> 1;
			int halfH = adjH >> 1;
			int middleX = overlayWidth / 2 + overlayX;
			int middleY = overlayHeight / 2 + overlayY;
			int boxX = middleX - halfW;
			int boxY = middleY - halfH;
			if (!overlayVisible)
				GameScreens.drawBlinker(true, offsetX, offsetY);
			drawFrame(80 + boxX, 110 + boxY, adjW, adjH);
			if (overlayState == 1) {
				int my = 114;
				// The text is clipped to overlayLinesPerPage lines of 18 pixels and shifted up by
				// whole pages; firstLine and lastLine limit drawWrappedText to the page and are
				// reset afterwards.
				graphics.setClip(80 + overlayX, overlayY + my - 114 + 110, overlayWidth, 18 * overlayLinesPerPage + my);
				int pageOffset = overlayPage * overlayLinesPerPage * 18;
				firstLine = overlayPage * overlayLinesPerPage;
				lastLine = (firstLine + overlayLinesPerPage) - 1;
				drawWrappedText(overlayText, 80 + overlayX, (overlayY - pageOffset) + my, 0x1000 | theme, overlayWidth);
				firstLine = 0;
				lastLine = Integer.MAX_VALUE;
				resetClip();
				int arrowX = overlayX + overlayWidth / 2;
				if (overlayPage > 0)
					drawSpriteFrame(112, 0, getScreenFrames(), 80 + arrowX, overlayY - 110);
				if (overlayPage < overlayPageCount - 1)
					drawSpriteFrame(112, 1, getScreenFrames(), 80 + arrowX, overlayY + overlayHeight + 110);
			}
			if (frameCounter % 8L < 5)
				drawText(decodeString(418), 160, 430, 4112, 0);
			break;

		// ---- 54 ----
		case 54:
			GameLogic.drawNameEntry();
			break;

		// ---- 55 ----
		case 55:
			GameLogic.drawChoiceScreen();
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
			drawScrollText();
			drawSprite(99, 2, 290, 82);
			if (touchZonesDirty) {
				addWidget(275, 450, 45, 30, 202, false);
				touchZonesDirty = false;
			}
			if (messageState == quizShowState) {
				// Here answerKey is indexed with questionId - 136.
				feedbackText = answerKey[questionId - 137 + 1] == 0 ? feedbackOnZero : feedbackOtherwise;
				drawItemList(80 + (80 - (popupShrink << 1)), 260, 0);
			}
			if (messageState != quizShowState) {
				if (frameCounter % 8L < 5)
					drawText(decodeString(418), 160, 430, 4112, 0);
			}
			drawSoftKeys(-1, 420);
			break;

		// ---- 58 ----
		case 58:
			drawBackground(0);
			GameScreens.drawHeader(true, 36, 0);
			GameScreens.drawBlinker(true, 0, 0);
			drawScrollText();
			if (messageState == quizAnswerState) {
				if (touchZonesDirty) {
					clearWidgets();
					addWidget(200, 20, 60, 250, 2049, false);
					addWidget(70, 20, 60, 250, 516, false);
					addWidget(0, 450, 45, 30, 201, false);
					touchZonesDirty = false;
				}
				// The answer is right when answerKey at questionId - 137 equals chosenAnswer.
				boolean isRight = answerKey[questionId - 137] == chosenAnswer;
				drawSpriteFrame(4, isRight ? 2 : 3, getScreenFrames(), 150, 452);
				drawText(decodeString(isRight ? 422 : 423), 130, 385, 4112, 0);
				drawSoftKeys(419, -1);
			} else {
				if (frameCounter % 8L < 5) {
					drawText(decodeString(418), 140, 455, 4112, 0);
				}
			}
			break;

		// ---- 59 ----
		case 59:
			drawBackground(0);
			if (resultTimer == 10 && lastSound != 35)
				playSoundEffect(35);
			if (creditsMode == 0) {
				GameScreens.drawHeader(true, 1513, 0);
				if (resultTimer >= 50) {
					drawScrollText();
				}
				if (resultTimer > 10) {
					drawText(decodeString(120), 160, 40, 20496, 0);
				}
				if (resultTimer > 20) {
					drawText(decodeString(121), 160, 65, 4112, 0);
				}
				if (resultTimer > 40) {
					// first pass measures the text height, second pass draws it
					int totalHeight = 0;
					drawGlyphs = false;
					drawWrappedText(decodeString(1438), 160, 120, 4112, 230);
					totalHeight += textHeight;
					drawWrappedText(decodeString(1439), 160, 140, 4112, 230);
					totalHeight += textHeight;
					drawGlyphs = true;
					// The white panel is sized from the measured heights plus 11 before the text
					// is drawn over it.
					drawPanel(0, 115, 320, totalHeight + 11, 16777215);
					drawWrappedText(decodeString(1438), 160, 120, 4112, 230);
					drawWrappedText(decodeString(1439), 160, 120 + textHeight + 5, 4112, 230);
				}
				if (resultTimer > 70 && frameCounter % 8L < 5)
					drawText(decodeString(418), 160, 465, 4112, 0);
			} else {
				GameScreens.drawHeader(true, 119, 0);
				// With two picks each step waits longer: the scroll text appears at 70 instead of
				// 50 and the blink at 90 instead of 70.
				if ((resultTimer >= 50 && pickedCount == 1) || (resultTimer >= 70 && pickedCount > 1)) {
					drawScrollText();
				}
				if (resultTimer > 10) {
					drawText(decodeString(120), 160, 40, 20496, 0);
				}
				if (resultTimer > 20) {
					drawText(decodeString(121), 160, 65, 4112, 0);
				}
				if (resultTimer > 40) {
					int totalHeight = 0;
					drawGlyphs = false;
					drawWrappedText(new StringBuffer().append(decodeString(0 + pickedIds[0])).append(" ").append(decodeString(123)).append(" ").append(decodeString(75 + pickedRows[0])).toString(),
							160, 120, 4112, 160);
					totalHeight += textHeight;
					if (pickedCount > 1) {
						drawWrappedText(new StringBuffer().append(decodeString(0 + pickedIds[1])).append(" ").append(decodeString(123)).append(" ").append(decodeString(75 + pickedRows[1])).toString(),
								160, 140, 4112, 160);
						totalHeight += textHeight;
					}
					if (pickedCount == 1)
						totalHeight -= 5;
					drawGlyphs = true;
					drawPanel(0, 115, 320, totalHeight + 11, 16777215);
					drawWrappedText(new StringBuffer().append(decodeString(0 + pickedIds[0])).append(" ").append(decodeString(123)).append(" ").append(decodeString(75 + pickedRows[0])).toString(),
							160, 120, 4112, 160);
				}
				if (resultTimer > 60 && pickedCount > 1)
					drawWrappedText(new StringBuffer().append(decodeString(0 + pickedIds[1])).append(" ").append(decodeString(123)).append(" ").append(decodeString(75 + pickedRows[1])).toString(),
							160, 120 + textHeight + 5, 4112, 160);
				if (((pickedCount == 1 && resultTimer > 70) || (pickedCount > 1 && resultTimer > 90)) && frameCounter % 8L < 5)
					drawText(decodeString(418), 160, 465, 4112, 0);
			}
			break;

		// ---- 60 ----
		case 60:
			drawBackground(theme);
			drawPlayerInfo();
			String colorPrefix = new StringBuffer().append("|").append(0 + theme).toString();
			if (frameCounter % 8L < 5) {
				drawText(new StringBuffer().append(colorPrefix).append(decodeString(418)).toString(), 160, 465, 4112, 0);
			}
			break;

		// ---- 61 ----
		case 61:
			drawBackground(currentCategory);
			drawItemList();
			if (frameCounter % 8L < 5) {
				drawText(decodeString(418), 160, 465, 0x1010 | currentCategory, 0);
			}
			break;

		// ---- 62 ----
		case 62:
			drawGameBackdrop();
			if (introDone) {
				drawMaze();
				drawSprite(115, 15, 0, 260);
				drawSprite(115, 16, 320, 260);
				GameScreens.drawLabelAt(decodeString(562), 50, false);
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
			drawGameBackdrop();
			if (introDone) {
				fillRect(graphics, 48, 86, 91, 200, 16766693);
				fillRect(graphics, 184, 86, 91, 200, 16766693);
				drawSprite(116, 0, 92, 180);
				drawSprite(116, 0, 228, 180);
				hintVisible = false;
				if (frameScreen == 11) {
					hintVisible = true;
					if (getScreenFrames() > 5) {
						j2 = startSide == 0 ? 3 : 2;
						if (j2 == 3 || roundResult == -1)
							drawSpriteFrame(116, j2, getScreenFrames(), 92, 180);
						k1 = startSide == 1 ? 3 : 2;
						if (k1 == 3 || roundResult == -1)
							drawSpriteFrame(116, k1, getScreenFrames(), 228, 180);
					} else {
						i1 = choiceIndex == 0 ? 92 : 228;
						drawSpriteFrame(116, 1, getScreenFrames(), i1, 180);
					}
				}
				int animSet;
				int animId;
				if (roundResult == 0) {
					animSet = 103;
					animId = 30;
				} else {
					animSet = 103;
					animId = choiceIndex == 0 ? 31 : 32;
				}
				drawSpriteFrame(animSet, animId, getScreenFrames(), 160, 240);
				drawTiles(leftList, leftCount);
				drawTiles(rightList, rightCount);
				GameScreens.drawLabelAt(decodeString(565), 45, false);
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
			paintFullScreen(0);
			int fadeT = getScreenFrames();
			if (fadeT <= 50) {
				// Sprite 40's alpha climbs to 255 over 10 frames, for the first text up to frame
				// 50 and again for the second text after it.
				sprites[40].alpha = Math.min((fadeT * 255) / 10, 255);
				drawWrappedText(decodeString(425), 160, 190, 20496, 270);
			} else {
				sprites[40].alpha = Math.min(((fadeT - 50) * 255) / 10, 255);
				drawText(decodeString(426), 160, 230, 20496, 0);
			}
			break;

		// ---- 67 ----
		case 67:
			drawBackground(0);
			load(nextMenuItems, nextMenuState);
			GameScreens.drawHeader(true, 512, 0);
			drawAll();
			GameScreens.drawBlinker(true, 0, 0);
			drawScrollText();
			break;

		// ---- 68 ----
		case 68:
			GameState.drawLoadingScreen();
			break;

		// ---- 69 ----
		case 69:
			GameState.showSplash();
			break;

		// ---- 70 ----
		case 70:
			GameState.paintSafely();
			break;

		// ---- 71 ----
		case 71:
			GameState.drawScoreScreen();
			break;

		// ---- 72 ----
		case 72:
			GameState.repaintScreen();
			break;

		// ---- 73 ----
		case 73:
			GameState.drawLanguageList();
			break;

		default:
			break;
		}
	}

// state exits, main menu buttons and the sum round of the game

	// quits/exits the current state and clears whatever variables can be
	// cleared to free space
	public static void handleStateExit() {

		// Most cases null the data and pools their setup case built so they can be collected; menu
		// states clear their touch widgets instead.
		switch (GameState.keyCode) {

		case 0:

			if (GameState.state0Pending) {

				GameState.state0Pending = false;
			}

			GameState.state0Active = false;

			// The loadTarget checks that follow are separate ifs, not else-ifs, so the order
			// matters if more than one could apply.
			if (GameState.loadTarget == 1) {

				System.out.println("i am loading 333333333333333333333333333333333");

				// Without a detected language the language list (73) comes first and helpShown is
				// set; otherwise screen 66 follows.
				if (GameState.languageNotDetected) {

					GameState.switchScreen(73);
					GameState.helpShown = true;
				} else {

					GameState.switchScreen(66);
				}

				GameState.offsetY = -200;

				// Device.init is given the device configuration, the canvas and a 320 by 480 size.
				Device.init(GameState.deviceConfig,
						GloftBRC3.gameCanvas, 320, 480);

				if (GameState.sprites[1] != null) {

					GameState.sprites[1] = null;
				}
			}

			// loadTarget 8 goes to 50 when returnToState50 is set, clearing it, and to 66
			// otherwise.
			if (GameState.loadTarget == 8) {

				if (GameState.returnToState50) {

					GameState.switchScreen(50);
					GameState.returnToState50 = false;
				} else {

					System.out.println(" i am 555555555555555555555555555555");
					GameState.switchScreen(66);
					GameState.offsetY = -200;
				}

			}

			// loadTarget 2 returns to the menus: it clears menu state, drops the menu caches, then
			// picks the next screen from the first pending flag, checked in the order below.
			if (GameState.loadTarget == 2) {

				GameState.idleTimer = 0;

				GameState.menuFrame = 0;

				GameState.mainMode = 0;

				// drop references to free memory
				GameState.mainMenuData = null;

				GameState.mainMenuCache = null;

				// After test B or C's result 45 its unlocks are marked and claimed, as screen 58 does
				// for the daily test. An open claim jumps to state 59 before any menu opens.
				if (GameState.firstMenuVisit) {

					boolean wasFirstRun = isFirstRun();

					GameState.advanceStage();
					GameState.claimUnlocks();

					// Any pending claim (pickedCount above 0) shows state 59; otherwise screen 67
					// is requested unless this is still the first run.
					if (GameState.pickedCount > 0) {

						GameState.switchScreen(59);
					} else {

						if (!wasFirstRun) {

							GameState.requestScreenClear(67);
						}
					}

					GameState.firstMenuVisit = false;

				} else if (GameState.returnFromGame) {

					// After a game the menu path is rebuilt as 2, 41 and then 42, 43 or 5 by
					// lastGameMode, and mainMode is restored to 2 or 3 for modes 5 and 6.
					if (GameState.lastGameMode == 5) {

						GameState.requestScreenList(new int[] { 2, 41,
								42 });

						GameState.mainMode = 2;
					} else if (GameState.lastGameMode == 6) {

						GameState.requestScreenList(new int[] { 2, 41,
								43 });

						GameState.mainMode = 3;
					} else {

						GameState.requestScreenList(new int[] { 2, 41,
								5 });
					}

					GameState.returnFromGame = false;

				} else if (GameState.fromTwoPlayer) {

					GameState.requestScreenClear(54);

					GameState.fromTwoPlayer = false;

					GameState.fromWireless = false;

				} else if (GameState.fromWireless) {

					GameState.requestScreenClear(68);

					GameState.fromWireless = false;

				} else if (GameState.sessionCount == 0 && isFirstRun()) {

					// On the first run with no sessions yet, message 116 is shown instead of the
					// menu.
					showMessage(116, 0, 0, false);

				} else {

					GameState.requestScreenClear(2);
				}

				GameState.offsetY = -200;

				GameState.menuFrame = 0;
			}

			if (GameState.loadTarget == 4) {

				GameState.switchScreen(60);
			}

			// A collection is requested and the thread yields after the teardown, before the next
			// state runs.
			System.gc();

			Thread.yield();

			return;

		case 1:
			GameState.switchScreen(66);
			if (GameState.sprites[1] != null) {
				GameState.sprites[1] = null;
			}
			return;

		case 2:
			resetScreen();
			return;

		case 3:
			GameState.switchScreen(2);
			return;

		case 4:
			GameState.switchScreen(6);
			return;

		case 5:
			GameState.state5Data = null;
			GameState.state5Count = 0;
			return;

		case 6:
			// Leaving state 6 goes through the loading state with target 4, which loads the mode's
			// track and then shows 60.
			GameState.loadTarget = 4;
			GameState.switchScreen(0);
			return;

		case 7:
			// pressedDigit is set to 100 before going back.
			GameState.pressedDigit = 100;
			GameState.requestBack();
			return;

		case 8:
			GameState.spriteSheetA = null;
			GameState.spriteSheetB = null;
			GameState.state8Data = null;
			return;

		case 9:
			GameState.spriteSheetA = null;
			GameState.spriteSheetB = null;
			GameState.spriteSheetC = null;
			GameState.levelConfigs = null;
			GameState.itemValues = null;
			GameState.slotItems = null;
			GameState.pickMarks = null;
			GameState.slotTimers = null;
			GameState.cellValues = null;
			GameState.itemFlags = null;
			GameState.chosenSlots = null;
			return;

		case 10:
			return;

		case 11:
			return;

		case 12:
			return;

		case 13:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
			return;

		case 14:
			GameState.spriteSheetA = null;
			GameState.state14Data = null;
			GameState.state14Data2 = null;
			GameState.focusedItem = -10;
			return;

		// These cases call releaseAll on their pools before nulling them, so the pools must exist;
		// case 18 checks for null first.
		case 15:
			GameState.state15Data = null;
			GameState.spriteSheetA.releaseAll();
			GameState.spriteSheetA = null;
			GameState.spriteSheetB.releaseAll();
			GameState.spriteSheetB = null;
			return;

		case 16:
			GameState.spriteSheetA.releaseAll();
			GameState.spriteSheetA = null;
			GameState.state16Data = null;
			return;

		case 17:
			GameState.spriteSheetA.releaseAll();
			GameState.spriteSheetA = null;
			GameState.state17Data = null;
			return;

		case 18:
			if (GameState.spriteSheetA != null) {
				GameState.spriteSheetA.releaseAll();
				GameState.spriteSheetA = null;
			}
			if ((GameState.mainMode == 2 || GameState.mainMode == 1 && GameState.menuType == 1)
					&& GameState.spriteSheetB != null) {
				GameState.spriteSheetB.releaseAll();
				GameState.spriteSheetB = null;
			}
			GameState.state18Data = null;
			GameState.focusedItem = -10;
			return;

		case 19:
			GameState.state19Data = null;
			GameState.state19Data4 = null;
			GameState.state19Data3 = null;
			GameState.state19Data2 = null;
			GameState.state19Data5 = null;
			GameState.spriteSheetA = null;
			GameState.spriteSheetB = null;
			GameState.spriteSheetC = null;
			return;

		case 20:
			GameState.spriteSheetA.releaseAll();
			GameState.spriteSheetA = null;
			return;

		case 21:
			GameState.spriteSheetA.releaseAll();
			GameState.spriteSheetA = null;
			GameState.spriteSheetB.releaseAll();
			GameState.spriteSheetB = null;
			GameState.state21Data2 = null;
			GameState.state21Data3 = null;
			GameState.state21Data4 = null;
			GameState.state21Data = null;
			return;

		case 22:
			GameState.spriteSheetA.releaseAll();
			GameState.spriteSheetA = null;
			GameState.state22Data = null;
			GameState.state22Data2 = null;
			return;

		case 23:
			GameState.state23Data = null;
			GameState.state23Data2 = null;
			GameState.state23Data3 = null;
			return;

		case 24:
			GameState.state24Data = null;
			GameState.state24Data2 = null;
			GameState.state24Data3 = null;
			GameState.levelData = null;
			GameState.levelOffsets = null;
			MathUtil.setBuffer(null);
			return;

		case 25:
			return;

		case 26:
			GameState.state26Data = null;
			return;

		case 27:
			GameState.state27Data2 = null;
			GameState.state27Data3 = null;
			GameState.state27Data4 = null;
			GameState.state27Data5 = null;
			GameState.state27Data = null;
			return;

		case 28:
			GameState.state17Data = null;
			GameState.state28Data = null;
			return;

		case 29:
			GameState.state29Data = null;
			GameState.state29Data4 = null;
			GameState.state29Data5 = null;
			GameState.state29Data2 = null;
			GameState.state29Data3 = null;
			return;

		case 30:
			GameState.state30Data = null;
			GameState.state30Data2 = null;
			GameState.state30Data3 = null;
			// State 30 also clears state27Data4 and state27Data5.
			GameState.state27Data4 = null;
			GameState.state27Data5 = null;
			return;

		case 31:
			return;

		case 32:
			GameState.state32Data = null;
			GameState.state32Data2 = null;
			GameState.state32Data3 = null;
			GameState.state32Data4 = null;
			return;

		case 33:
			GameState.state33Data = null;
			GameState.state33Data2 = null;
			GameState.state33Data3 = null;
			return;

		case 34:
			GameState.state34Data = null;
			GameState.state34Data4 = null;
			GameState.state34Data2 = null;
			GameState.state34Data3 = null;
			GameState.state34Data5 = null;
			return;

		case 35:
			GameState.state35Data = null;
			GameState.state35Data2 = null;
			GameState.spriteSheetA.releaseAll();
			GameState.spriteSheetA = null;
			return;

		case 36:
			return;

		case 37:
			GameState.state37Data = null;
			GameState.state37Data2 = null;
			GameState.state37Data3 = null;
			GameState.state37Data4 = null;
			return;

		case 38:
			GameState.state38Data = null;
			return;

		case 39:
			GameState.state39Data3 = null;
			GameState.state39Data = null;
			GameState.state39Data2 = null;
			GameState.state39Data3 = null;
			GameState.state39Data4 = null;
			return;

		case 40:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
			return;

		case 41:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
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
			GameState.clearWidgets();
			GameState.widgetTapped = false;
			return;

		case 47:
			Overlay.release();
			return;

		case 48:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
			return;

		case 49:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
			return;

		case 50:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
			return;

		case 51:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
			return;

		case 52:
			GameState.clearWidgets();
			GameState.widgetTapped = false;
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
			GameState.state62Data = null;
			return;

		case 63:
			GameState.state63Data = null;
			GameState.state63Data2 = null;
			GameState.state63Data3 = null;
			return;

		case 64:
			GameState.state64Data = null;
			GameState.state64Data2 = null;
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
			GameState.resetFlags();
			return;

		case 72:
			return;

		case 73:
			// Leaving the language list commits the chosen language.
			GameState.commitLanguage();
			break;

		default:
			break;
		}

	}

	// inits and loads what needs to be loaded, reset counters, etc...
	// should be called once for every new game
	public static void startGame() {

		// Prepares the top menu: boardCells becomes the list, row 1 and the bottom menu's first
		// row are enabled only after the first run, shown bottom rows are counted into sliderCount
		// and the touch widgets are built last.
		GameState.resetMenuColor();

		load(GameState.boardCells, GameState.topMenuState);

		reset();

		GameState.menuInitialized = true;

		// reset sliders
		GameState.boardCells[1][2] = isFirstRun() == false ? 1 : 0;

		GameState.bottomMenuItems[0][2] = isFirstRun() == false ? 1 : 0;

		setupSliders(0, 0);

		GameState.menuScroll = 0;

		GameState.topMenuState[9] = 0;

		GameState.refreshToggles();

		// count the active sliders
		GameState.sliderCount = 0;

		// A bottom row counts only when its column 1 is exactly 1.
		for (int i = 0; i < GameState.bottomMenuItems.length; i++) {

			if (GameState.bottomMenuItems[i][1] == 1) {

				GameState.sliderCount++;
			}
		}

		GameState.clearWidgets();

		buildMenuButtons();
	}

	// reseting variables of game screen
	public static void resetScreen() {

		// Drops every touch widget and any pending touch, so the next screen starts with no input.
		GameState.clearWidgets();

		GameState.touchedWidget = null;

		GameState.widgetTapped = false;
	}

	// builds the menu buttons depending on available screen space
	public static void buildMenuButtons() {

		// The two top buttons are always added; the bottom list's extent (pathState[1]) and
		// visible count (pathState[2]) then follow the device layout.
		GameState.addWidget(0 , 91 , 175 , 34 , 0 , true);

		GameState.addWidget(0 , 136 , 175 , 34 , 1 , true);

		int buttonId = 0 , yPos = 0 , ySpacing = 0 , height = 0 , width = 0;

		// Tall layout with boardLayout 1: five rows in a 200-pixel list, with a wider gap between
		// the second and third widgets.
		if (Device.isTallLayout() && GameState.boardLayout == 1) {

			// number of menu entries
			GameState.pathState[2] = 5;

			GameState.pathState[1] = 200;

			GameState.addWidget(0 , 185 , 150 , 23 , 0 ,
					false);

			GameState.addWidget(0 , 225 , 150 , 23 , 1 ,
					false);

			GameState.addWidget(0 , 324 , 150 , 23 , 2 ,
					false);

			GameState.addWidget(0 , 364 , 150 , 23 , 3 ,
					false);

			GameState.addWidget(0 , 404 , 150 , 23 , 4 ,
					false);

		} else if (Device.isMediumLayout()) {

			// number of menu entries
			GameState.pathState[2] = 4;

			GameState.pathState[1] = 140;

			// where the item draws on screen
			yPos = 181;

			// width of the item
			width = 150;

			// next option distance between options
			ySpacing = 35;

			// height of the item
			height = 30;

			// Medium layout: four widgets 35 pixels apart from y 181, with ids 0, 1, 2 and then 4.
			buttonId = 0;

			GameState.addWidget(0 , yPos , width , height , buttonId ,
					false);
			buttonId++;
			yPos += ySpacing;

			GameState.addWidget(0 , yPos , width , height , buttonId ,
					false);
			buttonId++;
			yPos += ySpacing;

			GameState.addWidget(0 , yPos , width , height , buttonId ,
					false);
			yPos += ySpacing;

			GameState.addWidget(0 , yPos , width , height , 4 ,
					false);

		} else {

			// where the item draws on screen
			yPos = 180;

			// width of the item
			width = 150;

			// height of the item
			height = 30;

			// Default layout adds ids 0, 4 and 1 at y 180, 247 and 214, so id 4 sits below id 1.
			buttonId = 0;

			GameState.addWidget(0 , yPos , width , height , buttonId ,
					false);

			GameState.addWidget(0 , yPos + 67 , width , height , 4 ,
					false);

			GameState.addWidget(0 , yPos + 34 , width , height , 1 ,
					false);

			// number of menu entries
			GameState.pathState[2] = 3;

			GameState.pathState[1] = 100;

		}

		// back button, same place for all
		GameState.addWidget(275,
				450 , 45 , 30 , 202 , false);

		// Held and tapped flags are cleared so a touch left over from the previous screen does not
		// fire.
		GameState.buttonHeld = false;

		GameState.widgetTapped = false;

		GameState.widgetsDirty = false;

		GameState.touchedWidget = null;

	}

	// return the status of a tapping on the screen area
	public static boolean isTouchReady() {

		// True only when the screen is not offset, key mask 263184 was just pressed and touchPhase
		// is 0.
		if (GameState.offsetY == 0 && GameState.wasKeyJustPressed(263184)
				&& GameState.touchPhase == 0) {

			return true;
		}

		return false;
	}

	// unselects every item except the selected one
	public static void clearOtherSelections(int[][] rows , int selected,
			int column) {

		// Clears column 4 of every row other than selected.
		for (int i = 0; i < rows.length; i++) {

			if (i != selected) {

				rows[i][4] = 0;
			}
		}
	}

	/**
	 * 
	 * draws one button with its border, fill and lower half colours
	 * 
	 * @param g the graphics to draw on
	 * @param colorSet the index of the colour set in colors
	 * @param colors the colours of the buttons, three per button
	 * @param x the x pos of the item to draw
	 * @param y the y pos of the item to draw
	 * @param width the width of the button
	 * @param height the height of the button
	 * @param rounded whether the button is drawn rounded and highlighted
	 * 
	 */
	public static void drawButton(Graphics g , int colorSet , int[] colors ,
			int x , int y , int width , int height , boolean rounded) {

		// Square buttons: fill with the set's second colour, paint the lower half in the third,
		// then outline in the first.
		if (!rounded) {

			Canvas2D.setColor(g ,
					colors[(colorSet * 3) + 1]);

			Canvas2D.fillRect(g , x , y , width , height);

			Canvas2D.setColor(g ,
					colors[(colorSet * 3) + 2]);

			Canvas2D
					.fillRect(g , x , y + ( height >> 1) , width ,
							height >> 1);

			Canvas2D.setColor(g ,
					colors[(colorSet * 3) + 0]);

			Canvas2D.drawRect(g , x , y , width , height - 1);

		} else {

			// The rounded version clips to the lower half so a second rounded fill colours only
			// that half and the corners stay rounded.
			Canvas2D.setColor(g ,
					colors[(colorSet * 3) + 1]);

			Canvas2D
					.fillRoundRect(g , x , y , width , height , 4 , 4);

			Canvas2D.setColor(g ,
					colors[(colorSet * 3) + 2]);

			Canvas2D.setClip(g , x , y + ( height >> 1) , width , height >> 1);

			Canvas2D
					.fillRoundRect(g , x , y , width , height , 4 , 4);

			// reset clip
			Canvas2D.setClip(g , 0 , 0 , 320 , 480);

			Canvas2D.setColor(g ,
					colors[(colorSet * 3) + 0]);

			Canvas2D.drawRoundRect(g , x , y , width - 1 , height - 1 , 4 , 4);

			// Only the highlight colour set gets the white line, and it is drawn on GameState.graphics,
			// not on g.
			if (colors == GameState.palette) {

				// x , y, x1, y2
				Canvas2D.setColor(GameState.graphics ,
						16777215);

				Canvas2D
						.drawLine(GameState.graphics , x + 2 , y + 2 ,
								x + width - 2 , y + 2);
				return;
			}
		}
	}

	public static void drawBackground(int backgroundIndex) {

		// backgroundImages holds two colours per background, the top and bottom of a 32-band
		// vertical gradient.
		fillGradient(GameState.graphics , 0 , 0 ,
				320 , 480 , 32 ,
				GameState.backgroundImages[backgroundIndex << 1] , GameState.backgroundImages[(backgroundIndex << 1) + 1] , 0);
	}

	// returns the slot of the selected item, counting only filled slots
	public static int findSelectedSlot() {

		int filledIndex = -1;

		// filledIndex counts filled slots seen so far from -1, so the returned slot holds the
		// selectedIndex-th filled item; e.g. slots {-1,4,2} with selectedIndex 1 return slot 2.
		for (int i = 0; i < 9; i++) {

			if (GameScreen.slotItems[i] >= 0) {

				filledIndex++;
			}

			if (filledIndex == GameScreen.selectedIndex) {

				return i;
			}
		}

		// Falls back to slot 0 when there are fewer filled slots than selectedIndex + 1.
		return 0;
	}

	public static void setResult(int result) {

		// Stores the round result and enters mode 3, restarting resultTimer for the result
		// display.
		GameScreen.roundResult = result;

		GameScreen.gameMode = 3;

		GameScreen.resultTimer = 0;
	}

	// checks whether some of the numbers, starting at index start, add up to the target
	public static boolean canReachSum(int start, int[] numbers, int sum) {

		// pos and i advance together, so pos runs from start and the loop stops after
		// numbers.length steps; any start other than 0 makes numbers[pos] read past the end before
		// i reaches the end.
		for (int pos = start, i = 0; i < numbers.length;) {

			// An exact hit returns true at once; a number that would overshoot is passed over.
			if (sum + numbers[pos] == GameScreen.targetSum) {

				return true;
			}

			if (sum + numbers[pos] < GameScreen.targetSum) {

				// A single number that falls short leaves nothing to add.
				if (numbers.length <= 1) {

					return false;
				}

				// The recursion works on a copy without the taken number, so each value is used at
				// most once; e.g. numbers {3,5,2} with target 7 takes 5, recurses on {3,2} and finds
				// 5+2.
				int[] rest = new int[numbers.length - 1];

				for (int k = 0 , kept = 0; k < numbers.length; k++) {

					if (k != pos) {

						rest[kept] = numbers[k];

						kept++;
					}
				}

				if (canReachSum(0 , rest , sum + numbers[pos])) {

					return true;
				}
			}

			pos++;

			i++;
		}

		return false;
	}

	public static void startRound() {

		// Builds a sum round from the level's row in levelConfigs: 0 and 1 bound the target, 2 is
		// the item count, 3 the number of addends, 4 onward one flag per extra item and 7 the time
		// limit in steps of 500.
		GameScreen.startTime = 0L;
		GameScreen.chosenSprites = null;

		GameScreen.chosenSprites = new Vector<Object>();

		GameScreen.currentSum = 0;

		GameScreen.itemValues = new int[6];
		GameScreen.chosenSlots = new int[2][6];
		GameScreen.chosenSlots[1][0] = -1;

		GameScreen.itemFlags = new int[6];
		GameScreen.pickMarks = new int[9];
		GameScreen.slotTimers = new int[9];

		GameScreen.targetSum = MathUtil.randomRange(GameScreen.levelConfigs[GameScreen.levelIndex][0], GameScreen.levelConfigs[GameScreen.levelIndex][1]);
		GameScreen.slotCount = GameScreen.levelConfigs[GameScreen.levelIndex][2];
		GameScreen.addendCount = GameScreen.levelConfigs[GameScreen.levelIndex][3];
		GameScreen.timeLimit = GameScreen.levelConfigs[GameScreen.levelIndex][7] * 500;

		GameScreen.cellValues = new int[10];

		GameScreen.roundStep = 0;

		GameScreen.selectedIndex = GameScreens.middleIndex(GameScreen.slotCount);
		GameScreen.gameMode = 2;
		GameScreen.equationText = "";

		// split the target sum into the addends of the solution
		int remaining = GameScreen.targetSum;

		// The answer is split so each addend is at least 1: target 10 with 3 addends draws the
		// first from 1..8, say 5, the second from 1..4, say 2, and the last takes 3.
		for (int i = 1; i <= GameScreen.addendCount; i++) {

			if (i < GameScreen.addendCount) {

				GameScreen.itemValues[i - 1] = MathUtil.randomRange(1,
						(remaining - (GameScreen.addendCount - i)));

				remaining -= GameScreen.itemValues[i - 1];

				// equationText grows as 5+2+ and ends as 3=10.
				GameScreen.equationText = new StringBuffer().append(GameScreen.equationText).append(GameScreen.itemValues[i - 1]).append("+").toString();

			} else {

				GameScreen.itemValues[i - 1] = remaining;

				GameScreen.equationText = new StringBuffer().append(GameScreen.equationText).append("").append(GameScreen.itemValues[i - 1]).append("=").append(GameScreen.targetSum).toString();

			}

		}

		// fill the remaining items depending on the level flags
		for (int i = GameScreen.addendCount; i < GameScreen.slotCount; i++) {

			byte flag;

			// Extra values follow the flag: 0 draws 1..target - 1, 1 to 5 draws up to flag sixths
			// of the target, 6 copies the target, and any other flag leaves 0.
			if ((flag = GameScreen.levelConfigs[GameScreen.levelIndex][4 + i - GameScreen.addendCount]) == 0) {

				GameScreen.itemValues[i] = MathUtil.randomRange(1, GameScreen.targetSum - 1);

			} else {

				if (flag > 0 && flag < 6) {

					GameScreen.itemValues[i] = MathUtil.randomRange(1, (flag * GameScreen.targetSum) / 6);

				} else {

					if (flag == 6) {

						GameScreen.itemValues[i] = GameScreen.targetSum;
					}
				}
			}
		}

		// shuffleSlots places item indices 0..slotCount - 1 into random slots among nine.
		shuffleSlots(GameScreen.slotCount);

		// The pool is emptied before one actor per filled slot is obtained, placed counting them
		// in slot order.
		GameScreen.spriteSheetA.releaseAll();

		int placed = 0;

		for (int i = 0; i < GameScreen.slotItems.length; i++) {

			if (GameScreen.slotItems[i] >= 0) {

				// The sprite of slot i gets a cell from findOrAssignCell for its value, so items
				// with equal values share one cell.
				GameScreen.spriteSheetA.obtain(i, findOrAssignCell(GameScreen.itemValues[GameScreen.slotItems[i]]), GameScreen.itemValues[GameScreen.slotItems[i]], placed);

				placed++;
			}

		}
	}

	// puts the n items into random free slots
	private static void shuffleSlots(int n) {

		// n must be at most 9, since each item needs a free slot among nine.
		GameScreen.slotItems = new int[9];

		for (int i = 0; i < GameScreen.slotItems.length; i++) {

			GameScreen.slotItems[i] = -1;
		}

		for (int i = 0; i < n; i++) {

			int j;

			do {

				j = MathUtil.randomRange(0, 8);

			} while (GameScreen.slotItems[j] >= 0);

			GameScreen.slotItems[j] = i;
		}
	}

	public static int findOrAssignCell(int value) {

		// Returns the cell already holding the value, or else stores it in a random cell still at
		// 0; a value of 0 matches the first empty cell, and ten distinct values fill every cell.
		for (int i = 0; i < GameScreen.cellValues.length; i++) {

			if (GameScreen.cellValues[i] == value) {

				return i;
			}
		}

		int cell;

		do {

			cell = MathUtil.randomRange(0, 9);

		} while (GameScreen.cellValues[cell] > 0);

		GameScreen.cellValues[cell] = value;

		return cell;
	}

	public static SpriteActor findItemById(int id) {

		// Looks an actor up by its timer field, which drawRoundInfo also reads as the actor's
		// slot; returns null when none matches.
		for (int i = 0; i < GameScreen.spriteSheetA.inUse.size(); i++) {

			SpriteActor anim = (SpriteActor) GameScreen.spriteSheetA
					.inUse.elementAt(i);

			if (id == anim.timer) {

				return anim;
			}
		}

		return null;
	}

	private static void drawRoundInfo() {

		drawGameBackdrop();

		GameScreens.drawTimeLeft(-1, -1);

		GameScreens.drawStatusBar();

		String text = "";

		// The equation tail is built at the first empty chosen slot (-1): after the result it
		// shows =, < or > the target, and during play a ? in place of the next pick.
		for (int i = 0; i < GameScreen.chosenSlots[1].length; i++) {

			if (GameScreen.chosenSlots[1][i] == -1) {

				if (GameScreen.gameMode == 3) {

					if (GameScreen.roundResult == 1 || GameScreen.roundResult == 0) {

						text = new StringBuffer().append(text).append("= ").append(GameScreen.targetSum).toString();

					} else if (GameScreen.currentSum < GameScreen.targetSum) {

						text = new StringBuffer().append(text).append("< ").append(GameScreen.targetSum).toString();

					} else {

						text = new StringBuffer().append(text).append("> ").append(GameScreen.targetSum).toString();
					}

				} else {

					if (i == 0) {

						text = new StringBuffer().append(text).append("|0?|4 = ").append(GameScreen.targetSum)
								.toString();

					} else {

						text = new StringBuffer().append(text).append("+ |0?|4 = ").append(GameScreen.targetSum)
								.toString();
					}

				}

				break;
			}
		}

		if (GameScreen.introDone) {

			if ( GameScreen.gameMode == 3 && GameScreen.roundResult == -1 ) {

				GameScreen.drawText( GameScreen.equationText , 160 , 180 ,
						20496 , 0 );
			}

			GameScreens.drawLabelAt(new StringBuffer().append(GameScreen.decodeString(514)).append(GameScreen.targetSum).append("|4.").toString() , 220 , false);

			for (int i = 0; i < GameScreen.spriteSheetA.inUse.size(); i++) {

				SpriteActor anim = (SpriteActor) GameScreen.spriteSheetA
						.inUse.elementAt(i);

				int slot = anim.timer;

				// Slots whose pick mark has reached 3 are no longer drawn.
				if (GameScreen.slotItems[slot] >= 0 && GameScreen.pickMarks[slot] < 3) {

					anim.draw();
				}

			}

			GameScreen.spriteSheetC.refresh();

			// width of the second row of chosen items, 0 while they fit in one row
			int secondRowWidth = 0;

			if (GameScreen.chosenSprites.size() == 0) {

				GameScreen.drawText(text , 160 , 86 ,
						20496 , 0);

			} else {

				// measure the text without drawing it
				GameScreen.drawGlyphs = false;
				GameScreen.drawText(text , 0 , 0 , 20480 , 0);

				int labelWidth = GameScreen.textWidth + 4;

				GameScreen.drawGlyphs = true;

				int firstRowWidth;

				// Up to three chosen items share one row, each 31 wide with 18 between, then the
				// label; two items with a 40-pixel label span 120 pixels from x 100.
				if (GameScreen.chosenSprites.size() <= 3) {

					firstRowWidth = GameScreen.chosenSprites.size() * 31 + (GameScreen.chosenSprites.size() - 1) * 18 + labelWidth;

				} else {

					// From four chosen items on, the first row holds three sprites, 3*31 + 2*18 =
					// 129, and the rest wrap to a second row whose width goes in secondRowWidth.
					firstRowWidth = 129;

					secondRowWidth = 18 + (GameScreen.chosenSprites.size() - 3) * 31
							+ (GameScreen.chosenSprites.size() - 3 - 1) * 18 + labelWidth;
				}

				int firstRowCount = GameScreen.chosenSprites.size() <= 3 ? GameScreen.chosenSprites.size() : 3;

				int drawX = (320 - firstRowWidth) / 2;

				for (int i = 0; i < firstRowCount; i++) {

					SpriteActor anim = (SpriteActor) GameScreen.chosenSprites
							.elementAt(i);

					anim.posY = 90;
					// posX seems to be the sprite centre: left edge drawX plus half the width of 31.
					anim.posX = drawX + 15 + 1;

					anim.drawCardFace();

					drawX += 31;

					if (i < firstRowCount - 1) {

						GameScreen.drawText("+" , drawX + 9 , 86 ,
								20496 , 0);

						drawX += 18;
					}

				}

				if (secondRowWidth == 0) {

					GameScreen.drawText(text , drawX + 4 , 86 , 20480 , 0);

				} else {

					drawX = (320 - secondRowWidth) / 2;

					// Each item on the second row is preceded by a + and 14 pixels of space.
					for (int j = 3; j < GameScreen.chosenSprites.size(); j++) {

						if (j <= GameScreen.chosenSprites.size() - 1) {

							GameScreen.drawText("+" , drawX ,
									131 , 20480 , 0);

							drawX += 14;
						}

						SpriteActor anim = (SpriteActor) GameScreen.chosenSprites
								.elementAt(j);

						anim.posY = 135;
						anim.posX = drawX + 15 + 1;

						anim.drawCardFace();

						drawX += 31;
					}

					GameScreen.drawText(text , drawX + 4 , 131 , 20480 , 0);

				}

			}

			// In mode 2 the selection marker is drawn under the actor in the selected filled slot.
			if (GameScreen.gameMode == 2) {

				GameScreen.drawSpriteFrame( 103 , 25 , GameScreen.selectionMarker ,
						findItemById(findSelectedSlot()).startX , 280);
			}

		}

		GameScreen.graphics.setColor(0xff0000);

		// items being removed disappear after a few frames
		for (int i = 0; i < GameScreen.pickMarks.length; i++) {

			if (GameScreen.pickMarks[i] > 0 && GameScreen.pickMarks[i] < 3) {

				// A mark of 1 or 2 ages its slot timer once per frame, and after 5 frames the mark
				// becomes 3 and the item stops drawing.
				GameScreen.slotTimers[i]++;

				if (GameScreen.slotTimers[i] >= 5) {

					GameScreen.pickMarks[i] = 3;
				}
			}
		}
	}

	private static void loadData() {

		// dataCache[0] holds a short count and that many offsets, read through MathUtil's buffer;
		// currentLevel -1 marks that no level is loaded before loadLevel runs.
		GameScreen.dominoData = (byte[]) GameState.dataCache[0];

		MathUtil.setBuffer(GameScreen.dominoData);
		GameScreen.levelCount = MathUtil.readShort();

		GameScreen.levelOffsets = new int[GameScreen.levelCount];

		for (int i = 0; i < GameScreen.levelOffsets.length; i++) {

			GameScreen.levelOffsets[i] = MathUtil.readShort();
		}

		GameScreen.currentLevel = -1;

		loadLevel();
	}

	// reads a signed little endian short
	private static int readShort(byte[] buf, int offset) {
		// Bytes 0x34 then 0x12 give 0x1234; the high byte keeps its sign, so 0xFF, 0xFF gives -1.
		return buf[offset + 1] << 8 | buf[offset] & 0xFF;
	}
    public static void loadLevel()
    {
        // levelCount is reused here as the index of the item marked 1 in column 4.
        levelCount = 0;
        // Each block of ten levels owns eight chunks, so levelIndex 23 draws randomRange(16, 24),
        // redrawn until it differs from lastChunkIndex.
        int firstChunk = (levelIndex / 10) * 8;
        int lastChunk = (levelIndex / 10) * 8 + 8;
        int chunkIndex;
        // pick a chunk different from the previous one
        for (chunkIndex = MathUtil.randomRange(firstChunk , lastChunk); chunkIndex == lastChunkIndex; chunkIndex = MathUtil.randomRange(firstChunk , lastChunk));
        lastChunkIndex = chunkIndex;
        chunk = StageLoader.extractChunk(levelOffsets, dominoData, chunkIndex);
        // Each item takes 14 bytes, seven little-endian shorts going to columns 9, 2, 3 (plus 50),
        // 4, 5, 6 and 7; columns 0, 1 and 8 are set here.
        dominoItems = new int[chunk.length / 14][10];
        int offset = 0;
        Vector vector = new Vector();
        dominoTarget = 0;
        itemCount = 0;
        touchButtonsPlaced = false;
        spawnIndex = 0;
        matchCount = 0;
        topLimit = 480;
        int item = 0;
        for (item = 0; item < dominoItems.length; item++)  {
            dominoItems[item][9] = readShort(chunk, offset);
            offset+= 2;
            dominoItems[item][2] = readShort(chunk, offset);
            offset+= 2;
            dominoItems[item][3] = readShort(chunk, offset) + 50;
            offset+= 2;
            dominoItems[item][4] = readShort(chunk, offset);
            // When several items carry 1 in column 4, the last one wins.
            if (dominoItems[item][4] == 1)
                levelCount = item;
            offset+= 2;
            dominoItems[item][0] = 1;
            dominoItems[item][5] = readShort(chunk, offset);
            // Type 2 items get palette 4 and set bottomLimit 35 above them; others get a random
            // palette 0..3, and type 1 items pull topLimit up to 73 above the highest of them.
            if (dominoItems[item][5] == 2)
            {
                dominoItems[item][1] = 4;
                bottomLimit = dominoItems[item][3] - 35;
            } else
            {
                dominoItems[item][1] = MathUtil.randomRange(0, 3);
                if (dominoItems[item][5] == 1 && dominoItems[item][3] - 73 < topLimit)
                    topLimit = dominoItems[item][3] - 73;
            }
            offset+= 2;
            if (dominoItems[item][5] == 2)
            {
                // keep type-2 entries sorted by x position
                int insertAt;
                // The insertion point is the first entry with a larger x, so items with equal x
                // keep their load order.
                for (insertAt = 0; insertAt < vector.size(); insertAt++)
                {
                    int entry[] = (int[])vector.elementAt(insertAt);
                    if (dominoItems[item][2] < entry[1])
                        break;
                }

                vector.insertElementAt(new int[] {
                    item, dominoItems[item][2]
                }, insertAt);
            }
            if (dominoItems[item][5] == 1)
                dominoTarget++;
            dominoItems[item][6] = readShort(chunk, offset);
            offset+= 2;
            dominoItems[item][7] = readShort(chunk, offset);
            offset+= 2;
            dominoItems[item][8] = 0;
        }

        // spawnOrder lists the type 2 items from left to right.
        spawnOrder = new int[vector.size()];
        for (item = 0; item < spawnOrder.length; item++)
            spawnOrder[item] = ((int[])vector.elementAt(item))[0];

        gameMode = 0;
        viewWidth = MathUtil.randomRange(40, 80);
        // The view window is a random 40 to 80 wide and half the playfield height plus 10 tall.
        viewHeight = (bottomLimit - topLimit) / 2 + 10;
        viewX = 30;
        viewY = topLimit;
        startTime = 0L;
        // order must be non-empty here, since spawnIndex indexes it while painting.
        spawnIndex = MathUtil.randomRange(0, spawnOrder.length - 1);
    }

    public static int findEntry(int id)
    {
        // Returns the row whose column 9 matches the id; an unknown id returns 0, which is also a
        // valid row.
        for (int index = 0; index < dominoItems.length; index++) {
            if (dominoItems[index][9] == id) {
                return index;
            }
        }
        return 0;
    }

    private static void paintLevel()
    {
        drawGameBackdrop();
        GameScreens.drawStatusBar();
        // Items are drawn only once screenReady is set.
        if (screenReady)
        {
            GameScreens.drawLabelAt(decodeString(537), 50, false);
            switch (gameMode)
            {
            case 1: // '\001'
            case 0: // '\0'
                // In pair modes at game mode 0 items are drawn clipped to the view window, then
                // again clipped below bottomLimit, and the play area outside the window is covered
                // in the frame colour.
                if ((mainMode == 2 || mainMode == 1 && menuType == 1) && gameMode == 0) {
                    graphics.setClip(viewX, viewY, viewWidth, viewHeight);
                }
                for (int item = 0; item < dominoItems.length; item++) {
                    if (dominoItems[item][0] == 0) {
                        continue;
                    }
                    int itemY = dominoItems[item][3];
                    sprites[69].setPalette(dominoItems[item][1]);
                    // Type 2 items use frames from 18 on; column 8 offsets the frame for every
                    // item.
                    if (dominoItems[item][5] == 2) {
                        drawSprite(69, dominoItems[item][8] + 18, dominoItems[item][2], dominoItems[item][3]);
                    } else {
                        drawSprite(69, dominoItems[item][8], dominoItems[item][2], dominoItems[item][3]);
                    }
                    // Type 1 items get an animated overlay, frame 2 while column 8 is 0 and frame
                    // 3 after.
                    if (dominoItems[item][5] == 1) {
                        if (dominoItems[item][8] == 0) {
                            drawSpriteFrame(69, 2, animTime, dominoItems[item][2], itemY);
                        } else {
                            drawSpriteFrame(69, 3, animTime, dominoItems[item][2], itemY);
                        }
                    }
                }
                if ((mainMode == 2 || mainMode == 1 && menuType == 1) && gameMode == 0) {
                    graphics.setClip(0, bottomLimit + 15, 320, 480 - bottomLimit);
                    for (int item = 0; item < dominoItems.length; item++) {
                        if (dominoItems[item][0] == 0) {
                            continue;
                        }
                        int itemY = dominoItems[item][3];
                        sprites[69].setPalette(dominoItems[item][1]);
                        if (dominoItems[item][5] == 2) {
                            drawSprite(69, dominoItems[item][8] + 18, dominoItems[item][2], dominoItems[item][3]);
                        } else {
                            drawSprite(69, dominoItems[item][8], dominoItems[item][2], dominoItems[item][3]);
                        }
                        if (dominoItems[item][5] == 1) {
                            if (dominoItems[item][8] == 0) {
                                drawSpriteFrame(69, 2, animTime, dominoItems[item][2], itemY);
                            } else {
                                drawSpriteFrame(69, 3, animTime, dominoItems[item][2], itemY);
                            }
                        }
                    }
                    graphics.setClip(0, 0, 320, 480);
                    if (viewY > topLimit) {
                        fillRect(graphics, 30, topLimit, 180, viewY - topLimit, 0x8289f9);
                    }
                    if (viewX > 30) {
                        fillRect(graphics, 30, viewY, viewX - 30, viewHeight, 0x8289f9);
                    }
                    if (viewX + viewWidth < 210) {
                        fillRect(graphics, viewX + viewWidth, viewY, 210 - (viewX + viewWidth), viewHeight, 0x8289f9);
                    }
                    if (viewY + viewHeight < bottomLimit) {
                        fillRect(graphics, 30, viewY + viewHeight, 180, bottomLimit - (viewY + viewHeight), 0x8289f9);
                    }
                    fillRect(graphics, 15, topLimit - 15, 210, 15, 0x8289f9);
                    fillRect(graphics, 15, bottomLimit, 210, 15, 0x8289f9);
                    fillRect(graphics, 15, topLimit, 15, bottomLimit - topLimit, 0x8289f9);
                    fillRect(graphics, 210, topLimit, 15, bottomLimit - topLimit, 0x8289f9);
                    graphics.setColor(0);
                    graphics.drawLine(15, topLimit - 15, 225, topLimit - 15);
                    graphics.drawLine(15, bottomLimit + 15, 225, bottomLimit + 15);
                    graphics.drawLine(15, topLimit - 15, 15, bottomLimit + 15);
                    graphics.drawLine(225, topLimit - 15, 225, bottomLimit + 15);
                }
                // While roundResult is -1 a marker sits on the item recorded in levelCount.
                if (roundResult == -1) {
                    drawSpriteFrame(103, 28, 0L, dominoItems[levelCount][2], dominoItems[levelCount][3]);
                }
                sprites[69].setPalette(0);
                if (gameMode == 0) {
                    drawSpriteFrame(69, 4, animTime, dominoItems[spawnOrder[spawnIndex]][2], dominoItems[spawnOrder[spawnIndex]][3]);
                    break;
                }
                // After mode 0 the spawn item plays animation 1 once: resultTimer advances to its
                // last frame and then stops.
                drawSpriteFrame(69, 1, resultTimer, dominoItems[spawnOrder[spawnIndex]][2], dominoItems[spawnOrder[spawnIndex]][3]);
                if (resultTimer < sprites[69].getFrameCount(1) - 1)
                    resultTimer++;
                break;
            }
        }
        GameScreens.drawTimeLeft(-1 , -1);
    }

    public static void resetPlayfield()
    {
        // Sets up the two-shape round from stageParams: 0 and 1 bound the thickness, 2 is the grow
        // rate, 3 the spin rate and 4 the speed, whose sign is random on each axis.
        shapesActive = true;
        startTime = 0L;
        shapeX = 160;
        shapeY = 227;
        shapeDX = (MathUtil.randomRange(0, 1) == 0 ? 1 : -1) * stageParams[levelIndex][4];
        shapeDY = (MathUtil.randomRange(0, 1) == 0 ? 1 : -1) * stageParams[levelIndex][4];
        shapeRadius = 80;
        growRate = stageParams[levelIndex][2];
        // Both shapes share the random side count of 3 to 8 and the tilt, so they differ in
        // radius.
        firstSides = MathUtil.randomRange(3, 8);
        firstShape = new int[firstSides][2];
        spinRate = stageParams[levelIndex][3];
        shapeCounter = 0;
        spinRate = stageParams[levelIndex][3];
        maxThickness = stageParams[levelIndex][1];
        minThickness = stageParams[levelIndex][0];
        shapeAngle = 0;
        shapeStartX = shapeX;
        shapeStartY = shapeY;
        secondRadius = MathUtil.randomRange(10, 80);
        firstThickness = 2;
        secondSides = firstSides;
        secondShape = new int[secondSides][2];
        secondThickness = 2;
        outerDistance = MathUtil.randomRange(shapeRadius + 5, shapeRadius + 10);
        innerDistance = MathUtil.randomRange(10, shapeRadius - 10);
        shapeTilt = MathUtil.randomRange(0, 1) == 0 ? 0 : 45;
        clockwise = MathUtil.randomRange(0, 1) == 0;
        // Both shapes are built and then rotated once at shapeAngle, which is 0 here.
        buildSecondShape(secondSides, secondRadius, shapeTilt);
        buildFirstShape(firstSides, shapeRadius, shapeTilt);
        updateSecondShape(shapeAngle, unitScale);
        updateFirstShape(shapeAngle, unitScale);
    }

    public static void drawFirstShape(int x, int y, int thickness)
    {
        // Draws the edge from each vertex to the next, then the closing edge from the last vertex
        // back to vertex 0, all shifted by (x, y).
        int vertex;
        for (vertex = 0; vertex < firstShape.length - 1; vertex++)
            drawThickLine(fixedToInt(firstShape[vertex][0]) + x, fixedToInt(firstShape[vertex][1]) + y, fixedToInt(firstShape[vertex + 1][0]) + x, fixedToInt(firstShape[vertex + 1][1]) + y, thickness);

        drawThickLine(fixedToInt(firstShape[vertex][0]) + x, fixedToInt(firstShape[vertex][1]) + y, fixedToInt(firstShape[0][0]) + x, fixedToInt(firstShape[0][1]) + y, thickness);
    }

    private static void drawSecondShape(int x, int y, int thickness)
    {
        int vertex;
        for (vertex = 0; vertex < secondShape.length - 1; vertex++)
            drawThickLine(fixedToInt(secondShape[vertex][0]) + x, fixedToInt(secondShape[vertex][1]) + y, fixedToInt(secondShape[vertex + 1][0]) + x, fixedToInt(secondShape[vertex + 1][1]) + y, thickness);

        drawThickLine(fixedToInt(secondShape[vertex][0]) + x, fixedToInt(secondShape[vertex][1]) + y, fixedToInt(secondShape[0][0]) + x, fixedToInt(secondShape[0][1]) + y, thickness);
    }

    static void updateFirstShape(int angle, int scale)
    {
        // Rotates the stored vertices in place, so each call turns the shape on from where the
        // last one left it.
        setRotation(angle, scale);
        for (int vertex = 0; vertex < firstShape.length; vertex++)
            rotatePoint(firstShape[vertex]);

    }

    static void updateSecondShape(int angle, int scale)
    {
        setRotation(angle, scale);
        for (int vertex = 0; vertex < secondShape.length; vertex++)
            rotatePoint(secondShape[vertex]);

    }

    // Rounds a 16.16 fixed-point value to a whole number, halves away from zero
    private static int roundFixed(int value)
    {
        // For example 0x18000 (1.5) becomes 0x20000 and 0x14000 (1.25) becomes 0x10000; negatives
        // round on their magnitude, so -1.5 gives -2, and 0 stays 0.
        if (value > 0)
        {
            if ((value & 0x8000) != 0)
                return (value + 0x10000) >> 16 << 16;
            else
                return value >> 16 << 16;
        }
        int magnitude = -value;
        int rounded;
        if ((magnitude & 0x8000) != 0)
            rounded = (magnitude + 0x10000) >> 16 << 16;
        else
            rounded = magnitude >> 16 << 16;
        return -rounded;
    }

    // Converts fixed-point degrees to fixed-point radians
    public static int scaleAngle(int degrees)
    {
        // 205887 is half of the full-turn constant, so degrees × 205887 / 180 gives the angle in
        // that unit; 45 degrees in 16.16 gives about 51471.
        return fixedDiv(fixedMul(degrees, 205887), intToFixed(180));
    }

    static void buildFirstShape(int sides, int radius, int tilt)
    {
        // 411774 is the full-turn constant that fixedSin and setRotation fold against, so stepAngle
        // is the angle step between neighbouring vertices; sides must be at least 1 or the division
        // throws.
        int stepAngle = 411774 / sides;
        firstShape = new int[sides][2];
        firstShape[0][0] = intToFixed(0);
        firstShape[0][1] = intToFixed(0 - radius);
        // Each vertex is the previous one rotated by stepAngle; the previous vertex is rounded first
        // and then restored, so rounding error does not accumulate around the polygon.
        for (int vertex = 1; vertex < firstShape.length; vertex++) {
            setRotation(stepAngle, unitScale);
            firstShape[vertex - 1][0] = roundFixed(firstShape[vertex - 1][0]);
            firstShape[vertex - 1][1] = roundFixed(firstShape[vertex - 1][1]);
            int k1 = firstShape[vertex - 1][0];
            int l1 = firstShape[vertex - 1][1];
            rotatePoint(firstShape[vertex - 1]);
            firstShape[vertex][0] = firstShape[vertex - 1][0];
            firstShape[vertex][1] = firstShape[vertex - 1][1];
            firstShape[vertex - 1][0] = k1;
            firstShape[vertex - 1][1] = l1;
        }

        firstShape[firstShape.length - 1][0] = roundFixed(firstShape[firstShape.length - 1][0]);
        firstShape[firstShape.length - 1][1] = roundFixed(firstShape[firstShape.length - 1][1]);
        // Five-sided shapes get vertices 3 and 4 nudged by one unitScale on each axis.
        if (sides == 5)
        {
            firstShape[3][0] -= unitScale;
            firstShape[3][1] += unitScale;
            firstShape[4][0] += unitScale;
            firstShape[4][1] -= unitScale;
        }
        // A nonzero tilt rotates the finished polygon once by that many degrees.
        if (tilt != 0)
        {
            setRotation(scaleAngle(intToFixed(tilt)), unitScale);
            for (int l1 = 0; l1 < firstShape.length; l1++)
                rotatePoint(firstShape[l1]);

        }
    }

    static void buildSecondShape(int sides, int radius, int tilt)
    {
        // Builds the second polygon the same way as buildFirstShape.
        int stepAngle = 411774 / sides;
        secondShape = new int[sides][2];
        secondShape[0][0] = intToFixed(0);
        secondShape[0][1] = intToFixed(0 - radius);
        for (int vertex = 1; vertex < secondShape.length; vertex++) {
            setRotation(stepAngle, unitScale);
            secondShape[vertex - 1][0] = roundFixed(secondShape[vertex - 1][0]);
            secondShape[vertex - 1][1] = roundFixed(secondShape[vertex - 1][1]);
            int k1 = secondShape[vertex - 1][0];
            int l1 = secondShape[vertex - 1][1];
            rotatePoint(secondShape[vertex - 1]);
            secondShape[vertex][0] = secondShape[vertex - 1][0];
            secondShape[vertex][1] = secondShape[vertex - 1][1];
            secondShape[vertex - 1][0] = k1;
            secondShape[vertex - 1][1] = l1;
        }

        secondShape[secondShape.length - 1][0] = roundFixed(secondShape[secondShape.length - 1][0]);
        secondShape[secondShape.length - 1][1] = roundFixed(secondShape[secondShape.length - 1][1]);
        if (sides == 5)
        {
            secondShape[3][0] -= unitScale;
            secondShape[3][1] += unitScale;
            secondShape[4][0] += unitScale;
            secondShape[4][1] -= unitScale;
        }
        if (tilt != 0)
        {
            setRotation(scaleAngle(intToFixed(tilt)), unitScale);
            for (int l1 = 0; l1 < secondShape.length; l1++)
                rotatePoint(secondShape[l1]);

        }
    }

    // 16.16 fixed-point multiply
    public static int fixedMul(int a, int b)
    {
        // The 64-bit product keeps the result exact before the shift; 0x18000 × 0x20000 gives
        // 0x30000, i.e. 1.5 × 2 = 3.
        return (int)(((long)a * (long)b) >> 16);
    }

    // 16.16 fixed-point divide
    public static int fixedDiv(int a, int b)
    {
        // Computes (a << 16) / b in 64 bits so the extra 16 bits of the dividend survive the
        // division; b must not be 0 or an ArithmeticException is thrown.
        return (int)(((long)a << 32) / (long)b >> 16);
    }

    // Polynomial sine approximation for a fixed-point angle in radians
    public static int fixedSin(int angle)
    {
        int sign = 1;
        // Folds the angle into the first quarter, 0 to 102943: the second quarter mirrors about
        // the half turn, and the third and fourth are negative.
        if (angle > 102943 && angle <= 205887)
            angle = 205887 - angle;
        else
        if (angle > 205887 && angle <= 308830)
        {
            angle -= 205887;
            sign = -1;
        } else
        if (angle > 308830)
        {
            angle = 411774 - angle;
            sign = -1;
        }
        // Horner form of x − a·x³ + b·x⁵ in 16.16, with a from 10882 and b from 498.
        int square = fixedMul(angle, angle);
        int result = fixedMul(498, square);
        result -= 10882;
        result = fixedMul(result, square);
        result += 65536;
        result = fixedMul(result, angle);
        return sign * result;
    }

    // Builds the scaled 2x2 rotation matrix for the given fixed-point angle
    private static void setRotation(int angle, int scale)
    {
        int cos;
        int sin;
        // Exact quarter-turn angles take fixed matrix values and skip the polynomials.
        if (angle == 0)
        {
            cos = unitScale;
            sin = 0;
        } else
        if (angle == 102943)
        {
            cos = 0;
            sin = unitScale;
        } else
        if (angle == 205887)
        {
            cos = -unitScale;
            sin = 0;
        } else
        if (angle == 308829)
        {
            cos = 0;
            sin = -unitScale;
        } else
        {
            int folded = angle;
            int sign = 1;
            if (folded > 102943 && folded <= 205887)
            {
                folded = 205887 - folded;
                sign = -1;
            } else
            if (folded > 102943 && folded <= 308830)
            {
                folded -= 205887;
                sign = -1;
            } else
            if (folded > 308830)
                folded = 411774 - folded;
            // Even polynomial in folded^2 for the cosine, with sign carrying the sign for the second
            // and third quarters.
            int square = fixedMul(folded, folded);
            int poly = fixedMul(2328, square);
            poly -= 32551;
            poly = fixedMul(poly, square);
            poly += 65536;
            cos = poly * sign;
            sin = fixedSin(angle);
        }
        // The matrix entries are scaled by scale, so rotatePoint both rotates and scales; passing
        // unitScale keeps the length unchanged.
        int scaledCos = fixedMul(scale, cos);
        int scaledSin = fixedMul(scale, sin);
        rotation[0][0] = scaledCos;
        rotation[1][0] = scaledSin;
        rotation[0][1] = -scaledSin;
        rotation[1][1] = scaledCos;
    }

    private static void rotatePoint(int point[])
    {
        // Both coordinates are read first so the new x does not feed into the new y.
        int x = point[0];
        int y = point[1];
        point[0] = fixedMul(rotation[0][0], x) + fixedMul(rotation[1][0], y);
        point[1] = fixedMul(rotation[0][1], x) + fixedMul(rotation[1][1], y);
    }

    // Draws a line of the given thickness as two triangles with round caps
    private static void drawThickLine(int x1, int y1, int x2, int y2, int thickness)
    {
        // Thickness 1 is a plain one-pixel line.
        if (thickness == 1)
        {
            graphics.drawLine(x1, y1, x2, y2);
            return;
        }
        // Endpoints are ordered left to right, so dx is never negative below.
        if (x1 > x2)
        {
            int tx = x1;
            x1 = x2;
            x2 = tx;
            int ty = y1;
            y1 = y2;
            y2 = ty;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        // dx and dy are halved together until dx² + dy² fits 32767, which keeps the fixed-point
        // square in range; only the length shrinks, the direction stays.
        for (; dx * dx + dy * dy > 32767; dy /= 2)
            dx /= 2;

        // square root by Newton iteration
        int lengthSq = intToFixed(dx * dx + dy * dy);
        // Newton starts at (n + 1) / 2 and runs 8 steps of length = (length + n / length) / 2.
        int length = lengthSq + 65536 >> 1;
        for (int i2 = 0; i2 < 8; i2++)
            length = length + fixedDiv(lengthSq, length) >> 1;

        // alongX and alongY scale the direction to span; swapped and negated they give the
        // perpendicular offset (tx, ty) to both sides of the line.
        int span = scaledValue(thickness, 2);
        int alongX = roundFixed(fixedDiv(fixedMul(span, intToFixed(dx)), length));
        int alongY = roundFixed(fixedDiv(fixedMul(span, intToFixed(dy)), length));
        int tx = fixedToInt(alongY);
        int ty = -fixedToInt(alongX);
        int cornerX[] = new int[4];
        int cornerY[] = new int[4];
        cornerX[0] = x1 + tx;
        cornerX[1] = x1 - tx;
        cornerX[2] = x2 + tx;
        cornerX[3] = x2 - tx;
        cornerY[0] = y1 + ty;
        cornerY[1] = y1 - ty;
        cornerY[2] = y2 + ty;
        cornerY[3] = y2 - ty;
        // A small bubble sort orders the four corners by y, carrying each x along.
        int pass = 0;
        for (; pass < 3; pass++)
        {
            for (int c = 0; c < 3 - pass; c++)
                if (cornerY[c + 1] < cornerY[c])
                {
                    int swapY = cornerY[c];
                    int swapX = cornerX[c];
                    cornerY[c] = cornerY[c + 1];
                    cornerY[c + 1] = swapY;
                    cornerX[c] = cornerX[c + 1];
                    cornerX[c + 1] = swapX;
                }

        }

        // The first triangle takes the three topmost corners; the second uses corners 1, 2, 3 when
        // both pairs run the same way in x, else 0, 2, 3, so together they cover the quad.
        graphics.fillTriangle(cornerX[0], cornerY[0], cornerX[1], cornerY[1], cornerX[2], cornerY[2]);
        if (cornerX[1] <= cornerX[0] && cornerX[3] <= cornerX[2] || cornerX[0] <= cornerX[1] && cornerX[2] <= cornerX[3])
            graphics.fillTriangle(cornerX[1], cornerY[1], cornerX[2], cornerY[2], cornerX[3], cornerY[3]);
        else
            graphics.fillTriangle(cornerX[0], cornerY[0], cornerX[2], cornerY[2], cornerX[3], cornerY[3]);
        // The round caps are filled circles of the thickness at both ends.
        graphics.fillArc(x1 - thickness / 2, y1 - thickness / 2, thickness, thickness, 0, 360);
        graphics.fillArc(x2 - thickness / 2, y2 - thickness / 2, thickness, thickness, 0, 360);
    }

    public static void showMessage(int textId, int j, int k, boolean visible)
    {
        // messageId is kept so other screens, such as the dialog of setupScreen case 40, can tell
        // which message is showing.
        messageId = textId;
        setOverlay(decodeString(textId), visible);
    }

  public static void setOverlay(String text, boolean visible) {
    // Each call restarts the frame closed, and drawScrollText reopens it by 16 percent per frame.
    overlayState = 0;
    overlayHiddenPercent = 100;
    text = localize(text);
    // Layout is recomputed only when the text changes.
    if (overlayText == null || !overlayText.equals(text)) {
      textTimer = 0;
      overlayText = text;

      overlayLinesPerPage = 5;
      int boxY = 110;
      int boxHeight = 90;

      // Lay the text out once to learn its width, then again at that width
      measureHeight(text, 4112, 128);
      // The box is right-aligned at x 154.
      int boxX = 154 - textWidth - 4;
      int boxWidth = textWidth + 4;

      int measuredHeight = measureHeight(text, 4112, boxWidth);
      int lineCount = measuredHeight / 18;
      // Short text shrinks the box and keeps its bottom at 200: 54 pixels of text give a 58-high
      // box at y 142.
      if (measuredHeight + 4 < boxHeight) {
        boxY = 200 - measuredHeight - 4;
        boxHeight = measuredHeight + 4;
      }

      // Pages are lines divided by 5 and rounded up, so 12 lines give 3 pages.
      overlayPageCount = lineCount / overlayLinesPerPage;
      overlayX = boxX;
      overlayY = boxY;
      overlayWidth = boxWidth;
      overlayHeight = boxHeight;

      if (lineCount % overlayLinesPerPage != 0)
        overlayPageCount++;
      overlayPage = 0;
    }
    overlayVisible = visible;

    // A visible overlay is pushed over the current screen; otherwise state 53 replaces it and
    // sprite 10 is dropped.
    if (overlayVisible) {
      requestScreenPush(53);
    }
    else {
      switchScreen(53);
      if (sprites[10] != null) {
        sprites[10] = null;
      }
    }
  }

  private static void drawFrame(int x, int y, int width, int height)
  {
    // A zero size draws nothing, so a fully closed frame is invisible.
    if ((width == 0) || (height == 0)) {
      return;
    }

    // The frame is padded 5 pixels left and right and 7 above and below the content.
    int frameX = x - 5;
    int frameY = y - 7;
    int frameWidth = width + 10;
    int frameHeight = height + 14;

    // x2 and y2 add the unpadded size to the padded origin, so they sit 10 and 14 pixels inside
    // the frame's far edges, where the corner sprite goes.
    int x2 = frameX + width;
    int y2 = frameY + height;

    Canvas2D.setColor(graphics, palette[3 * theme + 1]);
    Canvas2D.fillRect(graphics, frameX, frameY, frameWidth, frameHeight);
    Canvas2D.setColor(graphics, palette[3 * theme + 2]);
    Canvas2D.drawRect(graphics, frameX + 1, frameY + 1, frameWidth - 3, frameHeight - 3);

    // The corner sprite appears only when fully open: frames near or above the blinker line use
    // frame 11 or 12 at the bottom right, others frame 10 at the top.
    if (overlayHiddenPercent == 0)
    {
      sprites[43].setPalette(theme);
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
    // A banner is scroll text in a fixed 127 by 52 box at (37, 236) with 3 lines per page.
    showScrollText(eventId, left, top, 37, 236, 127, 52, 4096, 3);
  }

  public static void showScrollText(int eventId, int blinkerX, int blinkerY, int left, int top, int width, int height, int flags, int style)
  {
    String text = decodeString(eventId);

    int textFlags = 4096;

    text = localize(text);
    // Calling again with the same text does nothing, so updateMenu can call it on every frame.
    if (scrollText == null || !scrollText.equals(text))
    {
      scrollInputTime = System.currentTimeMillis();
      textTimer = 0;

      measureHeight(text, textFlags, width);

      loadScroller(text, left, top, width, height, textFlags, style);

      GameState.blinkerX = blinkerX;
      GameState.blinkerY = blinkerY;

      // New text restarts the frame closed and it opens again over the following draws.
      overlayHiddenPercent = 100;
      overlayState = 0;
      refreshScreen();
    }
  }

  public static void drawScrollTextNoBlinker(int taskId)
  {
    // Turns the blinker off for one draw and back on.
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

    // State 2 closes the frame, and reaching fully closed clears scrollText so the next
    // showScrollText reloads even the same text.
    if (overlayState == 2) {
      overlayHiddenPercent += 16;
      if (overlayHiddenPercent >= 100) {
        overlayHiddenPercent = 100;
        scrollText = null;
      }
    }

    // The frame opens around the box centre in proportion; 50 percent hidden on a 127-wide box
    // gives 72 pixels.
    int openWidth = (scrollWidth + 18) * (100 - overlayHiddenPercent) / 100;
    int openHeight = (scrollHeight - 2) * (100 - overlayHiddenPercent) / 100;

    int openX = scrollWidth / 2 + scrollX;
    int openY = scrollHeight / 2 + scrollY;
    openX -= openWidth >> 1;
    openY -= openHeight >> 1;

    int baseX = 80;
    int baseY = 110;

    if (blinkerEnabled) {
      GameScreens.drawBlinker(true, blinkerX, blinkerY);
    }

    // scrollHintVisible stays true for scrollHintDelay ms after the last input.
    if (System.currentTimeMillis() - scrollInputTime < scrollHintDelay) {
      scrollHintVisible = true;
    }
    else {
      scrollHintVisible = false;
    }

    drawFrame(openX + baseX, openY + baseY, openWidth, openHeight);

    // Text is scrolled and drawn only when fully open.
    if (overlayHiddenPercent == 0) {
      updateScroller();
      drawScroller(baseX, baseY);
    }
  }

  public static void loadScroller(String text, int x, int y, int width, int height, int textFlags, int linesPerPage)
  {
    // Loading the same text again keeps the current page and offset.
    if (scrollText != null && scrollText.equals(text))
    {
      return;
    }

    scrollText = text;

    scrollFlags = textFlags;

    // -1 lines per page means continuous automatic scrolling
    if (linesPerPage == -1) {
      scrollX = x;
      scrollY = y;
      scrollWidth = width;
      scrollHeight = height;

      scrollAuto = true;
      scrollElapsed = 0L;
      // Auto scrolling starts half a box below, so the text rises in from the middle.
      scrollOffset = -scrollHeight / 2;
      scrollStart = scrollOffset;
      scrollTextHeight = measureHeight(scrollText, textFlags, scrollWidth);
      return;
    }

    scrollAuto = false;

    int measuredHeight = measureHeight(scrollText, textFlags, width);

    scrollLinesPerPage = linesPerPage;
    // Line height is looked up by the high nibble of the flags, so 4096 uses glyphKerning[1].
    int lineHeight = glyphKerning[((textFlags & 0xF000) >> 12)];
    int lineCount = measuredHeight / lineHeight;
    int blinkerTop = 480 + blinkerY - 124;
    // A box whose centre is above the blinker line keeps its size when the text fits exactly;
    // otherwise the box shrinks to the text or cuts to whole pages, keeping its bottom edge, so a
    // 52-high box at 18-pixel lines and 3 per page becomes 54 high, moved up 2.
    int aboveBlinker = y + height / 2 < blinkerTop ? 1 : 0;
    if (aboveBlinker != 0) {
      if (measuredHeight < height) {
        scrollLinesPerPage = lineCount;
        y = y + height - measuredHeight;
        height = measuredHeight;
      } else if (measuredHeight > height) {
        y = y + height - lineHeight * scrollLinesPerPage;
        height = lineHeight * scrollLinesPerPage;
      }
    } else if (measuredHeight < height) {
      y = y + height - measuredHeight;
      height = measuredHeight;
    } else {
      y = y + height - lineHeight * scrollLinesPerPage;
      height = lineHeight * scrollLinesPerPage;
    }

    scrollPageInterval = 0;
    // Page count rounds lines up to whole pages: 7 lines at 3 a page give 3 pages.
    scrollPageCount = lineCount / scrollLinesPerPage;
    scrollX = x;
    scrollY = y;
    scrollWidth = width;
    scrollHeight = height;
    scrollTextHeight = measuredHeight;

    if (lineCount % scrollLinesPerPage != 0) {
      scrollPageCount += 1;
    }

    scrollPage = 0;
  }

  public static void updateScroller()
  {
    // Text that fits the box never scrolls.
    if (scrollTextHeight <= scrollHeight) {
      scrollOffset = 0;
      return;
    }

    if (scrollAuto) {
      scrollElapsed += frameDelta;
      // Control mode 69 moves by scrollSpeed per call and jumps back to -370 at the end; other
      // modes derive the offset from elapsed time, one pixel per 50 - scrollSpeed units, so
      // scrollSpeed must stay below 50.
      if (controlMode == 69)
        scrollOffset += scrollSpeed;
      else {
        scrollOffset = (scrollStart + (int)scrollElapsed / (50 - scrollSpeed));
      }
      if (scrollOffset >= scrollTextHeight) {
        if (controlMode == 69) {
          scrollOffset = -370;
        } else {
          scrollStart = -scrollHeight;
          scrollElapsed = 0L;
        }
      }
    } else {
      if (controlMode == 0)
      {
        // loadScroller sets scrollPageInterval to 0, which turns no page by time.
        if (tick > 0 && scrollPageInterval > 0) {
          if (tick % scrollPageInterval == 0) {
            scrollPage += 1;
            if (scrollPage >= scrollPageCount)
              scrollPage = (scrollPageCount - 1);
          }
        }
      }
      else
      {
        // Key masks 2049 and 516, or touch widgets with those ids, turn a page forward or back
        // within the page range; each input also restarts the hint timer while the hint shows.
        if (wasKeyJustPressed(2049)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage += 1;
          if (scrollPage >= scrollPageCount) {
            scrollHintVisible = false;
            scrollPage = (scrollPageCount - 1);
          }
        }

        if (wasKeyJustPressed(516)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage -= 1;
          if (scrollPage < 0) {
            scrollHintVisible = false;
            scrollPage = 0;
          }
        }

        if ((touchedWidget != null) && (touchedWidget.id == 2049)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage += 1;
          if (scrollPage >= scrollPageCount) {
            scrollHintVisible = false;
            scrollPage = (scrollPageCount - 1);
          }

          touchedWidget = null;
        }

        if ((touchedWidget != null) && (touchedWidget.id == 516)) {
          if (scrollHintVisible) {
            scrollInputTime = System.currentTimeMillis();
          }

          scrollPage -= 1;
          if (scrollPage < 0) {
            scrollHintVisible = false;
            scrollPage = 0;
          }

          touchedWidget = null;
        }
      }

      // The offset is always a whole number of pages.
      int lineHeight = glyphKerning[((scrollFlags & 0xF000) >> 12)];

      scrollOffset = (lineHeight * scrollLinesPerPage * scrollPage);
    }
  }

  public static void drawScroller(int baseX, int baseY)
  {
    // Auto scrolling clips to the box; paged text relies on firstLine and lastLine instead.
    if (scrollAuto) {
      graphics.setClip(0, scrollY + baseY, 320, scrollHeight);
    }

    int drawX = scrollX + baseX;
    // Flag 0x10 centres the text in the box.
    if ((scrollFlags & 0x10) == 16) {
      drawX = scrollX + baseX + scrollWidth / 2;
    }

    // Paged text draws only the lines of the current page.
    if (!scrollAuto) {
      firstLine = scrollPage * scrollLinesPerPage;
      lastLine = firstLine + scrollLinesPerPage - 1;
    }

    drawWrappedText(scrollText, drawX, scrollY - scrollOffset + baseY, scrollFlags | theme, scrollWidth);
    firstLine = 0;
    lastLine = (2147483647);

    if (scrollAuto) {
      resetClip();
    }

    int middleY = scrollY + scrollHeight / 2;
    // Page arrows show only for paged text taller than the box and outside control mode 0.
    if ((scrollTextHeight > scrollHeight) && (!scrollAuto) && (controlMode != 0)) {
      if (scrollPage > 0) {
        drawSpriteFrame(112, 2, getScreenFrames(), scrollX + baseX - 1, middleY + baseY);
      }

      if (scrollPage < scrollPageCount - 1) {
        drawSpriteFrame(112, 3, getScreenFrames(), scrollX + scrollWidth + baseX + 1, middleY + baseY);
      }
    }
  }

  public static int getModeIndex()
  {
    // Maps the mode to a track index: 11 and 12 for modes 2 and 3 and for menu types 1 and 2 under
    // mode 1, 2 + category for mode 0 or menu type 0, and -1 otherwise.
    if (mainMode == 2)
      return 11;
    if (mainMode == 3)
      return 12;
    if (mainMode == 0)
      return 2 + currentCategory;
    if (mainMode == 1) {
      if (menuType == 1)
        return 11;
      if (menuType == 2)
        return 12;
      if (menuType == 0) {
        return 2 + currentCategory;
      }
    }
    return -1;
  }

  public static void loadMaze(int firstLayout) {

    // Pick a layout other than the last one used
    int layout;
    // lastMazeIndex is read before it is replaced, so a layout that was just used is redrawn from
    // firstLayout to firstLayout+7. The loop only ends once another index comes up, so at least two
    // layouts must sit in that range.
    for (layout = firstLayout; layout == lastMazeIndex; layout = MathUtil.randomRange(0, 8) + firstLayout);

    byte[] levelDesign = mazeLayouts[layout];
    lastMazeIndex = layout;

    mazeWalls = new int[32][4];
    mazeWallCount = 0;

    // Layout: columns, rows, one character per cell, then ball and goal cells
    int pos = 0;
    int columns = levelDesign[(pos++)];
    int rows = levelDesign[(pos++)];

    // Both axes are centred on the column count: the outer box runs from -(columns>>1) to
    // columns>>1 cells on x and y alike. It is only square when rows equal columns; an odd count
    // shifts the left/top edge by one cell against the grid.
    int left = -(columns >> 1);
    int right = columns >> 1;
    int top = -(columns >> 1);
    int bottom = columns >> 1;

    mazeWalls[(0)] = new int[] { left * 24, top * 24, right * 24, top * 24 };
    mazeWalls[(1)] = new int[] { left * 24, top * 24, left * 24, bottom * 24 };
    mazeWalls[(2)] = new int[] { left * 24, bottom * 24, right * 24, bottom * 24 };
    mazeWalls[(3)] = new int[] { right * 24, top * 24, right * 24, bottom * 24 };
    mazeWallCount = 4;

    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columns; column++)
      {
        // Cell codes: + gives both walls, - a horizontal one and | a vertical one; anything else
        // gives none.
        char cell = (char)levelDesign[(pos++)];

        boolean horizontal = false;
        boolean vertical = false;

        if (cell == '+') {
          horizontal = true;
          vertical = true;
        }

        if (cell == '-') {
          horizontal = true;
        }

        if (cell == '|') {
          vertical = true;
        }

        // Walls on the border rows and columns are dropped since the outer box already covers
        // them.
        if ((row == 0) || (row == rows - 1)) {
          horizontal = false;
        }

        if ((column == 0) || (column == columns - 1)) {
          vertical = false;
        }

        // A horizontal wall runs 24 pixels along the cell's top edge, a vertical one along its
        // left edge.
        if (horizontal) {
          int x = (column - (columns >> 1)) * 24;
          int y = (row - (columns >> 1)) * 24;
          mazeWalls[(mazeWallCount++)] = new int[] { x, y, x + 24, y };
        }

        if (vertical) {
          int x = (column - (columns >> 1)) * 24;
          int y = (row - (columns >> 1)) * 24;
          mazeWalls[(mazeWallCount++)] = new int[] { x, y, x, y + 24 };
        }
      }
    }

    // Cell indices become centred pixel coordinates. With columns=8, cell 0 maps to
    // (0-4)*24+12 = -84, the centre of the leftmost cell.
    ballX = ((levelDesign[(pos++)] - (columns >> 1)) * 24 + 12);
    ballY = ((levelDesign[(pos++)] - (columns >> 1)) * 24 + 12);
    goalX = ((levelDesign[(pos++)] - (columns >> 1)) * 24 + 12);
    goalY = ((levelDesign[(pos++)] - (columns >> 1)) * 24 + 12);

    gameMode = 0;
    findDropY();
    ballY = dropY;

    // The maze is turned 0 to 3 quarter turns, each time dropping the ball to its resting y.
    int turns = MathUtil.randomRange(0, 3);

    // Stage 37 keeps the layout unrotated.
    if (stageId != 37) {
      for (int turn = 0; turn < turns; turn++) {
        rotateDirection = 1;
        rotateMaze();
        findDropY();
        ballY = dropY;
      }

      // Keep rotating while the ball starts on the goal
      int turn = 0;
      while ((ballY == goalY) && (ballX == goalX) && (turn < 5))
      {
        rotateDirection = 1;
        rotateMaze();
        findDropY();
        ballY = dropY;

        turn++;
      }
    }

    mazeAngle = 0;

    rotateDirection = 0;

    startTime = 0L;
  }


  public static void rotateMaze()
  {
    // Direction 1 maps (x, y) to (-y, x) and -1 maps it to (y, -x) for both ends of each wall;
    // with direction 1, (24, 0) becomes (0, 24).
    for (int i = 0; i < mazeWallCount; i++)
    {
      if (rotateDirection == 1) {
        int x = mazeWalls[i][0];
        int y = mazeWalls[i][1];
        mazeWalls[i][0] = (-y);
        mazeWalls[i][1] = x;

        x = mazeWalls[i][2];
        y = mazeWalls[i][3];
        mazeWalls[i][2] = (-y);
        mazeWalls[i][3] = x;
      }

      if (rotateDirection == -1) {
        int x = mazeWalls[i][0];
        int y = mazeWalls[i][1];
        mazeWalls[i][0] = y;
        mazeWalls[i][1] = (-x);

        x = mazeWalls[i][2];
        y = mazeWalls[i][3];
        mazeWalls[i][2] = y;
        mazeWalls[i][3] = (-x);
      }
    }

    // The old x values are kept because each x is overwritten before its y reads it.
    int oldBallX = ballX;
    int oldGoalX = goalX;

    if (rotateDirection == 1) {
      ballX = (-ballY);
      ballY = oldBallX;
      goalX = (-goalY);
      goalY = oldGoalX;
    }
    if (rotateDirection == -1) {
      ballX = ballY;
      ballY = (-oldBallX);
      goalX = goalY;
      goalY = (-oldGoalX);
    }

    mazeAngle = 0;
  }


  public static void findDropY()
  {
    // Starts at Integer.MAX_VALUE and keeps the nearest horizontal wall below the ball whose span
    // covers ballX.
    dropY = (Integer.MAX_VALUE);

    // Nearest horizontal wall below the ball that spans its column
    for (int i = 0; i < mazeWallCount; i++) {
      if ((mazeWalls[i][1] == mazeWalls[i][3]) && (mazeWalls[i][1] > ballY) && (mazeWalls[i][1] < dropY)) {
        if (MathUtil.isBetween(ballX, mazeWalls[i][0], mazeWalls[i][2])) {
          dropY = mazeWalls[i][1];
        }
      }
    }

    // Then moves 12 up and rounds toward zero to a multiple of 12, the ball's resting centre; a
    // wall at y 36 gives 24.
    dropY -= 12;
    dropY /= 12;
    dropY *= 12;

    fallStep = 0;
  }

  private static void drawMaze()
  {
    graphics.setColor(627697);

    int[] point = new int[2];

    // Walls are rotated by mazeAngle when nonzero and drawn three pixels thick around the centre
    // (160, 250).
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

      if (mazeWalls[i][0] == mazeWalls[i][2]) {
        int offset = -1;
        while (offset <= 1) {
          graphics.drawLine(xa + 160 + offset, ya + 250, xb + 160 + offset, yb + 250);

          offset++;
        }
      }

      if (mazeWalls[i][1] == mazeWalls[i][3]) {
        int offset = -1;
        while (offset <= 1) {
          graphics.drawLine(xa + 160, ya + 250 + offset, xb + 160, yb + 250 + offset);

          offset++;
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
    // Mode 3 plays frames 9 to 14 and holds 14; a landing plays frames 2 to 6 and then clears
    // ballLanding; otherwise frame 1 shows.
    if (gameMode == 3)
    {
      int frame = 9 + getScreenFrames();
      if (frame >= 14) {
        frame = 14;
      }
      drawSprite(115, frame, x, y);
    } else if (ballLanding) {
      int frame = 2 + getScreenFrames();
      if (frame >= 6) {
        frame = 6;
        ballLanding = false;
      }
      drawSprite(115, frame, x, y);
    }
    else
    {
      drawSprite(115, 1, x, y);
    }
  }

    private static void initTiles() {
        tiles = new int[levelLayout[levelIndex][0]][9];
        paths = new int[levelLayout[levelIndex][0]][];

        // Levels from 25 pick a random direction; lower levels use direction 0.
        if(levelIndex >= 25)
            direction = MathUtil.randomRange(0, 1);
        else
            direction = 0;

        int endY = levelLayout[levelIndex][3];
        int startY = levelLayout[levelIndex][2];
        int drift = levelLayout[levelIndex][1];
        int deceleration = levelLayout[levelIndex][4] << 1;
        deceleration /= 3;
        int totalTiles = levelLayout[levelIndex][0];

        // Keeps endY - startY at least totalTiles + 1. That leaves enough free rows for every
        // non-target tile, so the do/while at 38 can always find an unused row.
        if (endY < startY + totalTiles + 1)
            endY = startY + totalTiles + 1;

        int[] usedRows = new int[endY + 2 - startY];
        // One random tile is the target; it starts from endY + 2, beyond any row the others can
        // draw, so its path reaches furthest.
        int targetTile = MathUtil.randomRange(0, totalTiles - 1);
        int count = 0;
        int[] speeds = new int[totalTiles];
        for (int i = 0; i < totalTiles; i++) {
            //groups
            if (targetTile == i) {
                if(direction == 0)
                    count = endY + 2;
                else {
                    count = endY + 2;
                    count = -count;
                }
                // Start speeds are (value + 130) × 2 / 3 in fixed point, so direction 1, which
                // negates the value, gives a smaller speed.
                speeds[i] = (MathUtil.toFixed(count + 130) << 1) / 3;
            } else {
                do {
                    // Other tiles take distinct free rows, each used once, and about half of them
                    // negate their value.
                    count = MathUtil.randomRange(0, usedRows.length - 3);
                } while (usedRows[count] == 1);
                usedRows[count] = 1;
                speeds[i] = startY + count;

                if (MathUtil.randomRange(0, 100) > 50)
                    speeds[i] = -speeds[i];

                speeds[i] = (MathUtil.toFixed(speeds[i] + 130) << 1) / 3;
            }
        }

        //test groups
        for (int i = 0; i < speeds.length; i++) {
            System.out.print(MathUtil.fromFixed(speeds[i]) + ",");
        }

        //index, direction, shape, searching state
        int[] usedLabels = new int[9];
        for (int i = 0; i < totalTiles; i++) {
            tiles[i][0] = MathUtil.toFixed(MathUtil.randomRange(23, 297));
            tiles[i][2] = MathUtil.randomRange(0, 100) < 50 ? 0:1;
            tiles[i][3] = i;
            // The x velocity is a random integer from -2*drift to drift + 1, divided by 16 in
            // fixed point.
            tiles[i][5] = MathUtil.toFixed(MathUtil.randomRange(-drift << 1, drift + 1)) / 16;
            tiles[i][6] = 0;
            // Labels 0..8 are drawn without repeats, so totalTiles must not exceed 9 or this
            // loop never ends.
            do {
                tiles[i][8] = MathUtil.randomRange(0, 8);
            } while (usedLabels[tiles[i][8]] == 1);
            usedLabels[tiles[i][8]] = 1;
        }

        targetIndex = 0;
        int peakY = 500;

        if(direction == 1)
            peakY = -100;

        for(int i = 0; i < totalTiles; i ++) {
            // Each step records y, then slows the speed by deceleration and moves y by speed / 16.
            // Paths longer than 300 steps do not fit this buffer.
            int[] path = new int[300];
            count = 0;
            int y = 230;
            if(tiles[i][2] == 0)
                y = y - 23;
            else
                y = y - 19;
            
            // Each step records y, subtracts deceleration / 16 from the speed and moves y by speed
            // / 16; the loop ends once speed drops to 0 or below, and the last recorded step is
            // dropped.
            do {
                path[count] = y;
                speeds[i] -= MathUtil.toFixed(deceleration) / 16;
                y -= MathUtil.fromFixed(speeds[i] / 16);
                count ++;
            } while (speeds[i] > 0);

            paths[i] = new int[count - 1];
            System.arraycopy(path, 0, paths[i], 0, count -1);

            //find top
            int tilePeak = paths[i][count - 2];
            tilePeak -= tiles[i][2] == 0 ? 23 : 19;

            if(direction == 0) {
                if(tilePeak < peakY) {
                    peakY = tilePeak;
                    targetIndex = i;
                }
            } else {
                if(tilePeak > peakY) {
                    peakY = tilePeak;
                    targetIndex = i;
                }
            }
        }

        // targetIndex is stored one-based, and every read subtracts 1.
        targetIndex ++;

        for (int i = 0; i < totalTiles; i++) {
            // Each tile starts at a random point on its path, moving forward or back.
            tiles[i][4] = MathUtil.randomRange(0, paths[i].length - 1);
            tiles[i][1] = MathUtil.randomRange(0, 100) < 50 ? -1:1;
        }

        startTime = 0L;
        bonusTimer = 0;
        pendingCode = -1;
    }

    /** Updates the tile round: input, selection and result. */
    public static void updateTiles() {
        if (widgetsDirty) {
            layoutTileKeypadWidgets();
        }

        // A finished difficulty dialog rebuilds the round with the new difficulty.
        if (dialogOpen) {
            GameScreens.updateDifficulty();
            initTiles();
            layoutTileKeypadWidgets();
            dialogOpen = false;
        }

        GameScreens.advanceClock();
        GameScreens.decayCountdown();

        // Keypad widgets below 201 give the digit directly; key input is read only while
        // roundResult is 0 and nothing is pending.
        if(touchedWidget != null && touchedWidget.id < 201) {
            touchedDigit = touchedWidget.id;
            pendingCode = touchedDigit;
            touchedWidget = null;
        }

        if (roundResult == 0 && pendingCode < 0) {
            pendingCode = GameScreens.readKeyDigit();
            if (pendingCode <= 0) {
                pendingCode = -1;
            }
            else
            {
                boolean matched = false;
                // A typed digit counts only if some tile carries that label; labels are stored
                // from 0 and digits from 1.
                for(int i = 0; i < tiles.length; i ++) 
                        if(tiles[i][8] + 1 == pendingCode) {
                            matched = true;
                            break;
                        }
                if(matched == false)
                    pendingCode = -1;
            }
        }

        //key pressed
        if(pendingCode > 0 && bonusTimer == 0) {
            // Starts the clearing sequence once per pick. The pick is marked 3 if wrong, and the
            // target is always marked 2.
            bonusTimer = 100;
            if(pendingCode != tiles[targetIndex - 1][8] + 1) {
                for(int i = 0; i < tiles.length; i ++) 
                    if(tiles[i][8] + 1 == pendingCode) {
                        tiles[i][6] = 3;
                        tiles[i][7] = 0;
                        break;
                    }
            }
           tiles[targetIndex - 1][6] = 2;
           tiles[targetIndex - 1][7] = 0;
        }

        // The clearing sequence walks the tiles in order: marked tiles are passed over, and
        // whenever bonusTimer - 100 is a multiple of 10 the first unmarked tile starts
        // disappearing (8), so one tile goes every 10 frames until the last sets bonusTimer to -1.
        if(bonusTimer > 0) {
            int i = 0;
            while(i < tiles.length) {
                if(tiles[i][6] == 2 || tiles[i][6] == 3 || tiles[i][6] == 8 || tiles[i][6] < 0) {
                    //last tile reached
                    if(i == tiles.length - 1)
                        bonusTimer = -1;
                    i ++;
                    continue;
                }
                if((bonusTimer - 100) % 10 == 0) {
                    tiles[i][6] = 8;
                    tiles[i][7] = 0;
                }
                // The last tile ends the sequence once it has begun disappearing.
                if(i == tiles.length - 1 && tiles[i][6] == 8)
                    bonusTimer = -1;
                break;
            }

            if(bonusTimer > 0) {
                bonusTimer ++;
            }
        }

        // bonusTimer -1 ends the round, won when the pick was the target.
        if(bonusTimer < 0) {
            if(pendingCode == tiles[targetIndex - 1][8] + 1) {
                roundResult = 1;
                pushScreen(11);
            } else {
                roundResult = -1;
                pushScreen(11);
            }
        }

        if(GameScreens.checkTimeUp()) {
            pushScreen(12);
        }
    }

    public static void drawBoard() {
        drawGameBackdrop();

        //draw background
        if(direction == 0)
            sprites[74].paint(graphics, 37, 160, 140, Canvas2D.drawModes[2]);
        else
            sprites[74].paint(graphics, 38, 160, 140, Canvas2D.drawModes[2]);

        fillRect(graphics, 0, 230, 320, 2,  0xffffff);

        if(introDone) {
            //shows string
            if(roundResult == -1) {
                drawText(GameState.decodeString(536) + (tiles[targetIndex -1][8] + 1), 160, 210, 4112, 0);
            }

            if(direction == 0)
                GameScreens.drawLabelAt(GameState.decodeString(563), 45, false);
            else
                GameScreens.drawLabelAt(GameState.decodeString(564), 45, false);

            // Keys are cellGap + 18 apart, and those after the fifth move to a second row 30
            // lower; key i + 1 is highlighted while touchedDigit is i + 1.
            for(int i = 0; i < digitKeys.length; i ++) {
                int style = 5;

                // touchedDigit 100 is drawn with no highlight.
                if(i == touchedDigit - 1) {
                    style = 9;
                }

                if(touchedDigit == 100)
                    style = 5;
                
                char ch = digitKeys[i];
                int x = 45 + i * (cellGap + 18);
                int y = 250 + keypadOffsetY;

                if(i > 4) {
                    y += 30;
                    x -= 5 * (cellGap + 18);
                }

                //draw backgrounds
                if(i == touchedDigit - 1) {
                    fillRect(graphics, x - 15 + 41, y - 8, 28, 28, 0x4896);
                } else {
                    fillRect(graphics, x - 15 + 41, y - 8, 28, 28, 0x8FE3F5);
                    graphics.setColor(0, 0x49, 0x86);
                    graphics.drawRect(x - 15 + 41, y - 8, 28, 28);
                }

                drawText("" + ch, x + 41, y, 0x1010 | style, 0);
            }

            //draw sprite
            for(int i = 0; i < tiles.length; i ++) {
                //not disppear
                if(tiles[i][6] >= 0) {
                    int x, y;
                    // Tiles move inside the draw: x bounces between 23 and 297, and y follows the
                    // path index, which reverses at both ends.
                    tiles[i][0] += tiles[i][5];

                    if(tiles[i][0] <= MathUtil.toFixed(23)) {
                        tiles[i][0] = MathUtil.toFixed(23);
                        tiles[i][5] = -tiles[i][5];
                    }

                    if(tiles[i][0] >= MathUtil.toFixed(297)) {
                        tiles[i][0] = MathUtil.toFixed(297);
                        tiles[i][5] = -tiles[i][5];
                    }

                    x = MathUtil.fromFixed(tiles[i][0]);
                    y = paths[i][tiles[i][4]];

                    tiles[i][4] += tiles[i][1];

                    if(tiles[i][4] < 0) {
                        tiles[i][1] = -tiles[i][1];
                        tiles[i][4] = 1;
                    }

                    if(tiles[i][4] >= paths[i].length) {
                        tiles[i][1] = -tiles[i][1];
                        tiles[i][4] = paths[i].length - 2;
                    }

                    int anim = tiles[i][6];
                    int labelSprite = 10 + tiles[i][8];

                    // Tiles of shape 1 use animations 4 higher and labels 9 higher while their
                    // state is 3 or below.
                    if(tiles[i][2] == 1) {
                        if(tiles[i][6] <= 3) {
                            anim += 4;
                            labelSprite += 9;
                        }
                    }

                    int frame = sprites[74].getFrame(anim, tiles[i][7]);

                    sprites[74].setAlpha(255);
                    graphics.setClip(0, 0, 320, 480);
                    sprites[74].draw(graphics, anim, frame, x, y, Canvas2D.drawModes[0]);
                
                    //draw label except while disappearing
                    if(tiles[i][6] != 8)
                        sprites[74].paint(graphics, labelSprite, x, y, Canvas2D.drawModes[0]);
                    graphics.setClip(0, 0, 320, 480);

                    tiles[i][7] = ((tiles[i][7] + 1) % sprites[74].getFrameCount(anim));

                    // While idle, reaching path step 1 going forward starts animation 1, which
                    // returns to 0 after eight frames.
                    if(tiles[i][6] <= 1) {
                        if(tiles[i][4] == 1 && tiles[i][1] == 1) {
                            tiles[i][6] = 1;
                            tiles[i][7] = 0;
                        }

                        if(tiles[i][7] == 8 && tiles[i][6] == 1) {
                            tiles[i][7] = 0;
                            tiles[i][6] = 0;
                        }
                    }

                    // A disappearing tile becomes -1 at its last frame and is no longer drawn.
                    if(tiles[i][6] == 8) {
                        if( tiles[i][7] == sprites[74].getFrameCount(8) -1)
                            tiles[i][6] = -1;
                    }
                }
            }
        }

        GameScreens.drawStatusBar();
        GameScreens.drawTimeLeft(-1, -1);
    }

    private static int fillRuns(int distance, int[] list, boolean flip) {
        // Splits distance greedily into the largest pieceValues that fit, one item per piece, and
        // returns the count; pieces {1, 2, 5} and 8 give 5, 2 and 1. pieceValues needs a value no
        // larger than each remainder, else run stays 0 and the loop does not end.
        int slot = 0;
        int run;
        do {
            run = 0;
            int runType = 0;
            for (int i = 0; i < pieceValues.length; i++) {
                if (run < pieceValues[i] && pieceValues[i] <= distance) {
                    run = pieceValues[i];
                    runType = i;
                }
            }
            initItem(list, slot, runType, flip);
            slot++;
        } while ((distance -= run) > 0);
        return slot;
    }

    public static void initScrollers() {
        // Each level row holds 0 the minimum amount, 1 its range, 2 a split flag, 3 a shuffle
        // flag, and 4 and 5 two intervals scaled by 1000.
        int[] row = ((int[][]) dataCache[27])[levelIndex];
        int min = row[0];
        int max = min + row[1];

        leftList = new int[60];
        rightList = new int[60];
        int leftAmount = MathUtil.randomRange(min, max);
        // Amounts are redrawn until fitsInSlots accepts them and the right differs from the left,
        // so one side is always larger.
        while (!fitsInSlots(leftAmount)) {
            leftAmount = MathUtil.randomRange(min, max);
        }
        int rightAmount = leftAmount;
        while (rightAmount == leftAmount || !fitsInSlots(rightAmount)) {
            rightAmount = MathUtil.randomRange(min, max);
        }
        leftCount = fillRuns(leftAmount, leftList, false);
        rightCount = fillRuns(rightAmount, rightList, true);

        boolean moveMirror = row[2] > 0;
        if (moveMirror) {
            boolean moveLeft = MathUtil.randomRange(0, 100) < 50;
            if (moveLeft) {
                leftCount = splitItems(leftList, leftCount, false);
            } else {
                rightCount = splitItems(rightList, rightCount, true);
            }
        }

        boolean moveFlip = row[3] > 0;
        if (moveFlip) {
            shuffleSlots(leftList, leftCount);
            shuffleSlots(rightList, rightCount);
        }

        pairInterval = row[4] * 1000;
        latchDelay = row[5] * 1000;

        mirrored = false;
        // The side with the larger amount is the answer the update compares choiceIndex with.
        startSide = leftAmount > rightAmount ? 0 : 1;
        shakeState = 0;
        gameMode = 0;
        beginRound();
    }

    public static void moveScrollers() {
        // Moves the items of the side that is not the answer; each item is six ints, with x at 1,
        // y at 2 and their speeds at 3 and 4.
        int[] list = startSide == 0 ? rightList : leftList;
        int count = startSide == 0 ? rightCount : leftCount;
        for (int i = 0; i < count; i++) {
            int offset = i * 6;
            list[offset + 1] += list[offset + 3];
            list[offset + 2] += list[offset + 4];
            // Gravity adds 5 to the y speed each call; at y 270 an item bounces with two thirds of
            // its speed and a new x speed of 8 to 32 pointing away from x 160.
            list[offset + 4] += 5;
            if (list[offset + 2] > 250 + 20) {
                list[offset + 2] = 250 + 20;
                list[offset + 4] = (-list[offset + 4] << 1) / 3;
                int speed = MathUtil.randomRange(8, 32);
                list[offset + 3] = list[offset + 1] < 160 ? -speed : speed;
            }
        }
    }

    /** Init a grid for level */
    private static void initGrid() {
        grid = new int[5][4];
        // Levels set the path length (4 to 9), how many steps show at once and the delay between
        // them, tightening within each band; level 20 gives 5 steps, all 5 shown, and a delay of
        // 380.
        if(levelIndex < 12) {
            stepsTotal = 4;
            stepsFirst = stepsTotal - levelIndex / 12;
            stepDelay = 600 - levelIndex * 20;

        } else if(levelIndex < 37) {
            stepsTotal = 5;

            if(levelIndex > 29) {
                stepsFirst = 3;
                stepDelay = 260;
            } else {
                stepsFirst = stepsTotal - (levelIndex - 12) / 9;
                stepDelay = 500 - (levelIndex - 12) * 15;
            }
        } else if(levelIndex < 53) {
            stepsTotal = 6;
            stepsFirst = stepsTotal - (levelIndex - 37) / 6;
            stepDelay = 500 - (levelIndex - 37) * 10;
        } else if(levelIndex < 69) {
            stepsTotal = 7;
            stepsFirst = stepsTotal - (levelIndex - 53) / 4;
            stepDelay = 400 - (levelIndex - 53) * 10;
        } else if(levelIndex < 84) {
            stepsTotal = 8;
            stepsFirst = stepsTotal - (levelIndex - 69) / 3;
            stepDelay = 300 - (levelIndex - 69) * 5;
        } else {
            stepsTotal = 9;
            stepsFirst = stepsTotal - (levelIndex - 84) / 2;
            stepDelay = 200;
        }

        //first place is start position
        pathSteps = new int[stepsTotal + 1][5];
        // pathMap is 9 by 7 with the start at its centre (4, 3), marked 100; each step stores its
        // number and direction there.
        pathMap = new int[9][7][2]; //make room enough

        //set limitation
        minX = 0; minY = 0;
        maxX = 0; maxY = 0;
        cursorX = 9 / 2; cursorY = 7 / 2;
        minX = maxX = cursorX;
        minY = maxY = cursorY;

        pathMap[cursorX][cursorY][0] = 100;

        for(int j = 0; j < stepsTotal; j ++) {
            int n = j + 1;
            int[] deltas = new int[]{-1, 0, 0, -1, 1, 0, 0, 1};
            int type;
            int x, y;
            int tried = 0;

            // A random walk: each step picks one of four directions, rejecting cells off the map,
            // already used, or that would stretch the path beyond a 5 by 4 box.
            do {
                // All four ways have been tried and are taken or outside the box: the walk has
                // closed itself in, so the level is laid out again.
                if (tried == 15) {
                    initGrid();
                    return;
                }
                type = MathUtil.randomRange(0, 3); //shape for four directions
                tried |= 1 << type;
                x = cursorX + deltas[type << 1];
                y = cursorY + deltas[(type << 1) + 1];
            } while(x >= 9 || y >= 7 || x < 0 || y < 0 || (x - minX > 4) || (y - minY) > 3 || (maxX - x > 4) || (maxY - y > 3) || (pathMap[x][y][0] > 0));

            if(minX > x) minX = x;
            if(minY > y) minY = y;
            if(x > maxX) maxX = x;
            if(y > maxY) maxY = y;

            type += 2; //2(left), 3(up), 4(right), 5(down)

            cursorX = x; cursorY = y;
            pathMap[cursorX][cursorY][0] = n;
            pathMap[cursorX][cursorY][1] = type;
        }

        // The 5 by 4 box at (minX, minY) is copied into grid, and each step's cell, direction and
        // first animation variant go into pathSteps by step number.
        for(int i = 0; i < 5; i ++) {
            for(int j = 0; j < 4; j ++) {
                grid[i][j] = pathMap[minX + i][minY + j][0];

                if(grid[i][j] > 0) {
                    if(grid[i][j] == 100) { //start
                        pathSteps[0][0] = i;
                        pathSteps[0][1] = j;
                        pathSteps[0][2] = 1;
                        pathSteps[0][3] = 3 * 3 + 3;
                    } else {
                        int type = pathMap[minX + i][minY + j][1];
                        pathSteps[grid[i][j]][0] = i;
                        pathSteps[grid[i][j]][1] = j;
                        pathSteps[grid[i][j]][2] = type;
                        pathSteps[grid[i][j]][3] = 1 + 3 * (type - 2);
                    }
                }
            }
        }

        //view grid
        for(int j = 0; j < 4; j ++) {
            for(int i = 0; i < 5; i ++) {
                if(grid[i][j] == 100) System.out.print("S");
                else
                   System.out.print("" + grid[i][j]);
            }
            System.out.println();
        }

        currentStep = 0;
        elapsed = 0;
        pathPhase = 0;
    }

    public static void updatePhases() {
        if (widgetsDirty) {
            layoutDirectionWidgets();
        }

        if (dialogOpen) {
            GameScreens.updateDifficulty();
            initGrid();
            layoutDirectionWidgets();
            dialogOpen = false;
        }

        if(GameScreens.checkTimeUp()) {
            pushScreen(12);
        }

        switch(pathPhase) {
            case 0:
                elapsed += frameDelta;

                // Phase 0 shows the path: after 1000 units step 1 appears and then one more every
                // stepDelay, and once more than stepsFirst are out the oldest shown step switches
                // to its hiding variant (status × 3 + 2).
                if(elapsed > 1000 && currentStep == 0) {
                    currentStep = 1;
                }

                if(currentStep > 0 && elapsed > 1000 + currentStep * stepDelay && currentStep < pathSteps.length - 1) {
                    currentStep ++;
                }

                if(currentStep > stepsFirst && pathSteps[currentStep - stepsFirst][3] >= 0) {
                    int status = pathSteps[currentStep - stepsFirst][3] / 3;

                    pathSteps[currentStep - stepsFirst][3] = status * 3 + 2;
                    pathSteps[currentStep - stepsFirst][4] = 0;
                }

                // When the last step reaches variant 0 at frame 4, all steps are reset and input
                // begins from step 0.
                if(currentStep == pathSteps.length - 1 && pathSteps[currentStep][3] % 3 == 0 && pathSteps[currentStep][4] == 4) {
                    pathPhase = 1;

                    for(int i = 1; i < pathSteps.length; i ++) {
                        pathSteps[i][3] = 1 + 3 * (pathSteps[i][2] - 2);
                        pathSteps[i][4] = 0;
                    }

                    currentStep = 0;
                    startTime = 0L;
                }

                if(touchedWidget != null && touchedWidget.id != 201) {
                    touchedWidget = null;
                    break;
                }
                break;

            case 1:
                GameScreens.advanceClock();

                int input = -1;
                // Phase 1 reads a direction from touch or keys; the key masks map to the direction
                // numbers 2 to 5 stored by initGrid.
                if(touchedWidget != null && touchedWidget.id < 201) {
                    input = touchedWidget.id;
                    touchedWidget = null;
                }

                if(wasKeyJustPressed(8200)) {
                    input = 5;
                }

                if(wasKeyJustPressed(516)) {
                    input = 2;
                }

                if(wasKeyJustPressed(130)) {
                    input = 3;
                }

                if(wasKeyJustPressed(2049)) {
                    input = 4;
                }

                // A correct direction advances and the last correct one wins the round; any wrong
                // one loses it.
                if(input > 0) {
                    if(pathSteps[currentStep + 1][2] == input) {
                        if(currentStep == pathSteps.length - 2) {
                            roundResult = 1;
                            pushScreen(11);
                        }
                        currentStep ++;
                    } else {
                        roundResult = -1;
                        pushScreen(11);
                    }
                }

                break;
        }
    }

	public static void setBitFlags(int[] offsets) {
		for (int i = 0; i < offsets.length; i++) {
			int bit = offsets[i];
			int slot = bit / 32;
			int shift = bit % 32;
			// Bit n lands in featureMasks[n / 32 + 2] at position n % 32, so the first two words of featureMasks
			// are never set here; bit 37 sets bit 5 of featureMasks[3]. A negative offset yields a
			// negative shift and a slot below 2.
			featureMasks[slot + 0x02] |= 1 << shift;
		}
	}
	
	// The low three bits of the encoded value select the mode; the higher bits carry its parameters.
	private static void configureSprite(int scriptId, int spriteId, int encoded) {
		Canvas2D sprite = sprites[spriteId];

		int mode = encoded & 0x7;
		// Bit 3 clear resets every layer, bit 12 clear zeroes the two bytes, and bit 22 set leaves
		// the animated flag unchanged.
		boolean resetAll = (encoded & 0x08) == 0;
		boolean clearBytes = (encoded & 0x1000) == 0;

		int byte1, byte2, frame;
		// Mode 6 carries a palette in bits 13 to 20; other modes carry two bytes in bits 13 to 20
		// and 21 to 28.
		if (mode == 6) {
			byte1 = 0;
			byte2 = -1;
			frame = (encoded >> 13) & 0xFF;
		} else {
			byte1 = (encoded >> 13) & 0xFF;
			byte2 = (encoded >> 21) & 0xFF;
			frame = -1;
		}

		sprite.reversed = false;
		sprite.coordFromParent = null;
		// Mode 4 only marks the sprite reversed and mode 0 only clears that mark; both return
		// before any layer work.
		if (mode == 4) {
			sprite.reversed = true;
			return;
		}
		if (mode == 0)
			return;
		if (clearBytes) {
			byte1 = 0;
			byte2 = -1;
		}

		if (mode == 1) {
			for (int layer = 0; layer < sprite.slotCount; layer++) {
				// Mode 1 resets the layers chosen by bits 4 upward, one bit per layer, or all of
				// them when resetAll.
				if (resetAll || (encoded & (0x10 << layer)) != 0) {
					sprite.setLayer(layer, byte1, byte2, -1);
					sprite.clearLayer(layer);
				} else if (sprite.coordFromParent != null) {
					sprite.coordFromParent[layer] = null;
				}
			}
		}

		if (mode == 6 && frame >= 0) {
			sprite.setPalette(frame);
		}
		boolean keepAnimated = (encoded & 0x400000) == 0x400000;
		if (!keepAnimated && frame == -1) {
			sprite.setAnimated(mode != 1);
		}
	}
	
	// Each record is 9 bytes: type, slot, a big-endian config word at 3..6, resource file and entry.
	public static void loadRecord(int recordId) {
		int baseIndex = recordId * 9;
		byte type = resData[baseIndex];
		int spriteId = resData[baseIndex + 1] & 0xFF;
		int pack = resData[baseIndex + 7] & 0xFF; 
		int entry = resData[baseIndex + 8] & 0xFF;
		int configIndex = baseIndex + 3;
		// The config word is read big-endian, so bytes 00 00 01 02 give 258.
		int configData = ((resData[configIndex + 3] & 0xFF) + ((resData[configIndex + 2] & 0xFF) << 8)
				+ ((resData[configIndex + 1] & 0xFF) << 16) + ((resData[configIndex] & 0xFF) << 24));
		// The type picks the loader: 0 and 4 sprites, 1 string tables, 2 the sound connection, 7
		// packed data, 8 sprite configuration, 9 sounds, 10 raw data and 11 maze layouts.
		switch (type) {
			case 0:
			case 4: {
				// The sprite is loaded from the record's own pack first, then, unless it is sprite
				// 104, loaded again from the pack chosen for the language.
				MathUtil.openResource("/" + pack);
				sprites[spriteId] = new Canvas2D(spriteId);
				sprites[spriteId].load(MathUtil.readResource(entry), 0, 0, -1);
				// Sprite 104 gets a fixed layer setup and is not localized.
				if (spriteId == 104) {
					sprites[spriteId].setLayer(0, 0, -1, -1);
					sprites[spriteId].setLayer(1, 0, 0, -1);
					sprites[spriteId].setLayer(1, 1, -1, 0);
					sprites[spriteId].setLayer(2, 0, 0, -1);
					sprites[spriteId].setLayer(2, 1, -1, 0);
					sprites[spriteId].setLayer(3, 0, 0, -1);
					sprites[spriteId].setLayer(3, 1, -1, 0);
					sprites[spriteId].setLayer(4, 0, 0, -1);
					sprites[spriteId].setLayer(4, 1, -1, 0);
					return;
				}

				int lang = languageId;
				int langPack = pack;
				int langEntry = entry;
				// Some pack and entry pairs have one pack per language: for languages 1 to 7, pack
				// 13 entry 0 maps to packs 14 to 20, packs 0 and 1 to 2 to 8, pack 21 to 23 to 29,
				// packs 32 and 33 to 35 to 41, and packs 46 and 47 to 49 to 55; other languages
				// keep the record's pack.
				if (pack == 13 && entry == 0) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 14;
						langEntry = 0;
						break;
					}
					case 2: {
						langPack = 15;
						langEntry = 0;
						break;
					}
					case 3: {
						langPack = 16;
						langEntry = 0;
						break;
					}
					case 4: {
						langPack = 17;
						langEntry = 0;
						break;
					}
					case 5: {
						langPack = 18;
						langEntry = 0;
						break;
					}
					case 6: {
						langPack = 19;
						langEntry = 0;
						break;
					}
					case 7: {
						langPack = 20;
						langEntry = 0;
						break;
					}
					}
				}
				if (pack == 1 && entry == 2) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					}
				}
				if (pack == 0 && entry == 3) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 2;
						langEntry = 0;
						break;
					}
					case 2: {
						langPack = 3;
						langEntry = 0;
						break;
					}
					case 3: {
						langPack = 4;
						langEntry = 0;
						break;
					}
					case 4: {
						langPack = 5;
						langEntry = 0;
						break;
					}
					case 5: {
						langPack = 6;
						langEntry = 0;
						break;
					}
					case 6: {
						langPack = 7;
						langEntry = 0;
						break;
					}
					case 7: {
						langPack = 8;
						langEntry = 0;
						break;
					}
					}
				}
				if (pack == 1 && entry == 1) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 2;
						langEntry = 1;
						break;
					}
					case 2: {
						langPack = 3;
						langEntry = 1;
						break;
					}
					case 3: {
						langPack = 4;
						langEntry = 1;
						break;
					}
					case 4: {
						langPack = 5;
						langEntry = 1;
						break;
					}
					case 5: {
						langPack = 6;
						langEntry = 1;
						break;
					}
					case 6: {
						langPack = 7;
						langEntry = 1;
						break;
					}
					case 7: {
						langPack = 8;
						langEntry = 1;
						break;
					}
					}
				}
				if (pack == 21 && entry == 1) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 23;
						langEntry = 0;
						break;
					}
					case 2: {
						langPack = 24;
						langEntry = 0;
						break;
					}
					case 3: {
						langPack = 25;
						langEntry = 0;
						break;
					}
					case 4: {
						langPack = 26;
						langEntry = 0;
						break;
					}
					case 5: {
						langPack = 27;
						langEntry = 0;
						break;
					}
					case 6: {
						langPack = 28;
						langEntry = 0;
						break;
					}
					case 7: {
						langPack = 29;
						langEntry = 0;
						break;
					}
					}
				}
				if (pack == 32 && entry == 3) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 35;
						langEntry = 0;
						break;
					}
					case 2: {
						langPack = 36;
						langEntry = 0;
						break;
					}
					case 3: {
						langPack = 37;
						langEntry = 0;
						break;
					}
					case 4: {
						langPack = 38;
						langEntry = 0;
						break;
					}
					case 5: {
						langPack = 39;
						langEntry = 0;
						break;
					}
					case 6: {
						langPack = 40;
						langEntry = 0;
						break;
					}
					case 7: {
						langPack = 41;
						langEntry = 0;
						break;
					}
					}
				}
				if (pack == 33 && entry == 0) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 35;
						langEntry = 1;
						break;
					}
					case 2: {
						langPack = 36;
						langEntry = 1;
						break;
					}
					case 3: {
						langPack = 37;
						langEntry = 1;
						break;
					}
					case 4: {
						langPack = 38;
						langEntry = 1;
						break;
					}
					case 5: {
						langPack = 39;
						langEntry = 1;
						break;
					}
					case 6: {
						langPack = 40;
						langEntry = 1;
						break;
					}
					case 7: {
						langPack = 41;
						langEntry = 1;
						break;
					}
					}
				}
				if (pack == 33 && entry == 1) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 35;
						langEntry = 2;
						break;
					}
					case 2: {
						langPack = 36;
						langEntry = 2;
						break;
					}
					case 3: {
						langPack = 37;
						langEntry = 2;
						break;
					}
					case 4: {
						langPack = 38;
						langEntry = 2;
						break;
					}
					case 5: {
						langPack = 39;
						langEntry = 2;
						break;
					}
					case 6: {
						langPack = 40;
						langEntry = 2;
						break;
					}
					case 7: {
						langPack = 41;
						langEntry = 2;
						break;
					}
					}
				}
				if (pack == 46 && entry == 0) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 49;
						langEntry = 0;
						break;
					}
					case 2: {
						langPack = 50;
						langEntry = 0;
						break;
					}
					case 3: {
						langPack = 51;
						langEntry = 0;
						break;
					}
					case 4: {
						langPack = 52;
						langEntry = 0;
						break;
					}
					case 5: {
						langPack = 53;
						langEntry = 0;
						break;
					}
					case 6: {
						langPack = 54;
						langEntry = 0;
						break;
					}
					case 7: {
						langPack = 55;
						langEntry = 0;
						break;
					}
					}
				}
				if (pack == 47 && entry == 3) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 49;
						langEntry = 1;
						break;
					}
					case 2: {
						langPack = 50;
						langEntry = 1;
						break;
					}
					case 3: {
						langPack = 51;
						langEntry = 1;
						break;
					}
					case 4: {
						langPack = 52;
						langEntry = 1;
						break;
					}
					case 5: {
						langPack = 53;
						langEntry = 1;
						break;
					}
					case 6: {
						langPack = 54;
						langEntry = 1;
						break;
					}
					case 7: {
						langPack = 55;
						langEntry = 1;
						break;
					}
					}
				}
				if (pack == 46 && entry == 4) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					case 1: {
						langPack = 49;
						langEntry = 2;
						break;
					}
					case 2: {
						langPack = 50;
						langEntry = 2;
						break;
					}
					case 3: {
						langPack = 51;
						langEntry = 2;
						break;
					}
					case 4: {
						langPack = 52;
						langEntry = 2;
						break;
					}
					case 5: {
						langPack = 53;
						langEntry = 2;
						break;
					}
					case 6: {
						langPack = 54;
						langEntry = 2;
						break;
					}
					case 7: {
						langPack = 55;
						langEntry = 2;
						break;
					}
					}
				}
				if (pack == 1 && entry == 2) {
					switch (lang) {
					case 0: {
						langPack = pack;
						langEntry = entry;
						break;
					}
					}
				}
				String resName = new StringBuffer().append("/").append(langPack).toString();
				MathUtil.openResource(resName);
				sprites[spriteId] = new Canvas2D(spriteId);
				sprites[spriteId].load(MathUtil.readResource(langEntry), 0, 0, -1);
				// A zero config word skips configureSprite.
				if (configData != 0) {
					configureSprite(recordId, spriteId, configData);
				}
				break;
			}
			case 2: {
				// /79 is opened and the command sent only when no connection exists yet.
				if (MathUtil.connection == null) {
					MathUtil.openResource("/79");
					MathUtil.sendCommand(1, 2, 0);
				}
				break;
			}
			case 1: {
				System.out.println(new StringBuffer().append("GameState.s_currentLangId==").append(languageId).toString());
				// Each language owns two consecutive resource numbers, data then index, so with
				// pack 60 and language 2 the files read are /64 and /65.
				int lang = languageId << 1;
				String resName = new StringBuffer().append("/").append(pack + lang).toString();
				MathUtil.openResource(resName);
				byte[] stringData = MathUtil.readResource(entry);

				resName = new StringBuffer().append("/").append(pack + lang + 1).toString();
				MathUtil.openResource(resName);
				byte[] stringIndex = MathUtil.readResource(0);

				// Index file: a little-endian entry count, then little-endian start offsets.
				int off = 0;
				int count = (stringIndex[off++] & 0xFF) + ((stringIndex[off++] & 0xFF) << 8);

				short offsets[] = new short[count + 1];
				// The loop fills offsets[1] to offsets[count - 1]; offsets[0] stays 0, so the
				// first string starts at the beginning.
				for (int i = 0; i < count - 1; i++) {
					offsets[i + 1] = (short) ((stringIndex[off++] & 0xFF) + ((stringIndex[off++] & 0xFF) << 8));
				}
				// The end of the data file closes the last entry, so entry count - 1 runs to
				// stringData.length.
				offsets[count] = (short) stringData.length;
				stringTable = new byte[count][];
				for (int i = 0; i < count; i++) {
					// Each string ends one byte before the next start: starts 0 and 6 give a
					// 5-byte string from bytes 0 to 4.
					int len = (offsets[i + 1] & 0xFFFF) - (offsets[i] & 0xFFFF) - 1;
					stringTable[i] = new byte[len];
					System.arraycopy(stringData, offsets[i] & 0xFFFF, stringTable[i], 0, len);
				}
				break;
			}
			case 10: {
				MathUtil.openResource("/" + pack);
				dataCache[spriteId] = MathUtil.readResource(entry);
				break;
			}
			case 9: {
				MathUtil.openResource("/" + pack);
				GameState.loadSound(spriteId, MathUtil.readResource(entry), configData);
				break;
			}
			case 7: {
				// Type 7 drops any cached entry first, except in slot 22.
				if (dataCache[spriteId] != null && spriteId != 22)
					dataCache[spriteId] = null;
				MathUtil.openResource("/" + pack);
				byte[] packed = MathUtil.readResource(entry);
				// Slot 15 keeps the packed bytes; other slots are decompressed and decoded into
				// nested arrays by decodeTree.
				if (spriteId == 15) {
					dataCache[spriteId] = packed;
				} else {
					MathUtil.decompress(packed);
					dataCache[spriteId] = decodeTree(packed);
				}
				break;
			}
			case 8:
				// For this type the entry byte names another record, and that record's slot byte,
				// read unsigned as loadRecord reads its own, picks the sprite.
				configureSprite(entry, resData[entry * 9 + 1] & 0xFF, configData);
				break;
			case 11: {
				MathUtil.openResource("/" + pack);
				byte[] mazeData = MathUtil.readResource(entry);
				int off = 0;
				// The first byte is the maze layout count, and each layout is a length byte and then
				// that many bytes. Both bytes are read unsigned, so they run up to 255.
				mazeLayouts = new byte[mazeData[off++] & 0xFF][];
				for (int i = 0; i < mazeLayouts.length; i++) {
					int len = mazeData[off++] & 0xFF;
					mazeLayouts[i] = new byte[len];
					System.arraycopy(mazeData, off, mazeLayouts[i], 0, len);
					off += len;
				}
				break;
			}
			default:
				break;
		}
	}
	
		
	private static void drawStage() {
		drawGameBackdrop();
		if (introDone) {
			// Round 0 animates the path cells shown so far; later rounds draw every path cell at
			// the first frame of its direction's animation.
			if (round == 0) {
				sprites[103].paint(graphics, 0, 160, 205, 0);
				sprites[103].paint(graphics, 1, 260, 280, 0);
				sprites[103].paint(graphics, 2, 160, 375, 0);
				sprites[103].paint(graphics, 3, 60,  280, 0);
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 4; j++) {
						sprites[75].paint(graphics, 0, BoardLayout.coords[0][i], BoardLayout.coords[1][j], 0);
						if (grid[i][j] == 100) {
							// Cells holding 100 all share the animation state in pathSteps[0], so
							// every such cell on the board moves it on by one frame.
							int frame = sprites[75].getFrame(pathSteps[0][3], pathSteps[0][4]);
							sprites[75].draw(graphics, pathSteps[0][3], frame, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.drawModes[0]);
							pathSteps[0][4] = (pathSteps[0][4] + 1) % sprites[75].getFrameCount(pathSteps[0][3]);
						} else if (grid[i][j] > 0 && grid[i][j] <= currentStep) {
						    int s = grid[i][j];
						    if (pathSteps[s][3] >= 0) {
						    	int frame = sprites[75].getFrame(pathSteps[s][3], pathSteps[s][4]);
						    	sprites[75].draw(graphics, pathSteps[s][3], frame, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.drawModes[0]);
								// Variants come in threes per direction: variant 1 falls back to
								// variant 0 at its last frame, and variant 2 ends at -1, which
								// stops the cell drawing.
								if (pathSteps[s][3] % 3 == 1 && pathSteps[s][4] == sprites[75].getFrameCount(pathSteps[s][3]) - 1) {
									pathSteps[s][3] = pathSteps[s][3] - 1;
									pathSteps[s][4] = 0;
								} else if (pathSteps[s][3] % 3 == 2 && pathSteps[s][4] == sprites[75].getFrameCount(pathSteps[s][3]) - 1) {
									pathSteps[s][3] = -1;
								} else {
									pathSteps[s][4] = (pathSteps[s][4] + 1) % sprites[75].getFrameCount(pathSteps[s][3]);
								}
							}
						}
					}
				}
			}
			switch (pathPhase) {
				case 0:
					GameScreens.drawLabelAt(GameState.decodeString(566), 59, false);
					break;
				case 1:
					GameScreens.drawLabelAt(GameState.decodeString(567), 59, false);
					break;
			}
			if (round != 0) {
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 4; j++) {
						sprites[75].paint(graphics, 0, BoardLayout.coords[0][i], BoardLayout.coords[1][j], 0);
						if (grid[i][j] == 100) {
							int frame = sprites[75].getFrame(pathSteps[0][3], pathSteps[0][4]);
							sprites[75].draw(graphics, pathSteps[0][3], frame, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.drawModes[0]);
							pathSteps[0][4] = (pathSteps[0][4] + 1) % sprites[75].getFrameCount(pathSteps[0][3]);
						} else if (grid[i][j] > 0) {
							int anim = 0;
							anim += 3 * (pathMap[minX + i][minY + j][1] - 2);
							sprites[75].draw(graphics, anim, 0, BoardLayout.coords[0][i], BoardLayout.coords[1][j], Canvas2D.drawModes[0]);
						}
					}
				}
			}
		}
		GameScreens.drawStatusBar();
		GameScreens.drawTimeLeft(-1, -1);
	}
	
	public static void updateMenu() {
		if (widgetsDirty) {
			layoutNextMenuWidgets();
		}
		// The next-menu list is loaded again each frame because other screens share the list
		// fields, then stepped, with banner 427 + selection shown.
		load(nextMenuItems, nextMenuState);
		updateList();
		showBanner(427 + selectedEntry, 0, 0);

		// Every row is reset to 0 and text 4112, then the touched widget's row if any, else the
		// selection, gets 9 and 4119.
		for (int i = 0; i < nextMenuItems.length; i++) {
			nextMenuItems[i][8] = 0;
			nextMenuItems[i][11] = 4112;
		}

		if (touchedWidget == null) {
			nextMenuItems[selectedEntry][8] = 9;
			nextMenuItems[selectedEntry][11] = 4119;
		} else if (touchedWidget != null) {
			nextMenuItems[touchedWidget.id][8] = 9;
			nextMenuItems[touchedWidget.id][11] = 4119;
		}

		if (wasKeyJustPressed(263184) || (widgetTapped && touchedWidget != null)) {
			widgetTapped = false;
			if (touchedWidget != null) {
				// Touch id 0 or selection 0 opens 49; id 1 goes to the menus through loading state
				// 0 with target 2, while selection 1 switches to 2 directly.
				if (touchedWidget.id == 0) {
					touchedWidget = null;
					pushScreen(49);
				} else if (touchedWidget.id == 1) {
					touchedWidget = null;
					clearWidgets();
					// loadTarget is set before switchScreen so the state being entered can read where
					// to go after it.
					loadTarget = 2;
					switchScreen(0);
				}
			} else {
				if (selectedEntry == 0) {
					pushScreen(49);
				} else if (selectedEntry == 1) {
					clearWidgets();
					switchScreen(2);
				}
			}
		} else {
			widgetTapped = false;
		}

	}

    /** Reads one node of a nested array from the input stream. The header byte holds the element
     *  width (or, for containers, the nesting depth) in its high nibble, a wide-count flag in bit 3
     *  and the node type in its low three bits. Types 0, 1 and 2 are flat byte, short and int arrays;
     *  every other type is a container holding {@code count} sub-nodes. */
    private static Object decodeTree(byte[] buf) {
        Object out = null;
        int header = MathUtil.readByte();
        int sub = header >> 4;
        int type = header & 7;
        // Bit 3 of the header selects a 16-bit count instead of an 8-bit one.
        int count = ((header & 8) != 0) ? MathUtil.readShort() : MathUtil.readByte();
        switch (type) {
            case 0: {
                byte[] arr = new byte[count];
                for (int i = 0; i < count; i++) arr[i] = (byte) MathUtil.readByte();
                out = arr;
                break;
            }
            case 1: {
                short[] arr = new short[count];
                // Short arrays of width 0 read sign-extended bytes; int arrays read bytes, shorts
                // or ints for width 0, 1 or higher.
                if (sub == 0) { for (int i = 0; i < count; i++) arr[i] = (byte) MathUtil.readByte(); }
                else          { for (int i = 0; i < count; i++) arr[i] = (short) MathUtil.readShort(); }
                out = arr;
                break;
            }
            case 2: {
                int[] arr = new int[count];
                if (sub == 0)      { for (int i = 0; i < count; i++) arr[i] = (byte) MathUtil.readByte(); }
                else if (sub == 1) { for (int i = 0; i < count; i++) arr[i] = (short) MathUtil.readShort(); }
                else               { for (int i = 0; i < count; i++) arr[i] = MathUtil.readInt(); }
                out = arr;
                break;
            }
            default: {
                Object[] arr;
                // Containers take their element type from the low two bits: depth 2 makes arrays
                // of flat arrays, other depths arrays of two-level arrays, each child read by
                // recursion.
                switch (type & 3) {
                    case 0:  arr = (sub == 2) ? (Object[]) new byte[count][] : (Object[]) new byte[count][][]; break;
                    case 1:  arr = (sub == 2) ? (Object[]) new short[count][] : (Object[]) new short[count][][]; break;
                    default: arr = (sub == 2) ? (Object[]) new int[count][] : (Object[]) new int[count][][]; break;
                }
                for (int i = 0; i < count; i++) arr[i] = decodeTree(buf);
                out = arr;
                break;
            }
        }
        return out;
    }

    public static void initSession() {
        // Best and worst times start at 100000 and 0, so the first round replaces both.
        worstTime = 0;
        bestTime = 100000;
        progressIndex = -1;
        sessionStep = 1;
        sessionTotal = StageLoader.totalScore();
        roundStars = new int[5];
        // targetLevel comes from the total score for menu type 0, or for types 1 and 2 from the
        // stored value at the saved count, as drawCell reads it.
        if (menuType == 0) {
            targetLevel = StageLoader.totalScore();
        }
        if (menuType == 1) {
            int i;
            if ((i = saveData[84]) > 0) {
                i = saveData[84] - 1;
            }
            targetLevel = saveData[i + 94];
        } else {
            if (menuType == 2) {
                int i;
                if ((i = saveData[85]) > 0) {
                    i = saveData[85] - 1;
                }
                targetLevel = saveData[i + 86];
            }
        }
        if (menuType == 0) {
            levelOrder = new int[5];
            // The daily test uses preset monster sets while saveData[327] is below 5 and random
            // picks after; the picks are saved in saveData from 312.
            if (saveData[327] < 5) {
                if (saveData[327] == 0) {
                    for (int i = 0; i < 5; i++) {
                        levelOrder[i] = firstMonsters[i];
                        saveData[i + 312] = (byte)levelOrder[i];
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        levelOrder[i] = presetMonsters[i][saveData[327]];
                        saveData[i + 312] = (byte)levelOrder[i];
                    }
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    // The random pick takes the second value of pair 0 to 4 in the level's row.
                    levelOrder[i] = levelTable[i][(MathUtil.randomRange(0, 4) << 1) + 1];
                    saveData[i + 312] = (byte)levelOrder[i];
                }
            }
            lastMonster = -1;
        } else {
            int row = 5;
            if (menuType == 1) {
                row = 5;
            } else {
                row = 6;
            }
            levelOrder = new int[3];
            int[] taken = new int[5];
            // Types 1 and 2 use rows 5 and 6 of presetMonsters for their first two runs, and the
            // second of those randomises the third monster.
            if (row == 5 && saveData[328] < 2) {
                if (saveData[328] == 0) {
                    levelOrder[0] = presetMonsters[5][0];
                    levelOrder[1] = presetMonsters[5][1];
                    levelOrder[2] = presetMonsters[5][2];
                } else {
                    levelOrder[0] = presetMonsters[5][3];
                    levelOrder[1] = presetMonsters[5][4];
                    levelOrder[2] = presetMonsters[5][MathUtil.randomRange(0, 2)];
                }
                for (int i = 0; i < 3; i++) {
                    saveData[i + 312] = (byte)levelOrder[i];
                }
            } else {
                if (row == 6 && saveData[329] < 2) {
                    if (saveData[329] == 0) {
                        levelOrder[0] = presetMonsters[6][0];
                        levelOrder[1] = presetMonsters[6][1];
                        levelOrder[2] = presetMonsters[6][2];
                    } else {
                        levelOrder[0] = presetMonsters[6][3];
                        levelOrder[1] = presetMonsters[6][4];
                        levelOrder[2] = presetMonsters[6][MathUtil.randomRange(0, 2)];
                    }
                    for (int i = 0; i < 3; i++) {
                        saveData[i + 312] = (byte)levelOrder[i];
                    }
                } else {
                    // keep the previous session's monster out of the random pick
                    if (lastMonster >= 0) {
                        for (int i = 0; i < 5; i++) {
                            if (lastMonster == presetMonsters[row][i]) {
                                taken[i] = 1;
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        do {
                            int r = MathUtil.randomRange(0, 4);
                            if (taken[r] != 1) {
                                taken[r] = 1;
                                // That row holds groups of three values per candidate, and the
                                // pick takes the middle value of group r.
                                levelOrder[i] = levelTable[row][(r * 3) + 1];
                                break;
                            }
                        } while (true);
                        saveData[i + 312] = (byte)levelOrder[i];
                    }
                }
            }
            // lastMonster keeps the third pick, saveData[314], so the next random session leaves
            // it out.
            lastMonster = saveData[314];
        }
        sectionIndex = 0;
    }

    public static void resetRound() {
        activeItem = -1;
        resetRoundState();
        scrollOffset = 0;
        if (mainMode == 1) {
            if (menuType == 0) {
                // start a few levels below the reached total, within 0..89
                if ((levelIndex = sessionTotal - 5) < 0) {
                    // For example a total of 12 starts at level 7.
                    levelIndex = 0;
                }
                if (levelIndex > 89) {
                    levelIndex = 89;
                }
                firstLevel = levelIndex;
            } else if (menuType == 1) {
                firstLevel = 0;
                levelIndex = 0;
            } else {
                firstLevel = 0;
                levelIndex = 0;
            }
        } else {
            // Outside mode 1 the level comes from progressPercents at sectionIndex, and the next
            // entry minus 1 bounds lastLevel.
            levelIndex = firstLevel = progressPercents[sectionIndex];
        }
        if (isLateGame() && mainMode == 1) {
            levelIndex = 0;
        }
        startLevel = levelIndex;
        lastLevel = progressPercents[sectionIndex + 1] - 1;
        moveCount = 0;
        comboCount = 0;
        correctCount = 0;
        wrongCount = 0;
        // the session's score, level points, streaks and answer speeds start anew
        roundScore = 0;
        points = 0;
        difficultyBonus = 0;
        currentCombo = 0;
        bestStreak = 0;
        fastCount = 0;
        normalCount = 0;
        slowCount = 0;
        bonusCount = 0;
        streakCount = 0;
        mazePathCount = 0;
        isPaused = false;
        isCleared = false;
        isFailed = false;
        isLocked = false;
        hasBonus = false;
        countdown = 15;
        // Modes 0 to 3 set playTime 50000 and 50 time units; any other mode keeps its values.
        if (mainMode != 0 && mainMode != 2 && mainMode != 3) {
            if (mainMode == 1) {
                playTime = 50000L;
                timeUnits = 50;
            }
        } else {
            playTime = 50000L;
            timeUnits = 50;
        }
        timeExpired = false;
        bonusTimer = 0;
        idleTicks = 0;
        effectX = 0;
        effectY = 0;
        effectFrame = 0;
        needsRedraw = true;
        if (itemPool != null) {
            // The pool is released before its vectors are emptied and its fields set to null, so
            // release still sees the contents.
            itemPool.releaseAll();
            ObjectPool pool = itemPool;
            pool.available.removeAllElements();
            pool.inUse.removeAllElements();
            pool.available = null;
            pool.inUse = null;
            itemPool = null;
        }
    }

    public static void drawBackdrop(Graphics graphics, int x, int y, int imgIdx) {
        // gradientColors holds three values per image, and the third becomes fillGradient's
        // direction.
        fillGradient(graphics, 0, 0, 320, 480, 32, gradientColors[imgIdx * 3], gradientColors[imgIdx * 3 + 1], gradientColors[imgIdx * 3 + 2]);
    }

    /** Fills the rectangle with a colour gradient in 20.12 fixed point; dir 0 or 1 runs top to bottom, 2 or 3 left to right. */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int steps, int color1, int color2, int dir) {
        int vertical;
        if (dir <= 3 && dir >= 0) {
            vertical = dir;
        } else {
            vertical = 0;
        }
        // From here on, vertical is 1 for a vertical gradient and 0 for a horizontal one. A
        // direction outside 0..3 falls back to vertical.
        if (vertical == 0 || vertical == 1) {
            vertical = 1;
        } else {
            vertical = 0;
        }
        int size;
        if (vertical != 0) {
            size = h << 12;
        } else {
            size = w << 12;
        }
        int step;
        // step is the band size in 20.12 fixed point, so height 480 in 32 steps gives 15-pixel
        // bands.
        step = (size) / (steps);
        int r1 = color1 >> 16 & 255;
        int g1 = color1 >> 8 & 255;
        int b1 = color1 & 255;
        int r2 = color2 >> 16 & 255;
        int g2 = color2 >> 8 & 255;
        int b2 = color2 & 255;
        // Colour differences are split over the steps, so the last band stops one step short of
        // color2.
        int rDiff = (r2 - r1) << 12;
        int gDiff = (g2 - g1) << 12;
        int bDiff = (b2 - b1) << 12;
        int rStep = (rDiff) / (steps);
        int gStep = (gDiff) / (steps);
        int bStep = (bDiff) / (steps);
        int mx = x << 12;
        int my = y << 12;
        for (int n = 0; n < steps; n++) {
            int r = (r1 << 12) + (rStep * n);
            int gr = (g1 << 12) + (gStep * n);
            int b = (b1 << 12) + (bStep * n);
            g.setColor((MathUtil.fromFixed(r) & 0xff) << 16 | (
                    (MathUtil.fromFixed(gr) & 0xff) << 8 | (MathUtil.fromFixed(b) & 0xff)));
            if (vertical != 0) {
                // Each band runs from the current edge to the next exact fixed-point edge, both
                // rounded down, so rounding does not accumulate and the bands tile the area
                // without gaps.
                g.fillRect(MathUtil.fromFixed(mx), MathUtil.fromFixed(my), w, MathUtil.fromFixed((y << 12) + (step * (n + 1))) - MathUtil.fromFixed(my));
                my = (y << 12) + (step * (n + 1));
            } else {
                g.fillRect(MathUtil.fromFixed(mx), MathUtil.fromFixed(my), MathUtil.fromFixed((x << 12) + (step * (n + 1))) - MathUtil.fromFixed(mx), h);
                mx = (x << 12) + (step * (n + 1));
            }
        }
    }

    public static void drawGameBackdrop() {
        int i;
        int j;
        int img = -1;
        // Pair modes use image 10 and the third test mode image 11 except on stage 5; otherwise
        // themes 0 to 4 each pick between two images, the second on a few listed stages.
        if (mainMode == 2 || menuType == 1) {
            i = 1;
        } else {
            i = 0;
        }
        if (mainMode == 3 || menuType == 2) {
            j = 1;
        } else {
            j = 0;
        }
        if (i != 0) {
            img = 10;
        } else {
            if (j != 0 && stageId != 5) {
                img = 11;
            } else {
                if (theme == 0) {
                    if (stageId == 20 || stageId == 12 || stageId == 26) {
                        img = 7;
                    } else {
                        img = 6;
                    }
                } else {
                    if (theme == 1) {
                        if (stageId == 10 || stageId == 17) {
                            img = 9;
                        } else {
                            img = 8;
                        }
                    } else {
                        if (theme == 2) {
                            if (stageId == 22 || stageId == 8) {
                                img = 3;
                            } else {
                                img = 2;
                            }
                        } else {
                            if (theme == 3) {
                                if (stageId == 5 || stageId == 13) {
                                    img = 5;
                                } else {
                                    img = 4;
                                }
                            } else {
                                if (theme == 4) {
                                    if (stageId == 23 || stageId == 18) {
                                        img = 1;
                                    } else {
                                        img = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // other themes draw nothing
        if (img >= 0) {
            drawBackdrop(graphics, 0, 0, img);
        }
    }

    // Hooks that no file holds under any name and whose callers show nothing for them to do
    // (inlined empty methods): the list draw/scroll/selection hooks, the setup hooks of screens
    // 2, 10, 44, 64 and 66, render 41's panel, exit 7 and the scroll text refresh.
    public static void prepareDraw() { }
    public static void onScrollStep() { }
    public static void onSelectionChanged() { }
    // The intro countdown 10 starts again from its first step each time it is set up.
    public static void beginPlay() {
        introStep = 0;
        introTimer = 0;
        introStepReady = false;
    }
    public static void updateHighScores() { }
    public static void drawLivesPanel() { }
    public static void setupSliders(int row, int column) { }
    public static void refreshScreen() { }
    public static void beginRound() { }
    public static void resetRoundState() {
        introDone = false;
    }
}

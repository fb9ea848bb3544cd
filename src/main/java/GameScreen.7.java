public final class GameScreen extends GameState {

    /**
     * Builds one round. Every tile gets a launch speed and a precomputed vertical path. The tile
     * whose path peaks highest (or lowest when direction is 1) becomes the target.
     */
    private static void initTiles() {
        tiles = new int[levelTable[level][0]][9];
        paths = new int[levelTable[level][0]][];

        if(level >= 25)
            direction = MathUtil.randomBetween(0, 1);
        else
            direction = 0;

        int endY = levelTable[level][3];
        int startY = levelTable[level][2];
        int stepA = levelTable[level][1];
        // Level value times 2/3, e.g. 9 becomes 6. It is used below as the per-step deceleration.
        int searchSpeed = levelTable[level][4] << 1;
        searchSpeed /= 3;
        int numOfSprites = levelTable[level][0];

        // Keeps endY - startY at least numOfSprites + 1. That leaves enough free rows for every
        // non-target tile, so the do/while at 38 can always find an unused row.
        if (endY < startY + numOfSprites + 1)
            endY = startY + numOfSprites + 1;

        int[] rowY = new int[endY + 2 - startY];
        int targetGroup = MathUtil.randomBetween(0, numOfSprites - 1);
        int count = 0;
        int[] groups = new int[numOfSprites];
        // The target gets endY + 2. Every other tile takes a distinct row in startY..endY-1 with a
        // random sign, so the target always has the largest launch value.
        for (int i = 0; i < numOfSprites; i++) {
            //groups
            if (targetGroup == i) {
                if(direction == 0)
                    count = endY + 2;
                else {
                    count = endY + 2;
                    count = -count;
                }
                // Speed becomes (value + 130) * 2/3 in fixed point. For example, value 20 gives
                // 100.
                groups[i] = (MathUtil.toFixed(count + 130) << 1) / 3;
            } else {
                do {
                    count = MathUtil.randomBetween(0, rowY.length - 3);
                } while (rowY[count] == 1);
                rowY[count] = 1;
                groups[i] = startY + count;

                if (MathUtil.randomBetween(0, 100) > 50)
                    groups[i] = -groups[i];

                groups[i] = (MathUtil.toFixed(groups[i] + 130) << 1) / 3;
            }
        }

        //test groups
        for (int i = 0; i < groups.length; i++) {
            System.out.print(MathUtil.fromFixed(groups[i]) + ",");
        }

        //index, direction, shape, searching state
        int[] selected = new int[9];
        // Columns: 0 fixed-point x, 1 path step sign, 2 shape, 3 index, 4 path position, 5
        // fixed-point x velocity, 6 animation state, 7 frame, 8 label.
        for (int i = 0; i < numOfSprites; i++) {
            tiles[i][0] = MathUtil.toFixed(MathUtil.randomBetween(23, 297));
            tiles[i][2] = MathUtil.randomBetween(0, 100) < 50 ? 0:1;
            tiles[i][3] = i;
            // The x velocity is a random integer from -2*stepA to stepA + 1, divided by 16 in
            // fixed point.
            tiles[i][5] = MathUtil.toFixed(MathUtil.randomBetween(-stepA << 1, stepA + 1)) / 16;
            tiles[i][6] = 0;
            // Labels 0..8 are drawn without repeats, so numOfSprites must not exceed 9 or this
            // loop never ends.
            do {
                tiles[i][8] = MathUtil.randomBetween(0, 8);
            } while (selected[tiles[i][8]] == 1);
            selected[tiles[i][8]] = 1;
        }

        targetIndex = 0;
        // Sentinel beyond the screen, so the first tile always replaces it: 500 for upward rounds,
        // -100 for downward ones.
        int topY = 500;

        if(direction == 1)
            topY = -100;

        for(int i = 0; i < numOfSprites; i ++) {
            // Each step records y, then slows the speed by searchSpeed and moves y by speed / 16.
            // Paths longer than 300 steps do not fit this buffer.
            int[] path = new int[300];
            count = 0;
            int y = 230;
            if(tiles[i][2] == 0)
                y = y - 23;
            else
                y = y - 19;
            
            do {
                path[count] = y;
                groups[i] -= MathUtil.toFixed(searchSpeed) / 16;
                y -= MathUtil.fromFixed(groups[i] / 16);
                count ++;
            } while (groups[i] > 0);

            // The last sample, taken as the speed crosses zero, is dropped. The new last entry is
            // read as the peak.
            paths[i] = new int[count - 1];
            System.arraycopy(path, 0, paths[i], 0, count -1);

            //find top
            int tempY = paths[i][count - 2];
            // The peak is compared at the tile's top edge, using the same shape offsets (23 or 19)
            // that were applied at launch.
            tempY -= tiles[i][2] == 0 ? 23 : 19;

            if(direction == 0) {
                if(tempY < topY) {
                    topY = tempY;
                    targetIndex = i;
                }
            } else {
                if(tempY > topY) {
                    topY = tempY;
                    targetIndex = i;
                }
            }
        }

        // targetIndex is stored 1-based. Every later use subtracts 1.
        targetIndex ++;

        for (int i = 0; i < numOfSprites; i++) {
            // Each tile starts at a random point on its path, moving either way along it.
            tiles[i][4] = MathUtil.randomRange(0, paths[i].length - 1);
            tiles[i][1] = MathUtil.randomRange(0, 100) < 50 ? -1:1;
        }

        timeAcc = 0;
        bonusTimer = 0;
        pendingCode = -1;
    }

    /** Updates the tile round: input, selection and result. */
    public static void updatePhaseOne() {
        if (needsSave) {
            commitLevel();
        }

        if (needsInit) {
            GameScreens.updateScore();
            initTiles();
            commitLevel();
            needsInit = false;
        }

        GameScreens.advanceClock();
        GameScreens.decayCountdown();

        // Codes below 201 are tile picks, 1..9, delivered as events. They take priority over the
        // keypad.
        if(queuedEvent != null && queuedEvent.code < 201) {
            roundNumber = queuedEvent.code;
            pendingCode = roundNumber;
            queuedEvent = null;
        }

        // A key is accepted only while no result exists and no pick is pending. Digits matching no
        // tile label are dropped.
        if (result == 0 && pendingCode < 0) {
            pendingCode = GameScreens.readKeyDigit();
            if (pendingCode <= 0) {
                pendingCode = -1;
            }
            else
            {
                boolean pick = false;
                for(int i = 0; i < tiles.length; i ++) 
                        if(tiles[i][8] + 1 == pendingCode) {
                            pick = true;
                            break;
                        }
                if(pick == false)
                    pendingCode = -1;
            }
        }

        //key pressed
        if(pendingCode > 0) {
            // Starts the clearing sequence. The pick is marked 3 if wrong, and the target is
            // always marked 2.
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

        if(bonusTimer > 0) {
            int i = 0;
            while(i < tiles.length) {
                // Tiles already revealed, picked or cleared are skipped. Once the last tile is
                // passed, the sequence ends.
                if(tiles[i][6] == 2 || tiles[i][6] == 3 || tiles[i][6] == 8 || tiles[i][6] < 0) {
                    //last tile reached
                    if(i == tiles.length - 1)
                        bonusTimer = -1;
                    i ++;
                    continue;
                }
                // Counts up from 100, so one remaining tile begins disappearing every 10 frames.
                if((bonusTimer - 100) % 10 == 0) {
                    tiles[i][6] = 8;
                    tiles[i][7] = 0;
                }
                if(i == tiles.length - 1)
                    bonusTimer = -1;
                break;
            }

            if(bonusTimer > 0) {
                bonusTimer ++;
            }
        }

        // A negative bonusTimer means every tile has been handled. The pick is then compared with
        // the target's label.
        if(bonusTimer < 0) {
            if(pendingCode == tiles[targetIndex - 1][8] + 1) {
                result = 1;
                fireEvent(11);
            } else {
                result = -1;
                fireEvent(11);
            }
        }

        if(GameScreens.checkTimeUp()) {
            fireEvent(12);
        }
    }

    private static void drawBoard() {
        showHint();

        //draw background
        if(direction == 0)
            sprites[74].draw(graphics, 37, 160, 140, Canvas2D.colors[2]);
        else
            sprites[74].draw(graphics, 38, 160, 140, Canvas2D.colors[2]);

        fillRect(graphics, 0, 230, 320, 2,  0xffffff);

        if(showOverlay) {
            //shows string
            if(result == -1) {
                drawText(GameState.getText(536) + (tiles[targetIndex -1][8] + 1), 160, 210, 4112, 0);
            }

            if(direction == 0)
                GameScreens.drawLabelAt(GameState.getText(563), 45, false);
            else
                GameScreens.drawLabelAt(GameState.getText(564), 45, false);

            for(int i = 0; i < letters.length; i ++) {
                int type = 5;

                // roundNumber 100 is drawn with no highlight.
                if(i == roundNumber - 1) {
                    type = 9;
                }

                if(roundNumber == 100)
                    type = 5;
                
                char ch = letters[i];
                // Letters go in two rows of five. Indices 5..9 wrap back to the first column, 30
                // pixels lower.
                int x = 45 + i * (letterWidth + 18);
                int y = 250 + baseY;

                if(i > 4) {
                    y += 30;
                    x -= 5 * (letterWidth + 18);
                }

                //draw backgrounds
                if(i == roundNumber - 1) {
                    fillRect(graphics, x - 15 + 41, y - 8, 28, 28, 0x4896);
                } else {
                    fillRect(graphics, x - 15 + 41, y - 8, 28, 28, 0x8FE3F5);
                    graphics.setColor(0, 0x49, 0x86);
                    graphics.drawRect(x - 15 + 41, y - 8, 28, 28);
                }

                drawText("" + ch, x + 41, y, 0x1010 | type, 0);
            }

            //draw sprite
            for(int i = 0; i < tiles.length; i ++) {
                //not disppear
                if(tiles[i][6] >= 0) {
                    int x, y;
                    // Moves x and reflects the velocity at the 23..297 margins.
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

                    // Path position ping-pongs between the ends of the path. This needs paths of
                    // at least two entries.
                    if(tiles[i][4] < 0) {
                        tiles[i][1] = -tiles[i][1];
                        tiles[i][4] = 1;
                    }

                    if(tiles[i][4] >= paths[i].length) {
                        tiles[i][1] = -tiles[i][1];
                        tiles[i][4] = paths[i].length - 2;
                    }

                    int index = tiles[i][6];
                    int cloudIndex = 10 + tiles[i][8];

                    // Shape 1 uses sprite frames 4 higher for states 0..3, and label frames 9
                    // higher.
                    if(tiles[i][2] == 1) {
                        if(tiles[i][6] <= 3) {
                            index += 4;
                            cloudIndex += 9;
                        }
                    }

                    int row = sprites[74].frameOffset(index, tiles[i][7]);

                    sprites[74].setAlpha(255);
                    graphics.setClip(0, 0, 320, 480);
                    sprites[74].draw(graphics, index, row, x, y, Canvas2D.colors[0]);
                
                    //draw label except while disappearing
                    if(tiles[i][6] != 8)
                        sprites[74].draw(graphics, cloudIndex, x, y, Canvas2D.colors[0]);
                    graphics.setClip(0, 0, 320, 480);

                    tiles[i][7] = ((tiles[i][7] + 1) % sprites[74].frameCount(index));

                    // An idle tile plays animation 1 each time it passes path index 1 on the way
                    // forward, and returns to 0 after frame 8.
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

                    // A disappearing tile is removed once its last frame has been shown.
                    if(tiles[i][6] == 8) {
                        if( tiles[i][7] == sprites[74].frameCount(8) -1)
                            tiles[i][6] = -1;
                    }
                }
            }
        }

        GameScreens.drawStatusBar();
        GameScreens.drawTimeLeft(-1, -1);
    }

    /**
     * Greedily splits distance into the largest run sizes that fit, and returns how many runs were
     * added. This ends only if some run size fits each remainder.
     */
    private static int fillRuns(int distance, int[] list, boolean flip) {
        int slot = 0;
        int run;
        do {
            run = 0;
            int runType = 0;
            for (int i = 0; i < runSizes.length; i++) {
                if (run < runSizes[i] && runSizes[i] <= distance) {
                    run = runSizes[i];
                    runType = i;
                }
            }
            addRun(list, slot, runType, flip);
            slot++;
        } while ((distance -= run) > 0);
        return slot;
    }

    public static void initScrollers() {
        int[] row = ((int[][]) tables[27])[level];
        int end = row[0];
        int start = end + row[1];

        // 60 ints hold up to 10 runs of 6 values each, matching the i * 6 stride in moveScrollers.
        leftList = new int[60];
        rightList = new int[60];
        int gap = MathUtil.randomRange(end, start);
        while (!isCellUsed(gap)) {
            gap = MathUtil.randomRange(end, start);
        }
        int chosen = gap;
        // The second value must be a used cell and different from the first.
        while (chosen == gap || !isCellUsed(chosen)) {
            chosen = MathUtil.randomRange(end, start);
        }
        leftCount = fillRuns(gap, leftList, false);
        rightCount = fillRuns(chosen, rightList, true);

        boolean moveMirror = row[2] > 0;
        if (moveMirror) {
            boolean moveLeft = MathUtil.randomRange(0, 100) < 50;
            if (moveLeft) {
                leftCount = flipRuns(leftList, leftCount, false);
            } else {
                rightCount = flipRuns(rightList, rightCount, true);
            }
        }

        boolean moveFlip = row[3] > 0;
        if (moveFlip) {
            resetRuns(leftList, leftCount);
            resetRuns(rightList, rightCount);
        }

        speedA = row[4] * 1000;
        speedB = row[5] * 1000;

        mirrored = false;
        // The side with the smaller value starts.
        startSide = gap > chosen ? 0 : 1;
        shakeState = 0;
        state = 0;
        beginRound();
    }

    public static void moveScrollers() {
        int[] list = startSide == 0 ? rightList : leftList;
        int count = startSide == 0 ? rightCount : leftCount;
        int total = 5;
        for (int i = 0; i < count; i++) {
            int offset = i * 6;
            // Fields: 1 x, 2 y, 3 x speed, 4 y speed. Gravity adds 5 each frame.
            list[offset + 1] += list[offset + 3];
            list[offset + 2] += list[offset + 4];
            list[offset + 4] += total;
            // At the floor, y = 270, the fall reverses at 2/3 of its speed. The run is then sent
            // outward at a random speed from 8 to 32.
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
        // Sets the number of steps, how many stay visible (stepsFirst) and the ms between steps.
        // Level 20, for example, gives 5 steps, 5 visible and 380 ms.
        grid = new int[5][4];
        if(level < 12) {
            stepsTotal = 4;
            stepsFirst = stepsTotal - level / 12;
            stepDelay = 600 - level * 20;

        } else if(level < 37) {
            stepsTotal = 5;

            if(level > 29) {
                stepsFirst = 3;
                stepDelay = 260;
            } else {
                stepsFirst = stepsTotal - (level - 12) / 9;
                stepDelay = 500 - (level - 12) * 15;
            }
        } else if(level < 53) {
            stepsTotal = 6;
            stepsFirst = stepsTotal - (level - 37) / 6;
            stepDelay = 500 - (level - 37) * 10;
        } else if(level < 69) {
            stepsTotal = 7;
            stepsFirst = stepsTotal - (level - 53) / 4;
            stepDelay = 400 - (level - 53) * 10;
        } else if(level < 84) {
            stepsTotal = 8;
            stepsFirst = stepsTotal - (level - 69) / 3;
            stepDelay = 300 - (level - 69) * 5;
        } else {
            stepsTotal = 9;
            stepsFirst = stepsTotal - (level - 84) / 2;
            stepDelay = 200;
        }

        //first place is start position
        shapes = new int[stepsTotal + 1][5];
        // The walk starts at the center of a 9x7 map. Its bounding box is held to at most 5x4, so
        // it always fits in grid.
        tileMap = new int[9][7][2]; //make room enough

        //set limitation
        minX = 0; minY = 0;
        maxX = 0; maxY = 0;
        cursorX = 9 / 2; cursorY = 7 / 2;
        minX = maxX = cursorX;
        minY = maxY = cursorY;

        // 100 marks the start cell. Steps are numbered 1..stepsTotal in walk order.
        tileMap[cursorX][cursorY][0] = 100;

        for(int j = 0; j < stepsTotal; j ++) {
            int n = j + 1;
            // dx,dy pairs for left, up, right, down.
            int[] number = new int[]{-1, 0, 0, -1, 1, 0, 0, 1};
            int type;
            int x, y;

            do {
                type = MathUtil.randomBetween(0, 3); //shape for four directions
                x = cursorX + number[type << 1];
                y = cursorY + number[(type << 1) + 1];
            } while(x >= 9 || y >= 7 || x < 0 || y < 0 || (x - minX > 4) || (y - minY) > 3 || (maxX - x > 4) || (maxY - y > 3) || (tileMap[x][y][0] > 0));

            if(minX > x) minX = x;
            if(minY > y) minY = y;
            if(x > maxX) maxX = x;
            if(y > maxY) maxY = y;

            type += 2; //2(left), 3(up), 4(right), 5(down)

            cursorX = x; cursorY = y;
            tileMap[cursorX][cursorY][0] = n;
            tileMap[cursorX][cursorY][1] = type;
        }

        for(int i = 0; i < 5; i ++) {
            for(int j = 0; j < 4; j ++) {
                grid[i][j] = tileMap[minX + i][minY + j][0];

                if(grid[i][j] > 0) {
                    if(grid[i][j] == 100) { //start
                        shapes[0][0] = i;
                        shapes[0][1] = j;
                        shapes[0][2] = 1;
                        // Column 3 encodes status * 3 + variant. The start uses status 3, and step
                        // types 2..5 map to statuses 0..3 with variant 1.
                        shapes[0][3] = 3 * 3 + 3;
                    } else {
                        int type = tileMap[minX + i][minY + j][1];
                        shapes[grid[i][j]][0] = i;
                        shapes[grid[i][j]][1] = j;
                        shapes[grid[i][j]][2] = type;
                        shapes[grid[i][j]][3] = 1 + 3 * (type - 2);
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

        stage = 0;
        elapsed = 0;
        state = 0;
    }

    public static void updatePhases() {
        if (needsSave) {
            commitGrid();
        }

        if (needsInit) {
            GameScreens.updateScore();
            initGrid();
            commitGrid();
            needsInit = false;
        }

        if(GameScreens.checkTimeUp()) {
            fireEvent(12);
        }

        switch(state) {
            case 0:
                elapsed += frameDelta;

                // After 1 s, a new step is shown every stepDelay ms until the last step.
                if(elapsed > 1000 && stage == 0) {
                    stage = 1;
                }

                if(stage > 0 && elapsed > 1000 + stage * stepDelay && stage < shapes.length - 1) {
                    stage ++;
                }

                // Once more than stepsFirst steps have been shown, the oldest visible one switches
                // to variant 2 and frame 0.
                if(stage > stepsFirst && shapes[stage - stepsFirst][3] >= 0) {
                    int status = shapes[stage - stepsFirst][3] / 3;

                    shapes[stage - stepsFirst][3] = status * 3 + 2;
                    shapes[stage - stepsFirst][4] = 0;
                }

                // When the last step reaches variant 0 at frame 4, all steps are reset and input
                // begins from stage 0.
                if(stage == shapes.length - 1 && shapes[stage][3] % 3 == 0 && shapes[stage][4] == 4) {
                    state = 1;

                    for(int i = 1; i < shapes.length; i ++) {
                        shapes[i][3] = 1 + 3 * (shapes[i][2] - 2);
                        shapes[i][4] = 0;
                    }

                    stage = 0;
                    timeAcc = 0L;
                }

                if(queuedEvent != null && queuedEvent.code != 201) {
                    queuedEvent = null;
                    break;
                }
                break;

            case 1:
                GameScreens.advanceClock();

                int input = -1;
                if(queuedEvent != null && queuedEvent.code < 201) {
                    input = queuedEvent.code;
                    queuedEvent = null;
                }

                // Keys map to directions: 5 down, 2 left, 3 up, 4 right. A later key overrides an
                // earlier one or an event.
                if(isKeyDown(8200)) {
                    input = 5;
                }

                if(isKeyDown(516)) {
                    input = 2;
                }

                if(isKeyDown(130)) {
                    input = 3;
                }

                if(isKeyDown(2049)) {
                    input = 4;
                }

                if(input > 0) {
                    // The input must match the direction of the next step. Matching the final step
                    // wins, and any mismatch loses at once.
                    if(shapes[stage + 1][2] == input) {
                        if(stage == shapes.length - 2) {
                            result = 1;
                            fireEvent(11);
                        }
                        stage ++;
                    } else {
                        result = -1;
                        fireEvent(11);
                    }
                }

                break;
        }
    }

}

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameState {

    /** Reads one node of a nested array from the input stream. The header byte holds the element
     *  width (or, for containers, the nesting depth) in its high nibble, a wide-count flag in bit 3
     *  and the node type in its low three bits. Types 0, 1 and 2 are flat byte, short and int arrays;
     *  every other type is a container holding {@code count} sub-nodes. */
    private static Object decodeTree(byte[] buf) {
        // Every path consumes exactly one header byte, its count and then its payload or sub-nodes
        // in order, so the stream stays aligned for the next node.
        Object out = null;
        int hdr = MathUtil.readByte();
        int sub = hdr >> 4;
        int type = hdr & 7;
        // With bit 3 set the count is read as a short instead of a byte, which allows longer
        // arrays.
        int count = ((hdr & 8) != 0) ? MathUtil.readShort() : MathUtil.readByte();
        switch (type) {
            case 0: {
                byte[] arr = new byte[count];
                for (int i = 0; i < count; i++) arr[i] = (byte) MathUtil.readByte();
                out = arr;
                break;
            }
            case 1: {
                short[] arr = new short[count];
                // With width 0 the values are stored as bytes and sign-extended by the cast, so a
                // stored 0xFF becomes -1.
                if (sub == 0) { for (int i = 0; i < count; i++) arr[i] = (byte) MathUtil.readByte(); }
                else          { for (int i = 0; i < count; i++) arr[i] = (short) MathUtil.readShort(); }
                out = arr;
                break;
            }
            case 2: {
                int[] arr = new int[count];
                // Width 0 or 1 stores the ints as sign-extended bytes or shorts to save space, and
                // any larger width reads full ints.
                if (sub == 0)      { for (int i = 0; i < count; i++) arr[i] = (byte) MathUtil.readByte(); }
                else if (sub == 1) { for (int i = 0; i < count; i++) arr[i] = (short) MathUtil.readShort(); }
                else               { for (int i = 0; i < count; i++) arr[i] = MathUtil.readInt(); }
                out = arr;
                break;
            }
            default: {
                Object[] arr;
                // For containers only the low two bits pick the element type: 0 for byte, 1 for
                // short, anything else for int.
                switch (type & 3) {
                    // A depth of 2 makes an array of flat arrays; any other depth makes one more
                    // level of nesting, filled by the recursion below.
                    case 0:  arr = (sub == 2) ? (Object[]) new byte[count][] : (Object[]) new byte[count][][]; break;
                    case 1:  arr = (sub == 2) ? (Object[]) new short[count][] : (Object[]) new short[count][][]; break;
                    default: arr = (sub == 2) ? (Object[]) new int[count][] : (Object[]) new int[count][][]; break;
                }
                // Each child must decode to an object whose type fits this array's component type,
                // or the store throws ArrayStoreException.
                for (int i = 0; i < count; i++) arr[i] = decodeTree(buf);
                out = arr;
                break;
            }
        }
        return out;
    }

    public static void initSession() {
        sessionCounter = 0;
        sessionLimit = 100000;
        sessionCursor = -1;
        sessionStep = 1;
        sessionTotal = StageLoader.totalScore();
        sessionSlots = new int[5];
        if (challengeMode == 0) {
            targetLevel = StageLoader.totalScore();
        }
        if (challengeMode == 1) {
            int i;
            // A positive slot value points one past its entry, so 3 reads saveData[96]. A value of
            // 0 or less is used as the offset unchanged.
            if ((i = saveData[84]) > 0) {
                i = saveData[84] - 1;
            }
            targetLevel = saveData[i + 94];
        } else {
            if (challengeMode == 2) {
                int i;
                if ((i = saveData[85]) > 0) {
                    i = saveData[85] - 1;
                }
                targetLevel = saveData[i + 86];
            }
        }
        if (challengeMode == 0) {
            monsters = new int[5];
            // The first five sessions use fixed line-ups from presetMonsters, selected by
            // saveData[327]. From then on each slot is picked at random.
            if (saveData[327] < 5) {
                if (saveData[327] == 0) {
                    for (int i = 0; i < 5; i++) {
                        monsters[i] = firstMonsters[i];
                        saveData[i + 312] = (byte)monsters[i];
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        monsters[i] = presetMonsters[i][saveData[327]];
                        saveData[i + 312] = (byte)monsters[i];
                    }
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    // The random pick uses only the odd columns of row i in MST_COUNT: (r << 1) +
                    // 1.
                    monsters[i] = MST_COUNT[i][(MathUtil.randomRange(0, 4) << 1) + 1];
                    saveData[i + 312] = (byte)monsters[i];
                }
            }
            lastMonster = -1;
        } else {
            int index = 5;
            if (challengeMode == 1) {
                index = 5;
            } else {
                index = 6;
            }
            monsters = new int[3];
            int[] unique = new int[5];
            // Challenge mode 1 uses row 5 and mode 2 uses row 6; each has its own preset counter,
            // in saveData[328] or saveData[329].
            if (index == 5 && saveData[328] < 2) {
                if (saveData[328] == 0) {
                    monsters[0] = presetMonsters[5][0];
                    monsters[1] = presetMonsters[5][1];
                    monsters[2] = presetMonsters[5][2];
                } else {
                    monsters[0] = presetMonsters[5][3];
                    monsters[1] = presetMonsters[5][4];
                    // The third monster of the second preset session is drawn from the first three
                    // entries of the row.
                    monsters[2] = presetMonsters[5][MathUtil.randomRange(0, 2)];
                }
                for (int i = 0; i < 3; i++) {
                    saveData[i + 312] = (byte)monsters[i];
                }
            } else {
                if (index == 6 && saveData[329] < 2) {
                    if (saveData[329] == 0) {
                        monsters[0] = presetMonsters[6][0];
                        monsters[1] = presetMonsters[6][1];
                        monsters[2] = presetMonsters[6][2];
                    } else {
                        monsters[0] = presetMonsters[6][3];
                        monsters[1] = presetMonsters[6][4];
                        monsters[2] = presetMonsters[6][MathUtil.randomRange(0, 2)];
                    }
                    for (int i = 0; i < 3; i++) {
                        saveData[i + 312] = (byte)monsters[i];
                    }
                } else {
                    // keep the previous session's monster out of the random pick
                    if (lastMonster >= 0) {
                        for (int i = 0; i < 5; i++) {
                            if (lastMonster == presetMonsters[index][i]) {
                                unique[i] = 1;
                                break;
                            }
                        }
                    }
                    // Each pick retries until it hits an unmarked slot, so the three monsters are
                    // distinct. This needs at least three of the five slots free; the previous
                    // monster marks at most one.
                    for (int i = 0; i < 3; i++) {
                        do {
                            int r = MathUtil.randomRange(0, 4);
                            if (unique[r] != 1) {
                                unique[r] = 1;
                                // Row index holds groups of three values per candidate, and the
                                // pick takes the middle value of group r.
                                monsters[i] = MST_COUNT[index][(r * 3) + 1];
                                break;
                            }
                        } while (true);
                        saveData[i + 312] = (byte)monsters[i];
                    }
                }
            }
            // This stores the third monster, as saved in the byte, so the next random pick can
            // leave it out.
            lastMonster = saveData[314];
        }
        sectionIndex = 0;
    }

    public static void resetRound() {
        activeItem = -1;
        resetRoundState();
        scrollOffset = 0;
        if (playMode == 1) {
            if (challengeMode == 0) {
                // start a few levels below the reached total, within 0..89
                if ((currentLevel = sessionTotal - 5) < 0) {
                    currentLevel = 0;
                }
                if (currentLevel > 89) {
                    currentLevel = 89;
                }
                firstLevel = currentLevel;
            } else if (challengeMode == 1) {
                firstLevel = 0;
                currentLevel = 0;
            } else {
                firstLevel = 0;
                currentLevel = 0;
            }
        } else {
            // In section play the round starts at the section's first bound.
            currentLevel = firstLevel = sectionBounds[sectionIndex];
        }
        if (isReplay() && playMode == 1) {
            currentLevel = 0;
        }
        startLevel = currentLevel;
        // sectionBounds must hold an entry past sectionIndex; the round ends one level before the
        // next section starts.
        lastLevel = sectionBounds[sectionIndex + 1] - 1;
        moveCount = 0;
        comboCount = 0;
        hitCount = 0;
        missCount = 0;
        bonusCount = 0;
        streakCount = 0;
        frameCount = 0;
        isPaused = false;
        isCleared = false;
        isFailed = false;
        isLocked = false;
        hasBonus = false;
        countdown = 15;
        // Only play modes 0 to 3 reset the time limit; other modes keep their previous value.
        if (playMode != 0 && playMode != 2 && playMode != 3) {
            if (playMode == 1) {
                timeLimit = 50000L;
                timeUnits = 50;
            }
        } else {
            timeLimit = 50000L;
            timeUnits = 50;
        }
        timeExpired = false;
        bonusTimer = 0;
        idleTicks = 0;
        effectX = 0;
        effectY = 0;
        effectFrame = 0;
        needsRedraw = true;
        if (objectList != null) {
            // The list is released before its vectors are emptied and its fields set to null, so
            // release still sees the contents.
            objectList.release();
            ObjectList list = objectList;
            list.primary.removeAllElements();
            list.secondary.removeAllElements();
            list.primary = null;
            list.secondary = null;
            objectList = null;
        }
    }

    public static void drawBackdrop(Graphics graphics, int x, int y, int imgIdx) {
        // The x and y arguments are not used: the whole 320x480 screen is filled. Each image has
        // three entries: start colour, end colour and direction.
        fillGradient(graphics, 0, 0, 320, 480, 32, gradientColors[imgIdx * 3], gradientColors[imgIdx * 3 + 1], gradientColors[imgIdx * 3 + 2]);
    }

    /** Fills the rectangle with a colour gradient in 20.12 fixed point; dir 0 or 1 runs top to bottom, 2 or 3 left to right. */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int steps, int color1, int color2, int dir) {
        int i;
        if (dir <= 3 && dir >= 0) {
            i = dir;
        } else {
            i = 0;
        }
        // From here on, i is 1 for a vertical gradient and 0 for a horizontal one. A direction
        // outside 0..3 falls back to vertical.
        if (i == 0 || i == 1) {
            i = 1;
        } else {
            i = 0;
        }
        int size;
        if (i != 0) {
            size = h << 12;
        } else {
            size = w << 12;
        }
        int step;
        // For example, h = 480 and 32 steps give a step of 61440, which is 15 pixels per band.
        step = (size) / (steps);
        int r1 = color1 >> 16 & 255;
        int g1 = color1 >> 8 & 255;
        int b1 = color1 & 255;
        int r2 = color2 >> 16 & 255;
        int g2 = color2 >> 8 & 255;
        int b2 = color2 & 255;
        int rDiff = (r2 - r1) << 12;
        int gDiff = (g2 - g1) << 12;
        int bDiff = (b2 - b1) << 12;
        // The colour advances by diff/steps per band, so the last band is one step short of color2
        // rather than equal to it.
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
            if (i != 0) {
                // Each band's height is taken from the next exact fixed-point edge minus the
                // current edge, so rounding does not accumulate and the bands tile the area
                // without gaps.
                g.fillRect(MathUtil.fromFixed(mx), MathUtil.fromFixed(my), w, MathUtil.fromFixed(((y << 12) + (step * (n + 1))) - my));
                my = (y << 12) + (step * (n + 1));
            } else {
                g.fillRect(MathUtil.fromFixed(mx), MathUtil.fromFixed(my), MathUtil.fromFixed(((x << 12) + (step * (n + 1))) - mx), h);
                mx = (x << 12) + (step * (n + 1));
            }
        }
    }

    public static void showHint() {
        int i;
        int j;
        int img = -1;
        // Practice and challenge backdrops take priority over the theme. Mode 3 or challenge 2
        // uses its own image except on stage 5.
        if (playMode == 2 || challengeMode == 1) {
            i = 1;
        } else {
            i = 0;
        }
        if (playMode == 3 || challengeMode == 2) {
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
                // Each theme has a default image and an alternate one used on a few listed stages.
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
            drawBackdrop(screenGraphics, 0, 0, img);
        }
    }
}

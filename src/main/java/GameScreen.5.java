import java.util.Vector;

public final class GameScreen extends GameState
{
    public static void loadLevel()
    {
        levelCount = 0;
        // Each group of ten stages draws from its own set of eight chunks, for example stage 23
        // gives chunks 16 to 24.
        int N2 = (stage / 10) * 8;
        int N3 = (stage / 10) * 8 + 8;
        int bNo;
        // pick a chunk different from the previous one
        for (bNo = MathUtil.randomRange(N2 , N3); bNo == lastSeed; bNo = MathUtil.randomRange(N2 , N3));
        lastSeed = bNo;
        chunk = StageLoader.extractChunk(chunkBuf, chunkSrc, bNo);
        // Each record is seven shorts, 14 bytes; trailing bytes that do not fill a record are
        // ignored.
        items = new int[chunk.length / 14][10];
        int li = 0;
        Vector vector = new Vector();
        coinCount = 0;
        itemCount = 0;
        spawnCount = 0;
        matchCount = 0;
        topLimit = 480;
        int k1 = 0;
        for (k1 = 0; k1 < items.length; k1++)  {
            items[k1][9] = readShort(chunk, li);
            li+= 2;
            items[k1][2] = readShort(chunk, li);
            li+= 2;
            items[k1][3] = readShort(chunk, li) + 50;
            li+= 2;
            items[k1][4] = readShort(chunk, li);
            // Remembers the last entry flagged 1 in field 4; if none is flagged, index 0 is used.
            if (items[k1][4] == 1)
                levelCount = k1;
            li+= 2;
            items[k1][0] = 1;
            items[k1][5] = readShort(chunk, li);
            if (items[k1][5] == 2)
            {
                items[k1][1] = 4;
                // Type 2 entries set the lower bound; if several exist, the last one read wins.
                bottomLimit = items[k1][3] - 35;
            } else
            {
                items[k1][1] = MathUtil.randomBetween(0, 3);
                // topLimit ends as the smallest coin y less 73, staying at 480 when no coin lies
                // above it.
                if (items[k1][5] == 1 && items[k1][3] - 73 < topLimit)
                    topLimit = items[k1][3] - 73;
            }
            li+= 2;
            if (items[k1][5] == 2)
            {
                // keep type-2 entries sorted by x position
                int k;
                // Insertion keeps the vector sorted by x, and equal x values keep reading order.
                for (k = 0; k < vector.size(); k++)
                {
                    int ai[] = (int[])vector.elementAt(k);
                    if (items[k1][2] < ai[1])
                        break;
                }

                vector.insertElementAt(new int[] {
                    k1, items[k1][2]
                }, k);
            }
            if (items[k1][5] == 1)
                coinCount++;
            items[k1][6] = readShort(chunk, li);
            li+= 2;
            items[k1][7] = readShort(chunk, li);
            li+= 2;
            items[k1][8] = 0;
        }

        order = new int[vector.size()];
        for (k1 = 0; k1 < order.length; k1++)
            order[k1] = ((int[])vector.elementAt(k1))[0];

        phase = 0;
        int i1 = MathUtil.randomBetween(40, 80);
        int j1 = (bottomLimit - topLimit) / 2 + 10;
        viewH = i1;
        viewDY = j1;
        viewX = 30;
        viewY = topLimit;
        elapsed = 0L;
        // order must be non-empty here, since spawnCount indexes it while painting.
        spawnCount = GameScreens.randomIndex(order.length);
    }

    public static int findEntry(int id)
    {
        int k1 = 0;
        for (int i1 = 0; i1 < items.length; i1++) {
            if (items[i1][9] == id) {
                return k1 = i1;
            }
        }
        return k1;
    }

    private static void paintLevel()
    {
        showHint();
        GameScreens.drawStatusBar();
        if (screenReady)
        {
            GameScreens.drawLabelAt(getString(537), 50, false);
            switch (phase)
            {
            case 1: // '\001'
            case 0: // '\0'
                // The play area is clipped to the view window only during phase 0 in these display
                // modes; items are then drawn again below the frame.
                if ((displayMode == 2 || displayMode == 1 && displaySubMode == 1) && phase == 0) {
                    graphics.setClip(viewX, viewY, viewH, viewDY);
                }
                for (int k1 = 0; k1 < items.length; k1++) {
                    if (items[k1][0] == 0) {
                        continue;
                    }
                    int j1 = items[k1][3];
                    sprites[69].setVariant(items[k1][1]);
                    if (items[k1][5] == 2) {
                        drawSprite(69, items[k1][8] + 18, items[k1][2], items[k1][3]);
                    } else {
                        drawSprite(69, items[k1][8], items[k1][2], items[k1][3]);
                    }
                    if (items[k1][5] == 1) {
                        if (items[k1][8] == 0) {
                            drawAnimated(69, 2, animTime, items[k1][2], j1);
                        } else {
                            drawAnimated(69, 3, animTime, items[k1][2], j1);
                        }
                    }
                }
                if ((displayMode == 2 || displayMode == 1 && displaySubMode == 1) && phase == 0) {
                    graphics.setClip(0, bottomLimit + 15, 320, 480 - bottomLimit);
                    for (int k1 = 0; k1 < items.length; k1++) {
                        if (items[k1][0] == 0) {
                            continue;
                        }
                        int j1 = items[k1][3];
                        sprites[69].setVariant(items[k1][1]);
                        if (items[k1][5] == 2) {
                            drawSprite(69, items[k1][8] + 18, items[k1][2], items[k1][3]);
                        } else {
                            drawSprite(69, items[k1][8], items[k1][2], items[k1][3]);
                        }
                        if (items[k1][5] == 1) {
                            if (items[k1][8] == 0) {
                                drawAnimated(69, 2, animTime, items[k1][2], j1);
                            } else {
                                drawAnimated(69, 3, animTime, items[k1][2], j1);
                            }
                        }
                    }
                    // The clip is reset before painting the frame so the fills can cover the full
                    // border.
                    graphics.setClip(0, 0, 320, 480);
                    if (viewY > topLimit) {
                        fillColorRect(graphics, 30, topLimit, 180, viewY - topLimit, 0x8289f9);
                    }
                    if (viewX > 30) {
                        fillColorRect(graphics, 30, viewY, viewX - 30, viewDY, 0x8289f9);
                    }
                    if (viewX + viewH < 210) {
                        fillColorRect(graphics, viewX + viewH, viewY, 210 - (viewX + viewH), viewDY, 0x8289f9);
                    }
                    if (viewY + viewDY < bottomLimit) {
                        fillColorRect(graphics, 30, viewY + viewDY, 180, bottomLimit - (viewY + viewDY), 0x8289f9);
                    }
                    fillColorRect(graphics, 15, topLimit - 15, 210, 15, 0x8289f9);
                    fillColorRect(graphics, 15, bottomLimit, 210, 15, 0x8289f9);
                    fillColorRect(graphics, 15, topLimit, 15, bottomLimit - topLimit, 0x8289f9);
                    fillColorRect(graphics, 210, topLimit, 15, bottomLimit - topLimit, 0x8289f9);
                    graphics.setColor(0);
                    graphics.drawLine(15, topLimit - 15, 225, topLimit - 15);
                    graphics.drawLine(15, bottomLimit + 15, 225, bottomLimit + 15);
                    graphics.drawLine(15, topLimit - 15, 15, bottomLimit + 15);
                    graphics.drawLine(225, topLimit - 15, 225, bottomLimit + 15);
                }
                if (inputState == -1) {
                    drawAnimated(103, 28, 0L, items[levelCount][2], items[levelCount][3]);
                }
                sprites[69].setVariant(0);
                if (phase == 0) {
                    drawAnimated(69, 4, animTime, items[order[spawnCount]][2], items[order[spawnCount]][3]);
                    break;
                }
                drawAnimated(69, 1, markerFrame, items[order[spawnCount]][2], items[order[spawnCount]][3]);
                // The marker animation advances one frame per paint and stops on its last frame.
                if (markerFrame < sprites[69].frameCount(1) - 1)
                    markerFrame++;
                break;
            }
        }
        GameScreens.drawTimeLeft(-1 , -1);
    }

    public static void resetPlayfield()
    {
        shapesActive = true;
        elapsed = 0L;
        shapeX = 160;
        shapeY = 227;
        // Direction on each axis is chosen independently, with the stage's speed as magnitude.
        shapeDX = (MathUtil.randomBetween(0, 1) == 0 ? 1 : -1) * stageParams[stage][4];
        shapeDY = (MathUtil.randomBetween(0, 1) == 0 ? 1 : -1) * stageParams[stage][4];
        shapeRadius = 80;
        growRate = stageParams[stage][2];
        firstSides = (byte)MathUtil.randomBetween(3, 8);
        firstShape = new int[firstSides][2];
        spinRate = stageParams[stage][3];
        shapeCounter = 0;
        spinRate = stageParams[stage][3];
        shapeLimit = stageParams[stage][1];
        shapeDelay = stageParams[stage][0];
        shapeAngle = 0;
        shapeStartX = shapeX;
        shapeStartY = shapeY;
        secondRadius = (byte)MathUtil.randomBetween(10, 80);
        firstThickness = 2;
        secondSides = firstSides;
        secondShape = new int[secondSides][2];
        secondThickness = 2;
        outerDistance = MathUtil.randomBetween(shapeRadius + 5, shapeRadius + 10);
        // The inner distance stays at least 10 inside the outer radius.
        innerDistance = MathUtil.randomBetween(10, shapeRadius - 10);
        shapeTilt = MathUtil.randomBetween(0, 1) == 0 ? 0 : 45;
        clockwise = MathUtil.randomBetween(0, 1) == 0;
        buildSecondShape(secondSides, secondRadius, shapeTilt);
        buildFirstShape(firstSides, shapeRadius, shapeTilt);
        updateSecondShape(shapeAngle, unitScale);
        updateFirstShape(shapeAngle, unitScale);
    }

    private static void drawFirstShape(int i, int j, int k)
    {
        int l;
        for (l = 0; l < firstShape.length - 1; l++)
            drawThickLine(toScreen(firstShape[l][0]) + i, toScreen(firstShape[l][1]) + j, toScreen(firstShape[l + 1][0]) + i, toScreen(firstShape[l + 1][1]) + j, k);

        drawThickLine(toScreen(firstShape[l][0]) + i, toScreen(firstShape[l][1]) + j, toScreen(firstShape[0][0]) + i, toScreen(firstShape[0][1]) + j, k);
    }

    private static void drawSecondShape(int i, int j, int k)
    {
        int l;
        for (l = 0; l < secondShape.length - 1; l++)
            drawThickLine(toScreen(secondShape[l][0]) + i, toScreen(secondShape[l][1]) + j, toScreen(secondShape[l + 1][0]) + i, toScreen(secondShape[l + 1][1]) + j, k);

        drawThickLine(toScreen(secondShape[l][0]) + i, toScreen(secondShape[l][1]) + j, toScreen(secondShape[0][0]) + i, toScreen(secondShape[0][1]) + j, k);
    }

    static void updateFirstShape(int i, int j)
    {
        setRotation(i, j);
        for (int k = 0; k < firstShape.length; k++)
            rotatePoint(firstShape[k]);

    }

    static void updateSecondShape(int i, int j)
    {
        setRotation(i, j);
        for (int k = 0; k < secondShape.length; k++)
            rotatePoint(secondShape[k]);

    }

    // Rounds a 16.16 fixed-point value to a whole number, halves away from zero
    private static int roundFixed(int i)
    {
        // Bit 15 is the half bit of the fraction; when set the value rounds up to the next whole
        // unit. Negative inputs are mirrored so halves round away from zero, for example -1.5
        // becomes -2.
        if (i > 0)
        {
            if ((i & 0x8000) != 0)
                return (i + 0x10000) >> 16 << 16;
            else
                return i >> 16 << 16;
        }
        int j = -i;
        int k;
        if ((j & 0x8000) != 0)
            k = (j + 0x10000) >> 16 << 16;
        else
            k = j >> 16 << 16;
        return -k;
    }

    // Converts fixed-point degrees to fixed-point radians
    public static int scaleAngle(int i)
    {
        return fixedDiv(fixedMul(i, 205887), tableValue(180));
    }

    static void buildFirstShape(int i, int j, int k)
    {
        // 411774 is the full-turn constant that fixedSin and setRotation fold against, so l is the
        // angle step between neighbouring vertices; i must be at least 1 or the division throws.
        int l = 411774 / i;
        firstShape = new int[i][2];
        firstShape[0][0] = tableValue(0);
        firstShape[0][1] = tableValue(0 - j);
        // Each vertex is the previous one rotated by l; the previous vertex is rounded first and
        // then restored, so rounding error does not accumulate around the polygon.
        for (int j1 = 1; j1 < firstShape.length; j1++) {
            setRotation(l, unitScale);
            firstShape[j1 - 1][0] = roundFixed(firstShape[j1 - 1][0]);
            firstShape[j1 - 1][1] = roundFixed(firstShape[j1 - 1][1]);
            int k1 = firstShape[j1 - 1][0];
            int l1 = firstShape[j1 - 1][1];
            rotatePoint(firstShape[j1 - 1]);
            firstShape[j1][0] = firstShape[j1 - 1][0];
            firstShape[j1][1] = firstShape[j1 - 1][1];
            firstShape[j1 - 1][0] = k1;
            firstShape[j1 - 1][1] = l1;
        }

        // The last vertex is never rounded inside the loop, so it is rounded here.
        firstShape[firstShape.length - 1][0] = roundFixed(firstShape[firstShape.length - 1][0]);
        firstShape[firstShape.length - 1][1] = roundFixed(firstShape[firstShape.length - 1][1]);
        // Only the five-sided shape gets this adjustment to vertices 3 and 4; it needs at least
        // five vertices to index safely.
        if (i == 5)
        {
            firstShape[3][0] -= unitScale;
            firstShape[3][1] += unitScale;
            firstShape[4][0] += unitScale;
            firstShape[4][1] -= unitScale;
        }
        // A tilt of 0 skips the extra rotation; any other tilt is converted from degrees before
        // rotating every vertex.
        if (k != 0)
        {
            int i1 = scaleAngle(tableValue(k));
            setRotation(i1, unitScale);
            for (int l1 = 0; l1 < firstShape.length; l1++)
                rotatePoint(firstShape[l1]);

        }
    }

    static void buildSecondShape(int i, int j, int k)
    {
        // Same construction as buildFirstShape, applied to the second polygon.
        int l = 411774 / i;
        secondShape = new int[i][2];
        secondShape[0][0] = tableValue(0);
        secondShape[0][1] = tableValue(0 - j);
        for (int j1 = 1; j1 < secondShape.length; j1++) {
            setRotation(l, unitScale);
            secondShape[j1 - 1][0] = roundFixed(secondShape[j1 - 1][0]);
            secondShape[j1 - 1][1] = roundFixed(secondShape[j1 - 1][1]);
            int k1 = secondShape[j1 - 1][0];
            int l1 = secondShape[j1 - 1][1];
            rotatePoint(secondShape[j1 - 1]);
            secondShape[j1][0] = secondShape[j1 - 1][0];
            secondShape[j1][1] = secondShape[j1 - 1][1];
            secondShape[j1 - 1][0] = k1;
            secondShape[j1 - 1][1] = l1;
        }

        secondShape[secondShape.length - 1][0] = roundFixed(secondShape[secondShape.length - 1][0]);
        secondShape[secondShape.length - 1][1] = roundFixed(secondShape[secondShape.length - 1][1]);
        if (i == 5)
        {
            secondShape[3][0] -= unitScale;
            secondShape[3][1] += unitScale;
            secondShape[4][0] += unitScale;
            secondShape[4][1] -= unitScale;
        }
        if (k != 0)
        {
            int i1 = scaleAngle(tableValue(k));
            setRotation(i1, unitScale);
            for (int l1 = 0; l1 < secondShape.length; l1++)
                rotatePoint(secondShape[l1]);

        }
    }

    // 16.16 fixed-point multiply
    public static int fixedMul(int i, int j)
    {
        // The product is formed in 64 bits before shifting back, so two 16.16 operands whose raw
        // product exceeds 32 bits do not wrap.
        return (int)(((long)i * (long)j) >> 16);
    }

    // 16.16 fixed-point divide
    public static int fixedDiv(int i, int j)
    {
        // Computes (i << 16) / j in 64 bits so the extra 16 bits of the dividend survive the
        // division; j must not be 0 or an ArithmeticException is thrown.
        return (int)(((long)i << 32) / (long)j >> 16);
    }

    // Polynomial sine approximation for a fixed-point angle in radians
    public static int fixedSin(int i)
    {
        int k = 1;
        // Folds the angle into the first quarter turn and records the sign, so the polynomial is
        // only evaluated where it is accurate; 102943, 205887 and 308830 are the quarter, half and
        // three-quarter marks of 411774.
        if (i > 102943 && i <= 205887)
            i = 205887 - i;
        else
        if (i > 205887 && i <= 308830)
        {
            i -= 205887;
            k = -1;
        } else
        if (i > 308830)
        {
            i = 411774 - i;
            k = -1;
        }
        // Evaluates x(1 + x^2(-10882 + 498 x^2)/65536), a truncated odd series in 16.16.
        int l = fixedMul(i, i);
        int j = 0;
        int i1 = fixedMul(498, l);
        i1 -= 10882;
        i1 = fixedMul(i1, l);
        i1 += 65536;
        i1 = fixedMul(i1, i);
        return k * i1;
    }

    // Builds the scaled 2x2 rotation matrix for the given fixed-point angle
    private static void setRotation(int i, int j)
    {
        int i1;
        int j1;
        // Exact cases for the four axis angles avoid polynomial error there; note the
        // three-quarter case tests 308829 while the folding below uses 308830.
        if (i == 0)
        {
            i1 = unitScale;
            j1 = 0;
        } else
        if (i == 102943)
        {
            i1 = 0;
            j1 = unitScale;
        } else
        if (i == 205887)
        {
            i1 = -unitScale;
            j1 = 0;
        } else
        if (i == 308829)
        {
            i1 = 0;
            j1 = -unitScale;
        } else
        {
            int k = i;
            int l = 1;
            if (k > 102943 && k <= 205887)
            {
                k = 205887 - k;
                l = -1;
            } else
            if (k > 102943 && k <= 308830)
            {
                k -= 205887;
                l = -1;
            } else
            if (k > 308830)
                k = 411774 - k;
            // Even polynomial in k^2 for the cosine, with l carrying the sign for the second and
            // third quarters.
            int k1 = fixedMul(k, k);
            int l1 = 0;
            int m1 = fixedMul(2328, k1);
            m1 -= 32551;
            m1 = fixedMul(m1, k1);
            m1 += 65536;
            i1 = m1 * l;
            j1 = fixedSin(i);
        }
        // The matrix entries are scaled by j, so rotatePoint both rotates and scales; passing
        // unitScale keeps the length unchanged.
        int i2 = fixedMul(j, i1);
        int j2 = fixedMul(j, j1);
        rotation[0][0] = i2;
        rotation[1][0] = j2;
        rotation[0][1] = -j2;
        rotation[1][1] = i2;
    }

    private static void rotatePoint(int ai[])
    {
        int ai1[] = ai;
        int ai2[] = ai;
        // Both coordinates are read before either is written, because the array is updated in
        // place.
        int i = ai[0];
        int j = ai2[1];
        ai1[0] = fixedMul(rotation[0][0], i) + fixedMul(rotation[1][0], j);
        ai1[1] = fixedMul(rotation[0][1], i) + fixedMul(rotation[1][1], j);
    }

    // Draws a line of the given thickness as two triangles with round caps
    private static void drawThickLine(int i, int j, int k, int l, int i1)
    {
        // A thickness of 1 needs no polygon and falls back to a plain line.
        if (i1 == 1)
        {
            graphics.drawLine(i, j, k, l);
            return;
        }
        // Endpoints are swapped so the segment always runs left to right.
        if (i > k)
        {
            int j3 = i;
            i = k;
            k = j3;
            int k3 = j;
            j = l;
            l = k3;
        }
        int l3 = k - i;
        int j1 = l - j;
        // Both deltas are halved together until the squared length fits in 15 bits, keeping the
        // direction while preventing the 16.16 conversion below from overflowing.
        for (; l3 * l3 + j1 * j1 > 32767; j1 /= 2)
            l3 /= 2;

        // square root by Newton iteration
        int k1 = tableValue(l3 * l3 + j1 * j1);
        // Starting guess (x + 1) / 2; eight Newton steps of (g + x/g) / 2 converge to the length
        // of the scaled delta.
        int l1 = k1 + 65536 >> 1;
        for (int i2 = 0; i2 < 8; i2++)
            l1 = l1 + fixedDiv(k1, l1) >> 1;

        int j2 = l1;
        int k2 = i1;
        int span = getSpan(i1, 2);
        // Offsets perpendicular to the line, with length span, are found by normalising the delta
        // by its length.
        int l2 = roundFixed(fixedDiv(fixedMul(span, tableValue(l3)), j2));
        int i3 = roundFixed(fixedDiv(fixedMul(span, tableValue(j1)), j2));
        int j3 = toScreen(i3);
        int k3 = -toScreen(l2);
        int ai[] = new int[4];
        int ai1[] = new int[4];
        ai[0] = i + j3;
        ai[1] = i - j3;
        ai[2] = k + j3;
        ai[3] = k - j3;
        ai1[0] = j + k3;
        ai1[1] = j - k3;
        ai1[2] = l + k3;
        ai1[3] = l - k3;
        int l5 = 0;
        // Bubble sort of the four corners by y, keeping x paired with its y, so fillTriangle
        // receives ordered vertices.
        for (; l5 < 3; l5++)
        {
            for (int i6 = 0; i6 < 3 - l5; i6++)
                if (ai1[i6 + 1] < ai1[i6])
                {
                    int k4 = ai1[i6];
                    int i4 = ai[i6];
                    ai1[i6] = ai1[i6 + 1];
                    ai1[i6 + 1] = k4;
                    ai[i6] = ai[i6 + 1];
                    ai[i6 + 1] = i4;
                }

        }

        graphics.fillTriangle(ai[0], ai1[0], ai[1], ai1[1], ai[2], ai1[2]);
        // If the corner x order is consistent, corners 1-2-3 make the second half of the quad;
        // otherwise 0-2-3 do.
        if (ai[1] <= ai[0] && ai[3] <= ai[2] || ai[0] <= ai[1] && ai[2] <= ai[3])
            graphics.fillTriangle(ai[1], ai1[1], ai[2], ai1[2], ai[3], ai1[3]);
        else
            graphics.fillTriangle(ai[0], ai1[0], ai[2], ai1[2], ai[3], ai1[3]);
        // Filled circles at both ends give round caps and cover gaps between joined segments.
        graphics.fillArc(i - k2 / 2, j - k2 / 2, k2, k2, 0, 360);
        graphics.fillArc(k - k2 / 2, l - k2 / 2, k2, k2, 0, 360);
    }

    public static void showMessage(int i, int j, int k, boolean flag)
    {
        messageId = i;
        setOverlay(getString(i), flag);
    }
}

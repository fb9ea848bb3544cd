/*
 * Runs a game canvas whose state lives in static fields: a bitmap-font text routine, a fixed-size
 * byte save buffer kept in a record store, a daily unlock system and touch input routed through a
 * stack of Layer widgets. drawWrappedText both measures and draws, and the measureWidth and
 * measureHeight helpers switch off its drawing pass by clearing measureOnly. initSaveData builds
 * the save buffer, and syncRecordStore loads it from or writes it to the store. advanceStage marks
 * entries 336 to 370 as pending (1), and claimUnlocks later turns them into unlocked (2), limited
 * by the daily allowance that updateDayState keeps at byte 372. The pointer handlers scan widgets
 * from the last added to the first, so later widgets sit on top for hit tests.
 */
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameState extends Canvas implements Runnable
{
	static Graphics graphics = null;
	boolean running = true;
	public static long animTick;
	static boolean dirty;
	public static int pageHeight = 3276;
	public static int offsetY = -200;
	static int frameCounter;
	static long playTime;
	static long lastTime;
	public static int pageIndex;
	public static int[] tileIds;
	public static int[][] spriteTable;
	public static String statusText;
	public static Vector messages;
	public static boolean paused;
	public static boolean gameOver2;
	public static int lives2;
	public static boolean soundOn;
	public static int score;
	public static boolean dialogOpen;
	/**
	 * While false, drawWrappedText forces every glyph to palette colour 0, so colour codes have no
	 * effect.
	 */
	private static boolean drawingPanel;
	public static long startTimeMs;
	public static long lastTimeMs;
	public static int savedYear;
	public static int monthNow;
	public static int dayNow;
	public static int[] chartValues;
	public static int menuState2;
	public static int inputMode;
	public static int clickCount;
	public static int[] tempBuffer;
	public static int pointerMode;
	private static boolean blinkA;
	private static boolean blinkB;
	private static long pressStart;
	private static boolean inputLocked;
	public static Canvas2D[] sprites2;
	public static int menuType;
	public static int keyCode;
	private static int[] charSpacing;
	private static int[] fontIndex;
	static final int[] glyphKerning;
	public static int textWidth;
	public static int textHeight;
	/**
	 * While false, drawWrappedText skips its drawing pass and only sets textWidth and textHeight.
	 */
	public static boolean measureOnly;
	public static boolean noColorCodes;
	/**
	 * Text lines with an index from clipMinRow to bestScore2 inclusive are drawn; glyphs on other
	 * lines still move the pen but are not painted.
	 */
	public static int clipMinRow;
	public static int bestScore2;
	private static RecordStore recordStore;
	private static RecordEnumeration recordEnumeration;
	public static final int[][] bonusLayouts;
	/**
	 * The save buffer: initSaveData builds it, syncRecordStore loads and stores it, and every
	 * getter and setter below indexes it directly.
	 */
	static byte[] saveData;
	public static int[] pickedIds;
	public static int[] pickedRows;
	public static int pickedCount;
	private static int[][] laneTable;
	public static boolean paused4;
	private static boolean exitPending;
	public static boolean buttonsDrawn;
	public static boolean keyFired;
	public static boolean menuVisible;
	/**
	 * Ordered by insertion; index size()-1 is the topmost widget for hit testing.
	 */
	private static Vector widgets;
	static Layer currentMenu;
	public static boolean action203Down;
	public static boolean action204Down;
	public static boolean action205Down;
	public static boolean action206Down;
	/**
	 * Set by pointerReleased when the release lands on any widget, and cleared at the end of every
	 * release.
	 */
	private static boolean clickConsumed;

	public static int wrapLines(String text, int x, int y, int flags, int unused)
	{
		// The last argument is ignored and lines wrap at 1000 pixels; the result is the number of
		// lines laid out.
		return drawWrappedText(text, x, y, flags, 1000);
	}

	public static int measureWidth(String text, int flags)
	{
		// With measureOnly false the layout loop continues before any drawing, and
		// Integer.MAX_VALUE disables wrapping, so textWidth is the widest line split only at '^'
		// or '$'; the flag is set back to true so later calls draw again.
		measureOnly = false;
		drawWrappedText(text, 0, 0, flags, Integer.MAX_VALUE);
		measureOnly = true;
		return textWidth;
	}

	public static int measureHeight(String text, int flags, int maxW)
	{
		// Same measuring pass, wrapped at maxW; textHeight is the number of lines times the font's
		// line height.
		measureOnly = false;
		drawWrappedText(text, 0, 0, flags, maxW);
		measureOnly = true;
		return textHeight;
	}

	// flags: font in bits 12-15, alignment in bits 4-7, colour in bits 0-3.
	// In the text '^' and '$' end a line, '|' followed by a digit or 'A' sets the colour.
	public static int drawWrappedText(String s, int x, int y, int flags, int maxW)
	{
		char ch;
		int segWidth, glyphX;
		if (s == null) return 0;
		int len = s.length();
		int lineStart = 0;
		int i = 0;
		int lines = 0;
		int maxUsed = 0;
		// Example: flags 0x2013 selects font slot 2 (line height glyphKerning[2], spacing
		// charSpacing[2]), alignment 16 (centred) and colour 3.
		int font = flags & 61440;
		int color = flags & 15;
		int lineH = glyphKerning[font >> 12];
		textHeight = 0;
		int align = flags & 240;
		int fontIdx = fontIndex[font >> 12];
		int lineIdx = 0;
		// Each pass lays out one line: the inner loop finds where it ends, then the glyphs from
		// lineStart up to i are drawn; the loop update moves y, textHeight and the line count down
		// by one line height.
		for(; lineStart < len; lineStart = i, y += lineH, ++lineIdx, textHeight += lineH, lines++)
		{
			// segWidth holds the index of the last break candidate and segWidth1 the line width up
			// to it; segWidth1 of 0 means no candidate yet.
			segWidth = i + 1;
			int lineX = 0;
			int segWidth1 = 0;
			for(; i < len;)
			{
				if((ch = s.charAt(i)) == '^') {
					i++;
					break;
				}
				// A colour code consumes the '|' and the character after it and adds no width.
				if(ch == '|') {
					i += 2;
					continue;
				}
				if(ch == '$') {
					i++;
					break;
				}
				if((lineX += (ch >= '!' && ch <= 'z' ? (sprites2[fontIdx].glyphWidth(ch - 33) + sprites2[fontIdx].glyphMetrics[(sprites2[fontIdx].glyphIndex[ch - 33] << 2) + 1])
				: (ch >= '\241' && ch <= '\u042F' ? (sprites2[fontIdx].glyphWidth(findInTable(ch)))
				: (ch == '{' ? (sprites2[fontIdx].glyphWidth(97)) : (lineX == 0 ? 0 : 4)))) + (ch == ' ' ? 0 : charSpacing[font >> 12])) <= maxW || (ch == ' ' || (lineX - charSpacing [font >> 12]) <= maxW) && (ch != ' ' || (lineX - 4) <= maxW))
				{
					// A space not followed by '!' or ':' becomes a break point with its own width
					// excluded; '.', '!' and ':' become break points that keep their width, so a
					// line never starts with that punctuation.
					if(ch == ' ')
					{
						char ch2 = '\0';
						if(i+1 < len)
							ch2 = s.charAt(i + 1);
						if(ch2 != '!' && ch2 != ':'){
						segWidth = i;
						segWidth1 = lineX - 4;
						}
					}
					else if(ch == '.'){segWidth = i;
					segWidth1 = lineX;}
					else if(ch == '!'){segWidth = i;segWidth1 = lineX;}
					else if(ch == ':'){segWidth = i;segWidth1 = lineX;}
					i++;
				}
				else
				{
					// On overflow with a candidate, the line is cut there and the next line starts
					// one past it; with no candidate, i is advanced so the character that crossed
					// the limit stays on this line.
					if(i > 0)
						i++;
					if(segWidth1 > 0) {
						lineX = segWidth1;
						i = segWidth + 1;
					}
					break;
				}
			}

			// maxUsed becomes textWidth, the widest line in the text.
			if(maxUsed < lineX)
				maxUsed = lineX;
			if(!measureOnly) continue;
			int drawX;
			// Alignment 32 puts the line's right edge at x, 16 centres it on x, anything else
			// starts it at x.
			if(align == 32)
				drawX = x - lineX;
			else
			if(align == 16)
				drawX = x - lineX / 2;
			else
				drawX = x;
			// The drawing pass walks the same range the layout pass accepted, stopping early at
			// '^'.
			for(int idx = lineStart; idx < i && ((glyphX = s.charAt(idx)) != '^');)
				if(glyphX == '|')
				{
					// '|A' selects colour 10 and '|' followed by a digit selects that digit; with
					// noColorCodes set, both characters are still skipped.
					if(!noColorCodes)
					    if(s.charAt(idx + 1) == 'A')
					        color = 10;
					    else
					        color = s.charAt(idx + 1) - 48;
					idx++;
					idx++;
				}
				else
					if(glyphX == '$')
					{
						idx++;
						idx++;
					}
					else
					{
						if(glyphX < 128)
						{
							// Maps characters to glyph indices: '`' to 1, '!'..'z' to code minus
							// 33 (e.g. 'A', code 65, becomes 32), '{' to 97; other ASCII only
							// moves the pen 4 pixels, or not at all at line start.
							if(glyphX == '`')
								glyphX = 1;
							else
								if(glyphX >= '!' && glyphX <= 'z')
									glyphX -= 33;
								else
								    if(glyphX == '{')
									glyphX = 97;
								else
								{
									drawX += idx != lineStart ? 4 : 0;
									idx++;
									continue;
								}
						}
						else
						{
							if(glyphX >= '\241' && glyphX <= '\u042F')
									glyphX = findInTable(glyphX);
									else
									{
									 drawX += idx != lineStart ? 4 : charSpacing[font >> 12];
							     idx++;
									 continue;
									}
						}
						// The whole line lies above or below the 480-pixel band plus one line
						// height, so its glyphs are skipped without moving the pen.
						if(y < -lineH || y > 480+lineH)
						{
							idx++;
							continue;
						}
						if(lineIdx >= clipMinRow && lineIdx <= bestScore2)
						{
								if(!drawingPanel)
									color = 0;
								sprites2[fontIdx].setPalette(color);
								sprites2[fontIdx].drawGlyph(graphics, glyphX, drawX, y, 0);
						}
						 // Indices 0 to 89 get the same metric offset that the layout pass added,
						 // which keeps drawn widths equal to measured ones.
						 if(glyphX >= 0 && glyphX <= 89) {
	                             drawX = drawX
	                                       + sprites2[fontIdx].glyphWidth(glyphX)
	                                       + charSpacing[font >> 12]
	                                       + sprites2[fontIdx].glyphMetrics[(sprites2[fontIdx].glyphIndex [glyphX] << 2) + 1];
	                         } else {
	                             drawX = drawX
	                                       + sprites2[fontIdx].glyphWidth(glyphX)
	                                       + charSpacing[font >> 12];
	                         }

						idx++;
					}
			}

		textWidth = maxUsed;
		// Resets the font palette so later glyph drawing does not inherit the last colour code.
		sprites2[fontIdx].setPalette(0);
		return lines;
	}

	/**
	 * Rebuilds a 1012-byte buffer. Bytes 398, 399, 690, 694 and 695 are copied from the previous
	 * buffer, and 694 and 695 default to 1 when there is none. Play-time counting restarts from
	 * now.
	 */
	static void initSaveData()
	{
		byte prev398 = 0;
		byte prev399 = 0;
		startTimeMs = (long)0;
		lastTimeMs = System.currentTimeMillis();
		// a few bytes survive a reset of the save data
		if(saveData != null)
		{
			prev398 = saveData[0x18e];
			prev399 = saveData[399];
		}
		tempBuffer = null;
		byte prev690 = 0;
		byte prev694 = 1;
		byte prev695 = 1;
		if(saveData != null)
		{
			prev690 = saveData[690];
			prev694  = saveData[0x2b6];
			prev695 = saveData[0x2b7];
		}
		saveData = new byte[0x3f4];
		// Bytes 336 to 370 hold one state per unlock index (0 locked, 1 pending, 2 unlocked);
		// indices 0, 5, 10, 15 and 20 start unlocked, and byte 372 (0x174) is the daily claim
		// allowance.
		saveData[336] = 2;
		saveData[341] = 2;
		saveData[346] = 2;
		saveData[351] = 2;
		saveData[356] = 2;
		saveData[0x174] = 2;
		saveData[86] = 70;
		saveData[94] = 100;
		saveData[0x18b] = 0;
		saveData[0x18e] = prev398;
		saveData[399] = prev399;
		saveData[0x2b2] = prev690;
		saveData[0x2b6] = prev694;
		saveData[0x2b7] = prev695;
		// Bytes 404 to 508 all start at 7.
		for(int i = 0; i < 105; i++)
			saveData[i + 404] = 7;

		// The buffer is zeroed here, so updateDayState inside storeDateTime sees a stored day
		// number of 0, treats today as a new day and sets the allowance to 2.
		storeDateTime();
		loadRecentScores();
	}

	private static void storeDateTime()
	{
		TimeZone timezone;
		Calendar calendar;
		// Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH; 10 and 9 are
		// HOUR and AM_PM, turned into 24-hour time: 12 PM stays 12, 12 AM becomes 0, and 3 PM
		// becomes 15.
		int year = (calendar = Calendar.getInstance(timezone = TimeZone.getDefault())).get(1);
		int month = calendar.get(2);
		int day = calendar.get(5);
		int hour12 = calendar.get(10);
		int ampm = calendar.get(9);
		int hour24 = hour12;
		if (hour12 == 12 && ampm == 1)
			hour24 = hour12;
		else
			if (hour12 == 12 && ampm == 0)
				hour24 = 0;
			else
				if (ampm == 1)
					hour24 += 12;
		int hour = hour24;
		int minute = calendar.get(12);
        // Runs before the stored date is overwritten, so it compares today with the previous save.
        updateDayState();
		MathUtil.writeInt(saveData, 330, year);
		saveData[332] = (byte)month;
		saveData[333] = (byte)day;
		saveData[334] = (byte)hour;
		saveData[335] = (byte)minute;
	}

	private static int updateDayState()
	{
		TimeZone timezone;
		Calendar calendar;
		// Day numbers use year*365 + month*30 + day. A stored date later than today sets the
		// allowance to 0, an earlier one resets it to 2, and the same date keeps the current
		// value.
		int todayDays = (calendar = Calendar.getInstance(timezone = TimeZone.getDefault())).get(1) * 365 + calendar.get(2) * 30 + calendar.get(5);
		int savedDays = MathUtil.readInt(saveData, 330) * 365 + saveData[332] * 30 + saveData[333];
		if(todayDays < savedDays)
		{
			saveData[0x174] = 0;
			return 0;
		}
		if(todayDays > savedDays)
		{
			saveData[0x174] = 2;
			return 2;
		} else
		{
			return saveData[0x174];
		}
	}

	static void setSlotValue(int slot, int value)
	{
		// Slots are 2 bytes apart from offset 0x13d (317); slot 3 is at offset 323.
		MathUtil.writeInt(saveData, 0x13d + (slot << 1), value);
	}

	static int getSlotValue(int slot)
	{
		return MathUtil.readInt(saveData, 0x13d + (slot << 1));
	}

	static void shiftScoreHistory()
	{
		// History rows are 10 bytes (five values 2 bytes apart) from offset 3; eight rows end at
		// offset 83, which holds the row count. When full, rows 1 to 7 shift down, the oldest is
		// dropped and chartValues goes into row 7; otherwise it is appended and the count grows.
		if(saveData[0x53] >= 8)
		{
			saveData[0x53] = 8;
			for(int i = 0; i < 7; i++)
				System.arraycopy(saveData, 3 + (i + 1) * 10, saveData, 3 + i * 10, 10);

			for(int i = 0; i < 5; i++)
				MathUtil.writeInt(saveData, 3 + (saveData[0x53] - 1) * 10 + (i << 1), chartValues[i]);
		} else
		{
			for(int i = 0; i < 5; i++)
				MathUtil.writeInt(saveData, 3 + saveData[0x53] * 10 + (i << 1), chartValues[i]);
			saveData[0x53]++;
		}
	}

	static boolean isFirstRun()
	{
		if(saveData[327] == 0)
			return true;
		else
			return false;
	}

	public static void loadRecentScores()
	{
		chartValues = new int[5];
		// Reads the newest row (count minus 1); with an empty history it reads row 0.
		for(int i = 0; i < 5; i++)
			if(saveData[0x53] == 0)
				chartValues[i] = MathUtil.readInt(saveData, 3 + saveData[0x53] * 10 + (i << 1));
			else
				chartValues[i] = MathUtil.readInt(saveData, 3 + (saveData[0x53] - 1) * 10 + (i << 1));

	}

    public static boolean isUnlocked(int index)
    {
        if(saveData[index + 336] == 2)
            return true;
        else
            return false;
    }

	private static boolean isAvailable(int index)
	{
		if(saveData[index + 336] >= 1)
			return true;
		else
			return false;
	}

	public static boolean isEarlyGame()
	{
		if(saveData[327] < 5)
			return true;
		else
			return false;
	}

	public static boolean isLateGame()
	{
		if(saveData[327] >= 5)
			return true;
		else
			return false;
	}

	public static boolean claimUnlocks()
	{
		// Refreshes the allowance first, so a new calendar day restores two claims.
		updateDayState();
		if(saveData[0x174] == 0)
		{
			pickedCount = 0;
			return false;
		}
        pickedCount = 0;
		// Promotes pending entries in index order. Indices below 25 map to row i/5 and column i%5
		// of bonusLayouts, and 25 to 34 to rows 5 and 6 (e.g. 27 gives row 5, column 2). Each
		// claim uses one allowance, and the loop stops when none is left.
		for(int i = 0; i < 35; i++)
			if(saveData[i + 336] == 1)
			{
				saveData[i + 336] = 2;
				if(i < 25)
				{
					pickedIds[pickedCount] = bonusLayouts[i / 5][i % 5];
					pickedRows[pickedCount] = i / 5;
				} else
				{
                    pickedIds[pickedCount] = bonusLayouts[5 + (i - 25) / 5][(i - 25) % 5];
					pickedRows[pickedCount] = 5 + (i - 25) / 5;
				}
				pickedCount++;
				saveData[0x174]--;
				if(saveData[0x174] == 0)
					break;
			}

		syncRecordStore(true);
		if(pickedCount > 0)
			return true;
		else
			return false;
	}

	public static void advanceStage()
	{
		// paused4 lets the stage advance run only once until it is cleared elsewhere.
		if(paused4)
			return;
		paused4 = true;
		if(menuType == 0)
		{
			// Progress byte 327 counts up to 26. Every laneTable cell equal to the current
			// progress marks index row*5+col+1 as pending if it is still locked.
			if(saveData[327] < 26)
			{
				for(int row = 0; row < 5; row++)
					for(int col = 0; col < 4; col++)
						if(laneTable[col][row] == saveData[327] && !isAvailable(row * 5 + col + 1))
							saveData[336 + row * 5 + col + 1] = 1;

			}
			if(saveData[327] < 26)
				saveData[327]++;
		}
		if(menuType == 1)
		{
			// Bytes 328 and 329 count up to 5 and mark indices 25+n and 30+n pending (offsets
			// 361+n and 366+n).
			if(saveData[328] < 5 && !isAvailable(25 + saveData[328]))
				saveData[361 + saveData[328]] = 1;
			if(saveData[328] < 5)
				saveData[328]++;
		}
		if(menuType == 2)
		{
			if(saveData[329] < 5 && !isAvailable(30 + saveData[329]))
				saveData[366 + saveData[329]] = 1;
			if(saveData[329] < 5)
				saveData[329]++;
		}
		loadRecentScores();
		// Score thresholds mark entries in column i: a chart value of 500 passes 250 and 450,
		// making indices i*5+1 and i*5+2 pending.
		for(int i = 0; i < chartValues.length; i++)
		{
			if(chartValues[i] > 250 && !isAvailable(i * 5 + 1))
				saveData[336 + i * 5 + 1] = 1;
			if(chartValues[i] > 450 && !isAvailable(i * 5 + 2))
				saveData[336 + i * 5 + 2] = 1;
			if(chartValues[i] > 650 && !isAvailable(i * 5 + 3))
				saveData[336 + i * 5 + 3] = 1;
			if(chartValues[i] > 850 && !isAvailable(i * 5 + 4))
				saveData[336 + i * 5 + 4] = 1;
		}

		syncRecordStore(true);
	}

	static void resetProgress()
	{
		// Unlocks all 35 entries and sets progress byte 327 to 5, which makes isLateGame true.
		exitPending = !exitPending;
		for(int i = 0; i < 35; i++)
			saveData[i + 336] = 2;

		saveData[0x147] = 5;
		syncRecordStore(true);
	}

	static void syncRecordStore(boolean save)
	{
		try
		{
			// Opens or creates the store "BC3"; an empty store first receives a freshly built
			// buffer.
			recordEnumeration = (recordStore = RecordStore.openRecordStore("BC3", true)).enumerateRecords(null, null, false);
			int recId = 0;
			if(!recordEnumeration.hasNextElement())
			{
				initSaveData();
				recordStore.addRecord(saveData, 0, saveData.length);
			}
			if(save)
			{
				storeDateTime();
				// Writes accumulated play time at 0x2a9: startTimeMs plus the milliseconds since
				// lastTimeMs.
				MathUtil.writeLong(saveData, 0x2a9, startTimeMs + System.currentTimeMillis() - lastTimeMs);
				if(recordEnumeration.hasNextElement())
				{
					recId = recordEnumeration.nextRecordId();
					recordStore.setRecord(recId, saveData, 0, saveData.length);
				}
			} else
			if(recordEnumeration.hasNextElement())
			{
				recId = recordEnumeration.nextRecordId();
				// Loads the first record into the existing buffer; a stored year of 0 falls back
				// to today's date for savedYear, monthNow and dayNow.
				recordStore.getRecord(recId, saveData, 0);
				savedYear = MathUtil.readInt(saveData, 330);
				monthNow = saveData[332];
				dayNow = saveData[333];
				if(savedYear == 0)
				{
					TimeZone timezone;
					Calendar calendar;
					savedYear = (calendar = Calendar.getInstance(timezone = TimeZone.getDefault())).get(1);
					monthNow = calendar.get(2);
					dayNow = calendar.get(5);
				}
				storeDateTime();
				loadRecentScores();
			}
			recordStore.closeRecordStore();
			recordEnumeration.destroy();
			recordStore = null;
			recordEnumeration = null;
		}
		catch(Exception ex)
		{
			// Any failure while opening, reading or writing ends the call silently, leaving
			// saveData as it stood.
			return;
		}
	}

	 protected void pointerPressed(int x, int y) {
		System.out.println("pointerPressed(++++++++++++++++++++++");
	    // keyCode 69 sets inputMode to 8 on press, and pointerReleased sets it to 3.
	    if (keyCode == 69)
	      inputMode = 8;
	    if (inputLocked) {
	      return;
	    }
	    if (keyCode == 70) {
	      Config.press(x, y);
	    }

	    Layer hit = null;
	    // Only the topmost widget under the point reacts. Ids 201 and 202 start a blink timed from
	    // animTick; every other id, including 203 to 206 after setting their down flags, becomes
	    // currentMenu.
	    for (int i = widgets.size() - 1; i >= 0; i--) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if (layer.contains(x, y)) {
	        hit = layer;
	        if (hit.id == 203) {
	          action203Down = true;
	        }
	        if (hit.id == 204) {
	          action204Down = true;
	        }
	        if (hit.id == 205) {
	          action205Down = true;
	        }
	        if (hit.id == 206) {
	          action206Down = true;
	        }
	        if (hit.id == 201) {
	          blinkA = true;
	          pressStart = animTick;
	        }
	        else
	        {
	          if (hit.id == 202) {
	            blinkB = true;
	            pressStart = animTick;
	          }
	          else
	          {
	            currentMenu = hit;
	          }
	        }
	        return;
	      }
	    }
	  }

	  protected void pointerReleased(int x, int y)
	  {
	    if (keyCode == 69)
	      inputMode = 3;
	    if (keyCode == 70) {
	      Config.release(x, y);
	    }

	    Layer hit = null;
	    // Unlike press, every widget under the point is examined, not just the topmost.
	    keyFired = true; int i = widgets.size() - 1;

	    while (i >= 0) {
	      Layer layer = (Layer)widgets.elementAt(i);

	      boolean flag = layer.contains(x, y);
	      if ((layer.x == 167) && (layer.y == 100) && (layer.height == 35) && (layer.width == 35)) {
	        System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAa");
	      }
	      if (flag) {
	        // Hits other than 203 to 206 lock input for 201 and 202, or else set buttonsDrawn;
	        // keyCodes 54, 55, 56 and widget ids 2049 and 516 clear it again.
	        if ((layer.id != 203) && (layer.id != 204) && (layer.id != 205) && (layer.id != 206)) {
	          if ((layer.id == 201) || (layer.id == 202))
	          {
	            inputLocked = true;
	          }
	          else buttonsDrawn = true;
	          if ((keyCode == 55) || (keyCode == 56) || (keyCode == 54) || (layer.id == 2049) || (layer.id == 516))
	            buttonsDrawn = false;
	        }
	        clickConsumed = true;
	        i--;
	      }
	      else {
	        // In keyCode 57, each missed widget other than 201 sends a synthetic -5 press and
	        // release unless pointerMode is 2.
	        if ((keyCode == 57) && (layer.id != 201))
	        {
	          if (pointerMode != 2)
	          {
	            keyPressed(-5);
	            keyReleased(-5);
	            buttonsDrawn = false;
	          }
	        }
	        i--;
	      }
	    }
	    // These key codes turn any release into a -5 key event and clear the widget list.
	    if ((keyCode == 3) || (keyCode == 12) || (keyCode == 11) || (keyCode == 61) || (keyCode == 68))
	    {
	      keyPressed(-5);
	      keyReleased(-5);
	      buttonsDrawn = true;
	      System.out.println("Hu hasjkfhalskjdfhlasjhdf;asjkhdf;");
	      clearWidgets();
	    }
	    if ((keyCode == 37) && (!clickConsumed))
	    {
	      keyPressed(-5);
	      keyReleased(-5);
	    }
	    if ((keyCode == 60) || (keyCode == 45) || (keyCode == 25) || (keyCode == 44) || (keyCode == 59))
	    {
	      // A release that hit a widget still sends key 53 when menuState2 is 1 (or, for keyCode
	      // 53, when clickCount is below 2).
	      if (menuState2 == 1)
	        clickConsumed = false;
	      if (!clickConsumed) {
	        keyPressed(53);
	        keyReleased(53);
	      }
	    }
	    if (keyCode == 53)
	    {
	      if (clickCount < 2)
	        clickConsumed = false;
	      if (!clickConsumed) {
	        keyPressed(53);
	        keyReleased(53);
	      }
	    }
	    if ((keyCode == 58) && (pointerMode != 1))
	    {
	      keyPressed(-5);
	      keyReleased(-5);
	      buttonsDrawn = true;
	      System.out.println("Hu huhuhuhuhuh");
	      clearWidgets();
	    }
	    clickConsumed = false;
	  }

	  protected void pointerDragged(int x, int y)
	  {
	    if (inputLocked)
	      return;
	    if (keyCode == 70) {
	      Config.drag(x, y);
	    }

	    Layer hit = null;
	    // Drag scans every widget. A 201 or 202 hit restarts its blink and stops the scan; for the
	    // listed key codes, later (lower) hits overwrite currentMenu, so the bottommost one wins.
	    buttonsDrawn = false;
	    int i = widgets.size() - 1;
	    while (i >= 0) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if (layer.contains(x, y))
	      {
	        hit = layer;
	        if (hit.id == 201) {
	          blinkA = true;
	          pressStart = animTick;
	          break;
	        }
	        if (hit.id == 202) {
	          blinkB = true;
	          pressStart = animTick;
	          break;
	        }

	        if ((keyCode == 2) || (keyCode == 51) || (keyCode == 50) || (keyCode == 73) || (keyCode == 13) || (keyCode == 40) || (keyCode == 57) || (keyCode == 67))
	        {
	          currentMenu = hit;
	        }
	      }
	      else {
	        if (layer.id >= 201) {
	          buttonsDrawn = false;
	        }
	      }
	      i--;
	    }
	  }

	   public static void addWidget(int x, int y, int id, int height, int label, boolean active)
	  {
	    Layer layer = null;

	    // Both branches build the same Layer; appending puts it on top for hit tests, and
	    // currentMenu is cleared.
	    if ((label == 201) || (label == 202) || (label == 207)){
	      layer = new Layer(x, y, id, height, label, active);
	    }
	    else
	    {
	      layer = new Layer(x, y, id, height, label, active);
	    }
	    widgets.addElement(layer);
	    currentMenu = null;
	  }

	  public static void clearWidgets()
	  {
	    menuVisible = false;
	    widgets.removeAllElements();
	    System.gc();
	  }

	  public static void removeWidget(int x, int y, int id, int height, int width)
	  {
	    // The third, fourth and fifth arguments are compared with layer.height, layer.width and
	    // layer.id; only the topmost match is removed.
	    for (int i = widgets.size() - 1; i >= 0; i--) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if ((layer.x != x) || (layer.y != y) || (layer.height != id) || (layer.width != height) || (layer.id != width))
	        continue;
	      widgets.removeElementAt(i);
	      return;
	    }
	  }

	  public static void removeWidgetsByType(int type)
	  {
	    // Removes only the most recently added widget with this id, then returns.
	    for (int i = widgets.size() - 1; i >= 0; i--) {
	      Layer layer = (Layer)widgets.elementAt(i);
	      if (layer.id != type)
	        continue;
	      widgets.removeElementAt(i);
	      return;
	    }
	  }


}

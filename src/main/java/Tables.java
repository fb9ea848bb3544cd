/*
 * Constant tables of the menus and minigames, on the 320x480 layout.
 */
public class Tables {
	// Panel fill colour of each theme 0..6 (also read for the score panel's colour scheme).
	public static final int[] panelColors = {0x366074, 0x6A3A7C, 0x2E7A3C, 0x9A5A1C, 0x8A2A2A, 0x2A5A8A, 0x5A5A5A};

	// Screen 33: x of the five parts of "A + B = C"; shapes are drawn at x + 45, signs at x + 43.
	public static final int[] slotX = {0, 57, 110, 167, 220};

	// Sizes of the three sprite stores that Canvas2D.initStores(3) sets up.
	public static final int[] storeSizes = {16, 16, 16};

	// Centre x and text y of 2, 3 and 4 options (4 options: two rows); same places as Layout.optionSlots.
	public static final int[][] menuLayouts = {
		{55, 249, 215, 249},
		{35, 249, 135, 249, 235, 249},
		{55, 249, 215, 249, 55, 275, 215, 275},
	};

	// Row n - 1: left x of the 42-wide buttons over n boards (screen 39, n = 1..10), placed on
	// Layouts.boardPositions once the reader's shift for 4 and 5 boards is added.
	public static final int[][] levelButtonX = {
		{139},
		{19, 256},
		{19, 136, 256},
		{34, 101, 171, 241},
		{34, 84, 137, 190, 243},
		{19, 64, 112, 160, 208, 256},
		{19, 56, 96, 136, 176, 216, 256},
		{19, 50, 85, 119, 153, 187, 222, 256},
		{19, 46, 76, 106, 136, 166, 196, 226, 256},
		{19, 43, 69, 96, 123, 149, 176, 203, 229, 256},
	};

	// Fill colour of each bar of the bar charts.
	public static final int[] barColors = {0xE04040, 0xE0A020, 0x40B040, 0x4080E0, 0xA050D0, 0x40C0C0, 0xE070B0, 0xA0A0A0, 0x808040, 0x604020};

	// Heights below which the floating items of screen 16 start.
	public static final int[] floatStartHeights = {200, 250, 300};
}

/*
 * Positions of the answer options, lists and card hands of the minigame screens, on the
 * 320x480 layout.
 */
public class Layout {
	// Row h: hand of h + 1 cards (screen 30): x,y of the 4 left cards, then x,y of the 4 right
	// cards; cards are drawn at x + 35.
	public static final int[][] cardLayout = {
		{45, 90, 45, 90, 45, 90, 45, 90, 205, 90, 205, 90, 205, 90, 205, 90},
		{45, 65, 45, 115, 45, 115, 45, 115, 205, 65, 205, 115, 205, 115, 205, 115},
		{45, 40, 45, 90, 45, 140, 45, 140, 205, 40, 205, 90, 205, 140, 205, 140},
		{45, 20, 45, 65, 45, 110, 45, 155, 205, 20, 205, 65, 205, 110, 205, 155},
	};

	// x,y of 2, 3 and 4 answer cards (screen 30); cards are drawn at x + 40.
	public static final int[][] cardSlots = {
		{51, 280, 151, 280},
		{21, 280, 101, 280, 181, 280},
		{5, 280, 69, 280, 133, 280, 197, 280},
	};

	// x,y of 2, 3 and 4 word options (4 options: two rows).
	public static final int[][] optionSlots = {
		{55, 249, 215, 249},
		{35, 249, 135, 249, 235, 249},
		{55, 249, 215, 249, 55, 275, 215, 275},
	};

	// Top y of a list of 1..5 rows, 27 apart, centred on the panel at y 170.
	public static final int[] listTopY = {158, 144, 131, 117, 104};
}

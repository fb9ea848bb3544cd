/*
 * Touch places of the answer options, on the 320x480 layout.
 */
public class LayoutData {
	// x,y of 2, 3 and 4 answer labels (as Layout.optionSlots: the label is drawn centred at x + 50).
	public static final int[][] labelPositions = {
		{55, 249, 215, 249},
		{35, 249, 135, 249, 235, 249},
		{55, 249, 215, 249, 55, 275, 215, 275},
	};

	// x,y of 2, 3 and 4 answer cards (as Layout.cardSlots: the card is drawn at x + 40).
	public static final int[][] seatPositions = {
		{51, 280, 151, 280},
		{21, 280, 101, 280, 181, 280},
		{5, 280, 69, 280, 133, 280, 197, 280},
	};
}

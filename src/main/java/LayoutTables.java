/*
 * Tables of screens 17 and 18.
 */
public class LayoutTables {
	// Per view type 0..3: spotlight size (px, under the 140 px band it bounces in), x speed (its
	// step is about 1.8 times this many px a frame), y speed (px a frame).
	public static final int[] viewSizes = {
		120, 2, 1,
		100, 3, 2,
		80, 4, 2,
		60, 5, 3,
	};

	// Screen offsets of one block step along x (dx, dy), z (dx, dy) and height (dx, dy).
	public static final int[] isoOffsets = {14, 7, -14, 7, 0, -16};
}

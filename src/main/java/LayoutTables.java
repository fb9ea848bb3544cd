/*
 * Tables of screens 17 and 18.
 */
public class LayoutTables {
	// Per view type 0..3: spotlight size (px), speed, duration (ms).
	public static final int[] viewSizes = {
		200, 2, 3000,
		160, 3, 2500,
		120, 4, 2000,
		90, 5, 1500,
	};

	// Screen offsets of one block step along x (dx, dy), z (dx, dy) and height (dx, dy).
	public static final int[] isoOffsets = {14, 7, -14, 7, 0, -16};
}

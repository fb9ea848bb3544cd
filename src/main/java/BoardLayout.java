/*
 * Screen 65: centre x of the 5 columns and centre y of the 4 rows of the grid, inside the
 * arrows at (160, 205), (260, 280), (160, 375) and (60, 280).
 */
public class BoardLayout {
	public static final int[][] coords = {
		{88, 124, 160, 196, 232},
		{236, 268, 300, 332},
	};
}

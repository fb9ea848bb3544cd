/*
 * Tables of the floating and moving actors (SpriteActor).
 */
public class Stage {
	// Per item type: animation of sprite 102 when moving right, then when moving left.
	public static final int[] floatAnims = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};

	// Row w - 3 for a stack w blocks wide (screen 18): x margin, top y, bottom y of the area the
	// floating blocks wander in.
	public static final int[][] targetAreas = {
		{40, 60, 300},
		{40, 60, 300},
		{40, 60, 300},
		{40, 60, 300},
		{40, 60, 300},
		{40, 60, 300},
		{40, 60, 300},
		{40, 60, 300},
	};

	// Fixed-point x,y of the slot before each of the 4 catchers of screen 21 (left, right,
	// bottom, top).
	public static final int[] slotPositions = {
		MathUtil.toFixed(85), MathUtil.toFixed(185),
		MathUtil.toFixed(235), MathUtil.toFixed(185),
		MathUtil.toFixed(160), MathUtil.toFixed(225),
		MathUtil.toFixed(160), MathUtil.toFixed(150),
	};
}

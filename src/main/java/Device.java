import javax.microedition.lcdui.Canvas;

/*
 * The screen-size class of the layout, taken from the canvas size against the design size that
 * init is given (320x480).
 */
public class Device {
	private static int designHeight = 480;
	private static int screenHeight = 480;

	public static void init(Object cfg, Canvas canvas, int width, int height) {
		designHeight = height;
		screenHeight = canvas.getHeight();
	}

	// The full design height or more.
	public static boolean isTallLayout() {
		return screenHeight >= designHeight;
	}

	// At least three quarters of the design height.
	public static boolean isMediumLayout() {
		return screenHeight >= designHeight * 3 / 4;
	}
}

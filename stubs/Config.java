import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Stand-in for the outside in-game promotion (advert) module that screens 70 and 72 and the
 * main menu call. The module itself is not part of this project and is not rebuilt: this
 * stand-in only lets those screens open, draw a plain panel, take a touch or a key and close.
 */
public class Config {
	private static String title = "";
	private static boolean touched;

	public static boolean isAvailable() {
		return true;
	}

	public static boolean isEnabled() {
		return true;
	}

	public static boolean canUnlockA() {
		return true;
	}

	public static boolean canUnlockB() {
		return true;
	}

	// Screen 70 opens the panel under a title.
	public static void start(String name, int language) {
		title = name == null ? "" : name;
		touched = false;
	}

	// Screen 72 opens the panel without a title.
	public static void launch() {
		title = "";
		touched = false;
	}

	public static void paint(Graphics g) {
		g.setClip(0, 0, 320, 480);
		g.setColor(0x202040);
		g.fillRect(0, 0, 320, 480);
		g.setColor(0xFFFFFF);
		g.drawRect(20, 160, 279, 159);
		g.setFont(Font.getDefaultFont());
		g.drawString(title, 160, 200, Graphics.TOP | Graphics.HCENTER);
		g.drawString("OK", 160, 280, Graphics.TOP | Graphics.HCENTER);
	}

	public static void press(int x, int y) {
	}

	public static void release(int x, int y) {
		touched = true;
	}

	public static void drag(int x, int y) {
	}

	// True once the panel is to close: any key the game passes in (0 is none) or a touch.
	public static boolean canUnlock(int key) {
		return key != 0 || touched;
	}

	public static int getCount() {
		return 1;
	}
}

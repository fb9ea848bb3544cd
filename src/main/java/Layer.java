/*
 * A touch widget: a rectangle on the 320x480 screen with an id, registered by addWidget and
 * hit-tested by the pointer handlers of GameState. inTopRow marks the widgets of a menu's top
 * row.
 */
public class Layer {
	public int x;
	public int y;
	public int width;
	public int height;
	public int id;
	public boolean inTopRow;

	public Layer(int x, int y, int width, int height, int id, boolean inTopRow) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.id = id;
		this.inTopRow = inTopRow;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}

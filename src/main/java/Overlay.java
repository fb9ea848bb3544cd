/*
 * What screen 47 leaves on screen: its exit releases the touch widgets it registered.
 */
public class Overlay {
	public static void release() {
		GameState.clearWidgets();
	}
}

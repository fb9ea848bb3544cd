/*
 * Stand-in for the outside in-game promotion (advert) module's page depth, read by
 * GameState.keyReleased on screen 70. The module is not rebuilt: the stand-in's one panel has
 * no sub-page, so it is always at level 0.
 */
public class SubMenu {
	public static int getLevel() {
		return 0;
	}
}

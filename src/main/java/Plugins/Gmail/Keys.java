package Plugins.Gmail;

/**
 * Key codes of the phone as the controller receives them.
 */
public final class Keys {
	/** The select (centre) key */
	public static int selectKey = -20;

	/** The left and right softkeys and the menu key */
	private static final int LEFT_SOFT_KEY = -21;
	/**
	 * Any other code, selectKey included, counts as a key of the page.
	 */
	private static final int RIGHT_SOFT_KEY = -22;
	private static final int MENU_KEY = -23;

	private Keys() {
	}

	/**
	 * Returns true unless the key is a softkey or the menu key.
	 * @param controller The controller receiving the key.
	 * @param keyCode The key code.
	 * @return Whether the key is a key of the page rather than of the softkeys.
	 */
	public static boolean isNonSoftKey(MainController controller, int keyCode) {
		return keyCode != LEFT_SOFT_KEY && keyCode != RIGHT_SOFT_KEY && keyCode != MENU_KEY;
	}
}

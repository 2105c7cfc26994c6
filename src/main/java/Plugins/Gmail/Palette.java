package Plugins.Gmail;

/**
 *  Color palette used throughout the application.
 */
public final class Palette {
	/**
	 * The application's color palette.
	 */
	public static int[] palette = {
		0x0000681C, 0x00790619, 0x005B1094, 0x00C88900, 0x00CC0060, 0x00008391, 0x00009486, 0x00B90038,
		0x00846600, 0x00330099
	};
}

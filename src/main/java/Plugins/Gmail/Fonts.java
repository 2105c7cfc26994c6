/*
 * Hands out a bold or a plain system font, small or large depending on one static flag. The flag
 * starts true and setUseSmallFonts changes it for every later call to getBoldFont and
 * getPlainFont. All four returned fonts are created once, when the class loads.
 */
package Plugins.Gmail;

import javax.microedition.lcdui.Font;

public final class Fonts {

	private static boolean useSmallFonts = true;

	public static final Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font boldLargeFont =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font plainSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font plainLargeFont;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		plainLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	public static void setUseSmallFonts(boolean useSmallFonts) {
		Fonts.useSmallFonts = useSmallFonts;
	}

	/**
	 * The flag is read on each call, so a font fetched earlier keeps its old size after
	 * setUseSmallFonts.
	 */
	public static Font getBoldFont() {
		if(useSmallFonts)
			return boldSmallFont;
		else
			return boldLargeFont;
	}

	public static Font getPlainFont() {
		if(useSmallFonts) 
			return plainSmallFont;
		else
			return plainLargeFont;
	}
}

package Plugins.Gmail;

import dorvitra.midlet.MIDlet;

/**
 * The switches of the application, read from the MIDlet's manifest.
 */
public final class Settings {

	/** The MIDlet whose manifest holds the settings */
	private static MIDlet midlet;

	private Settings() {
	}

	/**
	 * Remembers the MIDlet whose manifest the settings are read from.
	 * @param m The MIDlet.
	 */
	public static void load(MIDlet m) {
		// Must run before getBoolean(String, boolean); until then midlet is null, and that call
		// throws NullPointerException.
		midlet = m;
	}

	/**
	 * Reads a "true"/"false" property of the MIDlet's manifest.
	 * @param m The MIDlet.
	 * @param key The property name.
	 * @param def The value when the property is absent or neither true nor false.
	 * @return The value of the switch.
	 */
	public static boolean getBoolean(MIDlet m, String key, boolean def) {
		String value = m.getAppProperty(key);
		// equalsIgnoreCase is false for a null argument, so an absent property falls through to
		// def. Case is ignored, so "TRUE" also counts.
		if ("true".equalsIgnoreCase(value))
			return true;
		if ("false".equalsIgnoreCase(value))
			return false;
		return def;
	}

	/**
	 * Reads a switch of the MIDlet given to load().
	 */
	public static boolean getBoolean(String key, boolean def) {
		return getBoolean(midlet, key, def);
	}
}

package Plugins.Gmail;

/**
 * Facts about the phone and the installation the application starts with.
 */
public final class Platform {

	/** Whether the manifest forbids keeping the password in the phone */
	private static boolean passwordStorageDisabled = false;

	private Platform() {
	}

	/**
	 * Reads the switches of the installation; runs after Settings.load.
	 */
	public static void initialize() {
		// Read once. A later change to the setting has no effect until initialize runs again.
		passwordStorageDisabled = Settings.getBoolean("NoPasswordStorage", false);
	}

	/**
	 * Returns true while no account has been kept in the phone, so the user has to sign in.
	 * @return Whether this is the first run.
	 */
	public static boolean isFirstRun() {
		// Reads storage on every call. signIn saves only while storage is allowed, and that is the
		// only save in these files.
		return Storage.load("LoginStore") == null;
	}

	/**
	 * Returns true if the manifest's NoPasswordStorage switch is set.
	 * @return Whether the username and password may not be stored.
	 */
	public static boolean isPasswordStorageDisabled() {
		return passwordStorageDisabled;
	}
}

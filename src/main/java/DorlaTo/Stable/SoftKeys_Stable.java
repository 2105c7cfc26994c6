package DorlaTo.Stable;

//soft key positions for setSoftkeyCommand
public final class SoftKeys_Stable {
	/**
	 * OptionsList puts Done on the left key and Select on the right.
	 */
	public static final int LEFT_SOFT_KEY = 0;
	public static final int RIGHT_SOFT_KEY = 1;
}

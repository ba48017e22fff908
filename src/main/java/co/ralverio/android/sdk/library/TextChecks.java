package co.ralverio.android.sdk.library;

/** String helpers of the SDK. */
public final class TextChecks
{
	/**
	 * True for null or an empty string; with trim, a string of white space counts as empty too.
	 */
	public static boolean isEmpty(String value, boolean trim)
	{
		return value == null || (trim ? value.trim() : value).isEmpty();
	}
}

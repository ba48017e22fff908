/*
 * Boolean preference bound to one key, read as false when missing, with an optional supplier whose
 * answer takes precedence over what is stored.
 */
package co.ralverio.android.sdk.library.prefs.settings;

import co.ralverio.android.sdk.library.prefs.PreferenceStore;

public final class BooleanSetting
{
	PreferenceStore store;
	private String key;
	private Boolean defaultValue = false;
	private BooleanSupplier fallback;

	public BooleanSetting(PreferenceStore store, String key)
	{
		this.key = key;
		this.store = store;
	}

	public final boolean get()
	{
		boolean result = store.getPrefs().getBoolean(key, defaultValue);

		// When a supplier is set, its answer replaces the stored value; if it throws, the stored
		// value stands.
		if (fallback != null)
		{
			try
			{
				result = fallback.get();
			}
			catch (Exception e) { }
		}

		return result;
	}

	public interface BooleanSupplier
	{
		boolean get();
	}
}

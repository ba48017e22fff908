/*
 * Long preference bound to one key that reads as 0 when missing and commits each write at once.
 */
package co.ralverio.android.sdk.library.prefs.settings;

import co.ralverio.android.sdk.library.prefs.PreferenceStore;

public final class LongSetting
{
	PreferenceStore store;
	private String key;
	private long defaultValue = -1;

	public LongSetting(PreferenceStore store, String key)
	{
		this.key = key;
		this.store = store;

		// Missing keys read as 0, not the -1 the field starts with.
		defaultValue = 0L;
	}

	public final long get()
	{
		return store.getPrefs().getLong(key, defaultValue);
	}

	public final void set(long value)
	{
		store.getEditor().putLong(key, value).commit();
	}
}

/*
 * Base for groups of settings: it holds one PreferenceStore and builds setting objects bound to
 * it, so every setting a subclass makes through these helpers reads and writes that same store.
 */
package co.ralverio.android.sdk.library.prefs;

import co.ralverio.android.sdk.library.prefs.settings.LongSetting;
import co.ralverio.android.sdk.library.prefs.settings.StringSetting;

public class PreferenceHolder
{
	protected PreferenceStore store;
	
	public PreferenceHolder(PreferenceStore store)
	{
		this.store = store;
	}
	
	protected final LongSetting longSetting(String key)
	{
		return new LongSetting(store, key);
	}
	
	protected final StringSetting stringSetting(String key, String fallbackValue)
	{
		return new StringSetting(store, key, fallbackValue);
	}
}

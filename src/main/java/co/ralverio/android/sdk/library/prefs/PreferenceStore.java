/*
 * Wraps one named SharedPreferences file, fetching the preferences from the context on each call
 * instead of caching them.
 */
package co.ralverio.android.sdk.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore
{
	private Context context;
	private String prefsName;
	
	public PreferenceStore(Context context, String prefsName)
	{
		// Keeps the application context when there is one, so an activity passed in is not held by
		// the store.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.prefsName = prefsName;
	}
	
	public final SharedPreferences getPrefs()
	{
		return context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
	}
	
	public final SharedPreferences.Editor getEditor()
	{
		return getPrefs().edit();
	}
	
	public final String getString(String key, String fallbackValue)
	{
		// Any exception, such as the key holding a value of another type, yields the fallback
		// instead.
		try
		{
			return getPrefs().getString(key, fallbackValue);
		}
		catch (Exception e) { }
		
		return fallbackValue;
	}
}

/*
 * String preference bound to one key; a read starts from a fallback (a fixed value or a supplier),
 * takes the stored value when present, passes it through an optional transform and then an
 * optional list of allowed values.
 */
package co.ralverio.android.sdk.library.prefs.settings;

import android.content.SharedPreferences;

import co.ralverio.android.sdk.library.prefs.PreferenceStore;

import java.util.Arrays;

public final class StringSetting
{
	PreferenceStore store;
	private String key;
	private String fallbackValue = null;
	private StringSupplier fallback;
	private String[] allowedValues;
	private StringTransform transform;
	
	private StringSetting(PreferenceStore store, String key)
	{
		this.key = key;
		this.store = store;
	}
	
	public StringSetting(PreferenceStore store, String key, String fallbackValue)
	{
		this(store, key);
		this.fallbackValue = fallbackValue;
	}
	
	/**
	 * The supplier, when set and not throwing, overrides the fixed fallback; the result becomes
	 * the default for the stored lookup.
	 */
	public final String get()
	{
		String result = fallbackValue;
		if (fallback != null)
		{
			try
			{
				result = fallback.get();
			}
			catch (Exception e) { }
		}
		
		return resolve(result);
	}
	
	/**
	 * A value that fails the allowed list is replaced by the fallback itself, which is not
	 * transformed; for example with upperCase and allowed {"PROD","DEV"}, stored "dev" gives
	 * "DEV", while stored "qa" becomes "QA" and is rejected, returning the fallback.
	 */
	private String resolve(String fallback)
	{
		String result = store.getString(key, fallback);
		
		if (transform != null)
		{
			try
			{
				result = transform.transform(result);
			}
			catch (Exception e) { }
		}
		
		if (allowedValues != null)
		{
			// An empty allowed list restricts nothing; only a non-empty list is checked.
			if (allowedValues.length > 0 && !Arrays.asList(allowedValues).contains(result))
				result = fallback;
		}
		
		return result;
	}
	
	public final void set(String value)
	{
		SharedPreferences.Editor editor = store.getEditor();
		
		// Writing null removes the key, so the next get returns the fallback again.
		if (value == null)
			editor.remove(key).commit();
		else
			editor.putString(key, value).commit();
	}
	
	/**
	 * Shared transforms that leave null as null instead of throwing.
	 */
	public static StringTransform upperCase = new StringTransform()
	{
		@Override
		public final String transform(String source)
		{
			String result = source;
			
			if (result != null)
				result = result.toUpperCase();
			
			return result;
		}
	};
	
	public static StringTransform lowerCase = new StringTransform()
	{
		@Override
		public final String transform(String source)
		{
			String result = source;
			
			if (result != null)
				result = result.toLowerCase();
			
			return result;
		}
	};
	
	public interface StringSupplier
	{
		public String get();
	}
	
	public interface StringTransform
	{
		public String transform(String source);
	}
}

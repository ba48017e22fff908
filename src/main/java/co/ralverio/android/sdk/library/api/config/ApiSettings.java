/*
 * Groups the API debug preferences, all kept in the "debug_preferences" store: one boolean logging
 * flag and two string settings that read as an empty string while unset.
 */
package co.ralverio.android.sdk.library.api.config;

import android.content.Context;

import co.ralverio.android.sdk.library.prefs.PreferenceHolder;
import co.ralverio.android.sdk.library.prefs.PreferenceStore;
import co.ralverio.android.sdk.library.prefs.settings.BooleanSetting;
import co.ralverio.android.sdk.library.prefs.settings.StringSetting;

public final class ApiSettings extends PreferenceHolder
{
	public BooleanSetting logEnabled;
	public StringSetting environment, customEnvironment;
	private boolean debugEnabled = false;

	public ApiSettings(Context context)
	{
		super(new PreferenceStore(context, "debug_preferences"));

		// The parent has no boolean helper, so the flag is built directly on the inherited store.
		logEnabled = new BooleanSetting(store, "api_log");
		environment = stringSetting("api_environment", "");
		customEnvironment = stringSetting("api_environment_custom", "");
	}
}

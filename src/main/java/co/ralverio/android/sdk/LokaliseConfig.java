package co.ralverio.android.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the settings of the outside localisation service (see Lokalise):
 * the context it works in, that context's resources and their configuration, as
 * BaseActivity.attachBaseContext sets them.
 */
public final class LokaliseConfig
{
	public Context context;
	public Resources resources;
	public Configuration configuration;
}

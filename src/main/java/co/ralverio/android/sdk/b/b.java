package co.ralverio.android.sdk.b;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the settings of the outside localisation service (see co.ralverio.android.sdk.e):
 * the context it works in, that context's resources and their configuration, as
 * BaseActivity.attachBaseContext sets them.
 */
public final class b
{
	public Context e;
	public Resources d;
	public Configuration c_3;
}

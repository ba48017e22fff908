package co.ralverio.android.sdk.b;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the context wrapper of the outside localisation service (see
 * co.ralverio.android.sdk.e), which BaseActivity.attachBaseContext wraps each activity's context
 * with. The service can't be had, so it swaps in no translated resources: the app's own resources
 * pass through unchanged.
 */
public final class a_2 extends ContextWrapper
{
	public a_2(Context base)
	{
		super(base);
	}
}

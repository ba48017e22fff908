package co.ralverio.android.sdk;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the context wrapper of the outside localisation service (see Lokalise), which
 * BaseActivity.attachBaseContext wraps each activity's context with. The service can't be had, so it swaps in no translated resources: the app's own resources
 * pass through unchanged.
 */
public final class LokaliseContextWrapper extends ContextWrapper
{
	public LokaliseContextWrapper(Context base)
	{
		super(base);
	}
}

package co.ralverio.android.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the entry of the outside localisation service that MyApplication starts and
 * BaseActivity.attachBaseContext wraps each activity's context with, when AP_LOKALISE_PROJECT_ID
 * and AP_LOKALISE_API_TOKEN are set. The service itself can't be had, so this fetches and applies
 * no translations: it keeps what it is given, and its context wrapper (b.a_2) passes the app's own
 * resources through, so the app shows its own strings.
 */
public final class e
{
	private static e instance;

	static String apiToken;
	static String projectId;
	static Application application;

	/** The context the service works in, set by attachBaseContext. */
	public Context c_3;

	private final co.ralverio.android.sdk.b.b config = new co.ralverio.android.sdk.b.b();

	/** Starts the service with the API token, the project id and the application. */
	public static void a(String apiToken, String projectId, Application application)
	{
		e.apiToken = apiToken;
		e.projectId = projectId;
		e.application = application;
	}

	/** Called before each context is wrapped; the stand-in has nothing to prepare. */
	public static void a()
	{
	}

	/** Would fetch the latest translations; the stand-in has none to fetch. */
	public static void c()
	{
	}

	/** Would apply the fetched translations; the stand-in has none to apply. */
	public static void e()
	{
	}

	/** The service's one instance, for the given context. */
	public static e b(Context context)
	{
		if (instance == null)
		{
			instance = new e();
		}
		return instance;
	}

	/** Keeps the context the service works in. */
	public void a(Context context)
	{
		c_3 = context;
	}

	/** The service's settings: the context, its resources and their configuration. */
	public co.ralverio.android.sdk.b.b d()
	{
		return config;
	}
}

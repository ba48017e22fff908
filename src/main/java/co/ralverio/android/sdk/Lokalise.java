package co.ralverio.android.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the entry of the outside localisation service that MyApplication starts and
 * BaseActivity.attachBaseContext wraps each activity's context with, when AP_LOKALISE_PROJECT_ID
 * and AP_LOKALISE_API_TOKEN are set. The service itself can't be had, so this fetches and applies
 * no translations: it keeps what it is given, and its context wrapper (LokaliseContextWrapper)
 * passes the app's own resources through, so the app shows its own strings.
 */
public final class Lokalise
{
	private static Lokalise instance;

	static String apiToken;
	static String projectId;
	static Application application;

	/** The context the service works in, set by attachBaseContext. */
	public Context context;

	private final LokaliseConfig config = new LokaliseConfig();

	/** Starts the service with the API token, the project id and the application. */
	public static void init(String apiToken, String projectId, Application application)
	{
		Lokalise.apiToken = apiToken;
		Lokalise.projectId = projectId;
		Lokalise.application = application;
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
	public static Lokalise getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new Lokalise();
		}
		return instance;
	}

	/** Keeps the context the service works in. */
	public void setContext(Context context)
	{
		this.context = context;
	}

	/** The service's settings: the context, its resources and their configuration. */
	public LokaliseConfig getConfig()
	{
		return config;
	}
}

package co.ralverio.android.sdk;

import com.bridania.master.R;

/** The SDK's resources, read through the app's R. */
public final class SdkResources
{
	public static class Ids
	{
		public static final int lokalise_type_preference_id = R.id.lokalise_type_preference_id;
		public static final int lokalise_type_menu_id = R.id.lokalise_type_menu_id;
	}
}

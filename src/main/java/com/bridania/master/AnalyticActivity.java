package com.bridania.master;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.bridania.master.analytics.AnalyticsManagerVersion4;

/**
 * The root of the app's activities. Each time one comes to the front its screen is tracked through
 * AnalyticsManagerVersion4 under the analytics screen name the app holds for its class (a string
 * resource named after the class). A class without such a name is not tracked here; those screens
 * track themselves under names of their own.
 */
public abstract class AnalyticActivity extends AppCompatActivity {

	@Override
	protected void onResume() {
		super.onResume();

		if (hasScreenName(this, getClass())) {
			AnalyticsManagerVersion4.trackScreenForClass(this, getClass());
		}
	}

	/**
	 * Whether the app holds an analytics screen name for the class, the string that
	 * AnalyticsManagerVersion4.trackScreenForClass looks up.
	 */
	public static boolean hasScreenName(Context context, Class<?> klass) {
		return context.getResources().getIdentifier(klass.getCanonicalName(), "string", context.getPackageName()) != 0;
	}
}

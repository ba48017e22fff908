/*
 * Sends screen views and events to up to three Google Analytics trackers held in a static map
 * keyed by TrackerName. init builds the APP tracker from the tracking id in global preferences,
 * the PROMOTER tracker only in FEST_PROMOTER app mode, and the AGGREGATE tracker. getTracker also
 * creates PROMOTER and AGGREGATE on demand. Each public track method looks up every tracker, sends
 * the same hit to each one that exists and skips any missing one.
 */
package com.bridania.master.analytics;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public final class AnalyticsManagerVersion4 {
	public static void trackScreenForClass(Context context, Class<?> klass) {
		String canonicalClassName = klass.getCanonicalName();
		// Looks up a string resource whose name is the class's canonical name; getIdentifier
		// returns 0 when none exists, and that case is raised as a NullPointerException.
		int stringId = context.getResources().getIdentifier(canonicalClassName, "string", context.getPackageName());
		if( stringId == 0 ) {
			throw new NullPointerException("Could not find analytic screen name for " + canonicalClassName);
		}
		
		String screenName = context.getString(stringId);
		trackScreen(context, screenName);
	}
	
	/**
	 * Track a view change (simple)
	 *
	 * @param context
	 * @param screenName
	 */
	public static void trackScreen(Context context, String screenName) {
		trackScreenDetail(context, screenName,null);
	}

	/**
	 * Track a view change (detail)
	 * 
	 * @param context
	 * @param screenName
	 * @param draftName
	 */
	public static void trackScreenDetail(Context context, String screenName, String draftName) {

		// A non-empty draft name is appended: screen Lineup with draft Day 1 becomes Lineup: Day
		// 1.
		if (draftName != null && !draftName.isEmpty()) {
			screenName = screenName + ": " + draftName;
		}

		AnalyticsTracker appTracker = (AnalyticsTracker)getTracker(context, TrackerName.APP);
		if( appTracker != null ) {
			// &cd sets the screen name on the tracker itself, so it stays on later hits from that
			// tracker until it is set again.
			appTracker.tracker.set("&cd", screenName);
			appTracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		AnalyticsTracker promoterTracker = (AnalyticsTracker)getTracker(context, TrackerName.PROMOTER);
		if( promoterTracker != null ) {
			promoterTracker.tracker.set("&cd", screenName);
			promoterTracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		AggregateTracker aggTracker = (AggregateTracker)getTracker(context, TrackerName.AGGREGATE);
		if( aggTracker != null ) {
			aggTracker.tracker.set("&cd", screenName);
			aggTracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public static void trackEvent(Context context, String category, String action) {
		trackEventWithLabel(context, category, action, null);
	}

	public static void trackEventWithLabel(Context context, String category, String action, String label) {
		// Events without a value send 0.
		trackEventWithValue(context, category, action, label, 0);
	}

	public static void trackEventWithValue(Context context, String category, String action, String label, long value) {
		AnalyticsTracker appTracker = (AnalyticsTracker)getTracker(context, TrackerName.APP);
		if( appTracker != null ) {
			appTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}

		AnalyticsTracker promoterTracker = (AnalyticsTracker)getTracker(context, TrackerName.PROMOTER);
		if( promoterTracker != null ) {
			promoterTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}

		AggregateTracker aggTracker = (AggregateTracker)getTracker(context, TrackerName.AGGREGATE);
		if( aggTracker != null ) {
			aggTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}
	}
	
	/**
	 * Holds the created trackers by name; reads and writes go through the synchronized getTracker
	 * and init, and both init helpers are called only from those two methods.
	 */
	private static HashMap<TrackerName, TrackerHolder> trackers = new HashMap<TrackerName, TrackerHolder>();
	
	private static synchronized TrackerHolder getTracker(Context context, TrackerName name) {
		// Creation runs only for a missing entry; if it still adds nothing, get returns null and
		// callers skip that tracker.
		if( !trackers.containsKey(name) ) {			
			switch (name) {
			case APP:
				initAggregateTracker(context);
				break;
			case PROMOTER:
				initPromoterTracker(context);
				break;
			case AGGREGATE:
				initAggregateTracker(context);
				break;
			default:
				break;
			}
		}
		
		return trackers.get(name);
	}

	public static synchronized void init(Context context) {
		// The APP tracker is created once, from the tracking id stored in global preferences;
		// repeat calls leave it in place and only retry the other two.
		if( !trackers.containsKey(TrackerName.APP) ) {
			GlobalPreferences gp = PreferencesManager.getGlobalPreferences();
			final String trackerId = gp.getTrackingId();

			AnalyticsTracker tracker = new AnalyticsTracker(GoogleAnalytics.getInstance(context).newTracker(trackerId));
			trackers.put(TrackerName.APP, tracker);
		}

		initPromoterTracker(context);
		initAggregateTracker(context);
	}
	
	private static void initPromoterTracker(Context context) {
		GlobalPreferences gp = PreferencesManager.getGlobalPreferences();
		// A promoter tracker exists only in FEST_PROMOTER mode and uses the promoter key from
		// string resources; in other modes PROMOTER stays absent and is skipped.
		if( gp.getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && !trackers.containsKey(TrackerName.PROMOTER) ) {
			final String trackerId = gp.getResString(AppResources.StringIds.GP_PROMOTER_GOOGLE_ANALYTICS_KEY);

			AnalyticsTracker tracker = new AnalyticsTracker(GoogleAnalytics.getInstance(context).newTracker(trackerId));
			trackers.put(TrackerName.PROMOTER, tracker);
		}
	}
	
	private static void initAggregateTracker(Context context) {
		// Created once, regardless of app mode.
		if( !trackers.containsKey(TrackerName.AGGREGATE) ) {
			final String trackerId = "UA-00000000-0";
			
			AggregateTracker tracker = new AggregateTracker(GoogleAnalytics.getInstance(context).newTracker(trackerId));
			trackers.put(TrackerName.AGGREGATE, tracker);
		}
	}
	
	public enum TrackerName {
		APP,
		PROMOTER,
		AGGREGATE
	}
	
	/**
	 * Common type for the map values; callers cast to the concrete tracker class to reach its
	 * Tracker.
	 */
	public static interface TrackerHolder {
		public static final Tracker NO_TRACKER = null;
	}
	
	private static class AnalyticsTracker implements TrackerHolder {
		
		public Tracker tracker;
		
		/**
		 * Every tracker gets the festival name as app name and the getUdid value as user id before
		 * any hit is sent.
		 */
		public AnalyticsTracker(Tracker tracker) {
			this.tracker = tracker;
			this.tracker.set("&an", PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME));
			this.tracker.set("&uid", PreferencesManager.getGlobalPreferences().getUdid());
			
			// no automatic screen hits for activities
			this.tracker.enableAutoActivityTracking(false);
			
			// stop reporting uncaught exceptions
			this.tracker.enableExceptionReporting(false);
			this.tracker.enableAdvertisingIdCollection(true);
		}
	}
	
	private static final class AggregateTracker extends AnalyticsTracker {
		public AggregateTracker(Tracker tracker) 
		{
			super(tracker);
			
			// Runs after super and replaces the festival name set there, so aggregate hits report
			// the name Aggregate.
			tracker.set("&an", "Aggregate");
		}
	}
}

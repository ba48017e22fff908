/*
 * Resolves the Activity classes used as launch targets at run time. Each method reads a class name
 * from a string resource and hands it to ClassFinder.findClass with a Context, so the screen each
 * route opens is chosen by resources rather than by a compile-time reference.
 */
package com.bridania.master;

import android.content.Context;

import com.bridania.master.util.AppContext;
import com.bridania.master.util.ClassFinder;

public final class ActivityClassResolver {

    public static Class<?> lineupTabActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_lineup_tab_activity));
    }

    public static Class<?> artistDetailActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_artist_detail_activity));
    }

    public static Class<?> stageActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_stage_activity));
    }

    public static Class<?> onboardingActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_onboarding_activity));
    }

    public static Class<?> poiDetailActivityClass(Context context) {
        return ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_poi_detail_activity));
    }

    /**
     * Unlike the other methods, this one takes no caller Context and reads the static
     * AppContext.context, which must already be set when it is called.
     */
    public static Class<?> splashAppActivityClass() {
        return ClassFinder.findClass(AppContext.context, AppContext.context.getString(AppResources.StringIds.launch_slpash_app_activity));
    }
}

/*
 * Resolves classes by fully qualified name through the context's class loader, either from a plain
 * string or from a Findable constant, so callers name classes as strings. Both overloads log a
 * failed load and return null.
 */
package com.bridania.master.util;

import android.content.Context;
import android.util.Log;

public class ClassFinder {
    public static final String TAG = ClassFinder.class.getSimpleName();

    public static Class<?> findClass(final Context context, String className) {
        ClassLoader classLoader = context.getClassLoader();
        Class<?> clazz = null;
        try {
            clazz = classLoader.loadClass(className);
        } catch (ClassNotFoundException ex) {
            // Null is returned after logging, so callers must check the result before using it.
            Log.e(ClassFinder.TAG, "Failed to load:" + className, ex);
        }
        return clazz;
    }

    public static Class<?> findClass(final Context context, final Findable findable) {
        ClassLoader classLoader = context.getClassLoader();
        Class<?> clazz = null;
        try {
            clazz = classLoader.loadClass(findable.className);
        } catch (ClassNotFoundException ex) {
            Log.e(ClassFinder.TAG, "Failed to load:" + findable.className, ex);
        }
        return clazz;
    }

    /**
     * Maps screen names to the class names they load; TourLineupActivity and
     * TourCoreLineupActivity resolve to the same class.
     */
    public enum Findable {
        PoiExploreActivity("com.bridania.master.scavenger.ScavengerHuntActivity"),
        TourLineupActivity("com.bridania.master.lineup.LineupTabActivity"),
        TourCoreLineupActivity("com.bridania.master.lineup.LineupTabActivity"),
        TourWebViewTabActivity("com.bridania.ft.TourWebViewTabActivity"),
        TourLocationActivity("com.bridania.master.lineup.stage.StageActivity"),
        PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity");

        /**
         * Package-private, so only code in this package can read it directly.
         */
        String className;

        Findable(String className) {
            this.className = className;
        }
    }
}

/*
 * Tells whether this app's package runs in any process whose importance equals the given
 * ActivityManager value. isProcessImportance collects the package names of every matching running
 * process into a set, then containsPackage scans that array for the app's own package name.
 */
package com.bridania.master.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ProcessUtils {

    public static boolean isProcessImportance(final int importance) {
        final String packageName = AppContext.context.getPackageName();
        final ActivityManager activityManager =
                (ActivityManager) AppContext.context
                        .getSystemService(Context.ACTIVITY_SERVICE);

        final Set<String> importantPackages = new HashSet<String>();
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.importance == importance) {
                // A process can host several packages, so its whole list is added; the set drops
                // duplicates.
                importantPackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }

        return containsPackage(importantPackages.toArray(new String[importantPackages.size()]),
                packageName);
    }

    private static boolean containsPackage(final String[] packages, final String packageName) {
        boolean contains = false;

        // A null array counts as not containing the package.
        if (null != packages) {
            for (final String backgroundPackage : packages) {
                if (backgroundPackage.equals(packageName)) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }
}

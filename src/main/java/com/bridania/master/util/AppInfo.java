/*
 * Gathers the account id from app preferences, the package name and version from the
 * PackageManager, and the device model and OS release from Build, then formats them into a
 * user-agent string. collect reads AppContext.context, so AppContext.setContext must have run
 * first or these calls fail with a NullPointerException.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bridania.master.preferences.PreferencesManager;

public final class AppInfo {

    public long accountId;
    public String packageName;
    public String versionName;
    public String deviceModel;
    public String osVersion;

    public static AppInfo collect() {
        final Context context = AppContext.context;
        final AppInfo appInfo = new AppInfo();

        appInfo.accountId = PreferencesManager.getAppPreferences().accountId;

        appInfo.packageName = AppContext.context.getPackageName();
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(appInfo.packageName, 0);
            appInfo.versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
            // An unknown package leaves an empty version instead of failing the whole collection.
            appInfo.versionName = "";
        }

        appInfo.deviceModel = android.os.Build.MODEL;
        appInfo.osVersion = android.os.Build.VERSION.RELEASE;

        return appInfo;
    }

    public static String getUserAgent() {
        final AppInfo appInfo = collect();
        // Example: package a.b, version 1.2, model X1 and release 9 give android/a.b/1.2 (X1; 9).
        final StringBuilder userAgent = new StringBuilder("android/");
        userAgent.append(appInfo.packageName);
        userAgent.append("/");
        userAgent.append(appInfo.versionName);
        userAgent.append(" (");
        userAgent.append(appInfo.deviceModel);
        userAgent.append("; ");
        userAgent.append(appInfo.osVersion);
        userAgent.append(")");
        return userAgent.toString();
    }
}

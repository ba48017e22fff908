/*
 * Static helpers that read colors from resources or from the theme color in the app preferences.
 */
package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;

/**
 * Loads theme specific colors.
 */
public final class ThemeColors {

    public static int getNavBarTextColor(Context context) {
        return context.getResources().getColor(AppResources.AppColors.nav_bar_text_color);
    }

    /**
     * A boolean preference picks the fixed scheduled-item color resource over the stored theme
     * color for the action bar.
     */
    public static int getActionBarColor(Context context) {

        int color;
        if(PreferencesManager.getAppPreferences().getBool(AppResources.Bool.AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR)) {
            color = context.getResources().getColor(AppResources.AppColors.lineup_list_item_scheduled);
        } else {
            color = PreferencesManager.getAppPreferences().getThemeColor();
        }

        return color;
    }
}

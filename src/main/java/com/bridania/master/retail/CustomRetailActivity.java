/*
 * Builds a retail tab intent from a caller-supplied string of category ids and a title. It applies
 * the same excluded-category filter and feature flags as the other create methods, then delegates
 * to createIntentWithCategories.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomRetailActivity extends ConfigurableRetailTabActivity {


    public static Intent createIntentFromIds(Context context, String ids, String title) {

        final boolean isWhatsHotEnabled = PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_RETAIL_WHATS_HOT_ENABLED);
        final boolean myMenuEnabled = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_MY_MENU_ENABLED);

        String[] excluded = context.getResources().getStringArray(AppResources.ResArray.poi_excluded_categories);

        // The string format is whatever ApplicationUtils.parseLongList accepts. The values are
        // copied into a new list, so the removals below act on a list created here.
        final List<Long> tempCatIds = ApplicationUtils.parseLongList(ids);

        List<Long> categoryIds = new ArrayList<Long>();

        for (long tempId : tempCatIds) {
            categoryIds.add(tempId);
        }

        boolean includeExcluded = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES);
        if (!includeExcluded) {
            for (int i = 0; i < excluded.length; i++) {
                try {
                    long catID = EventQueries.getCategoryId(DatabaseProvider.getActiveDatabase(), excluded[i]);
                    // Removes by value through the boxed long. A lookup failure skips only that
                    // excluded name.
                    categoryIds.remove(catID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The returned intent starts ConfigurableRetailTabActivity.
        return createIntentWithCategories(context, categoryIds, isWhatsHotEnabled, myMenuEnabled, title);

    }
}

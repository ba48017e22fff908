/*
 * Puts "app_specific_prefs_" into every project-prefs key, so key "x" is stored as
 * "project_prefs_app_specific_prefs_x".
 */
package com.bridania.master.preferences;

import android.content.Context;

public class AppSpecificPreferences extends ProjectPreferences {

    public AppSpecificPreferences (Context context, int index) {
        super(context, AppSpecificPreferences.class.getSimpleName(), index);
    }

    @Override
    protected final String getPrefix(){return"app_specific_prefs_";}
}

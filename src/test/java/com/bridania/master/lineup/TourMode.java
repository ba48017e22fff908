package com.bridania.master.lineup;

import com.bridania.master.preferences.GlobalPreferences;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A tour build: the app mode that a tour app's GP_APP_MODE resource gives (2), for the tour
 * screens, which only that mode opens. Everything else reads the build's own resources.
 */
@Implements(GlobalPreferences.class)
public class TourMode {
    @Implementation
    public final GlobalPreferences.AppMode getAppMode() {
        return GlobalPreferences.AppMode.FEST_TOUR;
    }
}

package com.bridania.master.lineup;

import com.bridania.master.preferences.GlobalPreferences;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A build that syncs the schedule with NOVA accounts: the sync mode that its GP_LINEUP_SYNC_MODE
 * resource gives (3), under which Settings offers the schedule-sync login.
 */
@Implements(GlobalPreferences.class)
public class NovaSync {
    @Implementation
    public final GlobalPreferences.SyncMode getSyncMode() {
        return GlobalPreferences.SyncMode.NOVA;
    }
}

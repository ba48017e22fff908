/*
 * Shows the events of one event type in either a schedule view or a lineup view, chosen by an app
 * preference. createIntent stores the type id and sets the when-spinner flag to false. onCreate
 * reads the id back, uses the type's name as the title and wraps the id in a one-element array for
 * the chosen fragment.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.EventQueries;
import com.bridania.master.preferences.PreferencesManager;

public class EventTypeListActivity extends BaseActivity{

    public static Intent createIntent(final Context context, final long eventTypeId){

        Intent i = new Intent(context, EventTypeListActivity.class);
        Bundle args = new Bundle();
        args.putLong("extra_event_type_id", eventTypeId);
        args.putBoolean("extra_use_when_spinner", false);
        i.putExtras(args);

        return i;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);

        Database database = DatabaseProvider.getActiveDatabase();

        // A missing extra gives -1, which is still passed to the name query and to the fragment.
        Long eventTypeId = getIntent().getExtras().getLong("extra_event_type_id", -1L);

        long[] eventTypeIds = new long[]{eventTypeId};
        String eventTypeName = EventQueries.getEventTypeName(database, eventTypeId);
        setTitle(eventTypeName);

        // AP_FILTER_TO_SCHEDULE_VIEW selects WhenFragment when true and LineupFragment otherwise;
        // the fragment is built even on recreation but is added below only on first creation.
        BaseListFragment f = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_FILTER_TO_SCHEDULE_VIEW) ?
                WhenFragment.newInstance(eventTypeIds) : LineupFragment.newInstance(eventTypeIds);

        if (savedInstanceState == null) {
            FragmentTransaction primaryTransaction = getSupportFragmentManager().beginTransaction();
            primaryTransaction.add(AppResources.Id.content_frame, f);
            primaryTransaction.commit();
        }
    }
}

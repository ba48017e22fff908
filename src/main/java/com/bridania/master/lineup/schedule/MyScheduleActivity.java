/*
 * Hosts the user's own schedule screen. On first creation, a global preference picks between the
 * sharing schedule fragment and the plain schedule fragment, and the choice is placed in the
 * content frame. Each pause saves the shared schedule state, and the lineup callback opens the
 * lineup tab screen.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.sharing.ScheduleSharing;

public class MyScheduleActivity extends BaseActivity implements LineupClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, MyScheduleActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.Strings.AP_LINEUP_TITLE_MY_SCHEDULE);
        setDrawersEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so adding again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_SHARING_SCHEDULE_ENABLED)
                    ? ScheduleSharingFragment.newInstance() : MyScheduleFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(AppResources.Id.content_frame, fragment);
            transaction.commit();
        }
    }

    @Override
	protected void onPause(){
		 super.onPause();

		 // Runs on every pause, so schedule changes are saved whenever the screen leaves the
		 // foreground.
		 ScheduleSharing.save();
	}

	@Override
	public void onClickLineup() {
		// Opens the lineup tabs with the lineup title, leaving this activity on the back stack.
		startActivity(LineupTabActivity.createIntent(this, getString(AppResources.Strings.lineup_title)));
	}
}

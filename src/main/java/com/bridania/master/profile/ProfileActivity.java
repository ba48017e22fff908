/*
 * Base screen for profile flows: onCreate turns off the drawers and places the subclass's fragment
 * in the content frame. Every startActivity call goes through startActivityForResult with code
 * 3941. A child that returns finish_all=true therefore makes this screen finish with the same
 * flag, unwinding the stacked screens. The home button starts that chain from any level.
 */
package com.bridania.master.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;

public abstract class ProfileActivity extends BaseActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Subclasses may use this once super.onCreate returns, because commitNow attaches the fragment
     * before returning.
     */
    protected ProfileFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);

        // A subclass may return null from createFragment, in which case no fragment is added.
        // The new fragment replaces at once the one the system restored with no model, before
        // that one builds its view.
        if (fragment == null) {
            fragment = createFragment();
            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(AppResources.Id.content_frame, fragment);
                ft.commitNow();
            }
        }
    }

    public abstract ProfileFragment createFragment();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                showParkingMap();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    @Override
    public void startActivity(Intent intent) {
        // Any launch through this method reports back to onActivityResult under code 3941.
        this.startActivityForResult(intent, 3941);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child that ends without result data, such as one closed with back, is ignored here.
        if (requestCode == 3941 && data != null) {
            boolean finishAll = BundleUtils.getOrDefault("finish_all", false, data.getExtras());
            if (finishAll) {
                showParkingMap();
            }
        }
    }

    private void showParkingMap() {
        // RESULT_OK with finish_all true is what onActivityResult checks for, so a parent
        // ProfileActivity that launched this one finishes as well.
        Intent data = new Intent();
        data.putExtra("finish_all", true);
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }
}

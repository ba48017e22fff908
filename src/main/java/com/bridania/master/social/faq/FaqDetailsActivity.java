/*
 * Hosts one of two FAQ screens chosen by the required "screen" extra. Screen 1 shows the question
 * list of the category given by "id". Screen 2 shows a single FAQ looked up by "id" through
 * ModelManager. As the FaqSelectionListener for the question list, it stacks a detail fragment
 * over the hidden list, so Back returns to the list.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.FaqModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;
import com.crashlytics.android.Crashlytics;

public class FaqDetailsActivity extends BaseActivity implements FaqQuestionsFragment.FaqSelectionListener {
    private static final String TAG = FaqDetailsActivity.class.getSimpleName();
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // The extras were stored as long, String and int by FaqCategoriesFragment.openDetails, so
        // they unbox to those types here.
        final long id = (Long) BundleUtils.getRequired("id", extras);
        final String title = (String) BundleUtils.getRequired("title", extras);
        final int screen = (Integer) BundleUtils.getRequired("screen", extras);

        Crashlytics.log("FaqId: " + id);

        setTitle(title);

        switch (screen) {
            case 1:
                // remove sliding menu
                if (PreferencesManager.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
                    setDrawersEnabled(false);
                } else {
                    setDrawersEnabled(true);
                }
                currentFragment = FaqQuestionsFragment.newInstance(title, id);
                break;
            case 2:
                // Remove menu
                final FaqModel faq;
                // Any failure while loading the FAQ model is logged and the activity finishes
                // instead of showing an empty screen.
                try {
                    setDrawersEnabled(false);
                    faq = (FaqModel) ModelManager.getInstance().getModel(Model.ModelType.FAQ, id, true);
                } catch (Exception e) {
                    Log.e(TAG, "Null Faq model returned from id " + id, e);
                    finish();
                    return;
                }
                currentFragment = FaqDetailsFragment.newInstance(title, faq);
                break;
            default:
                // Any screen value other than 1 or 2 is rejected.
                throw new IllegalArgumentException("INTENT_SCREEN must be set to a valid value.");
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // already holds it under TAG, so that instance replaces the newly built one.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(AppResources.Id.content_frame, currentFragment, TAG);
            transaction.commit();
        } else {
            final Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG);
            if (restored != null) {
                currentFragment = restored;
            }
        }
    }

    @Override
    public final void onFaqSelected(String title, long id) {
        final FaqModel faq;
        try {
            faq = (FaqModel) ModelManager.getInstance().getModel(Model.ModelType.FAQ, id, true);
        } catch (Exception e) {
            Log.e(TAG, "Null Faq model returned from id " + id, e);
            return;
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The list is hidden rather than replaced so its state survives. Popping the back stack
        // reverses both the hide and the add.
        transaction.hide(currentFragment);
        transaction.add(AppResources.Id.content_frame, FaqDetailsFragment.newInstance(title, faq));
        transaction.setBreadCrumbTitle(title);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

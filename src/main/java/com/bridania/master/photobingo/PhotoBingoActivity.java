/*
 * Hosts the photo bingo flow in one content frame. The first launch shows the landing screen, and
 * later launches go straight to the default bingo card. The landing screen's button callbacks swap
 * in a card fragment for the chosen mode. When a card fragment reports completion, the landing
 * screen is put back.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesManager;

public class PhotoBingoActivity extends BaseActivity
        implements PhotoBingoFragment.CompletionListener, PhotoBingoLandingFragment.LandingClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(AppResources.StringIds.photobingo_title);

        // Don't auto-load the fragment on configuration changes
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Check if user has used this screen before

            if (!PreferencesManager.getExtraPreferences().getBoolean("BINGO_01")) {
                fragmentTransaction.add(AppResources.Id.content_frame, PhotoBingoLandingFragment.newInstance());
            } else {
                fragmentTransaction.add(AppResources.Id.content_frame, PhotoBingoFragment.newInstance());
            }

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClickUseOfficial(View view) {
        // Passes mode 0 for the official button and 1 for the generated one;
        // PhotoBingoFragment.newInstanceForMode decides what each number means.
        loadFragment(0);
    }

    @Override
    public void onClickUseGenerated(View view) {
        loadFragment(1);
    }

    /**
     * Replace the landing fragment with the PhotoBingoFragment.
     */
    private void loadFragment(int cardType) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Uses replace rather than add, so the landing fragment is removed and the frame holds
        // only the card.
        fragmentTransaction.replace(AppResources.Id.content_frame, PhotoBingoFragment.newInstanceForMode(cardType));
        fragmentTransaction.commit();
    }

    @Override
    public final void onComplete() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Creates a new landing fragment, whose onCreate queues another card fetch.
        fragmentTransaction.replace(AppResources.Id.content_frame, PhotoBingoLandingFragment.newInstance());
        fragmentTransaction.commit();
    }
}

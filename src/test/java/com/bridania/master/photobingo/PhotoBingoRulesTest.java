/*
 * Drives the photo bingo screens through PhotoBingoTest's helpers, which deal the official card,
 * photograph a cell and save the card, and checks what each outcome leaves behind in the
 * fragments, cell captions and extra preferences. Each test first points the app at the test
 * server, where the cards are dealt from.
 */
package com.bridania.master.photobingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.preferences.PreferencesManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Bingo card completion: a dealt card is kept, a cancelled photo changes nothing, a saved card starts over or goes to Instagram. */
@RunWith(AppTestRunner.class)
public class PhotoBingoRulesTest {
    @Before
    public void setUp() throws Exception {
        TestServer.point();
    }

    @Test
    public void aDealtCardComesBackWithItsPhotos() throws Exception {
        // Photographing cell 1 and then building a new activity shows the dealt card again: cell
        // 1's caption is empty, as for a photographed cell, and cell 4 keeps its caption.
        PhotoBingoTest.photograph(PhotoBingoTest.officialCard(), 1);
        PhotoBingoActivity again = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        MiscScreens.idle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PhotoBingoFragment);
        assertEquals("", PhotoBingoTest.caption(again, 1));
        assertEquals("A selfie with the festival logo", PhotoBingoTest.caption(again, 4));
    }

    @Test
    public void aCancelledPhotoLeavesTheCell() throws Exception {
        PhotoBingoActivity bingo = PhotoBingoTest.officialCard();
        bingo.findViewById(R.id.photo_pos1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_bingo_retake_btn_yes).performClick();
        ShadowActivity.IntentForResult started = shadowOf(bingo).getNextStartedActivityForResult();
        // The camera activity started for a result starts one of its own; answering that inner
        // request with RESULT_CANCELED and no data decides what the camera passes back.
        Activity camera = MiscScreens.start(started.intent);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The camera's result code and intent are handed to the bingo screen together with the
        // original request intent.
        shadowOf(bingo).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The sleep and the idle give any background handling of the cancelled result time to run
        // before the checks.
        Thread.sleep(300);
        MiscScreens.idle();
        assertEquals("The main stage", PhotoBingoTest.caption(bingo, 0));
        // No photo path is stored under BINGO_11, and cell 0 keeps its caption, so the cancel
        // wrote nothing.
        assertEquals(null, PreferencesManager.getExtraPreferences().getString4("BINGO_11", null));
    }

    @Test
    public void startingOverGoesBackToTheLanding() throws Exception {
        PhotoBingoActivity bingo = PhotoBingoTest.officialCard();
        // Yes in the saved-card dialog starts a new card.
        PhotoBingoTest.save(bingo).findViewById(R.id.photo_bingo_saved_btn_yes).performClick();
        MiscScreens.idle();
        assertTrue(bingo.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PhotoBingoLandingFragment);
        // The BINGO_01 flag reads false after starting over.
        assertFalse(PreferencesManager.getExtraPreferences().getFlag("BINGO_01"));
    }

    @Test
    public void instagramWithoutItsAppOpensTheStore() throws Exception {
        PhotoBingoActivity bingo = PhotoBingoTest.officialCard();
        PhotoBingoTest.save(bingo).findViewById(R.id.photo_bingo_saved_btn_instagram).performClick();
        // With no activity to take the app's own intent in the test environment, the next activity
        // started is the store page for the package named in the link.
        Intent store = shadowOf(bingo).getNextStartedActivity();
        assertEquals("market://details?id=com.instagram.android", store.getDataString());
    }
}

/*
 * Walks photo bingo from the landing screen's button to a shared picture, and provides the helpers
 * that PhotoBingoRulesTest reuses. officialCard opens the bingo screen, waits until the repository
 * holds the server's center card and taps the official card button; photograph and save then act
 * on the activity it returns, and caption reads a cell's title back. The camera is run through
 * MiscScreens, and its result is handed to the bingo activity through Robolectric shadows, so each
 * test steps through the camera flow by hand.
 */
package com.bridania.master.photobingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.preferences.PreferencesManager;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Photo bingo: the card from the server, photos from the camera, the saved card shared. */
@RunWith(AppTestRunner.class)
public class PhotoBingoTest {
    /**
     * Maps a cell index to its view id, from photo_pos1 to photo_pos9, so index 0 is the first
     * cell and index 8 the last of nine.
     */
    static final int[] CELLS = {R.id.photo_pos1, R.id.photo_pos2, R.id.photo_pos3, R.id.photo_pos4, R.id.photo_pos5,
            R.id.photo_pos6, R.id.photo_pos7, R.id.photo_pos8, R.id.photo_pos9};

    @Before
    public void setUp() throws Exception {
        TestServer.point();
    }

    /** From the landing's button: the bingo landing, then the official card dealt from the server's cards. */
    static PhotoBingoActivity officialCard() throws Exception {
        Intent intent = MiscScreens.click(MiscScreens.landing(), "Photo bingo");
        PhotoBingoActivity bingo = MiscScreens.start(intent);
        // Tapping the official card button waits until the repository holds the server's center
        // card, which the dealt card uses.
        MiscScreens.waitFor(() -> BingoCardRepository.getOfficialCenterCard() != null);
        bingo.findViewById(R.id.btn_photobingo_use_offical_card).performClick();
        MiscScreens.idle();
        return bingo;
    }

    static String caption(Activity bingo, int cell) {
        FrameLayout view = bingo.findViewById(CELLS[cell]);
        // Each cell is a FrameLayout whose caption is the child TextView tagged title; a
        // photographed cell's caption is empty.
        return ((TextView) view.findViewWithTag("title")).getText().toString();
    }

    /** Taps the cell, takes the photo in the dialog, and hands the camera's result back. */
    static void photograph(PhotoBingoActivity bingo, int cell) throws Exception {
        bingo.findViewById(CELLS[cell]).performClick();
        // Tapping a cell opens a dialog whose yes button starts the camera for a result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.photo_bingo_retake_btn_yes).performClick();
        ShadowActivity.IntentForResult started = shadowOf(bingo).getNextStartedActivityForResult();
        Activity camera = MiscScreens.takePhoto(started.intent);
        // The camera must already be finishing, so its result code and intent are set before they
        // are handed back.
        assertTrue(camera.isFinishing());
        // The result goes back with the request's own intent, so the bingo screen can match it to
        // the request it made.
        shadowOf(bingo).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The wait ends once the cell's caption is cleared, which is how a stored photo shows on
        // the card.
        MiscScreens.waitFor(() -> caption(bingo, cell).isEmpty());
    }

    @Test
    public void landingDealsTheOfficialCardWithItsCenter() throws Exception {
        PhotoBingoActivity bingo = officialCard();
        assertTrue(bingo.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PhotoBingoFragment);
        assertEquals("The main stage", caption(bingo, 0));
        assertEquals("A selfie with the festival logo", caption(bingo, 4));
        assertEquals("Your crew", caption(bingo, 8));
    }

    @Test
    public void aCellTakesThePhotoFromTheCamera() throws Exception {
        PhotoBingoActivity bingo = officialCard();
        photograph(bingo, 2);
        // Cell 2's photo is kept as a file path under BINGO_13 in the extra preferences, and that
        // file must be non-empty.
        String path = PreferencesManager.getExtraPreferences().getString4("BINGO_13", null);
        assertTrue(new File(path).length() > 0);
        // The next cell keeps its caption, so only the photographed cell changed.
        assertEquals("A food truck", caption(bingo, 3));
    }

    /** Completes the card: saves it (with storage permission) and returns the dialog that offers to share it. */
    static Dialog save(PhotoBingoActivity bingo) throws Exception {
        // As on a device, the public picture folders are inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Saving writes the card to external storage, so the write permission is granted before
        // the complete button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bingo.findViewById(R.id.complete_btn).performClick();
        // Checking for the share button ensures the latest dialog is the saved-card dialog and not
        // the photo dialog left over from an earlier step.
        MiscScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.photo_bingo_saved_btn_share) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSavedCardIsSharedAsAPicture() throws Exception {
        PhotoBingoActivity bingo = officialCard();
        photograph(bingo, 0);
        save(bingo).findViewById(R.id.photo_bingo_saved_btn_share).performClick();
        Intent chooser = shadowOf(bingo).getNextStartedActivity();
        // The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND that carries the
        // card as EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri card = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The card's URI comes from the app's file provider, whose authority is the package name
        // followed by .provider.
        assertEquals(bingo.getPackageName() + ".provider", card.getAuthority());
        // Removing the /saved_pictures/ segment from the URI path gives the file's path under
        // external storage, and that file must be non-empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), card.getPath().replace("/saved_pictures/", "")).length() > 0);
    }
}

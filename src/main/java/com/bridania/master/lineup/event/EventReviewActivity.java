/*
 * Hosts EventReviewFragment for one event, whose id comes in the "event_id" extra, and handles the
 * fragment's write-review request. The event is loaded once in onCreate; if loading throws, the
 * activity closes before any fragment is added. Reviews are only offered after the event has
 * ended; earlier taps get a "come back" message.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;

/**
 * Activity to show all the reviews for an event
 */
public class EventReviewActivity extends BaseActivity implements EventReviewFragment.WriteReviewListener {

    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);

        long eventId = (Long) BundleUtils.getRequired("event_id", getIntent().getExtras());

        try {
            event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction primaryTransaction = getSupportFragmentManager().beginTransaction();
            primaryTransaction.add(AppResources.Id.content_frame, EventReviewFragment.newInstance(event));
            primaryTransaction.commit();
        }
    }

    @Override
    public void onClickWriteReview(Event event, long eventId) {
        // Compares the user's current time with the event's end time; until the end has passed,
        // only an OK dialog is shown.
        if (TimeUtils.getUserTime() < event.getEndTime()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(AppResources.StringIds.artist_detail_come_back_review);
            builder.setPositiveButton(getString(AppResources.StringIds.camera_ok), null);
            builder.show();
        } else if (this.event != null) {
            // Uses the event loaded by this activity, not the one passed in, and skips the dialog
            // if that event is null.
            ReviewDialogFragment dialog = ReviewDialogFragment.newInstance(this.event);
            dialog.show(getSupportFragmentManager(), "review_dialog");
        }
    }
}

/*
 * Drives the countdown panel inside a ViewFlipper: a CountDownTimer ticking every second writes
 * the remaining days, hours, minutes and seconds into four text views found in the flipper. It
 * hides the flipper when the time runs out or was never positive. Callers run it with start() and
 * stop it with cancel(). On finish it hides the flipper first, then notifies the
 * CountdownFinishListener.
 */
package com.bridania.master.discover.countdown;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;

public class FlipperCountdownTimer extends CountDownTimer {
    public final static String TAG = FlipperCountdownTimer.class.getSimpleName();

    private ViewFlipper viewFlipper;
    private CountdownFinishListener finishListener;

    private TextView daysText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;

    public FlipperCountdownTimer(Long durationMillis, ViewFlipper viewFlipper, CountdownFinishListener listener) {
        super(durationMillis, 1000);

        this.viewFlipper = viewFlipper;
        this.finishListener = listener;

        // Looked up once among the flipper's children; if the countdown panel was never added
        // these are null, and onTick writes nothing.
        daysText = (TextView) viewFlipper.findViewById(AppResources.Id.countdown_days_text_view);
        hoursText = (TextView) viewFlipper.findViewById(AppResources.Id.countdown_hours_text_view);
        minutesText = (TextView) viewFlipper.findViewById(AppResources.Id.countdown_min_text_view);
        secondsText = (TextView) viewFlipper.findViewById(AppResources.Id.countdown_sec_text_view);

        // A zero or negative duration hides the flipper at once, overriding any visibility the
        // caller set before.
        setFlipperVisible(durationMillis > 0);
    }

    @Override
    public void onFinish() {
        setFlipperVisible(false);
        finishListener.onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (daysText != null && hoursText != null && minutesText != null && secondsText != null) {

            // Example: 93,784,000 ms gives 93,784 s, so days = 1, hours = 26 − 24 = 2, minutes =
            // 1563 − 1440 − 120 = 3 and seconds = 4.
            long remainingTime = millisUntilFinished / 1000;
            long days = remainingTime / 86400;
            long hours = (remainingTime / (60 * 60)) - (days * 24);
            long minutes = (remainingTime / 60) - (days * 60 * 24) - (hours * 60);
            long seconds = remainingTime % 60;

            // Values below 10 get a leading zero, so the example shows 01, 02, 03 and 04; 100 or
            // more days print three digits.
            if (days < 10) {
                daysText.setText("0" + days);
            } else {
                daysText.setText(String.valueOf(days));
            }

            if (hours < 10) {
                hoursText.setText("0" + hours);
            } else {
                hoursText.setText(String.valueOf(hours));
            }

            if (minutes < 10) {
                minutesText.setText("0" + minutes);
            } else {
                minutesText.setText(String.valueOf(minutes));
            }

            if (seconds < 10) {
                secondsText.setText("0" + seconds);
            } else {
                secondsText.setText(String.valueOf(seconds));
            }
        }
    }

    private void setFlipperVisible(boolean visible) {
        if (viewFlipper != null) {
            viewFlipper.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}

/*
 * Hosts RadioFragment and acts as its RadioListener: it opens the history screen and the
 * configured website, and keeps a status-bar notification showing the current title and artist.
 * The notification builder is created on the first showNotification call and reused, so later
 * calls only change the text. When the app lacks background audio, leaving the screen stops the
 * shared RadioController.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.config.ApplicationConfig;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.util.NotificationChannelHelper;
import com.bridania.master.util.NotificationDismissedReceiver;

/**
 * Hosts the radio fragment.  Handles creating and managing the notification.
 */
public class RadioActivity extends BaseActivity implements RadioFragment.RadioListener {

    Notification notification;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.radio_title);

        if (PreferencesManager.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawersEnabled(true);
        } else {
            setDrawersEnabled(false);
        }

        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores it, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, Fragment.instantiate(this, RadioFragment.class.getName()));
            transaction.commit();
        }
    }

    @Override
    public final void openHistory() {
        launchActivity(this, RadioHistoryActivity.class);
    }

    @Override
    public final void openWebsite() {
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(PreferencesManager.getAppPreferences().getWebsiteUrl()));
        startActivity(i);
    }

    @Override
    public final void showNotification(String title, String artist) {
        // Null title or artist is shown as empty text.
        if (title == null) {
            title = "";
        }
        if (artist == null) {
            artist = "";
        }

        final Context ctx = getApplicationContext();
        final int notificationId = 1000;

        // The first call creates the manager, channel and builder; later calls only swap the text.
        // The channel id and name both come from the radio_title string.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            String appName = ApplicationConfig.SCHEMA.getByAppId(PreferencesManager.getGlobalPreferences().getAppId()).displayName;
            Intent intent = new Intent(ctx, RadioActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing RadioActivity rather than stacking a
            // new one when the notification is tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title1 = getString(R.string.radio_title);

            NotificationChannelHelper.createChannel(this, getString(R.string.radio_title), title1, false, false, NotificationManager.IMPORTANCE_LOW);
            notificationBuilder = new NotificationCompat.Builder(ctx, getString(R.string.radio_title));
            notificationBuilder
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(appName)
                    .setContentText(title)
                    .setSubText(artist)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder.setContentText(title).setSubText(artist);
        }

        // Rebuilt on every call; dismissing the notification sends id 1000 to
        // NotificationDismissedReceiver.
        final Intent deleteIntent = new Intent(ctx, NotificationDismissedReceiver.class);
        deleteIntent.putExtra(NotificationDismissedReceiver.notificationIdKey, notificationId);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                notificationId, deleteIntent, 0);

        notificationBuilder.setDeleteIntent(pendingDeleteIntent);


        notification = notificationBuilder.build();

        // Posted under 123 every time, so each update replaces the one shown.
        notificationManager.notify(123, notification);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Without the background-audio flag, playback stops whenever this screen is paused.
        if (!PreferencesManager.getAppPreferences().isEnabled(R.bool.AP_HAS_BACKGROUND_AUDIO)) {
            RadioController.getInstance(getApplicationContext()).stop();
        }
    }
}

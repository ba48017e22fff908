/*
 * Receives GCM messages and turns them into notifications, doing nothing unless push is enabled in
 * global preferences. onMessageReceived picks one of three paths: a numbered push without a deep
 * link is stored as a News row and shown; a push with neither id nor deep link is stored under a
 * negated id, or shown unstored from "default" when it has no "message"; a deep-link push switches
 * the global app id, loads the item through FestApiClient and shows the notification from
 * DeepLinkRegistrationCallback, or shows it directly for test pushes. showNotification builds
 * every notification and posts PushReceivedEvent.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.deeplink.DeepLinkData;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.NotificationChannelHelper;
import com.bridania.master.util.ProcessUtils;
import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GcmListenerService {

    /**
     * Kept across messages: it is only assigned when a push_tag_id arrives and its lookup
     * succeeds, so a message without one reuses the previous tag.
     */
    PushTag pushTag = null;

    @Override
    public final void onMessageReceived(String from, final Bundle data) {

        // Only the deep-link path reads this; a test push skips the network load.
        boolean isTest = data.getBoolean("isTest", false);

        if (PreferencesManager.getGlobalPreferences().isPushEnabled()) {

            final String title   = PreferencesManager.getAppPreferences().getTitle();
            final String appLink = data.getString("deeplink", null);
            String message = data.getString("message", null);

            String sPush = data.getString("push_id", null);
            String sTagId = data.getString("push_tag_id", null);

            long id = 0;
            // Seconds, not milliseconds; for example 5500 ms becomes 5.
            long date = System.currentTimeMillis() / 1000L;

            if(sTagId != null) {
                // A non-numeric tag id or a failed lookup is logged, and pushTag keeps its earlier
                // value.
                try {
                    pushTag = PushTag.getById(Long.valueOf(sTagId));
                } catch(Exception e) {
                    Log.e("GCM Service", "PushTag not found: " + sTagId, e);
                }
            }

            if(sPush != null) {
                try {
                    // An unparsable push_id leaves id at 0, which sends the message down the no-id
                    // branch.
                    id = Long.valueOf(sPush);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // Numbered push without a deep link: stored, then shown with id as notification id.
            if(id != 0 && appLink == null) {
                long app_id = PreferencesManager.getAppPreferences().getAppId();

                String p_date = data.getString("created_date", null);
                if(p_date != null) {
                    try {
                        // A parsable created_date replaces the receive time for both NewsItem
                        // dates and the notification.
                        date = Long.valueOf(p_date);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                NewsItem newsItem = new NewsItem(id, title, message, date, date, app_id);

                DatabaseProvider.getActiveDatabase().insert("News", newsItem.fillContentValues(new ContentValues()));

                showPush(title, message, date, id, pushTag);

            } else if(appLink == null) {
                // Without "message" the text comes from "default" and no row is stored.
                if(message == null) {
                    message = data.getString("default");
                    showPush(title, message, date, id, pushTag);
                } else {
                    long appId = PreferencesManager.getAppPreferences().getAppId();

                    String idString = data.getString("id", null);
                    // Used when "id" is absent or unparsable, so the row id becomes -999999; an
                    // "id" of "42" gives -42.
                    long tempId = 999999;
                    long timestamp = System.currentTimeMillis() / 1000L;

                    if(idString != null) {
                        try {
                            tempId = Long.parseLong(idString);
                        } catch(Exception e) {
                            Log.e("GCM Service", "Not a valid long: " + idString, e);
                        }
                    }

                    // Messages without a push id are stored under a negative id
                    NewsItem newsItem = new NewsItem(tempId * -1, title, message, timestamp, timestamp, appId);
                    DatabaseProvider.getActiveDatabase().insert("News", newsItem.fillContentValues(new ContentValues()));

                    // id is still 0 here, so every such notification uses notification id 0 and
                    // replaces the previous one.
                    showPush(title, message, date, id, pushTag);
                }

            } else {
                Uri link = Uri.parse(appLink);
                DeepLinkData deepLinkData = new DeepLinkData(link);
                GlobalPreferences preferences = PreferencesManager.getGlobalPreferences();

                // Title for the app named in the link rather than the current app.
                String truncatedTitle = PreferencesManager.getAppPreferences().getTitleForApp(deepLinkData.appId);

                // Captured before the switch so the callback or the test path can restore it; the
                // link's app id stays active while the item loads.
                final int previousValue = preferences.getAppId();
                preferences.setAppId(deepLinkData.appId);

                if(!isTest) {
                    FestApiClient.getInstance().loadFestItem(deepLinkData.host, deepLinkData.newsId, deepLinkData.appId, new DeepLinkRegistrationCallback(this, preferences, previousValue, truncatedTitle, message, deepLinkData));
                } else {
                    // Test pushes restore the id at once and report success without loading
                    // anything.
                    preferences.setAppId(previousValue);
                    showNotification(truncatedTitle, message, deepLinkData.uri.toString(), true, date, 0, pushTag);
                }

            }
        }
    }



    /**
     * No deep link is passed, so the notification opens NewsDetailActivity.
     */
    private void showPush(String title, String message, long date, long id, PushTag tag) {
        showNotification(title, message, null, false, date, id, tag);
    }

    /**
     * A null message shows nothing and posts no event. The deep-link string, if non-empty, decides
     * whether the notification opens DeepLinkActivity or the news detail screen.
     */
    public final void showNotification(final String title, final String message, final String deeplink, final boolean success, final long date, final long id, PushTag tag) {
        if (message != null) {
            // Passed on to NewsDetailActivity.createIntent to tell it whether the app process is
            // running.
            boolean isForeground = ProcessUtils.isProcessImportance(400) || ProcessUtils.isProcessImportance(100);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = getString(AppResources.StringIds.default_push_channel_id);
            String channelName = getString(AppResources.StringIds.default_push_channel_name);

            // The tag's channel replaces the default channel; the channel is created before the
            // builder, which is bound to channelId.
            if(tag != null) {
                channelId = tag.channelId;
                channelName = tag.channelName;
            }

            NotificationChannelHelper.createChannel(this, channelId, channelName);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(AppResources.Drawable2.status_bar_ic)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true);

            Intent intent;
            // An empty deep link falls back to the news detail intent.
            if (deeplink != null && !deeplink.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(this, DeepLinkActivity.class);
                intent.setData(Uri.parse(deeplink));
                // Tells DeepLinkActivity whether the item load returned a model.
                intent.putExtra("is_updated", success);
            } else {
                intent = NewsDetailActivity.createIntent(this, id, date, message, isForeground);
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the target's parent activities so Back leads through them instead of leaving
            // the app.
            stackBuilder.addNextIntentWithParentStack(intent);

            // The request code is the id cast to int; with FLAG_UPDATE_CURRENT, pushes sharing an
            // id share one PendingIntent, and the newest extras replace older ones.
            mBuilder.setContentIntent(stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_UPDATE_CURRENT));

                Notification notification = mBuilder.build();

                // The bits are OR'd into defaults so defaults already set by the builder stay in
                // place.
                notification.defaults |= 1;
                notification.defaults |= 2;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Same int id replaces an existing notification; all deep-link and no-id pushes
                // use 0.
                mNotificationManager.notify((int) id, notification);

                // Posted after each notification that is shown, so listeners can refresh.
                EventBus.getDefault().post(new PushReceivedEvent());
        }
    }

    /**
     * Marker event with no data.
     */
    public static final class PushReceivedEvent {
    }

}

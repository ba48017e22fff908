/*
 * Opens one news item in a detail screen: either a stored item found by id or the text of a push
 * notification. onCreate copies every known extra from the launching intent into a bundle and
 * looks up the item. It adds the LISNR detail fragment when the item's feed id is the unset id,
 * and the general detail fragment otherwise; both receive the same bundle. createIntent builds the
 * launch intent used for push notifications.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources.Id;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;

public class NewsDetailActivity extends BaseActivity {

    public static final String TAG = NewsDetailActivity.class.getSimpleName();

    /**
     * The intent marks the launch as coming from a notification, hides the title, and carries the
     * push date, message and launch flag. No item id is set, so onCreate reads the default -2. The
     * notification id is cast to int to match the getIntExtra read in onCreate, so ids outside int
     * range are truncated.
     */
    public static Intent createIntent(Context context, long notification_id, long date, String message, boolean push_launched_app){
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("push_notification_id", (int) notification_id);
        intent.putExtra("push_date", date);
        intent.putExtra("push_message", message);
        intent.putExtra("push_launched_app", push_launched_app);
        intent.putExtra("showTitle", false);
        intent.putExtra("from_notification", true);
        return intent;
    }

    private NewsItem newsItem;
    private long newsItemId;
    private boolean pushLaunchedApp = true;
    private boolean fromNotification = false;
    private boolean showTitle = true;
    private Long pushDate;
    private String pushMessage;
    private int pushNotificationId;
    private String lisnrContentType;
    private String lisnrContentUrl;
    private boolean fromProximityNotification;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);

        Intent intent = getIntent();
        // Defaults when extras are absent: id -2, push date -1, notification id 0, and every flag
        // false except showTitle, which defaults to true.
        newsItemId = intent.getLongExtra("OpenNewsItemById", -2);
        showTitle = intent.getBooleanExtra("showTitle", true);

        fromNotification = intent.getBooleanExtra("from_notification",false);
        // pushDate is a Long, so the default -1 is autoboxed here. NewsDetailFragment treats -1 as
        // "no push date".
        pushDate = intent.getLongExtra("push_date", -1);
        pushMessage = intent.getStringExtra("push_message");
        pushLaunchedApp = intent.getBooleanExtra("push_launched_app", false);
        pushNotificationId = intent.getIntExtra("push_notification_id", 0);
        lisnrContentType = intent.getStringExtra("lisnr_content_type");
        lisnrContentUrl = intent.getStringExtra("lisnr_content_url");
        fromProximityNotification = intent.getBooleanExtra("from_proximity_notification",false);


        // Both detail fragments read their inputs from getArguments, so every value they need must
        // be copied into this bundle.
        Bundle bundle = new Bundle();
        bundle.putLong("OpenNewsItemById", newsItemId);
        bundle.putBoolean("from_notification", fromNotification);
        bundle.putBoolean("showTitle", showTitle);
        bundle.putLong("push_date", pushDate);
        bundle.putString("push_message", pushMessage);
        bundle.putBoolean("push_launched_app", pushLaunchedApp);
        bundle.putInt("push_notification_id", pushNotificationId);
        bundle.putString("lisnr_content_type", lisnrContentType);
        bundle.putString("lisnr_content_url", lisnrContentUrl);
        bundle.putBoolean("from_proximity_notification",fromProximityNotification);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        //Open the correct fragment depending if the news item is an official item from festival or a lisnr message.
        try {
            // When there is no stored item (a push carries none), or the lookup throws, the plain
            // detail fragment is added and handles push or error display itself.
            newsItem = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, newsItemId, true);
        } catch (Exception e) {
            newsItem = null;
        }
        if(newsItem != null) {
            // For example, an item whose feedId equals the unset id from app preferences goes to
            // LisnrNewsDetailFragment, and an item with any other feedId goes to
            // NewsDetailFragment.
            if(newsItem.feedId == PreferencesManager.getAppPreferences().getUnsetId()) { //If a news item doesn't have an associated NewsFeed it is a lisnr message.
                ft.add(Id.content_frame, Fragment.instantiate(this, LisnrNewsDetailFragment.class.getName(), bundle));
            } else {
                ft.add(Id.content_frame, Fragment.instantiate(this, NewsDetailFragment.class.getName(), bundle));
            }
        } else {
            ft.add(Id.content_frame, Fragment.instantiate(this, NewsDetailFragment.class.getName(), bundle));
        }
        // At most one fragment has been added on every path. On recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            ft.commit();
        }
    }
}

/*
 * Robolectric tests of news and social rules, each starting with the server pointed and the
 * package loaded. They set up their cases by writing straight to app database 12, the
 * SocialPreferences_12 file or the settings, then open a screen or host a fragment. One test calls
 * ApplicationUtils.sanitizeHtml directly.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.social.news.twitter.TwitterSocialFragment;
import com.bridania.master.util.ApplicationUtils;
import com.twitter.sdk.android.tweetui.TweetUi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** News and social rules: tab order, filtering, the detail's error path, HTML sanitising, feed failures. */
@RunWith(AppTestRunner.class)
public class NewsRulesTest {
    @Before
    public void setUp() throws Exception {
        TestServer.point();
        AppDrive.loadPackage();
    }

    @Test
    public void tabsFollowTheirConfiguredSortValues() throws Exception {
        NewsAndSocialTabActivity activity = AppDrive.start(AppDrive.click("onClickNews"));
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            titles.add(pages.getPageTitle(i).toString());
        }
        // Seven titles in exactly this order, as set by the configured sort values.
        assertEquals(Arrays.asList("Notifications", "News", "Social", "FAQ", "Info", "Photos", "Live Feed"), titles);
    }

    @Test
    public void removedNewsIsNotListed() throws Exception {
        android.content.ContentValues removed = new android.content.ContentValues();
        removed.put("IsRemoved", 1);
        // Marking NewsId 3 as removed leaves 2 of the 3 stored items listed.
        DatabaseProvider.getAppDatabase(12).update("News", removed, "NewsId=?", new String[]{"3"});
        NotificationActivity activity = AppDrive.start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        NotificationsFragment list = (NotificationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(2, list.getListAdapter().getCount());
    }

    @Test
    public void aMissingNewsItemShowsTheEmptyView() throws Exception {
        // Id 999 is not among the stored news, so the detail shows its empty layout.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("OpenNewsItemById", 999L);
        NewsDetailActivity detail = AppDrive.start(open);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void sanitizingEscapesTextButKeepsTags() {
        // Non-ASCII letters become named entities and each straight quote becomes &#8216;, while
        // the <p> tags are kept as they are.
        assertEquals("<p>Fa&ccedil;ade &#8216;Caf&eacute;&#8216;</p>", ApplicationUtils.sanitizeHtml("<p>Fa\u00e7ade 'Caf\u00e9'</p>"));
    }

    @Test
    public void aFeedThatCannotBeReadShowsNoTweets() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SocialPreferences_12", 0).edit()
                .putString("_SP_MASS_RELEVANCE_URL", TestServer.get().url() + "twitter/1.1/none.json").commit();
        MassRelevanceFragment live = AppDrive.host(new MassRelevanceFragment());
        View noTweets = live.getView().findViewById(R.id.no_tweets);
        // The no_tweets view appearing marks the failed read, and the adapter is never set.
        AppDrive.waitFor(() -> noTweets.getVisibility() == View.VISIBLE);
        assertEquals(null, live.getListAdapter());
    }

    @Test
    public void theSocialTimelineSearchesTheHashtag() throws Exception {
        TweetUi.setBaseUrl(TestServer.get().url());
        // The hashtag is configured without "#"; the search returns 3 tweets.
        AppDrive.settings("{\"Social\": {\"TwitterHashtag\": \"bridaniafest\"}}");
        TwitterSocialFragment timeline = AppDrive.host(new TwitterSocialFragment());
        AppDrive.waitFor(() -> timeline.getListAdapter().getCount() > 0);
        assertEquals(3, timeline.getListAdapter().getCount());
    }
}

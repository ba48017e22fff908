/*
 * Robolectric tests of the news and social screens, most opened through the landing screen's click
 * handlers via AppDrive.click, with checks on what each shows. setUp points the app at the server
 * and loads the package, whose three stored news items the notification tests read. currentPage
 * and shownChild locate the visible fragment: first the pager's current page, then the first
 * non-hidden child of a page that holds its sources as child fragments. Single feeds are hosted on
 * their own through AppDrive.host or a bare FragmentActivity.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.lineup.Screens;
import com.bridania.master.model.NewsItem;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.bridania.master.social.news.twitter.TwitterNewsFragment;
import com.bridania.master.social.instagram.InstagramNewsWebFragment;
import com.bridania.master.web.WebFragment;
import com.facebook.FacebookActivity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/** The news and social jobs, each from the app's own entry point. */
@RunWith(AppTestRunner.class)
public class NewsAndSocialJobsTest {
    /**
     * Set in setUp; url() builds the page and feed addresses written into the settings.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        AppDrive.loadPackage();
    }

    /**
     * Asks FragmentTabsAdapter.getItem for the pager's current index.
     */
    static Fragment currentPage(NewsAndSocialTabActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((FragmentTabsAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * Walks the child fragment manager in order and returns the first child that is not hidden, or
     * null when there are no children or all are hidden.
     */
    static Fragment shownChild(Fragment spinnerFragment) {
        for (Fragment child : spinnerFragment.getChildFragmentManager().getFragments()) {
            if (!child.isHidden()) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void notificationsTabOpensOnTheStoredNewsNewestFirst() throws Exception {
        NewsAndSocialTabActivity activity = AppDrive.start(AppDrive.click("onClickNotificationsTab"));
        ViewPager pager = activity.findViewById(R.id.pager);
        // The notifications handler opens the tab activity already on the "Notifications" page.
        assertEquals("Notifications", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        ListView list = ((ListFragment) currentPage(activity)).getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Newest first: of the three items, "Sing-along on Saturday" is at 0 and "Gates open at
        // noon" is at 2.
        assertEquals("Sing-along on Saturday", ((NewsItem) list.getAdapter().getItem(0)).title);
        assertEquals("Gates open at noon", ((NewsItem) list.getAdapter().getItem(2)).title);
    }

    @Test
    public void newsTabShowsTheFirstSourceAndSwitchesToTheChosenOne() throws Exception {
        AppDrive.settings("{\"URLs\": {\"TwitterNews\": \"" + server.url() + "app/12/blog.html?twitter\"}}");
        NewsAndSocialTabActivity activity = AppDrive.start(AppDrive.click("onClickNews"));
        NewsFragment news = (NewsFragment) currentPage(activity);
        // The News page first shows the notifications list as its first source.
        assertTrue(shownChild(news) instanceof NotificationsFragment);

        // the Twitter web page sorts second (AP_NEWS_SORT_TWITTER)
        activity.onItemSelected(1);
        // onTabSelected is called for the current page, then the test idles, so the choice from
        // onItemSelected is applied before shownChild looks.
        activity.onTabSelected(((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        AppDrive.idle();
        Fragment shown = shownChild(news);
        assertTrue(shown instanceof WebFragment);
        // The web fragment receives the configured TwitterNews URL as its webview_url argument.
        assertEquals(server.url() + "app/12/blog.html?twitter", shown.getArguments().getString("webview_url"));
    }

    @Test
    public void tappingANewsRowOpensItsDetail() throws Exception {
        NewsAndSocialTabActivity activity = AppDrive.start(AppDrive.click("onClickNews"));
        ListFragment official = (ListFragment) shownChild(currentPage(activity));
        ListView list = official.getListView();
        // Row 2 is "Gates open at noon"; the started NewsDetailActivity intent is recorded on the
        // application.
        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());

        NewsDetailActivity detailActivity = AppDrive.start(detail);
        WebView web = detailActivity.findViewById(R.id.news_detail_webview);
        // The detail loads its HTML through loadDataWithBaseURL, and both the title and the body
        // text must appear in it.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Gates open at noon"));
        assertTrue(html, html.contains("Both gates open at 12:00"));
    }

    @Test
    public void notificationsScreenListsTheStoredItems() throws Exception {
        NotificationActivity activity = AppDrive.start(AppDrive.click("onClickNotifications"));
        assertEquals(activity.getString(R.string.notifications_title), activity.getTitle().toString());
        NotificationsFragment fragment = (NotificationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The same three stored items, newest first.
        assertEquals(3, fragment.getListAdapter().getCount());
        assertEquals("Sing-along on Saturday", ((NewsItem) fragment.getListAdapter().getItem(0)).title);
    }

    @Test
    public void facebookFeedWithoutATokenOffersTheConnectAndStartsTheLogin() throws Exception {
        FacebookNewsFragment feed = AppDrive.host(new FacebookNewsFragment());
        // With no token, the feed shows connect text that includes the festival name from
        // GP_FESTIVAL_NAME.
        String connectText = ((android.widget.TextView) feed.getView().findViewById(R.id.connect_TextView)).getText().toString();
        assertTrue(connectText, connectText.contains(feed.getString(R.string.GP_FESTIVAL_NAME)));

        // The connect button starts the SDK's FacebookActivity.
        feed.getView().findViewById(R.id.connect_Button).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
    }

    /** Signed in, the feed asks Graph for the posts; when that fails it shows the page instead, each time the user comes back to it. */
    @Test
    public void facebookFeedThatGraphFailsShowsOnlyThePageEachVisit() throws Exception {
        Screens.keepFacebookLocal(server);
        // Signs in user 1001; the finally block releases the Facebook sign-in so it does not reach
        // other tests.
        Screens.signIn("1001", "Ann Lee");
        try {
            // A bare FragmentActivity hosts the feed, so the controller can pause and resume it
            // later.
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            FacebookNewsFragment feed = new FacebookNewsFragment();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
            // The web view appearing as VISIBLE marks that the Graph request failed and the page
            // took over.
            AppDrive.waitFor(() -> feed.getView().findViewById(R.id.webview) != null && feed.getView().findViewById(R.id.webview).getVisibility() == View.VISIBLE);
            View list = feed.getView().findViewById(android.R.id.list);
            View page = feed.getView().findViewById(R.id.webview);
            assertEquals(View.GONE, list.getVisibility());

            // back on the screen the list is shown again and asks Graph again, which fails again
            host.pause().resume();
            AppDrive.waitFor(() -> page.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.getVisibility());
        } finally {
            Screens.releaseFacebook();
        }
    }

    @Test
    public void twitterTimelineListsTheHandlesTweetsFromTheServer() throws Exception {
        // Sends the tweet UI's requests to the server.
        TweetUi.setBaseUrl(server.url());
        AppDrive.settings("{\"Social\": {\"TwitterUserName\": \"bridaniafest\"}}");
        TwitterNewsFragment timeline = AppDrive.host(new TwitterNewsFragment());
        // Waits for the first load, then expects exactly 2 tweets, the first beginning with
        // "Schedule change".
        AppDrive.waitFor(() -> timeline.getListAdapter().getCount() > 0);
        assertEquals(2, timeline.getListAdapter().getCount());
        assertTrue(timeline.getListAdapter().getItem(0).toString(), ((Tweet) timeline.getListAdapter().getItem(0)).text.startsWith("Schedule change"));
    }

    @Test
    public void socialTabStreamsTheLiveFeedAndInstagramOpensItsPage() throws Exception {
        // The live feed URL is stored under _SP_MASS_RELEVANCE_URL before the activity starts;
        // commit() writes it synchronously so the fragment reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SocialPreferences_12", 0).edit()
                .putString("_SP_MASS_RELEVANCE_URL", server.url() + "twitter/1.1/statuses/user_timeline.json").commit();
        NewsAndSocialTabActivity activity = AppDrive.start(AppDrive.click("onClickSocial"));
        Fragment social = currentPage(activity);
        MassRelevanceFragment live = (MassRelevanceFragment) shownChild(social);
        // The adapter stays null until the feed has loaded.
        AppDrive.waitFor(() -> live.getListAdapter() != null);
        assertEquals(3, live.getListAdapter().getCount());
        assertEquals("Best sunset ever at the Tent Stage #bridaniafest", ((Tweet) live.getListAdapter().getItem(0)).text);

        // The Instagram fragment is hosted after the InstagramNews URL is set, and loads that URL
        // as given.
        AppDrive.settings("{\"URLs\": {\"InstagramNews\": \"" + server.url() + "app/12/photos.html\"}}");
        InstagramNewsWebFragment instagram = AppDrive.host(new InstagramNewsWebFragment());
        WebView web = instagram.getView().findViewById(R.id.webview);
        assertEquals(server.url() + "app/12/photos.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void postMenuOffersATweetWithTheHandleAndHashtag() throws Exception {
        AppDrive.settings("{\"Social\": {\"TwitterUserName\": \"bridaniafest\", \"TwitterHashtag\": \"#riverbend\"}}");
        NewsAndSocialTabActivity activity = AppDrive.start(AppDrive.click("onClickSocial"));
        shadowOf(activity).clickMenuItem(R.id.menu_post);
        // Idling lets the menu's dialog appear before getLatestDialog reads it.
        AppDrive.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.post_dialog_twitter_btn).performClick();
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The data is form-encoded: %40 is "@", %23 is "#" and "+" is a space, so the text begins
        // "@bridaniafest #riverbend ".
        assertTrue(tweet.toString(), tweet.getDataString().contains("text=%40bridaniafest+%23riverbend+"));
    }
}

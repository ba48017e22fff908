/*
 * Base for list fragments that show a Twitter timeline through the tweet-UI list adapter;
 * subclasses supply only the timeline. onViewCreated builds the adapter from createTimeline, wires
 * pull-to-refresh to reload it and stops the spinner on either outcome. It also enables
 * pull-to-refresh only while the list sits at its very top. Tweet actions that fail with an auth
 * error open the Twitter login screen from settings.
 */
package com.bridania.master.social.news.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.settings.SettingsActivity;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

public abstract class BaseTwitterFragment extends BaseListFragment {

    /**
     * Action callback for tweets: successes are ignored, an auth failure starts the login intent,
     * and other failures are dropped.
     */
    final Callback<Tweet> tweetCallback = new Callback<Tweet>() {
        @Override
        public void success(Result<Tweet> result) {

        }

        @Override
        public void failure(TwitterException exception) {
            if (exception instanceof TwitterAuthException) {
                Intent twIntent = SettingsActivity.createTwitterLoginIntent(getActivity());
                startActivity(twIntent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.social_twitter_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called once per view creation, after the view exists, so each new view gets a fresh
        // timeline.
        Timeline<Tweet> timeline = createTimeline();
        final TweetTimelineListAdapter.Builder builder = new TweetTimelineListAdapter.Builder(getActivity());
        builder.setTimeline(timeline);

        builder.setViewStyle(AppResources.Style.tw__TweetLightWithActionsStyle);
        builder.setOnActionCallback(tweetCallback);

        final TweetTimelineListAdapter adapter = builder.build();

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources.Id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                adapter.refresh(new Callback<TimelineResult<Tweet>>() {
                    @Override
                    public void success(Result<TimelineResult<Tweet>> result) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        refreshLayout.setRefreshing(false);
                        // The refresh result can arrive after the fragment has left its activity,
                        // so the toast needs that check.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), AppResources.StringIds.social_refresh_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean enable = false;
                // Pull-to-refresh is on only when row 0 is shown and its top is flush with the
                // list. If row 0's top is at -40, it is off, so a downward swipe scrolls the list
                // instead of refreshing. An empty list also leaves it off. The check runs only
                // when the scroll state changes.
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Hands the built adapter to the base list fragment.
        setListAdapter(adapter);
    }

    protected abstract Timeline<Tweet> createTimeline();
}

/*
 * Shows a timeline of tweets fetched from the Mass Relevance URL in schedule preferences, with
 * pull-to-refresh. onViewCreated starts a first load through loadTweets and fills the list adapter
 * when tweets arrive. The swipe refresh listener repeats the same load and rebuilds the adapter. A
 * scroll listener allows the refresh gesture only while the list sits at its very top. Tweet
 * actions report to twitterCallback, which opens Twitter login when an action fails on
 * authentication.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.settings.SettingsActivity;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.FixedTweetTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import java.util.List;

public class MassRelevanceFragment extends BaseListFragment {
	private static final String TAG = MassRelevanceFragment.class.getSimpleName();

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.social_twitter_timeline, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final ProgressBar progressBar = (ProgressBar) view.findViewById(AppResources.Id.progress_bar);
		final TextView noTweets = (TextView) view.findViewById(AppResources.Id.no_tweets);
		final ListView listView = (ListView) view.findViewById(android.R.id.list);
		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources.Id.swipe_refresh_layout);

		noTweets.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		loadTweets(new MassRelevanceLoader.TweetsListener() {
			@Override
			public void onTweetsLoaded(List<Tweet> tweets) {
				// The tweets may arrive after the fragment has been detached; without this check
				// getActivity() would be null and the adapter builder would have no context.
				if (getActivity() != null) {
					progressBar.setVisibility(View.GONE);

					// Null and empty results are treated alike: the empty label replaces the list
					// and no adapter is set.
					if (tweets == null || tweets.size() == 0) {
						noTweets.setVisibility(View.VISIBLE);
					} else {
						TweetTimelineListAdapter.Builder blder = new TweetTimelineListAdapter.Builder(getActivity());

						// Wraps the already-fetched tweets in a fixed timeline so the adapter
						// renders exactly this list.
						FixedTweetTimeline.Builder builder = new FixedTweetTimeline.Builder();
						builder.setTweets(tweets);
						blder.setTimeline(builder.build());

                        blder.setViewStyle(AppResources.Style.tw__TweetLightWithActionsStyle);

						blder.setOnActionCallback(twitterCallback);
						setListAdapter(blder.build());
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				boolean enabled = false;

				if (listView != null && listView.getChildCount() > 0) {
					final boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
					// getChildAt(0) is the first visible row, not necessarily item 0, so both
					// checks are needed. Item 0 must be showing and its top edge must be flush
					// with the list. Otherwise a partly scrolled first row would let a downward
					// swipe start a refresh instead of scrolling.
					final boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;

					enabled = firstItemVisible && topOfFirstItemVisible;
				}
				refreshLayout.setEnabled(enabled);
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);

				loadTweets(new MassRelevanceLoader.TweetsListener() {
					@Override
					public void onTweetsLoaded(List<Tweet> tweets) {
						if (getActivity() != null) {
							refreshLayout.setRefreshing(false);

							// A failed or empty refresh keeps the current adapter and only shows a
							// toast, unlike the first load, which shows the empty label.
							if (tweets == null || tweets.size() == 0) {
								Toast.makeText(getActivity(), AppResources.StringIds.social_refresh_failed, Toast.LENGTH_SHORT).show();
							} else {
								TweetTimelineListAdapter.Builder blder = new TweetTimelineListAdapter.Builder(getActivity());

								FixedTweetTimeline.Builder builder = new FixedTweetTimeline.Builder();
								builder.setTweets(tweets);
								blder.setTimeline(builder.build());

								blder.setViewStyle(AppResources.Style.tw__TweetLightWithActionsStyle);

								blder.setOnActionCallback(twitterCallback);
								setListAdapter(blder.build());
							}

						}
					}
				});
			}
		});

	}

	/**
	 * Each call builds a new loader from the current preference URL, so a changed URL takes effect
	 * on the next refresh. The caller's listener gets whatever list the fetch task reports,
	 * possibly null.
	 */
	private void loadTweets(final MassRelevanceLoader.TweetsListener listener) {
		MassRelevanceLoader loader = new MassRelevanceLoader(PreferencesManager.getSchedulePreferences().getMassRelevanceUrl());
		MassRelevanceLoader.TweetsListener callback = new MassRelevanceLoader.TweetsListener() {
			@Override
			public void onTweetsLoaded(List<Tweet> tweets) {
				listener.onTweetsLoaded(tweets);
			}
		};
		loader.new FetchTask(callback).execute();
	}

	final Callback<Tweet> twitterCallback = new Callback<Tweet>() {
        @Override
		public void success(Result<Tweet> result) {
            // do nothing
        }

		@Override
		public void failure(TwitterException e) {
			// Only authentication failures are handled; other failures and successes do nothing.
			if (e instanceof TwitterAuthException) {
				Intent intent = SettingsActivity.createTwitterLoginIntent(getActivity());
				startActivity(intent);
			}
		}
	};

}

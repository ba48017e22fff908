/*
 * Stand-in for Twitter Kit 2.x tweet-ui (com.twitter.sdk.android.tweetui), not served here: a list
 * adapter of a timeline's tweets. It loads the first page when built and again on refresh(); each
 * row shows the author and the text (the kit's tweet views and actions are not rebuilt).
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {

    private final Context context;
    private final Timeline<Tweet> timeline;
    /**
     * Stored but never read: rows ignore this style, whereas the kit applies it to its tweet
     * views.
     */
    private final int styleResId;
    /**
     * Never called here, since rows offer none of the kit's tweet actions such as favorite.
     */
    private final Callback<Tweet> actionCallback;
    private List<Tweet> tweets = new ArrayList<>();

    TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline, int styleResId, Callback<Tweet> actionCallback) {
        this.context = context;
        this.timeline = timeline;
        this.styleResId = styleResId;
        this.actionCallback = actionCallback;
        refresh(null);
    }

    public void refresh(final Callback<TimelineResult<Tweet>> callback) {
        // Only the newest page is ever asked for; the kit's adapter also loads older pages as the
        // list nears its end, which never happens here.
        timeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                tweets = new ArrayList<>(result.data.items);
                notifyDataSetChanged();
                if (callback != null) {
                    callback.success(result);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) {
                    callback.failure(exception);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        Tweet tweet = tweets.get(position);
        String author = tweet.user != null ? tweet.user.name + " @" + tweet.user.screenName + "\n" : "";
        view.setText(author + tweet.text);
        return view;
    }

    public static class Builder {
        private final Context context;
        private Timeline<Tweet> timeline;
        private int styleResId;
        private Callback<Tweet> actionCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            this.styleResId = styleResId;
            return this;
        }

        public Builder setOnActionCallback(Callback<Tweet> actionCallback) {
            this.actionCallback = actionCallback;
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(context, timeline, styleResId, actionCallback);
        }
    }
}

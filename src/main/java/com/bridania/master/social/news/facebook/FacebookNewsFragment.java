/*
 * Shows a page's posts from the Graph API in a list, with a load-more footer that pages further
 * back. onResume chooses the list, landing or web view from the access token and the
 * pending-connect flag. populateList sends an async Graph request for the first page and merges
 * the result into the shared posts list. It then points the footer at the response's next-page
 * URL. Each footer tap runs a FeedLoadTask, which downloads that URL off the UI thread, appends
 * its posts to the same list and rebinds the adapter. Tapping a row opens its link in WebActivity.
 */
package com.bridania.master.social.news.facebook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.model.FeedItem;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNewsFragment extends SocialFeedFragment {
    static final String TAG = FacebookNewsFragment.class.getSimpleName();
    /**
     * Footer row, inflated at most once per ListView by populateList; FeedLoadTask only swaps its
     * click listener. A task can start only from this footer, so the footer already exists when a
     * task completes.
     */
    LinearLayout loadMoreView;
    /**
     * Shared post list, built from the first Graph response and changed on the main thread by both
     * the Graph callback and FeedLoadTask. Each PostAdapter made here holds this same list rather
     * than a copy.
     */
    List<FeedItem> posts;
    private ListView listView;
    /**
     * Set in onViewCreated; onConnectClicked hands login to it.
     */
    private FacebookFragment facebookFragment;

    /**
     * Loads one more page: doInBackground parses it off the UI thread and onPostExecute appends it
     * on the UI thread. nextPageUrl carries the following page's URL from the background step to
     * the listener set afterwards. A new instance runs for each page because an AsyncTask executes
     * only once.
     */
    final class FeedLoadTask extends AsyncTask {

        /**
         * Stays empty unless a page parses through to its paging.next value.
         */
        String nextPageUrl = "";

        @Override
        protected final Object doInBackground(Object[] objects) {
            // The callers in this file pass a String[] whose first element is the page URL, which
            // is what makes this cast work.
            return fetchPosts((String[]) objects);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // fetchPosts starts from an empty list and returns whatever it reached, so a failed
            // download gives an empty list here.
            List<FeedItem> postList = (List<FeedItem>) result;
            super.onPostExecute(postList);
            posts.addAll(postList);

            // getView() must still be non-null here, so the fragment has to keep its view until
            // the task finishes.
            if (listView == null) {
                listView = (ListView) getView().findViewById(android.R.id.list);
            }
            // Setting a fresh adapter over the whole list resets the scroll position, which
            // setSelection below restores.
            listView.setAdapter(new PostAdapter(posts));
            // Unless the fetch failed, replaces the footer listener so the next tap loads the page
            // after this one instead of the first next URL captured in populateList. After a
            // failure the old listener stays, so a tap retries the page.
            if (!TextUtils.isEmpty(nextPageUrl) || !postList.isEmpty()) {
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        ApplicationUtils.executeTask(new FeedLoadTask(), new String[]{nextPageUrl});
                    }
                });
            }

            // Scrolls to three rows above the first new post: with 25 posts before and 10 loaded,
            // 35 - 10 - 3 = 22, while the new posts sit at 25 to 34.
            listView.setSelection(posts.size() - postList.size() - 3);
        }

        /**
         * Reads the whole response into a string, parses it, keeps only posts with a non-empty
         * message and records paging.next. On IOException or JSONException the error is printed
         * and the items reached so far are returned. That list is empty if the download or
         * top-level parse failed, and filtered if only the paging part was missing.
         */
        private List<FeedItem> fetchPosts(String... url) {
            List<FeedItem> items = new ArrayList<>();
            try {
                InputStream postStream = ApplicationUtils.openUrlStream(url[0]);
                StringBuilder postJson = new StringBuilder();
                try {
                    BufferedReader postReader = new BufferedReader(new InputStreamReader(postStream));
                    String line;

                    while ((line = postReader.readLine()) != null) {
                        postJson.append(line + "\n");
                    }
                } finally {
                    // Closed in finally so a read error still releases the stream.
                    postStream.close();
                }
                String jsonString = postJson.toString();
                JSONObject raw = new JSONObject(jsonString);
                items = FeedItem.fromJsonArray(raw.getJSONArray("data"));

                // The index advances only when an item is kept, because a removal shifts the next
                // item into the current slot. With messages [a, "", b], count stays at 1 after
                // removing "", then b is kept, giving [a, b].
                int count = 0;
                while (count < items.size()) {
                    FeedItem thisItem = items.get(count);
                    if (thisItem.message != null && !TextUtils.isEmpty(thisItem.message)) {
                        count++;
                    } else {
                        items.remove(count);
                    }
                }

                JSONObject paging = raw.getJSONObject("paging");
                // When there is no next page this throws, and nextPageUrl keeps its old empty
                // value.
                nextPageUrl = paging.getString("next");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return items;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A current token means login worked, so the connected flag is recorded and the list is
        // shown. Without a token, a pending connect shows the page in the web view instead of the
        // landing screen.
        if (AccessToken.getCurrentAccessToken() != null) {
            setViewState(ViewState.LISTVIEW);
            PreferencesManager.getGlobalPreferences().markFacebookConnected();
        } else {
            if (!PreferencesManager.getGlobalPreferences().isFacebookConnectPending()) {
                setViewState(ViewState.LANDING);
            } else {
                setViewState(ViewState.WEBVIEW);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());
        listView = (ListView) getView().findViewById(android.R.id.list);
    }

    @Override
    protected final void populateList(final ListView listView, boolean shouldClear) {
        if (shouldClear || posts == null || posts.isEmpty()) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                // Clearing now makes the callback take its first-load branch, which replaces posts
                // entirely.
                if (shouldClear && posts != null) {
                    posts.clear();
                }
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        token,
                        String.format("%1$s/posts", PreferencesManager.getSchedulePreferences().getFacebookPageId()),
                        new GraphRequest.Callback() {
                            @Override
                            public final void onCompleted(GraphResponse response) {
                                if (response.getError() == null) {
                                    JSONObject raw = response.getJSONObject();
                                    try {
                                        if (posts == null || posts.isEmpty()) {
                                            posts = FeedItem.fromJsonArray(raw.getJSONArray("data"));
                                        } else {
                                            // Refresh with posts cached: new posts with empty
                                            // messages or with ids already cached are dropped, and
                                            // the rest are put at the front so the newest stay on
                                            // top.
                                            List<FeedItem> newPosts = FeedItem.fromJsonArray(raw.getJSONArray("data"));
                                            for (int count = 0; count < newPosts.size(); count++) {
                                                FeedItem thisItem = newPosts.get(count);
                                                if (thisItem.message == null || TextUtils.isEmpty(thisItem.message)) {
                                                    newPosts.remove(count);
                                                    // The decrement cancels the loop's increment, so the
                                                    // item shifted into this slot is checked next.
                                                    count--;
                                                } else {
                                                    for (FeedItem cachedItem : posts) {
                                                        if (thisItem.id.equals(cachedItem.id)) {
                                                            newPosts.remove(count);
                                                            count--;
                                                        }
                                                    }
                                                }
                                            }

                                            posts.addAll(0, newPosts);
                                        }

                                        // Drops message-less posts from the combined list, which
                                        // also covers the first-load branch that did no filtering.
                                        int count = 0;
                                        while (count < posts.size()) {
                                            FeedItem thisItem = posts.get(count);
                                            if (thisItem.message == null || TextUtils.isEmpty(thisItem.message)) {
                                                posts.remove(count);
                                            } else {
                                                count++;
                                            }
                                        }
                                        listView.setAdapter(new PostAdapter(posts));

                                        JSONObject paging = raw.getJSONObject("paging");
                                        // Throws when paging has no next, which skips the footer
                                        // setup; the progress indicator is still hidden after the
                                        // catch.
                                        final String nextPageUrl = paging.getString("next");
                                        // Adds at most one footer per ListView. Later refreshes
                                        // keep the existing footer and point it at this next URL.
                                        if (nextPageUrl != null && !TextUtils.isEmpty(nextPageUrl)) {
                                            if (listView.getFooterViewsCount() <= 0) {
                                                loadMoreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.Layout.facebook_load_more, null);
                                                listView.addFooterView(loadMoreView);
                                            }
                                            // Captures this response's next URL; a completed
                                            // FeedLoadTask later replaces this listener with its
                                            // own.
                                            loadMoreView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(final View view) {
                                                    ApplicationUtils.executeTask(new FeedLoadTask(), new String[]{
                                                            nextPageUrl
                                                    });
                                                }
                                            });
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    setProgressVisible(false);
                                } else {
                                    Log.e(TAG, response.getError().getErrorMessage());
                                    // On a Graph error, the message is logged and the page is
                                    // shown in the web view instead.
                                    setViewState(ViewState.WEBVIEW);
                                }
                                // The cast requires the ListView to sit directly in a
                                // SwipeRefreshLayout; the spinner is stopped after both success
                                // and error.
                                SwipeRefreshLayout parent = (SwipeRefreshLayout) listView.getParent();
                                if (parent != null) {
                                    parent.setRefreshing(false);
                                }
                            }
                        }
                );
                Bundle parameters = new Bundle();
                // Limits each returned post to these fields.
                parameters.putString("fields", "message,from,link,created_time,picture,object_id");
                request.setParameters(parameters);
                request.executeAsync();
            }
        } else {
            listView.setAdapter(new PostAdapter(posts));
        }
    }

    @Override
    protected final void onWebViewReady(WebView webView) {
        // Loads the page's public site in the web view.
        webView.loadUrl("http://www.facebook.com/" + PreferencesManager.getSchedulePreferences().getFacebookPageId());
    }

    @Override
    protected final void onConnectClicked() {
        facebookFragment.login();
    }


    @Override
    protected final int getConnectLayout() {
        return AppResources.Layout.facebook_connect_layout;
    }

    @Override
    protected final CharSequence getConnectText() {
        return getString(
                AppResources.StringIds.facebook_connect_text,
                PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME)
        );
    }

    @Override
    protected final void showWebView() {
        super.showWebView();
        // Showing the web view sets the same connected flag that onResume records when a token
        // exists.
        PreferencesManager.getGlobalPreferences().markFacebookConnected();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a post, such as the load-more footer, come back null and are ignored, as
        // are posts without a link.
        FeedItem raw = (FeedItem) parent.getItemAtPosition(position);
        if (raw != null) {
            if (!TextUtils.isEmpty(raw.link)) {
                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                webIntent.putExtra("webview_url", raw.link);
                webIntent.putExtra("title_string", raw.title);
                startActivity(webIntent);
            }
        }
    }
}

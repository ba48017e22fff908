/*
 * Base fragment for a social feed screen that shows one of three states: a landing connect prompt,
 * a list, or a web view. Each state sits behind a ViewStub that is inflated the first time the
 * state renders; later renders find the stub gone and reuse the views it produced. setViewState
 * stores the state and calls renderState, which also runs on every onResume, so it needs the
 * fragment's view to exist. Subclasses supply the connect layout and text, fill the list in
 * populateList, and load content in onWebViewReady; swipe-to-refresh calls populateList with true.
 */
package com.bridania.master.social.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.AppResources.AppColors;
import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ClickListenerSpan;

public abstract class SocialFeedFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout;
    /**
     * Starts at LANDING and lives only as long as the fragment instance; onResume renders whatever
     * it holds.
     */
    private ViewState viewState = ViewState.LANDING;

    public enum ViewState {
        LISTVIEW,
        WEBVIEW,
        LANDING
    }

    class FeedWebViewClient extends WebViewClient {
        FeedWebViewClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        ProgressChromeClient() {
        }

        /**
         * Progress runs from 0 to 100. At 0 the bar switches to determinate; at 100 it goes back
         * to indeterminate and is hidden. Nothing here makes the bar visible again.
         */
        public final void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                SocialFeedFragment.this.progressBar.setIndeterminate(true);
                SocialFeedFragment.this.progressBar.setVisibility(View.GONE);
                return;
            }
            if (progress == 0) {
                SocialFeedFragment.this.progressBar.setIndeterminate(false);
            }
            SocialFeedFragment.this.progressBar.setProgress(progress);
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final ListView listView;

        RefreshListener(ListView listView) {
            this.listView = listView;
        }

        public final void onRefresh() {
            // Passes true, while renderState's own call passes false, so subclasses can tell a
            // swipe refresh from a state render.
            SocialFeedFragment.this.populateList(this.listView, true);
        }
    }

    protected abstract void onConnectClicked();

    protected abstract void onWebViewReady(WebView webView);

    protected abstract void populateList(ListView listView, boolean z);

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layout.media_fragment, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
    }

    public void onResume() {
        super.onResume();
        renderState();
    }

    public void onClick(View v) {
        // The connect button gets its listener in the LANDING branch through setClickListeners;
        // every other id is passed to BaseFragment.
        if (v.getId() == Id.connect_Button) {
            onConnectClicked();
        } else {
            super.onClick(v);
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    public final void setProgressVisible(boolean visible) {
        // progressBar is assigned in onViewCreated, so a call before that throws a
        // NullPointerException.
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void renderState() {
        switch (this.viewState) {
            case LANDING:
                ViewStub viewStub = (ViewStub) getView().findViewById(Id.connect_stub);
                // A null stub means the landing layout was already inflated, or removed by another
                // state, so a repeat render does nothing, not even hide progress.
                if (viewStub != null) {
                    viewStub.setLayoutResource(getConnectLayout());
                    viewStub.inflate();
                    ((TextView) getView().findViewById(Id.connect_TextView)).setText(getConnectText());
                    TextView skipTextView = (TextView) getView().findViewById(Id.skip_TextView);
                    // Without this movement method, the TextView does not route taps to clickable
                    // spans in its text.
                    skipTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    String skipText = getString(StringIds.media_skip);
                    Spannable flickrText = new SpannableString(getString(StringIds.media_skip));
                    // The search string is the whole text, so the span always covers it all. For
                    // example, with the text "Skip" the start is 0 and the end is 4.
                    int skipStart = TextUtils.indexOf(flickrText, skipText);
                    int skipEnd = skipText.length() + skipStart;
                    flickrText.setSpan(new ClickListenerSpan(new View.OnClickListener() {
                        public final void onClick(View widget) {
                            SocialFeedFragment.this.showWebView();
                            SocialFeedFragment.this.setViewState(ViewState.WEBVIEW);
                        }
                    }), skipStart, skipEnd, 33);
                    flickrText.setSpan(new ForegroundColorSpan(getResources().getColor(AppColors.skip_text)), skipStart, skipEnd, 33);
                    skipTextView.setText(flickrText, TextView.BufferType.SPANNABLE);
                    int[] ids = {Id.connect_Button};
                    setClickListeners(ids);
                    setProgressVisible(false);
                    return;
                }
                return;
            case LISTVIEW:
                View layout = getView().findViewById(Id.connect_LinearLayout);
                if (layout != null) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
                View webView = getView().findViewById(Id.webview);
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
                ListView lv;
                ViewStub listViewStub = (ViewStub) getView().findViewById(Id.listview_stub);
                if (listViewStub != null) {
                    // The stub inflates to a SwipeRefreshLayout. The item and refresh listeners
                    // are registered only here, on the first LISTVIEW render.
                    this.refreshLayout = (SwipeRefreshLayout) listViewStub.inflate();
                    lv = (ListView) getView().findViewById(android.R.id.list);
                    lv.setOnItemClickListener(this);
                    this.refreshLayout.setOnRefreshListener(new RefreshListener(lv));
                } else {
                    lv = (ListView) getView().findViewById(android.R.id.list);
                }
                if (lv.getVisibility() == View.GONE) {
                    lv.setVisibility(View.VISIBLE);
                }
                if (PreferencesManager.getAppPreferences().isSocialListHeaderEnabled()) {
                    View header = getLayoutInflater(getArguments()).inflate(Layout.social_list_header, null);
                    // The count check keeps the list to a single header, even though renderState
                    // runs again on each resume and inflates a new header view each time.
                    if (lv.getHeaderViewsCount() <= 0) {
                        lv.addHeaderView(header, null, false);
                    }
                }
                // Runs on every LISTVIEW render, including each onResume, with the refresh flag
                // false.
                populateList(lv, false);
                return;
            case WEBVIEW:
                WebView webView2;
                ViewStub webViewStub = (ViewStub) getView().findViewById(Id.webview_stub);
                if (webViewStub != null) {
                    // Chrome client, JavaScript and the web view client are configured once, on
                    // the stub's first inflation; later renders reuse those settings.
                    webView2 = (WebView) ((FrameLayout) webViewStub.inflate()).findViewById(Id.webview);
                    webView2.setWebChromeClient(new ProgressChromeClient());
                    webView2.getSettings().setJavaScriptEnabled(true);
                    webView2.setWebViewClient(new FeedWebViewClient());
                    layout = getView().findViewById(Id.connect_LinearLayout);
                    if (layout != null) {
                        ((ViewGroup) layout.getParent()).removeView(layout);
                    }
                    setProgressVisible(false);
                } else {
                    webView2 = (WebView) getView().findViewById(Id.webview);
                }
                // Every entry hides the list, since LISTVIEW may have shown it again since the
                // stub was inflated.
                View listView = getView().findViewById(android.R.id.list);
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
                if (webView2.getVisibility() == View.GONE) {
                    webView2.setVisibility(View.VISIBLE);
                }
                // Called on every WEBVIEW render, including each onResume, so subclasses should
                // expect repeat calls with the same WebView.
                onWebViewReady(webView2);
                return;
            default:
                return;
        }
    }

    protected void showWebView() {
        // Overridable hook; the skip link calls it and then sets WEBVIEW itself, so the state ends
        // as WEBVIEW even if an override does something else.
        setViewState(ViewState.WEBVIEW);
    }

    public final void setViewState(ViewState viewState) {
        this.viewState = viewState;
        renderState();
    }

    protected abstract int getConnectLayout();

    protected abstract CharSequence getConnectText();

    @Override
    public final boolean isRefreshEnabled() {
        // Fixed at false and final, so no subclass can enable it; list refresh here goes through
        // the SwipeRefreshLayout.
        return false;
    }
}

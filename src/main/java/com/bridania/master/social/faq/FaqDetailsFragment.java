/*
 * Shows one FAQ: its title in a TextView and its answer as sanitized HTML in a WebView.
 * newInstance stores both strings in the arguments bundle, and onViewCreated reads them back from
 * there to fill the views and report the screen to analytics.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.FaqModel;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;

public class FaqDetailsFragment extends BaseFragment {
    private TextView titleView;
    private WebView webView;
    private String title;
    private FaqModel faq;

    public static FaqDetailsFragment newInstance(String title, FaqModel faq) {
        final Bundle bundle = new Bundle();
        bundle.putString("FaqTitle", title);
        bundle.putString("FaqAnswer", faq.answer);
        FaqDetailsFragment frag = new FaqDetailsFragment();
        frag.setArguments(bundle);
        // The answer is also kept in the arguments bundle, so onViewCreated reads it from there
        // and it survives recreation of the fragment.
        frag.faq = faq;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.faq_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(AppResources.Id.faq_detail_title);
        webView = (WebView) view.findViewById(AppResources.Id.faq_detail_webview);

        title = (String) BundleUtils.getRequired("FaqTitle", getArguments());
        titleView.setText(title);

        // The screen name carries the FAQ title, e.g. "FAQ: " followed by the question.
        AnalyticsManagerVersion4.trackScreen(getActivity(), "FAQ: " + title);

        // No base URL is given. The answer is passed through sanitizeHtml before being loaded as
        // UTF-8 HTML.
        webView.loadDataWithBaseURL(null, ApplicationUtils.sanitizeHtml(getArguments().getString("FaqAnswer")), "text/html", "utf-8", null);
    }

    /**
     * Returns false; this fragment reports its screen view itself, with the title, in
     * onViewCreated.
     */
    @Override
    public final boolean shouldTrackScreenView() {
        return false;
    }
}

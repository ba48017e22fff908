/*
 * Renders a news item or a push message as styled HTML in a WebView. onViewCreated reads the
 * arguments set by NewsDetailActivity and picks a source. A proximity notification uses the stored
 * item, a push uses the pushed date and message, and any other launch uses the stored item plus an
 * optional link button. Stored items go through showNewsItem, which decides on auto-linking by
 * feed, and all display goes through loadContent, which builds the page and loads it. Failures on
 * the stored-item paths show the empty layout instead.
 */
package com.bridania.master.social.news;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.view.FestButton;

public class NewsDetailFragment extends BaseFragment
{
	public static final String TAG = NewsDetailFragment.class.getSimpleName();

	private long newsItemId;
	private NewsItem newsItem;
	private boolean pushLaunchedApp = true;
	private boolean fromNotification = false;
	private boolean showTitle = true;
	private Long pushDate;
	private String pushMessage;
	private int pushNotificationId;
	private boolean fromProximityNotification;

	private WebView webView;
	private LinearLayout emptyLayout;
	private FrameLayout parentLayout;
	int width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(Layout.news_detail_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		webView = (WebView) view.findViewById(Id.news_detail_webview);
		parentLayout = (FrameLayout) view.findViewById(Id.news_parent_layout);
		emptyLayout = (LinearLayout) view.findViewById(Id.empty_layout);
		FestButton viewNowButton = (FestButton) view.findViewById(Id.view_now_btn);
		width = parentLayout.getWidth();

		// SINGLE_COLUMN fits the content into one column as wide as the view, so text wraps
		// instead of scrolling sideways.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);

		/* Extract arguments from the fragment arguments. */
		Bundle b = getArguments();

		// Missing keys fall back to Bundle defaults: 0 for numbers, false for flags and null for
		// the message.
		newsItemId = b.getLong("OpenNewsItemById");
		fromNotification = b.getBoolean("from_notification");
		pushNotificationId = b.getInt("push_notification_id");
		pushLaunchedApp = b.getBoolean("push_launched_app");
		pushDate = b.getLong("push_date");
		showTitle = b.getBoolean("showTitle");
		pushMessage = b.getString("push_message");
		fromProximityNotification = b.getBoolean("from_proximity_notification");

		try
		{
			/* Display notification item. */
			if(fromNotification)
			{
				// A proximity launch looks up the stored item and records an analytics event
				// labelled with its title before showing it. If the lookup returns null, reading
				// the title throws, and the outer catch shows the empty layout.
				if(fromProximityNotification){
					newsItem = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, newsItemId, true);
					AnalyticsManagerVersion4.trackEventWithLabel(getActivity().getApplicationContext(),
							getString(StringIds.analytics_category_proximity),
							getString(StringIds.analytics_action_proximity),
							newsItem.title);
					showNewsItem(newsItem);
				}else if(pushDate != null && pushDate != -1 && pushMessage != null)
				{
					// The push path needs a date other than -1 and a non-null message. It records
					// the received push with the message as its label, renders it under the fixed
					// title "Push" with auto-linking on, then cancels the system notification by
					// its id. A notification launch that meets neither condition renders nothing
					// and leaves the empty layout hidden.
					AnalyticsManagerVersion4.trackEventWithLabel(getActivity().getApplicationContext(),
							getString(StringIds.analytics_category_push_notifications),
							getString(StringIds.analytics_action_received_push),
							pushMessage);

					loadContent(pushDate, "Push", pushMessage, true);

					int notificationId = pushNotificationId;
					NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(notificationId);
				}
			}

			else
			{


				/* Display standard news item. */
				try
				{
					// A lookup failure is only logged here. newsItem stays null, so the check
					// below shows the empty layout.
					newsItem = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, newsItemId, true);

				}
				catch (Exception e)
				{
					android.util.Log.e(TAG, "News item not found: " + newsItemId);
				}

				if(newsItem != null)
				{
					String linkUrl = newsItem.linkUrl;
					// The literal string "null" counts as a missing link, as do null and the empty
					// string. Only a real link makes the button visible.
					if(linkUrl != null && !linkUrl.equals("null") && !linkUrl.isEmpty()) {
						viewNowButton.setVisibility(View.VISIBLE);
						viewNowButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public final void onClick(View v) {

								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The click reads newsItem.linkUrl from the field at click time,
								// not the local copy checked above.
								intent.setData(Uri.parse(newsItem.linkUrl));
								intent.putExtra("is_updated", true);
								startActivity(intent);
							}
						});
					}

					showNewsItem(newsItem);
				}
				else
				{
					emptyLayout.setVisibility(View.VISIBLE);
					android.util.Log.e(TAG, "News item doesn't exist.");
				}
			}
		}
		catch(Exception e)
		{
			// An exception on any branch, including the proximity lookup, ends here and shows the
			// empty layout.
			e.printStackTrace();
			emptyLayout.setVisibility(View.VISIBLE);
			android.util.Log.e(TAG, "Null News model returned from id " + newsItemId, e);
		}
		// This runs on every path, after the content is shown or the error is handled.
		EventQueries.flush();
	}


	/* Display the given news item in the WebView. */
	private void showNewsItem(NewsItem newsItem)
	{

		// Auto-linking is on only for items whose feed id equals the auto-links feed id from app
		// preferences. Every other feed passes false.
		boolean showAutoLinks = false;

		AppPreferences appPreferences = PreferencesManager.getAppPreferences();

		// Items of this feed get their web URLs auto-linked
		if (newsItem.feedId == appPreferences.getAutoLinksFeedId()) {
			showAutoLinks = true;
		}

		/* Add the news item to the WebView. */
		loadContent(newsItem.date, newsItem.title, newsItem.message, showAutoLinks);
	}

	private void loadContent(long date, String title, String message, boolean showAutoLinks)
	{
		/* Format news item description */
		StringBuilder htmlString = new StringBuilder();

		// The page is built by hand: an inline stylesheet, then a header holding the formatted
		// date and the escaped title, then the message markup.
		htmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		htmlString.append("<style>\n");
		htmlString.append("body {\n");
		htmlString.append("margin: 0 20px;\n");
		htmlString.append("background: url(blank) repeat-y;\n");
		htmlString.append("}\n");
		htmlString.append("\n");
		htmlString.append(".news_title {\n");
		htmlString.append("color: #333;\n");
		htmlString.append("font-family: serif, times,  georgia;\n");
		htmlString.append("font-weight: bold;\n");
		htmlString.append("font-size:1.2em;\n");
		htmlString.append("width:15em;\n");
		htmlString.append("padding:.3em 0;\n");
		htmlString.append("border-top: 1px solid #d3d3d3;\n");
		htmlString.append("line-height: 1.2em;\n");
		htmlString.append("}\n");
		htmlString.append(".newstitle_cont {\n");
		htmlString.append("margin:.8em 0 .3em 0;\n");
		htmlString.append("overflow:visible;\n");
		htmlString.append("position:relative;\n");
		htmlString.append("}\n");
		htmlString.append(".date {\n");
		htmlString.append("color:#333;\n");
		htmlString.append("font-size:.6em;\n");
		htmlString.append("text-transform:uppercase;\n");
		htmlString.append("font-family:arial,helvetica;\n");
		htmlString.append("margin:0;\n");
		htmlString.append("padding: 8px 0 10px 0;\n");
		htmlString.append("z-index:100;\n");
		htmlString.append("display: inline-block;\n");
		htmlString.append("}\n");
		htmlString.append(".time {\n");
		htmlString.append("color:#333;\n");
		htmlString.append("font-size:.6em;\n");
		htmlString.append("text-transform:uppercase;\n");
		htmlString.append("font-family:arial,helvetica;\n");
		htmlString.append("margin:0;\n");
		htmlString.append("padding: 8px 0 10px 0;\n");
		htmlString.append("z-index:100;\n");
		htmlString.append("display: inline-block;\n");
		htmlString.append("float: right;\n");
		htmlString.append("}\n");
		htmlString.append(".category {\n");
		htmlString.append("color:#333;\n");
		htmlString.append("font-size:.9em;\n");
		htmlString.append("font-family:arial,helvetica;\n");
		htmlString.append("margin:0;\n");
		htmlString.append("padding: 0 0 5px 0;\n");
		htmlString.append("z-index:100;\n");
		htmlString.append("font-style: italic;\n");
		htmlString.append("font-weight: bold;\n");
		htmlString.append("display: inline-block;\n");
		htmlString.append("}\n");
		htmlString.append(".news_content {\n");
		htmlString.append("color: #888;\n");
		htmlString.append("font-size:1.2em;\n");
		htmlString.append("margin: .5em 0;\n");
		htmlString.append("padding:0 0 .7em;\n");
		htmlString.append("}\n");
		htmlString.append("</style>\n");
		htmlString.append("\n");
		htmlString.append("<div class='newstitle_cont'>\n");
		htmlString.append("<span class='postmeta'>");
		htmlString.append(ApplicationUtils.formatDayOfWeek(date)).append(" ").append(ApplicationUtils.formatDayAndMonth(date));
		htmlString.append("</span>\n");
		htmlString.append("<div class='news_title'>");
		String.format("News Detail title = %s", title);

		// TextUtils.htmlEncode escapes markup characters, so a title such as "A & <B>" renders as
		// literal text.
		htmlString.append(title != null ? TextUtils.htmlEncode(title) : null);
		htmlString.append("</div>\n");
		htmlString.append("</div>");
		
		if (showAutoLinks)
		{
			// With auto-links on, Linkify marks web URLs in the plain message and Html.toHtml
			// turns the result into HTML, so a bare web address becomes an anchor. Without
			// auto-links, the raw message goes to sanitizeHtml as it is.
			SpannableString newMessage = new SpannableString(message);
			Linkify.addLinks(newMessage, Linkify.WEB_URLS);
			message = Html.toHtml(newMessage);
		}

		htmlString.append(ApplicationUtils.sanitizeHtml(message));
		String sanitizedmessage = ApplicationUtils.sanitizeHtml(message);
		String.format("News Detail text = %s", sanitizedmessage);

		htmlString.append("</div>\n");
		htmlString.append("</div>\n");
		htmlString.append("<div class='news_content'>");
		htmlString.append("</div>");

		SpannableString s = new SpannableString(htmlString.toString());

		Linkify.MatchFilter matchFilter = new Linkify.MatchFilter()
		{
			@Override
			public final boolean acceptMatch(CharSequence s, int start, int end)
			{
				return !(start >= 9 && s.subSequence(start-9, start-1).toString().equalsIgnoreCase("<a href="));
			}
		};
		// Web URLs are linked across the whole page text, and the filter above skips those already
		// inside an href.
		Linkify.addLinks(s, Patterns.WEB_URL, "http://...", matchFilter, null);
		String htString = s.toString();

		SpannableString spanHtString = new SpannableString(htString);
		// A second pass links email addresses, phone numbers and map addresses over the same page
		// text.
		Linkify.addLinks(spanHtString, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

		htString = spanHtString.toString();
		// With a null base URL, the built string is loaded as a text/html page in utf-8.
		webView.loadDataWithBaseURL(null, htString, "text/html", "utf-8", null);
	}
}

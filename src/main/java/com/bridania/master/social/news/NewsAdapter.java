/*
 * Turns a list of NewsItem supplied by the caller into rows. getView inflates news_list_item only
 * when no view is recycled, then fills the title, the formatted date and the HTML-rendered
 * message, and tags the share view. Item ids are each NewsItem's own id, so a list click reports
 * that id.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.model.NewsItem;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.util.ApplicationUtils;

import java.util.List;

/**
 * Rows of stored news items: title, date and message. The share button of a row carries its item
 * under ITEM_TAG_KEY for NewsAndSocialTabActivity.onClickShare, and shows only in that screen.
 */
public class NewsAdapter extends AdapterBase {

	/**
	 * A resource id serves as the key because setTag with a key needs one; getTag(ITEM_TAG_KEY) on
	 * the button reads the item back.
	 */
	public static final int ITEM_TAG_KEY = R.id.news_item_tag;

	private final Context context;
	private final List<NewsItem> items;

	public NewsAdapter(Context context, List<NewsItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NewsItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row still holds the text, tag and visibility of the row it showed before, so
		// every field below is set on each call.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
		}

		NewsItem item = getItem(position);
		((TextView) view.findViewById(R.id.news_item_title)).setText(item.title);
		((TextView) view.findViewById(R.id.news_item_date)).setText(ApplicationUtils.formatNewsDate(item.date));
		((TextView) view.findViewById(R.id.news_item_message)).setText(item.message != null ? Html.fromHtml(item.message) : "");

		View share = view.findViewById(R.id.news_item_share);
		share.setTag(ITEM_TAG_KEY, item);
		// Visibility follows the context given to the constructor, so the same adapter used in any
		// other screen hides the button.
		share.setVisibility(context instanceof NewsAndSocialTabActivity ? View.VISIBLE : View.GONE);

		return view;
	}
}

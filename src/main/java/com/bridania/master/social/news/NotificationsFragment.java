package com.bridania.master.social.news;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored news and notifications (the News rows of the package, of pushes and of on-site
 * messages), newest first. A tap opens the item in NewsDetailActivity.
 */
public class NotificationsFragment extends BaseListFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.news_empty));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so items stored meanwhile show up.
		setListAdapter(new NewsAdapter(getActivity(), loadNews()));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		intent.putExtra("OpenNewsItemById", id);
		startActivity(intent);
	}

	private static List<NewsItem> loadNews() {
		List<NewsItem> items = new ArrayList<NewsItem>();
		Cursor c = DatabaseProvider.getActiveDatabase().rawQuery("SELECT * FROM News WHERE IsRemoved IS NOT 1 ORDER BY NewsDate DESC");
		try {
			while (c.moveToNext()) {
				items.add((NewsItem) NewsItem.TABLE.fromCursor(c));
			}
		} finally {
			c.close();
		}
		return items;
	}
}

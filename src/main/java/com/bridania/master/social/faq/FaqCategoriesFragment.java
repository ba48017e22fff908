/*
 * Shows the FAQ categories as a list and opens the matching FAQ screen when one is tapped. Data
 * comes through the Cacheable.CacheEntry methods this fragment registers with ModelManager under
 * "FAQCategories". copy builds a CategoryData snapshot from the active database, merge keeps the
 * incoming snapshot, and attach puts it on screen. The click handler then reads the per-category
 * FAQ counts stored in that snapshot to pick the screen: no FAQs does nothing, one FAQ opens its
 * details directly, and more opens the question list.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FaqModel;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FaqCategoriesFragment extends BaseListFragment implements Cacheable.CacheEntry {
	private static final String TAG = FaqCategoriesFragment.class.getSimpleName();

	private CategoryAdapter adapter;
	/**
	 * Set once attach has shown data, so a recreated view does not show the progress bar again
	 * over a list that is already filled.
	 */
	private boolean dataLoaded;
	private LinearLayout emptyLayout;
	private ProgressBar progressBar;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.bridania_faq_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration happens each time the view is created, after the views used by attach
		// exist.
		ModelManager.getInstance().register("FAQCategories", this);
		progressBar = (ProgressBar) view.findViewById(AppResources.Id.progress_bar);
		emptyLayout = (LinearLayout) view.findViewById(AppResources.Id.empty_layout);
		if (!dataLoaded) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		final FaqCategory category = adapter.getCategory(position);

        // The count comes from the snapshot made in copy, not from a fresh query. A category with
        // 3 FAQs falls to default and opens the question list, while one with 1 FAQ skips the list
        // entirely.
        switch (adapter.data.categoriesById.get(adapter.getCategory(position).getId())) {
			case 0:
				// Do nothing
				break;
			case 1:
				// With exactly one FAQ, its first and only entry is opened straight away as a
				// detail screen, keyed by the FAQ id rather than the category id.
				final FaqModel faq = EventQueries.getFaqsByCategory(DatabaseProvider.getActiveDatabase(), category.getId()).get(0);
				openDetails(faq.question, faq.getId(), 2);
				break;
			default:
				openDetails(category.name, category.getId(), 1);
				break;
		}
	}

	/**
	 * The screen value selects the branch in FaqDetailsActivity.onCreate: 1 means a question list
	 * for a category id, and 2 means a single FAQ for a FAQ id.
	 */
	private void openDetails(String title, long id, int screen) {
		final Intent intent = new Intent(getActivity(), FaqDetailsActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("screen", screen);
		startActivity(intent);
	}

	@Override
	public final Cacheable copy() {
		CategoryData data = new CategoryData();

		// Copy
		data.categories = EventQueries.getFaqCategories(DatabaseProvider.getActiveDatabase());

		// Filter
		long filterId;
		// A missing arguments bundle or a missing FAQ_CAT_FILTER key both give -1, which means no
		// filtering.
		if (getArguments() != null) {
			filterId = getArguments().getLong("FAQ_CAT_FILTER", -1);
		}
		else {
			filterId = -1;
		}
		if (filterId != -1) {
			// Removing an item shifts the rest left, so i is stepped back to revisit the same
			// index. With ids [5,7,5] and filter 7: index 0 is removed, i returns to 0 and keeps 7
			// at index 0, then the 5 now at index 1 is removed, leaving [7].
			for(int i = 0; i < data.categories.size(); i++) {
				FaqCategory c = data.categories.get(i);
				if(c.getId() != filterId){
					data.categories.remove(c);
					i--;
				}
			}
		}

		// Sort
		Collections.sort(data.categories, new Comparator<FaqCategory>() {
			@Override
			public final int compare(FaqCategory c1, FaqCategory c2) {
				// Ascending by sortOrder. For values 3 and 10 this returns -7, so 3 comes first.
				return (int) (c1.sortOrder - c2.sortOrder);
			}
		});

		// Attach data
		data.categoriesById = new HashMap<Long, Integer>(data.categories.size());
		// Each category id maps to its FAQ count, which onListItemClick uses to decide what to
		// open.
		for (FaqCategory category : data.categories) {
			data.categoriesById.put(category.getId(), EventQueries.getFaqCountForCategory(DatabaseProvider.getActiveDatabase(), category.getId()));
		}

		return data;
	}

	/**
	 * The newly built snapshot always replaces the previous one.
	 */
	@Override
	public final Cacheable merge(Cacheable cacheable) {
		return cacheable;
	}

	@Override
	public final void attach(Cacheable cacheable) {
		// Skipped when the fragment is not attached to an activity.
		if (getActivity() != null) {
			progressBar.setVisibility(View.GONE);
			dataLoaded = true;
			CategoryData data = (CategoryData) cacheable;
			new StringBuilder("Loaded data set. Size: ").append(data.categories.size());
			// An empty result only shows the empty layout, and the adapter is left as it is.
			if (data.categories.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				// The adapter is created on the first non-empty load. Later loads swap its data
				// and notify it.
				if (adapter == null) {
					adapter = new CategoryAdapter(data);
					setListAdapter(adapter);
				} else {
					adapter.data = data;
				}
				emptyLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}
	}


    @Override
    public void onResume() {
        super.onResume();
    }

	// **********************
	// CategoryAdapter
	// **********************

    private final class CategoryAdapter extends AdapterBase {
		/**
		 * Package-visible so onListItemClick can read categoriesById.
		 */
		CategoryData data;
		private LayoutInflater inflater;

        public CategoryAdapter(CategoryData data) {
			super();
			this.data = data;
		}

		@Override
		public final int getCount() {
			return data.categories.size();
		}

		@Override
		public final Object getItem(int position) {
			return getCategory(position);
		}

		public final FaqCategory getCategory(int position) {
			return data.categories.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return data.categories.get(position).getId();
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final FaqCategory category = getCategory(position);

			View view;
			TextView textView;

			// A recycled row is reused; otherwise a row is inflated, with the inflater created
			// lazily on first need.
			if (convertView == null) {
				if (inflater == null) {
					inflater = LayoutInflater.from(parent.getContext());
				}
				view = inflater.inflate(AppResources.Layout.faq_list_item, parent, false);
			} else {
				view = convertView;
			}

			textView = (TextView) view.findViewById(AppResources.Id.faq_list_item_txt);
			textView.setText(category.name);

			return view;
		}
	}

    // **********************
	// CategoryData
    // **********************

    private static final class CategoryData implements Cacheable {
		/**
		 * Categories after filtering and sorting, in list display order.
		 */
		public List<FaqCategory> categories;
		public HashMap<Long, Integer> categoriesById;
	}
}

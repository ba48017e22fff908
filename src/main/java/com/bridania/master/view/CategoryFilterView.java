package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the selected lineup category; id -1 with the "all categories" label means no filter.
 */
public class CategoryFilterView extends LinearLayout {

    private static final String TAG = CategoryFilterView.class.getSimpleName();

    private Context context;
    private FestTextView categoryText;

    // Backing data
    private String selectedCategoryName;
    private long selectedCategoryId;

    public CategoryFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.Layout.category_filter_view, this, true);

        this.categoryText = (FestTextView) this.findViewById(AppResources.Id.filter_category);

        // -1 is the "all categories" value, matching the first entry of buildFilterList and the
        // default read from an intent.
        this.selectedCategoryId = -1;
        this.selectedCategoryName = context.getResources().getString(AppResources.StringIds.all_categories);
    }

    /**
     * Provide a list of {@link com.bridania.master.model.Category} to this method and let it
     * turn them into an ArrayList of {@link com.bridania.master.lineup.CategoryFilter}, sorted
     * by sort index. The "all categories" entry is index 0 with a sort index of -1
     *
     * @param categories the categories to parse
     * @return a sorted filter list comprised of all provided categories
     */
    public final ArrayList<CategoryFilter> buildFilterList(List<Category> categories) {
        ArrayList<CategoryFilter> filterList = new ArrayList<CategoryFilter>();
        CategoryFilter allArtists = new CategoryFilter();

        allArtists.subtypeId = -1;
        allArtists.name = context.getResources().getString(AppResources.StringIds.all_categories);
        allArtists.sortIndex = -1;

        // An empty list yields only the "all categories" entry.
        for ( Category category : categories ) {
            CategoryFilter filter = new CategoryFilter();

            filter.subtypeId = category.getId();
            filter.name = category.getName();
            filter.sortIndex = category.getSortIndex();

            filterList.add(filter);
        }

        // Sort before inserting "all categories", so that entry stays at index 0 whatever the
        // other sort indexes are. Collections.sort is stable: equal sort indexes keep input order.
        // Integer.compareTo avoids the overflow a subtraction could hit.
        Collections.sort(filterList, new Comparator<CategoryFilter>() {

            @Override
            public int compare(CategoryFilter lhs, CategoryFilter rhs) {
                int i1 = lhs.sortIndex;
                int i2 = rhs.sortIndex;

                return Integer.valueOf(i1).compareTo(i2);
            }
        });

        filterList.add(0, allArtists);

        return filterList;
    }

    /**
     * Applies a category with category data from an adhoc intent
     *
     * @param intent the intent to pull extras from
     */
    public final void applyCategoryFromIntent(Intent intent) {
        // A missing CATEGORY_ID falls back to -1, all categories; a missing CATEGORY_NAME leaves
        // the name null.
        this.selectedCategoryId = intent.getLongExtra("CATEGORY_ID", -1);
        this.selectedCategoryName = intent.getStringExtra("CATEGORY_NAME");
        this.categoryText.setText(this.selectedCategoryName);
    }

    /**
     * -1 means all categories.
     */
    public long getSelectedCategoryId() {
        return this.selectedCategoryId;
    }
}

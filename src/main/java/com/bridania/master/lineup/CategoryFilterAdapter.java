/*
 * Binds a list of CategoryFilter entries to rows that each hold a radio button and a name,
 * checking every row whose subtypeId equals the selected id given to the constructor. Tapping a
 * row flips that row's radio button and reports the row's id and name to the
 * CategorySelectionListener. selectedId is set only in the constructor, so other rows change their
 * checked state only when the adapter is built again.
 */
package com.bridania.master.lineup;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;

import java.util.List;

public final class CategoryFilterAdapter extends RecyclerView.Adapter {
    private List<CategoryFilter> filters;
    /**
     * The constructor always overwrites this -1 with the caller's selected id.
     */
    private long selectedId = -1;
    CategorySelectionListener listener;

    public CategoryFilterAdapter(List<CategoryFilter> filters, long selected, CategorySelectionListener listener) {
        this.filters = filters;
        selectedId = selected;
        this.listener = listener;
    }

    public interface CategorySelectionListener {
        void onCategorySelected(long id, String categoryName);
    }

    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cell;
        AppCompatRadioButton radioButton;
        TextView categoryName;

        CategoryViewHolder(View itemView) {
            super(itemView);

            cell = (RelativeLayout) itemView.findViewById(R.id.cell);
            categoryName = (TextView) itemView.findViewById(R.id.category_name);
            radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.radio_button);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        final CategoryFilter filter = filters.get(position);
        // A null entry skips all binding, so a recycled row keeps the text, check state and click
        // listener from its previous binding.
        if (null != filter) {
            holder.categoryName.setText(filter.name);
            // Every matching row is checked: with a selected id of 7, each row whose subtypeId is
            // 7 shows checked, and none of the others do.
            holder.radioButton.setChecked(selectedId == filter.subtypeId);
            holder.cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flip only toggles this row's button; whatever the listener does next,
                    // such as closing the dialog, decides what happens to the list.
                    holder.radioButton.setChecked(!holder.radioButton.isChecked());
                    listener.onCategorySelected(filter.subtypeId, filter.name);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_list_item, parent, false);

        return new CategoryViewHolder(v);
    }
}

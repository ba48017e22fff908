/*
 * Binds a list of CameraFilter items to RecyclerView rows built from the filter_view layout and
 * forwards row taps, as positions, to an OnFilterSelectedListener. Row 0 always shows the
 * no-filter label and a bundled sample thumbnail, ignoring that item's name and url. Every other
 * row shows the filter's name and loads its thumbnail from its url with Picasso.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.camera.filters.CameraFilter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private static final String TAG = FilterAdapter.class.getSimpleName();

    private Context context;
    private List<CameraFilter> filters;

    /**
     * Package-private with no setter here; each row click calls it with the row's position.
     */
    OnFilterSelectedListener listener;

    public static interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    public FilterAdapter(Context context, List<CameraFilter> filters) {
        this.context = context;
        this.filters = filters;
    }

    public final class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameText;
        protected ImageView thumbnail;

        public FilterViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(AppResources.Id.filter_text);
            thumbnail = (ImageView) view.findViewById(AppResources.Id.filter_image);

            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            listener.onFilterSelected(getPosition());
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, e.g. row 3 has id 3.
        return position;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        CameraFilter filter = filters.get(position);

        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (filter != null) {
            if (position == 0) {
                // Cancels any load still pending on a recycled view, so a late thumbnail cannot
                // replace the sample image.
                Picasso.with(holder.thumbnail.getContext()).cancelRequest(holder.thumbnail);
                holder.nameText.setText(context.getString(AppResources.StringIds.camera_no_filter));
                holder.thumbnail.setImageResource(AppResources.Drawable2.camera_sample_thumb);
            } else {
                holder.nameText.setText(filter.name);
                // Clears the previous row's image while the new thumbnail loads.
                holder.thumbnail.setImageBitmap(null);
                Picasso.with(holder.thumbnail.getContext()).load(filter.url).into(holder.thumbnail, null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.filter_view, parent, false);

        return new FilterViewHolder(view);
    }
}

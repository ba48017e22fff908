/*
 * Base list adapter that inflates media list rows, keeps their child views in a MediaViewHolder
 * stored as the row's tag, and leaves filling the row to subclasses through bindView. Before
 * binding, getView resets the row's ViewFlipper to its first child, so a recycled row never shows
 * a child that an earlier item flipped to.
 */
package com.bridania.master.social.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;

public abstract class MediaAdapter extends BaseAdapter {

    /**
     * Lookups run once per inflated row. A field is null when the layout lacks that id, which is
     * why the flipper is null-checked before use.
     */
    public static final class MediaViewHolder {
        public TextView created;
        public ViewFlipper flipper;
        public ImageView picture;
        public TextView status;
        public ImageView thumbnail;
        public TextView username;

        public MediaViewHolder(View itemView) {
            this.flipper = (ViewFlipper) itemView.findViewById(Id.media_viewflipper);
            this.username = (TextView) itemView.findViewById(Id.media_username);
            this.created = (TextView) itemView.findViewById(Id.media_created);
            this.thumbnail = (ImageView) itemView.findViewById(Id.media_thumbnail);
            this.status = (TextView) itemView.findViewById(Id.media_status);
            this.picture = (ImageView) itemView.findViewById(Id.media_picture);
        }
    }

    /**
     * The last argument is true only when the row was inflated during this call, and false for a
     * recycled row.
     */
    public abstract void bindView(int i, View view, MediaViewHolder mediaViewHolder, boolean z);

    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the data changes.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View itemview;
        MediaViewHolder holder;
        boolean justCreated = false;
        if (view == null) {
            itemview = LayoutInflater.from(parent.getContext()).inflate(Layout.media_list_item, parent, false);
            holder = new MediaViewHolder(itemview);
            itemview.setTag(holder);
        } else {
            itemview = view;
            holder = (MediaViewHolder) view.getTag();
        }
        if (!(holder.flipper == null || holder.flipper.getDisplayedChild() == 0)) {
            // Animations are cleared before the jump so the reset to child 0 happens instantly
            // instead of playing on screen.
            holder.flipper.setInAnimation(null);
            holder.flipper.setOutAnimation(null);
            holder.flipper.setDisplayedChild(0);
        }
        if (view == null) {
            justCreated = true;
        }
        bindView(position, itemview, holder, justCreated);
        return itemview;
    }
}

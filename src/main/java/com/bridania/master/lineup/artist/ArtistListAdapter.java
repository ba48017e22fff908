/*
 * Feeds a RecyclerView with a list of artists, optionally preceded by one sponsor banner row. When
 * showHeader is true, adapter position 0 has view type 0 and holds the banner, and every later
 * position maps to artists at that position minus one. Otherwise view type 1 is used throughout
 * and positions map one to one. Artist rows load an image with a placeholder, show the name and
 * report the artist id through clickListener. SpacingItemDecoration adds gaps between the two
 * columns of a grid that shows these rows.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.model.Artist;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public class ArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = ArtistListAdapter.class.getSimpleName();

    public interface OnPerformerClickListener {
        void onPerformerClick(long artistId);
    }

    private Context context;
    /**
     * Changing this without notifying the adapter leaves it inconsistent, because getItemCount,
     * getItemViewType and onBindViewHolder all shift positions by it.
     */
    public boolean showHeader;
    public List<Artist> artists;
    /**
     * Read when a row is clicked rather than when it is bound, so it can be set after rows are
     * already shown; if it is still null, the click is only logged.
     */
    public OnPerformerClickListener clickListener;

    public ArtistListAdapter(Context context, List<Artist> artists, boolean showHeader) {
        this.context = context;
        this.artists = artists;
        this.showHeader = showHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        RecyclerView.ViewHolder viewHolder;
        // Type 1 is an artist row; any other type gets the banner, and getItemViewType produces
        // only 0 besides 1.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(AppResources.Layout.participant_list_item, parent, false);
            viewHolder = new PerformerViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(AppResources.Layout.sponsor_banner, null);
            viewHolder = new SponsorViewHolder(view);
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {

            // Undoes the header offset: with showHeader true and three artists, getItemCount is 4
            // and position 2 binds artists.get(1).
            position = showHeader ? position - 1 : position;
            final Artist artist = artists.get(position);

            PerformerViewHolder viewHolder = (PerformerViewHolder) holder;

            ImageLoader.loadWithPlaceholder(
                    context,
                    artist.imageUrl,
                    viewHolder.imageView,
                    AppResources.Drawable2.performer_default
            );

            viewHolder.nameView.setText(artist.getName());

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onPerformerClick(artist.getId());
                    } else {
                        Log.e(LOG_TAG, "OnClickPerformerListener is null!");
                    }
                }
            });
        } else if (holder.getItemViewType() == 0) {
            SponsorViewHolder viewHolder = (SponsorViewHolder) holder;

            // Called on every bind of the banner row, not once for the adapter.
            SponsorRotation.showNextSponsor(viewHolder.bannerView, context);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && showHeader ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return showHeader ? artists.size() + 1 : artists.size();
    }

    public static final class SponsorViewHolder extends RecyclerView.ViewHolder {

        public ImageView bannerView;

        public SponsorViewHolder(View view) {
            super(view);
            bannerView = (ImageView) view.findViewById(AppResources.Id.sponsor_banner);
        }
    }

    public static final class PerformerViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView imageView;
        public FestTextView nameView;

        public PerformerViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(AppResources.Id.performer);
            imageView = (ImageView) view.findViewById(AppResources.Id.performer_image);
            nameView = (FestTextView) view.findViewById(AppResources.Id.performer_name);
        }
    }

    /**
     * Pads grid cells so that neighbouring columns are spaced apart; the cast below requires the
     * RecyclerView to use GridLayoutManager.
     */
    public static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private boolean skipFirst;

        public SpacingItemDecoration(int spacing, boolean skipFirst) {
            this.spacing = spacing;
            this.skipFirst = skipFirst;
        }

        @Override
        public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

            // Position -1, a view no longer tied to an adapter item, gets no offset; with
            // skipFirst, the item at position 0, such as the banner, is also left unpadded.
            if (position >= 0 && !skipFirst || position > 0 && skipFirst) {
                // Span index 1 is padded on its left and every other span on its right: with
                // spacing 8, a two-column row gets 8 on the inner edge of each cell, 16 between
                // them in total.
                if (column == 1) {
                    outRect.left = spacing;
                } else {
                    outRect.right = spacing;
                }
            }
        }
    }
}

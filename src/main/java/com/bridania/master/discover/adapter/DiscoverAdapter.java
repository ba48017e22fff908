/*
 * Feeds a RecyclerView with one fixed header view followed by a list of discover items, so adapter
 * position p maps to items index p - 1. getItemViewType and onCreateViewHolder separate position 0
 * from the rest. onBindViewHolder fills each item card with its title and image, sets padding by
 * layout mode and position, and wires the card button to open the detail screen for the item's
 * model type. For artists it may also show a SoundCloud play button, whose taps go to the
 * OnItemClickListener given at construction. Play state lives in two static fields shared by every
 * adapter instance.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.BaseDiscoverFragment;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.soundcloud.SoundCloudCache;
import com.bridania.master.soundcloud.SoundCloudLoader;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public final class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseDiscoverFragment.DiscoverListener {

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder. Both are
     * mutable statics, so they must stay distinct for the header and the items to be told apart.
     */
    public static int TYPE_HEADER = 0;
    public static int TYPE_ITEM = 1;
    /**
     * Read in onBindViewHolder to pick the pause icon: a card shows pause only when this value
     * equals the artist's soundcloudUrl and isPlaying is true. Both are static and shared by all
     * adapters, and icons change only when cards are rebound.
     */
    public static String playingArtistId = "";
    public static boolean isPlaying = false;

    /**
     * The single header view, used as the root of each header holder; only position 0 gets it.
     */
    private final View headerView;
    private List<DiscoverItem> items;
    private Context context;
    /**
     * True selects the two-column padding scheme in onBindViewHolder; false gives every card equal
     * side padding.
     */
    private boolean twoColumnLayout = true;
    /**
     * Called directly from the play button's click handler, so it must be non-null whenever artist
     * play buttons can appear.
     */
    OnItemClickListener itemClickListener;

    /**
     * Caches the card's child views. For the header holder these lookups run on headerView and may
     * find nothing, but onBindViewHolder never touches the fields at position 0.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public FestTextView titleText;
        public ImageView imageView;
        public View gradientView;
        public TextView likesCountView;
        public View button;
        public View likesHolder;
        public ImageView playButton;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            titleText = (FestTextView) itemView.findViewById(AppResources.Id.discover_item_FestTextView);
            imageView = (ImageView) itemView.findViewById(AppResources.Id.discover_item_ImageView);
            gradientView = itemView.findViewById(AppResources.Id.discover_gradient);
            likesCountView = (TextView) itemView.findViewById(AppResources.Id.discover_item_likes_count);
            button = itemView.findViewById(AppResources.Id.discover_item_btn);
            likesHolder = itemView.findViewById(AppResources.Id.discover_item_likes_holder);
            playButton = (ImageView) itemView.findViewById(AppResources.Id.discover_play_button);
        }
    }

    public DiscoverAdapter(Context context, View headerView, List<DiscoverItem> items, boolean twoColumnLayout, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.headerView = headerView;
        this.twoColumnLayout = twoColumnLayout;
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            viewHolder = new ViewHolder(headerView);
        }else {
            // Inflated without a parent, so layout params declared on the card's root are not
            // applied.
            final View discoverItem = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.discover_item_view_v3, null, false);
            viewHolder = new ViewHolder(discoverItem);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Every holder created by onCreateViewHolder is this adapter's ViewHolder, so the cast
        // holds for both view types.
        ViewHolder holder = (ViewHolder) viewHolder;
        boolean isHeaderPosition = isHeaderPosition(position);

        // if this is not a header, show the content
        if (!isHeaderPosition && items != null && items.size() != 0) {
            final DiscoverItem item = items.get(position - 1 ); // -1 to account for header
            if (item != null) {
                String title = item.getName();
                holder.titleText.setText(title);
                ImageLoader.load(holder.imageView.getContext(), item.getDescription(), holder.imageView);

                // Hidden first because holders are recycled: a card reused from an artist would
                // otherwise keep a visible play button. The SoundCloud block below shows it again
                // when it applies.
                holder.playButton.setVisibility(View.GONE);
                if (twoColumnLayout) {
                    // getItemCount includes the header, so an odd count means an even number of
                    // items that pair off. Even positions take the wider right padding and odd
                    // positions the wider left. With 4 items, position 1 gets (10,5,5,5) and
                    // position 2 gets (5,5,10,5).
                    if (getItemCount() % 2 != 0) {

                        if (position % 2 == 0) {
                            holder.root.setPadding(5, 5, 10, 5);
                        } else {
                            holder.root.setPadding(10, 5, 5, 5);
                        }
                    } else {
                        // With an odd number of items, e.g. 3 (count 4), position 1 gets 10 on
                        // every side. From position 2 on, even positions get left 10 and odd
                        // positions right 10, all with zero top padding.
                        if (position == 1) {
                            holder.root.setPadding(10, 10, 10, 10);
                        } else {
                            if (position % 2 == 1) {
                                holder.root.setPadding(5, 0, 10, 10);
                            } else {
                                holder.root.setPadding(10, 0, 5, 10);
                            }
                        }
                    }
                }else {
                    // Single column: only position 1 gets top padding, so the 10 px bottom padding
                    // spaces the stacked cards.
                    int paddingTop = position == 1 ? 10 : 0;
                    holder.root.setPadding(10, paddingTop, 10, 10);
                }

                // Likes are hidden on every card; likesCountView is never filled here.
                holder.likesHolder.setVisibility(View.GONE);

                // A new listener is set on each bind, replacing the one from whatever item this
                // recycled holder showed before. The captured final item makes the click act on
                // the item bound now.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Context context = v.getContext();

                        // Each branch logs an analytics click labelled with the item name, then
                        // starts a detail screen. Any other model type does nothing.
                        switch (item.getModelType()) {
                            case ARTIST:
                                AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(), context.getString(AppResources.StringIds.analytics_category_discover_artist), context.getString(AppResources.StringIds.analytics_action_click), item.getName());
                                Intent artistIntent = ArtistDetailActivity.buildIntent(v.getContext(), item.getId());
                                v.getContext().startActivity(artistIntent);
                                break;
                            case EVENT:
                                // EVENT items are cast to Event, so an item reporting this type
                                // must be an Event instance or the cast throws ClassCastException.
                                Event event = (Event) item;
                                long dayId = event.getArtistId();
                                AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(), context.getString(AppResources.StringIds.analytics_category_discover_event), context.getString(AppResources.StringIds.analytics_action_click), item.getName());
                                // Tour mode opens the tour event screen; otherwise the event opens
                                // through ArtistDetailActivity with its artist id.
                                if (PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                                    // Show tour event detail
                                    Intent intent = TourEventDetailActivity.createIntent(v.getContext(), dayId, item.getId());
                                    v.getContext().startActivity(intent);
                                } else {
                                    Intent eventIntent = ArtistDetailActivity.buildIntent(v.getContext(), dayId, item.getId());
                                    v.getContext().startActivity(eventIntent);
                                }
                                break;
                            case NEWS:
                                AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(), context.getString(AppResources.StringIds.analytics_category_discover_news), context.getString(AppResources.StringIds.analytics_action_click), item.getName());
                                Intent newsIntent = new Intent(v.getContext(), NewsDetailActivity.class);
                                // The news screen gets the id under this literal extra key rather
                                // than through a factory method as the other branches do.
                                newsIntent.putExtra("OpenNewsItemById", item.getId());
                                v.getContext().startActivity(newsIntent);
                                break;
                            case POI:
                                AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(), context.getString(AppResources.StringIds.analytics_category_discover_poi), context.getString(AppResources.StringIds.analytics_action_click), item.getName());
                                v.getContext().startActivity(POIDetailActivity.createIntent(v.getContext(), item.getId()));
                                break;
                            default:
                                break;
                        }
                    }
                });

                // This block runs only for artists when the resource flag is on; the cast to
                // Artist on the next line depends on that type check.
                if (PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_SHOW_SOUNDCLOUD_DISCOVER) && item.getModelType().equals(Model.ModelType.ARTIST)) {
                    final String soundcloudUrl = ((Artist) item).soundcloudUrl;

                    // Once SoundCloudCache holds a result for this URL, binds read it instead of
                    // calling checkAvailability again. A null or empty URL hides the button
                    // without a check.
                    if (!SoundCloudCache.isCached(soundcloudUrl)) {
                        if (soundcloudUrl != null && !soundcloudUrl.equals("")) {
                            // The callback stores the result in the cache, then sets visibility on
                            // the holder captured at bind time.
                            SoundCloudLoader.checkAvailability(soundcloudUrl, new SoundCloudLoader.SoundCloudCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    SoundCloudCache.setAvailable(soundcloudUrl, success);
                                    if (success) {
                                        holder.playButton.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.playButton.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            holder.playButton.setVisibility(View.GONE);
                        }
                    } else {
                        if(SoundCloudCache.isAvailable(soundcloudUrl)) {
                            holder.playButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.playButton.setVisibility(View.GONE);
                        }
                    }


                    // playingArtistId is compared with the SoundCloud URL, so whoever sets it must
                    // store the playing track's URL for the pause icon to appear.
                    if (playingArtistId != null && playingArtistId.equals(soundcloudUrl) && isPlaying) {
                        holder.playButton.setBackgroundResource(AppResources.Drawable2.pause_btn);
                    } else {
                        holder.playButton.setBackgroundResource(AppResources.Drawable2.play_btn);
                    }

                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the SoundCloud URL, not the artist id, as the itemId
                            // argument.
                            itemClickListener.onItemClick(soundcloudUrl);
                        }
                    });
                }
            }
        }
    }

    /**
     * Position 0 is always the header; the method is static so other classes can apply the same
     * rule.
     */
    public static boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty list gives a count of 1 and only the header shows;
        // items must be non-null here.
        return items.size() + 1; // +1 to account for header
    }

    @Override
    public int getItemViewType(int position) {
        boolean isHeaderPosition = isHeaderPosition(position);
        return isHeaderPosition ? TYPE_HEADER : TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(String itemId);
    }
}

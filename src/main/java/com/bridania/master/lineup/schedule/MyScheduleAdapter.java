/*
 * Binds a schedule's events to rows showing the artist image and name, the stage name, the
 * artist's like count, and how many friends have the event scheduled. Events come from LineupData,
 * and each event's artist is looked up in its artistsById map. The friend count comes either from
 * shared schedules passed to the three-argument constructor or, when none were passed, from
 * FacebookSharingHelper's stored data. Rows are inflated once and reused through
 * MyScheduleViewHolder kept in the view tag. Friend avatars are drawn only when showFriendAvatars
 * is true, which the constructors set to false.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSharingHelper;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleAdapter extends AdapterBase {
    private static final String TAG = MyScheduleAdapter.class.getSimpleName();
    /**
     * Its events list gives the row order. artistsById must hold an artist for every event's
     * artist id, or getView fails when it reads the artist's name.
     */
    protected final LineupData scheduleData;
    protected final LayoutInflater inflater;
    protected final Context context;
    protected Database database;
    /**
     * While false, getView hides the avatar strip for every row.
     */
    protected boolean showFriendAvatars;
    /**
     * Null unless given to the three-argument constructor, and that choice decides where friend
     * counts come from.
     */
    protected List<Schedule> schedules;

    @Override
    public Object getItem(final int position) {
        return getEvent(position);
    }

    public MyScheduleAdapter(final Context context, final LineupData data) {
        // The application context is kept and is only used here for color lookups.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.showFriendAvatars = false;
        this.scheduleData = data;
    }

    /**
     * Counts each event's friends from these shared schedules instead of the stored ones.
     */
    public MyScheduleAdapter(final Context context, final LineupData data, final List<Schedule> schedules) {
        this(context, data);
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return scheduleData.events.size();
    }

    private Event getEvent(final int position) {
        return scheduleData.events.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return getEvent(position).getId();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final MyScheduleViewHolder holder;
        if (view == null) {
            view = inflater.inflate(AppResources.Layout.my_schedule_share_list_item, null);
            holder = new MyScheduleViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyScheduleViewHolder) view.getTag();
        }

        // get the event and its artist
        final Event eventData = scheduleData.events.get(position);
        Artist artist = scheduleData.artistsById.get(eventData.getArtistId());

        // Get stageName
        this.database = DatabaseProvider.getActiveDatabase();
        String stageName = EventQueries.getStageName(database, eventData.getStageId());

        // set artist title
        holder.name.setText(artist.getName());
        // set event stage
        holder.stage.setText(stageName);

        // set like icon and textview
        ArtistLikes likeRow = new ArtistLikes(artist.getId());
        // Liked artists get the liked color, others the day-pick text color. The count itself is
        // the artist's total likes either way.
        int text_color = likeRow.isLiked ? context.getResources().getColor(AppResources.Colors.lineup_list_item_liked) : context.getResources().getColor(AppResources.Colors.day_pick_text);
        long num_likes = artist.getLikeCount();

        holder.likes.setText(String.valueOf(num_likes));
        holder.likes.setTextColor(text_color);

        // set friends and icons
        List<FacebookFriend> ff = schedules != null ? getScheduledFriends(eventData.getId()) : FacebookSharingHelper.getScheduledFriends(Long.valueOf(eventData.getId()));
        holder.friends.setText(""+ff.size());

        if (ff.size() == 0 || !showFriendAvatars) {
            holder.friendImages.setVisibility(View.GONE);
        } else {
            // Each child of the avatar strip takes the friend at the same index. For example, with
            // 5 image slots and 2 friends, slots 0 and 1 load 36x36 pictures and slots 2 to 4 are
            // hidden.
            int screenImagesToLoad = ff.size();
			for (int i = 0; i < holder.friendImages.getChildCount(); i++) {
                ImageView img = (ImageView) holder.friendImages.getChildAt(i);

                if (i < screenImagesToLoad)  {
                    String urlFriend = ff.get(i).getProfilePictureUrl(36, 36);

                    ImageLoader.load(img.getContext(), urlFriend, img);
                } else {
                    img.setVisibility(View.GONE);
                }

            }
        }

        // The default icon is set first so a reused row does not keep the previous artist's image
        // until the new one replaces it.
        holder.image.setImageResource(AppResources.Drawable2.list_view_default_ic);
        new StringBuilder("Loading URL: ").append(artist.imageUrl);
        ImageLoader.load(holder.image.getContext(), artist.imageUrl, holder.image);


        return view;
    }

    /**
     * The friends whose shared schedule holds the event.
     */
    private List<FacebookFriend> getScheduledFriends(long eventId) {
        // One friend for each matching schedule, filled with only id and name. Two schedules with
        // the same facebookId yield two entries, and no match yields an empty list and a count of
        // 0.
        List<FacebookFriend> friends = new ArrayList<>();
        for (Schedule schedule : schedules) {
            if (schedule.eventIds.contains(eventId)) {
                FacebookFriend friend = new FacebookFriend();
                friend.id = schedule.facebookId;
                friend.name = schedule.name;
                friends.add(friend);
            }
        }
        return friends;
    }

    /**
     * Finds each child view once per inflated row so later binds skip the lookups.
     */
    protected static final class MyScheduleViewHolder {
        public final TextView name;
        public final TextView stage;
        public final ImageView image;
        public final TextView likes;
        public final View likesIcon;
        public final TextView friends;
        public final View friendsIcon;
        public final LinearLayout friendImages;

        public MyScheduleViewHolder(final View rootView) {
            image = (ImageView) rootView.findViewById(AppResources.Id.my_schedule_item_img);
            name = (TextView) rootView.findViewById(AppResources.Id.my_schedule_item_name);
            stage = (TextView) rootView.findViewById(AppResources.Id.event_list_item_stage);

            likes = (TextView) rootView.findViewById(AppResources.Id.my_schedule_likes_txt);
            likesIcon = rootView.findViewById(AppResources.Id.my_schedule_item_likes_img);
            friends = (TextView) rootView.findViewById(AppResources.Id.my_schedule_friends_txt);
            friendsIcon = rootView.findViewById(AppResources.Id.my_schedule_item_friends_img);
            friendImages = (LinearLayout) rootView.findViewById(AppResources.Id.my_schedule_item_friend_img_holder);
        }
    }
}

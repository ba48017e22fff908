/*
 * Shows each friend entry as a card in a RecyclerView. onCreateViewHolder inflates the item
 * layout, and FriendViewHolder looks up its four views once. onBindViewHolder then fills those
 * views from the entry at the given position. The two status lines depend on whether the friend
 * shares a schedule, marked by a scheduled count other than -1, and on whether location sharing is
 * both available and turned on for that friend.
 */
package com.bridania.master.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public final class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

    private List<SharingSetupFragment.FriendEntry> friends;
    private Context context;

    public FriendsAdapter(Context context, List<SharingSetupFragment.FriendEntry> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public final void onBindViewHolder(final FriendViewHolder viewHolder, final int position) {
        SharingSetupFragment.FriendEntry entry = this.friends.get(position);

        boolean isSharingLocation = LocationSharing.isAvailable() && entry.sharingLocation;
        // A count of 0 still means the schedule is shared; only -1 means it is not.
        boolean isSharingSchedule = entry.scheduledCount != -1;

        // Every branch sets both status texts, because a recycled holder keeps whatever an earlier
        // entry left in it. When only one kind of sharing applies, its text goes on the top line
        // and the bottom line is cleared; for example, count 3 with no location gives "3 Scheduled
        // Events" over an empty line.
        if(isSharingSchedule && isSharingLocation) {
            viewHolder.scheduledText.setText(entry.scheduledCount + " Scheduled Events");
            viewHolder.locationText.setText(this.context.getString(AppResources.StringIds.onboarding_friend_is_sharing_location));

        } else if(isSharingSchedule) {
            viewHolder.scheduledText.setText(entry.scheduledCount + " Scheduled Events");
            viewHolder.locationText.setText("");

        } else if(isSharingLocation) {
            viewHolder.scheduledText.setText(this.context.getString(AppResources.StringIds.onboarding_friend_is_sharing_location));
            viewHolder.locationText.setText("");

        } else {
            viewHolder.scheduledText.setText("");
            viewHolder.locationText.setText("");
        }

        viewHolder.nameText.setText(entry.friend.name);

        // Asks for a 300 by 300 profile picture URL and hands it to ImageLoader, with this
        // holder's avatar view as the target.
        ImageLoader.load(viewHolder.avatar.getContext(), entry.friend.getProfilePictureUrl(300, 300), viewHolder.avatar);

    }

    @Override
    public final FriendViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.onboarding_share_friend_item, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getItemCount() {
        return this.friends.size();
    }


    /**
     * Holds the view lookups for one item so that binding does not repeat findViewById.
     */
    protected static final class FriendViewHolder extends RecyclerView.ViewHolder {

        protected ImageView avatar;
        protected TextView nameText;
        protected TextView scheduledText;
        protected TextView locationText;

        public FriendViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(AppResources.Id.onboarding_share_friend_img);
            nameText = (TextView) itemView.findViewById(AppResources.Id.onboarding_share_friend_fname);
            scheduledText = (TextView) itemView.findViewById(AppResources.Id.onboarding_share_friend_text_top);
            locationText = (TextView) itemView.findViewById(AppResources.Id.onboarding_share_friend_text_bottom);
        }
    }
}

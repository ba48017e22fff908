/*
 * Turns the schedules in a ScheduleSharingData into list rows, one row per position in
 * data.schedules. For each row, getView looks for the friend whose id matches the schedule's
 * facebookId, for the name and picture. It also counts how many of the schedule's event ids appear
 * in the given events list. If no friend matches, the row shows the schedule's own name and the
 * default image. The adapter holds references to data and events, not copies.
 */
package com.bridania.master.lineup.schedule.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.R;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * One row per friend who shares a schedule: the friend's picture and name, and how many of the
 * given events the friend's schedule holds.
 */
public final class FriendsScheduleAdapter extends AdapterBase {

    private final FriendsScheduleSharingFragment.ScheduleSharingData data;
    private final List<Long> events;

    public FriendsScheduleAdapter(FriendsScheduleSharingFragment.ScheduleSharingData data, List<Long> events) {
        this.data = data;
        this.events = events;
    }

    @Override
    public int getCount() {
        return data.schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return getSchedule(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the schedule list changes.
        return position;
    }

    public Schedule getSchedule(int position) {
        return data.schedules.get(position);
    }

    /**
     * The friend with this Facebook id, or null when none of the friends has it.
     */
    public FacebookFriend getFacebookAccount(String facebookId) {
        for (FacebookFriend friend : data.friends) {
            // Friends without an id are skipped. A null facebookId matches no friend, because
            // equals(null) is false.
            if (friend.id != null && friend.id.equals(facebookId)) {
                return friend;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflate a row only when there is no recycled row to reuse.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_schedule_list_item, parent, false);
        }

        Schedule schedule = getSchedule(position);
        FacebookFriend friend = getFacebookAccount(schedule.facebookId);

        // Counts the friend's event ids that also appear in events. For example, ids [3, 5, 9]
        // against events [5, 9, 12] give 2.
        int count = 0;
        for (Long eventId : schedule.eventIds) {
            if (events.contains(eventId)) {
                count++;
            }
        }

        TextView name = (TextView) view.findViewById(R.id.friends_schedule_item_name);
        // The friend's name is used when a friend was found, otherwise the name stored on the
        // schedule.
        name.setText(friend != null ? friend.name : schedule.name);

        TextView countText = (TextView) view.findViewById(R.id.friends_schedule_item_count);
        countText.setText(parent.getContext().getString(R.string.friends_schedule_event_count, count));

        ImageView image = (ImageView) view.findViewById(R.id.friends_schedule_item_img);
        // Reset to the default image first, because a recycled row may still show the previous
        // friend's picture. A picture is loaded at 96 by 96 only for a matched friend.
        image.setImageResource(AppResources.Drawable2.list_view_default_ic);
        if (friend != null) {
            ImageLoader.load(image.getContext(), friend.getProfilePictureUrl(96, 96), image);
        }

        return view;
    }
}

package com.bridania.master.facebook.sharing;

import android.database.Cursor;

import com.bridania.master.sharing.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * One friend's shared schedule: the friend and the ids of the events in the friend's schedule. A
 * row of the FacebookShareSchedule table holds it, with the event ids joined by commas.
 */
public class ShareSchedule implements ShareData {

	public String friendId;
	public String friendName;
	public String friendPicture;
	public List<Long> eventIds = new ArrayList<>();

	public ShareSchedule() {
	}

	/**
	 * The schedule that schedule sharing fetched for the friend.
	 */
	public ShareSchedule(Schedule schedule, FacebookFriend friend) {
		friendId = friend.id;
		friendName = friend.name;
		friendPicture = friend.pictureUrl;
		eventIds = schedule.eventIds;
	}

	/**
	 * Reads the cursor's current row into this schedule and returns it.
	 */
	public ShareSchedule readFromCursor(Cursor cursor) {
		friendId = cursor.getString(cursor.getColumnIndexOrThrow("friend_id"));
		friendName = cursor.getString(cursor.getColumnIndexOrThrow("friend_name"));
		friendPicture = cursor.getString(cursor.getColumnIndexOrThrow("friend_picture"));

		eventIds = new ArrayList<>();
		String ids = cursor.getString(cursor.getColumnIndexOrThrow("event_ids"));
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					eventIds.add(Long.valueOf(id.trim()));
				}
			}
		}
		return this;
	}

	@Override
	public FacebookFriend getFriend() {
		FacebookFriend friend = new FacebookFriend();
		friend.id = friendId;
		friend.name = friendName;
		friend.pictureUrl = friendPicture;
		return friend;
	}
}

/*
 * Reads Facebook friend data in two independent ways. fetchFriends asks the Graph API for the
 * current user's friends. loadShareSchedules reads stored share schedules from the local database,
 * and getScheduledFriends turns matching rows back into FacebookFriend objects. The database path
 * needs no access token or network.
 */
package com.bridania.master.facebook.sharing;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.bridania.master.database.DatabaseProvider;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSharingHelper {
	private final static String TAG = FacebookSharingHelper.class.getSimpleName();

	/**
	 * Blocks the calling thread until the Graph response arrives. Returns null on a Graph error or
	 * any exception, an empty list when the data array is empty, and otherwise one FacebookFriend
	 * per entry. Only this one response's data array is read.
	 */
	public static List<FacebookFriend> fetchFriends() {
		List<FacebookFriend> friends = null;

		GraphRequest request = GraphRequest.newMyFriendsRequest(
			AccessToken.getCurrentAccessToken(), 
			null
		);

		try {
			Bundle parameters = new Bundle();
			parameters.putString("fields", "name,id");
			request.setHttpMethod(HttpMethod.GET);
		    request.setParameters(parameters);

			GraphResponse response = request.executeAndWait();
			if (response.getError() == null) {
				friends = new ArrayList<>();

				JSONObject jsonResponse = response.getJSONObject();
				JSONArray jsonFriends = jsonResponse.getJSONArray("data");
				for (int i = 0; i < jsonFriends.length(); i++) {
					JSONObject jsonFriend = jsonFriends.getJSONObject(i);
					friends.add(new FacebookFriend(jsonFriend));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error retrieving friends", e);
			friends = null;
		}

		return friends;
	}

	public static List<ShareSchedule> loadShareSchedules() {
		List<ShareSchedule> schedules = new ArrayList<>();
		// Rows come back in descending name order, so Zoe precedes Adam; a null cursor yields an
		// empty list.
		String queryString = "SELECT * FROM FacebookShareSchedule ORDER BY friend_name DESC";
		Cursor cursor = DatabaseProvider.getActiveDatabase().rawQuery(queryString);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					ShareSchedule schedule;
					do {
						schedule = new ShareSchedule().readFromCursor(cursor);
						schedules.add(schedule);
					} while (cursor.moveToNext());
				}
			} finally {
				// Closed in finally so the cursor is released even when readFromCursor throws.
				cursor.close();
			}
		}

		return schedules;
	}

	/**
	 * Reloads every schedule on each call. A friend is added once per schedule row whose eventIds
	 * hold the given id, with name, id and picture copied from that row.
	 */
	public static List<FacebookFriend> getScheduledFriends(Long scheduleId) {
		List<FacebookFriend> scheduledFriends = new ArrayList<>();

		List<ShareSchedule> schedules = loadShareSchedules();
		for (ShareSchedule schedule : schedules) {
			if (schedule.eventIds.contains(scheduleId)) {
				FacebookFriend friend = new FacebookFriend();
				friend.name = schedule.friendName;
				friend.id = schedule.friendId;
				friend.pictureUrl = schedule.friendPicture;
				scheduledFriends.add(friend);
			}
		}

		return scheduledFriends;
	}
}

package com.bridania.master.facebook.sharing;

import com.facebook.internal.ImageRequest;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A Facebook friend of the user: the id and name that the Graph friends list gives. It travels in
 * intents, so it is serializable.
 */
public class FacebookFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	/**
	 * A picture address stored with the friend. When it is null, the friend's Graph profile
	 * picture is used.
	 */
	public String pictureUrl;
	public String coverUrl;

	public FacebookFriend() {
	}

	/**
	 * Reads one entry of the Graph friends list, which holds the friend's "id" and "name".
	 */
	public FacebookFriend(JSONObject json) {
		id = json.optString("id", null);
		name = json.optString("name", null);
	}

	/**
	 * The friend's picture at the given size in pixels, from the Facebook SDK's Graph address
	 * unless a picture address is stored with the friend.
	 */
	public String getProfilePictureUrl(int width, int height) {
		if (pictureUrl != null) {
			return pictureUrl;
		}
		return ImageRequest.getProfilePictureUri(id, width, height).toString();
	}
}

package com.bridania.master.sharing;

import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.ShareData;
import com.bridania.master.modelcore.Model;

import java.util.Date;

/**
 * The last location that a user shares: the user's Facebook id and name, the place, and when it
 * was shared. It is a Model so that a map pin can carry it.
 */
public class LocationShare extends Model implements ShareData {

    public String userId;
    public String name;
    public double latitude;
    public double longitude;
    public Date timestamp;

    @Override
    public FacebookFriend getFriend() {
        FacebookFriend friend = new FacebookFriend();
        friend.id = userId;
        friend.name = name;
        return friend;
    }

    /**
     * A share has no numeric id of its own; the hash of the user id stands for it.
     */
    @Override
    public long getId() {
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * A share is no model of the package, so it has no model type.
     */
    @Override
    public ModelType getModelType() {
        return null;
    }
}

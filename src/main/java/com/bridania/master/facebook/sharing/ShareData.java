package com.bridania.master.facebook.sharing;

/**
 * Something a friend shares with the user; it names the friend it comes from.
 */
public interface ShareData {

	FacebookFriend getFriend();
}

/*
 * Adapts a cached list of artists for one event into lineup rows, reusing child views through a
 * holder kept in each row's tag. The data it holds is a Data object pairing the artist list with
 * each artist's events, and it can be replaced through setData. Each bind sets the name colour
 * from the scheduled state, the like count and label, the like colour from the stored like status,
 * the image with a placeholder, and the visibility of the like count and alert icon from
 * preferences.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParticipantsAdapter extends AdapterBase {

	/**
	 * Both labels are loaded again from resources on every bind, so they always follow the parent
	 * view's context.
	 */
	protected String likeLabel;
	protected String likesLabel;
	protected Data data;


	/**
	 * Only the artist list of the data is read for the row count, the items and the ids.
	 */
	public ParticipantsAdapter(Data data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.artists.size();
	}

	@Override
	public Object getItem(int position) {
		return data.artists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.artists.get(position).getId();
	}

	@Override
	public View getView(int position, View actionBar, ViewGroup parent) {
		// Colours, strings and the inflater come from the parent's context, so the adapter keeps
		// no context of its own.
		Context context = parent.getContext();
		ViewHolder holder;

		if (actionBar == null) {
			// With a null parent, the root layout parameters of the inflated item are not applied
			// from a parent.
			actionBar = LayoutInflater.from(context).inflate(AppResources.Layout.lineup_list_item, null);
			holder = new ViewHolder(actionBar);
			actionBar.setTag(holder);
		} else
			holder = (ViewHolder) actionBar.getTag();

		Artist artist = data.artists.get(position);
		holder.nameView.setText(artist.getName());

		if (artist.isScheduled())
			holder.nameView.setTextColor(context.getResources().getColor(AppResources.AppColors.lineup_list_item_scheduled));
		else
			holder.nameView.setTextColor(context.getResources().getColor(AppResources.AppColors.lineup_list_item_not_scheduled));


		ArtistLikes likeStatus = new ArtistLikes(artist.getId());

		long likes = artist.getLikes();
		likeLabel =	context.getString(AppResources.StringIds.like_label);
		likesLabel = context.getString(AppResources.StringIds.likes_label);
		// Exactly one like takes the singular label, so 1 gives "1 " plus the like label and 2
		// takes the plural label.
		holder.likesView.setText(likes + (likes == 1? " " + likeLabel : " " + likesLabel));
		
		if (likeStatus.isLiked)
			holder.likesView.setTextColor(context.getResources().getColor(AppResources.AppColors.lineup_list_item_liked));
		else
			holder.likesView.setTextColor(context.getResources().getColor(AppResources.AppColors.lineup_list_item_not_liked));


		ImageLoader.loadWithPlaceholder(holder.imageView.getContext(),
				artist.imageUrl,
				holder.imageView,
				AppResources.Drawable2.list_view_default_ic);

		// INVISIBLE keeps the space of the likes text, so rows line up the same way when counts
		// are hidden.
		if (PreferencesManager.getAppPreferences().showLikeCounts())
			holder.likesView.setVisibility(View.VISIBLE);
		else
			holder.likesView.setVisibility(View.INVISIBLE);
		
		if(PreferencesManager.getEventPreferences().isEnabled(artist.getId()))	{		
			holder.alertView.setVisibility(View.VISIBLE);
		} else {
			holder.alertView.setVisibility(View.GONE);
		}
		
		return actionBar;
	}

	/**
	 * Replaces the whole data object, and later getCount and getView calls read the new artist
	 * list.
	 */
	public final void setData(Data freshData) {
		this.data = freshData;
	}


	/**
	 * Cache payload built by the participants fragment: artists sorted by name, and a map from
	 * artist id to that artist's loaded events.
	 */
	static public final class Data implements Cacheable {
		
		public List<Artist> artists = new ArrayList<Artist>();
		public Map<Long, List<Event>> eventsByArtist = new HashMap<Long, List<Event>>();
	}

	/**
	 * Lookups of the four child views are done once per inflated row and kept in the row's tag.
	 */
	static protected final class ViewHolder {

		public ViewHolder(View rowView) {
			imageView = (ImageView) rowView.findViewById(AppResources.Id.lineup_list_item_image);
			nameView = (TextView) rowView.findViewById(AppResources.Id.lineup_list_item_name);
			likesView = (TextView) rowView.findViewById(AppResources.Id.lineup_list_item_likes);
			alertView = (ImageView) rowView.findViewById(AppResources.Id.lineup_list_item_alert_toggle);
		}

		public ImageView imageView;
		public TextView nameView;
		public TextView likesView;
		public ImageView alertView;
	}
}

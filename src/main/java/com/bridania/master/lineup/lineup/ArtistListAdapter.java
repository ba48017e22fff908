/*
 * Binds a list of artists to lineup rows, reusing each row's child views through a holder kept in
 * the row's tag. For each row it sets the name coloured by scheduled state, a like count with a
 * singular or plural label coloured by the stored like status, the artist image with a
 * placeholder, and an alert icon shown only when an alert is saved for that artist. The visibility
 * of the like count follows an app preference, which is read again on every bind.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventAlert;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public final class ArtistListAdapter extends AdapterBase {

	private final LayoutInflater inflater;
	/**
	 * Holds the application context from the constructor, so the adapter keeps no reference to an
	 * activity.
	 */
	private final Context context;

	/**
	 * May be null, and then the adapter reports no rows.
	 */
	List<Artist> artists;
	private String likeLabel;
	private String likesLabel;
	private boolean showNumbers;

	public ArtistListAdapter(Context context, List<Artist> artists) {
		// The inflater is built from the caller's context rather than the application context, so
		// inflated rows keep the caller's theme.
		this.context = context.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
		this.artists = artists;
	}

	@Override
	public int getCount() {
		return artists == null ? 0 : artists.size();
	}

	@Override
	public Object getItem(int position) {
		return artists == null ? null : artists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return artists.get(position).getId();
	}

	@Override
	public View getView(int position, View actionBar, ViewGroup parent) {

		ViewHolder holder;
		if (actionBar == null){
			// Passing no parent means the root layout parameters of the inflated item are not
			// applied from a parent.
			actionBar = inflater.inflate(AppResources.Layout.lineup_list_item, null);
			holder = new ViewHolder(actionBar);
			actionBar.setTag(holder);
		} else
			holder = (ViewHolder) actionBar.getTag();
		
		Artist artist = artists.get(position);
		String artistName = artist.getName();
		
		if(showNumbers){
			String num = (position + 1) + ". ";
			artistName = num + artistName;
		}
		
		holder.nameView.setText(artistName);
		
		// Scheduled artists take the theme's action bar colour for the current context; all others
		// take a fixed resource colour.
		if(artist.isScheduled())			
			holder.nameView.setTextColor(ThemeColors.getActionBarColor(context));
		else
			holder.nameView.setTextColor(context.getResources().getColor(AppResources.AppColors.lineup_list_item_not_scheduled));
		
		long likes = artist.getLikes();

		likeLabel =	context.getString(AppResources.StringIds.like_label);
		likesLabel = context.getString(AppResources.StringIds.likes_label);
		// The singular label is used only for exactly one like, so 1 gives "1 " plus the like
		// label, while 0 or 5 take the plural label.
		holder.likesView.setText(likes + (likes == 1? " " + likeLabel : " " + likesLabel));
		
		// The like status is built fresh for each bind from the artist id.
		ArtistLikes likeStatus = new ArtistLikes(artist.getId());
		
		if(likeStatus.isLiked)
			holder.likesView.setTextColor(context.getResources().getColor(AppResources.AppColors.main_fest_color));
		else
			holder.likesView.setTextColor(context.getResources().getColor(AppResources.AppColors.lineup_list_item_not_liked));
			
		// INVISIBLE keeps the space of the likes text, so row layout stays the same whether or not
		// counts are shown.
		if (PreferencesManager.getAppPreferences().showLikeCounts())
			holder.likesView.setVisibility(View.VISIBLE);
		else
			holder.likesView.setVisibility(View.INVISIBLE);

		ImageLoader.loadWithPlaceholder(holder.imageView.getContext(),
				artist.imageUrl,
				holder.imageView,
				AppResources.Drawable2.list_view_default_ic);
		
		// The alert icon depends only on whether a saved alert loads for this artist id; GONE
		// removes its space.
		if(EventAlert.load(artist.getId()) != null)			
			holder.alertView.setVisibility(View.VISIBLE);
		else
			holder.alertView.setVisibility(View.GONE);
		
		return actionBar;
	}

	private static final class ViewHolder {

		public ImageView imageView;
		public TextView nameView;
		public TextView likesView;		
		public ImageView alertView;

		public ViewHolder(View rowView) {			
			imageView = (ImageView) rowView.findViewById(AppResources.Id.lineup_list_item_image);			
			nameView = (TextView) rowView.findViewById(AppResources.Id.lineup_list_item_name);			
			likesView = (TextView) rowView.findViewById(AppResources.Id.lineup_list_item_likes);			
			alertView = (ImageView) rowView.findViewById(AppResources.Id.lineup_list_item_alert_toggle);			
		}
	}
}

/*
 * Binds a PartnerList to list rows that each show only the partner's image, and records an
 * analytics view event every time a row is bound. Rows are inflated once and then reused through a
 * holder kept in the view tag. Position lookups read the shared list directly, so the list must
 * not shrink while the adapter is showing it.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.Partner;
import com.bridania.master.util.ImageLoader;

public final class PartnersAdapter extends AdapterBase {

	/**
	 * Shared with the fragment that built it; getCount and every position lookup read its partners
	 * list live.
	 */
	protected final PartnerList partnerList;
	protected final LayoutInflater inflater;

	private static final class PartnersViewHolder {

		public final ImageView image;

		public PartnersViewHolder(final View rootView) {
			image = (ImageView) rootView.findViewById(AppResources.Id.partnerview);
		}

	}

	@Override
	public final Object getItem(final int position) {
		return getPartner(position);
	}

	public PartnersAdapter(final Context context, final PartnerList partnerList) {
		inflater = LayoutInflater.from(context);
		this.partnerList = partnerList;
	}

	@Override
	public final int getCount() {
		return partnerList.partners.size();
	}

	public final Partner getPartner(final int position) {
		return partnerList.partners.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		// Row ids are the partner's own id, not the position.
		return getPartner(position).getId();
	}

	@Override
	public final View getView(final int position, View view, final ViewGroup parent) {


		final PartnersViewHolder viewHolder;
		final Partner model = partnerList.partners.get(position);

		if (view == null) {
			view = inflater.inflate(AppResources.Layout.partners_list_item, null);
			viewHolder = new PartnersViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (PartnersViewHolder) view.getTag();
		}

		//Load image
		viewHolder.image.setImageBitmap(null);
		// The image is cleared first so a reused row does not show the previous partner's picture
		// while this one loads.
		ImageLoader.load(viewHolder.image.getContext(), model.imageUrl, viewHolder.image);
		// Fires on every bind, so scrolling a row out and back in, or a notifyDataSetChanged, logs
		// another view for the same partner.
		AnalyticsManagerVersion4.trackEventWithLabel(parent.getContext(), parent.getContext().getResources().getString(AppResources.Strings.analytics_category_partner), parent.getContext().getResources().getString(AppResources.Strings.analytics_action_view), model.name);

		return view;
	}
}

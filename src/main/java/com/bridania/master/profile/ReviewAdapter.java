/*
 * Turns a ProfileReviews object into list rows, one per review. getCount, getItem and getItemId
 * all read the same reviews list. getView inflates a row layout when no recycled view is given,
 * binds the review's title, text, formatted date and rating through a ReviewHolder, and shades
 * rows in alternating grey tones.
 */
package com.bridania.master.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.Review;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ApplicationUtils;

public class ReviewAdapter extends BaseAdapter {
	
	private static final String TAG = ReviewAdapter.class.getSimpleName();
	
	/**
	 * Only the reference is kept, not a copy, so each call reads the list as it is at that moment.
	 */
	private ProfileReviews profile;
	
	public ReviewAdapter(ProfileReviews profile) {
		
		this.profile = profile;
	}

	@Override
	public int getCount() {
		
		return profile.reviews.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getReview(position);
	}
	
	private Review getReview(int position) {
		
		return profile.reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is the review's own id rather than its position.
		return getReview(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflation happens only when the list has no recycled row to reuse; a reused row keeps
		// its earlier layout.
		if(convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(AppResources.Layout.vendor_detail_review_item, null);
		}
		
		// With no profile or an empty list, no row is returned.
		if (profile == null || profile.reviews.size() == 0) return null;
		
		Review review = getReview(position);
		
		// A fresh holder is built on every call and stored as the row's tag, so the four lookups
		// by id run each time.
		ReviewHolder holder = new ReviewHolder(convertView);
		convertView.setTag(holder);
		
		// The title is hidden when it is null or, after trimming, equals "null" in any case; for
		// example, " NULL " hides the title view.
		if (review.getTitle() != null && !review.getTitle().trim().equalsIgnoreCase("null")) {
			holder.titleView.setText(review.getTitle().trim());	
			holder.titleView.setVisibility(View.VISIBLE);
		}
		else { 
			holder.titleView.setVisibility(View.GONE);
		}
		String text = review.getText().trim();		
		holder.textView.setText(text);
		holder.dateView.setText(ApplicationUtils.formatReviewDate(review.getDate()));
		
		
		new StringBuilder("Event ").append(review.getId()).append(" has rating ").append(review.getRating());
		holder.ratingView.setRating(review.getRating());
		
		// Even positions get the lighter grey and odd positions the darker one, so position 3 gets
		// #DCDCDC.
		if((position % 2) == 0) convertView.setBackgroundColor(Color.parseColor("#ECECEC"));
		else convertView.setBackgroundColor(Color.parseColor("#DCDCDC"));

		return convertView;
	}
	
	/**
	 * Finds the title, date, text and star views by id inside one inflated row.
	 */
	private final class ReviewHolder {
		
		public TextView titleView;
		public TextView dateView;
		public TextView textView;
		public RatingHolder ratingView;
		
		public ReviewHolder(View target) {
			
			this.titleView = (TextView)target.findViewById(AppResources.Id.reviewed_title);
			this.dateView = (TextView)target.findViewById(AppResources.Id.reviewed_date);
			this.textView = (TextView)target.findViewById(AppResources.Id.reviewed_text);
			this.ratingView = (RatingHolder)target.findViewById(AppResources.Id.reviewed_stars);
		}
	}
}

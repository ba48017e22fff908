/*
 * Draws a row of star images for a whole-number rating. It inflates either a detail or a list
 * layout into itself, as chosen by a styled attribute. Construction reads the attributes and
 * inflates the child layout. setRating and applyRatingColor then walk the stars, marking the first
 * rating entries filled and the rest empty, and tint them unless applyTint is off.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;

public class RatingHolder extends RelativeLayout {
	/**
	 * Both flags are set once in init from XML attributes; instances built in code, with no
	 * attributes, get the defaults of tint on and list mode.
	 */
	private boolean applyTint;
	private boolean detailMode;

	
	public RatingHolder(Context context) {
		super(context);
		// In a layout editor preview no attributes are read and nothing is inflated.
		if (!isInEditMode()) {
			init(context, null);
		}
	}

	public RatingHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}

	public RatingHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.RatingHolder);
		int N = a.getIndexCount();
		applyTint = true;
		detailMode = false;
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			
			if (attr == AppResources.Styleable.RatingHolder_ratingDetailMode) {
				detailMode = a.getBoolean(AppResources.Styleable.RatingHolder_ratingDetailMode, false);
				
			} else if (attr == AppResources.Styleable.RatingHolder_applyTint) {
				applyTint = a.getBoolean(AppResources.Styleable.RatingHolder_applyTint, true);
				
			}
			
		}
		// The TypedArray must be recycled once read; the layout choice below needs only the stored
		// flag.
		a.recycle();

		if (detailMode) {
			inflater.inflate(AppResources.Layout.rating_holder_detail, this);
		} else {
			inflater.inflate(AppResources.Layout.rating_holder_list, this);
		}
	}
	
	/**
	 * Expects the inflated layout's root as child 0 and counts all of its children, so a child
	 * that is not an image still takes a slot. E.g. rating 3 over five stars fills indexes 0 to 2
	 * and empties 3 and 4, while rating 0 empties all.
	 */
	public void setRating(int rating) {
		ViewGroup ratingHolder = (ViewGroup) this.getChildAt(0);
		
		for (int i = 0; i < ratingHolder.getChildCount(); i++) {
			View child = ratingHolder.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			
			if (child instanceof ImageView) {
				if (i < rating) {
					((ImageView)child).setImageResource(detailMode ? AppResources.Drawable2.rating_full_star_detail : AppResources.Drawable2.rating_full_star_list);
					if (applyTint) {
						((ImageView)child).setColorFilter(PreferencesManager.getAppPreferences().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
					}

				} else {
					((ImageView)child).setImageResource(detailMode ? AppResources.Drawable2.rating_full_star_detail_u : AppResources.Drawable2.rating_full_star_list_u);

					if (applyTint) {
						((ImageView)child).setColorFilter(getResources().getColor(AppResources.AppColors.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
					} else {
						((ImageView)child).setColorFilter(getResources().getColor(AppResources.AppColors.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
					}
				}
				
			}
		}
	}
	
	/**
	 * Works like setRating but on a group the caller passes in, and filled stars take the parsed
	 * ratingColor with SRC_ATOP. Color.parseColor throws IllegalArgumentException for a string it
	 * cannot read.
	 */
	public final void applyRatingColor(int rating, String ratingColor, ViewGroup ratingHolder) {
		
		for (int i = 0; i < ratingHolder.getChildCount(); i++) {
			View child = ratingHolder.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			
			if (child instanceof ImageView) {
				if (i < rating) {
					
					
					((ImageView)child).setImageResource(detailMode ? AppResources.Drawable2.rating_full_star_detail : AppResources.Drawable2.rating_full_star_list);
					if (applyTint) {
						((ImageView)child).setColorFilter(Color.parseColor(ratingColor), PorterDuff.Mode.SRC_ATOP);
					}

				} else {
					((ImageView)child).setImageResource(detailMode ? AppResources.Drawable2.rating_full_star_detail_u : AppResources.Drawable2.rating_full_star_list_u);

					if (applyTint) {
						((ImageView)child).setColorFilter(getResources().getColor(AppResources.AppColors.rating_star_unselected), PorterDuff.Mode.MULTIPLY);
					} else {
						((ImageView)child).setColorFilter(getResources().getColor(AppResources.AppColors.rating_star_unselected_no_tint), PorterDuff.Mode.MULTIPLY);
					}
				}
				
			}
		}
	}
	
}

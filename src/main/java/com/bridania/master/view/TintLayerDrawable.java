/*
 * The constructor applies tintColor at once. On each state change, the filter is worked out again
 * from the full state set, so leaving the pressed, selected or checked states restores tintColor.
 * This only happens because isStateful reports true.
 */
package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one color, and with another while pressed, selected or checked.
 */
public class TintLayerDrawable extends LayerDrawable {

	private final int selectedColor;
	private final int tintColor;
	private final PorterDuff.Mode tintMode;

	public TintLayerDrawable(Drawable[] layers, int selectedColor, int tintColor, PorterDuff.Mode tintMode) {
		super(layers);
		this.selectedColor = selectedColor;
		this.tintColor = tintColor;
		this.tintMode = tintMode;
		setColorFilter(tintColor, tintMode);
	}

	@Override
	public boolean isStateful() {
		// Without true, a view would not pass its drawable state here, and the selected color
		// would never show.
		return true;
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean selected = false;
		for (int state : states) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected || state == android.R.attr.state_checked) {
				selected = true;
			}
		}
		setColorFilter(selected ? selectedColor : tintColor, tintMode);
		super.onStateChange(states);
		// Returning true reports a change, so the drawable is redrawn with the new filter.
		return true;
	}
}

package com.bridania.master.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * Binds a host's onClick to views: the host becomes the click listener of each view given, or of
 * the views found by id under a root view. A view that is missing (null, or an id that the layout
 * does not hold) is skipped.
 */
public final class ClickBinder {

	private ClickBinder() {
	}

	/** Makes the host the click listener of each view. */
	public static void bind(View.OnClickListener host, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(host);
			}
		}
	}

	/** Makes the host the click listener of the first view under root with each id. */
	public static void bind(View.OnClickListener host, View root, int... ids) {
		if (root == null) {
			return;
		}
		for (int id : ids) {
			View view = root.findViewById(id);
			if (view != null) {
				view.setOnClickListener(host);
			}
		}
	}

	/** Makes the host the click listener of every view under root (root included) with the id. */
	public static void bindAllMatching(View.OnClickListener host, View root, int id) {
		if (root == null) {
			return;
		}
		if (root.getId() == id) {
			root.setOnClickListener(host);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindAllMatching(host, group.getChildAt(i), id);
			}
		}
	}
}

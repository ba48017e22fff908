package com.bridania.master.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.onboarding.BaseOnboardingActivity;

/**
 * Base of the app's fragments. It is the click listener of the views it registers (subclasses
 * handle them in onClick and pass the rest to super), finds the listeners its host provides, and
 * sets the host's title.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

	/** Makes this fragment the click listener of the view with each id in its view. */
	protected final void setClickListeners(int... ids) {
		ClickBinder.bind(this, getView(), ids);
	}

	protected final void setOnClickListeners(int... ids) {
		setClickListeners(ids);
	}

	protected final void registerClickListeners(int... ids) {
		setClickListeners(ids);
	}

	/** Makes this fragment the click listener of every view in its view that has the id. */
	protected final void setOnClickListenerForAllMatching(int id) {
		ClickBinder.bindAllMatching(this, getView(), id);
	}

	/**
	 * The listener of the given type that the host provides: the nearest parent fragment that
	 * implements it, else the activity.
	 *
	 * @throws ClassCastException when no host implements it
	 */
	protected final <T> T getCallback(Class<T> type) {
		return findCallback(this, type);
	}

	protected final <T> T getListener(Class<T> type) {
		return getCallback(type);
	}

	static <T> T findCallback(Fragment fragment, Class<T> type) {
		for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
			if (type.isInstance(parent)) {
				return type.cast(parent);
			}
		}

		final FragmentActivity activity = fragment.getActivity();
		if (type.isInstance(activity)) {
			return type.cast(activity);
		}

		throw new ClassCastException(activity + " must implement " + type.getName());
	}

	/** Whether this fragment is a page of the onboarding. */
	public final boolean isOnboarding() {
		return getActivity() instanceof BaseOnboardingActivity;
	}

	/** Sets the title shown in the host's action bar. */
	public void setActionBarTitle(CharSequence title) {
		getActivity().setTitle(title);
	}

	/** Whether the host tracks this fragment's screen when it shows it: when the app names one. */
	public boolean shouldTrackScreenView() {
		return getActivity() != null && AnalyticActivity.hasScreenName(getActivity(), getClass());
	}

	// Hooks that subclasses answer for themselves; nothing in the app reads them.

	public boolean shouldHideMiniPlayer() {
		return false;
	}

	public boolean isLoadingMore() {
		return false;
	}

	public boolean isSearchEnabled() {
		return false;
	}

	public boolean isRefreshEnabled() {
		return false;
	}

	public boolean hasLikeButton() {
		return false;
	}

	public boolean hasShareButton() {
		return false;
	}

	public boolean hasAppClosedBanner() {
		return false;
	}

	public boolean usesDefaultToolbar() {
		return true;
	}

	public boolean isFullWidthHeader() {
		return false;
	}
}

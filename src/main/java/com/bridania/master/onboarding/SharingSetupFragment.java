/*
 * Onboarding screen for turning Facebook login, schedule sharing and location sharing on or off,
 * and for listing friends who share with the user. Each click changes the stored state in
 * FacebookFragment, ScheduleSharing or LocationSharing, and refreshState then redraws the toggles
 * from that stored state. While the user is logged in to Facebook, refreshState registers this
 * fragment with ModelManager under "facebookFriends". As that cache entry, copy builds the friend
 * list, merge chooses whether to rebuild it, and attach hands it to a FriendsAdapter.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSharingHelper;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SharingSetupFragment extends BaseFragment implements Cacheable.CacheEntry {

    /**
     * Request code that onRequestPermissionsResult matches to tell this location prompt apart from
     * other permission results.
     */
    private static final int REQUEST_FINE_LOCATION = 123;

    private View scheduleHolder;
    private View locationHolder;
    private View emptyView;
    private RecyclerView friendsList;
    private FestToggle facebookToggle;
    private FestToggle locationToggle;
    private FestToggle scheduleToggle;
    private TextView locationToggleText;
    private TextView scheduleToggleText;
    private OnboardingNavigator navigator;
    private FacebookFragment facebookFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Host callback used by the continue button; it is fetched at attach time so it is set
        // before any click.
        navigator = getListener(OnboardingNavigator.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.onboarding_sharing_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Friends scroll sideways in one row, without a scroll bar or overscroll glow.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        friendsList = (RecyclerView) view.findViewById(AppResources.Id.onboarding_share_friends_list);
        friendsList.setLayoutManager(layoutManager);
        friendsList.setHorizontalScrollBarEnabled(false);
        friendsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        emptyView = view.findViewById(AppResources.Id.onboarding_share_friends_empty);

        facebookToggle = (FestToggle) view.findViewById(AppResources.Id.onboarding_share_fb_toggle);
        scheduleToggleText = (TextView) view.findViewById(AppResources.Id.onboarding_share_schedule_toggle_text);
        locationToggleText = (TextView) view.findViewById(AppResources.Id.onboarding_share_location_toggle_text);

        scheduleToggle = (FestToggle) view.findViewById(AppResources.Id.onboarding_share_schedule_toggle);
        locationToggle = (FestToggle) view.findViewById(AppResources.Id.onboarding_share_location_toggle);

        scheduleHolder = view.findViewById(AppResources.Id.onboarding_share_schedule_holder);
        locationHolder = view.findViewById(AppResources.Id.onboarding_share_location_holder);
        // Rows for features that are not available are removed from the layout, not just disabled.
        scheduleHolder.setVisibility(ScheduleSharing.isAvailable() ? View.VISIBLE : View.GONE);
        locationHolder.setVisibility(LocationSharing.isAvailable() ? View.VISIBLE : View.GONE);

        // Gets the existing FacebookFragment or adds one; it performs the login for the Facebook
        // toggle.
        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());

        setClickListeners(new int[]{
                AppResources.Id.onboarding_share_setup_continue_btn,
                AppResources.Id.onboarding_share_fb_toggle,
                AppResources.Id.onboarding_share_location_toggle,
                AppResources.Id.onboarding_share_schedule_toggle
        });

        // Runs last because it reads and writes the views looked up above.
        refreshState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Id.onboarding_share_fb_toggle) {

            // No current access token means the user is not logged in, so the toggle starts a
            // login. Otherwise it logs out and redraws at once. The login path does not redraw
            // here; the toggles change when refreshState next runs, for example in onResume.
            if (AccessToken.getCurrentAccessToken() == null) {
                facebookFragment.login();
            } else {
                FacebookFragment.logOut();
                refreshState();
            }

        } else if (v.getId() == AppResources.Id.onboarding_share_schedule_toggle) {
            // Flips the stored flag and lets refreshState set the toggle, so the toggle follows
            // the stored value rather than its own click state.
            ScheduleSharing.setSharing(!ScheduleSharing.isSharing());
            refreshState();

        } else if (v.getId() == AppResources.Id.onboarding_share_location_toggle) {
            // Location sharing changes only once the location permission is held. Without the
            // permission, the system prompt is shown, and the flip happens in
            // onRequestPermissionsResult after a grant.
            if (PermissionUtils.hasLocationPermission(getActivity())) {
                toggleLocationSharing();
            } else if (!PermissionUtils.hasLocationPermission(getActivity())){
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
            }
        } else if (v.getId() == AppResources.Id.onboarding_share_setup_continue_btn) {

            // Each toggle's checked state is logged as an on or off event under the same category,
            // with a label naming the toggle, before the navigator moves on.
            if(facebookToggle.checked) {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_onboarding_share_schedule), getString(AppResources.StringIds.analytics_action_on), getString(AppResources.StringIds.analytics_label_facebook));
            } else {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),getString(AppResources.StringIds.analytics_category_onboarding_share_schedule),getString(AppResources.StringIds.analytics_action_off), getString(AppResources.StringIds.analytics_label_facebook));
            }
            if(scheduleToggle.checked) {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_onboarding_share_schedule), getString(AppResources.StringIds.analytics_action_on), getString(AppResources.StringIds.analytics_label_share_schedule_with_friends));
            } else {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),getString(AppResources.StringIds.analytics_category_onboarding_share_schedule),getString(AppResources.StringIds.analytics_action_off), getString(AppResources.StringIds.analytics_label_share_schedule_with_friends));
            }
            if(locationToggle.checked) {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_onboarding_share_schedule), getString(AppResources.StringIds.analytics_action_on), getString(AppResources.StringIds.analytics_label_share_location_with_friends));
            } else {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),getString(AppResources.StringIds.analytics_category_onboarding_share_schedule),getString(AppResources.StringIds.analytics_action_off), getString(AppResources.StringIds.analytics_label_share_location_with_friends));
            }
            navigator.onContinue();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Used by both the click path and the permission result, so either way the flag flips and the
     * screen redraws the same way.
     */
    private void toggleLocationSharing() {
        LocationSharing.setSharing(!LocationSharing.isSharing());
        refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * Redraws the screen from stored state. The Facebook toggle mirrors the login flag. The
     * schedule and location toggles are enabled only while logged in, and their labels turn grey
     * and italic when logged out. While logged in it shows the friends list and registers for
     * friend data; otherwise it shows the empty view instead.
     */
    private void refreshState() {
    	PreferencesManager.ensureLoaded();
		boolean loggedIn = SocialPreferences.isFacebookLoggedIn();
        facebookToggle.setChecked(loggedIn);

        scheduleToggle.setEnabled(loggedIn);
        locationToggle.setEnabled(loggedIn);

        ScheduleSharing.load();
        scheduleToggle.setChecked(ScheduleSharing.isSharing());

        locationToggle.setChecked(LocationSharing.isSharing());

        if(!loggedIn) {
            scheduleToggleText.setTextColor(getResources().getColor(AppResources.AppColors.divider_bg));
            scheduleToggleText.setTypeface(null, Typeface.ITALIC);

            locationToggleText.setTextColor(getResources().getColor(AppResources.AppColors.divider_bg));
            locationToggleText.setTypeface(null, Typeface.ITALIC);
        } else {
            scheduleToggleText.setTextColor(getResources().getColor(AppResources.AppColors.onboarding_info_text_color));
            scheduleToggleText.setTypeface(null, Typeface.NORMAL);

            locationToggleText.setTextColor(getResources().getColor(AppResources.AppColors.onboarding_info_text_color));
            locationToggleText.setTypeface(null, Typeface.NORMAL);
        }

        PreferencesManager.ensureLoaded();
        if (SocialPreferences.isFacebookLoggedIn()) {
            // Registers this fragment as the cache entry for the "facebookFriends" key; the friend
            // list reaches the screen only through attach.
            ModelManager.getInstance().register("facebookFriends", this);

            friendsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {
            friendsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One row of the friends list. It holds the friend, whether location is shown as shared, and
     * how many of the user's scheduled events the friend also shares, or -1 when no schedule is
     * shared.
     */
    public final class FriendEntry {
        public FacebookFriend friend;
        public boolean sharingLocation;
        public int scheduledCount;

        public FriendEntry(FacebookFriend f, boolean loc, int count) {
            friend = f;
            sharingLocation = loc;
            scheduledCount = count;
        }
    }

    /**
     * Cache payload that copy builds and attach reads.
     */
    public static final class FriendList implements Cacheable {
        List<FriendEntry> friends = new ArrayList<>();
    }


    /**
     * Builds the friend list from scratch, and returns an empty list when the user is not logged
     * in to Facebook. Friends are fetched and sorted by name without regard to case. A friend gets
     * a row only if a location share or a schedule share record exists for them.
     */
    @Override
    public final Cacheable copy() {
        final FriendList list = new FriendList();

        PreferencesManager.ensureLoaded();
        if (SocialPreferences.isFacebookLoggedIn()) {
            List<FacebookFriend> facebookFriends = FacebookSharingHelper.fetchFriends();

            // Names are lowercased with Locale.US so the order stays the same whatever the device
            // language; for example, "alice" sorts before "Bob".
            Collections.sort(facebookFriends, new Comparator() {
                @Override
                public final int compare(final Object o1, final Object o2) {
                    FacebookFriend first = (FacebookFriend) o1;
                    FacebookFriend second = (FacebookFriend) o2;
                    return first.name.toLowerCase(Locale.US).compareTo(second.name.toLowerCase(Locale.US));
                }
            });

            // The user's own scheduled event ids, used to count the overlap with each friend's
            // shared events.
            List<Long> scheduledIds = EventQueries.getScheduledEventIds(DatabaseProvider.getActiveDatabase());

            for (FacebookFriend friend : facebookFriends) {
                boolean sharingLocation = false;
                // -1 means the friend's schedule is not shared
                int scheduledCount = -1;

                // Location is marked as shared only when the feature is available, even if a share
                // record exists.
                if(LocationSharing.isAvailable()) {
                    sharingLocation = LocationSharing.getFriendShare(friend.id) != null;
                }

                ScheduleSharing.load();
                if(ScheduleSharing.isAvailable()) {
                	ScheduleSharing.load();
                	// A friend with a schedule share starts at 0 and gains one for each shared
                	// event id that is also in the user's schedule. For example, shared ids 4, 7,
                	// 9 against scheduled 7, 9, 12 give 2.
                	if (ScheduleSharing.getFriendShare(friend.id) != null) {
                		scheduledCount = 0;
                		ScheduleSharing.load();
                    	for (Long shared : ScheduleSharing.getFriendShare(friend.id).eventIds) {
                    		scheduledCount += scheduledIds.contains(shared) ? 1 : 0;
                    	}
                	}
                }

                // Only friends who share their location or schedule are listed
                if (LocationSharing.getFriendShare(friend.id) == null) {
                    ScheduleSharing.load();
                    if (ScheduleSharing.getFriendShare(friend.id) == null) {
                        continue;
                    }
                }
                // The share records checked just above decide the row, not feature availability. A
                // friend whose only share is for an unavailable feature gets sharingLocation false
                // and a count of -1, and both status lines show blank.
                list.friends.add(new FriendEntry(friend, sharingLocation, scheduledCount));
            }
        }
        return list;
    }

    /**
     * With no existing payload the list is built by copy; an existing payload is returned as it
     * is, without a rebuild.
     */
    @Override
    public final Cacheable merge(final Cacheable cacheable) {
        if (cacheable == null) {
            return copy();
        } else {
            return cacheable;
        }
    }

    @Override
    public final void attach(final Cacheable cacheable) {
        // Expects the FriendList that copy produces; each call replaces the adapter with one over
        // the new list.
        final FriendList list = (FriendList) cacheable;
        friendsList.setAdapter(new FriendsAdapter(getContext(), list.friends));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the view exists, and refreshState needs the views, so it
        // runs only once getView is non-null.
        if(isVisibleToUser && getView() != null) refreshState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                // An empty result array, as when the prompt is dismissed, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationSharing();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}

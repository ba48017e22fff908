/*
 * Shows the signed-in user's Facebook friends with their shared schedules, or a login prompt when
 * Facebook is not logged in. onResume sets which views are visible and, when logged in, requests a
 * load under the key "FriendSchedule" with this fragment as the cache entry. copy and merge build
 * a ScheduleSharingData holding the friend list and those friends' schedules, and attach turns it
 * into a FriendsScheduleAdapter over the event ids that pass the type filter. The filter comes
 * from the fragment arguments and is passed on to the friend detail screen. The share toggle flips
 * the global sharing flag, saves it, refreshes the labels and reloads.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSharingHelper;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class FriendsScheduleSharingFragment extends BaseListFragment implements Cacheable.CacheEntry {

    /**
     * Fetched on the first merge and reused after that; while the fetch returns null it stays
     * null, so each later merge tries again.
     */
    private List<FacebookFriend> friends;

    // view members
    protected FriendsScheduleAdapter scheduleAdapter;

    private View loginView;
    private View emptyView;

    private TextView titleText;
    private TextView emptyText;

    private FestToggle shareToggle;
    private View shareToggleLayout;

    /**
     * Package-private because the item click listener reads its eventIds and filterType to pass
     * the same filter to the friend detail screen.
     */
    EventTypeFilteringManager filterManager;

    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.my_friend_schedule_sharing_new, group, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginView = view.findViewById(AppResources.Id.my_friend_schedule_sharing_me_login_new);
        emptyView = view.findViewById(AppResources.Id.my_friend_schedule_sharing_me_empty_new);

        titleText = (TextView) emptyView.findViewById(AppResources.Id.my_schedule_friends_text);
        emptyText = (TextView) emptyView.findViewById(AppResources.Id.my_schedule_friends_empty_text);

        // Requires fragment arguments; both keys must be present for the filter, and the filter
        // type is later read back through filterType.name().
        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        filterManager = new EventTypeFilteringManager(eventTypeIds, filterType);

        shareToggle = (FestToggle) view.findViewById(AppResources.Id.share_schedule_toggle);
        shareToggleLayout = (LinearLayout) view.findViewById(AppResources.Id.schedule_share_friends_share_toggle);

        setClickListeners(AppResources.Id.my_schedule_fb_button, AppResources.Id.share_schedule_toggle);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferencesManager.getSocialPreferences();
        final boolean isLoggedIn = SocialPreferences.isFacebookLoggedIn();
        // The login view and the empty/toggle views are mutually exclusive: logged in shows the
        // list area and toggle, logged out shows only the login prompt.
        loginView.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        shareToggleLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        refreshShareViews();

        PreferencesManager.getSocialPreferences();
        if (SocialPreferences.isFacebookLoggedIn()) {
            // Data is only requested when logged in, so a logged-out user gets no Facebook friend
            // fetch.
            ModelManager.getInstance().requestLoad("FriendSchedule", this);
        }
        AnalyticsManagerVersion4.trackScreenForClass(getContext(), getClass());
    }

    /**
     * The three views all follow the current sharing flag: on gives the empty-list title with its
     * explanation text, off gives the turn-on prompt with the explanation hidden.
     */
    private void refreshShareViews() {
        shareToggle.setChecked(ScheduleSharing.isSharingEnabled());
        titleText.setText(ScheduleSharing.isSharingEnabled() ? AppResources.StringIds.schedule_friends_empty_title : AppResources.StringIds.schedule_friends_turn_on);
        emptyText.setVisibility(ScheduleSharing.isSharingEnabled() ? View.VISIBLE : View.GONE);
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == AppResources.Id.my_schedule_fb_button) {
            startActivity(SettingsActivity.createFacebookLoginIntent(getActivity()));

        } else if (id == AppResources.Id.share_schedule_toggle) {
            PreferencesManager.getSocialPreferences();
            if (SocialPreferences.isFacebookLoggedIn()) {
                // Flip, then persist, then refresh the views, then reload, so attach sees the new
                // flag and either installs the adapter or clears the list.
                ScheduleSharing.setSharingEnabled(!ScheduleSharing.isSharingEnabled());
                ScheduleSharing.saveSharingState();
                refreshShareViews();

                ModelManager.getInstance().requestLoad("FriendSchedule", this);
            } else {
                Intent login = SettingsActivity.createFacebookLoginIntent(getActivity());
                startActivity(login);
            }

        } else {
            super.onClick(view);
        }
    }

    @Override
    public final Cacheable copy() {
        return merge(null);
    }

    @Override
    public final Cacheable merge(Cacheable cacheable) {
        if (friends == null) {
            friends = FacebookSharingHelper.fetchFriends();
        }

        // Both lists start empty, so when the friend fetch returns null or an empty list the data
        // still holds two empty lists.
        ScheduleSharingData merged = new ScheduleSharingData();
        merged.friends = new ArrayList<FacebookFriend>();
        merged.schedules = new ArrayList<Schedule>();

        if (friends != null && friends.size() > 0) {
            merged.friends = friends;
            merged.schedules = ScheduleSharing.getFriendSchedules(friends);
        }

        return merged;
    }

    @Override
    public final void attach(Cacheable cacheable) {
        // The Cacheable must be the ScheduleSharingData built by merge, or the cast throws.
        ScheduleSharingData scheduleData = (ScheduleSharingData) cacheable;

        // filter the events by the selected types
        List<Long> events = EventQueries.getEventIds(DatabaseProvider.getActiveDatabase());
        List<Long> eventsByType = new ArrayList<>();

        // Without filter ids every event id in the active database is kept. With ids, each event
        // is loaded and kept only if its type passes; for ids [10, 11, 12] where only 11's type is
        // excluded, the list becomes [10, 12]. Events that throw while loading are dropped.
        if (filterManager.hasEventIds()) {
            ModelManager modelManager = ModelManager.getInstance();
            for (Long eventId : events) {
                try {
                    Event event = (Event) modelManager.getModel(Model.ModelType.EVENT, eventId, true);
                    if (filterManager.includesEvent(event.getEventTypeId())) {
                        eventsByType.add(eventId);
                    }
                } catch (Exception e) {
                    // skip events that cannot be loaded
                }
            }
            events = eventsByType;
        }

        scheduleAdapter = new FriendsScheduleAdapter(scheduleData, events);

        // When the fragment is detached the adapter is still built but no listener or adapter is
        // installed.
        if (getActivity() != null) {
            try {
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(getActivity(), MyScheduleSharingFriendActivity.class);
                        intent.putExtra("event_type_filter_ids", filterManager.eventIds);
                        intent.putExtra("event_filter_type", filterManager.filterType.name());

                        // The schedule at the clicked position supplies both the Schedule extra
                        // and the facebookId used to look up the friend's account.
                        intent.putExtra("Schedule", scheduleAdapter.getSchedule(i));
                        intent.putExtra("FacebookAccount", scheduleAdapter.getFacebookAccount(scheduleAdapter.getSchedule(i).facebookId));
                        startActivityForResult(intent, 0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With sharing off the list is cleared with a null adapter, even though friend data
            // was loaded.
            if (ScheduleSharing.isSharingEnabled()) {
                setAdapter(scheduleAdapter);
            } else {
                setAdapter((ListAdapter) null);
            }
        }
    }

    /**
     * Carries merge's result to attach: the friend list and the schedules returned for those
     * friends.
     */
    public static final class ScheduleSharingData implements Cacheable {
        public List<FacebookFriend> friends;
        public List<Schedule> schedules;
    }
}

/*
 * Shows one friend's shared schedule: a header with the friend's profile picture, cover picture
 * and name above that friend's events, each of which opens a detail screen when tapped. onCreate
 * reads the friend id extra and sets the layout. onResume does the rest each time the activity
 * resumes: it resolves the friend from extras or from the stored share schedules, finishes if none
 * is found, builds the header, loads and sorts the events, and binds them through
 * MyScheduleAdapter inside a SectionedAdapter. A global app mode decides which detail activity a
 * tap opens.
 */
package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSharingHelper;
import com.bridania.master.facebook.sharing.ShareData;
import com.bridania.master.facebook.sharing.ShareSchedule;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventTimeRenderer;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {

    protected LayoutInflater inflater;
    protected ListView eventsList;

    static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();
    /**
     * Null when the friend is handed over through the Schedule and FacebookAccount extras instead.
     */
    protected String friendId;
	/**
	 * Set in onResume and kept across resumes. In the id path, a later resume with no match leaves
	 * the earlier value in place.
	 */
	private ShareSchedule selectedFriend;
	private List<Long> eventIds;
	private ImageView coverImage;
	private ImageView profileImage;
    private MyScheduleAdapter adapter = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an "OPEN_FRIEND_BY_ID" string extra, or else the "Schedule" and
        // "FacebookAccount" extras. If the intent carries no extras, getExtras() returns null and
        // this line throws.
        friendId = getIntent().getExtras().getString("OPEN_FRIEND_BY_ID");
        setContentView(AppResources.Layout.my_schedule_share_friend_activity);
        setDrawersEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

		// The whole screen is rebuilt on every resume, not just on creation.
		inflater = LayoutInflater.from(this);
        eventsList = (ListView) findViewById(AppResources.Id.my_schedule_share_friend_events_list);

        // Schedule sharing hands over the friend's schedule and account instead of an id.
        if (friendId == null)
            selectedFriend = new ShareSchedule((Schedule) getIntent().getSerializableExtra("Schedule"), (FacebookFriend) getIntent().getSerializableExtra("FacebookAccount"));
        else
        // If several schedules match friendId, the last one wins. The header and event list below
        // require a match, so without one the screen closes.
        for (ShareSchedule ft : FacebookSharingHelper.loadShareSchedules())
        	if (friendId.equals(ft.friendId))
        			selectedFriend = ft;

        if (selectedFriend == null) {
            finish();
            return;
        }

        // Create header view for friend share
        ShareData shareData = selectedFriend;
        ListView listView = eventsList;
        LinearLayout ll = (LinearLayout) inflater.inflate(AppResources.Layout.my_schedule_share_me_header, null);
        LinearLayout llBtnHolder = (LinearLayout) ll.findViewById(AppResources.Id.my_schedule_friends_btn_holder);
        // The header layout is shared with the user's own header, so its friends buttons are
        // hidden here.
        llBtnHolder.setVisibility(View.GONE);

        FacebookFriend friend = shareData.getFriend();

        //load profile photo
        String profileImageUrl = friend.getProfilePictureUrl(172, 172);
        profileImage = (ImageView) ll.findViewById(AppResources.Id.my_schedule_me_profile_img);
        ImageLoader.load(profileImage.getContext(), profileImageUrl, profileImage);
        

        //load cover photo
        String coverImageUrl = friend.coverUrl;
        coverImage = (ImageView) ll.findViewById(AppResources.Id.my_schedule_me_cover_img);
        ImageLoader.load(coverImage.getContext(), coverImageUrl, coverImage);
        
        TextView name = (TextView) ll.findViewById(AppResources.Id.my_schedule_me_name);
        name.setText(friend.name);

        // onResume runs many times, so the check keeps the list to a single header. Without it,
        // each resume would stack another header.
        if (listView.getHeaderViewsCount() == 0)
            listView.addHeaderView(ll, null, false);

        
        // Load events into adapters
        Database db;
        db = DatabaseProvider.getActiveDatabase();

        ShareSchedule schedule = selectedFriend;
		eventIds = schedule.eventIds;
		
    	 // Grab specified events
        LineupData lineupData = LineupData.load(eventIds, db, true);
        new StringBuilder("Num events:").append(lineupData.events.size());
        
        // Orders events by stage id, for example stage 2 before stage 5. The sort is stable, so
        // events on the same stage keep the order they were loaded in.
        Collections.sort(lineupData.events, new Comparator<Event>() {
   		    public int compare(Event o1, Event o2) {
   		    	return (int) (o1.getStageId() - o2.getStageId());
   		    }
		});
    	
		// No shared schedules are passed, so friend counts come from the stored data.
		adapter = new MyScheduleAdapter(this, lineupData);
        // The id passed in is used as an event id. A failed model lookup is logged and the tap
        // ignored.
        eventsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                long artistId;

				try {
					try {
						Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, id, true);
						artistId = event.getArtistId();
					} catch (Exception e) {
					    Log.e(TAG, "Null model returned", e);
					    return;
					}
				} catch (NullPointerException e) {
				    return;
				}

                Intent intent;
                GlobalPreferences prefs = PreferencesManager.getGlobalPreferences();
                // Tour mode opens the tour event detail. Any other mode opens the artist detail,
                // both given the artist and event ids.
                if (prefs.getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                    intent = TourEventDetailActivity.createIntent(getApplicationContext(), artistId, id);
                    startActivity(intent);
                } else {
                    intent = ArtistDetailActivity.buildIntent(getApplicationContext(), artistId, id);
                    startActivity(intent);
                }
            }
        });

        //Init the sectionedAdapter
        List adapters = new ArrayList<>();
        DaySeparatorAdapter sA = new DaySeparatorAdapter(this);
        EventTimeRenderer tR = new EventTimeRenderer(this);
        adapters.add(sA);
        adapters.add(tR);

        eventsList.setAdapter(new SectionedAdapter(adapter, adapters));
    }
}

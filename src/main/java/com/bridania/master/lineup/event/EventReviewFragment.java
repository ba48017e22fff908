/*
 * Shows an event's name, start date and written reviews, and passes taps on the write-review area
 * to the hosting WriteReviewListener. After the view is created, an EventReviewsTask runs for the
 * event id. When it finishes, the fragment hands itself to ModelManager.load as the cache entry,
 * under the key "EVENT" plus the id. copy reads the reviews from the active database, sorts them
 * and keeps them in reviewData; merge reads them afresh, and attach filters out empty reviews and
 * binds the rest to the list. onResume reattaches the kept reviews.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.Review;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.profile.ProfileReviews;
import com.bridania.master.profile.ReviewAdapter;
import com.bridania.master.util.ApplicationUtils;

import java.util.Collections;
import java.util.Comparator;

/**
 * A fragment to allow the user to view all the reviews for an event
 */
public class EventReviewFragment extends BaseFragment implements Cacheable.CacheEntry {

    private ListView listView;
    private Event event;
    private ProfileReviews reviewData;
    private ReviewAdapter reviewAdapter;

    /**
     * Set in onAttach from getListener; onClick uses it without a null check.
     */
    private EventReviewFragment.WriteReviewListener listener;

    /**
     * Throws on a null event. The event is kept in a field and its id in the arguments, by which a
     * fragment the system recreates (e.g. on rotation) loads the event again.
     */
    public static EventReviewFragment newInstance(Event event) {
        EventReviewFragment fragment = new EventReviewFragment();

        if (event == null) {
            throw new NullPointerException("You must provide a non null event to initialize the EventReviewFragment");
        }

        Bundle args = new Bundle();
        args.putLong("event_id", event.getId());
        fragment.event = event;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getListener(EventReviewFragment.WriteReviewListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.profile_event_review_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fragment the system recreates has only the id in its arguments, so the event is
        // fetched again here.
        if (event == null) {
            event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, getArguments().getLong("event_id"), true);
        }
        listView = (ListView) view.findViewById(AppResources.Id.event_review_list_view);
        ((TextView) view.findViewById(AppResources.Id.event_review_name)).setText(event.getName());
        ((TextView) view.findViewById(AppResources.Id.event_review_date)).setText(ApplicationUtils.formatNewsDate(event.getStartTime()));

        setOnClickListeners(new int[]{
                AppResources.Id.event_review_write_review_container
        });

        // The cache load runs from the task's completion callback, so the reviews it reads are
        // those present after the task has finished.
        ApplicationUtils.executeTask(new EventReviewsTask(new EventReviewsTask.Callback() {
            @Override
            public void onFinished() {
                ModelManager.getInstance().load("EVENT" + event.getId(), EventReviewFragment.this);
            }
        }), event.getId());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (reviewData != null) {
            attach(reviewData);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.Id.event_review_write_review_container) {
            listener.onClickWriteReview(event, event.getId());
        } else {
            super.onClick(view);
        }
    }

    @Override
    public Cacheable copy() {
        final Database db = DatabaseProvider.getActiveDatabase();
        ProfileReviews profileReviews = new ProfileReviews();
        profileReviews.reviews = EventQueries.getEventReviews(db, event.getId());

        // Newest reviews first
        Collections.sort(profileReviews.reviews, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Review review1 = (Review) o1;
                Review review2 = (Review) o2;
                // Descending timestamp order: for timestamps 100 and 250, this returns 150 when o1
                // is the older review, so the review at 250 sorts ahead.
                return (int) (review2.getTimestamp() - review1.getTimestamp());
            }
        });

        // Kept so that onResume can rebind without another load.
        this.reviewData = profileReviews;
        return profileReviews;
    }

    @Override
    public Cacheable merge(Cacheable cacheable) {
        // The reviews just fetched are read again, as the cached entry may be older.
        return copy();
    }

    @Override
    public void attach(Cacheable cacheable) {
        // Results can arrive after the fragment has left its activity; they are ignored then.
        if (getActivity() == null) {
            return;
        }

        ProfileReviews reviewData = (ProfileReviews) cacheable;
        // A null or empty result leaves whatever adapter the list already has.
        if (reviewData != null && !reviewData.reviews.isEmpty()) {
            for (int i = 0; i < reviewData.reviews.size(); i++) {
                // Drops reviews with no text or with the literal text "null"; i-- makes the next
                // pass check the element that slid into index i, so two empty reviews in a row are
                // both removed.
                if (TextUtils.isEmpty(reviewData.reviews.get(i).getText()) || reviewData.reviews.get(i).getText().equalsIgnoreCase("null")) {
                    reviewData.reviews.remove(i);
                    i--;
                }
            }

            // The filtering above works on the list passed in, which, for data from copy, is the
            // same list held in reviewData.
            reviewAdapter = new ReviewAdapter(reviewData);
            listView.setAdapter(reviewAdapter);
        }
    }

    public interface WriteReviewListener {

        void onClickWriteReview(Event event, long eventId);

    }
}

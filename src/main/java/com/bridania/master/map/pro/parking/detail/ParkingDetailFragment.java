/*
 * Shows one parking's profile: a header with its name and address, an About tab with its
 * description and address, and a list of written reviews. After the view is created, the fragment
 * registers itself with ModelManager under the key "POI" plus the parking id. The copy and merge
 * callbacks load the reviews, and attach builds the tabs and content. buildContent iterates
 * reviews, so copy or merge has to run before attach.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.model.Review;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.sharing.ArtistShareHelper;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParkingDetailFragment extends ProfileFragment implements Cacheable.CacheEntry {

    private static final String TAG = ParkingDetailFragment.class.getSimpleName();

    /**
     * Set only by newInstance and read by every later step.
     */
    private ParkingModel parking;
    /**
     * Filled by loadReviews, newest first.
     */
    private List<Review> reviews;

    private ParkingDetailFragment.ParkingDetailListener listener;

    private TextView headerDetails;

    View placeholderView;
    private ProgressDialog progressDialog;
    private String progressMessage;
    private TextView addressView;
    /**
     * Set to true in attach just before buildContent, which builds the About section only when it
     * is true.
     */
    private boolean hasAbout;
    /**
     * Passed to toggleBio and reset by buildContent according to the description type.
     */
    private boolean aboutExpanded = true;

    public static ParkingDetailFragment newInstance(ParkingModel parking) {
        ParkingDetailFragment parkingDetailFragment = new ParkingDetailFragment();
        parkingDetailFragment.parking = parking;
        return parkingDetailFragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Parking";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is fetched on attach, so it is ready before onViewCreated and any click.
        listener = getCallback(ParkingDetailFragment.ParkingDetailListener.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        placeholderView = new View(getActivity());
        progressMessage = getString(AppResources.StringIds.pull_to_refresh_pull_label);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        headerDetails = (TextView) view.findViewById(AppResources.Id.prof_hdr_details);

        // For parking id 17 the key is "POI17"; this fragment then receives the cache callbacks
        // below.
        ModelManager.getInstance().requestEntry("POI" + parking.getId(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            headerDetails.setTextColor(Color.WHITE);
            // addressView stays null until buildContent finds an address, so this line can throw;
            // the catch absorbs it after the header color has already been set.
            addressView.setTextColor(Color.parseColor("#3f3f3f"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.Id.artist_detail_about_read_container) {
            // The current state is passed in, and toggleBio decides what it means.
            toggleBio(aboutExpanded);
        } else if (id == AppResources.Id.artist_detail_about_map_container) {
            double latitude = parking.latitude;
            double longitude = parking.longitude;
            // ParkingDetailActivity opens the map tab with this parking's id.
            listener.showParkingMap();
        } else {
            // Other clicks fall back to ProfileFragment's own handling.
            super.onClick(v);
        }
    }

    @Override
    public final boolean isLikeable() {
        return false;
    }

    @Override
    public final boolean isShareable() {
        return PreferencesManager.getAppPreferences().isParkingSharingEnabled();
    }

    @Override
    public void onClickMap() {
        // The header is tinted before the map tab opens.
        headerDetails.setTextColor(getResources().getColor(AppResources.Colors.profile_header_liked));
        startActivity(new Intent(getActivity(), MapTabActivity.class));
    }

    private void buildContent() {
        String address = "";
        // The string "null" in the data is treated as no address.
        if (parking.address != null && !parking.address.equals("null")) {
            address = parking.address;
        }
        buildHeader(parking.getName(), address, null);

        if (hasAbout) {
            LinearLayout aboutLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(AppResources.Layout.profile_detail_about, null);
            ClickBinder.bind(this, aboutLayout,
                    new int[]{AppResources.Id.artist_detail_about_read_container,
                            AppResources.Id.artist_detail_about_map_container,
                            AppResources.Id.artist_detail_about_facebook_container});

            ProfileFragment.AboutViews views = new ProfileFragment.AboutViews(aboutLayout);

            // The description must be non-null, since equalsIgnoreCase is called on it.
            String about = parking.description;

            // HTML descriptions are shown in the web view with dark text
            if (!about.equalsIgnoreCase("") && about.charAt(0) == '<') {
                // Only this exact font tag is changed, so white text becomes dark; any other color
                // markup is left as it is.
                about = about.replace("<font color=\"white\">", "<font color=\"black\">");
                views.webView.loadDataWithBaseURL(null, about, "text/html", "UTF-8", null);
                aboutExpanded = false;
            } else if (!about.equalsIgnoreCase("") && about.charAt(0) != '<') {
                views.poiContainer.setVisibility(View.VISIBLE);
                views.poiText.setText(parking.description);
                aboutExpanded = false;
                views.readContainer.setVisibility(View.GONE);
            } else {
                // An empty description shows the empty placeholder and leaves aboutExpanded true.
                aboutExpanded = true;
                views.readContainer.setVisibility(View.GONE);
                views.emptyContainer.setVisibility(View.VISIBLE);
            }

            // addressView is assigned only here, which onResume relies on.
            if (parking.address != null && !parking.address.equals("") && !parking.address.equals("null")) {
                views.mapContainer.setVisibility(View.VISIBLE);
                views.mapText.setText(parking.address);
                addressView = views.mapText;
            }

            // The social and media rows of the shared about layout are hidden for parkings.
            views.soundcloudContainer.setVisibility(View.GONE);
            views.twitterContainer.setVisibility(View.GONE);
            views.websiteContainer.setVisibility(View.GONE);
            views.facebookContainer.setVisibility(View.GONE);
            views.videoContainer.setVisibility(View.GONE);
            views.instagramContainer.setVisibility(View.GONE);

            addAboutView(aboutLayout);
            merge(views);
        }

        ViewGroup reviewLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                AppResources.Layout.profile_detail_review, null);

        int count = 0;
        for (Review review : reviews) {
            // Reviews whose text is null, empty or the string "null" are skipped.
            if (review.getText() != null && !review.getText().equalsIgnoreCase("")
                    && !review.getText().equalsIgnoreCase("null")) {
                RelativeLayout reviewContainer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        AppResources.Layout.vendor_detail_review_item, null);
                ReviewHolder holder = new ReviewHolder(reviewContainer);
                reviewContainer.setTag(holder);

                // A title that trims to "null" hides the title view; any other title is shown
                // trimmed.
                if (review.getTitle() != null && !review.getTitle().trim().equalsIgnoreCase("null")) {
                    holder.titleView.setText(review.getTitle().trim());
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }

                holder.textView.setText(review.getText().trim());
                holder.dateView.setText(ApplicationUtils.formatReviewDate(review.getTimestamp()));
                holder.ratingBar.setRating(review.getRating());

                // alternate row backgrounds
                if (count % 2 == 0) {
                    reviewContainer.setBackgroundColor(Color.parseColor("#C7CACC"));
                } else {
                    reviewContainer.setBackgroundColor(Color.parseColor("#D2D5D6"));
                }

                reviewLayout.addView(reviewContainer);
                // count advances only for shown reviews, so the first shown row is #C7CACC, the
                // second #D2D5D6, and the third #C7CACC again, whatever was skipped in between.
                count++;
            }

        }

        // The review section is added even when no review qualifies.
        addReviewView(reviewLayout);
    }

    /**
     * Loads the reviews and returns null instead of a copy.
     */
    @Override
    public final Cacheable copy() {
        loadReviews();
        return null;
    }

    /**
     * Reloads the reviews and returns the incoming entry unchanged.
     */
    @Override
    public final Cacheable merge(Cacheable cacheEntry) {
        loadReviews();
        return cacheEntry;
    }

    /**
     * Runs only while the fragment has an activity. It builds a single About tab sorted by the
     * PARKING_ABOUT order and opens the tab named by parking_detail_opening_tab. It then builds
     * the content and updates the minimum height.
     */
    @Override
    public final void attach(Cacheable cacheEntry) {
        if (getActivity() != null) {
            List<ProfileFragment.SortEntry> sortedTabs = new ArrayList<>();
            sortedTabs.add(new ProfileFragment.SortEntry(aboutLabel, getSortOrder(AppPreferences.ProfileTab.PARKING_ABOUT)));
            hasAbout = true;

            sortEntries(sortedTabs);

            ArrayList<String> tabLabels = new ArrayList<>();
            for (ProfileFragment.SortEntry entry : sortedTabs) {
                tabLabels.add(entry.label);
            }
            populateTabs(tabLabels);
            showTab(getString(AppResources.StringIds.parking_detail_opening_tab));

            buildContent();
            EventQueries.loadParkingGroup(DatabaseProvider.getActiveDatabase(), parking.groupId);
            updateMinHeight();
        }
    }

    /**
     * Reads the reviews for this parking id from the active database and sorts them by timestamp,
     * descending.
     */
    private void loadReviews() {
        reviews = EventQueries.getReviews(DatabaseProvider.getActiveDatabase(), parking.getId());

        new StringBuilder("Vendor with ID = ").append(parking.getId()).append(" has ").append(reviews);

        // newest reviews first
        Collections.sort(reviews, new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                Review f1 = (Review) o1;
                Review f2 = (Review) o2;
                // For timestamps 200 and 100 the result is -1, so 200 comes first;
                // Collections.sort is stable, so reviews with equal timestamps keep their database
                // order.
                return (f1.getTimestamp() < f2.getTimestamp()) ? 1 : (f1.getTimestamp() > f2.getTimestamp()) ? -1 : 0;
            }
        });
    }

    /**
     * Shares the parking and logs an analytics event labelled with its name.
     */
    @Override
    public void onClickShare() {
        ArtistShareHelper helper = new ArtistShareHelper(getActivity());
        helper.share(parking);
        AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_parking_sharing), getString(AppResources.StringIds.analytics_action_native_share), parking.getName());
    }

    /**
     * Callbacks the hosting activity provides; ParkingDetailActivity is the implementation here.
     */
    public interface ParkingDetailListener {
        void showParkingMap();

        void onClickMap();

        void onClickWriteReview(long vendorId);
    }

    /**
     * Holds the views of one review row and is stored as that row's tag.
     */
    private static final class ReviewHolder {
        public final TextView titleView;
        public final TextView dateView;
        public final TextView textView;
        public final RatingHolder ratingBar;

        public ReviewHolder(View reviewLayout) {
            titleView = (TextView) reviewLayout.findViewById(AppResources.Id.reviewed_title);
            dateView = (TextView) reviewLayout.findViewById(AppResources.Id.reviewed_date);
            textView = (TextView) reviewLayout.findViewById(AppResources.Id.reviewed_text);
            ratingBar = (RatingHolder) reviewLayout.findViewById(AppResources.Id.reviewed_stars);
        }
    }
}

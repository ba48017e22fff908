/*
 * Builds the detail screen for a retail point of interest on top of the shared profile layout that
 * ProfileFragment provides: a header, sorted tabs for menu, about and reviews, an about section
 * with description, address and links, a list of menu item rows, and written reviews. A factory
 * sets the POI, review configuration and menu flags, and onAttach resolves the host listener.
 * onViewCreated then starts an asynchronous review fetch and builds the rest of the screen. When
 * the fetch finishes, populateReviews adds the reviews and sets up the add-to-menu button. Clicks
 * from every bound view arrive in onClick, which dispatches by view id and forwards unknown ids to
 * the superclass.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.model.PoiAddress;
import com.bridania.master.model.Review;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.MenuItemAdapter;
import com.bridania.master.retail.PoiHolder;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.ReviewsFetchTask;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.saves.PoiSave;
import com.bridania.master.sharing.ArtistShareHelper;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Retail POI Detail screen
 */
public class POIDetailFragment extends ProfileFragment{
    private static final String TAG = POIDetailFragment.class.getSimpleName();
    /**
     * Set only by the factory methods, and dereferenced without null checks in onViewCreated and
     * the click handlers, so the fragment has to be created through newInstance or
     * newInstanceWithFlags.
     */
    POI poi;
    /**
     * Decides whether populateReviews shows the add-to-menu button or hides it with GONE.
     */
    private boolean vendorsMenuEnabled;
    /**
     * True when the database holds at least one menu item id for this POI; it decides the menu
     * tab, the opening tab label and whether addMenuItems runs.
     */
    private boolean hasMenu;
    /**
     * Passed to MenuItemAdapter when the menu rows are built.
     */
    private boolean myMenuEnabled;
    /**
     * Filled by the review fetch callback and sorted newest first before populateReviews walks it.
     */
    List<Review> vendorReviews;
    /**
     * The host, resolved in onAttach; it receives map, link and handle clicks.
     */
    private PoiActionListener listener;
    private ProgressDialog loadingDialog;
    private String loadingMessage;
    /**
     * Its isReviewable flag gates the review tab, the write-review container and the handling of
     * fetched reviews.
     */
    private MapPinType reviewConfig;
    /**
     * Set by setupTabs; the about and review sections are only built once it is true.
     */
    private boolean tabsAdded;
    /**
     * Starts true and is cleared once a description, handle, facebook or instagram value is shown;
     * onClick passes it to toggleBio.
     */
    private boolean aboutEmpty = true;
    /**
     * These three views are looked up in populateReviews, and the add-to-menu click branch in
     * onClick writes to them, so they are only assigned once the review fetch has completed.
     */
    private LinearLayout addToMenuContainer;
    private FestImageView addToMenuIcon;
    private FestTextView addToMenuText;
    private TextView detailsHeader, titleView;
    /**
     * Menu item ids read in onViewCreated and reused by addMenuItems, so the database is only
     * queried once.
     */
    private List<Long> menuPinIds;

    /**
     * Reads both menu flags from the app preferences, while newInstanceWithFlags takes them from
     * the caller instead.
     */
    public static POIDetailFragment newInstance(POI poi, MapPinType reviewConfig){

        POIDetailFragment f = new POIDetailFragment();
        f.poi=poi;
        f.reviewConfig = reviewConfig;
        f.vendorsMenuEnabled = PreferencesManager.getAppPreferences().getBoolean(R.bool.AP_MY_MENU_VENDORS_ENABLED);
        f.myMenuEnabled = PreferencesManager.getAppPreferences().getBoolean(R.bool.AP_MY_MENU_ENABLED);

        return f;
    }

    public static POIDetailFragment newInstanceWithFlags(POI poi, MapPinType reviewConfig, boolean myMenuEnabled, boolean vendorsMenuEnabled){

        POIDetailFragment f = new POIDetailFragment();
        f.poi=poi;
        f.reviewConfig = reviewConfig;
        f.myMenuEnabled = myMenuEnabled;
        f.vendorsMenuEnabled = vendorsMenuEnabled;
        return f;
    }


    @Override
    public final String getAnalyticsLabel() {
        return "POI";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getCallback resolves the host as a PoiActionListener; onClick and onOptionsItemSelected
        // call it without null checks.
        listener = getCallback(PoiActionListener.class);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Records the screen with the POI name as its detail.
        AnalyticsManagerVersion4.trackScreenDetail(getActivity(), getString(R.string.analytics_screen_poi_detail), poi.getName());

        loadingMessage = getString(R.string.pull_to_refresh_pull_label);
        // The dialog is indeterminate and cannot be dismissed by the user.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(loadingMessage);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);

        detailsHeader = (TextView) view.findViewById(R.id.prof_hdr_details);

        new StringBuilder("Executing review fetcher with id = ").append(poi.getId());

        // Runs when the fetch task completes. It does nothing unless the POI is reviewable.
        // Otherwise it reloads this POI's reviews from the active database, sorts them, and
        // populates the view only while the fragment is still attached, because populateReviews
        // inflates and looks up views through the activity.
        ReviewsFetchTask.ReviewsCallback vendorReviewFetcher = new ReviewsFetchTask.ReviewsCallback() {
            @Override
            public void onComplete() {
                Log.e("VendorReview", "Retrieved vendor reviews");
                if (reviewConfig.isReviewable) {

                    vendorReviews = EventQueries.getVendorReviews(DatabaseProvider.getActiveDatabase(), poi.getId());
                    new StringBuilder("Vendor with ID = ").append(poi.getId()).append(" has ").append(vendorReviews);
                    // Newest reviews first
                    Collections.sort(vendorReviews, new Comparator<Review>() {
                        // Orders by timestamp descending through explicit comparisons, which
                        // avoids narrowing a long difference to an int. For timestamps 100 and 200
                        // it returns 1, so the review at 200 sorts first.
                        public int compare(Review o1, Review o2) {
                            if (o1.getTimestamp() < o2.getTimestamp())
                                return 1;
                            else if (o1.getTimestamp() > o2.getTimestamp())
                                return -1;
                            else
                                return 0;
                        }
                    });
                    if (getActivity() != null) {
                        populateReviews();
                    }
                }
            }
        };

        // The POI id is the task's only argument; the callback above runs once the task finishes.
        ApplicationUtils.executeTask(
                new ReviewsFetchTask(vendorReviewFetcher)
                , new Long[]{poi.getId()});

        // The whole layout build is skipped if the fragment is already detached.
        if (getActivity() != null) {

            // Makes the activity call onCreateOptionsMenu again, now that poi is set.
            getActivity().supportInvalidateOptionsMenu();

            // Has to run before setupTabs, because hasMenu decides whether the menu tab exists and
            // which opening tab label is shown.
            menuPinIds = EventQueries.getMenuItemIds(DatabaseProvider.getActiveDatabase(), poi.getId());

            if (menuPinIds.size() > 0)
                hasMenu = true;

            setupTabs();

            boolean showMyMenuTabText = hasMenu;
            if(showMyMenuTabText)
                showTab(getString(R.string.poi_detail_opening_tab_with_menu));
            else
                showTab(getString(R.string.poi_detail_opening_tab));

            boolean headerReviewsEnabled = PreferencesManager
                    .getGlobalPreferences()
                    .getBoolean(R.bool.GP_RETAIL_HEADER_REVIEWS_ENABLED);

            // The rating header needs both the global preference and a reviewable POI. The average
            // is rounded with Math.round, so 3.5 becomes 4 and 3.4 becomes 3.
            if(headerReviewsEnabled && reviewConfig.isReviewable){
                showHeaderRating(poi.getName(), (int)Math.round(poi.averageRating), poi.reviewCount);
            }
            else{
                // The fallback header shows the name and common location, without a rating.
                buildHeader(poi.getName(), poi.getCommonLocation(), null);
            }

            // The default header background stands in until the large image loads, and stays if it
            // does not.
            ImageLoader.loadWithPlaceholder(
                    getActivity(),
                    poi.getBigImageUrl(),
                    headerImage,
                    R.drawable.profile_default_header_bg
            );

            // The review and about sections are only added while the inherited about container is
            // still empty, which keeps a second pass from adding them twice.
            if (tabsAdded && aboutContainer.getChildCount() == 0) {

                if (reviewConfig.isReviewable) {

                    ViewGroup reviewContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                            R.layout.profile_detail_review, null);

                    // Routes clicks on the write-review and add-to-menu controls to this
                    // fragment's onClick.
                    ClickBinder.bind(this, reviewContainer, new int[]{
                            R.id.artist_detail_review_website_container,
                            R.id.poi_detail_add_to_menu,
                    });

                    addReviewView(reviewContainer);
                }

                if (tabsAdded) {
                    addAboutSection();
                }
            }

            // Menu rows are only built when at least one menu item id was found.
            if (hasMenu) {
                addMenuItems();
            }

            updateMinHeight();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // An exception from either color change is printed and ignored, so the resume goes on.
        try{
            detailsHeader.setTextColor(Color.WHITE);
            titleView.setTextColor(Color.parseColor("#3f3f3f"));
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The map action is only inflated when some configuration is of type ProFest or ProPath
        // and the POI has nonzero latitude and longitude. The loop stops at the first matching
        // configuration, whatever the coordinate check gives. For example, latitude 0 with
        // longitude 12 gives no map action.
        if(poi != null) {

            for (MapConfiguration config : MapConfiguration.DAO.getAllConfigurations()) {
                if (MapConfiguration.ConfigurationType.fromValue(config.typeKey) == MapConfiguration.ConfigurationType.ProFest
                        || MapConfiguration.ConfigurationType.fromValue(config.typeKey) == MapConfiguration.ConfigurationType.ProPath) {

                    if (poi.latitude != 0 && poi.longitude != 0) {
                        inflater.inflate(R.menu.poi_detail_menu, menu);
                    }

                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Forwards the POI id and coordinates to the host, which handles the map action.
        if (item.getItemId() == R.id.menu_map) {
            listener.onClickMap(poi.getId(), poi.latitude, poi.longitude);
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    public final boolean isSchedulable() {
        return false;
    }

    @Override
    public final boolean isShareable() {
        // Sharing follows the app preference; scheduling and liking are always off for POIs.
        return PreferencesManager.getAppPreferences().isShareEnabled();
    }

    @Override
    public final boolean isLikeable(){
        return false;
    }

    @Override
    public void onClick(View view) {
        
        // Dispatches by view id. Ids that no branch handles fall through to the superclass.
        int id = view.getId();

        if (id == R.id.artist_detail_about_address_container) {

            listener.onClickMap(poi.getId(), poi.latitude, poi.longitude);

        }else if (id == R.id.artist_detail_about_read_container) {

            toggleBio(aboutEmpty);

        }else if (id == R.id.artist_detail_about_twitter_container) {

            AnalyticsManagerVersion4.trackEventWithLabel(
                    getActivity(),
                    getString(R.string.analytics_category_artist_social),
                    poi.getName(),
                    "Twitter");
            // The tag holds the handle without its leading @, as set in addAboutSection.
            listener.onClickTwitter((String) view.getTag());

        }else if (id == R.id.artist_detail_about_website_container
                || id == R.id.artist_detail_about_facebook_container
                || id == R.id.artist_detail_about_instagram_container){

            // Each of the three link containers logs its own label, and all of them pass their tag
            // to onClickLink.
            if(id == R.id.artist_detail_about_website_container){
                AnalyticsManagerVersion4.trackEventWithLabel(
                        getActivity(),
                        getString(R.string.analytics_category_artist_social),
                        poi.getName(),
                        "Website");
            }
            if(id == R.id.artist_detail_about_facebook_container){
                AnalyticsManagerVersion4.trackEventWithLabel(
                        getActivity(),
                        getString(R.string.analytics_category_artist_social),
                        poi.getName(),
                        "Facebook");
            }
            if(id == R.id.artist_detail_about_instagram_container){
                AnalyticsManagerVersion4.trackEventWithLabel(
                        getActivity(),
                        getString(R.string.analytics_category_artist_social),
                        poi.getName(),
                        "Instagram");
            }

            listener.onClickLink((String) view.getTag());

        }else if(id == R.id.artist_detail_review_website_container){
            onClickWriteReview();
        }else if (id == R.id.poi_detail_add_to_menu){
            //Show the saved note, or else toggle the POI on the user's menu
            PoiSave ps = new PoiSave(poi.getId());

            // When the user has saved a note for this POI, the button opens the note instead of
            // toggling menu membership.
            if(ps.hasNote()){
                ViewMyReviewDialog.newInstance(poi.getId(), Model.ModelType.POI).show(getFragmentManager(), null);
            }else{

                // Flips menu membership and writes the whole row, with booleans stored as 1 or 0.
                // The dirty and tried flags are written back as they were loaded. The row is
                // updated if this id is already saved, and inserted with its MapPinId otherwise.
                ps.isUserMenu = !ps.isUserMenu;

                ContentValues values = new ContentValues();

                values.put("IsDirty", ps.isDirty ? 1 : 0);
                values.put("IsUserMenu", ps.isUserMenu ? 1 : 0);
                values.put("IsTried", ps.isTried ? 1 : 0);

                if(PoiSave.getAllIds(ps.database).contains(ps.mapPinId)){
                    ps.database.update("POISaves", values, "MapPinId=" + ps.mapPinId);
                }
                else{
                    values.put("MapPinId", ps.mapPinId);
                    ps.database.insert("POISaves", values);
                }

                // Updates the button to match the new state: remove with a minus icon once on the
                // menu, add with a plus icon when not.
                if(ps.isUserMenu){
                    addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                    addToMenuIcon.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(R.drawable.minus_ic_small);
                }else{
                    addToMenuText.setText(R.string.my_menu_add_btn_txt);
                    addToMenuContainer.setVisibility(View.VISIBLE);
                    addToMenuIcon.setImageResource(R.drawable.plus_ic_small);
                }
            }

        }else{
            super.onClick(view);
        }
    }

    public void onClickWriteReview(){
        // Opens the review dialog for this POI's id and name.
        ReviewPOIDialogFragment.newInstance(
                poi.getId(),
                poi.getName()
        ).show(getFragmentManager(), null);
    }

    /**
     * Holds the view lookups for one review row; populateReviews stores it as that row's tag.
     */
    private static final class ReviewHolder {

        public final TextView titleView;
        public final TextView dateView;
        public final TextView textView;
        public final RatingHolder starsView;

        public ReviewHolder(View parent) {

            titleView = (TextView) parent.findViewById(R.id.reviewed_title);
            dateView = (TextView) parent.findViewById(R.id.reviewed_date);
            textView = (TextView) parent.findViewById(R.id.reviewed_text);
            starsView = (RatingHolder) parent.findViewById(R.id.reviewed_stars);

        }
    }

    /**
     * Builds up to three tab entries, each with a sort order from the profile tab preferences.
     * Menu is added only when hasMenu is true, about always, and reviews only when reviewable. The
     * entries are then sorted and only their labels are passed on. For example, with no menu and a
     * reviewable POI there are two tabs, about and reviews, ordered by their preference values.
     */
    private void setupTabs(){

        boolean menuEnabled = hasMenu;

        ArrayList<SortEntry> entries = new ArrayList<SortEntry>();
        if (menuEnabled) {
            entries.add(
                    new SortEntry(
                            menuLabel,
                            getSortOrder(AppPreferences.ProfileTab.POI_MENU)
                    )
            );
        }

        entries.add(
                new SortEntry(
                        aboutLabel,
                        getSortOrder(AppPreferences.ProfileTab.POI_ABOUT)
                )
        );

        tabsAdded = true;

        if (reviewConfig.isReviewable) {
            entries.add(
                    new SortEntry(
                            reviewLabel,
                            getSortOrder(AppPreferences.ProfileTab.POI_REVIEW)
                    )
            );
        }

        sortEntries(entries);

        ArrayList<String> tabs = new ArrayList<>();

        for (SortEntry entry : entries) {
            tabs.add(entry.label);
        }

        populateTabs(tabs);
    }
    
    private void addAboutSection() {
        // The favorite toggle is only added when the global preference enables it, and it comes
        // before the about layout.
        if(PreferencesManager.getGlobalPreferences().getBoolean(R.bool.POI_FAVORITING_ENABLED)){
            ViewGroup favoriteContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    R.layout.profile_detail_favorite, null);

            final LinearLayout favoriteLayout = (LinearLayout) favoriteContainer.findViewById(
                    R.id.poi_favorite_website_container);

            final FestImageView selectionIc = (FestImageView) favoriteContainer.findViewById(
                    R.id.favorite_button_ic);

            final FestTextView favoriteLabel = (FestTextView) favoriteContainer.findViewById(
                    R.id.favorite_button_text);

            // The initial look matches poi.favorited: a tinted background, a check icon and the
            // added label.
            if (poi.favorited) {
                favoriteLayout.getBackground().setColorFilter(
                        ContextCompat.getColor(
                                getContext(),
                                R.color.rating_star_unselected_no_tint
                        ),
                        PorterDuff.Mode.SRC_ATOP);

                selectionIc.setImageResource(R.drawable.event_detail_check_ic);

                favoriteLabel.setText(getResources().getText(R.string.poi_favorite_added));
            }

            // Each click flips poi.favorited and swaps the tint, icon and label between the added
            // and add states.
            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!poi.favorited) {

                        poi.setFavorited(true);

                        favoriteLayout.getBackground().setColorFilter(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.rating_star_unselected_no_tint
                                ),
                                PorterDuff.Mode.SRC_ATOP);

                        selectionIc.setImageResource(R.drawable.event_detail_check_ic);

                        favoriteLabel.setText(getResources().getText(R.string.poi_favorite_added));

                    } else {

                        poi.setFavorited(false);

                        favoriteLayout.getBackground().setColorFilter(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.main_fest_color
                                ),
                                PorterDuff.Mode.SRC_ATOP);

                        selectionIc.setImageResource(R.drawable.event_detail_plus_ic);

                        favoriteLabel.setText(getResources().getText(R.string.poi_favorite_add));

                    }
                }
            });

            addAboutView(favoriteContainer);
        }

        LinearLayout aboutContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.profile_detail_about, null);

        AboutViews aboutViews = new AboutViews(aboutContainer);

        // Routes clicks on the link, read-more and address containers to this fragment's onClick.
        ClickBinder.bind(this, new View[]{
                aboutViews.websiteContainer,
                aboutViews.readContainer,
                aboutViews.twitterContainer,
                aboutViews.addressContainer,
                aboutViews.facebookContainer,
                aboutViews.instagramContainer
        });

        boolean show_subtypes = PreferencesManager.getAppPreferences().getBoolean(R.bool.AP_POI_DETAIL_ABOUT_SHOW_SUBTYPES);
        boolean can_show_subtypes = !poi.getSubTypeNames().isEmpty();

        // Subtype names are only shown when the preference allows it and the POI has at least one.
        if (can_show_subtypes && show_subtypes) {
            aboutContainer.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.VISIBLE);
            TextView tv = (TextView) aboutContainer.findViewById(R.id.poi_detail_about_types_text);
            tv.setText(poi.getSubTypeNames());
        }else{
            aboutContainer.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.GONE);
        }

        String sanitizedDescription;

        String description = poi.description;

        // A null, empty or single-space description shows the default text and leaves aboutEmpty
        // true.
        if (description == null || description.equals("") || description.equals(" ")) {

            String defaultBio = getString(R.string.profile_no_description);

            aboutViews.webView.loadDataWithBaseURL(
                    null,
                    defaultBio,
                    "text/html",
                    "UTF-8",
                    null
            );

        } else {

            // Replace white font color with black
            description = description.replace("<font color=\"white\">", "<font color=\"black\">");

            // The sanitized HTML is given an XML declaration and loaded as UTF-8 with no base URL.
            sanitizedDescription = ApplicationUtils.sanitizeHtml(description);

            StringBuilder header = new StringBuilder();


            header.append(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
            ).append(sanitizedDescription);

            String html = header.toString();

            aboutViews.webView.loadDataWithBaseURL(
                    null,
                    html,
                    "text/html",
                    "UTF-8",
                    null
            );

            aboutEmpty = false;
        }

        PoiAddress pm = EventQueries.getAddress(DatabaseProvider.getActiveDatabase(), poi.getId());

        // The address starts hidden. Only the first configuration that is not SimpleFest is
        // checked, and the address is shown there if one exists for this POI. With name N, street
        // A, city B and state C the text is "N", a newline, then "A, B, C"; without a name only
        // the second line appears.
        aboutViews.addressContainer.setVisibility(View.GONE);

        for (MapConfiguration config : MapConfiguration.DAO.getAllConfigurations()) {
            if (MapConfiguration.ConfigurationType.fromValue(config.typeKey) != MapConfiguration.ConfigurationType.SimpleFest) {

                if(pm != null) {
                    aboutViews.addressContainer.setVisibility(View.VISIBLE);

                    String formattedAddress = "";

                    if (pm.name != null) {
                        formattedAddress = "" + pm.name + "\n";
                    }

                    formattedAddress += "" + pm.street + ", " + pm.city + ", " + pm.state;

                    aboutViews.addressText.setText(formattedAddress);
                }

                break;
            }
        }

        aboutViews.mapContainer.setVisibility(View.GONE);
        // A missing or empty website hides its row; otherwise the URL goes in the tag for onClick.
        boolean websiteLinkValid = poi.website != null && poi.website.length() > 0;

        if (websiteLinkValid) {
            aboutViews.websiteContainer.setTag(poi.website);
        } else {
            aboutViews.websiteContainer.setVisibility(View.GONE);
        }

        boolean twitterExists = poi.twitterHandle != null && poi.twitterHandle.length() > 0;

        if (twitterExists) {
            String twitterHandle = poi.twitterHandle != null ? poi.twitterHandle : "";
            // One leading @ is stripped, so "@shop" is stored in the tag as "shop" and shown as
            // "@shop".
            if (twitterHandle.startsWith("@")) {
                twitterHandle = twitterHandle.substring(1);
            }
            aboutViews.twitterContainer.setTag(twitterHandle);
            aboutViews.twitterText.setText("@" + twitterHandle);
            aboutEmpty = false;
        } else {
            aboutViews.twitterContainer.setVisibility(View.GONE);
        }

        aboutViews.soundcloudContainer.setVisibility(View.GONE);

        boolean facebookExists = poi.facebook != null && poi.facebook.length() > 0;

        if (facebookExists) {
            final String facebook = poi.facebook != null ? poi.facebook : "";
            aboutViews.facebookContainer.setTag(facebook);
            aboutEmpty = false;
        } else {
            aboutViews.facebookContainer.setVisibility(View.GONE);
        }

        boolean hide_instagram = PreferencesManager.getAppPreferences().getBoolean(R.bool.AP_POI_HIDE_INSTAGRAM);

        // Instagram is also hidden when the app preference asks for it, even if a value exists.
        boolean instagramExists = poi.instagram != null && poi.instagram.length() > 0 && !hide_instagram;

        if (instagramExists) {
            final String instagram = poi.instagram != null ? poi.instagram : "";
            aboutViews.instagramContainer.setTag(instagram);
            aboutEmpty = false;
        } else {
            aboutViews.instagramContainer.setVisibility(View.GONE);
        }

        aboutViews.videoContainer.setVisibility(View.GONE);
        aboutViews.spotifyContainer.setVisibility(View.GONE);

        // Adds the about layout to the about tab and hands its views to the superclass.
        this.addAboutView(aboutContainer);
        this.merge(aboutViews);
    }

    private void addMenuItems() {
        List<Long> mapPinIds = menuPinIds;
        // Loads the pins for the ids found in onViewCreated, which are the rows the adapter will
        // show.
        PoiHolder menuItems = PoiHolder.fromIds(mapPinIds);

        MenuItemAdapter adapter = new MenuItemAdapter(getActivity(), menuItems.pins, getFragmentManager(), myMenuEnabled);
        // If the user has a note for the item, it is shown. Otherwise the item is loaded through
        // ModelManager and the review dialog opens. If loading throws, the click is silently
        // dropped.
        adapter.reviewListener = new MenuItemAdapter.OnReviewClickListener() {
            @Override
            public void onReviewClick(long mapPinId) {
                MapPinSave ps = new MapPinSave(mapPinId);
                if(ps.hasNote()){
                    ViewMyReviewDialog.newInstance(ps.mapPinId, Model.ModelType.MAP_PIN_ITEM).show(getFragmentManager(), null);
                }else {
                    MapPinItem mapPinItem;
                    try {
                        mapPinItem = (MapPinItem) ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, mapPinId, true);
                    } catch (Exception ignored) {
                        return;
                    }
                    ReviewDialogFragment.newInstance(mapPinItem).show(getFragmentManager(), null);
                }
            }
        };

        int count = adapter.getCount();

        Log.e("test", String.valueOf(count));

        // Each adapter row is inflated directly into the menu container, with a separator between
        // rows only. Three items give three rows and two separators.
        for (int i = 0; i < count; i++) {

            View view = adapter.getView(i, null, getMenuContainer());
            addMenuView(view);

            if (i + 1 < count) {
                LinearLayout menuItemSeparator = (LinearLayout)LayoutInflater.from(getActivity()).inflate(
                        R.layout.poi_detail_menu_item_separator, null);
                addMenuView(menuItemSeparator);
            }
        }
    }

    /**
     * Adds one row for each review whose text is neither null nor the literal string "null". A
     * title that is null or "null" is hidden.
     */
    public final void populateReviews() {
        LinearLayout reviewList = (LinearLayout) reviewContainer.findViewById(R.id.profile_written_review_container);

        int index = 0;

        for (Review r : vendorReviews) {

            if (r.getText() == null || r.getText().equalsIgnoreCase("null") )
                continue;

            RelativeLayout review = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                    R.layout.vendor_detail_review_item, null);
            ReviewHolder holder = new ReviewHolder(review);
            review.setTag(holder);

            if (r.getTitle() == null || r.getTitle().trim().equalsIgnoreCase("null"))
                holder.titleView.setVisibility(View.GONE);
            else
                holder.titleView.setText(r.getTitle().trim());

            holder.textView.setText(r.getText().trim());
            holder.dateView.setText(ApplicationUtils.formatReviewDate(r.getTimestamp()));
            holder.starsView.setRating(r.getRating());

            // The index counts only the rows actually added, so the two gray shades alternate even
            // when reviews are skipped.
            if(index%2==0) {
                review.setBackgroundColor(Color.parseColor("#ECECEC"));
            } else {
                review.setBackgroundColor(Color.parseColor("#DCDCDC"));
            }

            reviewList.addView(review);
            index++;
        }
        
        // These views are looked up through the activity rather than the fragment's view, and they
        // hold the add-to-menu button state that onClick later updates.
        addToMenuContainer = (LinearLayout) getActivity().findViewById(R.id.poi_detail_add_to_menu);
        addToMenuIcon = (FestImageView) getActivity().findViewById(R.id.poi_detail_add_to_menu_img);
        addToMenuText = (FestTextView) getActivity().findViewById(R.id.poi_detail_add_to_menu_txt);

        addToMenuContainer.setVisibility(vendorsMenuEnabled ? View.VISIBLE : View.GONE);

        PoiSave ps = new PoiSave(poi.getId());

        // A saved note makes the button a view-note action with a pencil icon. A POI already on
        // the menu shows remove with a minus icon. Otherwise the layout's own label and icon stay.
        if(ps.hasNote()){
            addToMenuText.setText(R.string.my_menu_view);
            addToMenuIcon.setImageResource(R.drawable.pencil_ic_small);
        }
        else if(ps.isUserMenu){

            if(ps.isUserMenu){
                addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                addToMenuIcon.setImageResource(R.drawable.minus_ic_small);
            }else{
                addToMenuText.setText(R.string.my_menu_add_btn_txt);
                addToMenuIcon.setImageResource(R.drawable.plus_ic_small);
            }
        }
    }

    @Override
    public void onClickShare() {
        // Shares the POI through the share helper and records the share with the POI name as its
        // label.
        new ArtistShareHelper(getActivity()).share(poi);
        AnalyticsManagerVersion4.trackEventWithLabel(this.getActivity(), getString(R.string.analytics_category_poi_sharing), getString(R.string.analytics_action_native_share), this.poi.getName());
    }

    /**
     * Has to be implemented by the host activity; onAttach resolves it through getCallback.
     */
    public interface PoiActionListener {
        void onClickMap(long poiId, double latitude, double longitude);
        void onClickLink(String url);
        void onClickTwitter(String twitterHandle);
    }
}

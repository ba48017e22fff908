/*
 * Base fragment for profile screens that inflates one shared layout: a collapsing toolbar header,
 * a tab bar and a ViewFlipper whose schedule, about, review and menu containers are tagged with
 * localized label strings. Subclasses build the tab bar through populateTabs and switch tabs with
 * selectTab or showTab, which match those label tags to flip the content and restyle every tracked
 * tab. The labels and the tab list are only set in onViewCreated, so the tab, header and container
 * helpers must run after it. The header helpers fill the title, details and rating, while merge
 * and toggleBio collapse a long about web view behind a read-more control. SortEntry and the sort
 * helpers order entries by per-tab sort numbers taken from app preferences.
 */
package com.bridania.master.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.TypefaceSpan;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This is a basic profile fragment that also holds data common to all profile pages such as POI,
 * Artists and others.
 */
public abstract class ProfileFragment extends BaseFragment {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Pixel value read in onViewCreated; updateMinHeight adds it so the flipper's minimum height
     * exceeds the space left under the header and tab bar by this amount.
     */
    private int scrollOffset;

    private LinearLayout tabBar;
    private ViewFlipper infoFlipper;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout likesHeader;
    private FestTextView toolbarTitle;
    private RelativeLayout menuTab;
    private RelativeLayout reviewTab;
    private RelativeLayout aboutTab;
    private RelativeLayout scheduleTab;
    private TextView menuTabTitle;
    private TextView reviewTabTitle;
    private TextView scheduleTabTitle;
    private RelativeLayout menuUnselectedBar;
    private RelativeLayout reviewUnselectedBar;
    private RelativeLayout aboutUnselectedBar;
    private RelativeLayout scheduleUnselectedBar;
    private RelativeLayout menuSelectedBar;
    private RelativeLayout reviewSelectedBar;
    private RelativeLayout aboutSelectedBar;
    private RelativeLayout scheduleSelectedBar;
    /**
     * Number of labels passed to the last non-empty populateTabs call.
     */
    private int tabCount;
    /**
     * Tag of the tab showTab last displayed; selectTab compares requests against it to skip
     * switching to the tab already shown.
     */
    private String currentTab;
    /**
     * Tab item views whose title matched one of the four labels, in populateTabs order; showTab
     * walks this list to restyle each tab, and it is created in onViewCreated, so populateTabs
     * must come after that.
     */
    private ArrayList<ViewGroup> tabViews;

    /**
     * Tag of the most recently tapped tab, written by the tab click listener just before it calls
     * selectTab.
     */
    protected String clickedTag;

    protected ImageView headerImage;
    private ImageView likeButton;
    /**
     * Assigned in merge from the about views; toggleBio resizes it, so merge must run before
     * toggleBio.
     */
    protected ProfileWebView webView;
    protected View readMoreArea;
    protected TextView readMoreText;

    protected boolean bioExpandable;
    /**
     * True while the bio is in its short state: pinned at 315 px, or only labelled "read more"
     * when bioExpandEnabled is set.
     */
    protected boolean bioCollapsed;
    /**
     * Read from global preferences in merge; when true, toggleBio swaps only the read-more text
     * and leaves the web view's height alone.
     */
    public boolean bioExpandEnabled;
    /**
     * The containers are tagged with the label strings, and showTab selects the flipper child
     * whose tag equals the requested tag.
     */
    public LinearLayout scheduleContainer;
    protected LinearLayout aboutContainer;
    protected LinearLayout reviewContainer;
    protected LinearLayout menuContainer;

    protected TextView aboutTabTitle;

    /**
     * Localized strings loaded in onViewCreated and null before it; each serves as a tab title, as
     * a view tag and as the key given to selectTab and showTab.
     */
    public String aboutLabel;
    public String scheduleLabel;
    public String reviewLabel;
    public String menuLabel;
    /**
     * Chooses between the selected and unselected like drawables in updateLikeButton; subclasses
     * set it.
     */
    protected boolean isLiked;


    public ProfileFragment(){
        super();
        currentTab = scheduleLabel;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is requested only on a fresh creation, not when the fragment is
        // restored from saved state.
        if(savedInstanceState == null) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(AppResources.Layout.profile_parent_activity, container, false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Labels are read here rather than in the constructor because getString needs the fragment
        // attached; they must be set before the tagging below and before populateTabs.
        aboutLabel = getString(AppResources.StringIds.artist_about);
        reviewLabel = getString(AppResources.StringIds.artist_reviews);
        scheduleLabel = getString(AppResources.StringIds.artist_schedule);
        menuLabel = getString(AppResources.StringIds.menu_title);

        collapsingToolbar = (CollapsingToolbarLayout)view.findViewById(AppResources.Id.profile_collapsing_toolbar);
        infoFlipper = (ViewFlipper)view.findViewById(AppResources.Id.profile_info_view);
        tabBar = (LinearLayout)view.findViewById(AppResources.Id.profile_tab_bar);
        likesHeader = (RelativeLayout)view.findViewById(AppResources.Id.profile_header_likes);
        headerImage = (ImageView)view.findViewById(AppResources.Id.prof_hdr_image_bg);
        likeButton = (ImageView)view.findViewById(AppResources.Id.profile_like_button);
        scheduleContainer = (LinearLayout)view.findViewById(AppResources.Id.profile_schedule_container);
        aboutContainer = (LinearLayout)view.findViewById(AppResources.Id.profile_about_container);
        reviewContainer = (LinearLayout)view.findViewById(AppResources.Id.profile_review_container);
        menuContainer = (LinearLayout)view.findViewById(AppResources.Id.profile_menu_container);
        // Tagging each container with its label lets showTab find the content for a tab by its tag
        // alone.
        scheduleContainer.setTag(scheduleLabel);
        aboutContainer.setTag(aboutLabel);
        reviewContainer.setTag(reviewLabel);
        menuContainer.setTag(menuLabel);

        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.Id.profile_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
        toolbarTitle = (FestTextView)view.findViewById(AppResources.Id.toolbar_title);
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);

        // getDimension returns pixels for the device density; the cast drops the fraction.
        scrollOffset = (int)getResources().getDimension(AppResources.Dimen.profile_header_scroll_offset);

        tabViews = new ArrayList<ViewGroup>();
        // Registers the like button; onClick below sends its taps to onLikeClicked.
        setClickListeners(new int[]{AppResources.Id.profile_like_button});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.Menu2.profile_menu, menu);

        // The share item is inflated with the menu and removed again whenever the subclass reports
        // it cannot be shared.
        if (!isShareable()) {
            menu.removeItem(AppResources.Id.menu_share);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // A share tap is handled here and consumed with true; every other item falls through to
        // the base class.
        if(id == AppResources.Id.menu_share) {
            onClickShare();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the like button is handled here; all other clicks go to the base class.
        if(v.getId() == AppResources.Id.profile_like_button) {
            onLikeClicked();
        } else {
            super.onClick(v);
        }
    }

    /**
     * No-op hook that subclasses override to react to the like button.
     */
    protected void onLikeClicked() {

    }

    /**
     * Consulted by updateLikeButton to show or hide the whole likes header.
     */
    public abstract boolean isLikeable();
    public abstract boolean isShareable();

    public abstract void onClickShare();

    public void onClickMap(){
        Intent mapIntent = new Intent(getActivity(), MapTabActivity.class);
        startActivity(mapIntent);
    }
    /**
     * Prefixed, with a space, to the tab tag to form the analytics label sent by showTab.
     */
    public abstract String getAnalyticsLabel();

    /**
     *
     * @param tabs List of tabs that should be populated
     */
    public final void populateTabs(ArrayList<String> tabs){
        // An empty list hides the entire tab bar container; the existing tab views and the tracked
        // list are left untouched.
        if(tabs.size() == 0){
            LinearLayout tabContainer = (LinearLayout)getView().findViewById(AppResources.Id.tab_bar_container);
            tabContainer.setVisibility(View.GONE);
        } else {
            // Clears tabs from any earlier call before adding the new ones.
            tabBar.removeAllViews();
            tabCount = tabs.size();
            int count = tabCount;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Each tab gets an equal integer share of the screen width, for example 1080 px over 3
            // tabs gives 360 px; with 1000 px the three tabs get 333 px and 1 px stays unused. One
            // params object is shared by every tab.
            int tabWidth = screenWidth / count;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

            for(String text: tabs){
                // Inflated without a parent, so the layout params come only from the addView call
                // below.
                final View tabView = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.profile_tab_item, null);
                TabViews temp = new TabViews(tabView);
                temp.titleText.setText(text);
                // Schedule, review and menu titles must equal their labels ignoring case, while
                // about matches when the title merely contains the about label, case-sensitively,
                // and schedule is checked first. The tag set is always the label itself, not the
                // title, so it matches the container tags. A title matching none of the four gets
                // no tag and is not tracked in tabViews, though it is still added to the bar.
                if(text.equalsIgnoreCase(scheduleLabel)) {
                    tabView.setTag(scheduleLabel);
                    scheduleTab = (RelativeLayout) tabView;
                    scheduleSelectedBar = temp.selectedBar;
                    scheduleUnselectedBar = temp.unselectedBar;
                    scheduleTabTitle = temp.titleText;
                    tabViews.add(scheduleTab);
                } else if(text.contains(aboutLabel)) {
                    tabView.setTag(aboutLabel);
                    aboutTab = (RelativeLayout) tabView;
                    aboutSelectedBar = temp.selectedBar;
                    aboutUnselectedBar = temp.unselectedBar;
                    aboutTabTitle = temp.titleText;
                    tabViews.add(aboutTab);
                } else if(text.equalsIgnoreCase(reviewLabel)) {
                    tabView.setTag(reviewLabel);
                    reviewTab = (RelativeLayout) tabView;
                    reviewSelectedBar = temp.selectedBar;
                    reviewUnselectedBar = temp.unselectedBar;
                    reviewTabTitle = temp.titleText;
                    tabViews.add(reviewTab);
                } else if(text.equalsIgnoreCase(menuLabel)) {
                    tabView.setTag(menuLabel);
                    menuTab = (RelativeLayout) tabView;
                    menuSelectedBar = temp.selectedBar;
                    menuUnselectedBar = temp.unselectedBar;
                    menuTabTitle = temp.titleText;
                    tabViews.add(menuTab);
                }

                scheduleContainer.setTag(scheduleLabel);
                aboutContainer.setTag(aboutLabel);
                reviewContainer.setTag(reviewLabel);
                menuContainer.setTag(menuLabel);

                // The tag is read at tap time and passed to selectTab, so tapping the tab already
                // showing does nothing.
                tabView.setOnClickListener(new View.OnClickListener() {
                   @Override
                    public void onClick(View v) {
                       clickedTag = (String) tabView.getTag();
                       selectTab(clickedTag);
                   }
                });

                tabBar.addView(tabView, params);
            }
        }
    }

    /**
     * Only switch tabs when we're not already on that tab.
     * */
    public final void selectTab(String tag) {
            // The tag must not be null; the comparison with currentTab is exact and
            // case-sensitive.
            if (!tag.equals(currentTab)) {
                showTab(tag);
            }
    }

    /**
     * Changing the tab.
     * */
    public final void showTab(String tag) {

            // The analytics event is skipped when the fragment is detached; its label is the
            // subclass's analytics label, a space and the tab tag.
            if(getActivity() != null) {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),
                        getString(AppResources.StringIds.analytics_category_ui_action),
                        getString(AppResources.StringIds.analytics_action_click),
                        getAnalyticsLabel() + " " + tag);
            }

        // Linear scan of the flipper's children for the first whose tag equals the requested tag
        // exactly; every child needs a non-null tag because equals is called on it. If no child
        // matches, the flipper keeps showing its current child.
        for (int i = 0; i < infoFlipper.getChildCount(); i++) {
            new StringBuilder("Child tag: ").append(infoFlipper.getChildAt(i).getTag());

            if (infoFlipper.getChildAt(i).getTag().equals(tag)) {
                infoFlipper.getChildAt(i).setVisibility(View.VISIBLE);
                infoFlipper.setDisplayedChild(i);
                currentTab = tag;
                break;
            }
        }

        // Each tracked tab compares its own tag exactly and then the requested tag ignoring case.
        // The matching tab shows its selected bar, hides the unselected bar with GONE and gets the
        // selected text style; every other tab sets its selected bar to INVISIBLE, which keeps its
        // space, and shows its unselected bar.
        for (ViewGroup v: tabViews){
            if (v.getTag().equals(scheduleLabel)){
                if (tag.equalsIgnoreCase(scheduleLabel)){
                    scheduleSelectedBar.setVisibility(View.VISIBLE);
                    scheduleUnselectedBar.setVisibility(View.GONE);
                    //noinspection deprecation
                    scheduleTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_sel_tab_text);
                } else {
                    scheduleSelectedBar.setVisibility(View.INVISIBLE);
                    scheduleUnselectedBar.setVisibility(View.VISIBLE);
                    //noinspection deprecation
                    scheduleTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_un_tab_text);
                }
            } else if (v.getTag().equals(aboutLabel)){
                if (tag.equalsIgnoreCase(aboutLabel)){
                    aboutSelectedBar.setVisibility(View.VISIBLE);
                    aboutUnselectedBar.setVisibility(View.GONE);
                    //noinspection deprecation
                    aboutTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_sel_tab_text);
                } else {
                    aboutSelectedBar.setVisibility(View.INVISIBLE);
                    aboutUnselectedBar.setVisibility(View.VISIBLE);
                    //noinspection deprecation
                    aboutTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_un_tab_text);
                }
            } else if (v.getTag().equals(reviewLabel)) {
                if (tag.equalsIgnoreCase(reviewLabel)) {
                    reviewSelectedBar.setVisibility(View.VISIBLE);
                    reviewUnselectedBar.setVisibility(View.GONE);
                    //noinspection deprecation
                    reviewTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_sel_tab_text);
                } else {
                    reviewSelectedBar.setVisibility(View.INVISIBLE);
                    reviewUnselectedBar.setVisibility(View.VISIBLE);
                    //noinspection deprecation
                    reviewTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_un_tab_text);
                }
            } else if (v.getTag().equals(menuLabel)) {
                if (tag.equalsIgnoreCase(menuLabel)) {
                    menuSelectedBar.setVisibility(View.VISIBLE);
                    menuUnselectedBar.setVisibility(View.GONE);
                    //noinspection deprecation
                    menuTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_sel_tab_text);
                } else {
                    menuSelectedBar.setVisibility(View.INVISIBLE);
                    menuUnselectedBar.setVisibility(View.VISIBLE);
                    //noinspection deprecation
                    menuTabTitle.setTextAppearance(getActivity(), AppResources.Style.profile_un_tab_text);
                }
            }
        }
        // currentTab is updated even when no flipper child matched, so a later selectTab with the
        // same tag is ignored.
        currentTab = tag;
    }

    /**
     * Displays the header for review tabs
     * */
    public final void showHeaderRating(String headerTitle,int averageReview, int totalReviews) {
        // Unlike buildHeader, this does not check getView for null, so it must only be called
        // while the view exists.
        final View headerView = getView().findViewById(AppResources.Id.profile_display_container);
        final HeaderViews views = new HeaderViews(headerView);

        // Shows the rating row and fills it with the average and a count label.
        setActionBarTitle(headerTitle);
        views.ratingsContainer.setVisibility(View.VISIBLE);
        views.ratingBar.setRating(averageReview);
        // Exactly one review gives "1 " plus the singular string; any other count, for example 0
        // or 5, gives the number plus the plural string.
        if (totalReviews==1){
            views.ratingLabel.setText("1 " + getActivity().getString(AppResources.StringIds.artist_review));
        } else {
            views.ratingLabel.setText(Integer.toString(totalReviews) + " " + getActivity().getString(AppResources.StringIds.artist_reviews));
        }
    }

    /**
     * Builds the necessary information that is only available after all the details have been loaded
     * I.e. after parsing an API call.
     * */
    public final HeaderViews buildHeader(String title, String detailsText, String detailsTextB){
        // Returns null when the view is gone, for example after onDestroyView, so callers must
        // check the result.
        if(getView() == null) {
            return null;
        }

        // Two wrappers over different roots: the display container supplies the header image,
        // likes text and rating views, and the title area supplies the two detail texts. Views
        // missing from a root are null in its wrapper.
        final View headerView = getView().findViewById(AppResources.Id.profile_display_container);
        final HeaderViews headerViews = new HeaderViews(headerView);
        final View detailsView = getView().findViewById(AppResources.Id.header_title_area);
        final HeaderViews titleViews = new HeaderViews(detailsView);

        setActionBarTitle(title);
        titleViews.detailsText.setText(detailsText);

        // The second detail line is filled and shown only when it is non-empty; otherwise its
        // visibility stays as the layout defines it.
        if(!TextUtils.isEmpty(detailsTextB)) {
            titleViews.detailsTextB.setText(detailsTextB);
            titleViews.detailsTextB.setVisibility(View.VISIBLE);
        }

        // The likes text is hidden on every header built here.
        headerViews.likesText.setVisibility(View.GONE);

        return headerViews;
    }

    protected final void updateLikeButton() {
        // Non-likeable profiles hide the likes header entirely; likeable ones show it with the
        // drawable that matches isLiked.
        if(isLikeable()) {
            likesHeader.setVisibility(View.VISIBLE);
            if(isLiked) {
                likeButton.setImageResource(AppResources.Drawable2.artist_like_btn_s);
            } else {
                likeButton.setImageResource(AppResources.Drawable2.artist_like_btn_u);
            }
        } else {
            likesHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setActionBarTitle(CharSequence title) {
            // The base class gets an empty title because the real text goes to toolbarTitle at the
            // end.
            super.setActionBarTitle("");

        // Reads the case and typeface attributes from the action bar title style; index 0 in the
        // TypedArray is caseType and index 1 is typeface, following the order of attrSet.
        int[] attrSet = new int[] { AppResources.Attr.caseType, AppResources.Attr.typeface };

        final TypedArray typedArray = getActivity().obtainStyledAttributes(AppResources.Style.actionBarTitleTextStyle, attrSet);

        // Defaults: case 0 leaves the text unchanged, and a typeface id of -1 is passed to
        // CustomTypeface.fromId when the attribute is missing.
        final int titleCase = typedArray.getInt(0, 0);
        final int typefaceId = typedArray.getInt(1, -1);

        // The TypedArray is recycled once both values are read, as the framework requires.
        typedArray.recycle();

        // Case 1 upper-cases and case 2 lower-cases using the default locale, so "Main Stage" with
        // case 1 becomes "MAIN STAGE"; any other value keeps the title as given.
        switch(titleCase) {
            case 1:
                title = title.toString().toUpperCase(Locale.getDefault());
                break;
            case 2:
                title = title.toString().toLowerCase(Locale.getDefault());
                break;
            default:
                break;
        }

        // Skip the custom typeface on LG devices running API 16
        String deviceModel = Build.MODEL;
        // A device counts as LG when its model starts with "LG" or is exactly "VS870 4G".
        boolean isLgDevice = deviceModel.startsWith("LG") || "VS870 4G".equals(deviceModel);

        // The typeface span is applied unless the device is LG and on API 16; both conditions must
        // hold to skip it.
        if(!isLgDevice || Build.VERSION.SDK_INT != 16) {
            CustomTypeface customTypeface = CustomTypeface.fromId(typefaceId);
            if (customTypeface != null) {
                // The span covers the whole title, from 0 to its length.
                SpannableString s = new SpannableString(title);
                s.setSpan(new TypefaceSpan(getActivity(), customTypeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title = s;
            }
        }

            toolbarTitle.setText(title);
    }

    /**
     * Sets the minimum height of the ViewFlipper used to display the scrollable grid information
     * */
    public final void updateMinHeight() {
        // Example: a 1920 px display, a 100 px offset, a 600 px header and a 150 px tab bar give
        // 1920 + 100 - 750 = 1270 px; the float result is truncated to int.
        final int displayHeight = getResources().getDisplayMetrics().heightPixels;
        final float headerHeight = getResources().getDimension(AppResources.Dimen.profile_header_display_height);
        final float tabBarHeight = getResources().getDimension(AppResources.Dimen.profile_tab_bar_height);
        final int height = (int) (displayHeight + scrollOffset - (headerHeight + tabBarHeight));

        infoFlipper.setMinimumHeight(height);
    }

    public final void addScheduleView(View view) {
        // A view can have only one parent, so it is detached first; adding a view that is still
        // attached elsewhere would throw IllegalStateException.
        if(view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        // Views accumulate; nothing in this method clears earlier schedule views.
        scheduleContainer.addView(view);
    }

    /**
     * Same detach-then-add rule as addScheduleView, for the menu container.
     */
    public final void addMenuView(View view) {
        if(view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        menuContainer.addView(view);
    }

    public final ViewGroup getMenuContainer(){
        return menuContainer;
    }

    /**
     * Unlike the schedule and menu adders, this does not detach the view, so the caller must pass
     * a view that has no parent; the same holds for addReviewView.
     */
    public final void addAboutView(View view) {
        aboutContainer.addView(view);
    }
    public final void addReviewView(View view) {
        reviewContainer.addView(view);
    }

    /**
     * Wraps one inflated tab item; the selected bar is painted with the app's main color at
     * construction, so every tab uses the same highlight.
     */
    private static final class TabViews {
        public final RelativeLayout selectedBar;
        public final RelativeLayout unselectedBar;
        public final TextView titleText;

        public TabViews(View v) {
            selectedBar = (RelativeLayout)v.findViewById(AppResources.Id.prof_tab_bar_s);
            selectedBar.setBackgroundColor(PreferencesManager.getAppPreferences().getMainFestColor());
            unselectedBar = (RelativeLayout)v.findViewById(AppResources.Id.prof_tab_bar_u);
            titleText = (TextView)v.findViewById(AppResources.Id.prof_tab_title);
        }
    }

    /**
     * Looks up every view of an about section once by id; any id absent from the given root leaves
     * that field null.
     */
    public static final class AboutViews {
        public final LinearLayout aboutRoot;
        public final LinearLayout emptyContainer;
        public final RelativeLayout mapContainer;
        public final RelativeLayout videoContainer;
        public final RelativeLayout soundcloudContainer;
        public final RelativeLayout spotifyContainer;
        public final RelativeLayout twitterContainer;
        public final RelativeLayout facebookContainer;
        public final RelativeLayout websiteContainer;
        public final RelativeLayout poiContainer;
        public final RelativeLayout addressContainer;
        public final RelativeLayout instagramContainer;
        public final ProfileWebView webView;
        public final RelativeLayout readContainer;

        public final ImageView mapImage;
        public final ImageView videoImage;
        public final ImageView soundcloudImage;
        public final ImageView spotifyImage;
        public final ImageView twitterImage;
        public final ImageView facebookImage;
        public final ImageView instagramImage;

        public final TextView mapText;
        public final TextView videoText;
        public final TextView soundcloudText;
        public final TextView spotifyText;
        public final TextView twitterText;
        public final TextView facebookText;
        public final TextView addressText;
        public final TextView instagramText;
        public final TextView readMoreText;
        public final TextView poiText;

        public AboutViews(View v) {
            aboutRoot = (LinearLayout)v.findViewById(AppResources.Id.artist_detail_about_root);
            emptyContainer = (LinearLayout)v.findViewById(AppResources.Id.artist_detail_about_empty_container);

            mapContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_map_container);
            mapImage = (ImageView)v.findViewById(AppResources.Id.artist_detail_about_map_img);
            mapText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_map_txt);

            webView = (ProfileWebView)v.findViewById(AppResources.Id.artist_detail_about_webview_s);
            readMoreText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_read_more);
            readContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_read_container);

            soundcloudContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_soundcloud_container);
            soundcloudImage = (ImageView)v.findViewById(AppResources.Id.artist_detail_about_soundcloud_img);
            soundcloudText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_soundcloud_txt);

            spotifyContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_spotify_container);
            spotifyImage = (ImageView)v.findViewById(AppResources.Id.artist_detail_about_spotify_img);
            spotifyText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_spotify_txt);

            videoContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_video_container);
            videoImage = (ImageView)v.findViewById(AppResources.Id.artist_detail_about_video_img);
            videoText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_video_txt);

            twitterContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_twitter_container);
            twitterImage = (ImageView)v.findViewById(AppResources.Id.artist_detail_about_twitter_img);
            twitterText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_twitter_txt);

            facebookContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_facebook_container);
            facebookImage = (ImageView)v.findViewById(AppResources.Id.artist_detail_about_facebook_img);
            facebookText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_facebook_txt);

            websiteContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_website_container);
            poiContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_poi_container);
            poiText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_poi_txt);
            addressContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_address_container);
            addressText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_address_txt);

            instagramContainer = (RelativeLayout)v.findViewById(AppResources.Id.artist_detail_about_instagram_container);
            instagramImage = (ImageView)v.findViewById(AppResources.Id.artist_detail_about_instagram_img);
            instagramText = (TextView)v.findViewById(AppResources.Id.artist_detail_about_instagram_txt);

        }
    }
    public final void merge(AboutViews views) {
        // The "read more" text is captured here for use inside the delayed measurement below.
        final String readMore = getString(AppResources.StringIds.artist_read_more);
        getString(AppResources.StringIds.artist_read_less);

        // Decides whether toggleBio resizes the web view or only swaps its label.
        bioExpandEnabled = PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_PROFILE_BIO_EXPANDED_ENABLED);

        // Storing these views in the fragment's fields is what lets toggleBio act on them later.
        webView = views.webView;
        readMoreText = views.readMoreText;
        readMoreArea = views.readContainer;
        final LinearLayout root = views.aboutRoot;
        // The listener is never removed, so it fires on every layout pass; each pass posts a fresh
        // check 100 ms later on a Handler bound to the thread that runs the listener.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int contentHeight = webView.getHeight();

                        // A zero height means the web view has no laid-out content yet, so the
                        // check waits for a later pass.
                        if(contentHeight > 0) {
                            // The collapse decision runs only once per fragment instance; later
                            // passes only make the root visible.
                            if(!bioMeasured) {
                                bioMeasured = true;

                                // 315 is used directly as pixels in the layout params. A 500 px
                                // bio is pinned at 315, marked collapsed and gets a clickable
                                // "read more" area; a 200 px bio wraps its content and the
                                // read-more control is hidden and not clickable.
                                if(contentHeight > 315) {
                                    webView.getLayoutParams().height = 315;
                                    webView.setLayoutParams(webView.getLayoutParams());
                                    bioCollapsed = true;
                                    readMoreText.setText(readMore);
                                    readMoreText.setVisibility(View.VISIBLE);
                                    readMoreArea.setClickable(true);
                                } else {
                                    webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    webView.setLayoutParams(webView.getLayoutParams());
                                    bioCollapsed = false;
                                    readMoreText.setVisibility(View.GONE);
                                    readMoreArea.setClickable(false);
                                }
                            }
                            // The about root is shown only once the web view has a positive
                            // height, measured or not.
                            root.setVisibility(View.VISIBLE);

                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Set to true by the first delayed check in merge that sees a positive height; once true, that
     * check skips the collapse decision.
     */
    private boolean bioMeasured = false;

    /**
     * When nullarg is true nothing happens. Otherwise, with expansion disabled, the bio alternates
     * between wrap-content and 315 px with the label switched to match; with expansion enabled
     * only the label and bioCollapsed flip. merge must have run first so webView and readMoreText
     * are set.
     */
    public final void toggleBio(boolean nullarg) {
            if(!nullarg) {
                if(!bioExpandEnabled) {
                    if (bioCollapsed) {

                        webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        webView.setLayoutParams(webView.getLayoutParams());
                        readMoreText.setText(getString(AppResources.StringIds.artist_read_less));
                        bioCollapsed = false;
                    } else {
                        webView.getLayoutParams().height = 315;
                        webView.setLayoutParams(webView.getLayoutParams());
                        readMoreText.setText(getString(AppResources.StringIds.artist_read_more));
                        bioCollapsed = true;
                    }
                } else {
                    if (bioCollapsed) {
                        readMoreText.setText(getString(AppResources.StringIds.artist_read_less));
                        bioCollapsed = false;
                    } else {
                        readMoreText.setText(getString(AppResources.StringIds.artist_read_more));
                        bioCollapsed = true;
                    }
                }
            }
    }



    /**
     * Holds the header's views found under one root; HeaderViews made from roots that lack some
     * ids hold nulls for those fields.
     */
    public static final class HeaderViews {
        public final ImageView headerImage;
        public final TextView detailsText;
        public final TextView detailsTextB;
        public final TextView likesText;
        public final RatingHolder ratingBar;
        public final TextView ratingLabel;
        public final ViewGroup ratingsContainer;

        public HeaderViews(View v) {
            headerImage = (ImageView)v.findViewById(AppResources.Id.prof_hdr_image_bg);
            detailsText = (TextView)v.findViewById(AppResources.Id.prof_hdr_details);
            detailsTextB = (TextView)v.findViewById(AppResources.Id.prof_hdr_details_b);
            likesText = (TextView)v.findViewById(AppResources.Id.prof_hdr_likes_txt);
            ratingsContainer = (ViewGroup)v.findViewById(AppResources.Id.prof_hdr_ratings_container);
            ratingBar= (RatingHolder)v.findViewById(AppResources.Id.prof_hdr_rating);
            ratingLabel = (TextView) v.findViewById(AppResources.Id.prof_hdr_rating_lbl);
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing fragment, written as
     * fragment.new SortEntry(label, order).
     */
    public final class SortEntry {
        public String label;
        public int sortOrder;

        public SortEntry(String label, int sortOrder) {
            this.label = label;
            this.sortOrder = sortOrder;
        }
    }

    public final void sortEntries(List<SortEntry> entries) {
        // Sorts in place in ascending sortOrder; for example orders 3, 1, 2 come out as 1, 2, 3.
        // Collections.sort is stable, so equal orders keep their input order. Comparing with
        // less-than and greater-than instead of subtracting avoids int overflow when a value is
        // Integer.MAX_VALUE.
        Collections.sort(entries, new Comparator() {
            public int compare(Object o1, Object o2) {
                final SortEntry e1 = (SortEntry)o1;
                final SortEntry e2 = (SortEntry)o2;

                if (e2.sortOrder < e1.sortOrder)
                    return 1;
                else if (e2.sortOrder > e1.sortOrder)
                    return -1;
                else
                    return 0;
            }
        });
    }

    /**
     * Maps a profile tab to its configured sort number from app preferences for use in SortEntry.
     */
    protected static int getSortOrder(AppPreferences.ProfileTab tab) {
        final AppPreferences p = PreferencesManager.getAppPreferences();

        // A tab not handled by the switch keeps Integer.MAX_VALUE, which makes it sort after every
        // configured tab.
        int sortOrder = Integer.MAX_VALUE;

        switch(tab) {
            case ARTIST_ABOUT:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_ARTIST_SORT_ABOUT);
                break;
            case ARTIST_SCHEDULE:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_ARTIST_SORT_SCHEDULE);
                break;
            case ARTIST_SHARE:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_ARTIST_SORT_SHARE);
                break;
            case POI_ABOUT:
                sortOrder =  p.getResInt(AppResources.IntIds.AP_PROFILE_POI_SORT_ABOUT);
                break;
            case POI_REVIEW:
                sortOrder =  p.getResInt(AppResources.IntIds.AP_PROFILE_POI_SORT_SHARE);
                break;
            case POI_SHARE:
                sortOrder =  p.getResInt(AppResources.IntIds.AP_PROFILE_POI_SORT_SHARE);
                break;
            case POI_MENU:
                sortOrder =  p.getResInt(AppResources.IntIds.AP_PROFILE_POI_SORT_MENU);
                break;
            case STAGE_SCHEDULE:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_STAGE_SORT_SCHEDULE);
                break;
            case STAGE_ABOUT:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_STAGE_SORT_ABOUT);
                break;
            case STAGE_SHARE:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_STAGE_SORT_SHARE);
                break;
            case PARKING_ABOUT:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_PARKING_SORT_ABOUT);
                break;
            case PARKING_SHARE:
                sortOrder = p.getResInt(AppResources.IntIds.AP_PROFILE_PARKING_SORT_SHARE);
                break;
        }

        return sortOrder;
    }
}

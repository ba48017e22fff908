/*
 * Shows one artist's detail screen: header image and collapsing toolbar, name, upcoming events
 * filtered by event type, a clamped description with a read-more dialog, and social links.
 * newInstance stores the artist id and filter in the arguments, and onViewCreated reads them back,
 * loads the artist, and closes the activity before building any views if no artist was found.
 * Upcoming events are gathered on an io thread and handed to PerformerListLoader on the main
 * thread. With a header image, an AppBarLayout offset listener, onCreateOptionsMenu, onResume and
 * onPause share the toolbarCollapsed flag and the tinted icon drawables to keep colors in step
 * with scrolling.
 */
package com.bridania.master.lineup.artist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.sharing.ArtistShareHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TourPerformerDetailFragment extends BaseFragment {

    /**
     * Package-private so EventClickListener and ViewAllClickListener can read it. It is set once
     * in onViewCreated and stays null when no artist is found.
     */
    Artist artist;

    protected final long artistId = -1L;
    /**
     * backArrowIcon and shareIcon are assigned only when the artist has a header image. Every
     * later use sits behind hasHeaderImage() or inside the listener that branch installs.
     */
    private Drawable backArrowIcon;
    private Drawable shareIcon;
    /**
     * Set in onCreateOptionsMenu. setupShareAction dereferences it, so the options menu must be
     * created before that method runs.
     */
    private MenuItem shareMenuItem;
    /**
     * True while the app bar is collapsed to the toolbar. The offset listener writes it, and
     * onResume and onPause read it to pick icon tints.
     */
    private boolean toolbarCollapsed = false;

    /**
     * Built from the fragment arguments in onViewCreated and read by both click listeners and by
     * the background event query.
     */
    EventTypeFilteringManager eventTypeFilter;

    public TourPerformerDetailFragment() {
    }


    /**
     * Creating a new instance making use of newInstance requires multiple args to be passed to the fragment
     *
     * @param artistId        facilitates the fetching of the performer or artist Id
     * @param eventTypeFilter array of event type filter ids
     * @param filterType      specifies the event filter type
     */
    public static TourPerformerDetailFragment newInstance(long artistId, long[] eventTypeFilter, String filterType) {
        // The three keys written here must match the ones onViewCreated reads.
        // ViewAllClickListener writes the same two filter keys when it opens the view-all screen.
        TourPerformerDetailFragment fragment = new TourPerformerDetailFragment();
        Bundle args = new Bundle();
        args.putLong("OPEN_ARTIST_BY_ID", artistId);
        args.putLongArray("event_type_filter_ids", eventTypeFilter);
        args.putString("event_filter_type", filterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.tour_performer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle("");
        setHasOptionsMenu(true);


        long openArtistById = getArguments().getLong("OPEN_ARTIST_BY_ID");
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");

        // The filter is built before the artist lookup, and the background query below reads it
        // from another thread.
        eventTypeFilter = new EventTypeFilteringManager(eventTypeFilterIds, filterType);

        // If the model lookup throws, the id is reset to -1. With no artist loaded (-1, no row,
        // or the lookup threw) the screen closes, as its hosts do when their model is missing.
        if (openArtistById != -1L) {
            try {

                artist = (Artist) ModelManager.getInstance().getModel(
                        Model.ModelType.ARTIST, openArtistById, true);

            } catch (Exception e) {
                e.printStackTrace();
                openArtistById = -1L;
            }
        }
        // The early return matters: everything after this point, including hasHeaderImage(),
        // dereferences artist.
        if (artist == null) {
            getActivity().finish();
            return;
        }

        // This share view is inflated once and captured by the offset listener. In the
        // header-image branch its drawable becomes shareIcon, so tinting shareIcon recolors this
        // view whenever setupShareAction installs it.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ImageView shareView = (ImageView) inflater.inflate(AppResources.Layout.menu_share,
                null);

        // Find required views
        CollapsingToolbarLayout collapsingToolbar = view.findViewById(AppResources.Id.profile_collapsing_toolbar);
        FrameLayout header = view.findViewById(AppResources.Id.header_image_container);
        ImageView bg = view.findViewById(AppResources.Id.performer_header_image);
        FestTextView name = view.findViewById(AppResources.Id.performer_name);
        LinearLayout upcomingDatesLayout = (LinearLayout) view.findViewById(AppResources.Id.upcoming_dates_layout);
        LinearLayout descriptionLayout = (LinearLayout) view.findViewById(AppResources.Id.tour_detail_description);
        LinearLayout socialLayout = (LinearLayout) view.findViewById(AppResources.Id.tour_social_layout);

        Toolbar toolbar = view.findViewById(AppResources.Id.profile_toolbar);

        // Set toolbar as the support action bar
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The action bar is fetched only after the toolbar was installed as the support action
        // bar. The null check keeps the up arrow setting from failing if none is returned.
        android.support.v7.app.ActionBar menu = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (menu != null) {
            menu.setDisplayHomeAsUpEnabled(true);
        }

        // Configure views
        if (hasHeaderImage()) {
            // The status bar is made transparent so the header image can show behind it.
            // setStatusBarColor exists only from Lollipop on, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            backArrowIcon = getResources().getDrawable(AppResources.Drawable2.ic_action_arrow_back);
            backArrowIcon.setColorFilter(getResources().getColor(AppResources.AppColors.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(backArrowIcon);

            shareIcon = shareView.getDrawable();
            shareIcon.setColorFilter(getResources().getColor(AppResources.AppColors.white), PorterDuff.Mode.SRC_ATOP);

            // The expanded title is made invisible (a single space, transparent color) while the
            // header is showing. The artist name is put in the title only once the bar is fully
            // collapsed.
            collapsingToolbar.setTitle(" ");
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
            collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(AppResources.AppColors.nav_bar_text_color));

            collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);

            collapsingToolbar.setScrimsShown(true, true);
            collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setScrimAnimationDuration(250);
            // The scrim is shown at once but drawn transparent. The toolbar's own background and
            // the status bar are recolored by the listener below instead.
            collapsingToolbar.setScrimVisibleHeightTrigger(0);

            ImageLoader.loadWithPlaceholder(getActivity(), artist.headerImageUrl, bg,
                    AppResources.Drawable2.profile_default_header_bg);
        } else {
            // Without a header image the header container is removed and the toolbar, content
            // scrim and status-bar scrim all use the solid nav bar background color. No offset
            // listener is installed in this case.
            header.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(
                    AppResources.AppColors.nav_bar_background_color)
            );
            collapsingToolbar.setContentScrimColor(getResources().getColor(
                    AppResources.AppColors.nav_bar_background_color
            ));
            collapsingToolbar.setStatusBarScrimColor(getResources().getColor(
                    AppResources.AppColors.nav_bar_background_color)
            );
        }

        if (hasHeaderImage()) {
            // ObjectAnimator drives toolbar.setBackgroundColor through the "backgroundColor"
            // property, blending from the nav bar color to transparent over 250 ms with
            // ArgbEvaluator. It is started only when the bar expands again.
            final ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(toolbar,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    getResources().getColor(AppResources.AppColors.nav_bar_background_color),
                    Color.TRANSPARENT);
            backgroundColorAnimator.setDuration(250);

            backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The status bar fades in step with the toolbar. At fraction 0 alpha is
                        // 255 (opaque nav bar color), at 0.5 it is (int) 127.5 = 127, and at 1 it
                        // is 0 (fully transparent).
                        int alph = (int) (255f * (1f - valueAnimator.getAnimatedFraction()));
                        int color = ColorUtils.setAlphaComponent(
                                getResources().getColor(AppResources.AppColors.nav_bar_background_color), alph);
                        getActivity().getWindow().setStatusBarColor(color);
                    }
                }
            });

            AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(AppResources.Id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // titleShown records whether the collapsed title is currently displayed.
                // scrollRange is -1 until the first callback caches the app bar's total scroll
                // range.
                boolean titleShown = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Toolbar height is read on every callback and used below as the distance the
                    // bar must reopen before it is treated as expanded again.
                    final int TOOLBAR_HEIGHT = toolbar.getHeight();

                    // First callback only: cache the range and make sure the back arrow starts
                    // white.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                        backArrowIcon.setColorFilter(getResources().getColor(AppResources.AppColors.white),
                                PorterDuff.Mode.SRC_ATOP);
                    }

                    // scrollRange + verticalOffset is how far the bar still is from full collapse,
                    // because the offset runs from 0 (expanded) down to -scrollRange. With a range
                    // of 600, an offset of -595 leaves 5 < 10, so the icons and status bar switch
                    // to nav bar colors just before the bar closes.
                    if (!titleShown && scrollRange + verticalOffset < 10) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().getWindow().setStatusBarColor(
                                    getResources().getColor(AppResources.AppColors.nav_bar_background_color));
                        }
                        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
                        shareIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color),
                                PorterDuff.Mode.SRC_ATOP);
                        backArrowIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color),
                                PorterDuff.Mode.SRC_ATOP);
                        toolbar.setNavigationIcon(backArrowIcon);
                        // Reinstalls this fragment's share view as the menu item's action view so
                        // it shows the newly tinted shareIcon.
                        setupShareAction(shareView);
                        toolbarCollapsed = true;
                    }

                    // At exactly 0 (offset -600 for a range of 600) the bar is fully collapsed:
                    // the name becomes the title and the toolbar gets a solid background.
                    if (!titleShown && (scrollRange + verticalOffset) == 0) {
                        collapsingToolbar.setTitle(artist.getName());
                        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(AppResources.AppColors.nav_bar_text_color));
                        toolbar.setBackgroundColor(getResources().getColor(AppResources.AppColors.nav_bar_background_color));
                        titleShown = true;
                        toolbarCollapsed = true;
                    } else if (titleShown && scrollRange + verticalOffset > TOOLBAR_HEIGHT) {
                        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
                        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);
                        backgroundColorAnimator.start();
                        toolbar.setNavigationIcon(backArrowIcon);

                        // Fade menu icons back to white
                        final ValueAnimator shareFader = ObjectAnimator.ofFloat(0F, 1F);
                        shareFader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The fader runs from 0 to 1, so both icons go from clear white to
                                // opaque white. At exactly 0, the first frame, the filters are
                                // removed instead of being set to fully transparent white.
                                Float alpha = (Float) animation.getAnimatedValue();
                                int whiteWithAlpha = whiteWithAlpha(alpha);
                                shareIcon.setColorFilter(whiteWithAlpha,
                                        PorterDuff.Mode.SRC_ATOP);
                                backArrowIcon.setColorFilter(whiteWithAlpha,
                                        PorterDuff.Mode.SRC_ATOP);
                                if (alpha == 0F) {
                                    shareIcon.setColorFilter(null);
                                    backArrowIcon.setColorFilter(null);
                                }
                            }
                        });
                        shareFader.setDuration(250);
                        shareFader.start();

                        // Both flags are reset so the next collapse repeats the darkening and
                        // title steps above.
                        setupShareAction(shareView);
                        titleShown = false;
                        toolbarCollapsed = false;
                    }
                }
            });
        }

        name.setText(artist.getName());

        RecyclerView performerList = upcomingDatesLayout.findViewById(AppResources.Id.upcoming_events_recycler_view);
        TextView noUpcomingEvents = upcomingDatesLayout.findViewById(AppResources.Id.no_upcoming_events);
        FestButton viewAllButton = upcomingDatesLayout.findViewById(AppResources.Id.performer_detail_view_all);
        // openArtistById is reassigned in the catch block above, so it is not effectively final
        // and cannot be captured by the lambda. This copy can.
        long queryArtistId = openArtistById;
        Observable.fromCallable(() -> {

            // If anything below throws, the stack trace is printed and whatever LineupData exists
            // at that point is still returned. That is this empty instance if the failure came
            // before load, or loaded but unsorted data if it came during the sort.
            LineupData data = new LineupData();
            try {
                List<Long> eventIds = EventQueries.getEventIdsByArtist(
                        DatabaseProvider.getActiveDatabase(), queryArtistId);

                List<Long> filteredEventIds = new ArrayList<>();
                Database db = DatabaseProvider.getActiveDatabase();
                for (Long id : eventIds) {
                    // Each event model is loaded only to read its type. An empty filter keeps
                    // every event, otherwise only events whose type the filter includes are kept.
                    Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, id, true);
                    if (!eventTypeFilter.hasEventIds() || eventTypeFilter.includesEvent(event.getEventType())) {
                        filteredEventIds.add(id);
                    }
                }

                data = LineupData.load(filteredEventIds, db);

                // Events are ordered by ascending start time, for example start times 1800 and
                // 1200 give the 1200 event first. Long.compare avoids the overflow a subtraction
                // could produce.
                Collections.sort(data.events, new Comparator<Event>() {
                    @Override
                    public int compare(Event lhs, Event rhs) {
                        return Long.compare(lhs.getStartTime(), rhs.getStartTime());
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new PerformerListLoader(this, openArtistById, noUpcomingEvents, viewAllButton, performerList));


        // The raw description is kept as is for the read-more dialog. Only the inline preview is
        // stripped of tags.
        final String body = artist.description;

        final TextView longDescription = (TextView)
                descriptionLayout.findViewById(AppResources.Id.tour_detail_description_body);
        final FestButton readMoreButton = (FestButton) descriptionLayout
                .findViewById(AppResources.Id.performer_detail_read_more);


        // A null or empty description hides the whole description section. The read-more click
        // listener is still attached below either way.
        if (body != null && !body.isEmpty()) {
            // Remove ALL html elements from description other than anchor <a>
            String strippedBody = body.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");
            longDescription.setText(Html.fromHtml(strippedBody));
            // LinkMovementMethod makes the kept anchors clickable inside the TextView.
            longDescription.setMovementMethod(LinkMovementMethod.getInstance());
            // Line count is known only after layout, so the check runs from a global layout
            // listener.
            longDescription.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // More than two lines: show read-more and clamp the preview to two
                            // lines with a trailing ellipsis. The listener is unregistered only on
                            // this path, so text that fits keeps being rechecked on later layout
                            // passes.
                            if (longDescription.getLineCount() > 2) {
                                readMoreButton.setVisibility(View.VISIBLE);
                                ViewTreeObserver vto = longDescription.getViewTreeObserver();
                                vto.removeGlobalOnLayoutListener(this);
                                longDescription.setMaxLines(2);
                                longDescription.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                readMoreButton.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        readMoreButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog gets the unstripped description and is shown through a
                        // transaction using the open-fragment transition.
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                        DescriptionDialogFragment descriptionDialogFragment =
                                DescriptionDialogFragment.newInstance(artist.getName(), body);

                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        descriptionDialogFragment.show(ft, DescriptionDialogFragment.TAG);
                    }
                });

        addSocialLinks(socialLayout, artist);
    }

    /**
     * Scales white's 255 alpha by the fraction and rounds, for example 0.5 gives 128 and argb(128,
     * 255, 255, 255). The fraction is expected to be in 0 to 1, as the share fader supplies.
     */
    public static int whiteWithAlpha(float alphaFraction) {
        int alphaValue = Math.round(alphaFraction * Color.alpha(Color.WHITE));
        return Color.argb(alphaValue, Color.red(Color.WHITE), Color.green(Color.WHITE),
                Color.blue(Color.WHITE));
    }

    private void addSocialLinks(LinearLayout container, Artist artist) {

        boolean hasFacebook = artist.hasFacebook();
        boolean hasInstagram = artist.hasInstagram();
        boolean hasSoundCloud = artist.hasSoundCloud();
        boolean hasTwitter = artist.hasTwitter();
        boolean hasSpotify = artist.hasSpotify();
        boolean hasWebsite = artist.hasWebsite();
        boolean hasYouTube = artist.hasYouTube();

        // With no link of any kind, the whole social section is hidden and nothing is inflated.
        if (!hasFacebook && !hasInstagram && !hasSoundCloud && !hasTwitter && !hasSpotify && !hasWebsite && !hasYouTube) {
            container.setVisibility(View.GONE);
            return;
        }

        LinearLayout layout = (LinearLayout) container.findViewById(AppResources.Id.social_links_layout);

        // Links are added in a fixed order (website, SoundCloud, Spotify, Facebook, Instagram,
        // Twitter, YouTube). The last argument selects the click action: 0 opens the in-app web
        // view, 1 Spotify and 2 SoundCloud go to the audio player, and 3 opens the link with an
        // external view intent.
        List<LinearLayout> links = new ArrayList<>();
        if (hasWebsite) {
            links.add(createSocialLinkView(AppResources.Drawable2.website_ic, getString(AppResources.StringIds.artist_detail_about_website),
                    artist.websiteUrl, 0));
        }
        if (hasSoundCloud) {
            links.add(createSocialLinkView(AppResources.Drawable2.soundcloud_ic, getString(AppResources.StringIds.soundcloud),
                    artist.soundCloudUrl, 2));
        }
        if (hasSpotify) {
            links.add(createSocialLinkView(AppResources.Drawable2.spotify_ic, getString(AppResources.StringIds.spotify),
                    artist.spotifyUrl, 1));
        }
        if (hasFacebook) {
            links.add(createSocialLinkView(AppResources.Drawable2.facebook_ic, getString(AppResources.StringIds.facebook),
                    artist.facebookUrl, 0));
        }
        if (hasInstagram) {
            links.add(createSocialLinkView(AppResources.Drawable2.instagram_ic, getString(AppResources.StringIds.instagram),
                    artist.instagramUrl, 0));
        }
        if (hasTwitter) {
            links.add(createSocialLinkView(AppResources.Drawable2.twitter_ic, getString(AppResources.StringIds.twitter),
                    "https://www.twitter.com/" + artist.twitterHandle, 0));
        }
        if (hasYouTube) {
            links.add(createSocialLinkView(AppResources.Drawable2.youtube_ic, getString(AppResources.StringIds.watch_youtube),
                    "http://www.youtube.com/watch?v=" + artist.youTubeVideoId, 3));
        }


        for (int nX = 0; nX < links.size(); nX++) {
            layout.addView(links.get(nX));
            // The divider is one density-independent pixel converted to pixels, for example 2 px
            // at density 2.0, truncated to int when used.
            float dividerHeight = 1 * getResources().getDisplayMetrics().density;
            // Spacers go only between links, so three links get two spacers and a single link gets
            // none.
            if (nX < links.size() - 1) {
                // Add spacer
                View spacerView = new View(getContext());
                spacerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dividerHeight));
                spacerView.setBackgroundColor(Color.parseColor("#eeeeee"));
                layout.addView(spacerView);
            }
        }
    }

    private LinearLayout createSocialLinkView(int assetName, String name, final String link, final int type) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(AppResources.Layout.social_link_item, null, false);

        FestImageView icon = (FestImageView) item.findViewById(AppResources.Id.social_icon);
        TextView linkName = (TextView) item.findViewById(AppResources.Id.social_text);

        icon.setImageResource(assetName);

        linkName.setText(name);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every link tap is logged under the artist-detail category with the artist name,
                // the link label and the artist id before any screen opens.
                AnalyticsManagerVersion4.trackEventWithValue(getContext(),
                        getString(AppResources.StringIds.analytics_category_artist_detail),
                        artist.getName(), name, artist.getId());

                if (type == 0) {
                    // Websites
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("webview_url", link);
                    startActivity(intent);
                } else if (type == 3) {
                    // YouTube
                    Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(youTubeIntent);
                } else {
                    // Spotify / SoundCloud
                    int radioType = (type == 1) ? 0 : 1;
                    Intent audioPlayerIntent = new Intent(getActivity(), AudioPlayerActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", radioType);
                    bundle.putString("data", link);
                    audioPlayerIntent.putExtras(bundle);

                    startActivity(audioPlayerIntent);
                }
            }
        });

        return item;
    }

    private boolean hasHeaderImage() {
        // A null or empty header URL counts as no header image. This single test chooses between
        // the two toolbar setups and guards every use of the tinted icons.
        return artist.headerImageUrl != null && !artist.headerImageUrl.isEmpty();
    }

    @Override
    public final boolean usesDefaultToolbar() {
        // Returns false because this fragment installs its own toolbar as the support action bar
        // in onViewCreated.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(AppResources.Menu2.share_menu, menu);
        // shareMenuItem is kept for setupShareAction, which the offset listener calls later.
        shareMenuItem = menu.findItem(AppResources.Id.menu_share);

        LayoutInflater layoutInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This is a separate share view from the one built in onViewCreated. It is tinted white
        // and installed only when there is a header image, and the offset listener later swaps in
        // the other view. Without a header image the item keeps its default look and taps reach
        // onOptionsItemSelected.
        final ImageView shareView = (ImageView) layoutInflater.inflate(AppResources.Layout
                .menu_share, null);

        if (hasHeaderImage()) {
            shareView.setColorFilter(getResources().getColor(AppResources.AppColors.white),
                    PorterDuff.Mode.SRC_ATOP);
            setupShareAction(shareView);
        }
    }

    /**
     * The action view's own click listener is needed because a custom action view handles its own
     * taps. Both paths end in onClickShare.
     */
    private void setupShareAction(ImageView shareView) {
        shareMenuItem.setActionView(shareView);
        shareMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == AppResources.Id.menu_share) {
            onClickShare();
            handled = true;
        }

        // Any item other than share is passed on to the superclass, for example the up arrow.
        return (handled) ? true : super.onOptionsItemSelected(item);
    }

    private void onClickShare() {

        // The share tap is logged before the share helper is started with the loaded artist.
        AnalyticsManagerVersion4.trackEventWithValue(getContext(),
                getString(AppResources.StringIds.analytics_category_artist_sharing),
                getString(AppResources.StringIds.analytics_action_click),
                artist.getName(), artist.getId());

        new ArtistShareHelper(getActivity()).share(artist);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume logs a screen view whose name is formatted with the artist's name.
        AnalyticsManagerVersion4.trackScreen(getContext(), getString(
                AppResources.StringIds.analytics_screen_tour_performer_detail, artist.getName()));

        // Align icons to correct color depending on scroll
        if (hasHeaderImage()) {
            // Icon tints are reapplied from toolbarCollapsed: nav bar text color while collapsed,
            // white while expanded.
            if (toolbarCollapsed) {
                shareIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color),
                        PorterDuff.Mode.SRC_ATOP);
                backArrowIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                shareIcon.setColorFilter(getResources().getColor(AppResources.AppColors.white),
                        PorterDuff.Mode.SRC_ATOP);
                backArrowIcon.setColorFilter(getResources().getColor(AppResources.AppColors.white),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Align icons to correct color depending on scroll
        if (hasHeaderImage()) {
            // While expanded, pausing switches both icons to the nav bar text color. The next
            // onResume sets them back to white.
            if (!toolbarCollapsed) {
                shareIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color),
                        PorterDuff.Mode.SRC_ATOP);
                backArrowIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}

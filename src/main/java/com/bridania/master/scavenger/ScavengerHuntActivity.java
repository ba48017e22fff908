/*
 * Runs a scavenger hunt over points of interest (POIs). onCreate loads the POIs of the configured
 * subtypes into a list sorted by name, and tapping an item's scan control starts a ZXing QR scan
 * for that POI. onActivityResult compares the scanned number with the POI id held in
 * selectedPoiId. On a match it records the scan in the flag preferences and flips to the success
 * page; otherwise it returns to the list with an error dialog. The header text and the complete
 * page depend on allPoisScanned, which counts flagged POIs against scansToWin, and every page
 * change goes through showPage.
 */
package com.bridania.master.scavenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.FlagPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.settings.SettingsActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * scavenger hunt game implementation
 */
public class ScavengerHuntActivity extends BaseActivity {

    /**
     * Read once when the class loads and shared by all instances. allPoisScanned treats reaching
     * this many flagged POIs as a win even when some POIs are still unscanned.
     */
    public static final int scansToWin = PreferencesManager.getAppPreferences().getResInt(AppResources.IntIds.AP_SCAVENGER_SCANS_TO_WIN);
    /**
     * These values go straight to ViewFlipper.setDisplayedChild, so they must match the order of
     * the flipper's children in the layout.
     */
    private final static int PAGE_LIST = 0;
    private final static int PAGE_SCAN_SUCCESS = 1;
    private final static int PAGE_COMPLETE = 2;
    /**
     * Holds the page last passed to showPage; -1 means no page has been shown yet.
     */
    private int currentState = -1;
    private int previousState = -1;
    private ListView listView;
    private POIAdapter adapter;
    private int[] subtypes;
    /**
     * Rebuilt by each showHealthCheck call. allPoisScanned reads it, so it must be loaded before
     * the header text is first set.
     */
    private PoiHolder poiHolder;
    private ArrayList<String> excludedCategories;
    private TextView headerText;
    private ViewFlipper viewFlipper;
    /**
     * Id of the POI whose scan was last started; onActivityResult, onClickPost and the success
     * page all read it.
     */
    private long selectedPoiId;
    private TextView unlockedItemText;
    private Dialog startDialog = null;
    /**
     * Holds the game-started flag, the per-POI scanned flags and the redemption flag used across
     * this screen.
     */
    FlagPreferences scavengerPrefs = PreferencesManager.getFlagPreferences();
    private SocialPreferences socialPrefs = PreferencesManager.getSchedulePreferences();

    public static Intent newIntent(Context c) {
        return new Intent(c, ScavengerHuntActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.poi_explore_activity);

        setTitle(getString(AppResources.StringIds.scavenger_hunt_title));

        // Only POIs of these subtype ids are loaded into the hunt list.
        subtypes = getResources().getIntArray(AppResources.ResArray.scavenger_hunt_subtypes);

        //listview
        listView = (ListView) findViewById(AppResources.Id.poi_explore_list_view);

        //viewflipper
        viewFlipper = (ViewFlipper) findViewById(AppResources.Id.poi_explore_view_flipper);

        //scan success text
        unlockedItemText = (TextView) findViewById(AppResources.Id.scan_success_unlocked_item);

        //header
        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(AppResources.Layout.chart_course_header, null);
        headerText = (TextView) header.findViewById(AppResources.Id.chart_course_header_text);
        // The header is added before showHealthCheck calls setAdapter, which older Android
        // versions require for header views.
        listView.addHeaderView(header, null, false);


        excludedCategories = new ArrayList<>();
        // Loads the POIs before updateHeaderText below, which reads poiHolder through
        // allPoisScanned.
        showHealthCheck(false);


        // Until the continue button sets the game-started flag, the start dialog appears on every
        // launch of this screen.
        if (!scavengerPrefs.isDefaultFlag()) {
            //initialize start dialog
            showPage(PAGE_LIST);
            View dialogView = LayoutInflater.from(this).inflate(AppResources.Layout.poi_explore_start_dialog, null);
            Button continueBtn = (Button) dialogView.findViewById(AppResources.Id.poi_explore_start_dialog_continue_btn);

            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scavengerPrefs.setDefaultFlag();
                    dismissStartDialog();
                    AnalyticsManagerVersion4.trackEventWithLabel(getApplicationContext(), getString(AppResources.StringIds.analytics_category_games), getString(AppResources.StringIds.analytics_action_scavenger_start_game), getString(AppResources.StringIds.analytics_label_scavenger_hunt));
                    showPage(PAGE_LIST);
                }
            });

            AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.StringIds.analytics_screen_scavenger_hunt_landing));
            // Drops any dialog still held, so only one start dialog is referenced and onDestroy
            // can dismiss it.
            dismissStartDialog();
            startDialog = new Dialog(this, AppResources.Style.Theme_Dialog_Backgroundless);
            startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            startDialog.setContentView(dialogView);
            // Not cancelable, so the continue button is the only way to close it.
            startDialog.setCancelable(false);
            startDialog.show();
        } else {
            if (SocialPreferences.isFacebookLoggedIn() || SocialPreferences.isGlobalEnabled() || (scavengerPrefs.isDefaultFlag())) {
                showPage(PAGE_LIST);
            }
        }

        updateHeaderText();
    }

    /**
     * helper method for setting header text
     */
    private void updateHeaderText() {
        // Example: with 5 POIs and scansToWin of 3, flagging the third POI switches the header to
        // the finished text.
        headerText.setText(allPoisScanned() ? AppResources.StringIds.chart_course_header_finished : AppResources.StringIds.chart_course_header_in_progress);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from leaking once the activity is destroyed.
        dismissStartDialog();
        super.onDestroy();
    }

    /**
     * open the facebook login in settings if not logged in yet
     */
    public void onClickFacebook(View view) {
        if (!SocialPreferences.isFacebookLoggedIn()) {
            startActivity(SettingsActivity.createFacebookLoginIntent(this));
        }
    }

    /**
     * open the twitter login in settings if not logged in yet
     */
    public void onClickTwitter(View view) {
        if (!SocialPreferences.isGlobalEnabled()) {
            startActivity(SettingsActivity.createTwitterLoginIntent(this));
        }
    }

    /**
     * go to the list and mark the game as started
     */
    public void onClickConnectButton(View btn) {
        // Whatever the login state, the list page is shown and the game-started flag is set.
        boolean success = SocialPreferences.isFacebookLoggedIn() || SocialPreferences.isGlobalEnabled();

        if (success) {
            showPage(PAGE_LIST);
        } else {
            showPage(PAGE_LIST);
        }
        scavengerPrefs.setDefaultFlag();
    }


    /**
     * start the qr scan for the clicked poi
     */
    public void onClickExploreScan(View view) {
        // The clicked view must carry the POI id as a Long tag, or the cast fails. The id is kept
        // so the scan result can be matched against it.
        selectedPoiId = (Long) view.getTag();

        String title = EventQueries.loadTitle(DatabaseProvider.getActiveDatabase(), selectedPoiId);

        // The scan event is logged even when the POI is already flagged and no scanner opens.
        AnalyticsManagerVersion4.trackEventWithLabel(getApplicationContext(), getString(AppResources.StringIds.analytics_category_games), getString(AppResources.StringIds.analytics_action_scavenger_scan) + title, getString(AppResources.StringIds.analytics_label_scavenger_hunt));

        //if this poi hasn't been scanned yet then go through to the qr scanner
        if (!scavengerPrefs.isFlagFor(selectedPoiId)) {
            // The scanner's result comes back to onActivityResult under
            // IntentIntegrator.REQUEST_CODE.
            new IntentIntegrator(this).initiateScan();
        }
    }


    /**
     * share that the user found this hot spot
     */
    public void onClickPost(View view) {
        // Uses selectedPoiId, the POI of the most recently started scan.
        String title = EventQueries.loadTitle(DatabaseProvider.getActiveDatabase(), selectedPoiId);
        String shareText = getString(AppResources.StringIds.scavenger_share_msg, title);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share Scavenger Info"));
        // The list is shown behind the share chooser.
        showPage(PAGE_LIST);
    }

    /**
     * go back to main screen
     */
    public void onClickSkipPost(View view) {
        showPage(PAGE_LIST);
    }

    /**
     * allows user to say they already redeemed their prize
     */
    public void onClickRedeem(View view) {
        // AlertDialog buttons close the dialog on their own, so the not-now listener can stay
        // empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };
        builder.setPositiveButton(getString(AppResources.StringIds.not_now), cancelListener);
        DialogInterface.OnClickListener redeemListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AnalyticsManagerVersion4.trackEventWithLabel(getApplicationContext(), getString(AppResources.StringIds.analytics_category_games), getString(AppResources.StringIds.analytics_action_scavenger_redeem), getString(AppResources.StringIds.analytics_label_scavenger_hunt));
                // Records the redemption in the flag preferences before returning to the list.
                scavengerPrefs.markDefaultFlag();
                showPage(PAGE_LIST);
            }
        };
        // The confirming answer sits in the negative button slot, while "not now" uses the
        // positive slot.
        builder.setNegativeButton(getString(AppResources.StringIds.yes), redeemListener);
        builder.setTitle(getString(AppResources.StringIds.redeem_now));
        builder.setMessage(getString(AppResources.StringIds.redeem_dialog_msg));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * user clicked the header
     */
    public void onClickHeader(View view) {
        //show the complete page once enough pois are scanned
        if (allPoisScanned() && !scavengerPrefs.hasDefaultFlag()) {
            showPage(PAGE_COMPLETE);
        }
    }


    /**
     * handle the scan result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result with request code 77 just returns to the list page.
        if (requestCode == 77) {
            showPage(PAGE_LIST);
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // result of the qr scanner
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                String contents = result.getContents();
                // A cancelled scan gives null contents and only shows a toast.
                if (contents != null) {
                    try {
                        // The QR code must hold the POI id as a decimal number. Any other text
                        // throws, is only logged, and leaves the current page as it was.
                        long poiId = Long.parseLong(contents);
                        // A code for a different POI counts as a failed scan, even if that POI is
                        // part of the hunt.
                        if (poiId == selectedPoiId) {
                            scavengerPrefs.setFlagFor(String.valueOf(poiId));
                            updateHeaderText();
                            // With force set to true, the POIs are reloaded and re-sorted without
                            // appending the excluded categories a second time, so the list is
                            // rebuilt after the new flag.
                            showHealthCheck(true);
                            showPage(PAGE_SCAN_SUCCESS);
                        } else {
                            showPage(PAGE_LIST);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            };
                            builder.setPositiveButton("OK", onOkClickListener);
                            builder.setTitle(AppResources.StringIds.scan_failed_dialog_title);
                            builder.setMessage(AppResources.StringIds.scan_failed_dialog_message);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "No Result", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Can be called any number of times; after the first call it finds null and does nothing.
     */
    void dismissStartDialog() {
        if (startDialog != null) {
            startDialog.dismiss();
            startDialog = null;
        }
    }

    /**
     * change the page
     */
    public final void showPage(int newState) {
        //hide keyboard
        try {
            // getCurrentFocus can return null when nothing has focus. The catch ignores that and
            // any other error, so the page still changes.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

        switch (newState) {
            case PAGE_LIST:
                AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.StringIds.analytics_screen_scavenger_hunt_list));
                break;
            case PAGE_SCAN_SUCCESS:
                // The success page names the POI from selectedPoiId, which onActivityResult sets
                // before calling here.
                String title = EventQueries.loadTitle(DatabaseProvider.getActiveDatabase(), selectedPoiId);
                unlockedItemText.setText("the " + title);
                AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.StringIds.analytics_screen_scavenger_hunt_success) + title);
                break;
            case PAGE_COMPLETE:
                AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.StringIds.analytics_screen_scavenger_hunt_complete));
                break;
        }

        previousState = (previousState == -1) ? -1 : currentState;
        currentState = newState;

        // newState must be a valid child index of the flipper.
        viewFlipper.setDisplayedChild(newState);
    }


    /**
     * helper. the game should not end unless the user got as many as they need or has got them all
     */
    private boolean allPoisScanned() {
        boolean result = false;
        // With no POIs the loop never runs and allChecked stays true, so an empty hunt counts as
        // finished.
        int total = poiHolder.pois.size();
        int totalChecked = 0;
        boolean allChecked = true;
        for (int i = 0; i < total; i++) {
            long poiId = poiHolder.pois.get(i).getId();
            if (scavengerPrefs.isFlagFor(poiId)) {
                totalChecked++;
            } else {
                allChecked = false;
            }
        }

        // Example: with 10 POIs and scansToWin of 4, four flagged POIs give true and three give
        // false. With only 3 POIs, all 3 flagged give true through allChecked.
        if (totalChecked >= scansToWin || allChecked) {
            result = true;
        }

        return result;
    }

    /**
     * query for pois
     */
    private void showHealthCheck(boolean force) {
        if (!force) {
            // Appended only on unforced calls; the forced reload after a scan would otherwise add
            // the same categories again.
            String[] excludedArray = getResources().getStringArray(AppResources.ResArray.poi_excluded_categories);
            for (String anExcludedArray : excludedArray) {
                excludedCategories.add(anExcludedArray);
            }
        }

        poiHolder = new PoiHolder();
        // The lists for each subtype are appended in turn and then sorted once.
        for (int subtypeId : subtypes) {
            poiHolder.pois.addAll(POI.TABLE.loadBySubTypeId(DatabaseProvider.getActiveDatabase(), subtypeId));
        }
        Collections.sort(poiHolder.pois, new Comparator<POI>() {
            @Override
            public int compare(POI lhs, POI rhs) {
                // String.compareTo orders by character code, so names starting with uppercase
                // letters sort before lowercase ones.
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // Each call replaces the old adapter with a new one over the freshly loaded list.
        adapter = new POIAdapter(this, poiHolder.pois, POIAdapter.POIListType.poi_explore, null);
        listView.setAdapter(adapter);
    }


    /**
     * holder for the loaded pois
     */
    private static final class PoiHolder implements Cacheable {
        /**
         * Filled by showHealthCheck and read by allPoisScanned and the adapter.
         */
        public final ArrayList<POI> pois;

        private PoiHolder() {
            pois = new ArrayList<>();
        }
    }
}

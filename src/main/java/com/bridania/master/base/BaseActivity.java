/*
 * Serves as the shared base screen for the app's activities: it builds a drawer layout around each
 * subclass's content, styles the action bar and status bar, and routes menu taps to other screens.
 * onCreate inflates the base layout and stores the drawer and its toggle, and the setContentView
 * overrides then place subclass views inside the drawer's content frame, so subclasses must call
 * them only after super.onCreate. The event loaded in onCreate is kept in a field and reused when
 * launching the map with a stage. Most onClick handlers either close the drawers when the current
 * activity already is the target screen, or build an Intent and pass it through the overridden
 * startActivity. That override tags the intent with the caller's class name, closes the drawers
 * and turns off the transition animation.
 */
package com.bridania.master.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.ralverio.android.sdk.Lokalise;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.AppResources;
import com.bridania.master.LandingActivity;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.axs.AxsLandingActivity;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.content.ContentFetcher;
import com.bridania.master.content.ContentRequest;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.config.ApplicationConfig;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.CategoryModel;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.network.ProximityNetwork;
import com.bridania.master.push.gcm.PushRegistrar;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.RadioActivity;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.CustomRetailActivity;
import com.bridania.master.scavenger.ScavengerHuntActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.TintLayerDrawable;
import com.bridania.master.view.TitleProvider;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends AnalyticActivity {

    private static final String logTag = BaseActivity.class.getSimpleName();

    /**
     * Assigned in onCreate from the base layout. Every drawer helper and setContentView override
     * dereferences it, so none of them can run before onCreate.
     */
    private DrawerLayout drawerLayout;
    /**
     * Listens to the drawer and drives the home indicator. It is also consulted first in
     * onOptionsItemSelected, so it decides whether the home item toggles the menu or finishes the
     * activity.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Filled in onCreate when a selected event id is set. launchWithStage reuses it, and loads it
     * again there if it is still null.
     */
    private Event currentEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		// Calls the superclass directly because this class overrides setContentView to inflate
		// into the content frame instead. The base layout must exist before drawer_layout and
		// content_frame can be found.
		super.setContentView(AppResources.Layout.base_activity2);

        // In slide-in mode, the menu is a fragment whose class name comes from a string resource.
        // A name that doesn't resolve to a class only prints the stack trace, so the menu
        // container stays empty.
        if (PreferencesManager.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
            try {
                final String className = getString(AppResources.StringIds.launch_fest_layout_menu);
                Class clazz = Class.forName(className);
                Fragment menu = Fragment.instantiate(this, clazz.getName(), null);
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.replace(AppResources.Id.menu_container, menu);
                fm.commit();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

		// Get the custom drawer layout
		drawerLayout = (DrawerLayout)findViewById(AppResources.Id.drawer_layout);

		// Apply the drawer shadow
		int dropShadow = AppResources.Drawable2.drawer_shadow;
		// The shadow is drawn on the START edge only; the right drawer gets no shadow.
		Drawable shadowDrawable = ContextCompat.getDrawable(drawerLayout.getContext(), dropShadow);
		drawerLayout.setDrawerShadow(shadowDrawable, Gravity.START);

		// The toggle subclass reports opens by side to onDirectionOpened. On close, both sides map
		// to the empty doNothing hook.
		drawerToggle = new ActionBarDrawerToggle(
				this,
				drawerLayout,
				AppResources.StringIds.drawer_open,
				AppResources.StringIds.drawer_close
				) {
			@Override
			public final void onDrawerOpened(android.view.View drawerView) {
				super.onDrawerOpened(drawerView);

                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                // The values 3 and 5 are Gravity.LEFT and Gravity.RIGHT. A drawer declared with
                // START or END gravity matches neither branch, so no direction is reported for it.
                if(layoutParams.gravity == 3) {
                    onDirectionOpened(Direction.LEFT);
                } else if(layoutParams.gravity  == 5) {
                    onDirectionOpened(Direction.RIGHT);
                }

			}

			@Override
			public final void onDrawerClosed(android.view.View drawerView) {
				super.onDrawerClosed(drawerView);

                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                if(layoutParams.gravity == 3) {
                    doNothing();
                } else if(layoutParams.gravity  == 5) {
                    doNothing();
                }

			}

		};

		drawerLayout.setDrawerListener(drawerToggle);

		String cityName = "";
		String date = "";

		// Any selected event id other than -222 is loaded as an Event model. If that load throws,
		// the exception is printed and the city and date stay empty strings.
		if(PreferencesManager.getEventPreferences().getSelectedEventId() != -222){
			currentEvent = null;

			try {
				currentEvent = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, PreferencesManager.getEventPreferences().getSelectedEventId(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(currentEvent != null){
				cityName = currentEvent.getCityName();
				// The event's date is stored as HTML and converted to plain text before it is
				// shown in the menu header.
				date = ApplicationUtils.fromHtmlToText(currentEvent.getDateHtml());
			}
		} else { // Single Fest
            try {
                // In this branch, the city comes from app preferences and the date text from the
                // ApplicationConfig row for the current app id. A SQLiteException resets only the
                // city, so a date read before the failure would be kept.
                final ApplicationConfig applicationConfig = ApplicationConfig.ApplicationConfigSchema.getByAppId(PreferencesManager.getGlobalPreferences().getAppId());
                cityName = PreferencesManager.getAppPreferences().getCityName();
                date = applicationConfig.details;
            } catch (SQLiteException e) {
                cityName = "";
            }
        }

		TextView tvCityName = null;
		try {
			// A NoSuchFieldError from resolving the id field is swallowed. The view stays null and
			// its text is simply not set, so layouts without these header views still work.
			tvCityName = (TextView) this.findViewById(AppResources.Id.main_menu_city_name_txt);
		} catch (NoSuchFieldError e) {}
		if(tvCityName != null) {
			tvCityName.setText(cityName);
		}

		TextView tvDate = null;
		try {
			tvDate = (TextView) this.findViewById(AppResources.Id.main_menu_date);
		} catch (NoSuchFieldError e) {}
		if(tvDate != null) {
			tvDate.setText(date);
		}

        // Lock the drawer by default until it's enabled
        if (PreferencesManager.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
            // Outside slide-in mode, both drawers start locked closed and the home indicator is
            // turned off. onResume repeats this on every resume.
            setDrawersEnabled(false);
        }

        final ActionBar actionBar = getSupportActionBar();
        // The same color is used for the action bar background and as the base for the status bar
        // color below.
        final int actionBarColor = getResources().getColor(AppResources.AppColors.nav_bar_background_color);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
            actionBar.setDisplayUseLogoEnabled(PreferencesManager.getGlobalPreferences().isActionBarHomeEnabled());
            // The home icon and the logo follow one preference, and the sponsor logo drawable is
            // used as the icon.
            getSupportActionBar().setDisplayShowHomeEnabled(PreferencesManager.getGlobalPreferences().isActionBarHomeEnabled());
            getSupportActionBar().setIcon(AppResources.Drawable2.nav_sponsor_logo);
        }

        // Set the default status bar color to one darker than action bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float[] hsv = new float[3];
            Color.colorToHSV(actionBarColor, hsv);
            // Lowers the HSV value by 0.25 and clamps it at 0. For example, a value of 0.8 becomes
            // 0.55 and a value of 0.2 becomes 0, giving a darker shade of the same hue.
            hsv[2] = hsv[2] - 0.25f > 0f ? hsv[2] - 0.25f : 0;
            getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }

        // Passes the current title back through the overridden setTitle so the action bar style is
        // applied to it.
        setTitle(getTitle());

        // Get registration token or register for push notifications
        PushRegistrar.getTokenOrRegister(this);

        // Retries proximity logs that failed earlier, but only when the proximity framework flag
        // is set in app preferences.
        if(PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
            ProximityNetwork.resendFailedLogs();
        }
	}

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped in the localisation SDK's context wrapper only when both the
        // project id and the API token preferences are non-null. Otherwise the plain context is
        // attached. This runs before onCreate, so it reads preferences before any view exists.
        if (PreferencesManager.getAppPreferences().getString(AppResources.StringIds.AP_LOKALISE_PROJECT_ID) != null &&
                PreferencesManager.getAppPreferences().getString(AppResources.StringIds.AP_LOKALISE_API_TOKEN) != null) {
            Lokalise.a();
            if (base != null) {
                Lokalise lokaliseBuilder = Lokalise.getInstance(base);
                lokaliseBuilder.setContext(base);
                // Uses the application context when one exists and falls back to the given
                // context. The SDK config's context, resources and configuration are then taken
                // from that same context.
                lokaliseBuilder.context = base.getApplicationContext() == null ? base : base.getApplicationContext();
                co.ralverio.android.sdk.LokaliseConfig sdkConfig = lokaliseBuilder.getConfig();
                sdkConfig.context = lokaliseBuilder.context;
                sdkConfig.resources = sdkConfig.context.getResources();
                sdkConfig.configuration = sdkConfig.resources.getConfiguration();
            }

            super.attachBaseContext( new co.ralverio.android.sdk.LokaliseContextWrapper(base) );
        }
        else {
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Tints the back arrow with the nav bar text color using SRC_ATOP, so only the arrow's
        // visible pixels are recolored.
        Drawable backIcon = getResources().getDrawable(AppResources.Drawable2.ic_action_arrow_back);
        backIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeAsUpIndicator(backIcon);
        }

        // Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

    @Override
	protected void onResume() {
		super.onResume();

        // Lock the drawer by default until it's enabled
        if(PreferencesManager.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
            // Re-locks the drawers on every resume. A subclass that wants drawers enabled must
            // call setDrawersEnabled(true) after super.onResume, or the lock here wins.
            setDrawersEnabled(false);
        }

        final AppPreferences appPreferences = PreferencesManager.getAppPreferences();
        // The health check runs only when both the health-check and permission-check global flags
        // are set.
        boolean isHealthCheckEnabled = PreferencesManager.getGlobalPreferences().isHealthCheckEnabled()
                && PreferencesManager.getGlobalPreferences().isPermissionCheckEnabled();

        if(isHealthCheckEnabled) {
            // When the beacon framework is on, location permission, Bluetooth and location
            // services are all required, and a missing one shows the check with Bluetooth
            // included. Otherwise, when the geofence framework is on, only location permission and
            // location services are checked, and the check is shown without Bluetooth.
            if(appPreferences.getBoolean(AppResources.Bool.AP_BEACON_FRAMEWORK_ENABLED)
                    && !(PermissionUtils.hasLocationPermission(this) && ApplicationUtils.isBluetoothEnabled() && ApplicationUtils.isLocationEnabled(this))) {
                showHealthCheck(true);
            } else if(appPreferences.getBoolean(AppResources.Bool.AP_GEOFENCE_FRAMEWORK_ENABLED)
                    && !(PermissionUtils.hasLocationPermission(this) && ApplicationUtils.isLocationEnabled(this))) {
                showHealthCheck(false);
            }
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The sponsor item is always disabled. Every other item with an icon gets that icon
        // wrapped once in a TintLayerDrawable using the nav bar text color; the instanceof check
        // stops a second wrap when the menu is prepared again.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == AppResources.Id.sponsor_menu_item) {
                item.setEnabled(false);
            } else {
                final Drawable icon = item.getIcon();
                if (icon != null && !(icon instanceof TintLayerDrawable)) {
                    final int textColor = ThemeColors.getNavBarTextColor(this);
                    item.setIcon(new TintLayerDrawable(
                            new Drawable[] { icon },
                            textColor,
                            textColor,
                            PorterDuff.Mode.SRC_ATOP
                    ));
                }
            }
        }

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		ActionBarDrawerToggle toggle = drawerToggle;
		// Forwarded so the toggle can refresh its indicator after rotation or another
		// configuration change.
		toggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void setTitle(int resourceId){
		// Resolves the resource and goes through the same styling helper as the CharSequence
		// overload.
		super.setTitle(ApplicationUtils.applyActionBarTitleStyle(this, this.getString(resourceId)));
	}
	
	@Override
	public void setTitle(CharSequence title){
		super.setTitle(ApplicationUtils.applyActionBarTitleStyle(this, title));
	}
	
	@Override
	public void setContentView(int layoutId){
		// Clears the content frame before inflating, so repeated calls replace the subclass
		// content instead of stacking it. The drawer views themselves stay in place.
		FrameLayout fl = (FrameLayout) drawerLayout.findViewById(AppResources.Id.content_frame);
		fl.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, fl);
	}
	
	@Override
	public void setContentView(View view){
		FrameLayout fl = (FrameLayout) drawerLayout.findViewById(AppResources.Id.content_frame);
		fl.removeAllViews();
		fl.addView(view);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams){
		FrameLayout fl = (FrameLayout) drawerLayout.findViewById(AppResources.Id.content_frame);
		fl.removeAllViews();
		fl.addView(view, layoutParams);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Open or close the start drawer when the home icon is tapped.
		boolean handled = false;
		
		ActionBarDrawerToggle toggle = drawerToggle;
		
		// With the drawer indicator off the toggle leaves the home item unhandled, so it falls
		// through to finish() below instead of toggling the menu.
		handled = toggle.onOptionsItemSelected(item);

	    // The home item finishes the activity only when the toggle did not consume it. All other
	    // items fall back to the superclass.
	    if (!handled) {
	        if (item.getItemId() == android.R.id.home) {
	            finish();
	            handled = true;
	        } else {
	            handled = super.onOptionsItemSelected(item);
	        }
	    }

	    return handled;
	}
	
	/**
	 * Hides the soft keyboard of the focused view whenever either drawer opens. Subclasses can
	 * override this to react to a side, but should call super to keep the keyboard hidden.
	 */
	public void onDirectionOpened(Direction direction) {
        android.view.View view = getCurrentFocus();
        if (view != null) { 
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
	
	/**
	 * Maps a drawer side to the Gravity constant that the DrawerLayout open, close, lock and
	 * isDrawerOpen calls expect.
	 */
	public enum Direction {
		LEFT(Gravity.LEFT),
		RIGHT(Gravity.RIGHT);
		
		int gravity;
		
		private Direction(int gravity) {
			this.gravity = gravity;
		}
	}

    /**
     * Empty hook called by the toggle when either drawer closes.
     */
    public static void doNothing(){}

	public final void openDrawer(Direction direction) {
		drawerLayout.openDrawer(direction.gravity);
	}

	public final void closeDrawer(Direction direction) {
		drawerLayout.closeDrawer(direction.gravity);
	}

	/**
	 * Returns the new state: true when the drawer was opened, false when it was closed.
	 */
	public final boolean toggleDrawer(Direction direction) {
		if(isDrawerOpen(direction)){
			this.closeDrawer(direction);
			return false;
		} else {
			this.openDrawer(direction);
			return true;
		}

	}

	public final void closeAllDrawers() {
		drawerLayout.closeDrawers();
	}

	public final boolean isDrawerOpen(Direction direction) {
		return drawerLayout.isDrawerOpen(direction.gravity);
	}

	@Override
	public void startActivity(android.content.Intent intent){
		// Records the starting activity's simple class name under a fixed extra key on every
		// launched intent. It then closes the drawers and turns off the transition animation.
		intent.putExtra("StartingActivityTag-RandomGibberish-764572", this.getClass().getSimpleName());
		closeAllDrawers();
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Routes through the overridden startActivity, so the drawers are closed and the animation is
	 * turned off there as well.
	 */
	protected final void launchActivity(Context context, Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		closeAllDrawers();
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void launchIntent(Intent intent) {
		closeAllDrawers();
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

    /**
     * Passes false as the second argument, so the left-side home indicator follows isEnabled along
     * with the lock mode on both sides.
     */
    public final void setDrawersEnabled(boolean isEnabled){
        setDrawerEnabled(isEnabled, false, Direction.LEFT);
        setDrawerEnabled(isEnabled, false, Direction.RIGHT);
    }

    /**
     * The first argument alone chooses between unlocked and locked-closed. When the second
     * argument is false and the side is LEFT, the drawer indicator is also turned on or off to
     * match. A true second argument changes only the lock mode.
     */
    public final void setDrawerEnabled(boolean isLogoEnabled, boolean isEnabled, Direction direction){
        if(isLogoEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, direction.gravity);
            if(direction.gravity == Gravity.LEFT && !isEnabled) {
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, direction.gravity);
            if(direction.gravity == Gravity.LEFT && !isEnabled) {
                drawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    public void onClickMap(android.view.View v) {
        Context context = v.getContext();
        // The map activity class is looked up by the name held in a string resource. The flags
        // bring an existing instance to the top and clear the activities above it.
        Intent intent = new Intent(this, ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_map_tab_activity)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(v.getTag() != null) {
            String initialTab = v.getTag().toString();
            String selectedTabExtra = "initial_tab";
            try{
                // A numeric tag becomes an int "initial_tab" extra. For example, a tag of "2"
                // gives initial_tab=2, while a tag of "abc" only prints the parse error and adds
                // no extra.
                intent.putExtra(selectedTabExtra, Integer.parseInt(initialTab));
            }catch (Exception e){
                e.printStackTrace();
            }

            launchWithStage(intent);
        } else {
            launchWithStage(intent);
        }
    }

    public void onClickAxs(android.view.View v) {
        Intent intent = new Intent(this, AxsLandingActivity.class);
        this.startActivity(intent);
    }

    public void onClickCloseMenu(android.view.View v) {
        closeAllDrawers();
    }

    private void launchWithStage(Intent intent) {
        // Only when a selected event id other than -222 is set does this try to add the event's
        // stage to the intent.
        if(PreferencesManager.getEventPreferences().getSelectedEventId() != -222L) {

            if(currentEvent == null) {
                try {
                    currentEvent = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, PreferencesManager.getEventPreferences().getSelectedEventId(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(currentEvent != null) {
                Stage stage = null;
                try {
                    stage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, currentEvent.getStageId(), true);
                } catch (Exception e){
                    e.printStackTrace();
                }

                // A stage is attached only when both coordinates are non-zero. In that case
                // "initial_tab" is replaced by the string "profest", overriding any int tab set by
                // onClickMap.
                if(stage != null && stage.latitude != 0 && stage.longitude != 0){
                    intent.putExtra("ModelType", "Stage");
                    intent.putExtra("ModelId", stage.getId());
                    intent.putExtra("initial_tab", "profest");
                }
            }

        }

        startActivity(intent);
    }

	public void onClickMapV2(android.view.View v) {
		// Reuses the current map screen by closing the menu instead of starting another copy.
		if(this instanceof MapTabActivity) {
			this.closeAllDrawers();
		} else {
			Intent intent = new Intent(this, MapTabActivity.class);
            this.startActivity(intent);
        }
    }

    public void onClickLineup(android.view.View v) {
		// The tag holds the event type ids as text, which parseLongArray turns into the filter
		// array. A view without a tag launches the lineup without filters.
		String eventTypeIds    = (String) v.getTag();

		// Initialize the title and the stage types.
		String     title = null;
		if(v instanceof TitleProvider){
            title = ((TitleProvider) v).getTitle();
		}

		long[] eventTypeFilterIds = null;
		if(eventTypeIds != null) {
			eventTypeFilterIds = ApplicationUtils.parseLongArray(eventTypeIds);
		}

		if(this instanceof LineupTabActivity){ // We're already in Lineup.
			long[] activeEventTypeFilterIds = ((LineupTabActivity) this).getEventTypeFilterIds();
			// Reuses the current lineup screen only when a filter was given and it equals the
			// active filters. A tap without a tag always starts a new lineup, even from inside the
			// lineup.
			if(eventTypeFilterIds != null && Arrays.equals(eventTypeFilterIds, activeEventTypeFilterIds)){ // Filters match, don't launch a new activity.
				this.closeAllDrawers(); // close menu
				return;
			}
		}

        if (eventTypeIds != null) {
            startActivity(LineupTabActivity.createIntent(this, eventTypeFilterIds, title));
        } else {
            launchIntent(LineupTabActivity.createIntent(this, title));
        }

    }

    public void onClickSingleLineup(android.view.View v) {
        if (this instanceof LineupActivity) {
            this.closeAllDrawers();
		} else {
			launchActivity(this, LineupActivity.class);
		}
	}

    public void onClickLineupNoFilter(android.view.View v) {
    	String eventTypeIds = null;
    	String eventTypeExtra = null;

		if(v.getTag() != null){
			// The tag must hold a single number: Long.valueOf below throws a NumberFormatException
			// for anything else, including a list of ids.
			eventTypeIds    = v.getTag().toString();
			eventTypeExtra  = "event_type_filter_ids";
		}

		if(this instanceof LineupTabActivity){ // We're already in Lineup.
            this.closeAllDrawers(); // close menu
        } else { // We're not in Lineup tab. Launch LineupTabActivity.
			Intent intent = new Intent(this, LineupTabActivity.class);
			String hideFilterSpinnerExtra = "hide_filter_spinner";
			
			// Hide the filter spinners.
			intent.putExtra(hideFilterSpinnerExtra, true);
			
			// If we have a type id, put it in the intent
			if(eventTypeIds != null && eventTypeExtra != null){
				Long eventTypeId = Long.valueOf(eventTypeIds);
				intent.putExtra(eventTypeExtra, eventTypeId);
			}

            launchIntent(intent);
        }
    }

    public void onClickMySchedule(View v) {
        if (this instanceof MyScheduleActivity) {
            closeAllDrawers();
        } else {
            startActivity(MyScheduleActivity.newIntent(this));
        }
    }

    public void onClickLineupTab(android.view.View v) {
    	if(this instanceof LineupTabActivity){ // We're already in lineup tab.
            this.closeAllDrawers(); // close menu
            // Already in the lineup tabs, so the tab is switched through a static call instead of
            // starting a new activity.
            LineupTabActivity.selectTab(AppPreferences.LineupTab.LINEUP);
        } else {
            startActivity(LineupTabActivity.createIntent(this, AppPreferences.LineupTab.LINEUP));
        }
    }

    public void onClickMyScheduleTab(android.view.View v) {
    	if(this instanceof LineupTabActivity){ // We're already in lineup tab.
            this.closeAllDrawers(); // close menu
            LineupTabActivity.selectTab(AppPreferences.LineupTab.MY_SCHEDULE);
        } else {
            startActivity(LineupTabActivity.createIntent(this, AppPreferences.LineupTab.MY_SCHEDULE));
        }
    }

    public void onClickArtists(android.view.View v) {
        if (this instanceof LineupActivity) {
            this.closeAllDrawers();
		} else {
			launchActivity(this, LineupActivity.class);
		}
	}

    public void onClickFood(android.view.View v) {
        if(this instanceof ConfigurableRetailTabActivity) { // We're already in retail tab.
            this.closeAllDrawers(); // Close menu
        } else if(CategoryModel.Companion.getCategories().size() <= 0) {
            launchIntent(new Intent(this, NothingHereYetActivity.class));
        } else {
            startActivity(ConfigurableRetailTabActivity.createIntent(this).putExtra(ConfigurableRetailTabActivity.selectedTabExtra, (String) v.getTag()));
        }
	}

    public void onClickMultipleRetail(android.view.View v) {
        if (this instanceof CustomRetailActivity) { // We're already in this activity
            this.closeAllDrawers(); // Close menu
        } else if (CategoryModel.Companion.getCategories().size() <= 0) {
            launchIntent(new Intent(this, NothingHereYetActivity.class));
        } else {
            try {
                // The view must be a TitleProvider and carry a tag. A failed cast or a null tag is
                // caught below and only logged, so nothing opens.
                String title = ((TitleProvider) v).getTitle();
                Intent launchIntent = CustomRetailActivity.createIntentFromIds(this, v.getTag().toString(), title);
                launchIntent(launchIntent);
            } catch (Exception e) {
                Log.e(logTag, "onClickMultipleRetail must be called in a FestButton, FestLinearLayout or FestRelativeLayout", e);
            }
        }
    }

    public void onClickSelectTab(android.view.View v) {
        if(this instanceof ConfigurableRetailTabActivity) { // We're already in retail tab.
            this.closeAllDrawers(); // Close menu
        } else if(CategoryModel.Companion.getCategories().size() <= 0) {
            launchIntent(new Intent(this, NothingHereYetActivity.class));
        } else {
            if(v.getTag() == null) {
                // A null tag is passed on as a null selected-tab extra.
                startActivity(ConfigurableRetailTabActivity.createIntent(this).putExtra(ConfigurableRetailTabActivity.selectedTabExtra, (String) v.getTag()));
            } else {
                // Tag is a category ID.
                int selectedCategoryId = Integer.parseInt(v.getTag().toString());

                // The tab is selected by the category's name.
                String categoryName = EventQueries.getCategoryName(DatabaseProvider.getActiveDatabase(), selectedCategoryId);

                startActivity(ConfigurableRetailTabActivity.createIntentForTab(this, -1).putExtra(ConfigurableRetailTabActivity.selectedTabExtra, categoryName));
            }
        }
	}

    public void onClickConfigRetail(android.view.View v) {
        if(this instanceof ConfigurableRetailTabActivity) { // We're already in retail tab.
            this.closeAllDrawers(); // Close menu
		} else {
            startActivity(ConfigurableRetailTabActivity.createIntent(this));
        }
	}

    public void onClickNews(android.view.View v) {
        launchIntent(NewsAndSocialTabActivity.createIntent(this));
	}

    public void onClickFaq(android.view.View v) {
		Intent intent;

		List<?> faqs = EventQueries.getFaqs(DatabaseProvider.getActiveDatabase());

        // An empty FAQ list opens the placeholder screen with the FAQ title and the menu disabled.
        if(faqs.size() > 0) {
            intent = new Intent(this, FaqActivity.class);

        } else {
            intent = new Intent(this, NothingHereYetActivity.class);
            intent.putExtra("nothing_title", getString(AppResources.StringIds.AP_SOCIAL_TITLE_FAQ));
            intent.putExtra("nothing_disable_menu", true);
        }

        launchIntent(intent);
	}

    public void onClickSocial(android.view.View v) {
        launchIntent(NewsAndSocialTabActivity.createIntent(this, AppPreferences.SocialTab.SOCIAL));
	}

    public void onClickNotificationsTab(android.view.View v) {
        launchIntent(NewsAndSocialTabActivity.createIntent(this, AppPreferences.SocialTab.NOTIFICATIONS));
    }

    public void onClickNotifications(android.view.View v) {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    public void onClickTrivia(android.view.View v) {
        startActivity(TriviaActivity.newIntent(this));
	}

    public void onClickScavengerHunt(android.view.View v) {
        startActivity(ScavengerHuntActivity.newIntent(this));
    }

    public void onClickRadio(android.view.View v) {
		// launch activity based on radio mode
	    int mode = PreferencesManager.getGlobalPreferences().getInt(AppResources.IntIds.GP_RADIO_CLIENT_MODE);
        GlobalPreferences.RadioClientMode radioClientMode = GlobalPreferences.RadioClientMode.fromValue(mode);
        // Only the TUNEIN client mode opens a screen; any other mode leaves the tap without
        // effect.
        if (radioClientMode == GlobalPreferences.RadioClientMode.TUNEIN) {
            startActivity(new Intent(this, RadioActivity.class));
        }
    }

    public void onClickTickets(android.view.View v) {
        String ticketUrl = PreferencesManager.getAppPreferences().getTicketUrl();
        // Opens the ticket URL from app preferences inside the in-app web activity, titled with
        // the tickets string.
        startActivity(WebActivity.createIntent(this, ticketUrl, getString(AppResources.StringIds.tickets_title)));
	}
	
	public void onClickCamera(android.view.View v) {
		if(this instanceof CameraActivity) {
			this.closeAllDrawers();
		} else {
            launchIntent(CameraActivity.createIntent(this));
		}
	}

    public void onClickPhotoBingo(android.view.View v) {
        launchActivity(this, PhotoBingoActivity.class);
    }

    public void onClickSettings(android.view.View v) {
		if(this instanceof SettingsActivity) {
			this.closeAllDrawers();
		} else {
            startActivity(SettingsActivity.createIntent(this));
		}
	}

    public void onClickPOIExplore(android.view.View v) {
        // ClassFinder may return null when the target class is not present, and the tap then does
        // nothing. onClickTourLineup and onClickJamNation follow the same rule.
        final Class<?> clazz = ClassFinder.findClass(this, ClassFinder.Findable.PoiExploreActivity);
        if (clazz != null) {
            final Intent intent = new Intent(this, clazz);
            launchIntent(intent);
        }
	}

    public void onClickWeather(android.view.View v) {
        Intent intent = new Intent(this, WeatherActivity.class);
        this.startActivity(intent);
	}

    public void onClickLanding(View v) {
        // Both landing variants count as home, so only the menu closes when either one is showing.
        if (this instanceof DiscoverMultiActivityV3 || this instanceof LandingActivity) {
            closeAllDrawers();
        } else {
            Context context = getApplicationContext();
            final String className = context.getString(AppResources.StringIds.launch_landing_activity);
            Intent intent = new Intent(this, ClassFinder.findClass(context, className));
            // Reorders an existing landing instance to the front and clears the activities above
            // it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
    
	public void onClickTabActivity(View v) {
		String fileName = v.getTag().toString();
		// Only a FestTabActivity showing the same file counts as the current screen. The same
		// activity with another file still starts a new instance.
		if (this instanceof FestTabActivity && ((FestTabActivity) this).fileName.equals(fileName)) {
			this.closeAllDrawers();
		} else {
			Intent intent = new Intent(this, FestTabActivity.class);
			intent.putExtra("file_name", fileName);
			startActivity(intent);
		}
	}

    public void onClickPartners(View v) {
        Class clazz = ClassFinder.findClass(this, ClassFinder.Findable.PartnersActivity);
        launchActivity(this, clazz);
    }

    public void onClickTourLineup(View v) {
        final Class<?> clazz = ClassFinder.findClass(this, ClassFinder.Findable.TourCoreLineupActivity);
        if (clazz != null) {
            final Intent intent = new Intent(this, clazz);
            startActivity(intent);
        }
    }

    public void onClickJamNation(View v) {
        Class clazz = ClassFinder.findClass(this, ClassFinder.Findable.TourWebViewTabActivity);
        if (clazz != null) {
            Intent intent = new Intent(this, clazz);
            this.startActivity(intent);
        }
    }

    public void onClickAppetize(View v) {
        onClickClass("com.bridania.appetize.AppetizeActivity");
    }

    public void onClickLiveChat(View v) {
        Bundle extras = new Bundle();
        // The access token is added only when a current token exists. The other values come from
        // string resources and preferences, and the fetched theme JSON is passed as THEME.
        final String facebookAccessToken = AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : null;
        if(facebookAccessToken != null) {
            extras.putString("FACEBOOK_ACCESS_TOKEN", facebookAccessToken);
        }

        String jsonTheme = "";

        final ContentRequest contentRequest = new ContentRequest();
        // The live chat theme is requested as livechat_theme.json in the themes category, for the
        // current app id and preferred language.
        contentRequest.fileName = "livechat_theme.json";
        contentRequest.category = "themes";
        contentRequest.appId = PreferencesManager.getAppPreferences().appId;
        contentRequest.language = LanguageUtils.getPreferredLanguageCode();
        jsonTheme = ContentFetcher.fetch(this, contentRequest);

        extras.putString("APP_ID", String.valueOf(PreferencesManager.getGlobalPreferences().getAppId()));
        extras.putString("FACEBOOK_LOGIN_ERROR", "");
        extras.putString("LIVE_CHAT_ROOM", getString(AppResources.StringIds.AP_LIVE_CHAT_ROOM));
        extras.putString("IMGIX_ROOT", getString(AppResources.StringIds.AP_IMGIX_ROOT));
        extras.putString("FIREBASE_API_KEY", getString(AppResources.StringIds.AP_FIREBASE_API_KEY));
        extras.putString("FIREBASE_PROJECT_ID", getString(AppResources.StringIds.AP_FIREBASE_PROJECT_ID));
        extras.putString("AWS_ACCESS_KEY", getString(AppResources.StringIds.AP_AWS_ACCESS_KEY));
        extras.putString("AWS_SECRET_KEY", getString(AppResources.StringIds.AP_AWS_SECRET_KEY));
        extras.putString("AWS_BUCKET", getString(AppResources.StringIds.AP_AWS_BUCKET));
        extras.putString("AWS_REGION", getString(AppResources.StringIds.AP_AWS_REGION));
        extras.putString("THEME", jsonTheme);
        onClickClass("com.bridania.livechat.LiveChatActivity", extras);
    }
    
    public void onClickUber(View v) {
   		String appPackageName = "com.ubercab";
   		// Hands the fixed package name to ApplicationUtils.openApp.
   		ApplicationUtils.openApp(this, appPackageName);
	}

    public void onClickSpotify(View v) {
        Object tag = v.getTag();
        String playlistId = tag != null ? tag.toString() : null;

        // An empty or missing tag falls back to the playlist id from app preferences.
        // onClickSoundcloud uses its own preference the same way.
        if (playlistId == null || playlistId.isEmpty())
            playlistId = PreferencesManager.getAppPreferences().getSpotifyPlaylistId();
        startAudioPlayer(0, playlistId);
    }

    public void onClickSoundcloud(View v) {
        Object tag = v.getTag();
        String playlistId = tag != null ? tag.toString() : null;

        if (playlistId == null || playlistId.isEmpty())
            playlistId = PreferencesManager.getAppPreferences().getSoundcloudPlaylistId();
        startAudioPlayer(1, playlistId);
    }

    /**
     * The type value tells AudioPlayerActivity which source is meant: 0 for the Spotify handler
     * and 1 for the Soundcloud handler, with data holding the playlist id.
     */
    private void startAudioPlayer(int type, String data) {
        Intent i = new Intent(this, AudioPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("data", data);
        i.putExtras(bundle);
        this.startActivity(i);
    }

	public void onClickClass(View v){
		String className = (String) v.getTag();
        onClickClass(className);
	}

    public void onClickClass(String className) {
        onClickClass(className, null);
    }

    public void onClickClass(String className, Bundle extras){
        Intent intent = new Intent();
        // The class is resolved by name through ClassFinder. When no class is found, an
        // IllegalArgumentException is thrown instead of launching nothing.
        Class clazz = ClassFinder.findClass(this, className);

        if (clazz == null) {
            throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
        }

        // When the current activity is that class or a subclass of it, only the menu closes and
        // the extras are ignored.
        if(clazz.isAssignableFrom(this.getClass())) {
            this.closeAllDrawers();
        } else {
            if(extras != null) {
                intent.putExtras(extras);
            }
            intent.setClass(this, clazz);
            this.startActivity(intent);
        }
    }
	
	public void onClickExternalWeb(View v){
		String webviewUrl = (String) v.getTag(); 

		// A null or empty tag falls back to the placeholder screen instead of trying to view an
		// empty URI.
		if (webviewUrl != null && !"".equalsIgnoreCase(webviewUrl)) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webviewUrl));
            startActivity(webIntent);
			
		} else {
			onClickNothingHereYet(v);
		}
	}

    public void onClickWebWithoutZoom(View v) {
        openWebPage(v, false);
    }

    public void onClickWeb(View v){
        openWebPage(v, true);
	}

    /**
     * The tag holds the URL, and a TitleProvider view also supplies the page title. The zoom flag
     * differs between onClickWeb and onClickWebWithoutZoom, and the menu is always shown.
     */
    private void openWebPage(View v, boolean showZoom) {
        String webviewUrl = (String) v.getTag(); 
        String tab = null;
        
        // Get the title if we're able to
        if (v instanceof TitleProvider){
            tab = ((TitleProvider)v).getTitle();
        }
        
        if (webviewUrl != null && !"".equalsIgnoreCase(webviewUrl)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title_string", tab);
            intent.putExtra("webview_url",  webviewUrl);
            intent.putExtra("show_zoom", showZoom);
            intent.putExtra("show_menu", true);
            startActivity(intent);
        } else {
            onClickNothingHereYet(v);
        }
    }

	public void onClickLaunchBrowser(View v){
		// The tag is parsed as-is and handed to whichever app handles ACTION_VIEW, with no
		// empty-value fallback.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)v.getTag()));
		startActivity(browserIntent);
	}
    
    public void onClickNothingHereYet(View v){ 
		launchIntent(new Intent(this, NothingHereYetActivity.class));
	}

    public void onClickForm(View v) {
        Object tag = v.getTag();
        Intent intent = new Intent(this, FormActivity.class);
        // An empty or missing tag loads signup_form.json as the form definition.
        if (tag != null && !tag.toString().isEmpty()) {
            intent.putExtra("file_name", tag.toString());
        } else {
            intent.putExtra("file_name", "signup_form.json");
        }
        startActivity(intent);
    }

    private void showHealthCheck(boolean checkBluetooth) {
        // Checks for an existing fragment by tag, so repeated resumes show at most one
        // health-check dialog. Location is always checked, and Bluetooth only when asked.
        if(getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG) == null) {
            HealthCheckFragment fragment = new HealthCheckFragment();

            Bundle args = new Bundle();
            args.putBoolean(HealthCheckFragment.CHECK_BLUETOOTH_ARG, checkBluetooth);
            args.putBoolean(HealthCheckFragment.CHECK_LOCATION_ARG, true);
            fragment.setArguments(args);

            fragment.show(getSupportFragmentManager(), HealthCheckFragment.TAG);
        }
    }

    public void onClickHomescreenLogo(View view){
        String logoRedirectUrl = PreferencesManager.getAppPreferences().getLogoRedirectUrl();

        // Without a redirect URL the logo tap does nothing. With one, the click is tracked in
        // analytics before the URL opens in the web activity with an empty title.
        if(logoRedirectUrl != null && !logoRedirectUrl.isEmpty()){
            AnalyticsManagerVersion4.trackEventWithLabel(this, getString(AppResources.StringIds.analytics_category_home_screen_logo),
                getString(AppResources.StringIds.analytics_action_click), getString(AppResources.StringIds.analytics_label_click));

            startActivity(WebActivity.createIntent(this, logoRedirectUrl, ""));

        }
    }

}

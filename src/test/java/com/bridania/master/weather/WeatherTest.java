/*
 * Opens the weather screen from the landing screen's Weather entry through MiscScreens, then reads
 * its text views and list. The first three tests load the package themselves before opening the
 * screen. They check the Riverbend forecast in °F, the same values with setShowCelsius(true), and
 * the banner's intent. The last test skips that load and deletes every row of Forecasts from
 * getAppDatabase(12) before opening the screen.
 */
package com.bridania.master.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.preferences.PreferencesManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The weather and its rules: the package's forecasts in °F or °C, the banner's page, no forecasts. */
@RunWith(AppTestRunner.class)
public class WeatherTest {
    static String text(WeatherActivity weather, int id) {
        return ((TextView) weather.findViewById(id)).getText().toString();
    }

    static WeatherActivity weather() throws Exception {
        return MiscScreens.start(MiscScreens.click(MiscScreens.landing(), "Weather"));
    }

    @Test
    public void todayHeadsTheForecastOfTheComingDays() throws Exception {
        MiscScreens.loadPackage();
        WeatherActivity weather = weather();
        assertEquals("Riverbend", text(weather, R.id.weather_current_day_location_txt));
        assertEquals("Sunny", text(weather, R.id.weather_current_day_condition_txt));
        assertEquals("81", text(weather, R.id.weather_current_day_temperature_txt));
        // The unit suffix is the letter o followed by F.
        assertEquals("86oF", text(weather, R.id.weather_current_day_temp_high_txt));
        ListView days = weather.findViewById(R.id.weather_list);
        // The list count includes header views; the package gives two day rows below them.
        assertEquals(2 + days.getHeaderViewsCount(), days.getCount());
    }

    @Test
    public void celsiusConvertsEveryTemperature() throws Exception {
        MiscScreens.loadPackage();
        PreferencesManager.getGlobalPreferences().setShowCelsius(true);
        WeatherActivity weather = weather();
        // 81 °F gives (81 − 32) × 5 / 9 ≈ 27.2, shown as 27. The high of 86 °F converts to exactly
        // 30.
        assertEquals("27", text(weather, R.id.weather_current_day_temperature_txt));
        assertEquals("C", text(weather, R.id.weather_current_day_temperature_far));
        assertEquals("30oC", text(weather, R.id.weather_current_day_temp_high_txt));
        assertEquals("19oC", text(weather, R.id.weather_current_day_temp_low_txt));
    }

    @Test
    public void theBannerOpensTheForecastPage() throws Exception {
        MiscScreens.loadPackage();
        WeatherActivity weather = weather();
        weather.findViewById(R.id.weather_underground_banner).performClick();
        Intent page = shadowOf(weather).getNextStartedActivity();
        // The banner must start a web view intent whose webview_url is exactly this test-server
        // page.
        assertEquals("http://localhost:8080/app/12/weather.html", page.getStringExtra("webview_url"));
    }

    @Test
    public void withoutForecastsTheListIsEmpty() throws Exception {
        // A null where clause deletes all rows of Forecasts.
        DatabaseProvider.getAppDatabase(12).delete("Forecasts", null, null);
        WeatherActivity weather = weather();
        ListView days = weather.findViewById(R.id.weather_list);
        // A count equal to the header count means the list has no day rows.
        assertEquals(days.getHeaderViewsCount(), days.getCount());
    }
}

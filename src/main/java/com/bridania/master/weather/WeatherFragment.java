/*
 * Builds the weather screen from stored forecasts. The first forecast fills the current-day panel,
 * and the rest go to a ForecastAdapter list whose header is a banner view. The banner is inflated
 * in onCreateView but bound and attached as header in onViewCreated, so it must exist before that
 * second step runs. Banner clicks reach the hosting activity through WeatherClickListener, which
 * is resolved in onAttach, before any view exists.
 */
package com.bridania.master.weather;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.Forecast;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment {

    private static final String TAG = WeatherFragment.class.getSimpleName();

    List<Forecast> forecasts;

    private ForecastAdapter adapter;
    private ListView forecastList;
    private View bannerView;

    private WeatherClickListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onClick calls this listener, so it has to be resolved here, before the banner can be
        // clicked.
        listener = getCallback(WeatherClickListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup parent, Bundle inst) {

        // Inflated without a parent because it becomes the list's header view, not part of the
        // returned layout.
        bannerView = i.inflate(AppResources.Layouts.weather_underground_banner, null);

        return i.inflate(AppResources.Layouts.weather_activity, parent, false);
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);

        ClickBinder.bind(this, new View[]{bannerView});

        forecasts = EventQueries.getForecasts();

        List<Forecast> dayForecasts = new ArrayList<Forecast>();

        // The first forecast is today's, the rest fill the list
        Forecast currentDay = null;
        // For forecasts A, B and C, A becomes currentDay and B and C go to the list. An empty
        // result leaves currentDay null and the list empty.
        for(Forecast day : forecasts) {

            if(currentDay == null) {
                currentDay = day;
            }
            else {
                dayForecasts.add(day);
            }
        }

        TextView locationTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_location_txt);
        TextView dayTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_day_txt);
        TextView dateTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_date_txt);
        TextView currentTempTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_temperature_txt);
        ImageView conditionImg = (ImageView)getView().findViewById(AppResources.Ids.weather_current_day_condition_img);
        TextView conditionTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_condition_txt);
        TextView rainChanceTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_rain_chance_txt);
        TextView tempHighTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_temp_high_txt);
        TextView tempLowTxt = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_temp_low_txt);
        TextView tempUnit = (TextView)getView().findViewById(AppResources.Ids.weather_current_day_temperature_far);

        // With no forecasts the panel views keep their inflated contents, but the banner and an
        // empty list are still set up below.
        if(currentDay != null) {

            long dayTimeMillis = currentDay.date;

            dayTxt.setText(ApplicationUtils.formatDayOfWeekInFestivalZone(dayTimeMillis).toUpperCase());
            dateTxt.setText(ApplicationUtils.formatWeatherDate(dayTimeMillis, getActivity()));

            Drawable icon = WeatherIcons.getWeatherIcon(currentDay.icon, getActivity());
            conditionImg.setImageDrawable(icon);

            conditionTxt.setText(currentDay.condition);
            rainChanceTxt.setText(currentDay.rainChance + "% " + getResources().getString(AppResources.StringIds.weather_chance));


            // Values are truncated toward zero before any conversion, the same as in the list
            // rows, so the panel and rows agree.
            int currentTemp = (int)currentDay.temperature.doubleValue();
            int high = (int)currentDay.highTemperature;
            int low = (int)currentDay.lowTemperature;

            if (PreferencesManager.getGlobalPreferences().useCelsius()) {
                // Only the current temperature's separate unit label is changed. In Fahrenheit it
                // is left as inflated.
                tempUnit.setText("C");
                currentTemp = WeatherIcons.toCelsius(currentTemp);
                high = WeatherIcons.toCelsius(high);
                low = WeatherIcons.toCelsius(low);
            }

            locationTxt.setText(currentDay.location);

            new StringBuilder("Weather location set to ").append(currentDay.location);

            String sup = "";

            // The preference is read again here, so both checks should see the same setting.
            if (PreferencesManager.getGlobalPreferences().useCelsius()) {
                sup = "<sup><small>o</small></sup>C";
            }
            else {
                sup = "<sup><small>o</small></sup>F";
            }

            // The current temperature is plain digits beside tempUnit, while high and low carry
            // the degree mark and unit letter as HTML.
            currentTempTxt.setText(String.valueOf(currentTemp));
            tempHighTxt.setText(Html.fromHtml(high + sup));
            tempLowTxt.setText(Html.fromHtml(low + sup));

        }

        adapter = new ForecastAdapter(getActivity(), dayForecasts);

        forecastList = (ListView)getView().findViewById(AppResources.Ids.weather_list);
        // The header is added before setAdapter, an order older ListView versions require.
        forecastList.addHeaderView(bannerView);
        forecastList.setAdapter(adapter);

    }

    @Override
    public void onClick(final View v) {
        // Only the banner's id is acted on. Clicks from any other bound view are ignored.
        if (v.getId() == AppResources.Ids.weather_underground_banner) {
            listener.onClickWeatherUnderground(v);
        }
    }

    /* WeatherClickListener */

    public interface WeatherClickListener {
        void onClickWeatherUnderground(final View v);
    }
}

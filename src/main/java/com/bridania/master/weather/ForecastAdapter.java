/*
 * List adapter that renders one row per forecast and keeps a reference to the caller's list rather
 * than a copy. Each row reuses a ViewHolder kept in the view tag. It shows the day name and date,
 * whole-degree high and low temperatures, the condition icon and the rain chance. Temperatures are
 * converted to Celsius when the global preference asks for it, and the icon and conversion come
 * from WeatherIcons.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.model.Forecast;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import java.util.List;

public final class ForecastAdapter extends AdapterBase {

    private List<Forecast> forecasts;
    private LayoutInflater inflater;
    private Context context;

    public ForecastAdapter(final Context context, final List<Forecast> forecasts) {
        this.forecasts = forecasts;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return forecasts.size();
    }

    @Override
    public final Object getItem(final int position) {
        return forecasts.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The forecast date is the same millisecond value given to the date formatters, and it
        // serves as the row id. Two forecasts with the same date therefore share an id.
        return forecasts.get(position).date;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {

        final Forecast f = forecasts.get(position);

        ViewHolder vh;
        // A new row is inflated without a parent and its holder is stored as the tag. A recycled
        // row gets its holder back from the tag, which skips the six findViewById lookups.
        if(view == null) {
            view = inflater.inflate(AppResources.Layouts.weather_list_item, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        }
        else {
            vh = (ViewHolder)view.getTag();
        }

        final String day = ApplicationUtils.formatDayOfWeekInFestivalZone(f.date);
        vh.dayText.setText(day.toUpperCase());

        final String date = ApplicationUtils.formatWeatherDate(f.date, context);
        vh.dateText.setText(date);

        // Temperatures are truncated to whole Fahrenheit degrees before any conversion. For
        // example, 71.8 shows as 71, or as 22 in Celsius, since toCelsius(71) rounds 21.67 up.
        int high = (int)f.highTemperature;
        int low = (int)f.lowTemperature;

        if (PreferencesManager.getGlobalPreferences().useCelsius()) {
            high = WeatherIcons.toCelsius(high);
            low = WeatherIcons.toCelsius(low);
        }

        // The degree mark is an HTML superscript small "o". Rows show no unit letter.
        vh.highText.setText(Html.fromHtml(high + "<sup><small>o</small></sup>"));
        vh.lowText.setText(Html.fromHtml(low + "<sup><small>o</small></sup>"));

        final Drawable icon = WeatherIcons.getWeatherIcon(f.icon, context);
        vh.iconImage.setImageDrawable(icon);

        vh.rainText.setText(f.rainChance + "%");

        return view;
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    public final class ViewHolder {

        public TextView dayText;
        public TextView dateText;
        public TextView highText;
        public TextView lowText;
        public ImageView iconImage;
        public TextView rainText;

        public ViewHolder(final View v) {
            dayText = (TextView)v.findViewById(AppResources.Ids.weather_list_item_date_day_txt);
            dateText = (TextView)v.findViewById(AppResources.Ids.weather_list_item_date_txt);
            highText = (TextView)v.findViewById(AppResources.Ids.weather_list_item_temperature_high_txt);
            lowText = (TextView)v.findViewById(AppResources.Ids.weather_list_item_temperature_low_txt);
            iconImage = (ImageView)v.findViewById(AppResources.Ids.weather_list_item_temperature_img);
            rainText = (TextView)v.findViewById(AppResources.Ids.weather_list_item_rain_chance_txt);
        }
    }

}

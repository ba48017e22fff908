/*
 * Static weather display helpers. One converts whole Fahrenheit degrees to the nearest whole
 * Celsius degree. The other maps a forecast's icon label to a drawable by comparing it with label
 * strings read from resources. Both are used by the current-day panel and the forecast list rows,
 * so the two always show matching values and icons.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bridania.master.AppResources;

public final class WeatherIcons {

    /**
     * Takes whole Fahrenheit degrees and returns Celsius rounded to the nearest whole degree.
     */
    public static int toCelsius(int fahrenheit) {

        // Float arithmetic keeps the fraction. Integer math would truncate toward zero before
        // rounding could happen.
        float temp = 5f * (fahrenheit - 32f) / 9f;
        // Round half up, also for temperatures below zero
        int value = (int) Math.floor(temp);
        // Examples: 0°F gives -17.78, floor gives -18, and -17.78 is below -17.5, so the result
        // stays -18. 1°F gives -17.22, which is at least -17.5, so the result becomes -17. 71°F
        // gives 21.67, so the result is 22.
        if (temp >= value + 0.5) {
            value += 1;
        }

        return value;
    }

    /**
     * Returns the drawable for the first branch whose label matches, or null when none does. A
     * null result makes the caller's setImageDrawable clear the image.
     */
    public static Drawable getWeatherIcon(final String label, final Context context) {

        Drawable icon = null;

        // All eighteen label strings are read from resources on every call, so matching follows
        // whatever those resources hold for the current configuration.
        final String icon_chanceflurries = context.getResources().
                getString(AppResources.StringIds.weather_icon_chanceflurries);
        final String icon_chancerain = context.getResources().
                getString(AppResources.StringIds.weather_icon_chancerain);
        final String icon_chancesleet = context.getResources().
                getString(AppResources.StringIds.weather_icon_chancesleet);
        final String icon_chancesnow = context.getResources().
                getString(AppResources.StringIds.weather_icon_chancesnow);
        final String icon_chancestorms = context.getResources().
                getString(AppResources.StringIds.weather_icon_chancestorms);
        final String icon_clear = context.getResources().
                getString(AppResources.StringIds.weather_icon_clear);
        final String icon_cloudy = context.getResources().
                getString(AppResources.StringIds.weather_icon_cloudy);
        final String icon_flurries = context.getResources().
                getString(AppResources.StringIds.weather_icon_flurries);
        final String icon_fog = context.getResources().
                getString(AppResources.StringIds.weather_icon_fog);
        final String icon_hazy = context.getResources().
                getString(AppResources.StringIds.weather_icon_hazy);
        final String icon_mostlycloudy = context.getResources().
                getString(AppResources.StringIds.weather_icon_mostlycloudy);
        final String icon_mostlysunny = context.getResources().
                getString(AppResources.StringIds.weather_icon_mostlysunny);
        final String icon_partlycloudy = context.getResources().
                getString(AppResources.StringIds.weather_icon_partlycloudy);
        final String icon_partlysunny = context.getResources().
                getString(AppResources.StringIds.weather_icon_partlysunny);
        final String icon_rain = context.getResources().
                getString(AppResources.StringIds.weather_icon_rain);
        final String icon_sleet = context.getResources().
                getString(AppResources.StringIds.weather_icon_sleet);
        final String icon_snow = context.getResources().
                getString(AppResources.StringIds.weather_icon_snow);
        final String icon_tstorm = context.getResources().
                getString(AppResources.StringIds.weather_icon_tstorm);

        // Every branch before the last compares the whole label, ignoring case, so a label with
        // extra text such as a prefix matches none of them.
        if(label.equalsIgnoreCase(icon_chanceflurries)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_chanceflurries_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_chancerain)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_chancerain_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_chancesleet)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_chancesleet_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_chancesnow)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_chancesnow_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_chancestorms)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_chancestorms_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_clear)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_clear_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_cloudy)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_cloudy_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_flurries)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_flurries_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_fog)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_fog_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_hazy)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_hazy_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_mostlycloudy)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_mostlycloudy_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_mostlysunny)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_mostlysunny_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_partlycloudy)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_partlycloudy_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_partlysunny)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_partlysunny_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_rain)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_rain_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_sleet)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_sleet_ic_menu);
        }
        else if(label.equalsIgnoreCase(icon_snow)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_snow_ic_menu);
        }
        else if(label.toLowerCase().contains(icon_tstorm)) {
            icon = context.getResources().getDrawable(AppResources.Drawables.weather_tstorm_ic_menu);
        }

        return icon;
    }

}

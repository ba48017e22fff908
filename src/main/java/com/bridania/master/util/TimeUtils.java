/*
 * Converts between device epoch seconds and a shifted "server" clock, using the offset difference
 * between the Chicago zone and the device's default zone, plus a festival zone taken from app
 * preferences. TimeZone.getOffset works in milliseconds, so the helpers take seconds, multiply by
 * 1000 for the lookup, and divide offsets back.
 */
package com.bridania.master.util;

import com.bridania.master.preferences.PreferencesManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {
    public static final TimeZone CENTRAL_TIME_ZONE = TimeZone.getTimeZone("America/Chicago");
    public static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");

    public static long getServerTimeSeconds() {
        return computeServerTime();
    }

    public static long getServerTimeMillis() {
        return computeServerTime() * 1000;
    }

    private static long computeServerTime() {
        long userTime = getUserTime();
        long serverLocalTime = userTime;

        // Example: Chicago at minus six hours and the device at UTC give -21,600,000 ms, so
        // -21,600 s is subtracted and the result is the user time plus 21,600.
        long currentUserOffset = getCentralOffset(serverLocalTime) - getUserOffset(serverLocalTime);

        serverLocalTime = serverLocalTime - (currentUserOffset / 1000);
        return serverLocalTime;
    }


    public static long getFestivalTime() {
        long serverTimeZoneTime = computeServerTime();

        long currentTime = System.currentTimeMillis();
        // The festival and user offsets are taken at the current instant and applied to the
        // computed server time.
        long festivalToUserOffset = getFestivalOffset(currentTime/1000) - getUserOffset(currentTime/1000);

        serverTimeZoneTime = (serverTimeZoneTime * 1000) + festivalToUserOffset;

        return (serverTimeZoneTime) / 1000;
    }

    public static Date getServerDate() {
        long serverDateInMilliseconds = computeServerTime() * 1000;
        return new Date(serverDateInMilliseconds);
    }

    public static Calendar getCentralCalendar() {
        Calendar calendar = Calendar.getInstance(TimeUtils.CENTRAL_TIME_ZONE, Locale.getDefault());
        calendar.setTime(TimeUtils.getServerDate());

        return calendar;
    }

    public static long toServerTime(long time) {
        // Server to User Offset (milli)
        long serverUserOffset = getUserOffset(time) - getCentralOffset(time);
        return time - (serverUserOffset / 1000);
    }

    public static long getUserTime() {
        return System.currentTimeMillis() / 1000;
    }

    private static int getCentralOffset(long time) {
        TimeZone timeZone = TimeZone.getTimeZone("America/Chicago");

        // The offset includes daylight saving at the given instant, so results can differ by an
        // hour across a change.
        return timeZone.getOffset(time * 1000);
    }

    private static int getUserOffset(long time) {
        TimeZone timeZone = TimeZone.getDefault();

        return timeZone.getOffset(time * 1000);
    }

    private static int getFestivalOffset(long time) {
        TimeZone timeZone = PreferencesManager.getAppPreferences().getTimeZone();

        return timeZone.getOffset(time * 1000);
    }

    public static long fromFestivalTime(long time) {
        long currentTime = System.currentTimeMillis() / 1000;
        // This uses the Central offset, not the user offset, and both offsets are taken at the
        // current time rather than at the given time.
        long festivalToUserOffset = getFestivalOffset(currentTime) - getCentralOffset(currentTime);
        time = time * 1000;
        time = time - (festivalToUserOffset);
        return (time) / 1000;
    }
}

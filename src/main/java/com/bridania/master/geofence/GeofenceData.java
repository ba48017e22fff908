/*
 * Holds a fixed list of ten sample geofence notifications, built once when the class loads, and
 * looks up the coordinates of a given entry. The list is shared static state: getEntries hands out
 * the same list object, so changes made by callers are seen by getLatLng.
 */
package com.bridania.master.geofence;

import com.bridania.master.proximity.manager.geofence.GeoNotification;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class GeofenceData
{
    private static List<GeoNotification> entries;

    static
    {
        // Current time in whole seconds since the epoch, not milliseconds, so both bounds passed
        // to every entry are in seconds.
        long today = System.currentTimeMillis() / 1000L;
        // 86400 is 24 × 60 × 60 seconds, so tomorrow is exactly one day after today.
        long tomorrow = today + 86400L;

        // sample entries, valid from now until 24 hours later
        entries = new ArrayList<GeoNotification>();

        // Entries come in pairs, "Got to" and "Left", for the same place; each pair shares the
        // second number and the third numeric value, differs in the boolean, and has slightly
        // different coordinates.
        entries.add(new GeoNotification(1L, 150L, "<p>Got to work. (150)</p>", today, tomorrow, 1001L, true,
                36.15289122,
                -86.7804265));
        entries.add(new GeoNotification(2L, 150L, "<p>Left work. (150)</p>", today, tomorrow, 1001L, false,
                36.152943,
                -86.78043));
        entries.add(new GeoNotification(3L, 15L, "<p>Got to the Lot. (15)</p>", today, tomorrow, 1002L, true,
                36.15330325,
                -86.78038493));
        entries.add(new GeoNotification(4L, 15L, "<p>Left the Lot. (15)</p>", today, tomorrow, 1002L, false,
                36.153379,
                -86.780614));
        entries.add(new GeoNotification(5L, 10L, "<p>Got home. (10)</p>", today, tomorrow, 1003L, true,
                36.01796471,
                -86.68279678));
        entries.add(new GeoNotification(6L, 10L, "<p>Left home. (10)</p>", today, tomorrow, 1003L, false,
                36.017921,
                -86.682722));
        entries.add(new GeoNotification(7L, 200L, "<p>Got to the neighborhood. (200)</p>", today, tomorrow, 1004L, true,
                36.01824674,
                -86.68375969));
        entries.add(new GeoNotification(8L, 200L, "<p>Left the neighborhood. (200)</p>", today, tomorrow, 1004L, false,
                36.018477,
                -86.682402));
        entries.add(new GeoNotification(9L, 15L, "<p>Got to M-Market. (15)</p>", today, tomorrow, 1002L, true,
                36.15488151,
                -86.78218457));
        entries.add(new GeoNotification(10L, 15L, "<p>Left M-Market. (15)</p>", today, tomorrow, 1002L, false,
                36.155042,
                -86.782245));
    }

    public static List<GeoNotification> getEntries()
    {
        return entries;
    }

    /**
     * Finds the entry in the list with indexOf, which relies on GeoNotification's equality, and
     * copies the stored entry's coordinates. An entry that is not found yields LatLng(0, 0) rather
     * than null.
     */
    public static LatLng getLatLng(GeoNotification entry)
    {
        LatLng result;
        int loc = entries.indexOf(entry);
        if(loc != -1){
            GeoNotification genEntry = entries.get(loc);
            result = new LatLng(genEntry.latitude, genEntry.longitude);
        }else{
            result = new LatLng(0.0d, 0.0d);
        }
        return result;
    }

}

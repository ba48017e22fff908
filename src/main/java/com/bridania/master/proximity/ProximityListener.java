package com.bridania.master.proximity;

/**
 * Told when the device enters or leaves the region of a proximity rule (a beacon region or a
 * geofence), by the rule's id.
 */
public interface ProximityListener {

    void onRuleTriggered(String ruleId, boolean entry, int rssi);
}

/*
 * Database row recording that a rule fired, holding the rule's id, name, trigger type and a
 * timestamp, with its own id assigned by the table. The nested Type enum gives each trigger kind a
 * display label, and toString renders the record as four labeled lines.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RecordedRuleObject extends BaseModel {

    public enum Type {
        beacon("Beacon"),
        geo("Geofence"),
        lisnr("Lisnr"),
        unknown("null");

        private String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * Matches the label without regard to case, not the constant name: "geofence" gives geo,
         * while "geo", null or any unmatched text gives unknown.
         */
        public static Type fromLabel(String label) {
            if (label != null) {
                for (Type type : values()) {
                    if (label.equalsIgnoreCase(type.label)) {
                        return type;
                    }
                }
            }
            return unknown;
        }

    }

    /**
     * Stays 0 until the adapter stores the key generated on insert.
     */
    long id;

    public long ruleId;

    public String name;

    public Type type;

    public long timestamp;


    @Override
    public String toString() {
        // format treats the long timestamp as milliseconds since the epoch.
        DateFormat df  = new SimpleDateFormat("MM/dd/yy - HH:mm");
        return "Rule ID: " + ruleId +
                "\nRule Type: " + type +
               "\nRule Name: " + name +
                "\nTime: " + df.format(timestamp);
    }
}

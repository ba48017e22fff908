/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), not served here: one of the three
 * identifiers of a beacon region (UUID, major, minor).
 */
package org.altbeacon.beacon;

import java.util.UUID;

public class Identifier {

    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    public static Identifier fromUuid(UUID uuid) {
        return new Identifier(uuid.toString());
    }

    public static Identifier fromInt(int intValue) {
        return new Identifier(Integer.toString(intValue));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && value.equals(((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}

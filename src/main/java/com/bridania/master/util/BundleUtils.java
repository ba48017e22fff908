/*
 * Looks up a key across several bundles in the order given, using the first non-null bundle that
 * contains it.
 */
package com.bridania.master.util;

import android.os.Bundle;

public final class BundleUtils {

    public static <T> T getRequired(final String key, final Bundle... bundles) {
        final T required = getOrDefault(key, null, bundles);
        // A key that is present but holds null also lands here, since the lookup cannot tell it
        // from a missing key.
        if (null == required) {
            throw new IllegalArgumentException("Key '" + key + "' not contained in bundles.");
        }
        return required;
    }

    public static <T> T getOrDefault(final String key, final T defaultValue,
            final Bundle... bundles) {
        Bundle foundBundle = null;

        for (Bundle bundle : bundles) {
            if (null != bundle && bundle.containsKey(key)) {
                foundBundle = bundle;
                break;
            }
        }

        // The unchecked cast means a wrong type shows up as a ClassCastException where the caller
        // assigns the result.
        return (null != foundBundle) ? (T) foundBundle.get(key) : defaultValue;
    }
}

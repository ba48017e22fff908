/*
 * Stand-in for Google Play services (play-services-basement), not served here: the result of a
 * pending call.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

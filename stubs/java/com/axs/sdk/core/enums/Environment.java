/*
 * Stand-in for the AXS ticketing SDK (com.axs.sdk), not served here: the server environments of the
 * AXS API.
 */
package com.axs.sdk.core.enums;

public enum Environment {
    PRODUCTION
}

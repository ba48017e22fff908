/*
 * Stand-in for the AXS ticketing SDK (com.axs.sdk), not served here: the token of the signed-in
 * ticketing user. Plain sign-in service: there is none unless one is set.
 */
package com.axs.sdk.core.models;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}

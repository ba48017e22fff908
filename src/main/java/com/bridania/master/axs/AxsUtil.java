package com.bridania.master.axs;

import com.axs.sdk.core.models.AccessToken;

/**
 * AXS sign-in helpers.
 */
public final class AxsUtil {

    private AxsUtil() {
    }

    /**
     * Signs the AXS user out: the SDK holds no access token afterwards.
     */
    public static void logout() {
        AccessToken.setCurrentAccessToken(null);
    }
}

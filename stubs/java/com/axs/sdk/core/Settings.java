/*
 * Stand-in for the AXS ticketing SDK (com.axs.sdk), not served here: the SDK settings the app sets:
 * the API environment and the partner's client properties.
 */
package com.axs.sdk.core;

import android.app.Application;

import com.axs.sdk.core.enums.Environment;

public final class Settings {

    private static final Settings instance = new Settings();

    private Environment apiEnvironment = Environment.PRODUCTION;
    private String partnerId;
    private String clientId;
    private String clientSecret;
    private Application application;

    private Settings() {
    }

    public static Settings getInstance() {
        return instance;
    }

    public void setApiEnvironment(Environment environment) {
        this.apiEnvironment = environment;
    }

    public void setClientProperties(String partnerId, String clientId, String clientSecret, Application application) {
        this.partnerId = partnerId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.application = application;
    }
}

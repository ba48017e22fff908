package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bridania.master.preferences.GcmPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.google.android.gms.iid.l;

import java.io.IOException;
import java.security.KeyPair;

/**
 * Gets a registration token off the main thread, stores it in GcmPreferences and then queues
 * device registration. Any exception is only printed, so the stored id and server registration
 * stay as they were.
 */
public class RegistrationIntentService extends IntentService {

    public static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            final GcmPreferences preferences = PreferencesManager.getGcmPreferences();
            final com.google.android.gms.iid.a instanceID = com.google.android.gms.iid.a.c(this);
            String senderId = GcmPreferences.getDefaultRegistrationId();
            String registrationToken = null;

            // onHandleIntent runs on the worker thread. This guard throws only when the code is
            // reached from the main looper.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new IOException("MAIN_THREAD");
            } else {
                String cachedAppVersion = com.google.android.gms.iid.a.a.a("appVersion");
                // A new token is needed after an app update or when the cached one is older than a week
                boolean shouldRegisterToken = true;
                if (cachedAppVersion != null && cachedAppVersion.equals(com.google.android.gms.iid.a.f)) {
                    String lastToken = com.google.android.gms.iid.a.a.a("lastToken");
                    // lastToken holds a time in seconds, and 604800 seconds is seven days. For
                    // example, a token cached at 1000 needs refreshing after 605800.
                    shouldRegisterToken = lastToken == null || System.currentTimeMillis() / 1000L - Long.parseLong(lastToken) > 604800L;
                }

                String token;
                if (shouldRegisterToken) {
                    token = null;
                } else {
                    token = com.google.android.gms.iid.a.a.a(instanceID.d, senderId, "GCM");
                }


                if (token == null) {
                    Bundle extras = new Bundle();
                    boolean expirationTimeRequired = extras.getString("ttl") == null;
                    if ("jwt".equals(extras.getString("type"))) {
                        expirationTimeRequired = false;
                    }

                    extras.putString("scope", "GCM");
                    extras.putString("sender", senderId);

                    String subtype;
                    if ("".equals(instanceID.d)) {
                        subtype = senderId;
                    } else {
                        subtype = instanceID.d;
                    }

                    if (!extras.containsKey("legacy.register")) {
                        extras.putString("subscription", senderId);
                        extras.putString("subtype", subtype);
                        extras.putString("X-subscription", senderId);
                        extras.putString("X-subtype", subtype);
                    }

                    l instanceIDCore = com.google.android.gms.iid.a.b;
                    if (instanceID.c == null) {
                        instanceID.c = com.google.android.gms.iid.a.a.d(instanceID.d);
                    }

                    if (instanceID.c == null) {
                        instanceID.e = System.currentTimeMillis();
                        instanceID.c = com.google.android.gms.iid.a.a.a(instanceID.d, instanceID.e);
                    }

                    KeyPair keyPair = instanceID.c;
                    // Retry once if the response still carries a messenger; discard it after that
                    Intent respnse = instanceIDCore.a(extras, keyPair);
                    if (respnse != null && respnse.hasExtra("google.messenger")) {
                        respnse = instanceIDCore.a(extras, keyPair);
                        if (respnse != null && respnse.hasExtra("google.messenger")) {
                            respnse = null;
                        }
                    }

                    token = l.a(respnse);
                    if (token != null && expirationTimeRequired) {
                        com.google.android.gms.iid.a.a.a(instanceID.d, senderId, "GCM", token, com.google.android.gms.iid.a.f);
                    }
                }

                // The token is stored even when null, and registration with the server runs either
                // way.
                registrationToken = token;

               preferences.setRegistrationId(registrationToken);
                PushRegistrar.registerDeviceAsync();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}

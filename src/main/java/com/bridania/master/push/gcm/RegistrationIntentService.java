/*
 * Fetches a GCM token on the IntentService worker thread, stores it as the registration id and
 * then starts backend registration through PushRegistrar.registerDeviceAsync. getTokenOrRegister
 * starts it when no valid token is stored; any failure is printed and the stored id stays
 * unchanged.
 */
package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bridania.master.preferences.GcmPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    public static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            final GcmPreferences preferences = PreferencesManager.getGcmPreferences();
            final InstanceID instanceID = InstanceID.getInstance(this);
            // The sender id comes from GcmPreferences.getDefaultRegistrationId.
            String senderId = GcmPreferences.getDefaultRegistrationId();
            String registrationToken = null;

            // getToken blocks on the network, which is allowed on this worker thread; an exception
            // skips storing and registration.
            String token = instanceID.getToken(senderId, "GCM");

            registrationToken = token;

            // Stored first because registerDevice reads the token back through getStoredToken.
            preferences.setRegistrationId(registrationToken);
            PushRegistrar.registerDeviceAsync();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}

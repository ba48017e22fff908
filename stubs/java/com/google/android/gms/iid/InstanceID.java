/*
 * Stand-in for Instance ID (play-services-iid), not served here: hands back a token made for this
 * install, one for each sender and scope, kept in its own preferences. Like the real one it must
 * not be called on the main thread.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public final class InstanceID {

    private static InstanceID instance;

    private final SharedPreferences store;

    private InstanceID(Context context) {
        this.store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).apply();
        }
        return token;
    }
}

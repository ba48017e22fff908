package com.bridania.master;

import com.facebook.FacebookSdk;

/**
 * The concrete Application that the manifest names: MyApplication, with Facebook's SDK started
 * first, as its library's init provider would do on a device.
 */
public class App extends MyApplication {

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}

/*
 * Abstract AsyncTask that takes Object parameters, yields a list of DiscoverItem and keeps the
 * callback given at construction for subclasses.
 */
package com.bridania.master.discover;

import android.os.AsyncTask;

import java.util.List;

public abstract class DiscoverLoadTask extends AsyncTask<Object, Void, List<DiscoverItem>> {

    public interface LoadCallback {

    }

    protected LoadCallback listener;

    public DiscoverLoadTask(LoadCallback listener) {
        this.listener = listener;
    }

}

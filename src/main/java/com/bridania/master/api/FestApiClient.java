/*
 * Lazily created singleton that builds one Retrofit service over OkHttp with a 10 MB disk cache
 * and starts the fetch-parse-store chain for single items. loadFestItem fetches raw JSON on a new
 * thread and hands it on the main thread to ModelLoadHandler. That handler parses it with
 * ModelBuilder, and ModelSaveHandler then stores the item and calls back. Exceptions in the fetch
 * go to ModelErrorEmitter, which reports a null model.
 */
package com.bridania.master.api;

import android.util.Log;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressWarnings("Convert2streamapi")
public final class FestApiClient {
    private static FestApiClient instance;
    private static Retrofit retrofit;
    public static FestApiClientService service;
    private Cache cache;

    public interface ModelCallback {
        void onModelLoaded(ContentValuesModel model);
    }

    public interface PackageCallback {
        void onPackageLoaded(String data);
    }

    public static FestApiClient getInstance() {
        if (instance == null) {
            instance = new FestApiClient();
        }

        return instance;
    }

    @SuppressWarnings("AccessStaticViaInstance")
    private FestApiClient() {
        // retrofit is static, so it is built once per process; cache is set only in this branch,
        // which leaves clearCache with nothing to evict when it is null.
        if (retrofit == null) {
            File httpCacheDirectory = new File(AppContext.context.getCacheDir(), "retrofit_cache");
            cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(PreferencesManager.getGlobalPreferences().getServerUrl() + "/api/Events.svc/")
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            service = retrofit.create(FestApiClientService.class);
        }
    }

    /**
     * model is both the URL path segment and the name that FestApiModel.fromName maps to an item
     * type; dbId selects the database the item is stored in.
     */
    public final void loadFestItem(final String model, long id, final int dbId, final ModelCallback callback) {
        service.getFestItem(model, id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onExceptionResumeNext(new ModelErrorEmitter(callback))
                .subscribe(new ModelLoadHandler(this, callback, model, dbId));
    }

    public final void clearCache() {
        try {
            if (cache != null) {
                cache.evictAll();
            }
        } catch (Exception e) {
            Log.e("FestApiClient", "Error deleting cache.", e);
        }
    }
}

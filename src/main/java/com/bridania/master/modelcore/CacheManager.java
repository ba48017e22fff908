package com.bridania.master.modelcore;

import android.os.AsyncTask;

import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.modelcore.cache.ModelCache;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * Hands cached data to registered entries. A registered entry builds its data off the main thread
 * (copy() when nothing is cached under its key, else merge() with the cached data); the result is
 * cached under the key and given to attach() on the main thread.
 */
public final class CacheManager {

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
    }

    public void register(String key, Cacheable.CacheEntry entry) {
        new EntryTask(key, entry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cached value under the key, or null (never cached, or cleared by the garbage collector).
     */
    Cacheable get(String key) {
        final Map<String, SoftReference<Cacheable>> cache = ModelCache.getCache();
        synchronized (cache) {
            final SoftReference<Cacheable> reference = cache.get(key);
            return reference == null ? null : reference.get();
        }
    }

    void put(String key, Cacheable value) {
        final Map<String, SoftReference<Cacheable>> cache = ModelCache.getCache();
        synchronized (cache) {
            cache.put(key, new SoftReference<>(value));
        }
    }

    void remove(String key) {
        final Map<String, SoftReference<Cacheable>> cache = ModelCache.getCache();
        synchronized (cache) {
            cache.remove(key);
        }
    }

    /**
     * Empties the cache of the current app id.
     */
    void clear() {
        final Map<String, SoftReference<Cacheable>> cache = ModelCache.getCache();
        synchronized (cache) {
            cache.clear();
        }
    }

    private final class EntryTask extends AsyncTask<Void, Void, Cacheable> {
        private final String key;
        private final Cacheable.CacheEntry entry;

        EntryTask(String key, Cacheable.CacheEntry entry) {
            this.key = key;
            this.entry = entry;
        }

        @Override
        protected Cacheable doInBackground(Void... params) {
            final Cacheable cached = CacheManager.this.get(key);
            final Cacheable result = (cached == null) ? entry.copy() : entry.merge(cached);
            if (result != null) {
                put(key, result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Cacheable result) {
            entry.attach(result);
        }
    }
}

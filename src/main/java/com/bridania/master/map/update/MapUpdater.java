package com.bridania.master.map.update;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import com.bridania.master.content.ContentFetcher;
import com.bridania.master.content.ContentRequest;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.LanguageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the map files in the cache up to date with the map update description on the server.
 *
 * The description is each app's content file maps/mapupdate.json (ContentFetcher reads it from
 * {serverUrl}/content/{appId}/{language}/maps/mapupdate.json): a JSON array with one object per
 * map configuration, for example
 * <pre>
 * [{"Id": 1, "AppId": 12, "TypeKey": 0, "UpdateVersionNumber": 2, "UpdateZoom": 16,
 *   "UpdatePath": "maps/12/festival_map_v2.png",
 *   "Update_SWLat": "51.4990", "Update_SWLon": "-0.1280", "Update_NELat": "51.5030", "Update_NELon": "-0.1210",
 *   "Update_kmlURLs": ""}]
 * </pre>
 * Id, AppId and TypeKey name the stored MapConfiguration row. An entry is an update for that row
 * when its UpdateVersionNumber is above the row's effective version. UpdatePath is the address of
 * the map file; a path without a scheme is taken relative to the server URL.
 *
 * The map file of a SimpleFest map is the map image, kept as
 * cacheDir/maps/{clientKey}/{updateKey}/{localKey}/{tilesFolder} (read by BasicMapFragment). The
 * map file of the other types is a zip archive, unpacked into
 * cacheDir/maps/{appId}/{updateKey}/{localKey}/ (MapConfiguration.getMapDirectory), that holds
 * {tilesFolder}/{zoom}/{x}/{y}.png (read by FileTileProvider) and, when the map has one,
 * {tilesFolder}/ground_overlay/ground_overlay.png (read by ProOverlayManager).
 *
 * Once the file is in place, the entry's values are saved into the row's update columns, so the
 * row's effective version becomes the entry's and the same entry is no longer an update.
 */
public final class MapUpdater {

    private static final String TAG = MapUpdater.class.getSimpleName();

    /**
     * Entries of the descriptions applied so far, by AppId/TypeKey/Id.
     */
    private static final Map<String, JSONObject> updates = new LinkedHashMap<String, JSONObject>();

    /**
     * Set once runUpdates has brought every map up to date in this process.
     */
    private static volatile boolean updated = false;

    public interface MapUpdateListener {
        void onUpdateChecked(boolean hasUpdate);
    }

    public interface MapDownloadListener {
        void onDownloadComplete(boolean success);

        void onProgress(int progress);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private MapUpdater() {
    }

    public static boolean isUpdated() {
        return updated;
    }

    /**
     * Keeps the entries of one map update description. Text that is not a JSON array is logged and
     * ignored.
     */
    public static void applyUpdate(String json) {
        try {
            JSONArray entries = new JSONArray(json);
            synchronized (updates) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    updates.put(key(entry.optLong("AppId"), entry.optLong("TypeKey"), entry.optLong("Id")), entry);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Map update description is not a JSON array", e);
        }
    }

    /**
     * Downloads every map that has an update. It blocks, so it must run off the main thread.
     */
    public static void runUpdates(Context context) {
        List<JSONObject> entries;
        synchronized (updates) {
            entries = new ArrayList<JSONObject>(updates.values());
        }

        boolean success = true;
        for (JSONObject entry : entries) {
            MapConfiguration config = MapConfiguration.DAO.findByTypeAndId(entry.optLong("AppId"), entry.optLong("TypeKey"), entry.optLong("Id"));
            // Only the maps of the active app are stored, so the others are left for their app.
            if (config != null && getUpdate(config) != null) {
                success &= download(context, config, null);
            }
        }
        updated = success;
    }

    /**
     * Reads the description on the server again and tells the listener, on the main thread,
     * whether the map has an update.
     */
    public static void checkForUpdate(final MapConfiguration config, final MapUpdateListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.context;
                ContentRequest request = new ContentRequest();
                request.appId = config.appId;
                request.table = "map_configurations";
                request.category = "maps";
                request.fileName = "mapupdate.json";
                request.language = LanguageUtils.getPreferredLanguageCode();

                String json = ContentFetcher.fetch(context, request);
                if (json != null) {
                    applyUpdate(json);
                }

                final boolean hasUpdate = getUpdate(config) != null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateChecked(hasUpdate);
                    }
                });
            }
        });
    }

    /**
     * Downloads the map image of a SimpleFest map and hands the image, scaled down to about the
     * size of the display, to the callback on the main thread. When the download fails the image
     * already in the cache is handed on, or null when there is none.
     */
    public static void downloadUpdate(final Activity activity, final Display display, final MapConfiguration config, final BitmapCallback callback) {
        final Context context = activity.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(context, config, null);

                Point size = new Point();
                display.getSize(size);
                final Bitmap bitmap = decodeScaled(getImageFile(context, config), size.x, size.y);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Downloads and unpacks the map files of a tiled map. The listener is called on a background
     * thread.
     */
    public static void downloadMap(final Context context, final MapConfiguration config, final MapDownloadListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = download(context.getApplicationContext(), config, listener);
                listener.onDownloadComplete(success);
            }
        });
    }

    private static String key(long appId, long typeKey, long configId) {
        return appId + "/" + typeKey + "/" + configId;
    }

    /**
     * The entry that is an update for the configuration, or null. The stored row is read, so a
     * map downloaded since the caller's copy was made is not offered again.
     */
    private static JSONObject getUpdate(MapConfiguration config) {
        JSONObject entry;
        synchronized (updates) {
            entry = updates.get(key(config.appId, config.typeKey, config.configId));
        }
        if (entry == null) {
            return null;
        }

        MapConfiguration stored = MapConfiguration.DAO.findByTypeAndId(config.appId, config.typeKey, config.configId);
        long version = (stored != null ? stored : config).getEffectiveVersion();
        return entry.optLong("UpdateVersionNumber") > version ? entry : null;
    }

    private static File getImageFile(Context context, MapConfiguration config) {
        return new File(context.getCacheDir() + File.separator
                + "maps" + File.separator
                + PreferencesManager.getGlobalPreferences().getClientKey() + File.separator
                + config.updateKey + File.separator
                + config.localKey + File.separator
                + config.tilesFolder);
    }

    /**
     * Downloads the update of the configuration into the cache and saves the update's values into
     * the configuration. Returns false when there is no update or the download fails.
     */
    private static boolean download(Context context, MapConfiguration config, MapDownloadListener listener) {
        JSONObject entry = getUpdate(config);
        if (entry == null) {
            return false;
        }

        String path = entry.optString("UpdatePath");
        if (!path.contains("://")) {
            path = PreferencesManager.getGlobalPreferences().getServerUrl() + "/" + path;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Map download failed with status " + connection.getResponseCode() + ": " + path);
                return false;
            }

            InputStream in = new ProgressInputStream(connection.getInputStream(), connection.getContentLength(), listener);
            try {
                if (MapConfiguration.ConfigurationType.fromValue(config.typeKey) == MapConfiguration.ConfigurationType.SimpleFest) {
                    saveImage(in, getImageFile(context, config));
                } else {
                    unzip(in, new File(config.getMapDirectory(context)));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Map download failed: " + path, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        config.updateVersionNumber = entry.optLong("UpdateVersionNumber");
        config.updateZoom = entry.optLong("UpdateZoom");
        config.updatePath = entry.optString("UpdatePath");
        config.updateSwLat = entry.optDouble("Update_SWLat", 0);
        config.updateSwLon = entry.optDouble("Update_SWLon", 0);
        config.updateNeLat = entry.optDouble("Update_NELat", 0);
        config.updateNeLon = entry.optDouble("Update_NELon", 0);
        config.updateKmlUrls = entry.optString("Update_kmlURLs");
        config.saveUpdate();
        return true;
    }

    /**
     * The image replaces the one in the cache only once it has been read whole.
     */
    private static void saveImage(InputStream in, File target) throws IOException {
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        copy(in, part);
        target.delete();
        if (!part.renameTo(target)) {
            throw new IOException("Could not move the map image to " + target);
        }
    }

    private static void unzip(InputStream in, File directory) throws IOException {
        String root = directory.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        int files = 0;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(directory, entry.getName());
            if (!file.getCanonicalPath().startsWith(root)) {
                throw new IOException("Map archive entry outside the map directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                copy(zip, file);
                files++;
            }
        }
        if (files == 0) {
            throw new IOException("Map archive holds no file");
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Decodes the image at a power-of-two sample size that keeps it at least as large as the
     * given size. Returns null when the file is missing or can't be decoded.
     */
    private static Bitmap decodeScaled(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Reports the share of the download read so far, in percent, when the length is known.
     */
    private static final class ProgressInputStream extends FilterInputStream {
        private final long length;
        private final MapDownloadListener listener;
        private long read;
        private int progress = -1;

        ProgressInputStream(InputStream in, long length, MapDownloadListener listener) {
            super(in);
            this.length = length;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                count(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            if (n > 0) {
                count(n);
            }
            return n;
        }

        private void count(int n) {
            read += n;
            if (listener != null && length > 0) {
                int percent = (int) (read * 100 / length);
                if (percent != progress) {
                    progress = percent;
                    listener.onProgress(percent);
                }
            }
        }
    }
}

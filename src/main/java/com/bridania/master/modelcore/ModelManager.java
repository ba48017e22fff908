package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.model.ModelRegistry;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.settings2.SettingsImporter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The models of the active app: read by type and id through the {@link ModelRegistry} and kept in
 * the cache; loads a package into a database; registers cache entries with the
 * {@link CacheManager}.
 */
public final class ModelManager {

    private static final String TAG = ModelManager.class.getSimpleName();

    private static ModelManager instance;

    private final ModelRegistry registry = new ModelRegistry();

    public static synchronized ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
        }
        return instance;
    }

    private ModelManager() {
    }

    /**
     * Drops the instance and the cached models and data; the next getInstance() starts afresh.
     */
    public static synchronized void reset() {
        instance = null;
        clearCache();
    }

    public static void clearCache() {
        CacheManager.getInstance().clear();
    }

    private static String getCacheKey(Model.ModelType modelType, long id) {
        return "Model:" + modelType + ":" + id;
    }

    /**
     * The model of that type and id, from the cache when useCache is set and it is cached there,
     * else from the active database; null when there is no such row.
     */
    public Model getModel(Model.ModelType modelType, long id, boolean useCache) {
        final String key = getCacheKey(modelType, id);
        final CacheManager cache = CacheManager.getInstance();

        if (useCache) {
            final Cacheable cached = cache.get(key);
            if (cached != null) {
                return (Model) cached;
            }
        }

        final Model model = registry.getModel(modelType, id);
        if (model != null) {
            cache.put(key, model);
        }
        return model;
    }

    public Model get(Model.ModelType modelType, long id, boolean useCache) {
        return getModel(modelType, id, useCache);
    }

    /**
     * Reads a package into the database: each top-level name that a table lists among its keys
     * holds an array of that table's records, which are inserted or updated by their id; the
     * "Settings" object goes to the {@link SettingsImporter}; other names are skipped.
     */
    public void load(InputStream in, Database db, boolean isPreview) {
        final JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                final String key = reader.nextName();
                final ModelTable table = registry.getTableForKey(key);

                if (table != null && reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        final ContentValues values = table.readContentValues(reader, table, db);
                        insertOrUpdate(db, table.getTableName(), table.getIdColumn(), values);
                    }
                    reader.endArray();
                } else if ("Settings".equals(key) && reader.peek() == JsonToken.BEGIN_OBJECT) {
                    SettingsImporter.reader.readSettings(reader, db, isPreview);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Failed to load package", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close package", e);
            }
        }
    }

    public void importData(InputStream in, Database db, boolean isPreview) {
        load(in, db, isPreview);
    }

    /**
     * Saves the row and drops the cached model it belongs to, so the next read sees the change.
     */
    public void save(Database db, String table, String idColumn, ContentValues values) {
        insertOrUpdate(db, table, idColumn, values);

        final ModelTable modelTable = registry.getTableForKey(table);
        if (modelTable != null && values.getAsLong(idColumn) != null) {
            CacheManager.getInstance().remove(getCacheKey(modelTable.getModelType(), values.getAsLong(idColumn)));
        }
    }

    /**
     * Updates the row whose idColumn holds the values' id, or inserts the values when there is no
     * such row (or no id among them).
     */
    public static void insertOrUpdate(Database db, String table, String idColumn, ContentValues values) {
        final Object id = values.get(idColumn);
        if (id == null || db.update(table, values, idColumn + "=?", new String[]{String.valueOf(id)}) == 0) {
            db.insert(table, values);
        }
    }

    // Registration of cache entries, under each name the callers use.

    public void register(String key, Cacheable.CacheEntry entry) {
        CacheManager.getInstance().register(key, entry);
    }

    public void load(String key, Cacheable.CacheEntry entry) {
        register(key, entry);
    }

    public void loadData(String key, Cacheable.CacheEntry entry) {
        register(key, entry);
    }

    public void loadCache(String key, Cacheable.CacheEntry entry) {
        register(key, entry);
    }

    public void loadCached(String key, Cacheable.CacheEntry entry) {
        register(key, entry);
    }

    public void requestLoad(String key, Cacheable.CacheEntry entry) {
        register(key, entry);
    }

    public void requestEntry(String key, Cacheable.CacheEntry entry) {
        register(key, entry);
    }

    public void registerListener(String key, Cacheable.CacheEntry entry) {
        register(key, entry);
    }
}

package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A push notification topic of an app that the user can select, with the notification channel
 * its pushes go to. Push tags are kept in the global database. It has no model type of its own.
 */
public class PushTag extends Model {

    private long id;
    public String name;
    public String channelId;
    public String channelName;
    public boolean selected;

    private PushTag() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return null;
    }

    /**
     * Selects or deselects the tag and stores the choice.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
        final ContentValues values = new ContentValues();
        values.put("IsSelected", selected);
        DatabaseProvider.getGlobalDatabase().update(TABLE.getTableName(), values, "TagId=?", new String[]{String.valueOf(id)});
    }

    private static List<PushTag> load(String selection, String[] selectionArgs) {
        final List<PushTag> tags = new ArrayList<>();
        final Database db = DatabaseProvider.getGlobalDatabase();
        final Cursor c = db.query(TABLE.getTableName(), null, selection, selectionArgs, "SortOrder ASC");
        try {
            while (c.moveToNext()) {
                tags.add((PushTag) TABLE.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return tags;
    }

    /**
     * Every tag of the app, removed ones included.
     */
    public static List<PushTag> getAll(int appId) {
        return load("AppId=?", new String[]{String.valueOf(appId)});
    }

    /**
     * The tags of the app that are not removed.
     */
    public static List<PushTag> getAvailable(int appId) {
        return load("AppId=? AND IsRemoved=0", new String[]{String.valueOf(appId)});
    }

    /**
     * The available tags of the app that the user selected.
     */
    public static List<PushTag> getSelected(int appId) {
        return load("AppId=? AND IsRemoved=0 AND IsSelected=1", new String[]{String.valueOf(appId)});
    }

    /**
     * The ids of the selected tags, as the server is told them.
     */
    public static JSONArray getTagsJson(int appId) {
        final JSONArray ids = new JSONArray();
        for (PushTag tag : getSelected(appId)) {
            ids.put(tag.id);
        }
        return ids;
    }

    /**
     * @return the tag, or null when there is no such tag
     */
    public static PushTag getById(Long id) {
        final List<PushTag> tags = load("TagId=?", new String[]{String.valueOf(id)});
        return tags.isEmpty() ? null : tags.get(0);
    }

    private static final class PushTagTable extends ModelTable {

        private PushTagTable() {
            addColumn("TagId", new IntegerColumn("TagId"));
            addColumn("AppId", new IntegerColumn("AppId"));
            addColumn("TagName", new TextColumn("TagName"));
            addColumn("ChannelId", new TextColumn("ChannelId"));
            addColumn("ChannelName", new TextColumn("ChannelName"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS PushTags(TagId INTEGER PRIMARY KEY,AppId INTEGER,TagName TEXT,ChannelId TEXT,ChannelName TEXT,SortOrder INTEGER,IsRemoved INTEGER DEFAULT 0,IsSelected INTEGER DEFAULT 0)";
        }

        @Override
        public String getIdColumn() {
            return "TagId";
        }

        @Override
        public ModelType getModelType() {
            return null;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("PushTags");
        }

        @Override
        public String getTableName() {
            return "PushTags";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final PushTag tag = new PushTag();

            tag.id = getLong(c, "TagId");
            tag.name = getString(c, "TagName");
            tag.channelId = getString(c, "ChannelId");
            tag.channelName = getString(c, "ChannelName");
            tag.selected = getBoolean(c, "IsSelected");

            return tag;
        }
    }

    public static final ModelTable TABLE = new PushTagTable();
}

/*
 * Represents one news item and moves it between JSON, the News table and ContentValues. The JSON
 * constructor reads the server's keys, the field constructor builds one from known values, and
 * NewsTable.fromCursor reads a row; all three set body to the same text as message.
 * fillContentValues writes the fields back under the same column names NewsTable declares, so a
 * written row reads back into the same fields. NewsTable.loadFeatured joins News with FeaturedNews
 * to list featured items in order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bridania.master.api.ContentValuesModel;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A news item: a title and an HTML message of a news feed, dated in seconds. It comes from the
 * package, from the server one at a time, or from a push or proximity message.
 */
public class NewsItem extends Model implements ContentValuesModel, DiscoverItem {

    /**
     * Log tag used when the JSON constructor cannot parse its input.
     */
    private static final String TAG = NewsItem.class.getSimpleName();

    private long id;
    public String title;
    /**
     * The HTML message; body holds the same value.
     */
    public String message;
    public String body;
    public long date;
    /**
     * Private, with no getter; it leaves the object only through fillContentValues.
     */
    private long createdOn;
    public long feedId;
    public String linkUrl;
    public String contentType;
    public String contentUrl;
    /**
     * Private too; getDescription and fillContentValues are its only readers.
     */
    private String imageUrl;

    /**
     * Private: used by NewsTable.fromCursor, which then sets each field itself.
     */
    private NewsItem() {
    }

    /**
     * Reads one news item of the server, a JSON object with the package's keys.
     */
    public NewsItem(String json) {
        try {
            // Only this line can throw JSONException; the opt calls below never do, and fall back
            // to 0 or null for a missing key. So for input "{}" the item has id 0 and null
            // strings, and for input that is not JSON at all the same defaults remain and the
            // error is only logged.
            final JSONObject o = new JSONObject(json);
            id = o.optLong("NewsId");
            title = o.optString("NewsTitle", null);
            message = o.optString("NewsMessage", null);
            // body mirrors message here, as in every other way an item is made.
            body = message;
            date = o.optLong("NewsDate");
            createdOn = o.optLong("CreatedOn");
            feedId = o.optLong("FeedId");
            linkUrl = o.optString("LinkUrl", null);
            contentType = o.optString("ContentType", null);
            contentUrl = o.optString("ContentUrl", null);
            imageUrl = o.optString("ImageUrl", null);
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable news item", e);
        }
    }

    /**
     * Builds an item from known values; linkUrl, contentType, contentUrl and imageUrl stay null.
     */
    public NewsItem(long id, String title, String message, long date, long createdOn, long feedId) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.body = message;
        this.date = date;
        this.createdOn = createdOn;
        this.feedId = feedId;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.NEWS;
    }

    @Override
    public final String getName() {
        return title;
    }

    /**
     * The item's image, shown where it is listed among discover items.
     */
    @Override
    public final String getDescription() {
        return imageUrl;
    }

    @Override
    public final String getTableName() {
        return "News";
    }

    /**
     * Puts the item's row into the values and returns them.
     */
    @Override
    public final ContentValues fillContentValues(ContentValues values) {
        // Every key matches a NewsTable column; IsRemoved is not among them.
        values.put("NewsId", id);
        values.put("NewsTitle", title);
        values.put("NewsMessage", message);
        values.put("NewsDate", date);
        values.put("CreatedOn", createdOn);
        values.put("FeedId", feedId);
        values.put("LinkUrl", linkUrl);
        values.put("ContentType", contentType);
        values.put("ContentUrl", contentUrl);
        values.put("ImageUrl", imageUrl);
        // Returns the same ContentValues it was given, now holding these ten entries.
        return values;
    }

    public final ContentValues toContentValues(ContentValues values) {
        // Same result as fillContentValues; both names lead to one body.
        return fillContentValues(values);
    }

    /**
     * Public, unlike the other tables in this package, and TABLE is typed NewsTable, so
     * loadFeatured can be called without a cast.
     */
    public static final class NewsTable extends ModelTable {

        private NewsTable() {
            addColumn("NewsId", new IntegerColumn("NewsId"));
            addColumn("NewsTitle", new TextColumn("NewsTitle"));
            addColumn("NewsMessage", new TextColumn("NewsMessage"));
            addColumn("NewsDate", new IntegerColumn("NewsDate"));
            addColumn("CreatedOn", new IntegerColumn("CreatedOn"));
            addColumn("FeedId", new IntegerColumn("FeedId"));
            addColumn("LinkUrl", new TextColumn("LinkUrl"));
            addColumn("ContentType", new TextColumn("ContentType"));
            addColumn("ContentUrl", new TextColumn("ContentUrl"));
            addColumn("ImageUrl", new TextColumn("ImageUrl"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS News(NewsId INTEGER PRIMARY KEY,NewsTitle TEXT,NewsMessage TEXT,NewsDate INTEGER,CreatedOn INTEGER,FeedId INTEGER,LinkUrl TEXT,ContentType TEXT,ContentUrl TEXT,ImageUrl TEXT,IsRemoved INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "NewsId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("News");
        }

        @Override
        public String getTableName() {
            return "News";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final NewsItem item = new NewsItem();

            item.id = getLong(c, "NewsId");
            item.title = getString(c, "NewsTitle");
            item.message = getString(c, "NewsMessage");
            // body is derived, not stored; the table has no column for it.
            item.body = item.message;
            item.date = getLong(c, "NewsDate");
            item.createdOn = getLong(c, "CreatedOn");
            item.feedId = getLong(c, "FeedId");
            item.linkUrl = getString(c, "LinkUrl");
            item.contentType = getString(c, "ContentType");
            item.contentUrl = getString(c, "ContentUrl");
            item.imageUrl = getString(c, "ImageUrl");

            return item;
        }

        /**
         * The news items listed in FeaturedNews, in its sort order.
         */
        public List<NewsItem> loadFeatured() {
            final List<NewsItem> items = new ArrayList<>();
            // The inner join drops FeaturedNews rows whose NewsId has no News row, and a NewsId
            // listed twice yields the item twice. Selecting only News.* keeps the column names
            // fromCursor expects. Example: FeaturedNews rows (NewsId 7, SortOrder 2) and (NewsId
            // 3, SortOrder 1) give the list [item 3, item 7].
            final Cursor c = DatabaseProvider.getActiveDatabase().rawQuery("SELECT News.* FROM News JOIN FeaturedNews ON FeaturedNews.NewsId=News.NewsId ORDER BY FeaturedNews.SortOrder ASC");
            try {
                while (c.moveToNext()) {
                    items.add((NewsItem) fromCursor(c));
                }
            } finally {
                // Closed in finally so a failure while reading still releases the cursor.
                c.close();
            }
            return items;
        }
    }

    public static final NewsTable TABLE = new NewsTable();
}

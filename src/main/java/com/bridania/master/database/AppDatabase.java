/*
 * Defines the schema and version of an app's content database on top of Database. Opening a new
 * file runs createTables, which creates one table per ModelTable in TABLES plus four tables
 * written out in SQL. Opening a file with any other stored version runs upgrade, which wipes it
 * through resetDatabase and builds the current schema again. resetDatabase drops whatever tables
 * the file holds, as listed by getTableNames, so tables from older schemas are removed too.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Artist;
import com.bridania.master.model.CategoryModel;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FaqModel;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.FeedModel;
import com.bridania.master.model.Forecast;
import com.bridania.master.model.Genre;
import com.bridania.master.model.Group;
import com.bridania.master.model.Link;
import com.bridania.master.model.MapLayer;
import com.bridania.master.model.MapPin;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.MapPinSubType;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.Neighborhood;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.POI;
import com.bridania.master.model.ParkingCategory;
import com.bridania.master.model.ParkingLot;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.model.Partner;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubType;
import com.bridania.master.model.Tag;
import com.bridania.master.model.Vendor;
import com.bridania.master.model.Venue;
import com.bridania.master.modelcore.ModelTable;

/**
 * The content database of one app id: the tables its package fills, and the reviews and menu item
 * types that are fetched apart from it. The content can always be loaded again, so a change of
 * version starts the database afresh.
 */
public class AppDatabase extends Database {

    /**
     * Each entry supplies its own CREATE statement. Adding a model's table here is enough for new
     * files, but existing files only get it after getVersion is raised, because createTables runs
     * only when a file is created or reset.
     */
    private static final ModelTable[] TABLES = {
            Artist.TABLE,
            Event.TABLE,
            EventArtist.TABLE,
            EventType.TABLE,
            FaqModel.TABLE,
            FaqCategory.TABLE,
            FeaturedEvent.TABLE,
            FeaturedNews.TABLE,
            FeedModel.TABLE,
            Forecast.TABLE,
            Genre.TABLE,
            Group.TABLE,
            Link.TABLE,
            CategoryModel.TABLE,
            MapPinItem.TABLE,
            MapPinSubType.TABLE,
            MapPin.TABLE,
            MapPinType.TABLE,
            Neighborhood.TABLE,
            NewsItem.TABLE,
            ParkingModel.TABLE,
            ParkingCategory.TABLE,
            ParkingLot.TABLE,
            Partner.TABLE,
            POI.TABLE,
            RadioHistory.TABLE,
            ScheduleDay.TABLE,
            Sponsor.TABLE,
            Stage.TABLE,
            StageAddress.TABLE,
            SubType.TABLE,
            Tag.TABLE,
            Vendor.TABLE,
            MapLayer.TABLE,
            Venue.TABLE,
            MapConfiguration.DAO,
            EventAlert.TABLE
    };

    /**
     * Each app id gets its own file; for example, app id 7 opens the file app-7.
     */
    AppDatabase(Context context, int appId) {
        super(context, "app-" + appId);
    }

    /**
     * Lets a subclass choose the file name itself instead of the app-id pattern.
     */
    protected AppDatabase(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void createTables() {
        for (ModelTable table : TABLES) {
            execSql(table.getCreateTableSql());
        }
        // The review and item type tables are created by plain SQL rather than through TABLES; IF
        // NOT EXISTS leaves them as they are if this runs again.
        execSql("CREATE TABLE IF NOT EXISTS EventReviews(ReviewId INTEGER PRIMARY KEY AUTOINCREMENT,EventId INTEGER,Rating INTEGER,ReviewTitle TEXT,ReviewText TEXT,CreatedOn INTEGER,IsDirty INTEGER)");
        execSql("CREATE TABLE IF NOT EXISTS VendorReviews(ReviewId INTEGER PRIMARY KEY AUTOINCREMENT,VendorId INTEGER,MenuItemId INTEGER,ReviewDateTime INTEGER,Rating INTEGER,Title TEXT,ReviewText TEXT,IsDirty INTEGER)");
        execSql("CREATE TABLE IF NOT EXISTS MapPinItemType(MapPinItemTypeId INTEGER PRIMARY KEY,MapPinItemId INTEGER,SubTypeId INTEGER)");
        // Read by FacebookSharingHelper.loadShareSchedules into ShareSchedule.
        execSql("CREATE TABLE IF NOT EXISTS FacebookShareSchedule(friend_id TEXT,friend_name TEXT,friend_picture TEXT,event_ids TEXT)");
    }

    /**
     * Any change of version starts afresh.
     */
    @Override
    protected int upgrade(int oldVersion, int newVersion) {
        // Database routes downgrades here too, so a file at version 36 is wiped just like one at
        // 34: every row is lost, reviews and share schedules included.
        resetDatabase();
        return newVersion;
    }

    @Override
    public int getVersion() {
        // Raising this number makes every existing file reset on its next open; SQLiteOpenHelper
        // requires it to stay at least 1.
        return 35;
    }

    /**
     * Drops every table and creates the tables anew.
     */
    protected final void resetDatabase() {
        // getTableNames skips the sqlite_ tables and android_metadata, so those survive. Quoting
        // lets names that clash with SQL keywords be dropped.
        for (String table : getTableNames()) {
            execSql("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        // The schema is rebuilt only after all old tables are gone, so a table whose columns
        // changed comes back with the new columns.
        createTables();
    }

    // Steps that move a database of an earlier version in place, for subclasses that keep their
    // rows; this database starts afresh instead.

    protected void upgradeToVersion23() {
    }

    protected void upgradeToVersion24() {
    }

    protected void upgradeToVersion25() {
    }

    protected void upgradeToVersion32() {
    }

    protected void upgradeToVersion33() {
    }

    protected void upgradeToVersion34() {
    }

    protected void upgradeToVersion35() {
    }
}

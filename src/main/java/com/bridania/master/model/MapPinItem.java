/*
 * Describes one item attached to a map pin, such as a menu entry, and converts database rows into
 * these items. The nested table class reads each row in fromCursor, which also loads the item's
 * subtypes through a second query. getPriceRange and the static formatPriceRange turn the stored
 * price bounds into display text. The static getMinPrice and getMaxPrice helpers run their own
 * queries over every item of one map pin. hasListViewImages loads sibling items of the same pin
 * through ModelManager to check whether any of them has a list image.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.preferences.PreferencesManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Model for map pin items that are associated with MapPin models
 * An example of this would be an item of a menu in a food category map pin.
 */
public class MapPinItem extends Model {

    /**
     * Used as the log tag when getMinPrice or getMaxPrice fails to read a price column.
     */
    private static final String TAG = MapPinItem.class.getSimpleName();
    /**
     * Table definition for this model.
     */
    public static final MapPinItemTable TABLE = new MapPinItemTable();

    /**
     * mapPinItemId is the row's primary key and is what getId returns; all of these fields are
     * filled only by fromCursor.
     */
    private long mapPinItemId, likes, sort;
    public long mapPinId, tries, numberOfReviews;
    private long triedTime;
    public double price, averageRating;
    /**
     * Lower and upper price bounds, which getPriceRange passes to formatPriceRange.
     */
    private double priceFrom, priceTo;
    public String listViewImageUrl;
    private String name, originalImageUrl, bigImageUrl, smallImageUrl, masterImageUrl, description;
    /**
     * Subtypes loaded in fromCursor through SubType.TABLE; getSubTypeNames joins their names.
     */
    private List<SubType> items;
    private boolean isUserTried, isUserMenu;
    public SubType pin;

    /**
     * Private, so instances come only from MapPinItemTable.fromCursor.
     */
    private MapPinItem() {
    
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    @Override
    public final long getId() {
        return mapPinItemId;
    }

    public final String getDescription() {
        return description;
    }

    public final String getName() {
        return name;
    }

    /**
     * Passes hideSingleValue as false, so an item whose bounds are equal still shows one price.
     */
    public final String getPriceRange() {
        return formatPriceRange(priceFrom, priceTo, false);
    }

    /**
     * Returns null when either bound is -1; otherwise returns a range or a single value, each with
     * two decimals and an optional dollar sign. For example, 5 and 12.5 with the dollar preference
     * on give "$5.00 - $12.50", and 8 and 8 give "$8.00".
     */
    public static String formatPriceRange(double priceFrom, double priceTo, boolean hideSingleValue) {
        String priceString = null;

        // A -1 in either bound skips all formatting, so the method returns null and not an empty
        // string.
        if(priceFrom != -1 && priceTo != -1) {
            if (priceTo > priceFrom) {
                // The dollar-sign preference is read only when a string will actually be built.
                boolean showDollarSign = PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_MY_MENU_SHOW_DOLLAR_SIGN);
                String dollarLabel = (showDollarSign) ? "$" : "";
                // String.format with "%.2f" uses the default locale, so the decimal separator
                // follows the device's locale.
                priceString = dollarLabel + String.format("%.2f", priceFrom) + " - " + dollarLabel + String.format("%.2f", priceTo);
            } else {
                // Reached when priceTo is not above priceFrom, including a reversed pair such as
                // 10 and 4, which shows only "$10.00". A priceFrom of 0 or less, or
                // hideSingleValue set to true, leaves the result null.
                if (priceFrom > 0 && !hideSingleValue) {
                    boolean showDollarSign = PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_MY_MENU_SHOW_DOLLAR_SIGN);
                    String dollarLabel = (showDollarSign) ? "$" : "";
                    priceString = dollarLabel + String.format("%.2f", priceFrom);
                }
            }
        }

        return priceString;
    }

    /**
     * Joins subtype names with ", " and puts no separator after the last one. For example, Pizza
     * and Pasta give "Pizza, Pasta", and an empty list gives "".
     */
    public final String getSubTypeNames() {
        String result = "";
        for (int i = 0; i < items.size(); i++) {
            result += items.get(i).name;
            if (i != (items.size() - 1))
                result += ", ";
        }

        return result;
    }

    /**
     * Whether any item of the same map pin has a list view image.
     */
    public final boolean hasListViewImages() {
        // Fetches the IDs of items that share this item's mapPinId, then loads each one and stops
        // at the first non-empty list view image URL.
        try {
            Database db = DatabaseProvider.getActiveDatabase();
            List<Long> ids = EventQueries.getMapPinItemIds(db, this.mapPinId);

            for(int i = 0; i < ids.size(); i++) {
                // Each ID is loaded through ModelManager as a full model, so this can load one
                // model per item of the pin.
                MapPinItem next = (MapPinItem) ModelManager.getInstance().getModel(ModelType.MAP_PIN_ITEM, ids.get(i), true);
                if(!TextUtils.isEmpty(next.listViewImageUrl)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any failure during the lookup or the loading is printed, and the method then returns
            // false.
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Column mapping and queries for MapPinItem rows; ModelRegistry registers its TABLE instance
     * under the key "MapPinItems".
     */
    public static final class MapPinItemTable extends ModelTable {

        private MapPinItemTable() {
            // The first argument is the registration key and the second is the column name. For
            // the master and original image URLs the two differ, because the key drops "Item" but
            // the column name keeps it.
            addColumn("MapPinItemId", new IntegerColumn("MapPinItemId"));
            addColumn("Likes", new IntegerColumn("Likes"));
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
            addColumn("MapPinItemBigImageUrl", new TextColumn("MapPinItemBigImageUrl"));
            addColumn("MapPinItemDescription", new TextColumn("MapPinItemDescription"));
            addColumn("MapPinItemListViewImageUrl", new TextColumn("MapPinItemListViewImageUrl"));
            addColumn("MapPinMasterImageUrl", new TextColumn("MapPinItemMasterImageUrl"));
            addColumn("MapPinItemName", new TextColumn("MapPinItemName"));
            addColumn("MapPinOriginalImageUrl", new TextColumn("MapPinItemOriginalImageUrl"));
            addColumn("MapPinItemPrice", new DoubleColumn("MapPinItemPrice"));
            addColumn("MapPinItemSmallImageUrl", new TextColumn("MapPinItemSmallImageUrl"));
            addColumn("MapPinItemSort", new IntegerColumn("MapPinItemSort"));
            addColumn("Tries", new IntegerColumn("Tries"));
            addColumn("MapPinItemAverageRating", new DoubleColumn("MapPinItemAverageRating"));
            addColumn("NumberOfReviews", new IntegerColumn("NumberOfReviews"));
            addColumn("PriceFrom", new DoubleColumn("PriceFrom"));
            addColumn("PriceTo", new DoubleColumn("PriceTo"));
        }

        @Override
        public final String getIdColumn() {
            return "MapPinItemId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM;
        }

        @Override
        public final Collection<String> getTableKeys() {
            // The registry key "MapPinItems" differs from the SQL table name "MapPinItem";
            // ModelRegistry looks tables up by this key.
            return Arrays.asList("MapPinItems");
        }

        @Override
        public final String getCreateStatement() {
            // The created table also has the IsRemoved, IsUserMenu, IsUserTried, IsDirty and
            // TriedTime columns, which the constructor does not register. fromCursor still reads
            // IsUserMenu, IsUserTried and TriedTime by name.
            return "CREATE TABLE IF NOT EXISTS MapPinItem(MapPinItemId INTEGER PRIMARY KEY,IsRemoved INTEGER,Likes INTEGER,MapPinId INTEGER,MapPinItemBigImageUrl TEXT,MapPinItemDescription TEXT,MapPinItemListViewImageUrl TEXT,MapPinItemMasterImageUrl TEXT,MapPinItemName TEXT,MapPinItemOriginalImageUrl TEXT,MapPinItemPrice DOUBLE,MapPinItemSmallImageUrl TEXT,MapPinItemSort INTEGER,Tries INTEGER,MapPinItemAverageRating DOUBLE,NumberOfReviews INTEGER,IsUserMenu INTEGER,IsUserTried INTEGER,IsDirty INTEGER,TriedTime INTEGER,PriceFrom DOUBLE,PriceTo DOUBLE)";
        }

        @Override
        public final String getTableName() {
            return "MapPinItem";
        }

        @Override
        public final Model fromCursor(Cursor cursor) {
            // Copies every column of the current cursor row into a new item. The cursor's position
            // is not moved.
            MapPinItem m = new MapPinItem();
            m.mapPinItemId = getLong(cursor, "MapPinItemId");
            m.likes = getLong(cursor, "Likes");
            m.mapPinId = getLong(cursor, "MapPinId");
            m.bigImageUrl = getString(cursor, "MapPinItemBigImageUrl");
            m.description = getString(cursor, "MapPinItemDescription");
            m.listViewImageUrl = getString(cursor, "MapPinItemListViewImageUrl");
            m.masterImageUrl = getString(cursor, "MapPinItemMasterImageUrl");
            m.name = getString(cursor, "MapPinItemName");
            m.originalImageUrl = getString(cursor, "MapPinItemOriginalImageUrl");
            m.price = getDoubleOrDefault(cursor, "MapPinItemPrice");
            m.smallImageUrl = getString(cursor, "MapPinItemSmallImageUrl");
            m.sort = getLong(cursor, "MapPinItemSort");
            m.tries = getLong(cursor, "Tries");
            m.averageRating = getDouble(cursor, "MapPinItemAverageRating");
            m.numberOfReviews = getLong(cursor, "NumberOfReviews");
            m.isUserMenu = getBoolean(cursor, "IsUserMenu");
            m.isUserTried = getBoolean(cursor, "IsUserTried");
            m.triedTime = getLong(cursor, "TriedTime");
            m.priceFrom = getDoubleOrDefault(cursor, "PriceFrom");
            m.priceTo = getDoubleOrDefault(cursor, "PriceTo");

            // mapPinItemId must be assigned before this line because it selects the subtypes. The
            // call runs one further query on the active database for each row converted.
            m.items = SubType.TABLE.loadForMapPinItem(DatabaseProvider.getActiveDatabase(), m.mapPinItemId);

            return m;
        }

        /**
         * Returns the lowest PriceFrom among the pin's items, or 0 if that value is negative, NaN
         * or missing.
         */
        public static double getMinPrice(long mapPinId) {
            double minPrice = 0;

            Cursor c = null;
            try {
                String[] columns = new String[] { "PriceFrom" };
                String selection = "MapPinId = ?";
                String[] selectionArgs = new String[] { String.valueOf(mapPinId) };
                // With an ascending sort and a limit of 1, at most one row comes back, so the loop
                // reads at most one value.
                String orderBy = "PriceFrom ASC";
                String limit = "1";

                Database db = DatabaseProvider.getActiveDatabase();
                c = db.query(TABLE.getTableName(), columns, selection, selectionArgs, orderBy, limit);

                if(c != null) {
                    int index = c.getColumnIndex("PriceFrom");

                    while(c.moveToNext()) {
                        try {
                            double insertPrice = c.getDouble(index);
                            // A negative or NaN value is not used and the default of 0 is kept; a
                            // value of 0 is accepted.
                            if(insertPrice >= 0 && !Double.isNaN(insertPrice)) {
                                minPrice = insertPrice;
                                break;
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "No price ranges found on " + TABLE.getTableName() + " models for MapPinId " + mapPinId, ex);
                        }
                    }
                }
            } finally {
                if(c != null) {
                    c.close();
                }
            }

            return minPrice;
        }

        /**
         * Returns the highest positive PriceTo for the pin; failing that, the highest non-negative
         * PriceFrom; failing that, 0. For example, rows with PriceFrom 5 and 9 and PriceTo 0 and 0
         * give 9 from the fallback query.
         */
        public static double getMaxPrice(long mapPinId) {
            double maxPrice = 0;

            Cursor c = null;
            try {
                String[] columns = new String[] { "PriceTo" };
                String selection = "MapPinId = ?";
                String[] selectionArgs = new String[] { String.valueOf(mapPinId) };
                // A descending sort with a limit of 1 reads only the single largest PriceTo.
                String orderBy = "PriceTo DESC";
                String limit = "1";

                Database db = DatabaseProvider.getActiveDatabase();
                c = db.query(TABLE.getTableName(), columns, selection, selectionArgs, orderBy, limit);

                if(c != null) {
                    int index = c.getColumnIndex("PriceTo");

                    while(c.moveToNext()) {
                        try {
                            maxPrice = c.getDouble(index);
                            // A PriceTo must be strictly positive to be returned; 0 falls through
                            // to the PriceFrom fallback.
                            if(maxPrice > 0 && !Double.isNaN(maxPrice)) {
                                return maxPrice;
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "No price ranges found on " + TABLE.getTableName() + " models for MapPinId " + mapPinId, ex);
                        }
                    }
                }
            } finally {
                if(c != null) {
                    c.close();
                }
            }

            // No PriceTo value read: fall back to the highest PriceFrom.
            if(maxPrice <= 0 || Double.isNaN(maxPrice)) {
                // Runs when no row was read or the read PriceTo was not positive, including a
                // negative or NaN PriceTo.
                try {
                    // The fallback reuses the cursor variable; the first cursor has already been
                    // closed in the finally block above.
                    String[] columns = new String[] { "PriceFrom" };
                    String selection = "MapPinId = ?";
                    String[] selectionArgs = new String[] { String.valueOf(mapPinId) };
                    String orderBy = "PriceFrom DESC";
                    String limit = "1";

                    Database db = DatabaseProvider.getActiveDatabase();
                    c = db.query(TABLE.getTableName(), columns, selection, selectionArgs, orderBy, limit);

                    if(c != null) {
                        int index = c.getColumnIndex("PriceFrom");

                        while(c.moveToNext()) {
                            try {
                                double insertPrice = c.getDouble(index);
                                // Here 0 is accepted, unlike the PriceTo check, so a pin whose
                                // highest PriceFrom is 0 returns 0 from this branch.
                                if(insertPrice >= 0 && !Double.isNaN(insertPrice)) {
                                    return insertPrice;
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "No price ranges found on " + TABLE.getTableName() + " models for MapPinId " + mapPinId, ex);
                            }
                        }
                    }
                } finally {
                    if(c != null) {
                        c.close();
                    }
                }
            }

            // Reached when neither query produced a usable value.
            return 0;
        }
    }
}

/*
 * Models one row of the ApplicationConfiguration table in the global database: an app's id,
 * display name, package URL, logo, sort order, removal flag, drawable names and text color. The
 * nested schema registers the columns, supplies the CREATE statement and the id column, and turns
 * cursor rows into instances through readConfig. getByAppId also uses readConfig after querying
 * the global database. Values are read through static getters that take the instance, while the
 * appId constructor builds a default configuration from global preferences.
 */
package com.bridania.master.database.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.preferences.PreferencesManager;

import java.util.Arrays;
import java.util.Collection;

/**
 * The ApplicationConfig is a model class storing the data of an app:
 * display name, package location, logos, background drawable and text color.
 */
public class ApplicationConfig extends Model {

    private static final String TAG = ApplicationConfig.class.getSimpleName();

    /**
     * Shared schema instance; GlobalDatabase runs its CREATE statement when building its tables.
     */
    public static final ApplicationConfigSchema SCHEMA = new ApplicationConfigSchema();

    private int appId;
    public String details;
    public String displayName;
    private boolean isRemoved;
    private String logo;
    private String packageName;
    private long sortOrder;
    private String backgroundDrawableName;
    private String logoDrawableName;
    private String textColor;

    /**
     * These static accessors take the item rather than acting on this; passing null throws
     * NullPointerException.
     */
    public static int getAppId(ApplicationConfig item) {
        return item.appId;
    }

    public static String getDetails(ApplicationConfig item) {
        return item.details;
    }

    public static String getDisplayName(ApplicationConfig item) {
        return item.displayName;
    }

    public static boolean isRemoved(ApplicationConfig item) {
        return item.isRemoved;
    }

    public static String getLogo(ApplicationConfig item) {
        return item.logo;
    }

    public static String getPackageName(ApplicationConfig item) {
        return item.packageName;
    }

    public static long getSortOrder(ApplicationConfig item) {
        return item.sortOrder;
    }

    public static String getBackgroundDrawableName(ApplicationConfig item) {
        return item.backgroundDrawableName;
    }

    public static String getLogoDrawableName(ApplicationConfig item) {
        return item.logoDrawableName;
    }

    public static String getTextColor(ApplicationConfig item) {
        return item.textColor;
    }

    /**
     * Leaves every field at its Java default; readConfig fills them in from a cursor.
     */
    public ApplicationConfig() {

    }

    public ApplicationConfig(int appId) {
        this.appId = appId;
        this.logo = "";
        this.displayName = PreferencesManager.getGlobalPreferences().getString(AppResources.StringIds.GP_FESTIVAL_NAME);
        // The package URL is built from the base URL; app 5, for example, gives
        // baseUrl/api/Fest.svc/packages/5.
        this.packageName = PreferencesManager.getGlobalPreferences().getBaseUrl() + "/api/Fest.svc/packages/" + appId;
        this.details = "";
        this.sortOrder = 1;
        this.isRemoved = false;
        this.backgroundDrawableName = "";
        this.logoDrawableName = "";
        // The defaults are white text, empty logo, details and drawable names, and a sort order of
        // 1.
        this.textColor = "#FFFFFF";
    }

    @Override
    public final long getId() {
        // appId widened to long, matching the AppID primary key.
        return appId;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.APPLICATION_CONFIGURATION;
    }

    public static final class ApplicationConfigSchema extends ModelTable {

        /**
         * Columns are registered by name with their types; IsRemoved is a BooleanColumn here but
         * is stored as INTEGER in the CREATE statement.
         */
        protected ApplicationConfigSchema() {
            addColumn("AppID", new IntegerColumn("AppID"));
            addColumn("Logo", new TextColumn("Logo"));
            addColumn("DisplayName", new TextColumn("DisplayName"));
            addColumn("Package", new TextColumn("Package"));
            addColumn("Details", new TextColumn("Details"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("BackgroundDrawableName", new TextColumn("BackgroundDrawableName"));
            addColumn("LogoDrawableName", new TextColumn("LogoDrawableName"));
            addColumn("TextColor", new TextColumn("TextColor"));
        }

        @Override
        public final String getIdColumn() {
            return "AppID";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.APPLICATION_CONFIGURATION;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList(getTableName());
        }

        @Override
        public final String getCreateTableSql() {
            // The column order differs from the addColumn order; readConfig passes column names,
            // so only the names and types have to match.
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append("(");
            sb.append("AppID INTEGER PRIMARY KEY,");
            sb.append("Details TEXT,");
            sb.append("DisplayName TEXT,");
            sb.append("IsRemoved INTEGER,");
            sb.append("Logo TEXT,");
            sb.append("Package TEXT,");
            sb.append("SortOrder INTEGER,");
            sb.append("BackgroundDrawableName TEXT,");
            sb.append("LogoDrawableName TEXT,");
            sb.append("TextColor TEXT");
            sb.append(")");
            return sb.toString();
        }

        @Override
        public final String getTableName() {
            return "ApplicationConfiguration";
        }

        @Override
        public final Model createModel(Cursor cursor) {
            return readConfig(cursor);
        }

        /**
         * Being nested, this static reader can set ApplicationConfig's private fields directly; it
         * reads the cursor's current row by column name.
         */
        private static ApplicationConfig readConfig(Cursor c) {
            ApplicationConfig applicationConfig = new ApplicationConfig();

            applicationConfig.appId = getInt(c, "AppID");
            applicationConfig.details = getString(c, "Details");
            applicationConfig.displayName = getString(c, "DisplayName");
            applicationConfig.isRemoved = getBoolean(c, "IsRemoved");
            applicationConfig.logo = getString(c, "Logo");
            applicationConfig.packageName = getString(c, "Package");
            applicationConfig.sortOrder = getLong(c, "SortOrder");
            applicationConfig.backgroundDrawableName = getString(c, "BackgroundDrawableName");
            applicationConfig.logoDrawableName = getString(c, "LogoDrawableName");
            applicationConfig.textColor = getString(c, "TextColor");

            return applicationConfig;
        }

        public static ApplicationConfig getByAppId(long appId) {
            // The id goes in as a bound string argument rather than in the SQL text, and only the
            // first matching row is used.
            Cursor c = DatabaseProvider.getGlobalDatabase().query("ApplicationConfiguration",
                    null,
                    "AppID=?",
                    new String[]{Long.toString(appId)},
                    "SortOrder");

            try {
                if (c.moveToFirst()) {
                    return readConfig(c);
                } else {
                    // A missing id throws instead of returning null, so callers always get either
                    // a config or an exception.
                    throw new SQLiteException("App ID does not exist in the ApplicationConfiguration table. AppId:" + appId);
                }
            } finally {
                // The finally block closes the cursor on both the return and the throw.
                c.close();
            }
        }

    }
}

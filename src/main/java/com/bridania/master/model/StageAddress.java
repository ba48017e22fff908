/*
 * Holds one postal address row from the Address table, linked to a stage by stageId, along with
 * state, country, coordinates and a removed flag. The nested table registers its columns, declares
 * the schema and fills every field from a cursor row. getStreetAddress and getCityLine format the
 * text fields into display lines, skipping null parts. Stage.resolveCoordinates reads the latitude
 * and longitude fields from an instance of this class.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class StageAddress extends Model {

    /**
     * Explicitly 0, which is also what fromCursor stores when it reads the StageId column.
     */
    public long stageId = 0;
    public long id;
    public String address1; // e-g : 123 Main St
    public String address2; // e-g : Highland Park
    public String address3; // e-g : Building #4
    public String city;
    public double latitude;
    public double longitude;

    public long addDate;
    public long stateId;
    public long countryId;

    public String addressName;
    public String countryName;
    public String countryAbbr;

    public String stateName;
    public String stateAbbr;

    public boolean removed;
    public String zip;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    public static final class StageAddressTable extends ModelTable {

        /**
         * Unlike the other tables in this package, this constructor is public, so further
         * instances can be created outside the class. TABLE holds the shared one.
         */
        public StageAddressTable() {

            addColumn("StageId", new IntegerColumn("StageId"));

            addColumn("AddressId", new IntegerColumn("AddressId"));
            addColumn("AddressName", new TextColumn("AddressName"));
            addColumn("Address1", new TextColumn("Address1"));
            addColumn("Address2", new TextColumn("Address2"));
            addColumn("Address3", new TextColumn("Address3"));
            addColumn("City", new TextColumn("City"));
            addColumn("Zip", new TextColumn("Zip"));
            addColumn("StateId", new IntegerColumn("StateId"));
            addColumn("StateAbbr", new TextColumn("StateAbbr"));
            addColumn("StateName", new TextColumn("StateName"));
            addColumn("CountryId", new IntegerColumn("CountryId"));
            addColumn("CountryAbbr", new TextColumn("CountryAbbr"));
            addColumn("CountryName", new TextColumn("CountryName"));
            // The keys and SQL column names match here, and fromCursor reads Lat and Long
            // directly.
            addColumn("Lat", new RealColumn("Lat"));
            addColumn("Long", new RealColumn("Long"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("AddDate", new IntegerColumn("AddDate"));
        }

        @Override
        public String getIdColumn() {
            return "AddressId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE_ADDRESS;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Address");
        }

        @Override
        public String getCreateTableSql() {

            // ExtraA, ExtraB and ExtraC are created in the table but are neither registered with
            // addColumn nor read by fromCursor.
            return "CREATE TABLE IF NOT EXISTS Address("
                   + "AddressId INTEGER PRIMARY KEY,"
                   + "StageId INTEGER,"
                   + "AddressName TEXT,"
                   + "Address1 TEXT,"
                   + "Address2 TEXT,"
                   + "Address3 TEXT,"
                   + "City TEXT,"
                   + "Zip TEXT,"
                   + "StateId INTEGER,"
                   + "StateAbbr TEXT,"
                   + "StateName TEXT,"
                   + "CountryId INTEGER,"
                   + "CountryAbbr TEXT,"
                   + "CountryName TEXT,"
                   + "Lat REAL,"
                   + "Long REAL,"
                   + "IsRemoved INTEGER,"
                   + "AddDate INTEGER,"
                   + "ExtraA INTEGER,"
                   + "ExtraB INTEGER,"
                   + "ExtraC TEXT)";
        }

        @Override
        public String getTableName() {
            return "Address";
        }

        @Override
        public Model fromCursor(Cursor c) {

            final StageAddress address = new StageAddress();

            // The stage link is read first; it is what ties this address to a Stage.
            address.stageId = this.getLong(c, "StageId");

            address.id = this.getLong(c, "AddressId");
            address.addressName = this.getString(c, "AddressName");
            address.address1 = this.getString(c, "Address1");
            address.address2 = this.getString(c, "Address2");
            address.address3 = this.getString(c, "Address3");
            address.city = this.getString(c, "City");
            address.zip = this.getString(c, "Zip");
            address.stateId = this.getLong(c, "StateId");
            address.stateAbbr = this.getString(c, "StateAbbr");
            address.stateName = this.getString(c, "StateName");
            address.countryId = this.getLong(c, "CountryId");
            address.countryAbbr = this.getString(c, "CountryAbbr");
            address.countryName = this.getString(c, "CountryName");
            address.latitude = this.getDouble(c, "Lat");
            address.longitude = this.getDouble(c, "Long");
            // IsRemoved is declared INTEGER in SQL and read with getBoolean into removed.
            address.removed = this.getBoolean(c, "IsRemoved");
            address.addDate = this.getLong(c, "AddDate");

            return address;
        }
    }

    public static final ModelTable TABLE = new StageAddressTable();

    /**
     * Public, static and shared by all instances; it starts null and nothing in this class assigns
     * it.
     */
    public static Long cachedId = null;

    /**
     * Get the streetaddress String for this StageAddress.<br>
     * <br>
     * Combination of Address1, Address2 and Address3.
     */
    public String getStreetAddress() {
        // Returns an empty string when address1 is null.
        String line = "";

        if (null != address1) {

            line = "" + address1;

            // The checks are nested, so each part is added only when every earlier part is
            // non-null. For example, address1 "A", address2 null and address3 "C" gives "A", and
            // address3 is dropped.
            if (null != address2) {

                line += ", " + address2;

                if (null != address3) {
                    line += ", " + address3;
                }
            }
        }

        return line;
    }

    /**
     * Get the city address string representation for this
     * StageAddress.<br>
     * <br>
     * Combination of <strong>City</strong>,
     * <strong>StateName</strong> and <strong>Zip</strong>.
     */
    public String getCityLine() {
        // Each part is checked on its own, not nested as in getStreetAddress.
        String line = "";

        if (null != city) {
            line = "" + city;
        }

        if (null != stateName) {
            // The comma is added even when city was null. For example, city null, stateName "S"
            // and zip "Z" gives ", S Z".
            line += ", " + stateName;
        }

        if (null != zip) {
            // The zip is joined with a space, not a comma. For example, city "X" and zip "Z" with
            // no state gives "X Z".
            line += " " + zip;
        }

        return line;
    }
}

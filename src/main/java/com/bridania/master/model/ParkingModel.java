/*
 * Maps rows of the Parking table to ParkingModel objects of type PARKING: the nested table
 * declares the eight columns and the create statement, and fromCursor copies the current cursor
 * row into a new instance. The public constructor gives a model that holds only an id, with name,
 * address and the other fields left null or zero. Fully filled models come only from
 * TABLE.fromCursor.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

/**
 * A parking lot on the map, in a parking category (its group), with its availability as a
 * percentage text ("0%" closed, "1%" open, other values full).
 */
public class ParkingModel extends Model {

    private long id;
    /**
     * Private with a getter and set only by fromCursor, so a model built from an id alone returns
     * null from getName().
     */
    private String name;
    public String address;
    public String description;
    public String availability;
    /**
     * Holds ParkingCategoryId, the id of the ParkingCategory row the lot belongs to.
     */
    public long groupId;
    public double latitude;
    public double longitude;

    private ParkingModel() {
    }

    /**
     * Only the id is set.
     */
    public ParkingModel(long id) {
        this.id = id;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.PARKING;
    }

    public final String getName() {
        return name;
    }

    private static final class ParkingTable extends ModelTable {

        private ParkingTable() {
            addColumn("ParkingId", new IntegerColumn("ParkingId"));
            addColumn("ParkingName", new TextColumn("ParkingName"));
            addColumn("ParkingAddress", new TextColumn("ParkingAddress"));
            addColumn("ParkingDescription", new TextColumn("ParkingDescription"));
            addColumn("Availability", new TextColumn("Availability"));
            addColumn("ParkingCategoryId", new IntegerColumn("ParkingCategoryId"));
            addColumn("Lat", new RealColumn("Lat"));
            addColumn("Long", new RealColumn("Long"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Parking(ParkingId INTEGER PRIMARY KEY,ParkingName TEXT,ParkingAddress TEXT,ParkingDescription TEXT,Availability TEXT,ParkingCategoryId INTEGER,Lat REAL,Long REAL)";
        }

        @Override
        public String getIdColumn() {
            return "ParkingId";
        }

        @Override
        public ModelType getModelType() {
            // ModelManager.save removes the cached model under a key built from this type; for
            // example, saving the row with ParkingId 42 removes "Model:PARKING:42".
            return ModelType.PARKING;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Parking");
        }

        @Override
        public String getTableName() {
            return "Parking";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final ParkingModel parking = new ParkingModel();

            parking.id = getLong(c, "ParkingId");
            parking.name = getString(c, "ParkingName");
            parking.address = getString(c, "ParkingAddress");
            parking.description = getString(c, "ParkingDescription");
            parking.availability = getString(c, "Availability");
            parking.groupId = getLong(c, "ParkingCategoryId");
            // Lat and Long are REAL columns, so they are read as doubles.
            parking.latitude = getDouble(c, "Lat");
            parking.longitude = getDouble(c, "Long");

            return parking;
        }
    }

    public static final ModelTable TABLE = new ParkingTable();
}

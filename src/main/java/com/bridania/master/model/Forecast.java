/*
 * Holds one day's weather forecast read from the Forecasts table: a date, a location, an icon, a
 * condition text, a rain chance and three temperatures. ForecastTable.fromCursor fills every field
 * from a cursor row, and the shared TABLE supplies the schema. Nothing here writes a forecast
 * back; rows only flow from the table into objects.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

/**
 * The weather of one day at the festival (date in seconds, temperatures in Fahrenheit). It is
 * read through its table only and has no model type of its own.
 */
public class Forecast extends Model {

    private long id;
    public long date;
    public String location;
    public String icon;
    public String condition;
    public int rainChance;
    /**
     * The current temperature is boxed, unlike the high and low, so the field type allows null.
     */
    public Double temperature;
    public double highTemperature;
    public double lowTemperature;

    /**
     * Private: only ForecastTable.fromCursor creates instances.
     */
    private Forecast() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return null;
    }

    private static final class ForecastTable extends ModelTable {

        private ForecastTable() {
            addColumn("ForecastId", new IntegerColumn("ForecastId"));
            // Date is an integer column holding seconds, not milliseconds, so it must be
            // multiplied by 1000 before use as a java.util.Date time.
            addColumn("Date", new IntegerColumn("Date"));
            addColumn("Location", new TextColumn("Location"));
            addColumn("Icon", new TextColumn("Icon"));
            addColumn("Condition", new TextColumn("Condition"));
            addColumn("RainChance", new IntegerColumn("RainChance"));
            addColumn("Temperature", new DoubleColumn("Temperature"));
            addColumn("HighTemperature", new DoubleColumn("HighTemperature"));
            addColumn("LowTemperature", new DoubleColumn("LowTemperature"));
        }

        @Override
        public String getCreateTableSql() {
            // SQLite gives a DOUBLE column real affinity, so the three temperature columns store
            // floating-point values.
            return "CREATE TABLE IF NOT EXISTS Forecasts(ForecastId INTEGER PRIMARY KEY,Date INTEGER,Location TEXT,Icon TEXT,Condition TEXT,RainChance INTEGER,Temperature DOUBLE,HighTemperature DOUBLE,LowTemperature DOUBLE)";
        }

        @Override
        public String getIdColumn() {
            return "ForecastId";
        }

        @Override
        public ModelType getModelType() {
            return null;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Forecasts");
        }

        @Override
        public String getTableName() {
            return "Forecasts";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final Forecast forecast = new Forecast();

            forecast.id = getLong(c, "ForecastId");
            forecast.date = getLong(c, "Date");
            forecast.location = getString(c, "Location");
            forecast.icon = getString(c, "Icon");
            forecast.condition = getString(c, "Condition");
            // RainChance is read as an int into rainChance; no range is checked here.
            forecast.rainChance = getInt(c, "RainChance");
            forecast.temperature = getDouble(c, "Temperature");
            forecast.highTemperature = getDouble(c, "HighTemperature");
            forecast.lowTemperature = getDouble(c, "LowTemperature");

            return forecast;
        }
    }

    public static final ModelTable TABLE = new ForecastTable();
}

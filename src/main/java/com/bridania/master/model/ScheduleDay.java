/*
 * Models one schedule day row of the ScheduleDays table, which can be passed as a Parcelable;
 * ScheduleDayTable holds its column names, create statement and cursor mapping. The load methods
 * read all days through EventQueries and keep those with at least one Events row whose StartTime
 * lies in the day's half-open range, each with its own extra filter. They drop duplicates by
 * equals, which treats two days as the same when their ids match or their start times fall on the
 * same month and day of the month. findByTimeRange returns the first day that covers a given time
 * range.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ScheduleDay extends Model implements Parcelable {

	public static final String TAG = ScheduleDay.class.getSimpleName();
	public static final ModelTable TABLE = new ScheduleDayTable();

	private static final class ScheduleDayTable extends ModelTable {
		private static final String TABLE_NAME = "ScheduleDays";

		private static final String COL_ID = "ScheduleDayId";
		private static final String COL_NAME = "ScheduleDayName";
		private static final String COL_TITLE = "ScheduleDayTitle";
		private static final String COL_BEGIN = "ScheduleDayBegin";
		private static final String COL_END = "ScheduleDayEnd";
		/**
		 * Resolves to "ScheduleDayStart", the name used for the start column in the create
		 * statement and in findByTimeRange.
		 */
		private static final String COL_START = ScheduleDay.getStartColumnName();
		private static final String COL_COLOR = "ScheduleDayColor";

		private ScheduleDayTable() {
			this.addColumn(ScheduleDay.ScheduleDayTable.COL_ID, new IntegerColumn(ScheduleDay.ScheduleDayTable.COL_ID));
			this.addColumn(ScheduleDay.ScheduleDayTable.COL_NAME, new TextColumn(ScheduleDay.ScheduleDayTable.COL_NAME));
			this.addColumn(ScheduleDay.ScheduleDayTable.COL_TITLE, new TextColumn(ScheduleDay.ScheduleDayTable.COL_TITLE));
			// Registered under the key ScheduleDayBegin but reading the ScheduleDayStart column;
			// the create statement has no ScheduleDayBegin column.
			this.addColumn(ScheduleDay.ScheduleDayTable.COL_BEGIN, new IntegerColumn(ScheduleDay.ScheduleDayTable.COL_START));
			this.addColumn(ScheduleDay.ScheduleDayTable.COL_END, new IntegerColumn(ScheduleDay.ScheduleDayTable.COL_END));
			this.addColumn(ScheduleDay.ScheduleDayTable.COL_COLOR, new TextColumn(ScheduleDay.ScheduleDayTable.COL_COLOR));
		}

		@Override
		public final String getTableName() {
			return ScheduleDay.ScheduleDayTable.TABLE_NAME;
		}

		@Override
		public final String getIdColumn() {
			return ScheduleDay.ScheduleDayTable.COL_ID;
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.SCHEDULE_DAY;
		}

		@Override
		public final Collection<String> getTableNames() {
			return Arrays.asList(ScheduleDay.ScheduleDayTable.TABLE_NAME);
		}

		@Override
		public final String getCreateSql() {
			StringBuilder sb = new StringBuilder();

			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(ScheduleDay.ScheduleDayTable.TABLE_NAME);
			sb.append("(");
			sb.append(ScheduleDay.ScheduleDayTable.COL_ID + " INTEGER PRIMARY KEY,");
			sb.append(ScheduleDay.ScheduleDayTable.COL_NAME + " TEXT,");
			sb.append(ScheduleDay.ScheduleDayTable.COL_START + " INTEGER,");
			sb.append(ScheduleDay.ScheduleDayTable.COL_END + " INTEGER,");
			sb.append(ScheduleDay.ScheduleDayTable.COL_COLOR + " TEXT,");
			sb.append(ScheduleDay.ScheduleDayTable.COL_TITLE + " TEXT");
			sb.append(")");

			return sb.toString();
		}

		@Override
		public final Model fromCursor(Cursor cursor) {
			ScheduleDay day = new ScheduleDay();

			// hidden is not a column, so a day built here always has hidden false.
			day.id = readLong(cursor, ScheduleDay.ScheduleDayTable.COL_ID);
			day.name = readString(cursor, ScheduleDay.ScheduleDayTable.COL_NAME);
			day.startTime = readLong(cursor, ScheduleDay.ScheduleDayTable.COL_START);
			day.endTime = readLong(cursor, ScheduleDay.ScheduleDayTable.COL_END);
			day.color = readString(cursor, ScheduleDay.ScheduleDayTable.COL_COLOR);
			day.title = readString(cursor, ScheduleDay.ScheduleDayTable.COL_TITLE);

			return day;
		}
	}

	private long id;
	public String name;
	public String title;
	/**
	 * Start and end are compared directly with Events.StartTime; equals treats them as seconds,
	 * since it multiplies by 1000 to get milliseconds.
	 */
	public long startTime;
	public long endTime;
	private String color;
	private boolean hidden;

	public ScheduleDay() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them, with hidden stored as 1 or 0.
	 */
	private ScheduleDay(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		this.title = in.readString();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.color = in.readString();
		this.hidden = (in.readInt() == 1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeString(color);
		dest.writeInt(this.hidden ? 1 : 0);
	}

	public static final Parcelable.Creator<ScheduleDay> CREATOR = new Parcelable.Creator<ScheduleDay>() {
		public ScheduleDay createFromParcel(Parcel in) {
			return new ScheduleDay(in);
		}

		public ScheduleDay[] newArray(int size) {
			return new ScheduleDay[size];
		}
	};

	public static String getStartColumnName() {
		return "ScheduleDayStart";
	}

	@Override
	public final long getId() {
		return id;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.SCHEDULE_DAY;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ScheduleDay) {
			ScheduleDay day = (ScheduleDay) o;
			// Date here works in the device's local time zone, so the month and day compared below
			// depend on that zone.
			Date otherDate = new Date(day.startTime * 1000);
			Date thisDate = new Date(this.startTime * 1000);

			if (this.id == day.id) {
				return true;
			} else if (otherDate.getMonth() == thisDate.getMonth() && otherDate.getDate() == thisDate.getDate()) {
				return true;
			}
		}

		return super.equals(o);
	}

	/**
	 * @return the days that have at least one event, without duplicates
	 */
	public static List<ScheduleDay> loadWithEvents() {
		// contains uses equals, so of two days sharing a month and day, only the first to have
		// events is kept.
		List<ScheduleDay> days = EventQueries.loadScheduleDays(DatabaseProvider.getActiveDatabase());

		List<ScheduleDay> nonEmptyDays = new ArrayList<>();
		for (ScheduleDay day : days) {
			if (hasEventsBetween(day.startTime, day.endTime)) {
				if (!nonEmptyDays.contains(day)) {
					nonEmptyDays.add(day);
				}
			}
		}

		return nonEmptyDays;
	}

	public static List<ScheduleDay> loadAll() {
		return EventQueries.loadScheduleDays(DatabaseProvider.getActiveDatabase());
	}

	/**
	 * Keeps days that have at least one event on the given stage, with duplicates removed as in
	 * loadWithEvents.
	 */
	public static List<ScheduleDay> loadForStage(long stageId) {
		List<ScheduleDay> days = EventQueries.loadScheduleDays(DatabaseProvider.getActiveDatabase());

		List<ScheduleDay> nonEmptyDays = new ArrayList<>();
		for (ScheduleDay day : days) {
			if (hasStageEventsBetween(stageId, day.startTime, day.endTime)) {
				if (!nonEmptyDays.contains(day)) {
					nonEmptyDays.add(day);
				}
			}
		}

		return nonEmptyDays;
	}

	/**
	 * typeClause is pasted into the SQL as an IN list, so it must be comma-separated ids, e.g.
	 * "1,2,3" gives "EventTypeId IN (1,2,3)".
	 */
	public static List<ScheduleDay> loadForEventTypes(String typeClause) {
		List<ScheduleDay> days = EventQueries.loadScheduleDays(DatabaseProvider.getActiveDatabase());

		List<ScheduleDay> nonEmptyDays = new ArrayList<>();
		for (ScheduleDay day : days) {
			if (hasEventTypeEventsBetween(typeClause, day.startTime, day.endTime)) {
				if (!nonEmptyDays.contains(day)) {
					nonEmptyDays.add(day);
				}
			}
		}

		return nonEmptyDays;
	}

	/**
	 * Keeps days with at least one event whose type is outside typeClause, using the same clause
	 * format as loadForEventTypes.
	 */
	public static List<ScheduleDay> loadExcludingEventTypes(String typeClause) {
		List<ScheduleDay> days = EventQueries.loadScheduleDays(DatabaseProvider.getActiveDatabase());

		List<ScheduleDay> nonEmptyDays = new ArrayList<ScheduleDay>();
		for (ScheduleDay day : days) {
			if (hasEventsExcludingTypesBetween(typeClause, day.startTime, day.endTime)) {
				if (!nonEmptyDays.contains(day)) {
					nonEmptyDays.add(day);
				}
			}
		}

		return nonEmptyDays;
	}

	private static boolean hasEventsBetween(long startTime, long endTime) {
		// The range is half-open: an event starting exactly at endTime belongs to the next day,
		// not this one.
		String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?";
		Cursor cursor = DatabaseProvider.getActiveDatabase()
				.rawQueryWithArgs(query, new String[]{String.valueOf(startTime), String.valueOf(endTime)});

		try {
			// Only checks whether any row exists; the EventId values themselves are never read.
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			// Closed in finally, so the cursor is released on both return paths.
			cursor.close();
		}

		return false;
	}

	private static boolean hasStageEventsBetween(long stageId, long startTime, long endTime) {
		String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?";
		Cursor cursor = DatabaseProvider.getActiveDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(stageId)});

		try {
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			cursor.close();
		}

		return false;
	}

	private static boolean hasEventTypeEventsBetween(String typeClause, long startTime, long endTime) {
		String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + typeClause + ")";
		Cursor cursor = DatabaseProvider.getActiveDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(startTime), String.valueOf(endTime)});

		try {
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			cursor.close();
		}

		return false;
	}

	private static boolean hasEventsExcludingTypesBetween(String typeClause, long startTime, long endTime) {
		String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + typeClause + ")";
		Cursor cursor = DatabaseProvider.getActiveDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(startTime), String.valueOf(endTime)});

		try {
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			cursor.close();
		}

		return false;
	}

	public static ScheduleDay findByTimeRange(long startTime, long endTime) {
		// Matches a day that fully covers the range, e.g. a day from 1000 to 2000 matches
		// startTime 1200 and endTime 1500 but not 900 to 1500.
		String query = "SELECT * FROM " + ScheduleDayTable.TABLE_NAME +
				" WHERE " + ScheduleDayTable.COL_START + " <= ? AND " + ScheduleDayTable.COL_END + " >= ?";

		Cursor cursor = DatabaseProvider.getActiveDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(startTime), String.valueOf(endTime)});

		ScheduleDay scheduleDay = null;

		try {
			// When several days match, only the first row is used; null is returned when none
			// match.
			if (cursor.moveToFirst()) {
				scheduleDay = (ScheduleDay) ScheduleDay.TABLE.fromCursor(cursor);
			}
		} finally {
			cursor.close();
		}

		return scheduleDay;
	}
}

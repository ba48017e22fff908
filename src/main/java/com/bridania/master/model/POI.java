/*
 * Models a map pin stored in the SQLite table POI, which can be passed between Android components
 * as a Parcelable and shown as a discover item or label. POITable declares the columns and the
 * create statement, and builds each POI from a cursor row; that step also runs further queries for
 * the price-range text and the subtypes. The static loaders first collect pin ids with a query and
 * then fetch each POI through ModelManager, skipping any id whose load throws. setFavorited writes
 * the favorite flag straight to the active database and marks the row dirty, and loadDirtyIds and
 * loadFavoritedIds later read those flags back.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.LabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class POI extends Model implements Parcelable, DiscoverItem, LabelProvider {

	@SuppressWarnings("unused")
	private static final String TAG = POI.class.getSimpleName();

	public static final POITable TABLE = new POITable();

	public long id;                         // MapPinId
	public long typeId;                             // MapPinTypeId
	private String name;                        // MapPinName
	public String description;                  // MapPinDescription
	public double latitude;                          // Lat
	public double longitude;                         // Long
	private String commonLocation;              // MapPinCommonLocation
	private boolean removed;                         // IsRemoved
	public boolean dirty = false;                   // IsDirty
	private String bigImageUrl;                 // BigImageUrl
	private String listViewImageUrl;            // ListViewImageUrl
	private String masterImageUrl;              // MasterImageUrl
	private String originalImageUrl;            // OriginalImageUrl
	private String smallImageUrl;               // SmallImageUrl
	public String twitterHandle;                // TwitterHandle
	private String mapPinTypeDisplayName;       // MapPinTypeDisplayName
	public String website;						// MapPinWebsite
	private boolean local = false;                  // local
	private boolean hidden = false;                 // hidden
	public boolean favorited;                       // IsFavorited
	public double averageRating;                    // AverageRating
	public int reviewCount;                         // ReviewCount
	/**
	 * Holds the price-range text that fromCursor builds from the pin's MapPinItem minimum and
	 * maximum prices, not a distance.
	 */
	public String distance;                         // String price value but coded to this variable
	public long likedTime;                      // liked time
	private String boothCode;					// BoothCode
	public String facebook;
	public String instagram;
	private int extra;


	/**
	 * Filled only by fromCursor and not written to the parcel, so a POI rebuilt from a Parcel or
	 * made with POI(long) has this still null.
	 */
	public ArrayList<SubType> subTypes; // all subTypes POI is tagged in

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("MapPinId: ").append(id).append(" ; ");
		sb.append("MapPinTypeId: ").append(typeId).append(" ; ");
		sb.append("MapPinName: ").append(name).append(" ; ");
		sb.append("MapPinDescription: ").append(description).append(" ; ");
		sb.append("Lat: ").append(latitude).append(" ; ");
		sb.append("Long: ").append(longitude).append(" ; ");
		sb.append("MapPinCommonLocation: ").append(commonLocation).append(" ; ");
		sb.append("IsRemoved: ").append(removed).append(" ; ");
		sb.append("BigImageUrl: ").append(bigImageUrl).append(" ; ");
		sb.append("ListViewImageUrl: ").append(listViewImageUrl).append(" ; ");
		sb.append("MasterImageUrl: ").append(masterImageUrl).append(" ; ");
		sb.append("OriginalImageUrl: ").append(originalImageUrl).append(" ; ");
		sb.append("SmallImageUrl: ").append(smallImageUrl).append(" ; ");
		sb.append("TwitterHandle: ").append(twitterHandle).append(" ; ");
		sb.append("MapPinTypeDisplayName: ").append(mapPinTypeDisplayName).append(" ; ");
		sb.append("BoothCode: ").append(boothCode).append(" ; ");
		sb.append("Facebook: ").append(facebook).append(" ; ");
		sb.append("Instagram: ").append(instagram).append(" ; ");
		return sb.toString();
	}

	/**
	 * Used only by POITable.fromCursor, which assigns every field itself.
	 */
	private POI() {
	}

	public POI(long id) {
		this.id = id;
	}

	/*
		Parcelable
	 */
	public POI(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them; each boolean comes back
		// from an int, where 1 means true and anything else false. Adding, removing or reordering
		// a field on only one side would shift every later read.
		this.id = in.readLong();
		this.typeId = in.readLong();
		this.name = in.readString();
		this.description = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.commonLocation = in.readString();
		this.removed = (in.readInt() == 1);
		this.bigImageUrl = in.readString();
		this.listViewImageUrl = in.readString();
		this.masterImageUrl = in.readString();
		this.originalImageUrl = in.readString();
		this.smallImageUrl = in.readString();
		this.twitterHandle = in.readString();
		this.mapPinTypeDisplayName = in.readString();
		this.website = in.readString();
		this.dirty = (in.readInt() == 1);
		this.local = (in.readInt() == 1);
		this.hidden = (in.readInt() == 1);
		this.favorited = (in.readInt() == 1);
		this.likedTime = in.readLong();
		this.averageRating = in.readDouble();
		this.reviewCount = in.readInt();
		this.distance = in.readString();
		this.boothCode = in.readString();
		this.facebook = in.readString();
		this.instagram = in.readString();
		this.extra = in.readInt();
	}

	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
		public POI createFromParcel(Parcel in) {
			return new POI(in);
		}

		public POI[] newArray(int size) {
			return new POI[size];
		}
	};

	@Override
	public final long getId() {
		return this.id;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.POI;
	}

	@Override
	public final String getLabel() {
		// Falls back to a fixed text, so sorting in loadPreferredPois and getName never see a null
		// label.
		if (name != null) {
			return name;
		}
		return "name not found";
	}

	public final String getCommonLocation() {
		if (commonLocation != null) {
			return commonLocation;
		}
		return "";
	}

	public final String getListViewImageUrl() {
		return listViewImageUrl != null ? listViewImageUrl : "";
	}

	public final String getBigImageUrl() {
		return bigImageUrl != null ? bigImageUrl : "";
	}

	public final String getSubTypeNames() {
		// Joins subtype names with ", " and no trailing separator, e.g. subtypes "Food" and "Bar"
		// give "Food, Bar"; an empty list gives "".
		String result = "";
		for (int i = 0; i < subTypes.size(); i++) {
			SubType st = subTypes.get(i);
			result += st.name;
			if (i != subTypes.size() - 1) {
				result += ", ";
			}
		}

		return result;
	}

	public final void setFavorited(boolean newValue) {
		// Changes the in-memory fields first, then saves the same values to the POI row so the
		// object and the database agree.
		this.dirty = true;
		this.favorited = newValue;
		// Seconds since the epoch, e.g. 1700000000123 ms / 1000 = 1700000000.
		this.likedTime = System.currentTimeMillis() / 1000l;

		ContentValues content = new ContentValues();
		content.put("MapPinId", id);
		content.put("IsFavorited", newValue);
		content.put("LikedTime", likedTime);
		// Flags the row so loadDirtyIds returns it until something clears IsDirty again.
		content.put("IsDirty", 1);

		Database db = DatabaseProvider.getActiveDatabase();
		// Only the row whose MapPinId matches this object's id is updated; if no such row exists,
		// only the fields above change.
		db.update("POI", content, "MapPinId=" + id);
	}

	@Override
	public final String getName() {
		return getLabel();
	}

	@Override
	public final String getDescription() {
		// Returns the big image URL, or "" when it is null, rather than the description field.
		return getBigImageUrl();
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
	public void writeToParcel(Parcel out, int flags) {
		// The write order here must stay in step with the POI(Parcel) constructor; extra is
		// written last and read last.
		out.writeLong(id);
		out.writeLong(typeId);
		out.writeString(name);
		out.writeString(description);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(commonLocation);
		out.writeInt(this.removed ? 1 : 0);
		out.writeString(bigImageUrl);
		out.writeString(listViewImageUrl);
		out.writeString(masterImageUrl);
		out.writeString(originalImageUrl);
		out.writeString(smallImageUrl);
		out.writeString(twitterHandle);
		out.writeString(mapPinTypeDisplayName);
		out.writeString(website);
		out.writeInt(this.dirty ? 1 : 0);
		out.writeInt(this.local ? 1 : 0);
		out.writeInt(this.hidden ? 1 : 0);
		out.writeInt(this.favorited ? 1 : 0);
		out.writeLong(likedTime);
		out.writeDouble(averageRating);
		out.writeInt(reviewCount);
		out.writeString(distance);
		out.writeString(boothCode);
		out.writeString(facebook);
		out.writeString(instagram);
		out.writeInt(extra);
	}

	public static final class POITable extends ModelTable {

		/**
		 * Registers each column under its key; ReviewCount is registered under the key
		 * "NumberOfReviews", and LikedTime and IsDirty appear in getCreateSql but are not
		 * registered here.
		 */
		private POITable() {
			this.addColumn(COL_ID, new IntegerColumn(COL_ID));
			this.addColumn(TYPE_ID, new IntegerColumn(TYPE_ID));
			this.addColumn(NAME, new TextColumn(NAME));
			this.addColumn(Description, new TextColumn(Description));
			this.addColumn(Latitude, new RealColumn(Latitude));
			this.addColumn(Longitude, new RealColumn(Longitude));
			this.addColumn(CommonLocation, new TextColumn(CommonLocation));
			this.addColumn(IsRemoved, new BooleanColumn(IsRemoved));
			this.addColumn(IsFavorited, new BooleanColumn(IsFavorited));
			this.addColumn(BigImageUrl, new TextColumn(BigImageUrl));
			this.addColumn(ListViewImageUrl, new TextColumn(ListViewImageUrl));
			this.addColumn(MasterImageUrl, new TextColumn(MasterImageUrl));
			this.addColumn(OriginalImageUrl, new TextColumn(OriginalImageUrl));
			this.addColumn(SmallImageUrl, new TextColumn(SmallImageUrl));
			this.addColumn(TwitterHandle, new TextColumn(TwitterHandle));
			this.addColumn(TypeDisplayName, new TextColumn(TypeDisplayName));
			this.addColumn("NumberOfReviews", new TextColumn(ReviewCount));
			this.addColumn(AverageRating, new TextColumn(AverageRating));
			this.addColumn(Website, new TextColumn(Website));
			this.addColumn(BoothCode, new TextColumn(BoothCode));
			this.addColumn(Facebook, new TextColumn(Facebook));
			this.addColumn(Instagram, new TextColumn(Instagram));
			this.addColumn(SortOrder, new IntegerColumn(SortOrder));
		}

		public static final String TABLE_NAME = "POI";

		/**
		 * Returns only pins of the given type that have a big image; an id whose load throws, for
		 * example a null result that fails the field access, is left out without notice.
		 */
		public static List<POI> loadByTypeId(int poiTypeId) {
			List<POI> pois = new ArrayList<POI>();

			Database database = DatabaseProvider.getActiveDatabase();
			List<Long> ids = EventQueries.loadPoiIdsByType(database, poiTypeId);
			for (int i = 0; i < ids.size(); i++) {
				POI poi;
				try {
					poi = (POI) ModelManager.getInstance().getModel(ModelType.POI, ids.get(i), true);

					if (poi.bigImageUrl != null) {
						pois.add(poi);
					}
				} catch (Exception e) {
					// Don't do anything
				}
			}
			return pois;
		}

		public static List<POI> queryFeatured(String limit) {
			List<POI> pois = new ArrayList<POI>();
			Database database = DatabaseProvider.getActiveDatabase();

			// Picks rows with a big image, best rated first, ties broken by more reviews and then
			// by name A to Z; limit is passed as the SQL LIMIT text, e.g. "10".
			Cursor cursor = database.query(TABLE_NAME, new String[]{COL_ID},
					BigImageUrl + " NOT NULL",
					null,
					AverageRating + " DESC, " + ReviewCount + " DESC, " + NAME + " ASC",
					limit);
			if (cursor != null) {
				try {
					int idIndex = cursor.getColumnIndex(COL_ID);
					// A row whose model fails to load is skipped, so the list can be shorter than
					// the limit.
					while (cursor.moveToNext()) {
						try {
							pois.add((POI) ModelManager.getInstance().getModel(ModelType.POI, cursor.getLong(idIndex), true));
						} catch (Exception e) {
							//just don't add it
						}
					}
				} finally {
					// Closed in finally so the cursor is released even if reading rows throws.
					cursor.close();
				}
			}

			return pois;
		}

		/**
		 * Builds the list per preferred subtype id in preference order; a pin tagged with two
		 * preferred subtypes appears twice, because duplicates are not removed.
		 */
		public final List<POI> loadPreferredPois() {
			List<POI> pois = new ArrayList<POI>();

			Database database = DatabaseProvider.getActiveDatabase();

			int[] prefs = PreferencesManager.getAppPreferences().getPreferredSubTypeIds();
			if (prefs != null) {
				for (int i = 0; i < prefs.length; i++) {
					List<POI> results = loadBySubTypeId(database, prefs[i]);
					pois.addAll(results);
				}
			}

			// String.compareTo on labels is case-sensitive, so "Zoo" sorts before "apple"; without
			// this option the list keeps preference order and query order.
			if (PreferencesManager.getAppPreferences().isPoiSortAlphabetical()) {
				Collections.sort(pois, new Comparator<POI>() {
					@Override
					public int compare(POI lhs, POI rhs) {
						return lhs.getLabel().compareTo(rhs.getLabel());
					}
				});
			}

			return pois;
		}

		public static List<POI> loadBySubTypeId(Database database, long subType) {
			List<POI> pois = new ArrayList<POI>();

			// Reads pin ids from the MapPinSubType link table for one subtype; a pin whose load
			// throws is logged and left out, because add runs only after getModel succeeds.
			String query = "SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?";
			List<Long> ids = EventQueries.readIds(database
					.rawQueryWithArgs(query, new String[]{String.valueOf(subType)}));
			for (long id : ids) {
				POI poi = null;
				try {
					poi = (POI) ModelManager.getInstance().getModel(ModelType.POI, id, true);
					pois.add(poi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return pois;
		}

		@Override
		public final String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public final String getIdColumn() {
			return COL_ID;
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.POI;
		}

		@Override
		public final Collection<String> getTableNames() {
			// Lists the POI table together with six further table names.
			return Arrays.asList(TABLE_NAME, "EatDrink", "Vendors", "Attractions", "Essentials", "VIP", "Assistance");
		}

		@Override
		public final String getCreateSql() {
			StringBuilder sb = new StringBuilder();

			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(TABLE_NAME);
			sb.append("(");
			sb.append(COL_ID + " INTEGER PRIMARY KEY,");
			sb.append(TYPE_ID + " INTEGER,");
			sb.append(NAME + " TEXT,");
			sb.append(Description + " TEXT,");
			sb.append(Latitude + " REAL,");
			sb.append(Longitude + " REAL,");
			sb.append(CommonLocation + " TEXT,");
			sb.append(IsRemoved + " INTEGER,");
			sb.append(IsFavorited + " BOOLEAN,");
			sb.append(BigImageUrl + " TEXT,");
			sb.append(ListViewImageUrl + " TEXT,");
			sb.append(MasterImageUrl + " TEXT,");
			sb.append(OriginalImageUrl + " TEXT,");
			sb.append(SmallImageUrl + " TEXT,");
			sb.append(TwitterHandle + " TEXT,");
			sb.append(TypeDisplayName + " TEXT,");
			sb.append(ReviewCount + " INTEGER,");
			sb.append(AverageRating + " DOUBLE,");
			sb.append(Website + " TEXT, ");
			sb.append(BoothCode + " TEXT,");
			sb.append(Facebook + " TEXT,");
			sb.append(Instagram + " TEXT,");
			// LikedTime is stored as TEXT while setFavorited saves a long and fromCursor reads it
			// with readLong.
			sb.append(LikedTime + " TEXT,");
			sb.append(IsDirty + " BOOLEAN,");
			sb.append(SortOrder + " INTEGER");
			sb.append(")");

			return sb.toString();
		}

		@Override
		public final Model fromCursor(Cursor cursor) {
			POI poi = new POI();

			// Copies every mapped column; removed, dirty and favorited come from readBoolean,
			// while local, hidden and extra stay at their defaults.
			poi.id = readLong(cursor, COL_ID);
			poi.typeId = readLong(cursor, TYPE_ID);
			poi.name = readString(cursor, NAME);
			poi.description = readString(cursor, Description);
			poi.latitude = readDouble(cursor, Latitude);
			poi.longitude = readDouble(cursor, Longitude);
			poi.commonLocation = readString(cursor, CommonLocation);
			poi.removed = readBoolean(cursor, IsRemoved);
			poi.dirty = readBoolean(cursor, IsDirty);
			poi.favorited = readBoolean(cursor, IsFavorited);
			poi.bigImageUrl = readString(cursor, BigImageUrl);
			poi.listViewImageUrl = readString(cursor, ListViewImageUrl);
			poi.masterImageUrl = readString(cursor, MasterImageUrl);
			poi.originalImageUrl = readString(cursor, OriginalImageUrl);
			poi.smallImageUrl = readString(cursor, SmallImageUrl);
			poi.twitterHandle = readString(cursor, TwitterHandle);
			poi.mapPinTypeDisplayName = readString(cursor, TypeDisplayName);
			poi.averageRating = readDouble(cursor, AverageRating);
			poi.reviewCount = readInt(cursor, ReviewCount);
			poi.website = readString(cursor, Website);
			poi.boothCode = readString(cursor, BoothCode);
			poi.facebook = readString(cursor, Facebook);
			poi.instagram = readString(cursor, Instagram);
			poi.likedTime = readLong(cursor, LikedTime);

			// Each POI built here costs two price queries and a subtype query on top of the row
			// read, so loading many pins runs many queries.
			double min = MapPinItem.TABLE.getMinPrice(poi.getId());
			double max = MapPinItem.TABLE.getMaxPrice(poi.getId());
			// The true flag is passed on to MapPinItem.formatPriceRange together with the minimum
			// and maximum price.
			poi.distance = MapPinItem.formatPriceRange(min, max, true);

			poi.subTypes = (ArrayList<SubType>) SubType.TABLE.loadSubTypes(DatabaseProvider.getActiveDatabase(), poi.getId());

			return poi;
		}


		/**
		 * Database column names; the field comments on POI match these names.
		 */
		public static final String COL_ID = "MapPinId";
		public static final String TYPE_ID = "MapPinTypeId";
		private static final String NAME = "MapPinName";
		public static final String Description = "MapPinDescription";
		private static final String Latitude = "Lat";
		private static final String Longitude = "Long";
		private static final String CommonLocation = "MapPinCommonLocation";
		private static final String IsRemoved = "IsRemoved";
		public static final String IsFavorited = "IsFavorited";
		public static final String BigImageUrl = "BigImageUrl";
		public static final String ListViewImageUrl = "ListViewImageUrl";
		private static final String MasterImageUrl = "MasterImageUrl";
		private static final String OriginalImageUrl = "OriginalImageUrl";
		private static final String SmallImageUrl = "SmallImageUrl";
		public static final String TwitterHandle = "TwitterHandle";
		public static final String TypeDisplayName = "MapPinTypeDisplayName";
		private static final String ReviewCount = "ReviewCount";
		private static final String AverageRating = "AverageRating";
		static final String Website = "MapPinWebsite";
		private static final String BoothCode = "BoothCode";
		public static final String Facebook = "Facebook";
		public static final String Instagram = "Instagram";
		static final String LikedTime = "LikedTime";
		private static final String IsDirty = "IsDirty";
		public static final String SortOrder = "SortOrder";

	}

	public static List<Long> loadFavoritedIds(Database db) {
		// Returns the ids of all rows flagged favorite, whatever their dirty state.
		Cursor c = db.rawQuery("SELECT MapPinId FROM POI WHERE IsFavorited=1");
		return EventQueries.readIds(c);
	}

	public static List<Long> loadDirtyIds(Database db) {
		// Returns ids of rows changed locally by setFavorited and not yet cleared.
		Cursor c = db.rawQuery("SELECT MapPinId FROM POI WHERE IsDirty=1");
		return EventQueries.readIds(c);
	}
}

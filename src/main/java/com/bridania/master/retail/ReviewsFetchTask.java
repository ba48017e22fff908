/*
 * Fetches a vendor's reviews on a background thread, stores them in the local database, then
 * notifies a callback on the UI thread. doInBackground passes its parameters to downloadReviews,
 * which downloads a gzip-compressed JSON response for the first id, loads the POI model for that
 * id and calls saveReviews with it. saveReviews replaces the vendor's rows in VendorReviews and
 * rebuilds the review count and average of each MapPinItem the reviews name. onPostExecute then
 * calls the callback's onComplete.
 */
package com.bridania.master.retail;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles downloading Reviews in the background
 */
public class ReviewsFetchTask extends AsyncTask {
    private static final String TAG = ReviewsFetchTask.class.getSimpleName();
    /**
     * Must be non-null, because onPostExecute calls it unconditionally.
     */
    private ReviewsCallback callback;
    List<Long> vendorIds = null;

    public ReviewsFetchTask(ReviewsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    // Downloads reviews for a given POI
    private static JSONObject downloadReviews(Long... poiId) {
        // Reviews URL
        String uri = PreferencesManager.getGlobalPreferences().getBaseUrl() + "/api/MapPin.svc/reviews?vid=" + poiId[0] + "&count=999";
        // Only poiId[0] is used, and the URL asks for up to 999 reviews. A null stream skips all
        // work.
        final InputStream is = ApplicationUtils.downloadStream(uri);

        if (is != null) {
            // Any exception inside the try is logged and swallowed, including a bad gzip header,
            // invalid JSON or a failed POI lookup. The task therefore still finishes and the
            // callback still runs.
            try {
                // Decompress the GZIP response
                final InputStream gzipStream = new GZIPInputStream(is);
                final String responseText = ApplicationUtils.readStreamAsString(gzipStream);
                ApplicationUtils.closeSilently(is);

                // Load the POI
                final POI poi = (POI) ModelManager.getInstance().getModel(Model.ModelType.POI, poiId[0], true);
                new StringBuilder("Downloading reviews for POI with id = ").append(poiId[0]);

                final JSONObject json = new JSONObject(responseText);
                json.toString();

                // Save reviews
                saveReviews(poi.getId(), json);

                final JSONArray reviews = json.getJSONArray("Reviews");
                final int reviewCount = reviews.length();
                new StringBuilder("There are ").append(reviewCount).append(" reviews");
                new StringBuilder("JSON: ").append(json);

            } catch (Exception e) {
                // Log errors
                Log.e(TAG, "Error", e);
            } finally {
                ApplicationUtils.closeSilently(is);
            }
        }

        // Returns null on every path, so onPostExecute always receives null.
        return null;
    }

    /**
     * Each review adds 1 to its MapPinItem's NumberOfReviews and takes its Rating into
     * MapPinItemAverageRating, the average. Example: 2 stored reviews averaging 3.5 plus a rating of
     * 4 become 3 and 3.67. The vendor's items start from 0 at each fetch.
     */
    private static void saveReviews(long vendorId, JSONObject json) {
        // A JSONException stops the loop partway, leaving the reviews before the failing one saved
        // and the rest missing. Nothing here undoes the deletion and reset done before it.
        try {
            final JSONArray reviews = json.getJSONArray("Reviews");
            final int totalReviews = reviews.length();
            final double avgRating = json.optDouble("AverageRating");

            // Delete old reviews
            DatabaseProvider.getActiveDatabase().delete("VendorReviews", "VendorId=?", new String[]{String.valueOf(vendorId)});
            // The items' counts are rebuilt from the fetched reviews as the reviews are, so a
            // later fetch of the same reviews doesn't count them again.
            final ContentValues noReviews = new ContentValues();
            noReviews.put("NumberOfReviews", 0);
            noReviews.put("MapPinItemAverageRating", 0);
            // The reset matches MapPinItem rows by MapPinId, the vendor id. Each update below
            // matches rows by the MapPinItemId taken from the review.
            DatabaseProvider.getActiveDatabase().update("MapPinItem", noReviews, "MapPinId=?", new String[]{String.valueOf(vendorId)});

            // Add each review into the database
            for (int i = 0; i < totalReviews; i++) {
                final JSONObject reviewObj = reviews.getJSONObject(i);
                final ContentValues reviewValues = new ContentValues();
                reviewValues.put("VendorId", vendorId);
                reviewValues.put("MenuItemId", reviewObj.optLong("MapPinItemId"));
                reviewValues.put("ReviewDateTime", reviewObj.optLong("ReviewDateTime"));
                // optLong drops any fractional part of Rating, so 4.5 is stored and averaged as 4.
                // A missing Rating counts as 0.
                reviewValues.put("Rating", reviewObj.optLong("Rating"));
                reviewValues.put("Title", reviewObj.optString("Title"));
                reviewValues.put("ReviewText", reviewObj.optString("ReviewText"));
                reviewValues.put("IsDirty", false);

                final Database database = DatabaseProvider.getActiveDatabase();
                final String where = "SELECT ReviewId FROM VendorReviews WHERE VendorId=?";
                database.execute(where, new String[]{String.valueOf(vendorId)});

                database.insert("VendorReviews", reviewValues);

                // Update MapPinItem review counts
                final Cursor c = database.query("MapPinItem", new String[]{"NumberOfReviews", "MapPinItemAverageRating"}, "MapPinItemId=?", new String[]{reviewObj.optString("MapPinItemId")}, null);
                // When no MapPinItem row matches, the count and average start at 0, and the update
                // below changes no row.
                c.moveToFirst();
                long numReviews = 0;
                double averageRating = 0;
                if (!c.isAfterLast()) {
                    numReviews = c.getLong(c.getColumnIndex("NumberOfReviews"));
                    averageRating = c.getDouble(c.getColumnIndex("MapPinItemAverageRating"));
                }
                c.close();
                reviewValues.clear();
                reviewValues.put("NumberOfReviews", numReviews + 1);
                // Running mean: the old average times the old count, plus the new rating, divided
                // by the new count.
                reviewValues.put("MapPinItemAverageRating", (averageRating * numReviews + reviewObj.optLong("Rating")) / (numReviews + 1));
                DatabaseProvider.getActiveDatabase().update("MapPinItem", reviewValues, "MapPinItemId=?", new String[]{reviewObj.optString("MapPinItemId")});
            }
        } catch (JSONException e) {
            // Display errors
            e.printStackTrace();
        }
    }

    /**
     * Expects the parameter array itself to be a Long[], with the vendor id as its first element.
     */
    @Override
    protected Object doInBackground(Object[] ids) {
        return downloadReviews((Long[]) ids);
    }

    @Override
    protected void onPostExecute(Object json) {
        // Runs on the UI thread after doInBackground returns.
        super.onPostExecute((JSONObject) json);
        callback.onComplete();
    }

    public interface ReviewsCallback {
        void onComplete();
    }

}

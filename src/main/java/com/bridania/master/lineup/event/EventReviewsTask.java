/*
 * Downloads the reviews for one event on a background thread, stores them in the local database,
 * then notifies a callback on the UI thread. doInBackground passes its ids to downloadReviews,
 * which fetches a gzip-compressed JSON body from the configured server, parses it and passes it to
 * saveReviews. saveReviews clears the EventReviews table, inserts each review, and writes the
 * downloaded count and average rating onto the event's row in Events. Errors are logged and
 * swallowed, so the callback runs after failures as well.
 */
package com.bridania.master.lineup.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Event;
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

public class EventReviewsTask extends AsyncTask<Long, Integer, JSONObject> {

    private List<Long> eventIds = null;
    private Callback listener;

    private static final String TAG = EventReviewsTask.class.getSimpleName();

    /**
     * onFinished is called on the UI thread from onPostExecute once the background work returns,
     * whether or not the download succeeded.
     */
    public interface Callback {
        public void onFinished();
    }

    @Override
    protected JSONObject doInBackground(Long... vid) {
        return downloadReviews(vid);
    }

    /**
     * Notifies the listener once the reviews have been downloaded and saved.
     *
     * @param o - result of {@link EventReviewsTask#doInBackground(Long... vid)}
     */
    @Override
    protected void onPostExecute(JSONObject o) {
        super.onPostExecute(o);
        // The listener is required: the constructor stores it without a check and it is called
        // unconditionally here.
        listener.onFinished();
    }

    public EventReviewsTask(Callback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only the first id is used; the request asks the reviews endpoint for that event with
     * count=999.
     */
    private static JSONObject downloadReviews(Long... vids) {
        InputStream is;
        JSONObject result = null;
        StringBuilder sb = new StringBuilder();

        String url = PreferencesManager.getGlobalPreferences().getServerUrl() + "/api/Event.svc/reviews?vid="
                + vids[0] + "&count=999";
        is = ApplicationUtils.downloadStream(url);

        // A null stream from downloadStream skips parsing and storage entirely.
        if (is != null) {
            String jsonString = null;
            GZIPInputStream gis = null;

            try {
                // The body must be gzip-compressed; any other body makes GZIPInputStream throw,
                // which lands in the catch below.
                gis = new GZIPInputStream(is);
                jsonString = ApplicationUtils.readStreamAsString(gis);
                ApplicationUtils.closeSilently(is);

                // The event model is loaded through ModelManager, and its id becomes the EventId
                // stored with each review.
                Event mEvent = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, vids[0], true);

                sb.append("Downloading reviews for Event with id = ").append(vids[0]);
                JSONObject eventJSON = new JSONObject(jsonString);
                sb.append(eventJSON.toString());
                // getJSONArray throws JSONException when "Reviews" is missing, so nothing is saved
                // in that case.
                int reviews = eventJSON.getJSONArray("Reviews").length();
                sb.append("There are ").append(reviews).append(" reviews");
                sb.append("JSON: ").append(eventJSON);

                saveReviews(mEvent.getId(), eventJSON);

            } catch (Exception e) {
                Log.e(TAG, "Error", e);
            } finally {
                if (gis != null) {
                    ApplicationUtils.closeSilently(gis);
                }
                // Also closed in finally, so the raw stream is released even when decompression or
                // parsing fails.
                ApplicationUtils.closeSilently(is);
            }

        }

        return result;
    }

    /**
     * Take a response with 5 reviews and AverageRating 4.2. Every row of EventReviews is deleted,
     * 5 rows are inserted for this event, and each of the 5 passes sets NumberOfReviews to 5 and
     * AverageRating to 4.2 on the matching Events row. With 0 reviews the table is still cleared,
     * but Events is not updated.
     */
    private static void saveReviews(long eventSWSID, JSONObject eventReviewsJSON) {
        try {

            final JSONArray reviewsJSON = eventReviewsJSON.getJSONArray("Reviews");
            final int numberOfReviews = reviewsJSON.length();
            // optDouble yields NaN when AverageRating is absent.
            final double averageRatingForEvent = eventReviewsJSON.optDouble("AverageRating");

            //first clear the contents of the table.
            DatabaseProvider.getActiveDatabase().delete("EventReviews", null);

            //iterate through all the reviews objects and save each one
            for (int i = 0; i < reviewsJSON.length(); i++) {

                final JSONObject reviewJSON = reviewsJSON.getJSONObject(i);
                final ContentValues contentValues = new ContentValues();
                contentValues.put("EventId", eventSWSID);
                // optLong and optString fill in 0 and an empty string for missing review fields,
                // so a partial review is still inserted.
                contentValues.put("Rating", reviewJSON.optLong("Rating"));
                contentValues.put("ReviewTitle", reviewJSON.optString("ReviewTitle"));
                contentValues.put("ReviewText", reviewJSON.optString("ReviewText"));
                contentValues.put("CreatedOn", reviewJSON.optLong("ReviewDateTime"));
                contentValues.put("IsDirty", false);

                // Insert the review.
                Database database = DatabaseProvider.getActiveDatabase();
                database.insert("EventReviews", contentValues);

                // Update the review count and average rating of the event
                long initialReviewCount = 0;
                long initialAverageRating = 0;
                // The Events row is matched by the review's own EventId field. An empty cursor
                // leaves both initial values at 0.
                final Cursor cursor = database.query("Events", new String[]{"NumberOfReviews", "AverageRating"},
                        "EventId=?", new String[]{ reviewJSON.optString("EventId")}, null);
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        initialReviewCount = cursor.getLong(cursor.getColumnIndex("NumberOfReviews"));
                        initialAverageRating = cursor.getLong(cursor.getColumnIndex("AverageRating"));
                    }
                } finally {
                    cursor.close();
                }

                contentValues.clear();
                // NumberOfReviews is set to the number of reviews downloaded.
                contentValues.put("NumberOfReviews", numberOfReviews);
                contentValues.put("AverageRating", averageRatingForEvent);
                DatabaseProvider.getActiveDatabase().update("Events", contentValues, "EventId=?", new String[] {reviewJSON.optString("EventId")});
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

/*
 * Dialog where the user picks a rating from 1 to 4 stars, enters a title and text, and submits a
 * review for one POI. Submit requires a chosen rating, updates the POI's locally saved row if one
 * exists, then starts SubmitReviewTask. The task POSTs the review as JSON and reports the outcome
 * in a toast; on success it dismisses the dialog and notifies the listener. The chosen rating is
 * stored as a string tag on ratingBox, and detaching cancels the task so no result handling runs.
 */
package com.bridania.master.retail.poi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.saves.PoiSave;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The AnimationListener callbacks are empty.
 */
public class ReviewPOIDialogFragment extends BaseDialogFragment implements Animation.AnimationListener {
    private static final String TAG = ReviewPOIDialogFragment.class.getSimpleName();
    private long poiId;
    private String poiName;
    /**
     * Held in a field, not in the arguments bundle, so an instance the framework recreates has no
     * listener.
     */
    private OnReviewSubmittedListener listener;
    private String progressMessage;
    private EditText reviewText;
    private EditText titleInput;
    private RatingHolder ratingBox;
    private TextView noRatingText;
    private String udid;
    /**
     * Kept so onDetach can cancel the request and close its progress dialog.
     */
    private SubmitReviewTask submitTask;

    public static ReviewPOIDialogFragment newInstance(long poiId) {
        // Uses an empty name, which becomes the analytics action label.
        return newInstance(poiId, "");
    }

    public static ReviewPOIDialogFragment newInstance(long poiId, String poiName) {
        return newInstance(poiId, poiName, null);
    }

    public static ReviewPOIDialogFragment newInstance(long poiId, String poiName, OnReviewSubmittedListener listener) {
        ReviewPOIDialogFragment dialog = new ReviewPOIDialogFragment();
        Bundle args = new Bundle();
        args.putLong("poi_id", poiId);
        args.putString("poi_name", poiName);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle bundle) {
        return inflater.inflate(AppResources.Layout.review_vendor_activity, root, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // newInstance always writes both keys.
        poiId = (Long) BundleUtils.getRequired("poi_id", getArguments());
        poiName = (String) BundleUtils.getRequired("poi_name", getArguments());
        
        udid = PreferencesManager.getGlobalPreferences().getUdid();
        
        noRatingText = (TextView) view.findViewById(AppResources.Id.no_rating);
        reviewText = (EditText) view.findViewById(AppResources.Id.write_review);
        titleInput = (EditText) view.findViewById(AppResources.Id.review_title);
        ratingBox = (RatingHolder) view.findViewById(AppResources.Id.rating_box);
        // Tag "0" marks no rating yet; submit refuses to send until a star is tapped.
        ratingBox.setRating(0);
        ratingBox.setTag("0");

        // Routes taps on the four star views to onClick.
        ClickBinder.bind(this,
                ratingBox.findViewById(AppResources.Id.rate1),
                ratingBox.findViewById(AppResources.Id.rate2),
                ratingBox.findViewById(AppResources.Id.rate3),
                ratingBox.findViewById(AppResources.Id.rate4)
                );
        
        setClickListeners(
                AppResources.Id.rating_submit,
                AppResources.Id.rating_cancel
            );
    }

    @Override
    public void onDetach() {
        // Once cancelled, AsyncTask skips onPostExecute, so no toast or dismiss runs against a
        // detached fragment. The review itself is still sent.
        if (submitTask != null) {
            submitTask.cancel(false);
            if (submitTask.progressDialog != null) {
                submitTask.progressDialog.dismiss();
            }
        }
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id==AppResources.Id.rate1) {
            ratingBox.setRating(1);
            ratingBox.setTag("1");

        } else if (id==AppResources.Id.rate2) {
            ratingBox.setRating(2);
            ratingBox.setTag("2");

        } else if (id==AppResources.Id.rate3) {
            ratingBox.setRating(3);
            ratingBox.setTag("3");

        } else if (id==AppResources.Id.rate4) {
            ratingBox.setRating(4);
            ratingBox.setTag("4");

        } else if (id==AppResources.Id.rating_cancel) {
            dismiss();

        } else if (id==AppResources.Id.rating_submit) {

            // Each star branch sets the tag to match setRating, so the tag holds "0" to "4".
            String rating = ratingBox.getTag().toString();
            Integer appId = PreferencesManager.getGlobalPreferences().getAppId();

            new StringBuilder("Submitted review with Id: ").append(poiId);

            String text = "";
            String title = "";
            if(reviewText.getText() != null) {
                text = reviewText.getText().toString();
            }
            if(titleInput != null && titleInput.getText() != null) {
                title = titleInput.getText().toString();
            }

            // Without a rating, only the hint is shown and no request is made; the analytics event
            // below still fires.
            if(rating == null || rating.equals("0")) {
                noRatingText.setVisibility(View.VISIBLE);
            } else {
                // The order must match the indexes submitReview reads: 0 udid, 1 POI id, 2 rating,
                // 3 text, 4 title, 5 app id, 6 creation time in seconds. For example, 12345678 ms
                // becomes 12345.
                String[] apiStrings = new String[]{
                        udid,
                        String.valueOf(poiId),
                        rating,
                        text,
                        title,
                        appId.toString(),
                        String.valueOf(System.currentTimeMillis() / 1000)
                };

                // Update the locally saved copy of the POI, if there is one
                PoiSave poiSaves = new PoiSave(poiId);
                // The local row is updated before the request starts and whatever the server
                // answers: KeyAdd1 gets the rating, KeyAdd2 the text.
                ContentValues vals = new ContentValues();
                vals.put("KeyAdd1", rating);
                vals.put("KeyAdd2", text);

                // Updates only when the POI is among the saved ids.
                if (PoiSave.getAllIds(poiSaves.database).contains(poiSaves.mapPinId)) {
                     poiSaves.database.update("POISaves",  vals, "MapPinId=" + poiSaves.mapPinId);
                }


                submitTask = new SubmitReviewTask();
                ApplicationUtils.executeTask(submitTask, apiStrings);
            }

            try {
                // Fires on every submit tap, labelled with the rating tag and the review text.
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.StringIds.analytics_category_poi_reviews), poiName, rating + " stars - " + text);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Unable to parse rating for analytics. tag: " + rating, e);
                e.printStackTrace();
            }
        } else {

            super.onClick(v);
        }
    }


    /**
     * The flags are set in the background and read in onPostExecute. Checks run in this order: no
     * network, 4xx, success, 5xx, and anything else (such as 3xx or an exception before a status
     * arrives) gives the unknown-error toast.
     */
    private final class SubmitReviewTask extends AsyncTask {
        boolean success = false;
        boolean badRequest = false;
        boolean serverError = false;
        boolean connected = false;
        int statusCode = 0;
        ProgressDialog progressDialog;

        @Override
        protected final Object doInBackground(Object[] params) {
            return submitReview((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Created in onPreExecute, so it is always set by the time this runs.
            progressDialog.dismiss();

            if (!connected) {
                Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_nointernet), Toast.LENGTH_LONG).show();
            } else if (badRequest) {
                Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_400), Toast.LENGTH_LONG).show();
            } else if (success) {
                Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_200_review), Toast.LENGTH_LONG).show();

                Intent closeMenuIntent = new Intent();
                closeMenuIntent.putExtra("menuItemId", poiId);

                // Dismisses before calling the listener, so the callback runs with the dialog
                // already closing.
                dismiss();

                if(listener != null) {
                    listener.onReviewSubmitted(poiId);
                }

            } else if (serverError) {
                Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_500), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_unknownerror), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before the request, so getString and the dialog have an
            // attached activity.
            progressMessage = getString(AppResources.StringIds.progress_submitting);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        }


        private Void submitReview(String... args) {
            // Without a network, connected stays false and no request is sent.
            if(ApplicationUtils.isNetworkConnected(getContext())) {
                connected = true;

                DefaultHttpClient httpclient = new DefaultHttpClient();
                try {

                    StringBuilder sb = new StringBuilder();
                    sb.append(PreferencesManager.getGlobalPreferences().getApiBaseUrl())
                        .append("/api/MapPin.svc/reviews/add");

                    HttpPost post = new HttpPost(sb.toString());

                    JSONObject obj = new JSONObject();
                    obj.put("Udid", args[0]);
                    obj.put("MapPinId", args[1]);
                    obj.put("Rating", args[2]);
                    obj.put("ReviewText", args[3]);
                    obj.put("ReviewTitle", args[4]);
                    obj.put("AppId", args[5]);
                    obj.put("CreatedOn", args[6]);

                    String json = obj.toString();

                    String.format("JSON: %s", json);

                    StringEntity se = new StringEntity(json, "UTF-8");

                    post.setEntity(se);

                    post.addHeader("Content-Type", "text/plain");


                    HttpResponse response = httpclient.execute(post);
                    statusCode = response.getStatusLine().getStatusCode();

                    String.format("Reason Phrase: %s", response.getStatusLine().getReasonPhrase());

                    // Consumes the response body so the connection can be released before
                    // shutdown.
                    response.getEntity().consumeContent();

                    // 2xx sets success. 4xx and 5xx set their flag and throw, so the catch logs
                    // the status code. Other codes leave every flag false.
                    if (statusCode >= 200 && statusCode <= 299) {
                        success = true;

                    } else if (statusCode >= 400 && statusCode <= 499) {
                        badRequest = true;
                        throw new Exception();

                    } else if (statusCode >= 500 && statusCode <= 599) {
                        serverError = true;
                        throw new Exception();

                    }
                } catch (Exception e) {

                    Log.e(TAG, "An error occured when adding a review." + "  Status code " + statusCode);
                } finally {
                    // Each submission uses its own client, which is shut down here whether or not
                    // the request succeeded.
                    httpclient.getConnectionManager().shutdown();
                }
            }

            return null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Called with the POI id after a successful submission.
     */
    public interface OnReviewSubmittedListener {
        public void onReviewSubmitted(long poiId);
    }
}

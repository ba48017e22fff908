/*
 * Shows a dialog where the user picks one to four stars and writes a review of a MapPinItem or an
 * Event, then posts it to the server on a background task. The chosen rating is kept as a string
 * in the rating box's tag, starting at '0', and submit refuses to send until a star is picked. For
 * menu items the rating and text are also written to the local MapPinSaves table before the
 * request. SubmitReviewTask shows progress, sends JSON and reports the outcome with a toast. It
 * closes the dialog and notifies submitListener only on success.
 */
package com.bridania.master.retail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReviewDialogFragment extends BaseDialogFragment implements Animation.AnimationListener {
    private static final String TAG = ReviewDialogFragment.class.getSimpleName();

	private String userId;
	private RatingHolder ratingBox;
	private EditText reviewInput;
	
	private TextView noRatingView;
	/**
	 * Null when built through the Event factory or the one-argument MapPinItem factory, and not
	 * restored after recreation; success then only closes the dialog.
	 */
	private OnReviewSubmittedListener submitListener;
	
	private Model item;
	private SubmitReviewTask submitTask;
	private String progressMessage;
	
	/**
	 * 11 marks a MapPinItem and 22 an Event; onCreateView sets it and the analytics switch on
	 * submit reads it.
	 */
	private int itemType;
	
	public static ReviewDialogFragment newInstance(MapPinItem item) {
		return newInstance(item, null);
	}
	
	public static ReviewDialogFragment newInstance(MapPinItem item, OnReviewSubmittedListener listener) {
		ReviewDialogFragment f = new ReviewDialogFragment();
		f.submitListener = listener;
		f.item = item;
		return f;
	}
	
	public static ReviewDialogFragment newInstance(Event event) {
		ReviewDialogFragment f = new ReviewDialogFragment();
		f.item = event;
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// The title feature must be requested before the dialog's content is set, which is why it
		// is done here rather than in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = null;
		
		// A dialog the system recreates (e.g. on rotation) loads its item again by the type and id kept in onSaveInstanceState.
		if(item==null && savedInstanceState!=null){
			item = ModelManager.getInstance().getModel((Model.ModelType) savedInstanceState.getSerializable("item_type"), savedInstanceState.getLong("item_id"), true);
		}
		
		// Both model types use the same layout; anything else, including a null item, leaves view
		// null and triggers the exception below.
		if(item!=null && item instanceof MapPinItem){
			view = inflater.inflate(AppResources.Layout.review_vendor_activity, container, false);
			itemType=11;
		}
		
		
		if(item!=null&& item instanceof Event){
			view = inflater.inflate(AppResources.Layout.review_vendor_activity, container, false);
			itemType=22;
		}
		
		if(view==null){
			throw new IllegalArgumentException("Event or MapPinItems model mussed be passed as arguments");
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// throws early if no model was passed
		item.toString();
		
		userId = PreferencesManager.getGlobalPreferences().getUdid();
		
		noRatingView = (TextView)view.findViewById(AppResources.Id.no_rating);
		reviewInput = ((EditText)view.findViewById(AppResources.Id.write_review));
		ratingBox = ((RatingHolder)view.findViewById(AppResources.Id.rating_box));

		// Starts with no stars and the tag '0', the value submit treats as no rating chosen.
		ratingBox.setRating(0);
		ratingBox.setTag("0");

		// Binds the four star views whose ids onClick maps to ratings 1 to 4.
		ClickBinder.bind(this, new View[] { 
				ratingBox.findViewById(AppResources.Id.rate1),
				ratingBox.findViewById(AppResources.Id.rate2),
				ratingBox.findViewById(AppResources.Id.rate3),
				ratingBox.findViewById(AppResources.Id.rate4)
		});
		
		setClickListeners(new int[]{ AppResources.Id.rating_submit, AppResources.Id.rating_cancel });
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These two keys must match the ones read back in onCreateView.
		outState.putSerializable("item_type", item.getModelType());
		outState.putLong("item_id", item.getId());
	}
	
	@Override
	public void onDetach() {
		// Once the task is cancelled onPostExecute does not run, so the progress dialog it would
		// have dismissed is closed here instead.
		if (submitTask != null) {
			submitTask.cancel(true);
			if (submitTask.progressDialog != null) {
				submitTask.progressDialog.dismiss();
			}
		}
		super.onDetach();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Each star both redraws the box and stores its value as the tag, so the tag always
		// matches what is shown.
		if (id == AppResources.Id.rate1) {
			ratingBox.setRating(1);
			ratingBox.setTag("1");
			
		} else if (id == AppResources.Id.rate2) {
			ratingBox.setRating(2);
			ratingBox.setTag("2");
			
		} else if (id == AppResources.Id.rate3) {
			ratingBox.setRating(3);
			ratingBox.setTag("3");
			
		} else if (id == AppResources.Id.rate4) {
			ratingBox.setRating(4);
			ratingBox.setTag("4");
			
		} else if (id == AppResources.Id.rating_cancel) {
			dismiss();
			
		} else if (id == AppResources.Id.rating_submit) {
			// The tag is read as text, e.g. '3', and sent on as that string.
			String rating = ratingBox.getTag().toString();
			Integer appId = PreferencesManager.getGlobalPreferences().getAppId();

			// Without a chosen star only the hint view appears; nothing is saved or sent and the
			// dialog stays open.
			if (rating == null || rating.equals("0")) {
				noRatingView.setVisibility(View.VISIBLE);
				
			} else {
                String[] param;

				// The two arrays use different orders, and each must match the index mapping in
				// sendReview. For events the order is id, app id, rating, title, text, device id,
				// time. The time is whole seconds, e.g. 1234567 ms becomes '1234'.
				if(item instanceof Event){
					param = new String[] { 
							String.valueOf(item.getId()), 
							appId.toString(), 
							rating, 
							((Event)item).getTitle(), 
							reviewInput.getText().toString(), 
							userId, 
							String.valueOf(System.currentTimeMillis() / 1000l)
					};

					new StringBuilder("Submitting an event review for event with id = ")
							.append(item.getId());
				}else{
					
					// The menu item order matches the index list in sendReview, with the item's
					// name used as the review title.
					param = new String[] { 
							String.valueOf(item.getId()), 
							userId, 
							String.valueOf(((MapPinItem) item).mapPinId), 
							 rating,
							reviewInput.getText().toString(), 
							((MapPinItem) item).getName(), 
							appId.toString(), 
							String.valueOf(System.currentTimeMillis() / 1000l)
					};

                    // Rating and text are stored locally before the request runs, so they remain
                    // even if the upload fails. An existing row for this id is updated; otherwise
                    // a new row gets the id as MapPinId.
                    MapPinSave save = new MapPinSave(item.getId());
                    String note = reviewInput.getText().toString();
                    ContentValues userValues = new ContentValues();
                    userValues.put("KeyAdd2", rating);
                    userValues.put("KeyAdd1", note);
                    if(MapPinSave.getAllIds(save.database).contains(save.mapPinId)){
                        save.database.update("MapPinSaves", userValues, "MapPinId=" + save.mapPinId);
                    }else{
                        userValues.put("MapPinId", Long.valueOf(save.mapPinId));
                        save.database.insert("MapPinSaves", userValues);
                    }
				}

				// Kept in a field so onDetach can cancel it and dismiss its progress dialog.
				submitTask = new SubmitReviewTask();
				ApplicationUtils.executeTask(submitTask, param);

                // Analytics are sent at submit time, before the request's result is known; the
                // label joins rating and text, e.g. '3 stars - Tasty'.
                try {
                    switch (itemType){
                        case 11:
                            MapPinItem model = (MapPinItem) item;

                            AnalyticsManagerVersion4.trackEventWithLabel(
									getActivity(), 
	                        		getResources().getString(AppResources.StringIds.analytics_category_product_reviews), 
	                        		model.getName(), 
	                        		rating + " stars - " + reviewInput.getText().toString()
                        	);
                            break;
                        case 22:
                            Event event = (Event) item;

                            AnalyticsManagerVersion4.trackEventWithLabel(
									getActivity(), 
									getResources().getString(AppResources.StringIds.analytics_category_event_reviews), 
									event.getTitle(), 
									rating + " stars - " + reviewInput.getText().toString()
                            );
                            break;
					}
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Unable to parse rating for analytics. tag: " + rating, e);
					e.printStackTrace();
                }
			}
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	public final boolean isDismissAllowed() {
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * Flags written on the background thread are read by onPostExecute, which checks them in a
	 * fixed order: offline, client error, success, server error, then anything else.
	 */
	private final class SubmitReviewTask extends AsyncTask {
		ProgressDialog progressDialog;
		boolean serverError, badRequest, succeeded, online;
		int statusCode;
		
		@Override
		protected Void doInBackground(Object... args) {
			return sendReview((String[]) args);
		}
		
		/**
		 * Any other status, such as a 3xx, or an exception before a status arrives, leaves all
		 * three result flags false and shows the unknown-error toast.
		 */
		@Override
		protected void onPostExecute(Object result) {
			progressDialog.dismiss();
	    	
			if (!online) {
				Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_nointernet), Toast.LENGTH_LONG).show();
				
			} else if (badRequest) {
				Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_400), Toast.LENGTH_LONG).show();
				
			} else if (succeeded) {
				Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_200_review), Toast.LENGTH_LONG).show();
				
				if (submitListener != null) {
					submitListener.onSubmitted(item.getId());
				}
				
				dismiss();
				
			} else if (serverError) {
				Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_500), Toast.LENGTH_LONG).show();
				
			} else {
				Toast.makeText(getActivity(), getText(AppResources.StringIds.toast_unknownerror), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress dialog is showing while
			// the request runs.
			progressMessage = getString(AppResources.StringIds.progress_submitting);
			
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(progressMessage);
			progressDialog.show();
		}
		
		private Void sendReview(String... params) {
			// When offline nothing is sent and online stays false, which onPostExecute reports as
			// no connection.
			if (ApplicationUtils.isNetworkConnected(getContext())) {
				online = true;
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost httprequest = null;
					StringEntity postEntity;
					
					/* Menu item reviews:
					 * params[0] = menuItemId
					 * params[1] = UDID
					 * params[2] = mapPinId
					 * params[3] = Rating
					 * params[4] = Review Text
					 * params[5] = Review Title
					 * params[6] = App Id
					 * params[7] = Review date (EPOC)
					 * 
					 */
					
					JSONObject jsonData = new JSONObject();
					
					if(item instanceof MapPinItem){
						httprequest = 
								new HttpPost(PreferencesManager.getGlobalPreferences().getApiUrl() + "/api/MapPin.svc/reviews/add");

						
						// The id travels as a decimal string and is parsed back to an int; an id
						// outside int range throws here, is caught below and ends as an unknown
						// error.
						jsonData.put("MenuItemID", Integer.parseInt(params[0]));
						jsonData.put("Udid", params[1]);
						jsonData.put("MapPinId", params[2]);
						jsonData.put("Rating", params[3]);
						jsonData.put("ReviewText", params[4]);
						jsonData.put("ReviewTitle", params[5]);
						jsonData.put("AppId", params[6]);
						jsonData.put("CreatedOn", params[7]);
						
						new StringBuilder("Menu review submitted: ").append(jsonData.toString());
						
					} else if(item instanceof Event){
						httprequest = 
								new HttpPost(PreferencesManager.getGlobalPreferences().getApiUrl() + "/api/Event.svc/reviews/add");

						
						jsonData.put("EventId", Integer.parseInt(params[0]));
						jsonData.put("AppId", params[1]);
						jsonData.put("Rating", params[2]);
						jsonData.put("ReviewTitle", params[3]);
						jsonData.put("ReviewText", params[4]);
						jsonData.put("Udid", params[5]);
						jsonData.put("CreatedOn", params[6]);
						
						new StringBuilder("Event review submitted: ").append(jsonData.toString());
					}
					

					// The JSON text is sent UTF-8 encoded, with a text/plain content type.
					postEntity = new StringEntity(jsonData.toString(), "UTF-8");
					httprequest.setEntity(postEntity);
					httprequest.addHeader("Content-Type", "text/plain");
					
					HttpResponse response = httpClient.execute(httprequest);
					statusCode = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					// Consuming the entity releases the response body; on every path the finally
					// block then shuts down the client's connections.
					entity.consumeContent();

					// Only the status class matters: 2xx sets succeeded, 4xx badRequest and 5xx
					// serverError. The throws only jump to the catch so the status gets logged.
					if (statusCode >= 200 && statusCode <= 299) {
						succeeded = true;
						
					} else if (statusCode >= 400 && statusCode <= 499) {
						badRequest = true;
						throw new Exception();
						
					} else if (statusCode >= 500 && statusCode <= 599) {
						serverError = true;
						throw new Exception();
					}
					
				} catch (Exception e) {
					Log.e(TAG, "An error occured when adding a review.  Status code " + statusCode, e);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
			
			return null;
		}
	}

	/**
	 * Called on the UI thread after a 2xx response, with the id of the reviewed item.
	 */
	public interface OnReviewSubmittedListener {
		public void onSubmitted(long reviewedItemId);
	}
	
}

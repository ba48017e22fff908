/*
 * Wraps the server's REST endpoints as static methods that build Volley JSON requests, attach the
 * shared retry policy and add them to the app-wide request queue. URLs are built from host strings
 * kept in app preferences, each given a trailing slash when it lacks one. Sign-in responses go
 * through saveSession, which stores the user identifier and refresh token in user preferences.
 * ensureAuthenticated first obtains an anonymous identity when none is stored, and refreshSession
 * swaps the stored refresh token for a new session, falling back to Facebook sign-in. Results come
 * back through the small callback interfaces declared near the end.
 */
package com.bridania.master.api;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.NewsItem;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.UserPreferences;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.AppContext;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods for accessing Fest API
 */
public class ApiClient<T> {

	public static final String TAG = ApiClient.class.getSimpleName();

	/**
	 * Appends a slash only when it is missing, so "host/api" and "host/api/" both yield
	 * "host/api/". Paths such as "users" can then be appended without doubling or dropping the
	 * separator.
	 */
	private static String getBaseUrl() {

		String baseUrl = PreferencesManager.getAppPreferences().getFlag083();
		return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

	public static String getAnonymousUserUrl() {
		return getBaseUrl() + "users/anonymous";
	}

	private static String getSignInUrl() {
		return getBaseUrl() + "users/sign_in";
	}

	/**
	 * Builds base/appId/1/ from two preference values and inserts a slash only when the base lacks
	 * one. For example, base "host/t" and id "42" give "host/t/42/1/", and base "host/t/" gives
	 * the same result.
	 */
	public static String getTimelineUrl() {
		String baseUrl = PreferencesManager.getAppPreferences().getFlag085();
		String appId = PreferencesManager.getAppPreferences().getFlag086();

		String userIdentifer = PreferencesManager.getUserPreferences().getDisplayName();
		String url = baseUrl.endsWith("/") ? baseUrl + appId + "/1/" : baseUrl + "/" + appId  + "/1/";

		return url;
	}


	/**
	 * Posts an empty JSON body. On success the response is saved as the session before the
	 * callback fires, so stored credentials are already in place inside onSuccess. When offline
	 * the request is never queued and onFailure runs at once on the caller's thread.
	 */
	public static void postAnonymousUser(final Context context, final String postUrl, final Callback callback) {

		final AuthenticatedJsonRequest jsonRequest = new AuthenticatedJsonRequest(Request.Method.POST, postUrl, new JSONObject(),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						saveSession(response);
						callback.onSuccess();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						callback.onFailure();
					}
				});

		jsonRequest.setRetryPolicy(new ApiRetryPolicy());

		if (ApplicationUtils.isNetworkConnected(context.getApplicationContext())) {
			RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonRequest);
        } else {
			callback.onFailure();
		}
	}

	/**
	 * Runs readyCallback once the user has an identifier, asking for an anonymous user first when
	 * none is stored. onReady is called in every branch, including offline and a failed anonymous
	 * sign-up. Callers therefore always get to queue their request, and onReady does not prove
	 * that the user is authenticated.
	 */
	private static void ensureAuthenticated(final ReadyCallback readyCallback) {

		if ( !ApplicationUtils.isNetworkConnected(AppContext.context) ) {
			readyCallback.onReady();
			return;
		}

		if ( PreferencesManager.getUserPreferences().getUserIdentifier() == null ) {
			ApiClient.postAnonymousUser(AppContext.context, ApiClient.getAnonymousUserUrl(), new Callback() {

				@Override
				public void onSuccess() {
					readyCallback.onReady();
				}

				@Override
				public void onFailure() {
					readyCallback.onReady();
				}
			});
		} else {
			readyCallback.onReady();
		}
	}

	/**
	 * Sends {"user": {"facebook_token": token}} to the users endpoint. A null response is handled
	 * by retrying as a sign-in with the same token and callback. Otherwise the session is saved
	 * and the welcome flag is set before onSuccess runs.
	 */
	public static void createUserWithFacebook(final Context context, final String facebookToken, final Callback callback) {

		JSONObject sessionObject = new JSONObject();
		JSONObject userData = new JSONObject();

		try {
			sessionObject.put("facebook_token", facebookToken);
			userData.put("user", sessionObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getBaseUrl() + "users";

		final AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(Request.Method.POST, url, userData,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if ( response == null ) {
							ApiClient.signInWithFacebook(context, facebookToken, callback);
						} else {
							saveSession(response);
							PreferencesManager.getUserPreferences().markWelcomeShown();
							callback.onSuccess();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						callback.onFailure();
					}
				});

		request.setRetryPolicy(new ApiRetryPolicy());

		// The request is queued only from inside ensureAuthenticated, so an anonymous identity is
		// requested first when none is stored.
		ensureAuthenticated(new ReadyCallback() {

			@Override
			public void onReady() {
				RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
			}
		});
	}

	/**
	 * Unlike account creation, this sends the token without the "user" wrapper ({"facebook_token":
	 * token}) to the sign-in endpoint, and it uses JsonPostRequest rather than
	 * AuthenticatedJsonRequest.
	 */
	public static void signInWithFacebook(final Context context, final String facebookToken, final Callback callback) {

		JSONObject sessionObject = new JSONObject();

		try {
			sessionObject.put("facebook_token", facebookToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JsonPostRequest request = new JsonPostRequest(getSignInUrl(), sessionObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						saveSession(response);
						PreferencesManager.getUserPreferences().markWelcomeShown();
						callback.onSuccess();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						callback.onFailure();
					}
				});

		request.setRetryPolicy(new ApiRetryPolicy());

		ensureAuthenticated(new ReadyCallback() {

			@Override
			public void onReady() {
				RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
			}
		});

	}

	/**
	 * Stores the response's numeric "id" as the last sync time, then the token's "body" as the
	 * user identifier and its "refresh" as the refresh token. A missing key throws JSONException,
	 * which is caught and printed. A response with an id but no token therefore updates the sync
	 * time and leaves the stored token unchanged.
	 */
	private static void saveSession(JSONObject response) {

		try {

			UserPreferences userPreferences = PreferencesManager.getUserPreferences();

			long lastSyncTime = response.getLong("id");
			PreferencesManager.getUserPreferences().setLastSyncTime(lastSyncTime);

			JSONObject token = response.getJSONObject("token");
			if (token != null) {
				String userIdentifier = token.getString("body");
				String refreshToken = token.getString("refresh");

				UserPreferences.saveUserIdentifier(userIdentifier);
				userPreferences.setUserToken(refreshToken);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exchanges the stored refresh token at the sign-in endpoint and blocks the calling thread for
	 * up to 30 seconds while it waits on the future. If it times out or fails, it signs in again
	 * through Facebook when the welcome flag is set and a Facebook token exists. Otherwise it
	 * clears the stored identifier, so the next ensureAuthenticated call requests a new anonymous
	 * user.
	 */
	public static void refreshSession() {

		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		JSONObject userData = new JSONObject();

		try {
			userData.put("refresh_token", PreferencesManager.getUserPreferences().getUserToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The future serves as both the listener and the error listener, so get() either returns
		// the response or throws the request's error.
		JsonPostRequest request = new JsonPostRequest(getSignInUrl(), userData, future, future);

		//Add to Queue
		RequestQueueManager.getInstance(AppContext.context).getRequestQueue().add(request);

		try {

			JSONObject response = future.get(30, TimeUnit.SECONDS);

			if (response != null) {
				try {
					saveSession(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch( Exception e ) {
			e.printStackTrace();

			AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
			String accessToken = currentAccessToken != null ? currentAccessToken.getToken() : null;

			if ( PreferencesManager.getUserPreferences().isWelcomeShown() &&  ( accessToken != null ) ) {
				signInWithFacebook(AppContext.context, accessToken, new Callback() {

					@Override
					public void onSuccess() {
						//Nothing to do here
					}

					@Override
					public void onFailure() {
						Log.e(TAG, "FACEBOOK RE-AUTH FAILED!");
					}
				});
			} else {
				PreferencesManager.getUserPreferences().saveUserIdentifier(null);
			}
		}
	}

	/**
	 * Sends the given push payload with a PUT to me/push_device. When offline it fails at once
	 * without queuing anything. Otherwise it waits for ensureAuthenticated before queuing the
	 * request.
	 */
	public static void registerPushDevice(final Context context, final JSONObject pushContent, final Callback callback) {

		//Register user devices for push notifications
		String baseUrl = getBaseUrl();

		String url = baseUrl + "me/push_device";

		final AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(Request.Method.PUT, url, pushContent,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callback.onSuccess();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				callback.onFailure();
			}
		});

		request.setRetryPolicy(new ApiRetryPolicy());

		if (ApplicationUtils.isNetworkConnected(context.getApplicationContext())) {
			ensureAuthenticated(new ReadyCallback() {

				@Override
				public void onReady() {
					RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
				}
			});
		} else {
			callback.onFailure();
		}
	}

	/**
	 * Reads a different host preference than getBaseUrl and requests base/timelines/appId/1. For
	 * example, "host" and "42" give "host/timelines/42/1". The returned "share_code" is stored as
	 * the display name. onSuccess still runs when that field is missing, because the parse error
	 * is caught. This call sets no retry policy and does no connectivity check, so Volley's
	 * defaults apply.
	 */
	public static void fetchShareCode(final Context context, final Callback callback) {

		String baseUrl = PreferencesManager.getAppPreferences().getFlag084();
		String appId = PreferencesManager.getAppPreferences().getFlag086();
		String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
		url += "timelines/" + appId +"/1";

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    PreferencesManager.getUserPreferences().setDisplayName(response.getString("share_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.onSuccess();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                VolleyLog.d(TAG, "Error: " + e.getMessage());
                callback.onFailure();
            }
        };

        final AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(Request.Method.GET, url, null, listener, errorListener);

		RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
	}

	/**
	 * Stores each returned notification as a row in the News table. A malformed entry is skipped
	 * without stopping the loop, and onSuccess runs even when the "push_notifications" array is
	 * missing.
	 */
	public static void fetchPushNotifications(final Context context, final Callback callback) {

		String baseUrl = getBaseUrl();

		String url = baseUrl + "me/push_notifications";

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {

					JSONArray notifications = response.getJSONArray("push_notifications");

					for ( int i = 0; i < notifications.length(); i++ ) {
						try {
						JSONObject notification = notifications.getJSONObject(i);

						long notificationId = notification.getLong("id");
						String subject = notification.getString("subject");
						String message = notification.getString("message");
						String publishDate = notification.getString("published_at");
						String createdAt = notification.getString("created_at");
						// Both parsed timestamps are divided by 1000 before they are stored; for
						// example, 1500000000000 becomes 1500000000.
						long publishedAt = ApplicationUtils.parseUtcTimestamp(publishDate) / 1000;
						long timestamp = ApplicationUtils.parseUtcTimestamp(createdAt) / 1000;
						long type = PreferencesManager.getAppPreferences().getFlag006();

						//Add to the DB
						NewsItem newsItem =	new NewsItem(notificationId * -1, subject, message, publishedAt, timestamp, type);
						// The item built above uses the negated server id, so id 17 is stored as
						// -17, and takes its type from a value held in app preferences.
						DatabaseProvider.getActiveDatabase().insert("News", newsItem.toContentValues(new ContentValues()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				callback.onSuccess();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				VolleyLog.d(TAG, "Error: " + e.getMessage());
				callback.onFailure();
			}
		};

		final AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(Request.Method.GET, url, null, listener, errorListener);

		request.setRetryPolicy(new ApiRetryPolicy());

		RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
	}

	/**
	 * POSTs json to any given url with a text/plain content type and an empty header map,
	 * replacing the headers and content type the request would otherwise use. On error the raw
	 * response body, when there is one, is parsed for a message that is passed to onFailure. That
	 * message may be null.
	 */
	public static void postJsonWithCallback(final Context context, final String url, final JSONObject json, final StringCallback callback) {

		AuthenticatedJsonRequest stringRequest = new AuthenticatedJsonRequest(Request.Method.POST, url, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callback.onSuccess();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						String response = null;

						if(error.networkResponse != null) {
							// new String(byte[]) decodes the body with the platform default
							// charset.
							response = new String(error.networkResponse.data);
						}

						String message = parseResponseMessage(response);
						callback.onFailure(message);
					}
				}) {

			@Override
			public String getBodyContentType() {
				return "text/plain";
			}

			//Pass Headers to Server
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return new HashMap<String, String>();
			}
		};

		//Add to Queue
		RequestQueueManager.getInstance(context).getRequestQueue().add(stringRequest);
	}

	/**
	 * Returns the "ResponseMessage" field of a JSON body, or null when the body is null, cannot be
	 * parsed or lacks that field. Each of these cases is caught here.
	 */
	private static String parseResponseMessage(String response) {

		String errorMessage = null;

		try {

			JSONObject jsonObject = new JSONObject(response);
			errorMessage = jsonObject.getString("ResponseMessage");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorMessage;
	}

	/**
	 * Reports that a request finished, without any payload.
	 */
	public interface Callback {
		void onSuccess();
		void onFailure();
	}

	/**
	 * Signals that ensureAuthenticated has finished, whether or not it succeeded.
	 */
	public interface ReadyCallback {
		void onReady();
	}

	/**
	 * Like Callback, but a failure carries the server's message, which may be null.
	 */
	public interface StringCallback {
		void onSuccess();
		void onFailure(String errorMessage);
	}

	/**
	 * Does nothing when no Facebook user id is stored. Otherwise it posts {"analytic":
	 * {"exposition_id": 1, "capture": {"device_id_with_facebook_id": {...}}}} to
	 * expositions/1/analytics. The outcome is recorded only in the analytics-post-failed
	 * preference. When offline nothing is queued and that flag is left unchanged.
	 */
	public static void postAnalytics(final Context context) {

		String acountId = PreferencesManager.getUserPreferences().getFacebookUserId();

		if ( acountId == null || acountId.isEmpty() ) {
			return;
		}

		JSONObject analytics = new JSONObject();
		JSONObject analytic = new JSONObject();
		JSONObject capture = new JSONObject();
		JSONObject deviceMap = new JSONObject();

		try {

			analytic.put("exposition_id", 1);

			//Account ID
			deviceMap.put("device_id", PreferencesManager.getGlobalPreferences().getDeviceId());
			deviceMap.put("facebook_id", acountId);
			deviceMap.put("facebook_app_id", PreferencesManager.getSchedulePreferences().getFacebookAppId());

			//Collection
			capture.put("device_id_with_facebook_id", deviceMap);

			analytic.put("capture", capture);

			analytics.put("analytic", analytic);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String baseUrl = getBaseUrl();
		String url = baseUrl + "expositions/1/analytics";

		final UserJsonRequest request = new UserJsonRequest(url, analytics,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						PreferencesManager.getUserPreferences().setAnalyticsPostFailed(false);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());

						PreferencesManager.getUserPreferences().setAnalyticsPostFailed(true);
					}
				});

		request.setRetryPolicy(new ApiRetryPolicy());

		if (ApplicationUtils.isNetworkConnected(context.getApplicationContext())) {
			ensureAuthenticated(new ReadyCallback() {

				@Override
				public void onReady() {
					RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
				}
			});
		}
	}
}

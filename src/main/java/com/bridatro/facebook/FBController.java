/*
 * Wraps the Facebook SDK's active session for login, logout, permission checks, Graph requests and
 * share dialogs. Graph request results are never returned to the caller; each callback packs the
 * HTTP code, message and JSON body into a local broadcast whose action names the request
 * ("facebookfriends", "facebookbusinessids" or "facebooklogin"), so listeners must register for
 * those actions with LocalBroadcastManager. facebookLogin opens the session, and once its callback
 * sees it opened, requestUser fetches the profile, caches it in meFacebook and then broadcasts
 * "facebooklogin". The request and feed dialogs report their outcome only through Toasts, and
 * fbUploadPhoto hands its result straight to the caller's callback.
 */
package com.bridatro.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.bridatro.fitepl1213.ApplicationContext;

import java.io.IOException;
import java.util.Arrays;

public class FBController {

	/**
	 * Singleton, created lazily on the first getInstance call.
	 */
	private static FBController instance = null;

	private static void initInstance() {
		if (instance == null) {
			instance = new FBController();
		}
	}

	/**
	 * Static, so the profile is shared by every caller. It stays null until the first me/ request
	 * completes, and is overwritten with null if a later response carries no Graph object.
	 */
	private static GraphObject meFacebook;

	/**
	 * initInstance is only called from here, so instance creation always runs under this class
	 * lock.
	 */
	public static synchronized FBController getInstance() {
		if (instance == null)
			initInstance();
		return instance;
	}

	private FBController() {
		// Exists only to defeat instantiation.
	}

	public Session getSession() {
		return Session.getActiveSession();
	}

	/**
	 * Runs asynchronously and returns nothing; the friend list arrives later as a
	 * "facebookfriends" broadcast.
	 */
	public void requestAppFriends() {
		// Request friends along with their "installed" flag
		Bundle params = new Bundle();
		params.putString("fields", "installed,id,name");
		Request request = new Request(Session.getActiveSession(), "me/friends", params, HttpMethod.GET,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// Defaults used when the response has no connection or reading it throws
						// IOException; for example, a request that never reached the server
						// broadcasts code 400 with a null message and null data.
						int responseCode = 400;
						String responseMsg = null;
						String data = null;
						try {
							if (response.getConnection() != null) {
								responseCode = response.getConnection().getResponseCode();
								responseMsg = response.getConnection().getResponseMessage();
							}
							// data is the raw Graph JSON serialized to a string, or null when the
							// response holds no Graph object, as on an error.
							if (response.getGraphObject() != null)
								data = response.getGraphObject().getInnerJSONObject().toString();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Fires on every completion, success or failure, so receivers must check
						// responseCode and data themselves.
						notifyObservers("facebookfriends", responseCode, responseMsg, data);
					}
				});
		request.executeAsync();
	}

	/**
	 * Shows the SDK's requests dialog carrying msg; the outcome reaches the user only as a Toast,
	 * and nothing is returned or broadcast.
	 */
	public void sendRequestDialog(final Activity activity, String msg) {
		Bundle params = new Bundle();
		params.putString("message", msg);

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							// A close counts as cancellation, the same as finishing without a
							// request id below; any other error is shown as a network error.
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(activity.getApplicationContext(), "Request cancelled",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// A successful result with no "request" key means the dialog ended
							// without sending, so it is reported as cancelled.
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(activity.getApplicationContext(), "Request(s) sent", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(activity.getApplicationContext(), "Request cancelled",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).build();
		requestsDialog.show();
	}

	/**
	 * The five arguments are passed to the feed dialog unchanged under the keys it reads; the
	 * result is shown only as a Toast.
	 */
	public void publishFeedDialog(final Activity activity, String name, String caption, String description,
			String link, String pictureUrl) {
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("link", link);
		params.putString("picture", pictureUrl);

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(activity, "Post Successful", Toast.LENGTH_SHORT).show();
							} else {
								// User clicked the Cancel button
								Toast.makeText(activity, "Post Cancelled", Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(activity, "Post Cancelled", Toast.LENGTH_SHORT).show();
						} else {
							// Generic, ex: network error
							Toast.makeText(activity, "Post Failed; Please try again", Toast.LENGTH_SHORT).show();
						}
					}
				}).build();
		feedDialog.show();
	}

	/**
	 * Only an opened session counts; a session that exists but is not opened is treated as logged
	 * out.
	 */
	public boolean isFbLoggedIn() {
		Session session = null;
		session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			return false;
		} else {
			return true;
		}
	}

	public void logoutFb() {
		Session session = Session.getActiveSession();
		// Clears the stored token as well as closing the session; with no active session this does
		// nothing.
		if (session != null)
			session.closeAndClearTokenInformation();
	}

	/**
	 * Asks for the three read permissions and allows the login UI. The status callback can fire on
	 * each state change, and every time it sees the session opened it starts requestUser again.
	 */
	public void facebookLogin(Activity act) {

		Session.openActiveSession(act, true, Arrays.asList("public_profile", "email", "user_friends"),
				new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state, Exception exception) {
						Log.v("FACEBOOK", "Session state changed: " + state);
						if (session.isOpened()) {
							requestUser(session);
						}
					}
				});
	}

	/**
	 * Takes no parameters; the ids arrive later as a "facebookbusinessids" broadcast, in the same
	 * shape as the friends result.
	 */
	public void getScopedAppIds() {
		Request r = new Request(Session.getActiveSession(), "/me/ids_for_business", null, HttpMethod.GET,
				new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						int responseCode = 400;
						String responseMsg = null;
						String data = null;
						try {
							if (response.getConnection() != null) {
								responseCode = response.getConnection().getResponseCode();
								responseMsg = response.getConnection().getResponseMessage();
							}
							if (response.getGraphObject() != null)
								data = response.getGraphObject().getInnerJSONObject().toString();
						} catch (IOException e) {
							e.printStackTrace();
						}
						notifyObservers("facebookbusinessids", responseCode, responseMsg, data);
					}
				});
		r.executeAsync();
	}

	/**
	 * Asks for the listed profile fields. The callback caches the Graph object before broadcasting
	 * "facebooklogin", so receivers can already read it through getMeFacebook.
	 */
	private void requestUser(Session session) {
		Log.v("FACEBOOK", "Attempting user request");
		Bundle params = new Bundle();
		params.putString("fields", "id,first_name,last_name,email,age_range");
		Request request = new Request(session, "me/", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				int responseCode = 400;
				String responseMsg = null;
				String data = null;
				try {
					if (response.getConnection() != null) {
						responseCode = response.getConnection().getResponseCode();
						responseMsg = response.getConnection().getResponseMessage();
					}
					if (response.getGraphObject() != null)
						data = response.getGraphObject().getInnerJSONObject().toString();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Must stay before the broadcast below, or listeners could read the previous or
				// null profile.
				setMeFacebook(response.getGraphObject());
				Log.v("FACEBOOK", "Stored details locally");
				notifyObservers("facebooklogin", responseCode, responseMsg, data);
			}
		});

		request.executeAsync();
	}

	/**
	 * Acts only when params holds a Bitmap under "picture"; otherwise no request is made and
	 * callback is never called. Missing caption, link or name keys are sent as null values.
	 */
	public void fbUploadPhoto(Bundle params, Request.Callback callback) {
		if (params.containsKey("picture")) {
			Bitmap image = (Bitmap) params.getParcelable("picture");
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, callback);
			// Reuses the upload request's own parameters so the image entry stays in place and the
			// three text values are added next to it.
			Bundle parameters = request.getParameters();
			parameters.putString("caption", params.getString("caption"));
			parameters.putString("link", params.getString("link"));
			parameters.putString("name", params.getString("name"));
			request.setParameters(parameters);
			request.executeAsync();
		}

	}

	/**
	 * The action name is the intent filter listeners register for, and the extras are always the
	 * keys "responseCode", "responseMsg" and "data". It uses the context from
	 * ApplicationContext.get(), so no activity is needed to broadcast.
	 */
	private void notifyObservers(String intentFilter, int responseCode, String responseMsg, String data) {
		Intent intent = new Intent(intentFilter);
		intent.putExtra("responseCode", responseCode);
		intent.putExtra("responseMsg", responseMsg);
		intent.putExtra("data", data);
		LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(intent);
	}

	public GraphObject getMeFacebook() {
		return meFacebook;
	}

	private void setMeFacebook(GraphObject _meFacebook) {
		meFacebook = _meFacebook;
	}

	/**
	 * Checks the active session's granted permissions for "publish_actions".
	 */
	public boolean hasPublishPermission() {
		return Session.getActiveSession().getPermissions().contains("publish_actions");
	}

	/**
	 * Does nothing without an active session; the outcome of the permission request comes back
	 * through the session's status callbacks, not from this method.
	 */
	public void requestPublishPermissions(Activity act) {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().requestNewPublishPermissions(
					new Session.NewPermissionsRequest(act, "publish_actions"));
	}

}

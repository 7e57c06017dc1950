/*
 * Wraps the Facebook SDK in one shared controller. Its private constructor registers a login
 * callback with LoginManager. A successful login triggers a Graph "me/" request, which stores the
 * user JSON in a static field, posts the Facebook id with the default session id to the server,
 * and broadcasts the outcome. The friends and business-id requests also run asynchronously and
 * report through local broadcasts named "facebookfriends", "facebookbusinessids" and
 * "facebooklogin". Each broadcast carries the same responseCode, responseMsg and data extras.
 * Login results reach the registered callback only if the host Activity forwards its activity
 * results to the CallbackManager returned by getCallbackManager.
 */
package com.bridatro.fitepl1213.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

public class FBController {

    /////////////////////////////////////////////////////////////////////////
    // Private static instance variables

    final private static String TAG = FBController.class.getName();
    /**
     * Permission name checked by hasPublishPermission and requested by requestPublishPermissions.
     */
    private static final String PERMISSION = "publish_actions";
    /**
     * Static, but assigned in the constructor, which getInstance runs only once, so the login
     * callback is registered a single time.
     */
    private static CallbackManager callbackManager;
    private static FBController instance;
    /**
     * Last user JSON returned by the "me/" request. It stays null until a login's user request
     * returns a JSON body, and is shared by every caller because it is static.
     */
    private static JSONObject meFacebook;

    /////////////////////////////////////////////////////////////////////////
    // Private static methods

    /**
     * initInstance
     */
    private static void initInstance() {
        // Not synchronized itself; its only caller, getInstance, holds the class lock, so two
        // threads cannot both construct an instance.
        if (null == instance) {
            instance = new FBController();
        }
    }

    /**
     * getInstance
     */
    public static synchronized FBController getInstance() {
        // The first call builds the controller and so registers the login callback; later calls
        // return that same object.
        if (null == instance) {
            initInstance();
        }
        return instance;
    }

    /////////////////////////////////////////////////////////////////////////
    // Constructors

    private FBController() {
        super();
        // Created before registerCallback so LoginManager has a manager to deliver login results
        // through.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The LoginResult is ignored: requestUser reads AccessToken.getCurrentAccessToken,
                // relying on the SDK having set it by the time success is reported.
                requestUser();
            }

            @Override
            public void onCancel() {
                // Cancel and error only show a toast through the application context and send no
                // broadcast, so "facebooklogin" listeners hear nothing in these cases.
                Toast.makeText(ApplicationContext.get(), ApplicationContext.get().getString(R.string.facebookoperationcancelled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(ApplicationContext.get(), exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////
    // Methods

    /**
     * getCurrentAccessToken
     */
    private AccessToken getCurrentAccessToken() {
        // Null when no one is logged in; callers pass it straight into their GraphRequest.
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * getCallbackManager
     */
    public CallbackManager getCallbackManager(){
        // The host Activity passes its onActivityResult data to this manager so the constructor's
        // callback fires.
        return callbackManager;
    }

    /**
     * requestAppFriends
     */
    public void requestAppFriends() {

        Bundle parameters = new Bundle();
        // Asks for id, name and the installed flag of each friend, with a page size of 300; only
        // this first page is read.
        parameters.putString("fields", "installed,id,name");
        parameters.putString("limit", "300");

        GraphRequest request = new GraphRequest(getCurrentAccessToken(), "me/friends", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Defaults sent when the response has no connection: code 400, null
                        // message and null data.
                        int responseCode = 400;
                        String responseMsg = null;
                        String data = null;

                        // An IOException from getResponseCode is printed and swallowed; whatever
                        // was read before it is still broadcast.
                        try {
                            if (response.getConnection() != null) {
                                responseCode = response.getConnection().getResponseCode();
                                responseMsg = response.getConnection().getResponseMessage();
                            }
                            if (null != response.getJSONObject()) {
                                data = response.getJSONObject().toString();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Broadcast in every case, so receivers must check responseCode and handle
                        // null data.
                        notifyObservers("facebookfriends", responseCode, responseMsg, data);
                    }
                });
        request.executeAsync();
    }

    public boolean isFbLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void logoutFb() {
        LoginManager.getInstance().logOut();
    }

    public void facebookLogin(Activity activity) {
        // The outcome arrives at the callback registered in the constructor, not at the caller.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
    }

    public void getScopedAppIds() {

        // Null parameters mean no field list is sent, so the Graph API returns its default fields
        // for this edge.
        GraphRequest request = new GraphRequest(getCurrentAccessToken(), "/me/ids_for_business", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        int responseCode = 400;
                        String responseMsg = null;
                        String data = null;

                        try {
                            if (response.getConnection() != null) {
                                responseCode = response.getConnection().getResponseCode();
                                responseMsg = response.getConnection().getResponseMessage();
                            }
                            if (null != response.getJSONObject()) {
                                data = response.getJSONObject().toString();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        notifyObservers("facebookbusinessids", responseCode, responseMsg, data);

                    }
                });
        request.executeAsync();
    }

    /**
     * requestUser
     */
    private void requestUser() {
        Bundle params = new Bundle();
        // Fields stored in meFacebook; associateFBUserID later reads only "id".
        params.putString("fields", "id,first_name,last_name,email,age_range");

        GraphRequest request = new GraphRequest(getCurrentAccessToken(), "me/", params, HttpMethod.GET,
                (graphResponse) -> {
                    int responseCode = 400;
                    String responseMsg = null;
                    String msg = null;

                    // With a null response the defaults stay, meFacebook keeps its previous value,
                    // and the broadcast reports 400.
                    if(null != graphResponse) {
                        try {
                            if (graphResponse.getConnection() != null) {
                                responseCode = graphResponse.getConnection().getResponseCode();
                                responseMsg = graphResponse.getConnection().getResponseMessage();
                            }
                            if (null != graphResponse.getJSONObject()) {
                                msg = graphResponse.getJSONObject().toString();
                                // Must happen before associateFBUserID, which reads the static
                                // field rather than this response.
                                setMeFacebook(graphResponse.getJSONObject());
                            }
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }

                    // Runs even when the request failed. It then posts a stale id from an earlier
                    // login, or skips if meFacebook was never set.
                    associateFBUserID();

                    // Sent right after the association POST is started; it does not wait for that
                    // POST to finish.
                    notifyObservers("facebooklogin", responseCode, responseMsg, msg);

                });
        request.executeAsync();
    }

    public void fbUploadPhoto(Bundle bundle, GraphRequest.Callback callback) {
        // Without a "picture" Bitmap nothing is sent and the callback is never called.
        if(bundle.containsKey("picture")) {
            Bundle params = new Bundle();
            params.putString("link", bundle.getString("link"));
            params.putString("name", bundle.getString("name"));
            Bitmap theImage = bundle.getParcelable("picture");
            GraphRequest request = GraphRequest.newUploadPhotoRequest(getCurrentAccessToken(), null, theImage, bundle.getString("caption"), params, callback);
            request.executeAsync();
        }
    }


    /**
     * notifyObservers
     */
    private void notifyObservers(String notification, int responseCode, String responseMsg, String data) {
        // The notification string is the Intent action; receivers registered with
        // LocalBroadcastManager for that action get the three extras.
        Intent intent = new Intent(notification);
        intent.putExtra("responseCode", responseCode);
        intent.putExtra("responseMsg", responseMsg);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(intent);
    }

    /////////////////////////////////////////////////////////////////////////
    // Public accessors

    public JSONObject getMeFacebook() {
        // Null until a login's user request has returned a JSON body.
        return meFacebook;
    }

    private void setMeFacebook(JSONObject meFacebook) {
        FBController.meFacebook = meFacebook;
    }

    public boolean hasPublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // True only if the current token's granted permissions include PERMISSION.
        return token.getPermissions().contains(PERMISSION);
    }

    public void requestPublishPermissions(Activity activity) {
        // Does nothing when no token exists. Otherwise the result goes to the constructor's
        // callback, so a granted request runs requestUser again.
        if(isFbLoggedIn()) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Collections.singletonList(PERMISSION));
        }
    }


    private void associateFBUserID() {

        if(null != meFacebook) {
            // A missing id becomes "", which the length check below rejects.
            String fbId = meFacebook.optString("id", "");
            String sessionId = SessionManager.getInstance().getDefaultSessionID();

            // Both a Facebook id and a server session id are needed; if either is missing, no
            // request is made.
            if(fbId.length() > 0 && null != sessionId) {

                RequestParams params = new RequestParams();
                params.put("sessionid", sessionId);
                params.put("fbuserid", fbId);

                // The outcome is only logged; nothing is broadcast or retried.
                RequestManager.post(FiTConfig.g_setexistinguserinfo_url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.v(TAG, "Set existing user info success");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.v(TAG, "Set existing user info failure");
                    }
                });
            }
        }
    }

    public void shareLink(String ctaUrl, String appName, Activity cofirmationActivity) {
        // The hashtag is "#" plus the app name, for example "MyApp" gives "#MyApp"; the link is
        // whatever ctaUrl parses to.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(ctaUrl))
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#" + appName)
                        .build())
                .build();
        ShareDialog dialog = new ShareDialog(cofirmationActivity);
        // AUTOMATIC lets the SDK choose how the share dialog is shown.
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }
}

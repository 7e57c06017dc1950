/*
 * Wraps the Facebook SDK in a shared singleton that logs a user in, reads their Facebook profile
 * and then signs them into the FiT server. A login or a restored token leads to getUserInfo, whose
 * UserRequestListener saves the Facebook user id and, when signInApp was set, calls signInToFiT.
 * The server's reply comes back through setResponse, which either opens a session and starts the
 * home or team-creation screen, or registers the user with addFbUser and handles a second reply.
 * Every step shares the context field, which each public entry point overwrites, so the latest
 * caller's context receives dialogs and started activities. It also fetches friends who use the
 * app and posts feed entries and photos.
 */
package com.bridatro.fitepl1213;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.UserSettingsManager;
import com.bridatro.fitepl1213.webclient.AQueryResponseListener;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FacebookResponseListener;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webclient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webclient.SessionManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the server listener so ClientOperation replies land in setResponse; the
 * DialogListener methods on the class itself are empty, because login and postToWall pass their
 * own listeners.
 */
public class FBController implements AQueryResponseListener, Facebook.DialogListener 
{
	private final String _API_ID   = "YOUR_FACEBOOK_APP_ID";

	/**
	 * facebook holds the token and expiry, and mAsyncRunner wraps that same object, so its
	 * requests run under whatever session facebook currently holds.
	 */
	public  Facebook             facebook;
	public  AsyncFacebookRunner  mAsyncRunner;

	private Dialog   mMsgDialog;

	private int USER_DOESNOT_EXIST_ERROR_CODE = 2;

	/**
	 * Overwritten by login, signInWithFacebook, logoutOfFacebook and postImageOnFacebookWall;
	 * setResponse, addFbUser and the dialogs cast it to Activity, so the last caller must have
	 * passed an Activity.
	 */
	Context context;
	/**
	 * Written by signInToFiT and postImageOnFacebookWall and read by setResponse to pick a branch;
	 * addFbUser does not set it, so its reply is judged by the value the preceding login attempt
	 * left.
	 */
	private ClientError err;
	private Facebook.DialogListener dialogLst;  

	/**
	 * Filled only by a successful "me" response; fbUsername is static and the other profile fields
	 * belong to the instance.
	 */
	public  static String fbUsername;
	public  String fbUserId;
	public  String fbFirstName;
	public  String fbLastName;
	public  String fbEmail;
	public  Object fbDob; 

	private FacebookResponseListener fbResponseListener;
	private Dialog dialogLoading;

	/**
	 * Stored by getUserInfo and read later by UserRequestListener when the profile response
	 * arrives.
	 */
	private boolean signInApp;

	/**
	 * Bound to the looper of the thread that constructed this object; PhotoUploadListener posts to
	 * it to show its dialog there.
	 */
	Handler mHandler = new Handler();

	public static FBController instance;

	private String TAG = FBController.class.getCanonicalName();

	/**
	 * Synchronized so concurrent first calls create a single instance; setResponse reaches
	 * addFbUser through this shared instance.
	 */
	public static synchronized FBController getInstance()
	{
		if(instance == null) instance = new FBController();
		return instance;
	}

	public FBController()
	{
		facebook    = new Facebook(_API_ID);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
	}

	public boolean isLoggedIn(){
		return  facebook.isSessionValid();
	}

	@SuppressWarnings("deprecation")
	public void login(Context c, final FacebookLoginLogoutListener delegate, boolean signInApp){

		context = c;

		Log.d(TAG,"authorize fb");
		String[] permissions = { "email", "user_birthday", "publish_actions", "offline_access", "publish_stream"};
		
		dialogLst = new Facebook.DialogListener() {

			@Override
			public void onFacebookError(FacebookError error) {
				Log.d(TAG,"facebook error:"+error.getMessage());
				notifyDelegateOfLogin(delegate, false);
			}

			@Override
			public void onError(DialogError error) {
				Log.d(TAG,"fb dialogerror:"+error.getMessage());
				notifyDelegateOfLogin(delegate, false);
			}

			@Override
			public void onComplete(Bundle values) {
				
				// The delegate hears of success before the token is saved or the profile is
				// requested.
				notifyDelegateOfLogin(delegate, true);
				
				// Saves the token and expiry under the keys that signInWithFacebook reads back and
				// resetFacebookTokens removes.
				SharedPreferences sp = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("access_token", facebook.getAccessToken());
				ed.putLong("access_expires", facebook.getAccessExpires());
				ed.commit();  

				Log.d(TAG,"*****************");
				Log.d(TAG,"facebook login complete");
				Log.d(TAG,"access token "+(facebook.getAccessToken() != null)); 
				Log.d(TAG,"access expires "+facebook.getAccessExpires()); 
				Log.d(TAG,"*****************");

				getUserInfo(signInApp);
			}

			@Override
			public void onCancel() {
				Log.d(TAG,"fb authorization canceled");
			}
		};
		
		facebook.authorize((Activity) context, permissions, dialogLst);
	}

	/**
	 * Restores the stored session, then either runs a full login with no delegate when it is
	 * invalid, or requests the profile directly; both paths sign into FiT.
	 */
	public void signInWithFacebook(Context c)
	{
		context = c;

		String access_token = getStoredFBAccessToken();
		long expires = getStoredFBAccessExpires();

		if(access_token != null) {
			facebook.setAccessToken(access_token);
		}

		// Zero is the default getStoredFBAccessExpires returns when nothing is stored, so the
		// SDK's own expiry is left as it was.
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}

		Log.d(TAG,"fb access token exists :"+(facebook.getAccessToken() != null));
		Log.d(TAG,"fb access expires:"+(facebook.getAccessExpires()));

		if(!facebook.isSessionValid())
		{
			login(context,null,true);
		}
		else
		{
			getUserInfo(true);
		}
	}

	private String getStoredFBAccessToken(){
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
		String token = prefs.getString("access_token", null);
		Log.d(TAG,"fbtoken:"+(token != null));
		return token;
	}

	private Long getStoredFBAccessExpires(){
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
		Long expires = prefs.getLong("access_expires", 0);
		Log.d(TAG,"fbexpires:"+expires);
		return expires;
	}

	/**
	 * Parses the "me" response. An error object triggers a logout with no delegate. getString
	 * throws when a field is absent: with no email in the response, name, id and both names are
	 * already assigned, email is not, and the id is neither saved nor used for sign-in.
	 */
	public class UserRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {       
			if(response!=null){
				Log.d(TAG,"response:"+response);
				JSONObject jsonObj;
				try {
					jsonObj   = new JSONObject(response);

					JSONObject error = jsonObj.optJSONObject("error");
					if (error != null)
					{
						String errorMsg = error.getString("message");
						Log.d(TAG,"error msg:"+errorMsg);

						logoutOfFacebook(context, null);
					}
					else
					{
						fbUsername = jsonObj.getString("name");  
						fbUserId   = jsonObj.getString("id");
						fbFirstName = jsonObj.getString("first_name");
						fbLastName  = jsonObj.getString("last_name");
						fbEmail     = jsonObj.getString("email");
						fbDob       = jsonObj.get("birthday");

						Log.d(TAG,"username:"+fbUsername);
						Log.d(TAG,"userId:"+fbUserId);

						SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);       
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("fbuserid", fbUserId);
						edit.commit();
						UserSettingsManager.getInstance().fbuserId = fbUserId;

						// Reads the field set in getUserInfo, because this listener runs after
						// that call has returned.
						if(signInApp) {
							signInToFiT(fbUserId);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getUserInfo(boolean signInApp) {

		this.signInApp = signInApp;

		Log.d(TAG,"getFBUserInfo");
		mAsyncRunner.request("me", new UserRequestListener());
	}	


	/**
	 * Requests the uids of friends who also use the app through an FQL query. Only one delegate is
	 * held: a second call before the reply replaces it, so the first delegate is never called.
	 */
	public void getUserFriends(FacebookResponseListener delegate){

		String fql = "SELECT uid, name FROM user WHERE uid IN(SELECT uid2 FROM friend WHERE uid1 = me()) AND is_app_user=1";

		Bundle params = new Bundle();
		params.putString("query", fql);
		params.putString("format", "json");
		params.putString("method", "fql.query");
		params.putString("access_token", facebook.getAccessToken());

		this.fbResponseListener = delegate;
		mAsyncRunner.request(null, params, "GET", new UserFriendsRequestListener(),(Integer) 0);
	}

	/**
	 * Collects each row's uid and skips rows that fail on their own; three rows with the middle
	 * one lacking uid yield a list of two. Clearing the delegate after one delivery makes later
	 * responses do nothing. A reply that is not an array fails as a whole, and the delegate is
	 * neither called nor cleared.
	 */
	public class UserFriendsRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {       
			if(response!=null){
				JSONArray jLstArray;

				try {
					Log.d(TAG,"response:"+response);
					jLstArray   = new JSONArray(response);

					if(fbResponseListener != null){
						int size = jLstArray.length();
						Log.d(TAG,"SIZE:"+size);

						ArrayList<String>  uids = new ArrayList<String>();

						for(int i=0; i<size; i++){
							try {
								JSONObject friendObj = jLstArray.getJSONObject(i);
								String uid = friendObj.getString("uid");
								uids.add(uid);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						fbResponseListener.onFriendsUIDsParsed(uids);
						fbResponseListener = null;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Overrides the inherited onComplete, so no profile parsing happens. Success reports true and
	 * then removes the stored tokens; every failure callback reports false and leaves the tokens
	 * in place.
	 */
	public void logoutOfFacebook(Context c, final FacebookLoginLogoutListener delegate){
		context = c;
		mAsyncRunner.logout(context, new UserRequestListener(){
			@Override
			public void onComplete(final String response, final Object state) {
				Log.d(TAG,"user logged out");
				notifyDelegateOfLogout(delegate, true);
				resetFacebookTokens();
			}


			@Override
			public void onIOException(IOException e, final Object state) {
				notifyDelegateOfLogout(delegate, false);
			}            
			public void onFileNotFoundException(FileNotFoundException e,final Object state)
			{
				notifyDelegateOfLogout(delegate, false);
			}

			public void onMalformedURLException(MalformedURLException e,final Object state)
			{
				notifyDelegateOfLogout(delegate, false);
			}

			public void onFacebookError(FacebookError e, final Object state)
			{
				notifyDelegateOfLogout(delegate, false);
			}
		});
	}

	/**
	 * A null delegate is allowed and is simply skipped, as in the login counterpart below.
	 */
	public void notifyDelegateOfLogout(FacebookLoginLogoutListener delegate, boolean result)
	{
		if(delegate != null)
			delegate.fbLogOut(result);
	}

	public void notifyDelegateOfLogin(FacebookLoginLogoutListener delegate, boolean result)
	{
		if(delegate != null)
			delegate.fbLogIn(result);
	}

	private void signInToFiT(String fbuserId){

		// Signs in with empty credentials and the Facebook id. With no network, setResponse is
		// called at once with an empty object and kNoRequest; err is switched on first, so the
		// NO_CONNECTION message shows whatever the request id is.
		Log.d(TAG,"Log into FiT account for fbuserid:"+fbuserId);

		if(Utils.isConnectedToNetwork(context)){ 
			try {
				ClientOperation.getInstance().setLogin(context, this, "", "", fbuserId, null, "Android", null);
				err = ClientError.NO_ERROR; 	   					
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR; 
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
		}   else {
			err = ClientError.NO_CONNECTION;         
			setResponse( new JSONObject(), FiTConfig.REQUEST_ID.kNoRequest);
		}
	}

	/**
	 * Builds the registration from the profile fields of the last "me" response, so getUserInfo
	 * must have completed first. The image URL is the Graph picture for that user id, and the
	 * device version comes from TelephonyManager. The reply returns to setResponse as kAddUser.
	 */
	public void addFbUser(){

		String imageUrl = String.format("http://graph.facebook.com/%s/picture?type=large", fbUserId);

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String version= manager.getDeviceSoftwareVersion();

		Map<String,Object> params = new HashMap<String,Object>();

		params.put("fbuserid", fbUserId);
		params.put("firstname", fbFirstName);
		params.put("lastname", fbLastName);
		params.put("email", fbEmail);
		params.put("dob", fbDob);
		params.put("imageurl", imageUrl);
		params.put("model", "");
		params.put("deviceos", "Android");
		params.put("deviceversion", version);

		String url = "http://api.fitserver.example/public/v1.0/addUser";

		ClientOperation.getInstance().AQueryPostRequestForJSONObject(context, this, url, params, FiTConfig.REQUEST_ID.kAddUser);

	}

	//reset access token & expire date
	private void resetFacebookTokens(){

		SharedPreferences sp = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		((Activity)context).getPreferences(Context.MODE_PRIVATE);
		// Removes only the two keys login writes; the stored fbuserid stays.
		ed.remove("access_token");
		ed.remove("access_expires");
		ed.commit(); 

	}

	/**
	 * These four empty methods only satisfy Facebook.DialogListener.
	 */
	@Override
	public void onComplete(Bundle values) {


	}

	@Override
	public void onFacebookError(FacebookError e) {


	}

	@Override
	public void onError(DialogError e) {


	}

	@Override
	public void onCancel() {

	}

	//Handle logic for server connect async call
	@Override	
	public void setResponse(JSONObject response, FiTConfig.REQUEST_ID request_id) {

		Log.d(TAG,"page response:"+response);

		// Branches on err first and on the request id only for NO_ERROR; a null response gets the
		// same message as WRONG_SERVER_RESPONCE.
		if (response != null)
		{                    
			switch (err) {
			// Server return correct data
			case NO_ERROR:

				switch (request_id) {

				case kAddUser:
				case kSetLogin:

					// On success, description carries the session string, which goes to
					// SessionManager and to preferences; the createteam flag chooses team creation
					// over the home screen.
					if (Utils.isAQueryResponseOk(response))
					{
						String sesionString = response.optString("description");

						SessionManager.getInstance().openDefaultSession(sesionString);
						
						Utils.StoreCurrentSessionId(context, sesionString);

						UserSettingsManager.getInstance().userId = Integer.parseInt(response.optString("userid"));

						if(response.optBoolean("createteam")) createTeam();
						else loginUser();						

					}
					else
					{
						// login failed: register the Facebook user on the server
						if(request_id == FiTConfig.REQUEST_ID.kSetLogin){
							// addFbUser replies as kAddUser, so a failed registration takes the
							// message branch below instead of registering again; each login
							// triggers at most one registration.
							getInstance().addFbUser();
						}
						else{
							mMsgDialog = Utils.showMesageDialog((Activity)context, response.optString("description"));
						}
					}

					// Returning here skips the error cases below, which only the default branch
					// reaches.
					return;

				default: 	
					mMsgDialog = Utils.showMesageDialog((Activity)context, "Invalid request Id");
				}
				// an invalid request id also gets the connection failure message

				// Server return error code
			case CONNECTION_ERROR:

				mMsgDialog = Utils.showMesageDialog((Activity)context, "Failed to connect to server, please try again");
				break;

				// There are no connection to server
			case NO_CONNECTION:

				mMsgDialog = Utils.showMesageDialog((Activity)context, "No internet connection");
				break;

				// Wrong server response                	
			case WRONG_SERVER_RESPONCE:

				mMsgDialog = Utils.showMesageDialog((Activity)context, "Wrong server response, please try again");

				break;
			}


		}
		else
		{
			mMsgDialog = Utils.showMesageDialog((Activity)context, "Wrong server response, please try again");
		}
	}

	/**
	 * JSON array replies are ignored by this listener.
	 */
	@Override
	public void setResponse(JSONArray response, FiTConfig.REQUEST_ID request_id) {

	}


	/**
	 * Both navigation helpers start their screen from the stored context.
	 */
	private void loginUser()
	{
		Intent mIntent = new Intent(context, FiTHomeScreen.class);
		context.startActivity(mIntent);
	}

	private void createTeam()
	{
		Intent mIntent = new Intent(context,CreateNewiTeamActivity.class);                        
		context.startActivity(mIntent);
	}

	public void onMsgDialogOk(View v)
	{
		// mMsgDialog holds only the most recent message dialog, so this dismisses that one.
		mMsgDialog.dismiss();
	}

	public void postToWall(final Context c,final Bundle params) {
		// Opens the feed dialog; only success shows a toast, while errors and cancelling are only
		// logged.
		facebook.dialog(c, "feed", params, new Facebook.DialogListener() {

			@Override
			public void onFacebookError(FacebookError e) {
				Log.d(TAG,"error posting on facebook:"+e.getMessage().toString());
			}

			@Override
			public void onError(DialogError e) {
				Log.d(TAG,"error posting on facebook:"+e.getMessage().toString());
			}

			@Override
			public void onComplete(Bundle values) {
				Log.d(TAG,"post to facebook succesful");
				Log.d(TAG,"values:"+values);
				Toast.makeText(c, "post to facebook succesful", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Log.d(TAG,"post to facebook canceled");
			}
		});
	}

	
	/**
	 * onComplete shows its dialog through mHandler, while onFacebookError shows its dialog
	 * directly from the thread that calls it.
	 */
	public class PhotoUploadListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showSimpleDialog((Activity)context,"Facebook post successful");
				}
			});
		}

		public void onFacebookError(FacebookError error) {
			
			Utils.showSimpleDialog((Activity)context,"Failed to upload to Facebook. Please try again later." );

		}

	}

	public void postImageOnFacebookWall(final Bundle bundle, Context c)
	{
		// Shows a loading dialog on the UI thread, makes the upload request in the background and
		// dismisses the dialog in onPostExecute; PhotoUploadListener reports the upload result.
		context = c;

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {            
				// dialogLoading is a field, created here and dismissed by the same task in
				// onPostExecute.
				dialogLoading = new Dialog(context, R.style.NewDialog);
				View dlgView = LayoutInflater.from(context).inflate(R.layout.dialog_alertbox_loading, null);
				dialogLoading.setContentView(dlgView);
				dialogLoading.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				// Returns true both on success and after a caught exception; false is returned
				// only if printing the stack trace itself throws.
				try
				{
					mAsyncRunner.request("me/photos",bundle,"POST", new PhotoUploadListener(), null);
					err = ClientError.NO_ERROR;

					return true;
	
				}
				catch(Exception e)
				{
					try {
						e.printStackTrace();
					}catch (Exception ex) {
						Log.d("TAG", " Exception.."+ex);
						return false;
					}
				}
				return true;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dialogLoading.dismiss();




			}


		}.execute();
	}


}

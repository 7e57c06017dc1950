/*
 * Asks the server, for the current default session, whether to show an alert, and shows it either
 * as a full-screen image overlay or as a dialog whose buttons depend on the alert type. Each
 * response's link, type, external flag and id are stored in instance fields that later button
 * handlers read, so a newer response replaces what earlier alerts act on. Ids of dismissed alerts
 * are kept as a string set in shared preferences and suppress that alert on later checks. Force
 * updates are the exception and are shown on every check. Following an alert opens its link
 * through LinkManager.
 */
package com.bridatro.fitepl1213.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker implements DialogInterface.OnClickListener {

	/**
	 * Shared-preferences key of the set holding the decimal ids of alerts already marked seen.
	 */
	private String kSeenAlerts = "seenalerts";

	private String kUpdateType = "update";
	private String kForceUpdateType = "forceupdate";
	private String kPromoType = "promo";
	private String kRateType = "rate";
	private String kMessageType = "message";
	private String kFullScreenType = "fullscreen";

	/**
	 * These fields are overwritten by each successful response and read later by the click
	 * handlers.
	 */
	private int updateId;
	private String link, type;
	private boolean external;
	private static final String TAG = UpdateChecker.class.getName();
	private static UpdateChecker instance;

	synchronized public static UpdateChecker getInstance() {
		if (instance == null)
			initInstance();
		return instance;
	}

	private static void initInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
	}

	private UpdateChecker() {
		Log.v(TAG, "UpdateChecker created");
	}

	/**
	 * Does nothing without a default session id; the request runs asynchronously and its callbacks
	 * act on the given activity's views.
	 */
	public void checkForUpdates(final Activity activity) {

		String sessionId = SessionManager.getInstance().getDefaultSessionID();

		if (sessionId != null) {
			String updateCheckUrl = String.format(Locale.getDefault(), FiTConfig.g_appupdate_url, sessionId);
			RequestManager.get(updateCheckUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (responseBody != null) {
						try {
							final JSONObject response = new JSONObject(new String(responseBody));
							link = response.optString("link", "");
							type = response.optString("type", "");
							// For example, "external":"1" sets external to true, while a missing
							// key defaults to "0" and gives false.
							external = response.optString("external", "0").equalsIgnoreCase("1");
							// A response without "id" uses -1, so all such alerts share one seen
							// entry.
							updateId = response.optInt("id", -1);
							// An empty type shows nothing; otherwise the seen set decides.
							if (type.length() > 0 && needToDisplayAlertWithId(updateId, type)) {
								if (type.equalsIgnoreCase(kFullScreenType)) {
									String promoImageUrl = response.optString("image", "");
									// Without an image URL, a full-screen alert shows nothing and
									// is not marked seen, so it can appear again on the next
									// check.
									if (promoImageUrl.length() > 0) {
										final View promotionLayout = activity.getLayoutInflater().inflate(R.layout.alert_promo, new LinearLayout(activity));
										ImageButton closeButton = (ImageButton) promotionLayout.findViewById(R.id.promoCloseBtn);
										closeButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ViewGroup rootContainer = (ViewGroup) activity.findViewById(android.R.id.content);
												rootContainer.removeView(promotionLayout);
												promoClosed();
											}
										});
										ImageView promoImage = (ImageView) promotionLayout.findViewById(R.id.promoImg);
										promoImage.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ViewGroup rootContainer = (ViewGroup) activity.findViewById(android.R.id.content);
												rootContainer.removeView(promotionLayout);
												promoClicked(activity);
											}
										});
										// The overlay is attached only after the image loads; on a
										// load error it is never shown and never marked seen.
										Picasso.get().load(promoImageUrl).into(promoImage, new com.squareup.picasso.Callback() {

											@Override
											public void onSuccess() {
												activity.addContentView(promotionLayout, new ViewGroup.LayoutParams(
														ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
											}

											@Override
											public void onError(Exception e) {
											}
										});
									}
								} else
									showAlert(response, activity);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.v(TAG, "Error parsing update response - " + e.getLocalizedMessage());

						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Log.v(TAG, "Check for updates failed");
				}
			});
		}

	}

	/**
	 * Force updates always show; other types show unless their id is in the seen set. The id is
	 * formatted the same way here and in markAlertAsSeen, so lookups match stored entries.
	 */
	private boolean needToDisplayAlertWithId(int alertId, String type) {
		if (type.equalsIgnoreCase(kForceUpdateType))
			return true;
		Context ctx = ApplicationContext.get();
		SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFERENCES", 0);
		String idString = String.format(Locale.getDefault(), "%d", alertId);
		Set<String> alertIds = pref.getStringSet(kSeenAlerts, new HashSet<String>());
		return !alertIds.contains(idString);
	}

	private void markAlertAsSeen() {
		Context ctx = ApplicationContext.get();
		SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFERENCES", 0);
		// Copy the stored set; the instance returned by getStringSet must not be modified
		Set<String> alertIds = new HashSet<String>(pref.getStringSet(kSeenAlerts, new HashSet<String>()));
		// Records the current updateId field, which comes from the latest response, not
		// necessarily from the alert being dismissed.
		String idString = String.format(Locale.getDefault(), "%d", this.updateId);
		alertIds.add(idString);
		SharedPreferences.Editor edit = pref.edit();
		edit.putStringSet(kSeenAlerts, alertIds);
		edit.apply();
	}

	private void showAlert(JSONObject config, Activity act) {
		if (config != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(config.optString("title"));
			builder.setMessage(config.optString("body"));
			// Not cancelable, so the dialog closes only through a button, and the button handlers
			// are where alerts get marked seen.
			builder.setCancelable(false);
			String alertType = config.optString("type");
			if (alertType.equalsIgnoreCase(kRateType)) {
				builder.setPositiveButton(act.getString(R.string.v_updatealert_tle_rate), this);
				builder.setNegativeButton(act.getString(R.string.v_updatealert_tle_nothanks), this);
			} else if (alertType.equalsIgnoreCase(kPromoType)) {
				builder.setPositiveButton(act.getString(R.string.v_updatealert_tle_view), this);
				builder.setNegativeButton(act.getString(R.string.v_updatealert_tle_nothanks), this);
			} else if (alertType.equalsIgnoreCase(kForceUpdateType)) {
				// Force updates use their own listener that never marks the alert seen, so they
				// reappear on every check.
				builder.setNeutralButton(act.getString(R.string.v_updatealert_tle_update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (link.length() > 0)
							try {
								LinkManager.getInstance().openLink(link, false, false, external, ApplicationContext.get());
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				});
			} else if (alertType.equalsIgnoreCase(kMessageType)) {
				builder.setNeutralButton(act.getString(R.string.v_updatealert_tle_ok), this);
			} else {
				// Any other type, including "update", gets these two buttons, handled by onClick.
				builder.setPositiveButton(act.getString(R.string.v_updatealert_tle_update), this);
				builder.setNegativeButton(act.getString(R.string.v_updatealert_tle_notnow), this);
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Runs when the overlay image is tapped, after the overlay has been removed.
	 */
	private void promoClicked(Activity act) {
		markAlertAsSeen();
		if (link.length() > 0)
			try {
				LinkManager.getInstance().openLink(link, false, false, external, act);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void promoClosed() {
		markAlertAsSeen();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (type.equalsIgnoreCase(kPromoType))
			markAlertAsSeen();
		else if (type.equalsIgnoreCase(kRateType))
			markAlertAsSeen();
		else if (type.equalsIgnoreCase(kUpdateType))
			markAlertAsSeen();
		else if (type.equalsIgnoreCase(kMessageType))
			markAlertAsSeen();

		if (which == DialogInterface.BUTTON_POSITIVE)
			if (link.length() > 0)
				try {
					LinkManager.getInstance().openLink(link, false, false, external, ApplicationContext.get());
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
}

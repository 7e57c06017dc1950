/*
 * Lists mini-leagues as rows with a name, the manager's name, an official marker, and View and
 * Join buttons. getView binds each row and attaches click listeners. View stores the league id in
 * the shared FiTState.ID_MINILEAGUE before opening MiniLeagueActivity. Join posts a join request
 * and, on success, closes the current screen and opens the share screen. Whether Join appears
 * depends on the global FiTState.IS_JOIN_TO_MINILEAGUE flag, which is read on every bind.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.MiniLeagueActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.Share_ML_Activity;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MiniLeagueModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeaguesAdapter extends ArrayAdapter<MiniLeagueModel> {
	private Context c;
	private LayoutInflater li;

	private static class ViewHolderItem{
		TextView nameLbl,mgrLbl;
		Button joinBtn,viewBtn;
		ImageView officialIcon;
	}

	public MiniLeaguesAdapter(Activity activity,ArrayList<MiniLeagueModel> list) {
		
		super(activity,R.layout.item_of_mini_leagues,list);
		this.c=activity;
		this.li= activity.getLayoutInflater();
	}
	@Override
	public View getView(int position,View cView,ViewGroup parent) {
		
		ViewHolderItem vh;
		// Reuses the ViewHolderItem stored in a recycled row's tag, and inflates and caches a
		// fresh row only when none is passed in.
		if(cView==null){
			cView= li.inflate(R.layout.item_of_mini_leagues,parent,false);
			vh=new ViewHolderItem();
			vh.joinBtn=(Button) cView.findViewById(R.id.btn_mini_leagues_join);
			vh.viewBtn=(Button)cView.findViewById(R.id.btn_mini_leagues_view);
			vh.officialIcon=(ImageView)cView.findViewById(R.id.officialMiniLeagueIcon);
			vh.nameLbl=(TextView) cView.findViewById(R.id.text_mini_leagues_name);
			vh.mgrLbl=(TextView) cView.findViewById(R.id.text_mini_leagues_mng_name);
			cView.setTag(vh);
		}else{
			vh=(ViewHolderItem) cView.getTag();
		}
		final MiniLeagueModel mlm=getItem(position);

		if(mlm!=null){
			int joinVisibility=FiTState.IS_JOIN_TO_MINILEAGUE?View.VISIBLE:View.GONE;
			vh.joinBtn.setVisibility(joinVisibility);

			// Listeners are replaced on every bind, so a recycled row always acts on the item now
			// at this position, captured as the final mlm.
			vh.joinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						joinMlPressed(mlm);
					}
			});

			vh.viewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewMlPressed(mlm.getMinileagueid());
				}
			});

			// Only the string 1, compared ignoring case, marks a league as official and shows the
			// icon; every other value hides it.
			int vicon=mlm.getOfficial().equalsIgnoreCase("1")?View.VISIBLE:View.GONE;
			vh.officialIcon.setVisibility(vicon);
			vh.nameLbl.setText(mlm.getName());
			vh.mgrLbl.setText(String.format(Locale.getDefault(),c.getString(R.string.mgrNameFormat),mlm.getFirstname(),mlm.getLastname()));

		}
		return cView;
	}

	private void joinMlPressed(final MiniLeagueModel ml){
			// Without a data connection no request is sent, and only the offline alert is shown.
			if(Utils.dataConnection(c)) {
				LoadingView.showLoading(c, true);
				RequestParams params = new RequestParams();
				params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
				params.put("minileagueid", ml.getMinileagueid());
				// The country code is sent only when FiTLocationManager has a last known address;
				// otherwise the parameter is left out.
				Address userAddress = FiTLocationManager.getInstance().getLastAddress();
				if (userAddress != null) {
					params.put("country", userAddress.getCountryCode());
				}
				RequestManager.post(FiTConfig.g_addminileaguejoin_url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The loading indicator is dismissed first in both callbacks, so it closes
						// whatever the response holds.
						LoadingView.dismissLoading();
						try {
							JSONObject o = new JSONObject(new String(responseBody));
							String r = o.getString("response");
							// A response field equal to ok, ignoring case, counts as joined. Any
							// other value shows the server's description field, and a missing
							// field or a non-JSON body ends in the parse-error alert.
							if (r.equalsIgnoreCase("ok")) {
								((Activity) c).finish();
								// On the first run the home screen is started before the share
								// screen, so the share screen opens on top of it. The flag is then
								// cleared so later joins skip this step.
								if (FiTState.IS_MINI_LEAGUE_FIRST_RUN) {
									c.startActivity(new Intent(c, FiTHomeScreen.class));
									FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
								}

								// The league id is sent as the mlpin extra, next to the league
								// name.
								c.startActivity(new Intent(c, Share_ML_Activity.class).putExtra("mlname", ml.getName()).putExtra("mlpin", ml.getMinileagueid()));
							} else {
								String d = o.getString("description");
								Utils.simpleAlert(c, d);
							}
						} catch (JSONException e) {
							Utils.simpleAlert(c, c.getString(R.string.couldntparseserverresponse));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LoadingView.dismissLoading();
						Utils.simpleAlert(c, c.getString(R.string.joinMiniLeagueFail));
					}
				});
			}else{
				Utils.simpleAlert(c, c.getString(R.string.offlineerror));
			}
	}
	private void viewMlPressed(String miniLeagueId){
		// The id reaches MiniLeagueActivity through the static FiTState.ID_MINILEAGUE field rather
		// than an intent extra, so it is set before startActivity. A non-numeric id throws
		// NumberFormatException here and the activity is not started.
		FiTState.ID_MINILEAGUE= Integer.parseInt(miniLeagueId);
		c.startActivity(new Intent(c, MiniLeagueActivity.class));
		
	}
}

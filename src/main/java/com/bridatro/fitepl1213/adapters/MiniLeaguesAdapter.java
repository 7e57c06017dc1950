/*
 * Renders one row per mini league, showing its name, its manager's name and an official-league
 * icon, and wires two buttons on each row. The view button finishes the current activity, stores
 * the league id in FiTState.ID_MINILEAGUE and opens MiniLeagueActivity. The join button shows only
 * while FiTState.IS_JOIN_TO_MINILEAGUE is true, and it starts JoinToMiniLeagueAsyncTask. That task
 * shows a blocking loading dialog, sends the join request on a worker thread, then reports the
 * outcome through showDialog. The nameMiniLeague field carries the tapped league's name from the
 * click handler to that outcome message.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.MiniLeagueActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MiniLeague;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webclient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webclient.SimpleResponse;

import java.util.List;

public class MiniLeaguesAdapter extends ArrayAdapter<MiniLeague> {
	/**
	 * This is the same list handed to super, so the positions getView receives index it directly.
	 */
	private List<MiniLeague> list;
	
	private Activity context;
	/**
	 * The join click sets this just before starting the task, and onPostExecute reads it to fill
	 * the success message.
	 */
	private String nameMiniLeague;
	
	public MiniLeaguesAdapter(Activity context, List<MiniLeague> objects) {
		super(context, R.layout.item_of_mini_leagues, objects);
		this.context = context;
		list = objects;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// The layout is inflated only when the list view offers no recycled row; a reused row
		// keeps whatever state its previous position left on it.
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.item_of_mini_leagues, null, true);			
		}		
		Button join = (Button) rowView.findViewById(R.id.btn_mini_leagues_join);
		// When joining is off, the button is hidden and gets no listener.
		if(!FiTState.IS_JOIN_TO_MINILEAGUE) {
			join.setVisibility(View.GONE);
		} else {
			join.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is final and captured by the listener, so the click reads the
					// league at the row's position as of the last bind.
					nameMiniLeague = list.get(position).miniLeagueName;
					JoinToMiniLeagueAsyncTask task = new JoinToMiniLeagueAsyncTask();
					task.execute(list.get(position).miniLeagueId);
				}
			});
		}
		Button view = (Button) rowView.findViewById(R.id.btn_mini_leagues_view);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The league id travels through the shared FiTState field rather than as an Intent
				// extra, and the current activity is finished before the new one starts.
				context.finish();

				Intent intent = new Intent(context, MiniLeagueActivity.class);
				FiTState.ID_MINILEAGUE = list.get(position).miniLeagueId;
				context.startActivity(intent);
			}
		});

		TextView name = (TextView) rowView.findViewById(R.id.text_mini_leagues_name);
		name.setText(list.get(position).miniLeagueName);
		
		TextView mgr = (TextView) rowView.findViewById(R.id.text_mini_leagues_mng_name);			
		// The manager is shown as first and last name joined by one space.
		mgr.setText(list.get(position).firstName + " " + list.get(position).lastName);
		
		ImageView officialIcon = (ImageView) rowView.findViewById(R.id.officialMiniLeagueIcon);
		// GONE rather than INVISIBLE, so non-official rows reserve no space for the icon.
		officialIcon.setVisibility(list.get(position).official ? View.VISIBLE : View.GONE);
		
		return rowView;
	}

	/**
	 * Pressing OK dismisses the dialog and finishes the host activity; on the first mini-league
	 * run it also opens FiTHomeScreen and clears the flag, so later runs only finish. The dialog
	 * is cancelable, so dismissing it with back finishes nothing.
	 */
	public void showDialog(String text) {
		final Dialog dialogInvalid = new Dialog(context, R.style.NewDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_general, null);
		TextView textView = (TextView) view.findViewById(R.id.general_dialog_text);
		textView.setText(text);  
		Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
				context.finish();
				if (FiTState.IS_MINI_LEAGUE_FIRST_RUN) {
					context.startActivity(new Intent(context, FiTHomeScreen.class));
					FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
				}				
			}
		});
		dialogInvalid.setContentView(view);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}
	
	private class JoinToMiniLeagueAsyncTask extends AsyncTask<Integer, Object, SimpleResponse> {

		private ClientError err;
		private Dialog dialogLoading;
		private SimpleResponse response;
		/**
		 * The loading dialog cannot be cancelled, so the screen stays blocked until onPostExecute
		 * dismisses it.
		 */
		protected void onPreExecute() {
			dialogLoading=new Dialog(context, R.style.NewDialog);
			View view=LayoutInflater.from(context).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(view);
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		};
		
		@Override
		// Mini league id here
		protected SimpleResponse doInBackground(Integer... params) {
			
			try {
				// params[0] is the mini league id passed to execute. If the call throws, response
				// keeps its previous value and err records which failure happened.
				response = ClientOperation.getInstance().addMinileagueJoinRequest(params[0]);
				err=ClientError.NO_ERROR;
			} catch (FiTConnectionExeption exeption) {
				err=ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce responce) {
				err=ClientError.WRONG_SERVER_RESPONCE;
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(SimpleResponse result) {			

			// err picks the message. Success fills the dialog_join_to_mini_league format with the
			// league name, a server-reported failure shows its description, and either exception
			// shows the generic connection-error text.
			switch (err) {
			case NO_ERROR:

				if (result.isOperationSuccess) {
					showDialog(String.format(context.getString(R.string.dialog_join_to_mini_league), nameMiniLeague));		
				}
				else {
					showDialog(result.description);
				}

				break;
			case CONNECTION_ERROR:
			case WRONG_SERVER_RESPONCE:
				showDialog(context.getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				} 
				break;

			default:
				break;
			}
			
			// This dismisses the loading dialog after every branch, including the default one.
			dialogLoading.dismiss();
			

		}	
	}

}

/*
 * Builds a list of email addresses and sends them as EMAIL invitations for one minileague id.
 * Addresses come from a typed entry checked by Utils.isEmailValid, or from every email of a
 * contact picked in the system contacts app. Entries are removed by long-pressing them. The list
 * lives in InvitationData, the adapter is built over data.getData(), and each change to data is
 * followed by notifyDataSetChanged. The send runs in InvideAsyncTask. Its outcome dialog and the
 * Back button read and clear static FiTState flags to decide whether to just finish or to finish
 * and open FiTHomeScreen with "isCurrentMiniLeague".
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapters.InviteFriendsAdapter;
import com.bridatro.fitepl1213.model.MiniLeagueManager;
import com.bridatro.fitepl1213.model.MinileagueSummaryData;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webclient.InvitationData;
import com.bridatro.fitepl1213.webclient.InvitationType;
import com.bridatro.fitepl1213.webclient.SimpleResponse;

/**
 * @name InviteFriendsActivity
 * Invite friends to minileague by entering their email
*/
public class InviteFriendsActivity extends ListActivity {

	/*
	 * CONTACTS
	 * return code	
	 */
	private final int CONTACTS = 0;

	/*
	 * APP_ID 
	 * Application id 
	 */
	public static final String APP_ID = "YOUR_APP_ID";

	/*
	 * data
	 * contains email addresses
	 */
	private  InvitationData data;   

	/*
	 * miniLeagueId
	 * mini league id to send in webservice
	 */
	private int miniLeagueId;

	/*
	 * adapter
	 * adapter for listview
	 */
	private InviteFriendsAdapter adapter;

	/*
	 * response
	 * @see SimpleResponse.java
	 * response after sending invitations to server
	 */
	private SimpleResponse response;





	/*
	 * onResume
	 * Track activity
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the contact picker logs the page again.
		GAntTracker.trackPage("/Android_EPLInviteFriends");
	}
 
	/*
	 * onCreate
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_invite_friends);
 
		TextView title = (TextView) findViewById(R.id.text_invite_friends_title);
		MiniLeagueManager manager = MiniLeagueManager.getInsatnce();
		MinileagueSummaryData page = manager.getMinileagueSummaryData();       
		// With extras, the name and id come from the intent. Without extras, they come from the
		// summary cached in MiniLeagueManager, which must then be loaded.
		Bundle bundle = getIntent().getExtras(); 
		String miniLeagueName;
		if(bundle != null) {
			miniLeagueName = bundle.getString("miniLeagueName");
			// The id arrives as a string extra. A missing or non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			miniLeagueId = Integer.valueOf(bundle.getString("miniLeagueId")); 

			title.setText(getString(R.string.text_invite_friends_you_are_a_member, miniLeagueName));  
		}
		else {
			miniLeagueId = page.minileague.minileagueId;
			title.setText(getString(R.string.text_invite_friends_you_are_a_member, page.minileague.name));
		}

		TextView pin =  (TextView) findViewById(R.id.text_invite_friends_pin);
		// The PIN shown is the minileague id itself.
		pin.setText(String.valueOf(miniLeagueId));

		// Starts from an empty list on each onCreate, because savedInstanceState is not read for
		// it.
		data = new InvitationData(); 
		adapter =  new  InviteFriendsAdapter(this, data.getData()); 
		setListAdapter(adapter);  
		getListView().setOnItemLongClickListener(longClick);

	} 

	/*
	 * confirm
	 * invoke webservice
	 * @param v
	 * @see InvitationData.java
	 * @see InvitationType.java
	 */
	public void confirm(View v) {  
		// doInBackground ignores its arguments, so an empty array is passed.
		InvideAsyncTask task = new InvideAsyncTask();
		task.execute(new String []{});  
	}

	/*
	 * showDialogDelete 
	 * when long pressed on item in listview
	 * @param deleteEmail
	 * @param id position of the email in the list
	 *  
	 */
	@SuppressWarnings("unused")
	public void showDialogDelete(String deleteEmail , final int id) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_general_ok_cancel, null);  

		TextView textView = (TextView) view.findViewById(R.id.general_dialog_text);
		String text =  getString(R.string.dialog_invite_friends_email_remove);
		// The email is put into the format placeholder of the resource string.
		text =String.format(text, deleteEmail);
		textView.setText(text);

		Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// id is the list position passed by longClick. The entry is removed before
				// notifyDataSetChanged so the list redraws without it.
				data.removeItem(id);
				adapter.notifyDataSetChanged(); 
				dialogInvalid.dismiss();
			}
		}); 

		Button cancelB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_cancel);
		cancelB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		}); 

		dialogInvalid.setContentView(view);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}

	/*
	 * contacts
	 * pick the contact from available contacts
	 * @param v
	 *  
	 */
	public void contacts(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK,	ContactsContract.Contacts.CONTENT_URI);
		// Request code CONTACTS (0) is what onActivityResult checks.
		startActivityForResult(intent, CONTACTS);
	}  

	/*
	 * onActivityResult
	 * handle the contact picked from available contacts
	 * @param requestCode
	 * @param resultCode
	 * @param data picked contact
	 *  
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes are ignored.
		if ( resultCode == Activity.RESULT_OK && requestCode == CONTACTS )
			getContactInfo(data);
	}   

	/*
	 * getContactInfo
	 * get contact taken from contact list. 
	 * @param intent
	 * 
	 */
	protected void getContactInfo(Intent intent)
	{
		// Walks the rows of the picked contact URI. For each contact id, a second query reads the
		// email table filtered by CONTACT_ID. Every address found is added: a contact with three
		// emails adds three entries. This method does not validate or check them for duplicates.
		Cursor cursor =  managedQuery(intent.getData(), null, null, null, null);
		while (cursor.moveToNext()) 
		{
			String contactId =
					cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			Cursor emails =
					getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
							new String[] { contactId },
							null);
			while (emails.moveToNext()) 
			{
				String emailAddress =
						emails.getString(
								emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));


				data.addItem(emailAddress);
				adapter.notifyDataSetChanged(); 

			}
			// The per-contact email cursor is closed before moving to the next contact row.
			emails.close();
		}
		cursor.close();
	}   

	/*
	 * enterEmailAddress
	 * opens the dialog for entering an email address
	 * @param v
	 */
	public void enterEmailAddress(View v) {
		showEnterEmailDialog();
	}




	/*
	 * showEnterEmailDialog
	 * adds the entered email to the list if it is valid
	 */
	private void showEnterEmailDialog() {
		// The Add button handles three cases: empty text, a valid email and an invalid email.
		final Dialog dialogSelections = new Dialog(this, R.style.NewDialog);
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_enter_email_ok_cancel,
				null);

		Button cancelB = (Button) view
				.findViewById(R.id.btn_dialog_alertbox_base_cancel);
		cancelB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogSelections.dismiss();
			}
		});

		Button addB = (Button) view
				.findViewById(R.id.btn_dialog_alertbox_base_add);
		addB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText text = (EditText) view.findViewById(R.id.edit_invide_friend_dialog); 
				String email = text.getText().toString();


				// check is email  empty
				if ( email.equals("")){
					// Only an exact empty string lands here. Text made only of spaces goes on to
					// Utils.isEmailValid.
					showDialogEmpty(getString(R.string.dialog_email_empty_error_message));
				}
				else if(Utils.isEmailValid(email)) {

					data.addItem(email);
					adapter.notifyDataSetChanged();

				} else {
					// showDialogEmpty's OK button only closes the dialog and keeps this activity open.
					showDialogEmpty(getString(R.string.dialog_email_error_message));
				}

				// In every branch the field is cleared and the dialog closed. After an error, the
				// user reopens it to try again.
				text.setText("".toString());
				dialogSelections.dismiss(); 

			}
		});

		dialogSelections.setContentView(view);
		dialogSelections.show();
	}



	/*
	 * showDialog
	 * shows the message and leaves the screen on OK
	 * @param message
	 */
	@SuppressWarnings("unused")
	public void showDialog( String message ) {
		// OK always finishes this activity first, then routes by FiTState. On a first run, it
		// opens the home screen and clears both first-run flags. When not creating a minileague,
		// it marks the competition origin, stores the id and opens the home screen. When creating
		// but not on a first run, it only finishes.
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null); 

		TextView textView = (TextView) view.findViewById(R.id.general_dialog_text); 
		textView.setText(message);

		Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFriendsActivity.this.finish();
				if ( FiTState.IS_MINI_LEAGUE_FIRST_RUN ){  
					startActivity(new Intent(InviteFriendsActivity.this, FiTHomeScreen.class));
					FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
					FiTState.IS_INVITE_FRIEND_FROM_CREATE_MINILEAGUE = false;
				}
				else if(!FiTState.IS_CREATING_MINILEAGUE ){ 
					FiTState.IS_ACTIVITY_FROM_COMPETITION = true;
					FiTState.IS_CREATING_MINILEAGUE = false;  

					Intent intent = new Intent(InviteFriendsActivity.this, FiTHomeScreen.class);
					// ID_MINILEAGUE is stored before startActivity.
					FiTState.ID_MINILEAGUE = miniLeagueId;
					intent.putExtra("isCurrentMiniLeague", true);
					startActivity(intent); 
				} 

				dialogInvalid.dismiss();
			}
		});

		dialogInvalid.setContentView(view);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}





	/*
	 * showDialogEmpty
	 * when email field is empty
	 * @param message
	 * 
	 * 
	 */
	public void showDialogEmpty( String message ) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null); 

		TextView textView = (TextView) view.findViewById(R.id.general_dialog_text); 
		textView.setText(message);

		Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});

		dialogInvalid.setContentView(view);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	} 

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called. With neither flag set, Back does nothing. Coming
		// from minileague creation, Back clears the flag and finishes. Coming from a competition,
		// it finishes and opens the home screen.
		if ( FiTState.IS_INVITE_FRIEND_FROM_CREATE_MINILEAGUE ) {
			FiTState.IS_INVITE_FRIEND_FROM_CREATE_MINILEAGUE = false;
			this.finish(); 
		}
		else {
			if (FiTState.IS_ACTIVITY_FROM_COMPETITION ) {   
				this.finish();
				Intent intent = new Intent(this, FiTHomeScreen.class);
				intent.putExtra("isCurrentMiniLeague", true);
				startActivity(intent);  
			} 
		}

	}


	/*
	 * showDialogExit
	 * tells the user that this screen can not be left
	 */
	public void showDialogExit() {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null); 

		TextView textView = (TextView) view.findViewById(R.id.general_dialog_text); 
		// The text is fixed, and setCancelable(false) means only OK closes it.
		textView.setText("You can not leave this screen"); 

		Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		}); 
		dialogInvalid.setContentView(view);
		dialogInvalid.setCancelable(false);
		dialogInvalid.show();
	}

	/*
	 * LongClick  
	 * @see OnItemLongClickListener
	 * 
	 */
	AdapterView.OnItemLongClickListener longClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,	int position, long id) {
			// Positions past the list are refused. For example, with 2 emails, position 2 returns
			// false, so no dialog opens and the long press is not consumed.
			if (data.getData().size() > position) {
				showDialogDelete(data.getData().get(position), position);
				return true;
			}
			return false;
		}
	};








	/*
	 * InvideAsyncTask
	 * sends the invitations to the server
	 */

	private class InvideAsyncTask extends	AsyncTask<String, Object, SimpleResponse > {

		/**
		 * Set in doInBackground and read in onPostExecute, which picks the outcome branch from it.
		 */
		ClientError err;

		/*
		 * dialogLoading
		 * dialog until response receive
		 */
		private Dialog dialogLoading; 

		@Override
		protected void onPreExecute() {

			dialogLoading = new Dialog(InviteFriendsActivity.this, R.style.NewDialog);
			View view = LayoutInflater.from(InviteFriendsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);

			dialogLoading.setContentView(view);
			// Not cancelable, so the user cannot dismiss it while the request runs.
			dialogLoading.setCancelable(false);
			dialogLoading.show(); 
		}

		@Override
		protected SimpleResponse doInBackground(String... params) {

			try {
				// With an empty list no request is made and err is NO_ERROR. response keeps its
				// earlier value, which is null before the first successful call, and onPostExecute
				// then takes its null branch.
				if (data.getData().size() != 0){
					response =ClientOperation.getInstance().addMinileagueInvites(miniLeagueId, InvitationType.EMAIL,data);
				}

				err = ClientError.NO_ERROR; 
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE; 
			}
			// onPostExecute reads the response field rather than this return value.
			return response;
		}
		@Override
		protected void onPostExecute(SimpleResponse result) {
			switch (err) {
			case NO_ERROR:
				// No server reply: while creating, the OK dialog routes onward. Otherwise, it goes
				// straight to the home screen with the id stored in FiTState.
				if ( response == null){
					if ( FiTState.IS_CREATING_MINILEAGUE ){
						showDialog(getString(R.string.dialog_creating_minileague_competition));
					} else {
						InviteFriendsActivity.this.finish();
						FiTState.IS_ACTIVITY_FROM_COMPETITION = true;
						FiTState.IS_CREATING_MINILEAGUE = false; 

						Intent intent = new Intent(InviteFriendsActivity.this, FiTHomeScreen.class);
						FiTState.ID_MINILEAGUE = miniLeagueId;
						intent.putExtra("isCurrentMiniLeague", true);
						startActivity(intent); 
					}	
				}
				else {
					// Success shows a creating or "sent" message. Failure shows the server's
					// description. Each uses showDialog, whose OK leaves this screen.
					if ( response.isOperationSuccess ){
						if ( FiTState.IS_CREATING_MINILEAGUE ) {
							showDialog(getString(R.string.dialog_creating_minileague_competition));
						}
						else {
						showDialog(getString(R.string.dialog_invite_friends_sent));
						} 
					} 	
					else {
						showDialog(response.description);
					} 	
				}
				break;
			case CONNECTION_ERROR: 
				// Even a connection error goes through showDialog, so its OK also closes this
				// screen.
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				if ( dialogLoading != null )
					dialogLoading.dismiss();
				break;
			case WRONG_SERVER_RESPONCE:
				// A malformed reply also uses showDialog, so OK leaves the screen here too.
				showDialog(getString(R.string.invalidserverresponse));
				break;
			default:
				break; 
			} 
			// Runs for every err value, including the default case, so the loading dialog never
			// stays open after the task ends.
			dialogLoading.dismiss(); 

		}
	} 
}

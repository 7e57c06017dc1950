/*
 * Shows the user's pending transfers for the current game week, checks them, and either sends them
 * to the server or buys an extra transfer. onCreate starts GetCurrentTeamPlayersAsyncTask. When
 * that task succeeds, updateUITransfers opens a transfer session in FiTState if none exists, fills
 * the list from the session's (Player, isSell) pairs, validates them and updates the credit, used,
 * budget and status views. Long-clicking a row removes that entry from the session and repeats the
 * validation, adjusting the counters and the isTransferValid flag that confirm checks before
 * posting the sold and bought lists. The emergency-transfer flow chains a query dialog,
 * AddEmergencyTransferAsyncTask and, when credits run short, a second query that opens the store;
 * isEmergTrQuery and isStoreQuery tell onDialogOk which step it is answering.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talsato.dungeons.Consts;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapters.TransfersAdapter;
import com.bridatro.fitepl1213.model.Player;
import com.bridatro.fitepl1213.model.PlayerTransfer;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.model.TransferSession;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.PlayersListJSONStringer;
import com.bridatro.fitepl1213.webclient.ServerResponseCode;
import com.bridatro.fitepl1213.webclient.SimpleResponse;

import java.util.ArrayList;
import java.util.HashSet;

public class TransfersActivity extends ListActivity {

	/**
	 * Log tag for the store and emergency-transfer messages; the lifecycle logs use a literal tag
	 * instead.
	 */
	private String TAG = TransfersActivity.class.getCanonicalName();

	private TextView teamTransfersCred;
	private TextView teamTransfersUsed;
	private TextView transferBudge;
	private TextView transferStatus;
	/**
	 * Rows behind the list adapter; the adapter keeps this same list, so it is refilled in place
	 * and followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<PlayerTransfer> players;
	private TransfersAdapter adapter;
	/**
	 * Local copies of the team's transfer credits and used count; a value of -1 leaves the view
	 * text unset and makes the SUCCESS branches skip the counting. They change on screen as the
	 * session changes but are not written back to Team.
	 */
	private int transfersThisGameWeek;
	private int transfersUsedThisGameWeek;
	/**
	 * Last result of validateTransfer, refreshed after loading and after each removal.
	 */
	private TransferSession.TransferValidateResult transfer;

	/**
	 * Gate for confirm: set true only by a SUCCESS validation that leaves credits at zero or
	 * above, or when credits are -1.
	 */
	private boolean isTransferValid = false;

	/**
	 * Kept so onDestroy and the loading dialog's cancel listener can cancel the same task.
	 */
	private GetCurrentTeamPlayersAsyncTask getCurrentTeamTask;

	/**
	 * Long press on a row offers to remove that transfer; the size check ignores positions past
	 * the list, and returning true consumes the press.
	 */
	AdapterView.OnItemLongClickListener longClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
			if (players.size() > position) {
				showDialogDelete(players.get(position).player,players.get(position).isSell );
				return true;
			} else
				return false;
		}
	};

	/**
	 * Activity reference for the AsyncTask callbacks, where this means the task; it is cast to
	 * Activity for Utils.showQueryDialog.
	 */
	final Context context = this;

	/**
	 * Holds one query dialog at a time, whether it asks about an emergency transfer or the store;
	 * onDialogOk and onDialogCancel dismiss whichever is current.
	 */
	private Dialog mQueryDialog;
	/**
	 * These flags record which question mQueryDialog is asking so onDialogOk knows what to run.
	 */
	private boolean isEmergTrQuery;

	
	public boolean isStoreQuery;

	/**
	 * Reports the page every time the activity comes to the foreground, not only on first
	 * creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GAntTracker.trackPage("/Android_EPLTransfers");
	}
	
	/**
	 * The list stays empty until the load task finishes; updateUITransfers fills it from
	 * onPostExecute on the UI thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.l_transfers);

		teamTransfersCred = (TextView) findViewById(R.id.text_transfers_this_gameweek);
		teamTransfersUsed = (TextView) findViewById(R.id.text_transfers_used_this_gameweek);
		transferBudge = (TextView) findViewById(R.id.text_transfers_budget);
		transferStatus = (TextView) findViewById(R.id.text_transfers_status);

		players = new ArrayList<PlayerTransfer>();
		getCurrentTeamTask = new GetCurrentTeamPlayersAsyncTask();
		getCurrentTeamTask.execute();

	}

	/**
	 * cancel(false) lets a running network call finish, but AsyncTask then calls onCancelled
	 * instead of onPostExecute, so a pending load no longer reaches updateUITransfers after this
	 * point.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("TransfersActivity", "onDestroy()");
		getCurrentTeamTask.cancel(false);
	}

	/**
	 * Runs once after the team has loaded. A session is started from the team's players only when
	 * FiTState has none, so pending changes from an earlier screen carry over; rows are then built
	 * and the validation result is applied to the views.
	 */
	private void updateUITransfers() {

		Team team = TeamManager.getInstance().getCurrentUserTeam();
		transfersThisGameWeek = team.transferCredits;
		if (transfersThisGameWeek != -1) {
			teamTransfersCred.setText(String.valueOf(transfersThisGameWeek));
		}

		transfersUsedThisGameWeek = team.transfersUsed;
		if (transfersUsedThisGameWeek != -1) {
			teamTransfersUsed.setText(String.valueOf(transfersUsedThisGameWeek));
		}

		if (FiTState.getInstance().getTransferSession() == null) {
			FiTState.getInstance().startTransfer(TeamManager.getInstance().getCurrentUserTeam().players);
		}

		// Each pair is a player and whether it is being sold; a HashSet has no fixed order, so row
		// order follows its iteration.
		HashSet<Pair<Player,Boolean>> playerIds = FiTState.getInstance().getTransferSession().getCurrentTransferPlayer();
		for (Pair<Player, Boolean> id : playerIds) {
			players.add(new PlayerTransfer(id.first, id.second));
		}

		adapter = new TransfersAdapter(this, players);
		this.setListAdapter(adapter);
		this.getListView().setOnItemLongClickListener(longClick);

		// Only SUCCESS can set isTransferValid to true; every other case leaves it at its initial
		// false.
		transfer = FiTState.getInstance().getTransferSession().validateTransfer();
		switch (transfer) {
		case SUCCESS:

			// Worked example: credits 2, used 0 and a non-empty session give used 1 and credits 1,
			// so the set is valid; credits 0 become -1, the counter turns red and confirm is
			// blocked. With an empty session the counters are only redisplayed.
			if (transfersThisGameWeek != -1) {
				if (playerIds.size() > 0) {
					transfersUsedThisGameWeek++;
					transfersThisGameWeek--;
				}
				String value = String.valueOf(transfersThisGameWeek);
				teamTransfersCred.setText(value);

				teamTransfersUsed.setText(String.valueOf(transfersUsedThisGameWeek));

				if (transfersThisGameWeek >= 0) {
					this.isTransferValid = true;
					transferBudge.setTextColor(Color.WHITE);
					transferStatus.setTextColor(Color.GREEN);
					transferStatus.setText(getString(R.string.text_transfers_these_transfers_are_valid));
				} else if (transfersThisGameWeek < 0) {
					teamTransfersCred.setTextColor(Color.RED);
					transferStatus.setTextColor(Color.RED);
					transferStatus.setText(getString(R.string.text_transfers_you_do_not_have_transfers));

					this.isTransferValid = false;
				}
			} else {
				// Credits of -1 accept the set without counting a transfer.
				this.isTransferValid = true;
				transferBudge.setTextColor(Color.WHITE);
				transferStatus.setTextColor(Color.GREEN);
				transferStatus.setText(getString(R.string.text_transfers_these_transfers_are_valid));
			}
			break;
		case WRONG_PLAYER_NUMBER:
			transferStatus.setTextColor(Color.RED);
			transferStatus.setText(getString(R.string.text_transfers_you_need_buy_or_sell));
			break;
		case INVALID_TEAM:
			transferStatus.setTextColor(Color.RED);
			transferStatus.setText(getString(R.string.text_transfers_these_changes_result));
			break;
		// Only this case also turns the budget red; the budget block below resets it to white
		// unless the remaining value is negative.
		case NOT_ENOUGH_MONEY:
			transferStatus.setTextColor(Color.RED);
			transferBudge.setTextColor(Color.RED);
			transferStatus.setText(getString(R.string.text_transfers_you_do_not_have_enough_money));
			break;
		case INVALID_SAME_CLUB:
			transferStatus.setTextColor(Color.RED);
			transferStatus.setText(getString(R.string.text_transfers_same_club));
			break;

		}
		
		// The stored budget is divided by 1000 in all, so 12300 is shown as 12.3. Negative
		// values take the else branch, which puts the minus sign in front of the prefix
		// and prints the magnitude.
		float val = FiTState.getInstance().getPickITeamData().getBudget() / 100 / 10f;
		// The white set here overrides any red from the switch, so the budget text stays red only
		// when the value itself is negative.
		if (val >= 0f) {
			transferBudge.setTextColor(Color.WHITE);
			transferBudge.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix) + String.valueOf(val)
					+ getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));
		} else
			transferBudge.setText(
					"-" + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
					+ String.valueOf(-1* val)
					+ getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

	}

	/**
	 * Asks before removing one pending entry. On OK, the player and the row's isSell flag go to
	 * removePlayerFromTransfer, the rows are rebuilt, and the same validation as in
	 * updateUITransfers is run against the current counter values.
	 */
	public void showDialogDelete(final Player player,final boolean isSell) {
		final Dialog dialogInvalid = new Dialog(TransfersActivity.this, R.style.NewDialog);
		View view1 = LayoutInflater.from(TransfersActivity.this).inflate(R.layout.dialog_general_ok_cancel, null);
		TextView textDialogInfo = (TextView) view1.findViewById(R.id.general_dialog_text);
		// The player's surname is inserted into the localized prompt through String.format.
		String text = String.format(getString(R.string.dialog_transfers_remove_player), player.surname);
		textDialogInfo.setText(text);
		Button okButton = (Button) view1.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FiTState.getInstance().getTransferSession().removePlayerFromTransfer(player, isSell );
				// Cleared and refilled in place because the adapter holds this same list.
				players.clear();
				final HashSet<Pair<Player,Boolean>> playerIds = FiTState.getInstance().getTransferSession().getCurrentTransferPlayer();
				for (Pair<Player, Boolean> id : playerIds) {
					players.add(new PlayerTransfer(id.first, id.second));
				}
				adapter.notifyDataSetChanged();
				dialogInvalid.dismiss();
				
				transfer = FiTState.getInstance().getTransferSession().validateTransfer();
				switch (transfer) {
				case SUCCESS:

					// Same counting as updateUITransfers, applied to the counters as they stand
					// after earlier removals.
					if (transfersThisGameWeek != -1) {
						if (playerIds.size() > 0) {
							transfersUsedThisGameWeek++;
							transfersThisGameWeek--;
						}
						String value = String.valueOf(transfersThisGameWeek);
						teamTransfersCred.setText(value);

						teamTransfersUsed.setText(String.valueOf(transfersUsedThisGameWeek));

						if (transfersThisGameWeek >= 0) {
							isTransferValid = true;
							transferBudge.setTextColor(Color.WHITE);
							transferStatus.setTextColor(Color.GREEN);
							transferStatus.setText(getString(R.string.text_transfers_these_transfers_are_valid));
						} else if (transfersThisGameWeek < 0) {
							teamTransfersCred.setTextColor(Color.RED);
							transferStatus.setTextColor(Color.RED);
							transferStatus.setText(getString(R.string.text_transfers_you_do_not_have_transfers));

							isTransferValid = false;
						}
					} else {
						isTransferValid = true;
						transferBudge.setTextColor(Color.WHITE);
						transferStatus.setTextColor(Color.GREEN);
						transferStatus.setText(getString(R.string.text_transfers_these_transfers_are_valid));
					}
					break;
				case WRONG_PLAYER_NUMBER:
					transferStatus.setTextColor(Color.RED);
					transferStatus.setText(getString(R.string.text_transfers_you_need_buy_or_sell));
					// give back the transfer counted while the set was valid
					if (isTransferValid)
						if (transfersThisGameWeek != -1) {
							teamTransfersCred.setText(String.valueOf(++transfersThisGameWeek));
							teamTransfersUsed.setText(String.valueOf(--transfersUsedThisGameWeek));
						}
					// Cleared so confirm refuses the set until a later removal validates it again.
					isTransferValid = false;
					break;
				// The remaining failure cases repeat the give-back and reset of
				// WRONG_PLAYER_NUMBER; INVALID_SAME_CLUB here also turns the budget red.
				case INVALID_TEAM:
					transferStatus.setTextColor(Color.RED);
					transferStatus.setText(getString(R.string.text_transfers_these_changes_result));
					if (isTransferValid)
						if (transfersThisGameWeek != -1) {
							teamTransfersCred.setText(String.valueOf(++transfersThisGameWeek));
							teamTransfersUsed.setText(String.valueOf(--transfersUsedThisGameWeek));
						}
					isTransferValid = false;
					break;
				case NOT_ENOUGH_MONEY:
					transferStatus.setTextColor(Color.RED);
					transferBudge.setTextColor(Color.RED);
					transferStatus.setText(getString(R.string.text_transfers_you_do_not_have_enough_money));
					if (isTransferValid)
						if (transfersThisGameWeek != -1) {
							teamTransfersCred.setText(String.valueOf(++transfersThisGameWeek));
							teamTransfersUsed.setText(String.valueOf(--transfersUsedThisGameWeek));
						}
					isTransferValid = false;
					break;
				case INVALID_SAME_CLUB:
					transferStatus.setTextColor(Color.RED);
					transferBudge.setTextColor(Color.RED);
					transferStatus.setText(getString(R.string.text_transfers_same_club));
					if (isTransferValid)
						if (transfersThisGameWeek != -1) {
							teamTransfersCred.setText(String.valueOf(++transfersThisGameWeek));
							teamTransfersUsed.setText(String.valueOf(--transfersUsedThisGameWeek));
						}
					isTransferValid = false;
					break;
				}
				
				// Unlike the block in updateUITransfers, a negative value is printed with its own
				// minus sign after the prefix; for example, a budget of -2500 shows -2.5. The
				// colour is reset to white only for zero or more, so red from the switch stays on
				// a negative budget.
				float val = FiTState.getInstance().getPickITeamData().getBudget() / 100 / 10f;
				if (val >= 0f)
				{
					transferBudge.setTextColor(Color.WHITE);	
				}
				transferBudge.setText( getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
				+ String.valueOf(val)
				+ getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

			}
		});

		Button cancelButton = (Button) view1.findViewById(R.id.btn_dialog_alertbox_base_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});

		// Back or an outside tap closes the dialog like Cancel, leaving the session untouched.
		dialogInvalid.setContentView(view1);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();

	}

	
	/**
	 * Offers an emergency transfer only when the team allows buying transfers; the answer arrives
	 * in onDialogOk, which starts AddEmergencyTransferAsyncTask.
	 */
	public void onEmergencyTransfersClick(View v) {
		Team team = TeamManager.getInstance().getCurrentUserTeam();
		if (team.canBuyTransfers) {
			mQueryDialog = Utils.showQueryDialog(this, getResources().getString(R.string.emerg_trans_query));
			isEmergTrQuery = true;
		} else {
			this.showDialog(getString(R.string.dialog_emergency_transfer_error));
		}
	}

	public void onTransferDeadlineClick(View v) {
		Dialog transferDeadlineDialog = new TransferDeadlineDialog(this);
		transferDeadlineDialog.show();
	}
	
	/**
	 * Request codes checked in onActivityResult; gotToStore starts the store under ADD_CREDITS.
	 */
	private static final int RESULT_PAYMENT = 1;
	private static final int ADD_CREDITS = 2;

	/**
	 * Only RESULT_OK returns are handled. For RESULT_PAYMENT, the responseCode extra is used as an
	 * index into Consts.ResponseCode.values(), so the sender must use the same ordering; a
	 * successful payment starts the emergency-transfer request, and each failure code shows its
	 * own message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {
			
			if (requestCode == RESULT_PAYMENT && data != null) {
				int responseCodeId = data.getIntExtra("responseCode", 7);
				Consts.ResponseCode responseCode = Consts.ResponseCode.values()[responseCodeId];
				switch (responseCode) {
				case RESULT_OK:
					AddEmergencyTransferAsyncTask addEmergencyTransferTask = new AddEmergencyTransferAsyncTask();
					addEmergencyTransferTask.execute();
					break;
				case RESULT_USER_CANCELED:
					showDialog(getResources().getString(R.string.result_user_canceled));
					break;
				case RESULT_SERVICE_UNAVAILABLE:
					showDialog(getResources().getString(R.string.result_service_unavailable));
					break;
				case RESULT_BILLING_UNAVAILABLE:
					showDialog(getResources().getString(R.string.result_billing_unavailable));
					break;
				case RESULT_ITEM_UNAVAILABLE:
					showDialog(getResources().getString(R.string.result_item_unavailable));
					break;
				case RESULT_DEVELOPER_ERROR:
					showDialog(getResources().getString(R.string.result_developer_error));
					break;
				case RESULT_ERROR:
					showDialog(getResources().getString(R.string.result_error));
					break;
				default:
					break;
				}
			}
			
			// Returning from the store only writes a log line; the credits on screen are not
			// reloaded here.
			if(requestCode == ADD_CREDITS){
				Log.d(TAG, "returned from store");
			}
		}
	}

	/**
	 * finish does not stop this method, so the player list still starts. The FiTState transfer
	 * session stays open because only the exit paths end it.
	 */
	public void onTransfersBuyAPlayerClick(View v) {
		this.finish();
		Intent intent = new Intent(this, PlayerListActivity.class);
		intent.putExtra("SHOULD_CONTAIN_REVIEW_BUTTON_KEY", true);
		startActivity(intent);
	}

	/**
	 * Same hand-off to the team summary screen, also leaving the session open.
	 */
	public void onTransfersShellAPlayerClick(View v) {
		this.finish();
		startActivity(new Intent(this, ITeamSummaryPlayersTransfersActivity.class));
	}

	/**
	 * Posts the pending set only when the last validation allowed it and there is at least one
	 * entry. Rows with isSell true go into the first list and the rest into the second, and the
	 * task passes them to addUserTeamTransfers in that order.
	 */
	public void confirm(View v) {
		if (!isTransferValid || players.size() == 0)
			return;
		
		PlayersListJSONStringer playersListJSONStringerIn = new PlayersListJSONStringer();
		PlayersListJSONStringer playersListJSONStringerOut = new PlayersListJSONStringer();
		for (PlayerTransfer playerTransfer : players) {
			if ( playerTransfer.isSell)
				playersListJSONStringerIn.addPlayer(playerTransfer.player);
			else
				playersListJSONStringerOut.addPlayer(playerTransfer.player);
		}

		AddUserTeamTransfersAsyncTask addUserTeamTransfersAsyncTask = new AddUserTeamTransfersAsyncTask();
		addUserTeamTransfersAsyncTask.execute(playersListJSONStringerIn, playersListJSONStringerOut);
	}

	/**
	 * Back is redirected to a confirmation dialog instead of finishing at once.
	 */
	@Override
	public void onBackPressed() {
		showDialogExit();
	};

	/**
	 * Confirming the exit discards the pending transfers: it returns to the team summary, ends
	 * both the transfer session and the pick-team data in FiTState, and clears
	 * IS_ACTIVITY_FROM_COMPETITION.
	 */
	public void showDialogExit() {
		final Dialog dialogInvalid = new Dialog(TransfersActivity.this, R.style.NewDialog);
		View view1 = LayoutInflater.from(TransfersActivity.this).inflate(R.layout.dialog_general_ok_cancel, null);
		TextView textDialogInfo = (TextView) view1.findViewById(R.id.general_dialog_text);
		textDialogInfo.setText("Exit from Transfers?");
		Button okButton = (Button) view1.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogInvalid.dismiss();
				
				TransfersActivity.this.finish();
				Log.i("TransfersActivity", "showDialogExit(): onClick");
				TransfersActivity.this.startActivity(new Intent(TransfersActivity.this, ITeamSummaryPlayersTransfersActivity.class));
				FiTState.getInstance().endTransferSession();
				FiTState.getInstance().endPickITeam();
				FiTState.IS_ACTIVITY_FROM_COMPETITION = false;

			}
		});

		Button cancelButton = (Button) view1.findViewById(R.id.btn_dialog_alertbox_base_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});

		dialogInvalid.setContentView(view1);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}

	/**
	 * Result dialog after posting transfers. flag is the server's isOperationSuccess, so only a
	 * successful post leaves the screen and ends the session; a failure keeps the pending set so
	 * it can be changed.
	 */
	public void showDialog(String text, final boolean flag) {
		final Dialog dialogInvalid = new Dialog(TransfersActivity.this, R.style.NewDialog);
		View view1 = LayoutInflater.from(TransfersActivity.this).inflate(R.layout.dialog_general, null);
		TextView textDialogInfo = (TextView) view1.findViewById(R.id.general_dialog_text);
		textDialogInfo.setText(text);
		Button okButton = (Button) view1.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogInvalid.dismiss();
				if (flag) {
					TransfersActivity.this.finish();
					TransfersActivity.this.startActivity(new Intent(TransfersActivity.this, ITeamSummaryPlayersTransfersActivity.class));
					FiTState.getInstance().endTransferSession();
					FiTState.getInstance().endPickITeam();
				}
			}
		});
		
		dialogInvalid.setContentView(view1);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}
	
	/**
	 * One-button message dialog for errors and server texts; both overloads take a String, so they
	 * do not resolve to Activity.showDialog(int).
	 */
	public void showDialog(String text) {
		final Dialog dialogInvalid = new Dialog(TransfersActivity.this, R.style.NewDialog);
		View view1 = LayoutInflater.from(TransfersActivity.this).inflate(R.layout.dialog_general, null);
		TextView textDialogInfo = (TextView) view1.findViewById(R.id.general_dialog_text);
		textDialogInfo.setText(text);
		Button okButton = (Button) view1.findViewById(R.id.btn_dialog_alertbox_base_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});		
		dialogInvalid.setContentView(view1);
		dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}

	/**
	 * Called from onDialogOk once the emergency-transfer query is accepted.
	 */
	private void addEmergencyTransfer() {
		AddEmergencyTransferAsyncTask addEmergencyTransferTask = new AddEmergencyTransferAsyncTask();
		addEmergencyTransferTask.execute();
	}

	/**
	 * Loads the current user's team before the list is built; err carries the outcome from the
	 * background thread to onPostExecute.
	 */
	private class GetCurrentTeamPlayersAsyncTask extends AsyncTask<Void, Void, Void> {

		ClientError err;
		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {

			dialogLoading = new Dialog(TransfersActivity.this, R.style.NewDialog);
			View view = LayoutInflater.from(TransfersActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(view);
			dialogLoading.setCancelable(true);
			// Cancelling the loading dialog abandons the screen, because nothing can be shown
			// without the team.
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					getCurrentTeamTask.cancel(false);
					TransfersActivity.this.finish();
				}
			});
			dialogLoading.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ClientOperation.getInstance().getCurrentUserTeam();
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption exeption) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce responce) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return null;
		}

		/**
		 * Runs instead of onPostExecute after cancel, so the loading dialog is still closed.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialogLoading.dismiss();
		}
		
		/**
		 * Only NO_ERROR builds the list. A connection error shows a message, and a wrong server
		 * response just closes the dialog, leaving the screen empty. The final dismiss covers
		 * every case.
		 */
		protected void onPostExecute(Void result) {
			switch (err) {
			case NO_ERROR:
				Log.i("TransfersActivity", "GetCurrentTeamPlayersAsyncTask(): onPostExecute");
				updateUITransfers();
				break;
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null)
					dialogLoading.dismiss();
				break;
			case NO_CONNECTION:
			case WRONG_SERVER_RESPONCE:
			default:
				break;
			}
			dialogLoading.dismiss();
		};
	}

	/**
	 * Posts the two player lists; the loading dialog cannot be cancelled, so the user waits for
	 * the server's reply.
	 */
	private class AddUserTeamTransfersAsyncTask extends AsyncTask<PlayersListJSONStringer, Object, SimpleResponse> {
		ClientError err;
		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(TransfersActivity.this, R.style.NewDialog);
			View view = LayoutInflater.from(TransfersActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(view);
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(PlayersListJSONStringer... jsonStringer) {
			SimpleResponse response = null;
			// Connectivity is checked first so an offline device gets NO_CONNECTION without making
			// a request.
			boolean connected = Utils.isConnectedToNetwork(TransfersActivity.this);
			if (connected) {
				try {
					response = ClientOperation.getInstance().addUserTeamTransfers(jsonStringer[0], jsonStringer[1]);
					err = ClientError.NO_ERROR;
				} catch (FiTConnectionExeption exeption) {
					err = ClientError.CONNECTION_ERROR;
				} catch (FiTWrongServerResponce responce) {
					err = ClientError.WRONG_SERVER_RESPONCE;
				}
			} else {
				response = null;
				err = ClientError.NO_CONNECTION;
			}
			return response;
		}

		/**
		 * On NO_ERROR, result is the server's reply; its description and success flag drive the
		 * result dialog.
		 */
		protected void onPostExecute(SimpleResponse result) {
			switch (err) {
			case NO_ERROR:
				showDialog(result.description, result.isOperationSuccess);
				break;
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null)
					dialogLoading.dismiss();
				break;
			case NO_CONNECTION:
				showDialog(getString(R.string.dialog_internet_noconnection_error_message));
				break;
			case WRONG_SERVER_RESPONCE:
			default:
				break;
			}
			dialogLoading.dismiss();
		};
	}
	
	/**
	 * Buys one extra transfer, then reloads the team so the new credit count can be shown.
	 */
	private class AddEmergencyTransferAsyncTask extends AsyncTask<String, Object, SimpleResponse> {
		ClientError err;

		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(TransfersActivity.this, R.style.NewDialog);
			View view = LayoutInflater.from(TransfersActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(view);
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}

		@Override
		protected SimpleResponse doInBackground(String... params) {
			SimpleResponse response = null;
			
			boolean connected = Utils.isConnectedToNetwork(TransfersActivity.this);
			if (connected) {
				try {
					response = ClientOperation.getInstance().addEmergencyTransfer();
					
					try {
						// Waits 1400 ms before reloading the team; an interrupt only prints the
						// trace and the reload still runs.
						Thread.sleep(1400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					ClientOperation.getInstance().getCurrentUserTeam();
					
					err = ClientError.NO_ERROR;
				} catch (FiTConnectionExeption exeption) {
					err = ClientError.CONNECTION_ERROR;
				} catch (FiTWrongServerResponce responce) {
					err = ClientError.WRONG_SERVER_RESPONCE;
				}
			} else {
				response = null;
				err = ClientError.NO_CONNECTION;
			}
			return response;
		}

		/**
		 * E_NOT_ENOUGH_CREDITS becomes a store query through mQueryDialog with isStoreQuery set;
		 * any other code shows the server's description. In both cases the credit counter is
		 * refreshed from the reloaded team.
		 */
		protected void onPostExecute(SimpleResponse result) {
			switch (err) {
			case NO_ERROR:
				ServerResponseCode responseCode = result.responseCode;
				if (responseCode == ServerResponseCode.E_NOT_ENOUGH_CREDITS) {
					Log.d(TAG, "no error");
					mQueryDialog = Utils.showQueryDialog((Activity) context, getResources().getString(R.string.store_query_for_emerg_transf));
					isStoreQuery = true;
				} else {
					showDialog(result.description);
				}
				
				Team team = TeamManager.getInstance().getCurrentUserTeam();
				transfersThisGameWeek = team.transferCredits;
				teamTransfersCred.setText(String.valueOf(transfersThisGameWeek));		
				
				break;
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null)
					dialogLoading.dismiss();
				break;
			case NO_CONNECTION:
				showDialog(getString(R.string.dialog_internet_noconnection_error_message));
				break;
			case WRONG_SERVER_RESPONCE:
			default:
				break;
			}
			dialogLoading.dismiss();
		};
	}

	/**
	 * Dismisses whichever query dialog is current without starting anything.
	 */
	public void onDialogCancel(View v) {
		mQueryDialog.dismiss();
	}

	/**
	 * Each flag is cleared before acting, so a later OK does not repeat the step. Accepting the
	 * emergency query starts the task, whose reply may open the store query, and OK on that query
	 * opens the store.
	 */
	public void onDialogOk(View v) {
		mQueryDialog.dismiss();
		if (isEmergTrQuery) {
			isEmergTrQuery = false;
			addEmergencyTransfer();
		}
		if (isStoreQuery) {
			isStoreQuery = false;
			gotToStore();					
		}
	}
	
	/**
	 * Opens the credit store for a result under ADD_CREDITS, which onActivityResult only logs.
	 */
	private void gotToStore() {
		Intent i = new Intent(this, StoreCreditsActivity.class);
		i.setAction("AddCredits");
		startActivityForResult(i, ADD_CREDITS);		
	}

}

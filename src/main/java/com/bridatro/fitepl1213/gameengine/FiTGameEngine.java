/*
 * Keeps one shared fantasy-football game state: the active user team JSON from LoadManager, the
 * list of pending scheduled transfers, and an in-progress team selection. The constructor
 * registers a local broadcast receiver for LoadManager results and parses any team data it can get
 * at once. Each team payload replaces currentTeam and, while no transfer is being edited, rebuilds
 * pendingTransfers from the team's uncompleted "subs". UI code either builds a new team
 * (startPickingNewTeam, buyPlayer/sellPlayer on teamSelection, endPickingNewTeam) or edits the
 * transfer at index activeTransfer. validateCurrentTransfers then replays the pending transfers
 * date by date over the roster.
 */
package com.bridatro.fitepl1213.gameengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.PlayerListActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.ScheduledTransfersActivity;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TransferModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the object through getInstance, which stores the Context before the private constructor
 * runs; the constructor needs mContext for LocalBroadcastManager.
 */
public class FiTGameEngine {
    /**
     * Chooses what happens after a transfer is added: ETransfersView opens
     * ScheduledTransfersActivity, EPlayersView opens PlayerListActivity with team ids, and any
     * other value broadcasts the transfer-added event.
     */
    public enum GameEngineViews{
        ETransfersView,
        EPlayersView,
        ENoView
    }
    /**
     * Results of validateCurrentTransfers, checked in this order: incomplete transfers, then
     * credits, then per date EDuplicatePlayers from addTransferToTeam and the bank, size,
     * formation and same-club checks from validatePlayers.
     */
    public enum TransfersState{
        EValid,
        ENot11Players,
        EOverBudget,
        ENotEnoughCredits,
        EInvalidFormation,
        EInvalidFromSameTeam,
        EIncompleteTransfers,
        EDuplicatePlayers
    }
    /**
     * Returned by purchaseStateForPlayer so the UI knows whether a player can be bought, sold, or
     * neither.
     */
    public enum PurchaseState{
        EBuyPlayer,
        ESellPlayer,
        ENoOption
    }
    /**
     * EFree when getTransferCredits is above zero, EOut otherwise.
     */
    public enum TransferCreditsState{
        EFree,
        EOut
    }
    /**
     * Action of every local broadcast this class sends; the "event" extra carries one of the kGE
     * strings below.
     */
    public static final String kGameEngineEvent = "gamengineevent";
    /**
     * Registered once, in the constructor, for LoadManager's "loadmanagerloadeddata" broadcasts.
     */
    private BroadcastReceiver mMessageReceiver;

    private static String kGEPlayerBought = "geplayerbought";
    private static String kGEPlayerSold = "geplayersold";
    private static String kGETransferAdded = "getransferadded";
    /**
     * Time given to a new transfer when startNewTransfer receives a null time.
     */
    public static String kDefaultTime = "0000-00-00 00:00:00";
    /**
     * Marks activeTransfer as "no transfer being edited"; configureTransfers rebuilds
     * pendingTransfers only while activeTransfer holds this value.
     */
    private static final int kInvalid = -1;

    /**
     * Static and overwritten on every getInstance call, so alerts, broadcasts and started
     * activities use the most recent caller's Context.
     */
    private static Context mContext = null;
    private static FiTGameEngine instance = null;
    /**
     * True between startPickingNewTeam and endPickingNewTeam; it switches buyPlayer, sellPlayer,
     * purchaseStateForPlayer and the budget methods from transfer mode to selection mode.
     */
    public boolean isSelectingTeam;
    public boolean isPreSeason;
    /**
     * Index into pendingTransfers of the transfer being edited, or kInvalid; because sorting
     * reorders the list, code that adds a transfer recomputes it with indexOf after
     * sortPendingTransfers.
     */
    public int activeTransfer;
    /**
     * Starting amount for team selection: 75, or the team's "value" when picking starts with
     * existing players; remainingTeamBuildingBudget subtracts the selection from it.
     */
    public float budget;
    /**
     * 75 minus the values in teamSelection, set by updateTeamBudget and reset to 75 when
     * endPickingNewTeam discards the selection.
     */
    public float teamBuildingBudget;
    /**
     * Last parsed team payload; keys read here include userteamid, preseason, players, subs, bank,
     * value, maxtransfers and transfercredits.
     */
    public JSONObject currentTeam;
    /**
     * Parallel to transferPlayers: the entry at a player's index is "buy" or "sell", read by
     * isPlayerBeingSold and isPlayerBeingBought.
     */
    public ArrayList<String>transferStates;
    public ArrayList<PlayerModel>transferPlayers;
    /**
     * Kept sorted by date through sortPendingTransfers; every entry counts against
     * getTransferCredits.
     */
    public ArrayList<TransferModel>pendingTransfers;
    public ArrayList<PlayerModel>teamSelection;
    /**
     * Transfer waiting on an extra credit purchase; handleTransfersBought adds it to
     * pendingTransfers on success, and transfersCommited clears it.
     */
    public TransferModel tempTransfer = null;

    /**
     * Active-team URL for the session, the same form the receiver compares incoming URLs against.
     */
    private String requestUrl;

    private static String kBuy = "buy";
    private static String kSell = "sell";

    /**
     * Working bank during validateCurrentTransfers: it starts at the team's "bank", rises by each
     * sold player's value and falls by each bought player's value in addTransferToTeam, and
     * validatePlayers checks it at each date boundary.
     */
    private float runningBank;

    private static final String TAG = FiTGameEngine.class.getCanonicalName();

    private FiTGameEngine() {
        // Dismisses the loading view on every LoadManager broadcast but parses only data for the
        // active-team URL; the URL is rebuilt per broadcast so it follows the current session id.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LoadingView.dismissLoading();
                String url = intent.getStringExtra("url");
                String requiredUrl = String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID());
                if (url.equals(requiredUrl)) {
                    String data = intent.getStringExtra("data");
                    if (data != null){
                        try {
                            teamDataReceived(data);
                        } catch (JSONException exception) {
                            Log.v(TAG, "Couldn't parse data: " + exception.getLocalizedMessage());
                            exception.printStackTrace();
                        }
                    }
                }
            }
        };
        currentTeam = new JSONObject();
        pendingTransfers = new ArrayList<TransferModel>();
        teamSelection = new ArrayList<PlayerModel>();

        // Registered before the cached load below, so data that arrives later by broadcast still
        // reaches teamDataReceived.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));

        requestUrl = String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID());
        // When LoadManager returns data here it is parsed at once; data delivered later comes
        // through the receiver instead.
        String teamData = LoadManager.getInstance().dataForURLString(requestUrl, false, 120000);
        if (teamData != null) {
            try {
                teamDataReceived(teamData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // teamSelection is still empty here, so teamBuildingBudget starts at 75.
        updateTeamBudget();
        Log.v(TAG, "GameEngine running!");
    }

    //A Synchronized method prevents threads from interfering with one another when sharing access to the same data.
    public static synchronized FiTGameEngine getInstance(Context context){
        // Set before initInstance because the constructor uses mContext to register the receiver.
        mContext = context;
        if (instance == null)
            initInstance();

        return instance;
    }

    /**
     * Only called from the synchronized getInstance, so the null check and creation cannot run on
     * two threads at once.
     */
    private static void initInstance(){
        if (instance == null )
            instance = new FiTGameEngine();
    }

    /**
     * Parses the payload (a JSONException propagates to the caller, which logs it). A payload with
     * a different userteamid calls transfersCommited first, so activeTransfer becomes kInvalid and
     * the configureTransfers call at the end rebuilds pendingTransfers from the new team's subs
     * instead of keeping transfers edited for the old team.
     */
    private void teamDataReceived(String data) throws JSONException {
        JSONObject jObject = new JSONObject(data);
        if (currentTeam != null) {
            if (!jObject.optString("userteamid").equalsIgnoreCase(currentTeam.optString("userteamid"))) {
                transfersCommited(false);
            }
        }
        currentTeam = jObject;
        isPreSeason = jObject.optBoolean("preseason");
        configureTransfers();
    }

    /**
     * Broadcasts kGameEngineEvent with the message in the "event" extra to receivers registered
     * with LocalBroadcastManager.
     */
    private void notifyObservers(String msg) {
        Intent intent = new Intent(kGameEngineEvent);
        intent.putExtra("event", msg);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Outside selection mode this returns 0. Otherwise it subtracts each selected player's value
     * (parsed with Float.valueOf) from budget and snaps results within 0.01 of zero to 0 to hide
     * float drift; for example 75 minus 40.5 and 34.5 gives 0.0.
     */
    public Float remainingTeamBuildingBudget() {
        Float budget = 0.0f;
        if (isSelectingTeam) {
            budget = this.budget;
            if (teamSelection == null) {
                return budget;
            }
            for (PlayerModel model : teamSelection) {
                budget = budget - Float.valueOf(model.getValue());
            }
            if (budget > -0.01 && budget < 0.01) {
                budget = 0.0f;
            }
        }
        return budget;
    }

    /**
     * Clearing before replacing also empties the old list for anyone still holding a reference to
     * it.
     */
    public void selectedTeamActivated() {
        teamSelection.clear();
        teamSelection = new ArrayList<PlayerModel>();
    }

    /**
     * Serialises pendingTransfers in their sorted order as a JSON array of {time, in, out} objects
     * holding player ids, such as [{"time":"t","in":"101","out":"202"}]; putOpt leaves out a key
     * whose value is null.
     */
    public String getFormattedTransfers() {
        JSONArray transfersArray = new JSONArray();
        for (TransferModel transfer : pendingTransfers) {
            JSONObject jsonTransfer = new JSONObject();
            try {
                jsonTransfer.putOpt("time", transfer.getTime());
                jsonTransfer.putOpt("in", transfer.getIn().getPlayerId());
                jsonTransfer.putOpt("out", transfer.getOut().getPlayerId());
                transfersArray.put(jsonTransfer);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v(TAG, e.getLocalizedMessage());
            }

        }
        return transfersArray.toString();
    }

    /**
     * Adds a transfer only while canAddTransfer reports EFree; otherwise it shows the
     * all-transfers-used alert. The new transfer gets a time (kDefaultTime if null), optional
     * players and team ids as strings, then is inserted, sorted and made active before navigating
     * according to nextView.
     */
    public void startNewTransfer(String time, PlayerModel playerIn, PlayerModel playerOut, JSONArray teamIds, GameEngineViews nextView) {
        // Starts as EOut so a JSONException from canAddTransfer means no transfer is added.
        TransferCreditsState transferState = TransferCreditsState.EOut;
        try {
            transferState = canAddTransfer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (transferState == TransferCreditsState.EFree) {
            TransferModel transfer = new TransferModel(null, null, null, null, false, null);
            if (time == null) {
                time = kDefaultTime;
            }
            transfer.setTime(time);
            if (playerIn != null) {
                transfer.setIn(playerIn);
            }
            if (playerOut != null) {
                transfer.setOut(playerOut);
            }
            if (teamIds != null) {
                ArrayList<String> newIds = new ArrayList<String>();
                for (int i=0; i<teamIds.length(); i++) {
                    newIds.add(teamIds.optString(i));
                }
                transfer.setTeamids(newIds);
            }
            transfer.setNextview(nextView);

            pendingTransfers.add(transfer);
            sortPendingTransfers();
            // Looked up after sorting because sortPendingTransfers may have moved the new
            // transfer.
            activeTransfer = pendingTransfers.indexOf(transfer);
            if (nextView == GameEngineViews.ETransfersView) {
                Intent transfersIntent = new Intent(mContext, ScheduledTransfersActivity.class);
                // CLEAR_TOP brings an existing ScheduledTransfersActivity forward and finishes the
                // activities above it.
                transfersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                transfersIntent.putExtra("hideHome", true);
                mContext.startActivity(transfersIntent);
            } else if (nextView == GameEngineViews.EPlayersView) {
                // This branch reads teamIds directly, so callers choosing EPlayersView pass a
                // non-null array.
                ArrayList<String> idsList = new ArrayList<String>();
                for (int i=0; i<teamIds.length(); i++) {
                    idsList.add(teamIds.optString(i));
                }
                Intent intent = new Intent(mContext, PlayerListActivity.class);
                intent.putExtra("fromTransfers", true);
                intent.putExtra("teamids", idsList);
                mContext.startActivity(intent);
            } else {
                notifyObservers(kGETransferAdded);
            }
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.alltransfersusedforthecurrentgameweek));
        }
    }

    /**
     * With a data connection, posts the session id to the emergency-transfer URL under a loading
     * view; a success body is parsed to JSON (null if it fails to parse) and a failure passes
     * null, both ending in handleTransfersBought. Offline it only shows an alert.
     */
    private void buyTransferCredit() {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, false);
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            RequestManager.post(FiTConfig.g_emergencytransfer_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    LoadingView.dismissLoading();
                    // new String(bytes) decodes with the platform default charset.
                    String response = new String(bytes);
                    JSONObject respObject = null;
                    try {
                        respObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.v(TAG, e.getLocalizedMessage());
                    }
                    handleTransfersBought(respObject);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    LoadingView.dismissLoading();
                    handleTransfersBought(null);
                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * A responsecode of 0 counts as success (optInt also gives 0 when the key is absent): the
     * description is shown, manager and active-team data are reloaded through LoadManager, and
     * tempTransfer is added and made active just as in startNewTransfer. Other codes show the
     * server's description; a null response shows a generic failure.
     */
    private void handleTransfersBought(JSONObject resp) {
        if (resp != null) {
            if (resp.optInt("responsecode") == 0) {
                Utils.simpleAlert(mContext, resp.optString("description"));
                String manDataUrl = String.format(FiTConfig.g_getmanager_url, SessionManager.getInstance().getDefaultSessionID(), "");
                LoadManager.getInstance().dataForURLString(manDataUrl, true, 0);
                String requestUrl = String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID());
                LoadManager.getInstance().dataForURLString(requestUrl, true, 0);

                // tempTransfer must be set before the credit purchase starts; setting
                // activeTransfer below also stops the reloaded team data from wiping
                // pendingTransfers in configureTransfers.
                pendingTransfers.add(tempTransfer);
                sortPendingTransfers();
                activeTransfer = pendingTransfers.indexOf(tempTransfer);
                GameEngineViews nextView = tempTransfer.getNextview();
                if (nextView == GameEngineViews.ETransfersView) {
                    Intent transfersIntent = new Intent(mContext, ScheduledTransfersActivity.class);
                    transfersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    transfersIntent.putExtra("hideHome", true);
                    mContext.startActivity(transfersIntent);
                } else if (nextView == GameEngineViews.EPlayersView) {
                    Intent intent = new Intent(mContext, PlayerListActivity.class);
                    intent.putExtra("fromTransfers", true);
                    intent.putExtra("teamids", tempTransfer.getTeamids());
                    mContext.startActivity(intent);
                }  else {
                    notifyObservers(kGETransferAdded);
                }

            } else {
                Utils.simpleAlert(mContext, resp.optString("description"));
            }
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoaddadditionaltransfer));
        }
    }

    /**
     * Does nothing if selection is already running. Budget defaults to 75; a null list returns
     * early and an empty list leaves teamSelection as it is, while a non-empty list sets budget to
     * the team's "value" and copies the players into a fresh list.
     */
    public void startPickingNewTeam(ArrayList<PlayerModel>selectedPlayers) {
        if (!isSelectingTeam) {
            isSelectingTeam = true;
            budget = 75.0f;
            if (selectedPlayers == null) {
                return;
            }
            if (selectedPlayers.size() > 0) {
                budget = Float.valueOf(currentTeam.optString("value", "0.0"));
                teamSelection = new ArrayList<PlayerModel>();
                teamSelection.addAll(selectedPlayers);
            }
        }
    }

    /**
     * keepSelection false empties teamSelection and resets teamBuildingBudget to 75; selection
     * mode ends either way.
     */
    public void endPickingNewTeam(boolean keepSelection) {
        if (!keepSelection) {
            teamSelection.clear();
            teamBuildingBudget = 75.0f;
        }
        isSelectingTeam = false;
    }

    /**
     * In selection mode a selected player can be sold and any other bought. Otherwise it starts
     * from the team roster (sell if present, buy if not), then replays transfers up to the active
     * date: a player brought in gets ENoOption if that transfer has the active time and
     * ESellPlayer if earlier. For example, a player bought at t1 with the active transfer at t2
     * can be sold; later matches override earlier ones.
     */
    public PurchaseState purchaseStateForPlayer(PlayerModel player) {
        if (isSelectingTeam) {
            if (playerExistsInArray(teamSelection, player.getPlayerId()) != null) {
                return PurchaseState.ESellPlayer;
            } else {
                return PurchaseState.EBuyPlayer;
            }
        }
        JSONArray teamArray = null;
        ArrayList<PlayerModel>remainingSquad = new ArrayList<PlayerModel>();
        try {
            // get throws when "players" is missing; the catch leaves teamArray null and the method
            // returns ENoOption.
            teamArray = (JSONArray) currentTeam.get("players");
        } catch (JSONException e) {
            Log.v(TAG, "Couldn't get current team players");
            e.printStackTrace();
        }
        if (teamArray == null) {
            return PurchaseState.ENoOption;
        }
        for (int i=0; i<teamArray.length(); i++) {
            try {
                remainingSquad.add(new PlayerModel(teamArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PurchaseState state = PurchaseState.EBuyPlayer;
        if (playerExistsInArray(remainingSquad, player.getPlayerId()) != null) {
            state = PurchaseState.ESellPlayer;
        }

        if (activeTransfer != kInvalid) {
            if (activeTransfer < pendingTransfers.size()) {
                String activeDateString = pendingTransfers.get(activeTransfer).getTime();
                ArrayList<TransferModel>predecessors = transfersPriorToAndIncCurrent();
                for (TransferModel transfer : predecessors) {
                    // Times are compared as strings, ignoring case, not as dates.
                    boolean atActiveTransferTime = transfer.getTime().equalsIgnoreCase(activeDateString);
                    PlayerModel playerIn = transfer.getIn();
                    PlayerModel playerOut = transfer.getOut();
                    if (playerIn != null) {
                        if (player.getPlayerId().equalsIgnoreCase(playerIn.getPlayerId())) {
                            if (atActiveTransferTime) {
                                state = PurchaseState.ENoOption;
                            } else {
                                state = PurchaseState.ESellPlayer;
                            }
                        }
                    } else if (playerOut != null) {
                        if (player.getPlayerId().equalsIgnoreCase(playerOut.getPlayerId())) {
                            if (atActiveTransferTime) {
                                state = PurchaseState.ENoOption;
                            } else {
                                state = PurchaseState.ESellPlayer;
                            }
                        }
                    }
                }
            }
        }

        return state;
    }

    /**
     * Returns the first player whose id matches ignoring case, or null when none does or the list
     * is empty.
     */
    PlayerModel playerExistsInArray(ArrayList<PlayerModel> array, String playerId) {
        for (PlayerModel selectedPlayer : array) {
            if (selectedPlayer.getPlayerId().equalsIgnoreCase(playerId)) {
                return selectedPlayer;
            }
        }
        return null;
    }

    /**
     * In selection mode the player is added only if canAddPlayerToTeamOfType allows it (that
     * method shows the alert on refusal), inserted in position order and broadcast as
     * kGEPlayerBought. In transfer mode, buying the active transfer's out player cancels that
     * sale; any other player becomes its in player. Returns false when neither mode applies.
     */
    public boolean buyPlayer(PlayerModel player) {
        boolean bSuccess = false;
        if (isSelectingTeam) {
            if (canAddPlayerToTeamOfType(player.getPosition()))  {
                addInPositionOrderPlayer(player, teamSelection);
                Intent intent = new Intent(kGameEngineEvent);
                intent.putExtra("event", kGEPlayerBought);
                intent.putExtra("player", player);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                bSuccess = true;
            }
        } else if (activeTransfer != kInvalid && activeTransfer < pendingTransfers.size()){
            String addingId = player.getPlayerId();
            TransferModel transfer = pendingTransfers.get(activeTransfer);
            PlayerModel playerOut = transfer.getOut();
            if ( playerOut != null && playerOut.getPlayerId().equalsIgnoreCase(addingId)) {
                transfer.removeOutPlayer();
                bSuccess = true;
            } else {
                transfer.setIn(player);
                bSuccess = true;
            }
        }
        return bSuccess;
    }

    /**
     * Mirror of buyPlayer: in selection mode the broadcast goes out before removal; in transfer
     * mode selling the active transfer's in player cancels that purchase, otherwise the player
     * becomes its out player.
     */
    public void sellPlayer(PlayerModel player) {
        String playerId = player.getPlayerId();
        if (isSelectingTeam) {
            PlayerModel playerToSell = playerExistsInArray(teamSelection, player.getPlayerId());
            if (playerToSell != null) {
                Intent intent = new Intent(kGameEngineEvent);
                intent.putExtra("event", kGEPlayerSold);
                intent.putExtra("player", player);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                teamSelection.remove(playerToSell);
            }
        } else if (activeTransfer != kInvalid && activeTransfer < pendingTransfers.size()) {
            TransferModel transfer = pendingTransfers.get(activeTransfer);
            if (transfer != null) {
                PlayerModel playerIn = transfer.getIn();
                if (playerIn != null && playerIn.getPlayerId().equalsIgnoreCase(playerId)) {
                    transfer.removeInPlayer();
                } else {
                    transfer.setOut(player);
                }
            }
        }
    }

    /**
     * Uses the first player with a matching id and reports whether its parallel transferStates
     * entry is "sell"; no match gives false.
     */
    public boolean isPlayerBeingSold(PlayerModel player) {
        for (PlayerModel model : transferPlayers) {
            if (model.getPlayerId().equalsIgnoreCase(player.getPlayerId())) {
                return transferStates.get(transferPlayers.indexOf(model)).equalsIgnoreCase(kSell);
            }
        }
        return false;
    }

    /**
     * Same lookup as isPlayerBeingSold, checking for "buy".
     */
    public boolean isPlayerBeingBought(PlayerModel player) {
        for (PlayerModel model : transferPlayers) {
            if (model.getPlayerId().equalsIgnoreCase(player.getPlayerId())) {
                return transferStates.get(transferPlayers.indexOf(model)).equalsIgnoreCase(kBuy);
            }
        }
        return false;
    }

    /**
     * Keeps activeTransfer pointing at the same transfer: deleting it sets kInvalid, and deleting
     * an earlier one shifts it down, so active 3 after deleting index 1 becomes 2. Out-of-range
     * indexes are ignored.
     */
    public void deleteTransferAtIndex(Integer index) {
        if (index < pendingTransfers.size()) {
            pendingTransfers.remove(pendingTransfers.get(index));
            if (activeTransfer == index) {
                activeTransfer = kInvalid;
            } else if (activeTransfer > index) {
                activeTransfer--;
            }
        }
    }

    /**
     * Checks in order: every transfer complete, credits not negative, then a replay of the sorted
     * transfers over the roster with a fresh runningBank. The team is validated only when the time
     * changes and once at the end, so with times A, A, B both A transfers are applied before the
     * first check and states in between are never checked.
     */
    public TransfersState validateCurrentTransfers() {
        for (TransferModel pending : pendingTransfers) {
            if (pending.getTime() == null || pending.getIn() == null || pending.getOut() == null) {
                return TransfersState.EIncompleteTransfers;
            }
        }
        // Negative credits mean more pending transfers than the team has credits for.
        if (getTransferCredits() < 0) {
            return TransfersState.ENotEnoughCredits;
        }

        runningBank = Float.valueOf(currentTeam.optString("bank", "0.0"));

        String activeDateString = null;
        ArrayList<PlayerModel>team = new ArrayList<PlayerModel>();
        JSONArray roster = currentTeam.optJSONArray("players");
        if (roster != null ) {
            for (int i=0; i<roster.length(); i++) {
                team.add(new PlayerModel(roster.optJSONObject(i)));
            }
        }
        for (TransferModel transfer : pendingTransfers) {
            String time = transfer.getTime();
            // On the first transfer activeDateString is null, so this branch runs but skips
            // validation and only records the time.
            if (!time.equalsIgnoreCase(activeDateString)) {
                if (activeDateString != null) {
                    TransfersState state = validatePlayers(team);
                    if (state != TransfersState.EValid) {
                        return state;
                    }
                }
                activeDateString = time;
            }

            // checkBank true makes each applied transfer update runningBank.
            TransfersState state = addTransferToTeam(transfer, team, true);
            if (state != TransfersState.EValid) {
                return state;
            }
        }

        // Covers the last date group; with no pending transfers it validates the bare roster
        // against its bank.
        TransfersState finalState = validatePlayers(team);
        if (finalState != TransfersState.EValid) {
            return finalState;
        }

        return TransfersState.EValid;
    }

    /**
     * Zero in selection mode. Otherwise bank minus in-player values plus out-player values, over
     * transfers up to the active date or over all pending ones; bank 1.5 with out 6.0 and in 7.0
     * gives 0.5. Values within 0.01 of zero snap to 0.
     */
    public float remainingTransferBudget(boolean upTillCurrent) {
        float budget = 0;
        if (!isSelectingTeam) {
            budget = Float.valueOf((float) currentTeam.optDouble("bank"));
            ArrayList<TransferModel> array = null;
            if (upTillCurrent) {
                array = transfersPriorToAndIncCurrent();
            } else {
                array = pendingTransfers;
            }
            if (array != null) {
                for (TransferModel transfer : array) {
                    PlayerModel buying = transfer.getIn();
                    PlayerModel selling = transfer.getOut();
                    if (buying != null) {
                        budget -= Float.valueOf(transfer.getIn().getValue());
                    }
                    if (selling != null) {
                        budget += Float.valueOf(transfer.getOut().getValue());
                    }
                }
            }
            if (budget > -0.01 && budget < 0.01) {
                budget = 0.0f;
            }
        }
        return budget;
    }

    /**
     * Out-of-range indexes are ignored, so this cannot set kInvalid.
     */
    public void setActiveTransfer(int index) {
        if (index >= 0 && index < pendingTransfers.size()) {
            activeTransfer = index;
        }
    }

    /**
     * Drops the active and temporary transfers and reloads pendingTransfers from the current
     * team's uncompleted subs, discarding local edits.
     */
    public void transfersCommited(boolean success) {
        activeTransfer = kInvalid;
        tempTransfer = null;
        try {
            configureTransfers();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * maxtransfers minus completed subs; 3 with one completed sub gives 2.
     */
    public int getMaxAvailabeTransfers() {
        int max = currentTeam.optInt("maxtransfers");
        JSONArray subs = (JSONArray) currentTeam.opt("subs");
        if (subs != null) {
            for (int i=0; i<subs.length(); i++) {
                JSONObject transfer = subs.optJSONObject(i);
                if (transfer.optBoolean("completed")) {
                    max -= 1;
                }
            }
        }
        return max;
    }

    /**
     * Counts the subs marked completed; 0 when there are none.
     */
    public int getUsedTransfers() {
        JSONArray subs = currentTeam.optJSONArray("subs");
        int used = 0;
        if (subs != null) {
            for (int i=0;i<subs.length();i++) {
                JSONObject transfer = subs.optJSONObject(i);
                if (transfer.optBoolean("completed")) {
                    used += 1;
                }
            }
        }
        return used;
    }

    /**
     * Roster with transfers up to the active date applied, without touching runningBank; the
     * result of addTransferToTeam is ignored, so a transfer whose out player is not on the team is
     * skipped entirely. With no active transfer this is just the roster.
     */
    public ArrayList<PlayerModel> teamWithTransfersIncluded() {
        ArrayList<PlayerModel>team = new ArrayList<PlayerModel>();
        if (currentTeam != null) {
            JSONArray roster = currentTeam.optJSONArray("players");
            if (roster != null) {
                for (int i = 0; i < roster.length(); i++) {
                    team.add(new PlayerModel(roster.optJSONObject(i)));
                }
            }
            ArrayList<TransferModel> possibleTransfers = transfersPriorToAndIncCurrent();
            for (TransferModel transfer : possibleTransfers) {
                addTransferToTeam(transfer, team, false);
            }
        }
        return team;
    }

    /**
     * Any positive credit count allows another transfer.
     */
    private TransferCreditsState canAddTransfer() throws JSONException {
        if (getTransferCredits() > 0) {
            return TransferCreditsState.EFree;
        } else {
            return TransferCreditsState.EOut;
        }
    }

    /**
     * Empty when activeTransfer is not a valid index; otherwise every pending transfer dated
     * before or at the active one's date, including the active one, in list order.
     */
    private ArrayList<TransferModel>transfersPriorToAndIncCurrent() {
        ArrayList<TransferModel>found = new ArrayList<TransferModel>();
        if (activeTransfer!= kInvalid && activeTransfer < pendingTransfers.size()) {
            TransferModel currentTransfer = pendingTransfers.get(activeTransfer);
            Date currentTransferDate = currentTransfer.getDateObj();
            for (TransferModel transfer : pendingTransfers) {
                Date date = transfer.getDateObj();
                if (date.before(currentTransferDate)) {
                    Log.v(TAG, "Pending transfer was before active transfer");
                    found.add(transfer);
                } else if (date.equals(currentTransferDate)) {
                    Log.v(TAG, "Pending transfer was at the same time as active transfer");
                    found.add(transfer);
                }
            }
        }

        return found;
    }

    /**
     * Applies the out side, then the in side. The out player must be on the team and the in player
     * must not be, or EDuplicatePlayers is returned; when the in check fails the out player has
     * already been removed. Swapping out X for Y turns the team's X into Y and, with checkBank,
     * adds X's value and subtracts Y's.
     */
    public TransfersState addTransferToTeam(TransferModel transfer, ArrayList<PlayerModel>team, boolean checkBank) {
        if (transfer.getOut() != null) {
            String playerId = transfer.getOut().getPlayerId();
            // A player with a null id leaves that side unapplied.
            if (playerId != null) {
                PlayerModel out = playerExistsInArray(team, playerId);
                if (out == null) {
                    return TransfersState.EDuplicatePlayers;
                } else {
                    if (checkBank) {
                        runningBank += Float.valueOf(out.getValue());
                    }
                    team.remove(out);
                }
            }
        }
        if (transfer.getIn() != null) {
            String playerId = transfer.getIn().getPlayerId();
            if (playerId != null) {
                if (playerExistsInArray(team, playerId) != null) {
                    return TransfersState.EDuplicatePlayers;
                } else {
                    if (checkBank) {
                        runningBank -= Float.valueOf(transfer.getIn().getValue());
                    }
                    team.add(transfer.getIn());
                }
            }
        }

        return TransfersState.EValid;
    }

    /**
     * runningBank within 0.01 of zero becomes 0, so -0.005 passes; then the bank, exactly 11
     * players, formation and per-club limit are checked in that order.
     */
    private TransfersState validatePlayers(ArrayList<PlayerModel>team) {
        if (runningBank > -0.01 && runningBank < 0.01) {
            runningBank = 0.0f;
        }
        if (runningBank < 0.0f) {
            return TransfersState.EOverBudget;
        }
        if (team.size() != 11) {
            return TransfersState.ENot11Players;
        }
        if (!validTeamFormation(team)) {
            return TransfersState.EInvalidFormation;
        }
        if (!validNumberOfPlayersFromEachTeam(team)) {
            return TransfersState.EInvalidFromSameTeam;
        }

        return TransfersState.EValid;
    }

    /**
     * Starts from transfercredits and adds back each uncompleted sub, since configureTransfers
     * loads those into pendingTransfers, then subtracts every pending transfer. Credits 1 with two
     * loaded subs and one new local transfer gives 1 + 2 - 3 = 0.
     */
    public int getTransferCredits() {
        Integer credits = Integer.valueOf(currentTeam.optInt("transfercredits"));
        JSONArray subs = (JSONArray) currentTeam.opt("subs");
        if (subs != null) {
            int tUsed = 0;
            for (int i=0; i<subs.length(); i++) {
                JSONObject transfer = subs.optJSONObject(i);
                if (!transfer.optBoolean("completed")) {
                    tUsed += 1;
                }
            }
            credits += tUsed;
        }
        credits -= pendingTransfers.size();
        return credits;
    }

    /**
     * Inserts before the first player with a higher numeric position rank, so after all of equal
     * or lower rank; ranks 1,2,2,3 and a new 2 go in at index 3. The only call passes
     * teamSelection as team, so the ranks read and the list written are the same.
     */
    private void addInPositionOrderPlayer(PlayerModel player, ArrayList<PlayerModel>team) {
        Integer forType = Utils.numericForPosition(player.getPosition());
        Integer i = 0;
        for (; i< team.size(); i++) {
            Integer existingType = Utils.numericForPosition(teamSelection.get(i).getPosition());
            if (existingType > forType) {
                break;
            }
        }
        team.add(i, player);
    }

    /**
     * Same rule as remainingTeamBuildingBudget but from a fixed 75, snapping near-zero results to
     * 0.
     */
    private void updateTeamBudget() {
        teamBuildingBudget = 75.0f;
        for (PlayerModel player : teamSelection) {
            teamBuildingBudget -= Float.valueOf(player.getValue());
        }
        if (teamBuildingBudget > -0.01 && teamBuildingBudget < 0.01) {
            teamBuildingBudget = 0.0f;
        }
    }

    /**
     * Refuses at 11 players. byType starts at 1 to count the incoming player, so with one GK
     * already selected it reaches 2, above the limit of 1, and the alert is shown.
     */
    private boolean canAddPlayerToTeamOfType(String type) {
        if (teamSelection.size() >= 11) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.youhavealreadyselected11players));
            return false;
        }
        Integer byType = 1;
        for (PlayerModel player : teamSelection) {
            if (player.getPosition().equalsIgnoreCase(type)) {
                byType += 1;
            }
        }
        if (byType > maxPlayersForType(type)) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.youhaveselectedtoomanyplayersinthisposition));
            return false;
        }
        return true;
    }

    /**
     * Any other position gets 0, so canAddPlayerToTeamOfType always refuses it.
     */
    private int maxPlayersForType(String type) {
        if (type.equalsIgnoreCase("GK")) {
            return 1;
        } else if (type.equalsIgnoreCase("DEF")) {
            return 5;
        } else if (type.equalsIgnoreCase("MID")) {
            return 5;
        } else if (type.equalsIgnoreCase("FOR")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Needs exactly one GK and one of seven outfield shapes: 4-4-2, 4-3-3, 4-5-1, 5-4-1, 5-3-2,
     * 3-5-2 or 3-4-3. Other position strings are not counted, and the 11-player size is checked
     * separately by validatePlayers.
     */
    public boolean validTeamFormation(ArrayList<PlayerModel>team) {
        int GKCount = 0, DEFCount = 0, MIDCount = 0, FORCount = 0;
        for (PlayerModel player : team) {
            String position = player.getPosition();
            if (position.equalsIgnoreCase("GK")) {
                GKCount++;
            } else if (position.equalsIgnoreCase("DEF")) {
                DEFCount++;
            } else if (position.equalsIgnoreCase("MID")) {
                MIDCount++;
            } else if (position.equalsIgnoreCase("FOR")) {
                FORCount++;
            }
        }

        if (GKCount != 1) {
            return false;
        }
        if (DEFCount == 4 && MIDCount == 4 && FORCount == 2) {
            return true;
        } else if (DEFCount == 4 && MIDCount == 3 && FORCount == 3) {
            return true;
        } else if (DEFCount == 4 && MIDCount == 5 && FORCount == 1) {
            return true;
        } else if (DEFCount == 5 && MIDCount == 4 && FORCount == 1) {
            return true;
        } else if (DEFCount == 5 && MIDCount == 3 && FORCount == 2) {
            return true;
        } else if (DEFCount == 3 && MIDCount == 5 && FORCount == 2) {
            return true;
        } else if (DEFCount == 3 && MIDCount == 4 && FORCount == 3) {
            return true;
        }
        return false;
    }

    /**
     * The limit comes from the app data's "sameteam" value, or 4 when app data is null. For each
     * player it counts teammates with the same teamId and fails as soon as a count passes the
     * limit; with a limit of 3, four players from one club fail.
     */
    public boolean validNumberOfPlayersFromEachTeam(ArrayList<PlayerModel>team) {
        if (team.size() == 0) {
            return true;
        }

        JSONObject appData = LoadManager.getInstance().app();
        int maxNumberOfPLayersFromSameTeam = 4;
        if (appData != null) {
            maxNumberOfPLayersFromSameTeam = Integer.valueOf(appData.optString("sameteam"));
        }
        for (PlayerModel mainPlayer : team) {
            String teamId = mainPlayer.getTeamId();
            int count = 0;
            for (PlayerModel player : team) {
                if (teamId.equalsIgnoreCase(player.getTeamId())) {
                    count++;
                }
                if (count > maxNumberOfPLayersFromSameTeam) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs only with no active transfer, so refreshed team data never replaces transfers being
     * edited. Each uncompleted sub becomes a TransferModel with its in and out players, time,
     * ENoView and the in player's team id; a sub entry that is not an object makes getJSONObject
     * throw to the caller.
     */
    private void configureTransfers() throws JSONException {
        if (activeTransfer == kInvalid) {
            pendingTransfers.clear();
            JSONArray subs = currentTeam.optJSONArray("subs");
            if (subs != null) {
                for (int i=0; i<subs.length(); i++) {
                    JSONObject jsonTransfer = subs.getJSONObject(i);
                    if (!jsonTransfer.optBoolean("completed")) {
                        PlayerModel in = new PlayerModel(jsonTransfer.optJSONObject("in"));
                        PlayerModel out = new PlayerModel(jsonTransfer.optJSONObject("out"));
                        String time = jsonTransfer.optString("time");

                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add(in.getTeamId());
                        TransferModel transfer = new TransferModel(in, out, GameEngineViews.ENoView, time, true, ids);
                        pendingTransfers.add(transfer);
                    }
                }
            }
            sortPendingTransfers();
        }
    }

    /**
     * Orders by date; Collections.sort is stable, so equal dates keep their order, and a transfer
     * with a null date compares equal to anything.
     */
    private void sortPendingTransfers() {
        Collections.sort(pendingTransfers, new Comparator<TransferModel>() {
            @Override
            public int compare(TransferModel lhs, TransferModel rhs) {
                Date leftItemDate;
                Date rightItemDate;
                leftItemDate = lhs.getDateObj();
                rightItemDate = rhs.getDateObj();
                if (leftItemDate != null && rightItemDate != null) {
                    return leftItemDate.compareTo(rightItemDate);
                } else {
                    return 0;
                }
            }
        });
    }
}

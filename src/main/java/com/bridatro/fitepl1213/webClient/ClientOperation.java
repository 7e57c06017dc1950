package com.bridatro.fitepl1213.webclient;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.model.CompetitionManager;
import com.bridatro.fitepl1213.model.FixtureManager;
import com.bridatro.fitepl1213.model.HeadToHeadManager;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.PlayersListJSONStringer;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The old screens' server calls. The blocking ones (run from AsyncTasks) go through ClientMethod
 * and put what they read into the model managers; the AQuery ones answer the listener on the main
 * thread, with a null value when the request fails.
 */
public class ClientOperation {

	private static ClientOperation self;
	private final ClientMethod method = new ClientMethod();

	public static synchronized ClientOperation getInstance() {
		if (self == null) {
			self = new ClientOperation();
		}
		return self;
	}

	private HashMap<String, String> sessionParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
		return params;
	}

	/**
	 * Fetches the user's active team and makes it the current one in TeamManager.
	 */
	public void getCurrentUserTeam() throws FiTConnectionExeption, FiTWrongServerResponce {
		int teamId = TeamManager.getInstance().updateUserTeam(method.getUserTeam(sessionParams()));
		TeamManager.getInstance().setCurrentUserTeamId(teamId);
	}

	public void getUserTeam(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("teamid", String.valueOf(teamId));
		TeamManager.getInstance().updateUserTeam(method.getUserTeam(params));
	}

	/**
	 * Fills the transfers of a team already in TeamManager (getUserTeam first).
	 */
	public void getTransfers(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("teamid", String.valueOf(teamId));
		String json = method.getTransfers(params);
		Team team = TeamManager.getInstance().getTeamForId(teamId);
		if (team == null) {
			throw new FiTWrongServerResponce("ClientOperation.getTransfers(): team " + teamId + " not loaded");
		}
		team.updateTransfers(json);
	}

	/**
	 * Sends the players coming in and going out, each as a JSON array.
	 */
	public SimpleResponse addUserTeamTransfers(PlayersListJSONStringer playersIn, PlayersListJSONStringer playersOut)
			throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("teamid", String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));
		try {
			params.put("playersin", playersIn.getJSONString());
			params.put("playersout", playersOut.getJSONString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return method.addUserTeamTransfers(params);
	}

	public SimpleResponse addEmergencyTransfer() throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("teamid", String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));
		return method.addEmergencyTransfer(params);
	}

	public AvailableHeadtoheadResponce getHeadtoheadAvailable(int challengerTeamId, int opponentTeamId)
			throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("challengerteamid", String.valueOf(challengerTeamId));
		params.put("opponentteamid", String.valueOf(opponentTeamId));
		return new AvailableHeadtoheadResponce(method.getHeadtoheadAvailable(params));
	}

	public void getHeadtoheadCurrents(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("teamid", String.valueOf(teamId));
		HeadToHeadManager.getInsatnce().updateHeadtoheadCurrents(teamId, method.getHeadtoheadCurrents(params));
	}

	public void getHeadtoheadResults(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("teamid", String.valueOf(teamId));
		HeadToHeadManager.getInsatnce().updateHeadtoheadResults(teamId, method.getHeadtoheadResults(params));
	}

	public void getFixtureWeeks() throws FiTConnectionExeption, FiTWrongServerResponce {
		FixtureManager.getInsatnce().updateFixtureWeeks(method.getFixtureWeeks(sessionParams()));
	}

	/**
	 * Fetches the competitions page unless one is kept already and refresh is false.
	 */
	public void getCompetitions(boolean refresh) throws FiTConnectionExeption, FiTWrongServerResponce {
		if (refresh || CompetitionManager.getInsatnce().getCompetitionPageData() == null) {
			CompetitionManager.getInsatnce().updateCompetitionPageData(method.getCompetitions(sessionParams()));
		}
	}

	public void getStandings(int compId) throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("compid", String.valueOf(compId));
		CompetitionManager.getInsatnce().updateCompetitionChampionList(compId, method.getStandings(params));
	}

	/**
	 * Fetches the credit competitions of a type ("m" or "w") unless that page is kept already and
	 * refresh is false.
	 */
	public void getCreditComps(String type, boolean refresh) throws FiTConnectionExeption, FiTWrongServerResponce {
		if (refresh || CompetitionManager.getInsatnce().getCreditCompPageData(type) == null) {
			HashMap<String, String> params = sessionParams();
			params.put("type", type);
			CompetitionManager.getInsatnce().updateCreditCompPageData(type, method.getCreditComps(params));
		}
	}

	public void getCreditComp(int compId) throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("creditcompid", String.valueOf(compId));
		CompetitionManager.getInsatnce().updateCreditComp(compId, method.getCreditComp(params));
	}

	public SimpleResponse addMinileagueInvites(int miniLeagueId, InvitationType type, InvitationData data)
			throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("minileagueid", String.valueOf(miniLeagueId));
		params.put("type", type.name().toLowerCase());
		params.put("invites", new JSONArray(data.getData()).toString());
		return method.addMinileagueInvites(params);
	}

	/**
	 * The banner reply, unparsed.
	 */
	public String getBanner(String pageId, String playerId, String fixtureId) throws FiTConnectionExeption, FiTWrongServerResponce {
		HashMap<String, String> params = sessionParams();
		params.put("pageid", pageId);
		params.put("playerid", playerId);
		params.put("fixtureid", fixtureId);
		return method.getBanner(params);
	}

	/**
	 * Posts params (a GET when null) and hands the reply object to the listener.
	 */
	public void AQueryPostRequestForJSONObject(Context context, final AQueryResponseListener listener, String url,
			Map<String, Object> params, final FiTConfig.REQUEST_ID id) {
		new AQuery(context).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				listener.setResponse(object, id);
			}
		});
	}

	/**
	 * Posts params (a GET when null) and hands the reply array to the listener.
	 */
	public void AQueryPostRequestForJSONArray(Context context, final AQueryResponseListener listener, String url,
			Map<String, Object> params, final FiTConfig.REQUEST_ID id) {
		new AQuery(context).ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray array, AjaxStatus status) {
				listener.setResponse(array, id);
			}
		});
	}

	public void simpleAQueryRequestForJSONArray(Context context, AQueryResponseListener listener, String url,
			FiTConfig.REQUEST_ID id) {
		AQueryPostRequestForJSONArray(context, listener, url, null, id);
	}
}

package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.ChallengeITeamActivity;
import com.bridatro.fitepl1213.activity.ChallengeITeamH2HActivity;
import com.bridatro.fitepl1213.activity.H2HChallengesActivity;
import com.bridatro.fitepl1213.activity.H2HFilterActivity;
import com.bridatro.fitepl1213.activity.H2HLobbyActivity;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class H2HTest extends ScreenTestCase {

    @Before
    public void signIn() {
        storeSession("S1001");
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    /** Withdraws every challenge of team 5001 and empties the lobby, so other tests see none. */
    @After
    public void clearChallenges() throws Exception {
        JSONArray lobby = new JSONArray(call("getHeadtoheadLobby?sessionid=S1001", null));
        for (int i = 0; i < lobby.length(); i++) {
            call("setHeadtoheadLobbyRequest", "sessionid=S1001&action=w&lobbyrequestid=" + lobby.getJSONObject(i).getString("headtoheadlobbyid"));
        }
        JSONObject o = new JSONObject(call("getHeadtoheadCurrents?sessionid=S1001", null));
        for (String list : new String[] {"upcomingchallenges", "challengerequests", "ownchallengerequests"}) {
            for (int i = 0; i < o.getJSONArray(list).length(); i++) {
                call("setHeadtoheadRequest", "sessionid=S1001&action=w&headtoheadrequestid=" + o.getJSONArray(list).getJSONObject(i).getString("headtoheadrequestid"));
            }
        }
    }

    /** A challenge sent by the session's team to the other seed team (5001 Morgan's Marvels, 5003 Long Shots). */
    private static void challenge(String session, String challenger, String opponent) throws Exception {
        call("addHeadtoheadRequest", "sessionid=" + session + "&challengerteamid=" + challenger + "&opponentteamid=" + opponent
                + "&fixtureweekid=4&wager=1&creditswager=0");
    }

    private H2HChallengesActivity openChallenges() throws InterruptedException {
        H2HChallengesActivity a = open(H2HChallengesActivity.class);
        assertTrue(waitFor(() -> "Morgan's Marvels".contentEquals(((TextView) a.findViewById(R.id.text_h2h_challenges_team_name)).getText())));
        return a;
    }

    @Test
    public void acceptRemindAndWithdrawChallenges() throws Exception {
        challenge("S1003", "5003", "5001");
        challenge("S1001", "5001", "5003");
        H2HChallengesActivity a = openChallenges();
        View list = a.findViewById(R.id.h2h_challenge_scroll_content);
        assertTrue(shows(list, "Long Shots") && shows(list, "Accept") && shows(list, "Send reminder"));

        click(a, "Accept");
        assertTrue(waitFor(() -> shows(list, "Upcoming challenges")));
        Map<String, String> accepted = server().received("setHeadtoheadRequest").get(0);
        assertEquals("a", accepted.get("action"));
        // The £1m sent and the £1m accepted are held.
        assertEquals("Value £63.5m Bank £11.5m Escrow £2.0m", rowTexts(a.findViewById(R.id.text_h2h_challenges_team_value)));

        click(a, "Send reminder");
        assertEquals("A reminder has been sent", alertMessage());
        assertEquals(1, server().received("setHeadtoheadReminder").size());

        click(a, "Withdraw");
        assertTrue(waitFor(() -> !shows(list, "Withdraw")));
        assertEquals("w", server().received("setHeadtoheadRequest").get(1).get("action"));
        assertTrue(shows(list, "Upcoming challenges"));
        assertEquals("Value £63.5m Bank £11.5m Escrow £1.0m", rowTexts(a.findViewById(R.id.text_h2h_challenges_team_value)));
    }

    /** The home screen keeps the signed-in team. */
    private static void loadOwnTeam() throws Exception {
        TeamManager.getInstance().setCurrentUserTeamId(TeamManager.getInstance().updateUserTeam(call("getUserTeam?sessionid=S1001", null)));
    }

    @Test
    public void theResultsTabCountsTheFinishedChallenges() throws Exception {
        H2HChallengesActivity a = openChallenges();
        click(a, "Results");
        View list = a.findViewById(R.id.h2h_challenge_scroll_content);
        assertTrue(waitFor(() -> shows(list, "WON") && shows(list, "LOST")));
        assertTrue(shows(list, "31 - 27") && shows(list, "Long Shots"));
        // The header's values stand apart, each after its label.
        assertEquals("Morgan's Marvels Pts 187", rowTexts(a.findViewById(R.id.text_h2h_challenges_team_points)));
        assertEquals("Value £63.5m Bank £11.5m Escrow £0.0m", rowTexts(a.findViewById(R.id.text_h2h_challenges_team_value)));
        assertEquals("Played 2 Won 1 Drawn 0 Lost 1", rowTexts(a.findViewById(R.id.text_h2h_challenges_team_played)));
    }

    @Test
    public void challengeATeamForAGameweekAndWager() throws Exception {
        // Long Shots already plays in gameweek 4.
        challenge("S1003", "5003", "5001");
        server().clearReceived();
        loadOwnTeam();
        H2HChallengesActivity h2h = openChallenges();
        click(h2h, "Challenge a team");
        Intent next = shadowOf(h2h).getNextStartedActivity();
        ChallengeITeamH2HActivity teams = open(ChallengeITeamH2HActivity.class, next);
        ListView list = teams.getListView();
        // Every team but the user's own.
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shows(list.getAdapter().getView(0, null, list), "Long Shots"));

        list.performItemClick(null, 0, 0);
        Intent challenge = nextStarted(teams);
        ChallengeITeamActivity form = open(ChallengeITeamActivity.class, challenge);
        assertEquals("You have played against them 2 times", ((TextView) form.findViewById(R.id.text_challenge_iteam_you_have_played)).getText().toString());
        click(form, "Send challenge");
        assertEquals("Please select a gameweek", alertMessage());

        assertTrue(waitFor(() -> ((ViewGroup) form.findViewById(R.id.gameweeks_container)).getChildCount() > 0));
        assertTrue(!shows(form.findViewById(R.id.gameweeks_container), "8 Sep") && shows(form.findViewById(R.id.gameweeks_container), "22 Sep"));
        clickCell(form.findViewById(R.id.gameweeks_container), "15 Sep");
        clickCell(form.findViewById(R.id.wagers_container), "£1m");
        click(form, "Send challenge");
        assertTrue(waitFor(form::isFinishing));
        Map<String, String> sent = server().received("addHeadtoheadRequest").get(0);
        assertEquals("5001", sent.get("challengerteamid"));
        assertEquals("5003", sent.get("opponentteamid"));
        assertEquals("5", sent.get("fixtureweekid"));
        assertEquals("1", sent.get("wager"));

        // The list screen shows the server's word.
        shadowOf(teams).receiveResult(challenge, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("Your challenge has been sent", alertMessage());
        // The £1m sent is held; the challenge received and not yet accepted holds nothing.
        H2HChallengesActivity after = openChallenges();
        assertTrue(waitFor(() -> shows(after.findViewById(R.id.h2h_challenge_scroll_content), "Withdraw")));
        assertEquals("Value £63.5m Bank £11.5m Escrow £1.0m", rowTexts(after.findViewById(R.id.text_h2h_challenges_team_value)));
    }

    /** Picks the gameweek and wager cells showing these texts (null for none) and presses the screen's button. */
    private Intent pick(Intent filter, String gameweek, String wager, String button) throws InterruptedException {
        H2HFilterActivity f = open(H2HFilterActivity.class, filter);
        assertTrue(waitFor(() -> ((ViewGroup) f.findViewById(R.id.gameweeks_container)).getChildCount() > 0));
        if (gameweek != null) clickCell(f.findViewById(R.id.gameweeks_container), gameweek);
        if (wager != null) clickCell(f.findViewById(R.id.wagers_container), wager);
        Button action = f.findViewById(R.id.h2h_filter_action_btn);
        assertEquals(button, action.getText().toString());
        action.performClick();
        assertTrue(f.isFinishing());
        return shadowOf(f).getResultIntent();
    }

    @Test
    public void lobbyFilterTakeAndAddChallenges() throws Exception {
        call("addHeadtoheadLobbyRequest", "sessionid=S1003&fixtureweekid=4&wager=1&creditswager=0");
        call("addHeadtoheadLobbyRequest", "sessionid=S1003&fixtureweekid=5&wager=5&creditswager=0");
        loadOwnTeam();
        H2HLobbyActivity lobby = open(H2HLobbyActivity.class);
        ListView list = lobby.findViewById(R.id.h2h_lobby_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        // Filter on gameweek 5.
        click(lobby, "Filter");
        Intent filter = shadowOf(lobby).getNextStartedActivity();
        shadowOf(lobby).receiveResult(filter, Activity.RESULT_OK, pick(filter, "15 Sep", null, "Filter"));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(shows(row, "GW5 - \u00a35m") && shows(row, "Long Shots"));

        // Take it.
        View take = row.findViewById(R.id.h2h_lobby_action_button);
        assertEquals("Take", ((TextView) take).getText().toString());
        take.performClick();
        assertTrue(alertShown("You have taken the challenge"));
        assertEquals("a", server().received("setHeadtoheadLobbyRequest").get(0).get("action"));

        // Add one of the user's own.
        click(lobby, "Add a challenge");
        Intent add = shadowOf(lobby).getNextStartedActivity();
        shadowOf(lobby).receiveResult(add, Activity.RESULT_OK, pick(add, "22 Sep", "£1m", "CONFIRM"));
        assertTrue(alertShown("Your challenge is in the lobby"));
        List<Map<String, String>> added = server().received("addHeadtoheadLobbyRequest");
        Map<String, String> sent = added.get(added.size() - 1);
        assertEquals("6", sent.get("fixtureweekid"));
        assertEquals("1", sent.get("wager"));
        // Unfiltered, the lobby lists it beside the other open challenge.
        ListView again = open(H2HLobbyActivity.class).findViewById(R.id.h2h_lobby_list);
        assertTrue(waitFor(() -> again.getAdapter().getCount() == 2));
    }

    @Test
    public void aRejectTheServerFailsKeepsTheChallenge() throws Exception {
        challenge("S1003", "5003", "5001");
        H2HChallengesActivity a = openChallenges();
        server().failNext("setHeadtoheadRequest", 500);
        click(a, "Reject");
        assertEquals("Failed to reject the challenge", alertMessage());
        assertTrue(shows(a.findViewById(R.id.h2h_challenge_scroll_content), "Accept"));
    }

    @Test
    public void teamsToChallengeTheServerCannotGiveShowAnAlert() throws Exception {
        server().failNext("getMinileague", 500);
        ChallengeITeamH2HActivity teams = open(ChallengeITeamH2HActivity.class);
        assertTrue(alertShown("Couldn't get the teams to challenge"));
        assertEquals(View.VISIBLE, teams.findViewById(R.id.noTeamsLbl).getVisibility());
    }
}

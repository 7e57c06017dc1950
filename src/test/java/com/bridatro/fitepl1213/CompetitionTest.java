package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.CompetitionActivity;
import com.bridatro.fitepl1213.activity.FacebookStandingsActivity;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.WorldChampionshipActivity;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.facebook.AccessToken;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;

public class CompetitionTest extends ScreenTestCase {

    @Before
    public void signIn() {
        storeSession("S1001");
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    @Test
    public void competitionsOpenTheirLeaderboardAndItsTeams() throws Exception {
        // The start data (the competition being played) comes in first, as after the splash.
        LoadManager.getInstance().beginDataLoad("S1001");
        assertTrue(waitFor(() -> !LoadManager.getInstance().isPromoMode()));
        CompetitionActivity comps = open(CompetitionActivity.class);
        TextView name = comps.findViewById(R.id.text_iteam_name);
        assertTrue(waitFor(() -> name.getText().toString().equals("Morgan's Marvels")));
        ViewGroup list = comps.findViewById(R.id.linear_competitions);
        assertTrue(shows(list, "Seasonal") && shows(list, "Monthly Cup"));

        clickCell(list, "World Championship");
        Intent board = shadowOf(comps).getNextStartedActivity();
        assertEquals("1", board.getStringExtra("compid"));
        WorldChampionshipActivity wc = open(WorldChampionshipActivity.class, board);
        assertTrue(waitFor(() -> wc.getListAdapter() != null));
        ListView teams = wc.getListView();
        int row = 0;
        while (row < teams.getAdapter().getCount() && !shows(teams.getAdapter().getView(row, null, teams), "Long Shots")) row++;
        assertTrue(row < teams.getAdapter().getCount());
        assertEquals("1", server().received("getStandings").get(0).get("compid"));

        teams.performItemClick(null, row, row);
        Intent team = shadowOf(wc).getNextStartedActivity();
        assertEquals(ITeamSummaryPlayersTransfersActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("5003", team.getStringExtra("teamid"));
    }

    @Test
    public void eachCompetitionShowsTheTeamsPlaceAndRanksByItsOwnPoints() throws Exception {
        storeSession("S1003");
        SessionManager.getInstance().openDefaultSession("S1003");
        CompetitionActivity comps = open(CompetitionActivity.class);
        ViewGroup list = comps.findViewById(R.id.linear_competitions);
        assertTrue(waitFor(() -> shows(list, "Monthly Cup")));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Monthly Cup") || shows(list.getChildAt(i), "World Championship")) {
                assertEquals("2", ((TextView) list.getChildAt(i).findViewById(R.id.text_standing_position)).getText().toString());
            }
        }

        clickCell(list, "Monthly Cup");
        WorldChampionshipActivity wc = open(WorldChampionshipActivity.class, shadowOf(comps).getNextStartedActivity());
        assertTrue(waitFor(() -> wc.getListAdapter() != null));
        ListView teams = wc.getListView();
        // This month's points: 64 and 40 (the season's are 187 and 140).
        assertTrue(shows(teams.getAdapter().getView(0, null, teams), "Morgan's Marvels") && shows(teams.getAdapter().getView(0, null, teams), "64"));
        assertTrue(shows(teams.getAdapter().getView(1, null, teams), "Long Shots") && shows(teams.getAdapter().getView(1, null, teams), "40"));
    }

    @Test
    public void aLeaderboardTheServerRefusesShowsItsReason() throws Exception {
        server().replyNext("getStandings", "{\"response\":\"FAIL\",\"responsecode\":1,\"description\":\"Competition closed\"}");
        open(WorldChampionshipActivity.class, new Intent().putExtra("compid", "2"));
        assertEquals("Competition closed", alertMessage());
    }

    @Test
    public void facebookFriendsStandingsShowTheFriendsTeams() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        CompetitionActivity comps = open(CompetitionActivity.class);
        click(comps, "Facebook friends");
        FacebookStandingsActivity fb = open(FacebookStandingsActivity.class, shadowOf(comps).getNextStartedActivity());

        // The Facebook part: signed in, Graph's me/friends lists the manager of Long Shots.
        LocalBroadcastManager.getInstance(fb).sendBroadcast(new Intent("facebookfriends").putExtra("responseCode", 200)
                .putExtra("data", "{\"data\":[{\"id\":\"fb1003\",\"name\":\"Pat Long\"}]}"));
        ListView list = fb.getListView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(shows(list.getAdapter().getView(0, null, list), "Long Shots"));
        assertEquals("[\"fb1003\"]", server().received("getFacebookStandings").get(0).get("friends"));

        list.performItemClick(null, 0, 0);
        assertEquals("5003", shadowOf(fb).getNextStartedActivity().getStringExtra("teamid"));
    }
}

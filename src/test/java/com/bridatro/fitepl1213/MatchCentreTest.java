package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.BonusH2HActivity;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.MatchCentreActivity;
import com.bridatro.fitepl1213.activity.MatchInfoActivity;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.PurchaseManager;
import com.bridatro.fitepl1213.model.FixtureModel;
import com.bridatro.fitepl1213.webClient.SessionManager;

import org.junit.Before;
import org.junit.Test;

public class MatchCentreTest extends ScreenTestCase {

    @Before
    public void signIn() {
        storeSession("S1001");
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    /** The match centre's row showing this text, or null. */
    private static View row(MatchCentreActivity mc, String text) {
        ListAdapter a = mc.getListAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, mc.getListView());
            if (shows(v, text)) return v;
        }
        return null;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void matchCentreShowsTheWeeksFixturesAndOpensMatchInfo() throws Exception {
        MatchCentreActivity mc = open(MatchCentreActivity.class);
        assertTrue(waitFor(() -> row(mc, "Harbour City") != null));
        assertEquals("Gameweek 3", text(mc, R.id.text_res_fix_gameweek));
        // Week 3 starts on 1 Sep: its month's tab is the highlighted one.
        assertTrue(mc.findViewById(R.id.btn_res_fix_tab_two).isSelected());
        // An upcoming fixture whose teams are set offers its line-ups.
        row(mc, "Harbour City").findViewById(R.id.viewLineupsBtn).performClick();
        assertEquals("707", ((FixtureModel) shadowOf(mc).getNextStartedActivity().getSerializableExtra("fixtureInfo")).getFixtureid());

        click(mc, "Previous");
        assertTrue(waitFor(() -> row(mc, "Kingsport Albion") != null && row(mc, "Harbour City").findViewById(R.id.homeTeamNameLbl) != null
                && "Harbour City".contentEquals(((TextView) row(mc, "Harbour City").findViewById(R.id.homeTeamNameLbl)).getText())));
        assertEquals("Gameweek 2", text(mc, R.id.text_res_fix_gameweek));
        assertEquals("2", server().received("getFixtures").get(1).get("fixtureweekid"));

        // A played fixture offers its match info.
        row(mc, "Harbour City").findViewById(R.id.matchInfoBtn).performClick();
        Intent info = shadowOf(mc).getNextStartedActivity();
        assertEquals(MatchInfoActivity.class.getName(), info.getComponent().getClassName());
        MatchInfoActivity mi = open(MatchInfoActivity.class, info);
        assertTrue(waitFor(() -> text(mi, R.id.text_match_info_home_team).equals("Harbour City")));
        assertEquals("Kingsport Albion", text(mi, R.id.text_match_info_away_team));
        assertEquals("706", server().received("getFixture").get(0).get("fixtureid"));
    }

    @Test
    public void anAccaIsBuiltFromTheWeeksOdds() throws Exception {
        // Location allowed (the device is in London), and the start data (competition, feature flags).
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LoadManager.getInstance().beginDataLoad("S1001");
        assertTrue(waitFor(() -> PurchaseManager.getInstance().isAccaEnabled()));

        MatchCentreActivity mc = open(MatchCentreActivity.class);
        View acca = mc.findViewById(R.id.accaHdr);
        assertTrue(waitFor(() -> row(mc, "Harbour City") != null && acca.getVisibility() == View.VISIBLE));
        assertEquals("Acca builder with dabble", text(mc, R.id.accaHdrText));
        acca.performClick();
        assertTrue(waitFor(() -> row(mc, "Northbridge United v Harbour City") != null));
        assertEquals("Match result", text(mc, R.id.accaHdrText));
        // Each row: the fixture's name, then its home, draw and away prices side by side.
        View first = row(mc, "Northbridge United v Harbour City");
        assertEquals("1/1 5/2 3/1", rowTexts(first.findViewById(R.id.accaHomeBtn)));
        assertTrue(server().received("getFixtureOdds").get(0).get("country").startsWith("GB"));

        row(mc, "Northbridge United v Harbour City").findViewById(R.id.accaHomeBtn).performClick();
        View second = row(mc, "Riverside Athletic v Kingsport Albion").findViewById(R.id.accaHomeBtn);
        assertEquals("6/4", ((TextView) second).getText().toString());
        second.performClick();
        assertEquals("Double", text(mc, R.id.accaFtrHdr));
        assertEquals("4.00/1", text(mc, R.id.accaFtrOdds));
        assertEquals("£50.00", text(mc, R.id.accaFtrReturns));
    }

    @Test
    public void bonusH2HShowsTheRecordAndOpensTheOpponent() throws Exception {
        BonusH2HActivity b = open(BonusH2HActivity.class);
        assertTrue(waitFor(() -> text(b, R.id.text_h2h_challenges_team_name).equals("Morgan's Marvels")));
        // The record stands as the challenges header does, each value after its label.
        assertEquals("Morgan's Marvels Pts 187", rowTexts(b.findViewById(R.id.text_h2h_challenges_team_points)));
        assertEquals("Value £63.5m Bank £11.5m Escrow £0.0m", rowTexts(b.findViewById(R.id.text_h2h_challenges_team_value)));
        assertEquals("Played 1 Won 1 Drawn 0 Lost 0", rowTexts(b.findViewById(R.id.text_h2h_challenges_team_played)));
        View results = b.findViewById(R.id.layout_bonus_h2h_result);
        assertTrue(shows(results, "WON") && shows(results, "23 - 19"));
        assertTrue(shows(b.findViewById(R.id.layout_bonus_h2h_current_fixture), "8 - 5"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(b.findViewById(R.id.layout_bonus_h2h_current_fixture).findViewById(R.id.text_bonus_h2h_team_mach_result).getHeight() > 0);

        ((android.view.ViewGroup) results).getChildAt(0).performClick();
        Intent team = shadowOf(b).getNextStartedActivity();
        assertEquals(ITeamSummaryPlayersTransfersActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("5003", team.getStringExtra("teamid"));
    }
}

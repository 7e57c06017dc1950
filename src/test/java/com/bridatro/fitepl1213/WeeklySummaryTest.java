package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.SplashActivity;
import com.bridatro.fitepl1213.activity.WeeklySummaryActivity;
import com.bridatro.fitepl1213.webClient.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeeklySummaryTest extends FiTTestCase {

    @Before
    public void startPicasso() {
    }

    /** Starts the app with the stored session and returns what it opened by itself once the start data is in. */
    private static Intent startAppAfterWeek(int storedWeek) throws Exception {
        storeSession("S1001");
        Utils.setStoredIntegerKey("comp_1_current_week", storedWeek, app());
        Robolectric.buildActivity(SplashActivity.class).setup();
        String weeks = String.format(FiTConfig.g_getfixtureweeks_url, "S1001");
        assertTrue(waitFor(() -> DataStore.getInstance().retrieveCachedJSON(weeks) != null));
        assertEquals(3, Utils.getStoredInt(app(), "comp_1_current_week"));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(WeeklySummaryActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private static String text(WeeklySummaryActivity ws, int id) {
        return ((TextView) ws.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewGameweekOpensTheSummaryWithTheServersFigures() throws Exception {
        Intent summary = startAppAfterWeek(2);
        WeeklySummaryActivity ws = Robolectric.buildActivity(WeeklySummaryActivity.class, summary).setup().get();

        assertTrue(waitFor(() -> text(ws, R.id.ws_team_name).equals("Morgan's Marvels")));
        assertEquals("Gameweek 2 summary", text(ws, R.id.weekly_summary_title));
        assertEquals("23", text(ws, R.id.ws_pointsthisweek));
        // Among the competition's teams: Morgan's Marvels 23 this week, Long Shots 12.
        assertEquals("23", text(ws, R.id.ws_toppointsthisweek));
        assertEquals("18", text(ws, R.id.ws_averagepointsthisweek));
        assertEquals("1", text(ws, R.id.ws_wkpos));
        assertEquals(View.GONE, ws.findViewById(R.id.wsNoDataLbl).getVisibility());
        assertEquals(1, server().received("getWeeklySummary").size());

        // "More" expands it to the full summary.
        ws.findViewById(R.id.footerBtn).performClick();
        assertEquals(View.VISIBLE, ws.findViewById(R.id.ws_overallposlayout).getVisibility());
        assertEquals("1", text(ws, R.id.ws_overallpos));
    }

    @Test
    public void theSameGameweekOpensNoSummary() throws Exception {
        assertNull(startAppAfterWeek(3));
    }

    @Test
    public void aSummaryOpenedForATeamShowsThatTeam() throws Exception {
        SessionManager.getInstance().openDefaultSession("S1001");
        Intent team = new Intent(app(), WeeklySummaryActivity.class).putExtra("teamid", "5003").putExtra("appid", "1");
        WeeklySummaryActivity ws = Robolectric.buildActivity(WeeklySummaryActivity.class, team).setup().get();

        assertTrue(waitFor(() -> text(ws, R.id.ws_team_name).equals("Long Shots")));
        assertEquals("12", text(ws, R.id.ws_pointsthisweek));
        // Behind Morgan's Marvels (23 this week, 187 in all).
        assertEquals("2", text(ws, R.id.ws_wkpos));
        assertEquals("2", text(ws, R.id.ws_overallpos));
        assertEquals("23", text(ws, R.id.ws_toppointsthisweek));
    }

    @Test
    public void aSummaryTheServerCannotGiveShowsTheNoDataLabel() throws Exception {
        SessionManager.getInstance().openDefaultSession("S1001");
        // The manager's team plays in competition 1, not 2.
        Intent other = new Intent(app(), WeeklySummaryActivity.class).putExtra("teamid", "5001").putExtra("appid", "2");
        WeeklySummaryActivity ws = Robolectric.buildActivity(WeeklySummaryActivity.class, other).setup().get();

        assertTrue(waitFor(() -> ws.findViewById(R.id.wsNoDataLbl).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, ws.findViewById(R.id.weeklySummaryScroller).getVisibility());
    }
}

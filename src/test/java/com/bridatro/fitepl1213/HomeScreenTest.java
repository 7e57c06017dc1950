package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.SplashActivity;
import com.bridatro.fitepl1213.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class HomeScreenTest extends FiTTestCase {

    /** The device creates the manifest's providers at start; Robolectric leaves that to the test. */
    @Before
    public void startPicasso() {
    }

    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void withStoredSessionHomeShowsTheTeamAndItsTilesOpenTheirScreens() throws Exception {
        storeSession("S1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        FiTHomeScreen home = Robolectric.buildActivity(FiTHomeScreen.class, next).setup().visible().get();

        TextView teamName = home.findViewById(R.id.text_iteam_name);
        assertTrue(waitFor(() -> "Morgan's Marvels".equals(teamName.getText().toString())));
        assertEquals("187", ((TextView) home.findViewById(R.id.text_total_points)).getText().toString());

        List<Button> tiles = new ArrayList<>();
        collectButtons(home.findViewById(R.id.homeBtnsRecyclerView), tiles);
        List<String> labels = new ArrayList<>();
        for (Button b : tiles) {
            labels.add(b.getText().toString());
        }
        assertEquals(List.of("Team", "News", "Mini-leagues", "Leaderboards", "Match centre", "Players", "Manager",
                "Competitions", "Head to head", "Transfers", "Settings", "Help"), labels);

        shadowOf(home).clearNextStartedActivities();
        tiles.get(0).performClick();
        assertEquals(ITeamSummaryPlayersTransfersActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The start also fetched the feature flags.
        assertTrue(waitFor(() -> PurchaseManager.getInstance().isRecruitEnabled()));
    }

    @Test
    public void aTeamWhoseAgeIsNullStillLoads() throws Exception {
        storeSession("S1001");
        org.json.JSONObject team = new org.json.JSONObject(ScreenTestCase.call("getUserTeam?sessionid=S1001", null));
        team.put("age", org.json.JSONObject.NULL);
        server().replyNext("getUserTeam", team.toString());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FiTHomeScreen home = Robolectric.buildActivity(FiTHomeScreen.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TextView teamName = home.findViewById(R.id.text_iteam_name);
        assertTrue(waitFor(() -> "Morgan's Marvels".equals(teamName.getText().toString())));
    }

    static void collectButtons(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

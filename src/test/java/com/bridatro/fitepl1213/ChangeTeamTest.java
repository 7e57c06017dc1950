package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.ChangeTeamActivity;
import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.CompetitionTeamModel;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class ChangeTeamTest extends FiTTestCase {

    private ChangeTeamActivity screen;
    private ListView list;

    @After
    public void settle() throws Exception {
        PickTeamTest.settle();
    }

    @Before
    public void openTheList() throws Exception {
        ShadowChoreographer.setPaused(true);
        storeSession("S1001");
        SessionManager.getInstance().openDefaultSession("S1001");
        screen = Robolectric.buildActivity(ChangeTeamActivity.class).setup().get();
        list = screen.findViewById(android.R.id.list);
        assertTrue(PickTeamTest.await(() -> list.getAdapter() != null));
    }

    /** The list position of the user's team (after its competition's header). */
    private int teamRow() {
        return teamRow("Morgan's Marvels");
    }

    private int teamRow(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CompetitionTeamModel && ((CompetitionTeamModel) list.getAdapter().getItem(i)).getTeamname().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no team listed");
    }

    @Test
    public void choosingATeamMakesItActive() throws Exception {
        int row = teamRow();
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals("Morgan's Marvels", ((TextView) rowView.findViewById(R.id.text_pick_iteam_player)).getText().toString());
        // The details' labels and their white values read on the row.
        TextView details = rowView.findViewById(R.id.changeTeamDetailsLbl);
        assertTrue(readable(details));
        for (ForegroundColorSpan value : ((Spanned) details.getText()).getSpans(0, details.length(), ForegroundColorSpan.class)) {
            assertTrue(readable(value.getForegroundColor(), details));
        }

        shadowOf(list).performItemClick(row);
        assertTrue(PickTeamTest.await(() -> screen.isFinishing()));
        Map<String, String> sent = server().received("setUserTeam").get(0);
        assertEquals("5001", sent.get("teamid"));
        assertEquals("1", sent.get("compid"));
    }

    @Test
    public void switchingToTheTeamInTheOtherCompetitionMakesItTheOneShown() throws Exception {
        shadowOf(list).performItemClick(teamRow("Morgan's Cup Side"));
        assertTrue(PickTeamTest.await(() -> screen.isFinishing()));
        Map<String, String> sent = server().received("setUserTeam").get(0);
        assertEquals("5002", sent.get("teamid"));
        assertEquals("2", sent.get("compid"));

        ITeamSummaryPlayersTransfersActivity team = Robolectric.buildActivity(ITeamSummaryPlayersTransfersActivity.class).setup().get();
        TextView name = team.findViewById(R.id.text_name_iteam_summary);
        assertTrue(PickTeamTest.await(() -> "Morgan's Cup Side".equals(name.getText().toString())));
    }

    @Test
    public void choosingACompetitionMakesTheUsersTeamThereActive() throws Exception {
        chooseCompetition(1);
        ITeamSummaryPlayersTransfersActivity team = Robolectric.buildActivity(ITeamSummaryPlayersTransfersActivity.class).setup().get();
        TextView name = team.findViewById(R.id.text_name_iteam_summary);
        assertTrue(PickTeamTest.await(() -> "Morgan's Cup Side".equals(name.getText().toString())));
    }

    @Test
    public void choosingACompetitionWithoutATeamLeavesTheOtherTeamsToChangeTo() throws Exception {
        storeSession("S1003");
        SessionManager.getInstance().openDefaultSession("S1003");
        chooseCompetition(1);
        FiTHomeScreen home = Robolectric.buildActivity(FiTHomeScreen.class).setup().visible().get();
        TextView name = home.findViewById(R.id.text_iteam_name);
        assertTrue(PickTeamTest.await(() -> "Pick your team".equals(name.getText().toString())));

        // The team in the other competition is still listed, and choosing it makes it active again.
        shadowOf(home).clearNextStartedActivities();
        PickTeamTest.clickButton(home, "Change team");
        screen = Robolectric.buildActivity(ChangeTeamActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = screen.findViewById(android.R.id.list);
        assertTrue(PickTeamTest.await(() -> list.getAdapter() != null));
        shadowOf(list).performItemClick(teamRow("Long Shots"));
        assertTrue(PickTeamTest.await(() -> screen.isFinishing()));
        assertEquals("5003", server().received("setUserTeam").get(0).get("teamid"));
        assertTrue(PickTeamTest.await(() -> "Long Shots".equals(name.getText().toString())));
    }

    /** Chooses the competition of this row from the competitions list, as the user does. */
    private static void chooseCompetition(int row) throws Exception {
        CreateNewiTeamActivity choose = Robolectric.buildActivity(CreateNewiTeamActivity.class).setup().get();
        ListView apps = choose.findViewById(android.R.id.list);
        assertTrue(PickTeamTest.await(() -> apps.getAdapter() != null));
        shadowOf(apps).performItemClick(row);
        assertTrue(PickTeamTest.await(() -> choose.isFinishing()));
    }

    @Test
    public void aRefusedChangeIsReported() throws Exception {
        server().replyNext("setUserTeam", "{\"response\":\"FAIL\"}");
        shadowOf(list).performItemClick(teamRow());
        assertTrue(PickTeamTest.await(() -> "Failed to change team".equals(PickTeamTest.latestAlert())));
        assertEquals(false, screen.isFinishing());
    }

    @Test
    public void createAnotherTeamOpensTheCompetitions() {
        PickTeamTest.clickButton(screen, "Create a new iTeam");
        assertEquals(CreateNewiTeamActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

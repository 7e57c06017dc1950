package com.bridatro.fitepl1213;

import static org.junit.Assert.assertNotNull;

import android.app.ListActivity;
import android.content.Intent;

import com.bridatro.fitepl1213.activity.CreditCompStandingsActivity;
import com.bridatro.fitepl1213.activity.CreditCompetitionsActivity;
import com.bridatro.fitepl1213.activity.InviteFriendsActivity;
import com.bridatro.fitepl1213.activity.PickITeamActivity;
import com.bridatro.fitepl1213.activity.RichListActivity;
import com.bridatro.fitepl1213.activity.TransfersActivity;
import com.bridatro.fitepl1213.model.CompetitionManager;

import org.junit.Test;

/** The older list screens the manifest declares, which nothing in the app starts, opened directly. */
public class OlderScreensTest extends ScreenTestCase {

    @Test
    public void theOlderListScreensOpenDirectly() throws Exception {
        storeSession("S1001");
        // The rich list reads the overall competition of the competitions page fetched before it.
        CompetitionManager.getInsatnce().updateCompetitionPageData("{\"overall\": {\"compid\": \"1\"}}");
        for (Class<? extends ListActivity> screen : java.util.List.of(PickITeamActivity.class, TransfersActivity.class,
                CreditCompetitionsActivity.class, CreditCompStandingsActivity.class, RichListActivity.class)) {
            assertNotNull(screen.getSimpleName(), open(screen).getListView());
        }
        // Invitations name their mini-league.
        Intent invite = new Intent(app(), InviteFriendsActivity.class).putExtra("miniLeagueName", "Office League").putExtra("miniLeagueId", "9001");
        assertNotNull(open(InviteFriendsActivity.class, invite).getListView());
    }
}

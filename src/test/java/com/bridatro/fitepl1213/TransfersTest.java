package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.CurrentTeamActivity;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.FixtureSelectorActivity;
import com.bridatro.fitepl1213.activity.ITeamPlayerPageActivity;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.PlayerListActivity;
import com.bridatro.fitepl1213.activity.ScheduledTransfersActivity;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Browsing players, the shortlist, the player page and making transfers now or before a fixture. */
public class TransfersTest extends AccountTestCase {

    @Before
    public void signIn() throws Exception {
        TeamManager.getInstance().setCurrentUserTeamId(5001);
        Utils.setStoredBooleanKey("transfershelpseen", true, app());
        Utils.setStoredBooleanKey("scheduledtransfershelpseen", true, app());
        storeSession("S1001");
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    /** The screen the given one started last, created as the device would. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The player list once loaded, with the row of this player clicked. */
    static ITeamPlayerPageActivity pick(PlayerListActivity list, String surname) throws Exception {
        ListView players = list.findViewById(R.id.playersListView);
        assertTrue(waitFor(() -> players.getAdapter().getCount() > 0));
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            if (((PlayerModel) players.getAdapter().getItem(i)).getSurname().equals(surname)) {
                shadowOf(players).performItemClick(i);
                return opened(list, ITeamPlayerPageActivity.class);
            }
        }
        throw new AssertionError("no " + surname + " in the list");
    }

    /** On the transfers screen, sells the squad's player at this place through the current team screen. */
    static ScheduledTransfersActivity sell(ScheduledTransfersActivity t, int squadPlace) {
        row(t.getListView(), 0).findViewById(R.id.transferRowPlayerOutLayout).performClick();
        CurrentTeamActivity squad = opened(t, CurrentTeamActivity.class);
        shadowOf(squad.getListView()).performItemClick(squadPlace);
        ITeamPlayerPageActivity page = opened(squad, ITeamPlayerPageActivity.class);
        click(page, "SELL");
        return opened(page, ScheduledTransfersActivity.class);
    }

    /** On the transfers screen, buys this player through the player list. */
    static ScheduledTransfersActivity buy(ScheduledTransfersActivity t, String surname) throws Exception {
        row(t.getListView(), 0).findViewById(R.id.transferRowPlayerInLayout).performClick();
        ITeamPlayerPageActivity page = pick(opened(t, PlayerListActivity.class), surname);
        click(page, "BUY");
        return opened(page, ScheduledTransfersActivity.class);
    }

    static ScheduledTransfersActivity transferNow() throws Exception {
        ITeamSummaryPlayersTransfersActivity s = OwnTeamTest.summary();
        click(s, "Now");
        ScheduledTransfersActivity t = opened(s, ScheduledTransfersActivity.class);
        assertEquals("You have an incomplete transfer", text(t, R.id.transfersMsgLbl));
        return t;
    }

    @Test
    public void aTransferNowSellsFromTheSquadBuysFromTheListAndIsSent() throws Exception {
        ScheduledTransfersActivity t = buy(sell(transferNow(), 0), "Mason");
        assertEquals("These transfers are valid", text(t, R.id.transfersMsgLbl));
        assertEquals("£10.5m", text(t, R.id.transfersBudgetLbl));
        SimpleDateFormat shown = new SimpleDateFormat("EEE d MMM h:mma", Locale.getDefault());
        String made = shown.format(new Date());
        click(t, "Confirm transfers");
        assertEquals(FiTHomeScreen.class.getName(), nextStarted(t).getComponent().getClassName());
        JSONArray sent = new JSONArray(server().received("addUserTeamTransfers").get(0).get("transfers"));
        assertEquals("[{\"time\":\"0000-00-00 00:00:00\",\"in\":\"113\",\"out\":\"101\"}]", sent.toString());

        // Made at once: the squad has Mason in Archer's place, and the transfer row reads the time it was made.
        ITeamSummaryPlayersTransfersActivity s = OwnTeamTest.summary();
        View squad = s.findViewById(R.id.linear_players_list);
        assertTrue(waitFor(() -> String.join(" ", OwnTeamTest.texts(squad, new java.util.ArrayList<>())).contains("Mason")));
        assertFalse(String.join(" ", OwnTeamTest.texts(squad, new java.util.ArrayList<>())).contains("Archer"));
        String time = text(s, R.id.transferTimeLbl);
        assertTrue(time, time.equals(made) || time.equals(shown.format(new Date())));
    }

    @Test
    public void aScheduledTransferOffersTheFixturesClubsAndIsSentWithItsKickOff() throws Exception {
        ITeamSummaryPlayersTransfersActivity s = OwnTeamTest.summary();
        click(s, "Schedule");
        FixtureSelectorActivity f = opened(s, FixtureSelectorActivity.class);
        ListView fixtures = f.findViewById(R.id.fixtureSelectorList);
        assertTrue(waitFor(() -> fixtures.getAdapter().getCount() == 4));
        View kingsport = row(fixtures, 2);
        assertEquals("Kingsport Albion", ((TextView) kingsport.findViewById(R.id.awayTeamLbl)).getText().toString());
        kingsport.findViewById(R.id.fixtureSelectBtn).performClick();

        PlayerListActivity list = opened(f, PlayerListActivity.class);
        ListView players = list.findViewById(R.id.playersListView);
        assertTrue(waitFor(() -> players.getAdapter().getCount() == 12));
        for (int i = 0; i < 12; i++) {
            assertTrue(List.of("2", "6").contains(((PlayerModel) players.getAdapter().getItem(i)).getTeamId()));
        }
        ITeamPlayerPageActivity page = pick(list, "Gill");
        click(page, "BUY");
        ScheduledTransfersActivity t = sell(opened(page, ScheduledTransfersActivity.class), 0);
        assertEquals("These transfers are valid", text(t, R.id.transfersMsgLbl));
        click(t, "Confirm transfers");
        assertTrue(waitFor(() -> !server().received("addUserTeamTransfers").isEmpty()));
        assertEquals("[{\"time\":\"2012-09-01 15:00:00\",\"in\":\"131\",\"out\":\"101\"}]",
                new JSONArray(server().received("addUserTeamTransfers").get(0).get("transfers")).toString());
    }

    @Test
    public void anInvalidSetCannotBeConfirmedAndAFailedSendKeepsIt() throws Exception {
        ScheduledTransfersActivity t = buy(sell(transferNow(), 0), "Lane");
        assertEquals("These changes result in an invalid formation", text(t, R.id.transfersMsgLbl));
        assertFalse(t.findViewById(R.id.transfersConfirmBtn).isEnabled());

        // Back leaves the set unsent; the next transfer starts afresh.
        t.onBackPressed();
        t = buy(sell(transferNow(), 0), "Mason");
        server().failNext("addUserTeamTransfers", 500);
        click(t, "Confirm transfers");
        assertEquals("Failed to commit transfers", alertMessage());
        assertEquals(null, shadowOf(t).getNextStartedActivity());
        assertEquals(1, FiTGameEngine.getInstance(t).pendingTransfers.size());
    }

    @Test
    public void noTransferStartsOnceTheCreditsAreUsed() throws Exception {
        ScheduledTransfersActivity t = transferNow();
        // The team has two credits: the second free slot takes the last one.
        row(t.getListView(), 1).findViewById(R.id.transfersNowBtn).performClick();
        assertEquals(2, FiTGameEngine.getInstance(t).pendingTransfers.size());
        row(t.getListView(), 2).findViewById(R.id.transfersNowBtn).performClick();
        assertEquals("All transfers used for the current gameweek", alertMessage());
        assertEquals(2, FiTGameEngine.getInstance(t).pendingTransfers.size());
    }

    @Test
    public void browsingByPositionOpensAPlayerWhoseShortlistingShowsInTheShortlistTab() throws Exception {
        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class).setup().get();
        ListView players = list.findViewById(R.id.playersListView);
        assertTrue(waitFor(() -> players.getAdapter().getCount() == 36));
        click(list, "GK");
        assertEquals(6, players.getAdapter().getCount());
        ITeamPlayerPageActivity page = pick(list, "Ames");
        click(page, "Shortlist");
        assertTrue(page.findViewById(R.id.shortlistBtn).isSelected());

        click(list, "All");
        list.findViewById(R.id.btn_tab_shortlistedplayers).performClick();
        assertEquals(1, players.getAdapter().getCount());
        assertEquals("Ames", ((PlayerModel) players.getAdapter().getItem(0)).getSurname());
    }

    @Test
    public void thePlayerPageShowsFormFixturesAndTheOddsForTheUsersCountry() throws Exception {
        // Location allowed: the device (in London) gives the app its address.
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app loads the user's team at start; the page asks the engine whether he is in it.
        FiTGameEngine engine = FiTGameEngine.getInstance(app());
        assertTrue(waitFor(() -> engine.currentTeam.has("players")));

        ITeamPlayerPageActivity page = pick(Robolectric.buildActivity(PlayerListActivity.class).setup().get(), "Ames");
        assertEquals("Mark Ames", text(page, R.id.playerName));
        assertEquals("BUY", text(page, R.id.btn_player_sell));
        assertEquals("£5.5m", text(page, R.id.text_player_value_high_iteam_summary));
        assertEquals("£4.0m", text(page, R.id.text_player_value_low_iteam_summary));
        // No change reads in white, on a panel it reads on.
        TextView change = page.findViewById(R.id.text_player_value_change_iteam_summary);
        assertEquals("0.0%", change.getText().toString());
        assertTrue(readable(change));
        assertTrue(waitFor(() -> ((android.view.ViewGroup) page.findViewById(R.id.upcoming_fixtures)).getChildCount() == 4));
        assertEquals(2, ((android.view.ViewGroup) page.findViewById(R.id.current_form)).getChildCount());
        assertTrue(waitFor(() -> page.findViewById(R.id.dabbleOddsLayout).getVisibility() == View.VISIBLE));
        assertEquals("Ames to score anytime 5/1", text(page, R.id.dabbleOddsLbl));
        assertTrue(server().received("getPlayerOdds").get(0).get("country").startsWith("GB"));
    }

    @Test
    public void cancellingAPendingTransferOnTheSummarySendsTheRemainingSet() throws Exception {
        // A transfer saved earlier and not yet made.
        String saved = "[{\"time\":\"2012-09-01 15:00:00\",\"in\":\"113\",\"out\":\"101\"}]";
        new java.net.URL(server().baseUrl() + "public/v1.0/addUserTeamTransfers?sessionid=S1001&transfers="
                + java.net.URLEncoder.encode(saved, "UTF-8")).openStream().close();
        server().clearReceived();

        ITeamSummaryPlayersTransfersActivity s = OwnTeamTest.summary();
        View pending = ((android.view.ViewGroup) s.findViewById(R.id.transfersList)).getChildAt(0);
        assertEquals("Mason", ((TextView) pending.findViewById(R.id.inPlayerName)).getText().toString());
        click(s, "Cancel");
        press(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> !server().received("addUserTeamTransfers").isEmpty()));
        assertEquals("[]", server().received("addUserTeamTransfers").get(0).get("transfers"));
        assertTrue(waitFor(() -> OwnTeamTest.texts(s.findViewById(R.id.transfersList), new java.util.ArrayList<>())
                .equals(List.of("1", "Now", "Schedule", "2", "Now", "Schedule", "3", "Now", "Schedule"))));
    }
}

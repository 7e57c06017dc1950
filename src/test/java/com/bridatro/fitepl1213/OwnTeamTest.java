package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.activity.CaptainActivity;
import com.bridatro.fitepl1213.activity.FiTHelpOverlayActivity;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.StorePitchesActivity;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The own team after creation: summary, captain, pitch, email verification. */
public class OwnTeamTest extends AccountTestCase {

    @Before
    public void signIn() throws Exception {
        TeamManager.getInstance().setCurrentUserTeamId(5001);
        Utils.setStoredBooleanKey("transfershelpseen", true, app());
        Utils.setStoredBooleanKey("scheduledtransfershelpseen", true, app());
        session("S1001");
    }

    private static void session(String id) {
        storeSession(id);
        SessionManager.getInstance().openDefaultSession(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The summary of the signed-in user's team, once the stand-in's team has been drawn. */
    static ITeamSummaryPlayersTransfersActivity summary() throws Exception {
        ITeamSummaryPlayersTransfersActivity s = Robolectric.buildActivity(ITeamSummaryPlayersTransfersActivity.class).setup().get();
        // The game engine hears of the team through its own load, which may come after the screen's.
        assertTrue(waitFor(() -> text(s, R.id.text_name_iteam_summary).length() > 0 && FiTGameEngine.getInstance(s).currentTeam != null));
        return s;
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void theSummaryShowsTheSquadTheCaptainAndTheFreeTransferSlots() throws Exception {
        ITeamSummaryPlayersTransfersActivity s = summary();
        assertEquals("Morgan's Marvels", text(s, R.id.text_name_iteam_summary));
        assertEquals("Sam Morgan", text(s, R.id.text_mgr_iteam_summary));
        assertEquals("187", text(s, R.id.text_points_iteam_summary));
        assertEquals("£11.5m", text(s, R.id.text_iteam_value_bank_account_iteam_summary));
        assertEquals("Gameweek 3", text(s, R.id.text_captain_gameweek));
        assertEquals("Liam Lloyd", text(s, R.id.text_captain_name_summary_players));
        assertEquals(11, ((ViewGroup) s.findViewById(R.id.linear_players_list)).getChildCount());
        List<String> slots = texts(s.findViewById(R.id.transfersList), new ArrayList<>());
        assertEquals(List.of("1", "Now", "Schedule", "2", "Now", "Schedule", "3", "Now", "Schedule"), slots);
        assertEquals(View.GONE, s.findViewById(R.id.verificationBanner).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.teamTabs).getVisibility());
    }

    @Test
    public void theFirstVisitShowsTheTransfersHelpOverlay() throws Exception {
        Utils.setStoredBooleanKey("transfershelpseen", false, app());
        Intent help = shadowOf(summary()).getNextStartedActivity();
        assertEquals(FiTHelpOverlayActivity.class.getName(), help.getComponent().getClassName());
        FiTHelpOverlayActivity overlay = Robolectric.buildActivity(FiTHelpOverlayActivity.class, help).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(overlay.getWindow().getDecorView(), new ArrayList<>()).contains("Making transfers"));
        overlay.findViewById(R.id.makingTransfersHelpCloseBtn).performClick();
        assertTrue(overlay.isFinishing());
    }

    /** The row view the list's adapter gives for this position, as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void anotherTeamsTransfersTabListsItsTransfers() throws Exception {
        server().replyNext("getTransfers", "[{\"playerid\":\"119\",\"surname\":\"Shaw\",\"position\":\"GK\",\"teamabbr\":\"HAR\",\"cost\":\"4.5\",\"transfertype\":\"in\"},"
                + "{\"playerid\":\"101\",\"surname\":\"Archer\",\"position\":\"GK\",\"teamabbr\":\"NBU\",\"cost\":\"4.5\",\"transfertype\":\"out\"}]");
        Intent other = new Intent(app(), ITeamSummaryPlayersTransfersActivity.class).putExtra("teamid", "5003");
        ITeamSummaryPlayersTransfersActivity s = Robolectric.buildActivity(ITeamSummaryPlayersTransfersActivity.class, other).setup().get();
        assertTrue(waitFor(() -> s.findViewById(R.id.teamTabs).isShown()));
        click(s, "Transfers");
        assertTrue(s.findViewById(R.id.iteamTransfersLayout).isShown());
        ListView list = s.findViewById(R.id.iteamTransfersListView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("Shaw", ((TextView) row(list, 0).findViewById(R.id.text_transfers_name)).getText().toString());
        assertEquals("Archer", ((TextView) row(list, 1).findViewById(R.id.text_transfers_name)).getText().toString());
        assertEquals(1, server().received("getTransfers").size());
    }

    @Test
    public void choosingACaptainSendsHimAndTheSummaryShowsHim() throws Exception {
        ITeamSummaryPlayersTransfersActivity s = summary();
        click(s, "Edit");
        Intent pick = shadowOf(s).getNextStartedActivity();
        CaptainActivity c = Robolectric.buildActivity(CaptainActivity.class, pick).setup().get();
        // A header, then the squad in roster order: Jones is the eighth player.
        shadowOf(c.getListView()).performItemClick(8);
        click(c, "Done");
        assertTrue(waitFor(c::isFinishing));
        assertEquals("110", server().received("setCaptain").get(0).get("playerid"));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> text(s, R.id.text_captain_name_summary_players).equals("Jack Jones")));
    }

    @Test
    public void aCaptainTheServerRefusesStaysUnsaved() throws Exception {
        ITeamSummaryPlayersTransfersActivity s = summary();
        click(s, "Edit");
        CaptainActivity c = Robolectric.buildActivity(CaptainActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        server().failNext("setCaptain", 500);
        click(c, "Done");
        assertEquals("Failed to set captain", alertMessage());
        assertFalse(c.isFinishing());
    }

    @Test
    public void changingThePitchSendsTheChosenPitch() throws Exception {
        ITeamSummaryPlayersTransfersActivity s = summary();
        click(s, "Change pitch");
        Intent store = shadowOf(s).getNextStartedActivity();
        StorePitchesActivity p = Robolectric.buildActivity(StorePitchesActivity.class, store).setup().get();
        ViewGroup pitches = p.findViewById(R.id.pitches_container);
        assertTrue(waitFor(() -> pitches.getChildCount() == 11));
        // An owned pitch.
        View asphalt = pitches.getChildAt(1);
        assertEquals("Asphalt", ((TextView) asphalt.findViewById(R.id.pitch_title)).getText().toString());
        asphalt.findViewById(R.id.btn_set_as_pitch).performClick();
        assertTrue(waitFor(p::isFinishing));
        assertEquals("1", server().received("setUserPitch").get(0).get("pitchid"));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void aPitchNotOwnedIsRefusedUnpaid() throws Exception {
        StorePitchesActivity p = Robolectric.buildActivity(StorePitchesActivity.class).setup().get();
        ViewGroup pitches = p.findViewById(R.id.pitches_container);
        assertTrue(waitFor(() -> pitches.getChildCount() == 11));
        // No billing here: the pitch is not bought, so it is not set.
        pitches.getChildAt(5).findViewById(R.id.btn_set_as_pitch).performClick();
        assertEquals("You need to buy the Checked diagonal pitch first", alertMessage());
        server().failNext("setUserPitch", 500);
        pitches.getChildAt(5).findViewById(R.id.btn_set_as_pitch).performClick();
        assertEquals("Your pitch could not be changed. Please try again.", alertMessage());
        assertFalse(p.isFinishing());
    }

    @Test
    public void anUnverifiedUserResendsTheEmailAndChangesTheAddress() throws Exception {
        session("S1003");
        TeamManager.getInstance().setCurrentUserTeamId(5003);
        ITeamSummaryPlayersTransfersActivity s = summary();
        View banner = s.findViewById(R.id.verificationBanner);
        assertTrue(banner.isShown());
        banner.performClick();
        assertEquals("We have sent a verification email to legacy@example.com", alertMessage());
        assertEquals(1, server().received("addVerifyEmail").size());

        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change email", String.valueOf(shadowOf(change).getMessage()));
        ((EditText) shadowOf(change).getView()).setText("sam.new@example.com");
        press(change, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Your details have been updated", alertMessage());
        assertEquals("sam.new@example.com", server().received("updateUser").get(0).get("email"));
    }

    @Test
    public void aFailedResendAndAWrongAddressShowTheirErrors() throws Exception {
        session("S1003");
        ITeamSummaryPlayersTransfersActivity s = summary();
        server().failNext("addVerifyEmail", 500);
        s.findViewById(R.id.verificationBanner).performClick();
        assertEquals("Failed to resend verification email", alertMessage());

        s.findViewById(R.id.verificationBanner).performClick();
        assertNotNull(alertMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(change).getView()).setText("not-an-email");
        press(change, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Email address does not appear valid", alertMessage());
        assertTrue(server().received("updateUser").isEmpty());
    }
}

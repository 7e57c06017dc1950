package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.CommentActivity;
import com.bridatro.fitepl1213.activity.CreateMiniLeagueActivity;
import com.bridatro.fitepl1213.activity.ITeamDetailsActivity;
import com.bridatro.fitepl1213.activity.JoinRequestActivity;
import com.bridatro.fitepl1213.activity.MiniLeagueActivity;
import com.bridatro.fitepl1213.activity.MiniLeaguesActivity;
import com.bridatro.fitepl1213.activity.MinileagueBanterActivity;
import com.bridatro.fitepl1213.activity.MinileagueSummaryActivity;
import com.bridatro.fitepl1213.activity.MinileaguesLastSeasonActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.Share_ML_Activity;
import com.bridatro.fitepl1213.activity.ViewMiniLeaguesActivity;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MiniLeagueTest extends AccountTestCase {

    @Before
    public void setUp() {
        FiTState.IS_JOIN_TO_MINILEAGUE = false;
    }

    private static void signIn(String session, String userId) {
        storeSession(session);
        app().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putString("userid", userId).commit();
        SessionManager.getInstance().openDefaultSession(session);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The summary once the stand-in has answered. */
    private static MinileagueSummaryActivity summary() throws InterruptedException {
        MinileagueSummaryActivity a = open(MinileagueSummaryActivity.class, null);
        assertTrue(waitFor(() -> a.findViewById(R.id.inMinileagueLayout).isShown()));
        return a;
    }

    /** The standings the summary's "View league" opens, once loaded. */
    private static MiniLeagueActivity league(Activity from, int teams) throws InterruptedException {
        MiniLeagueActivity a = open(MiniLeagueActivity.class, nextStarted(from));
        ListView list = a.findViewById(R.id.miniLeagueStandingsListView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == teams));
        return a;
    }

    private static boolean clickIn(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickIn(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static AlertDialog alert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void commentReturned(Activity a, String text) {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(CommentActivity.COMMENT_KEY, text));
    }

    // ---- the jobs ----

    @Test
    public void theSummaryShowsTheLeagueAndItsStandingsOpenTheTable() throws Exception {
        signIn("S1001", "1001");
        MinileagueSummaryActivity a = summary();
        assertEquals("Office League", text(a, R.id.text_ml_name));
        assertEquals("Pat Long", text(a, R.id.text_ml_chairman));
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.linear_ml_standings)).getChildCount());
        // Sam chairs Sunday Legends, where a join request waits.
        assertTrue(a.findViewById(R.id.ml_chairman_buttons).isShown());

        click(a, "View league");
        MiniLeagueActivity table = league(a, 2);
        assertEquals("9001", text(table, R.id.text_mini_league_pin_value));
        ListView list = table.findViewById(R.id.miniLeagueStandingsListView);
        assertEquals("Morgan's Marvels", ((MiniLeaguesTeams) list.getAdapter().getItem(0)).teamName);
        assertTrue(table.findViewById(R.id.layout_mini_league_share_leave).isShown());

        table.findViewById(R.id.edit_mini_league_view).performClick();
        clickIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Week");
        assertTrue(waitFor(() -> server().received("getMinileagueStandings").stream().anyMatch(p -> "w".equals(p.get("sort")))));
        assertEquals("Week", text(table, R.id.edit_mini_league_view));
    }

    @Test
    public void aNewLeagueIsCreatedAndItsPinOffered() throws Exception {
        signIn("S1001", "1001");
        CreateMiniLeagueActivity a = open(CreateMiniLeagueActivity.class, null);
        type(a, R.id.edit_create_mini_league_name, "Friday Five-a-side");
        click(a, "Private");
        click(a, "Create");
        List<String> started = startedUntil(a, Share_ML_Activity.class);
        assertEquals(List.of(MinileagueSummaryActivity.class.getName(), Share_ML_Activity.class.getName()), started);
        assertEquals("0", server().received("addMinileague").get(0).get("publiclist"));
        assertEquals("Friday Five-a-side", server().received("addMinileague").get(0).get("name"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLeagueFoundBySearchIsJoined() throws Exception {
        signIn("S1001", "1001");
        summary();
        ViewMiniLeaguesActivity find = open(ViewMiniLeaguesActivity.class, null);
        EditText search = find.findViewById(R.id.edit_view_mini_leagues);
        search.setText("Supporters");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MiniLeaguesActivity results = open(MiniLeaguesActivity.class, nextStarted(find));
        assertTrue(waitFor(() -> results.getListView().getCount() == 1));
        click(results, "View");
        MiniLeagueActivity table = league(results, 1);
        click(table, "Join");
        Intent share = nextStarted(table);
        assertEquals(Share_ML_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals("9002", share.getStringExtra("mlpin"));
        assertEquals("9002", server().received("addMinileagueJoinRequest").get(0).get("minileagueid"));
    }

    @Test
    public void aMemberLeavesTheLeague() throws Exception {
        signIn("S1001", "1001");
        MinileagueSummaryActivity a = summary();
        click(a, "View league");
        MiniLeagueActivity table = league(a, 2);
        click(table, "Leave");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(table::isFinishing));
        assertEquals("", server().received("setMinileagueTeam").get(0).get("minileagueteamid"));
    }

    @Test
    public void theChairmanRemovesATeamByHoldingItsRow() throws Exception {
        signIn("S1003", "1003");
        MinileagueSummaryActivity a = summary();
        click(a, "View league");
        MiniLeagueActivity table = league(a, 2);
        ListView list = table.findViewById(R.id.miniLeagueStandingsListView);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("9001-5001", server().received("setMinileagueTeam").get(0).get("minileagueteamid"));
        assertEquals("The team has left the league", String.valueOf(shadowOf(alert()).getMessage()));
    }

    @Test
    public void theChairmanAcceptsAJoinRequest() throws Exception {
        signIn("S1003", "1003");
        MinileagueSummaryActivity a = summary();
        click(a, "Join requests");
        JoinRequestActivity requests = open(JoinRequestActivity.class, nextStarted(a));
        assertEquals(1, requests.getListView().getCount());
        assertTrue(!requests.findViewById(R.id.noRequestsHeader).isShown());
        click(requests, "Accept");
        assertTrue(waitFor(() -> requests.findViewById(R.id.noRequestsHeader).isShown()));
        assertEquals("a", server().received("setMinileagueJoinRequest").get(0).get("status"));
    }

    @Test
    public void aNewTeamResumesLastSeasonsLeagueAndSharesIt() throws Exception {
        signIn("S1001", "1001");
        ITeamDetailsActivity details = open(ITeamDetailsActivity.class, null);
        type(details, R.id.edit_iteam_name, "Morgan's Second XI");
        click(details, "Lucky dip");
        click(details, "Activate");
        // The new team is offered the league Sam played last season.
        Intent last = nextStarted(details);
        assertEquals(MinileaguesLastSeasonActivity.class.getName(), last.getComponent().getClassName());
        MinileaguesLastSeasonActivity a = open(MinileaguesLastSeasonActivity.class, last);
        assertEquals(1, a.getListView().getCount());
        click(a, "Resume");
        List<String> started = startedUntil(a, Share_ML_Activity.class);
        assertEquals(List.of(MinileagueSummaryActivity.class.getName(), Share_ML_Activity.class.getName()), started);
        assertEquals("9004", server().received("resumeMinileague").get(0).get("minileagueid"));
    }

    @Test
    public void theChairmanBroadcastsToTheLeague() throws Exception {
        signIn("S1003", "1003");
        // Sam's team joins the chairman's second league too: Sam still gets the message once.
        ScreenTestCase.call("setMinileagueJoinRequest", "sessionid=S1003&minileaguerequestid=7001&status=a");
        int unread = server().store().unreadFor("1001");
        MinileagueSummaryActivity a = summary();
        click(a, "Broadcast");
        commentReturned(a, "Deadline is Friday noon");
        assertEquals("Your message has been sent", String.valueOf(shadowOf(alert()).getMessage()));
        assertEquals("Deadline is Friday noon", server().received("addBroadcastMessage").get(0).get("message"));
        assertEquals(unread + 1, server().store().unreadFor("1001"));
    }

    @Test
    public void aStatementIsPostedToTheBanter() throws Exception {
        signIn("S1001", "1001");
        MinileagueBanterActivity a = open(MinileagueBanterActivity.class, null);
        assertTrue(waitFor(() -> a.findViewById(R.id.noBanterHeader).isShown()));
        click(a, "Add banter");
        clickIn(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Statement");
        commentReturned(a, "Top of the table!");
        ListView list = a.findViewById(R.id.listview);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sam Morgan", ((TextView) row.findViewById(R.id.text_newsfeed_title)).getText().toString());
        assertEquals("\"Top of the table!\"", ((TextView) row.findViewById(R.id.text_newsfeed_description)).getText().toString());
    }

    @Test
    public void thePinIsSharedThroughEachInvite() {
        Intent intent = new Intent(app(), Share_ML_Activity.class).putExtra("mlname", "Office League").putExtra("mlpin", "9001");
        Share_ML_Activity a = open(Share_ML_Activity.class, intent);
        assertEquals("9001", text(a, R.id.shareMlPinLbl));
        click(a, "Email");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my mini-league this season: enter PIN 9001", email.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(a, "SMS");
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body"));

        click(a, "WhatsApp");
        Intent whatsApp = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        // A device grants the manifest's INTERNET permission at install; Robolectric leaves it to the test.
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.INTERNET);
        click(a, "Facebook");
        Intent fb = shadowOf(a).getNextStartedActivity();
        assertEquals(com.facebook.FacebookActivity.class.getName(), fb.getComponent().getClassName());
        android.os.Bundle shared = fb.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("#MINI_LEAGUE_PIN_9001", shared.getString("hashtag"));
        assertEquals(string(R.string.kShareLink), shared.getString("link"));
    }

    // ---- rules and error paths ----

    @Test
    public void aShortLeagueNameIsRefusedBeforeAnyRequest() throws Exception {
        signIn("S1001", "1001");
        CreateMiniLeagueActivity a = open(CreateMiniLeagueActivity.class, null);
        type(a, R.id.edit_create_mini_league_name, "Five");
        click(a, "Create");
        assertEquals("The league name must be at least 6 characters", alertMessage());
        assertTrue(server().received("addMinileague").isEmpty());
    }

    @Test
    public void aServerErrorOnCreateShowsTheFailure() throws Exception {
        signIn("S1001", "1001");
        server().failNext("addMinileague", 500);
        CreateMiniLeagueActivity a = open(CreateMiniLeagueActivity.class, null);
        type(a, R.id.edit_create_mini_league_name, "Friday Five-a-side");
        click(a, "Create");
        assertEquals("Failed to create the mini-league", alertMessage());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void aRefusedJoinShowsTheServersReason() throws Exception {
        signIn("S1001", "1001");
        server().replyNext("addMinileagueJoinRequest", "{\"response\":\"FAIL\",\"description\":\"This league is full\"}");
        MiniLeaguesActivity results = open(MiniLeaguesActivity.class, new Intent(app(), MiniLeaguesActivity.class).putExtra("search", "9002"));
        assertTrue(waitFor(() -> results.getListView().getCount() == 1));
        click(results, "View");
        MiniLeagueActivity table = league(results, 1);
        click(table, "Join");
        assertEquals("This league is full", alertMessage());
        assertTrue(!table.isFinishing());
    }

    @Test
    public void aFailedAnswerToAJoinRequestKeepsTheRequest() throws Exception {
        signIn("S1003", "1003");
        MinileagueSummaryActivity a = summary();
        click(a, "Join requests");
        JoinRequestActivity requests = open(JoinRequestActivity.class, nextStarted(a));
        server().failNext("setMinileagueJoinRequest", 500);
        click(requests, "Reject");
        assertEquals("Failed to answer the join request", alertMessage());
        assertEquals(1, requests.getListView().getCount());
    }

    @Test
    public void aRefusedResumeShowsTheServersReason() throws Exception {
        signIn("S1001", "1001");
        Intent intent = new Intent(app(), MinileaguesLastSeasonActivity.class)
                .putExtra("json", "[{\"minileagueid\":\"8001\",\"name\":\"Gone League\"}]");
        MinileaguesLastSeasonActivity a = open(MinileaguesLastSeasonActivity.class, intent);
        click(a, "Resume");
        assertEquals("This league can't be resumed", alertMessage());
    }

    @Test
    public void aUserWithoutLeagueJoinsOneFromThePublicList() throws Exception {
        signIn("S1001", "1001");
        server().replyNext("getMinileagueSummary", "{\"response\":\"OK\",\"apptype\":\"1\",\"team\":{\"name\":\"Morgan's Marvels\"}}");
        MinileagueSummaryActivity a = open(MinileagueSummaryActivity.class, null);
        assertTrue(waitFor(() -> a.findViewById(R.id.createJoinMinileagueLayout).isShown()));
        click(a, "Join a mini-league");
        ViewMiniLeaguesActivity find = open(ViewMiniLeaguesActivity.class, nextStarted(a));
        assertTrue(waitFor(() -> !server().received("getLastSeasonsMinileagues").isEmpty()));
        click(find, "Public leagues");
        MiniLeaguesActivity list = open(MiniLeaguesActivity.class, nextStarted(find));
        assertTrue(waitFor(() -> list.getListAdapter().getCount() == 2));
        list.getListView().getChildAt(1).findViewById(R.id.btn_mini_leagues_join).performClick();
        Intent share = nextStarted(list);
        assertEquals(Share_ML_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals("Official Supporters League", share.getStringExtra("mlname"));
        assertEquals("9002", server().received("addMinileagueJoinRequest").get(0).get("minileagueid"));
    }
}

package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.CommentActivity;
import com.bridatro.fitepl1213.activity.InboxActivity;
import com.bridatro.fitepl1213.activity.ManagerActivity;
import com.bridatro.fitepl1213.activity.ManagerSearchActivity;
import com.bridatro.fitepl1213.activity.MessageActivity;
import com.bridatro.fitepl1213.activity.TrophyListActivity;
import com.bridatro.fitepl1213.activity.WeeklySummaryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Manager profiles, trophies, search, inbox and messages, as manager@example.com. */
public class PeopleTest extends NewsTestCase {

    static ManagerActivity manager(Integer otherId) {
        Intent i = new Intent(app(), ManagerActivity.class);
        if (otherId != null) i.putExtra("otherManagerId", otherId.intValue());
        return open(ManagerActivity.class, i);
    }

    static void search(ManagerActivity m, String text) {
        EditText field = m.findViewById(R.id.managerSearchEt);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the general dialog the message screen shows. */
    static String dialogText() throws InterruptedException {
        TextView[] text = new TextView[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.general_dialog_text) != null) text[0] = d.findViewById(R.id.general_dialog_text);
            }
            return text[0] != null;
        });
        return text[0].getText().toString();
    }

    @Test
    public void managerProfileShowsTeamsAndOpensTrophies() throws Exception {
        ManagerActivity m = manager(null);
        assertNotNull(shown(m, "Sam Morgan"));
        assertNotNull(shown(m, "Morgan's Marvels"));
        // Each team under its own competition's name: the cup side under the cup.
        List<String> teams = List.of("Premier Fantasy 2012/13", "Morgan's Marvels", "Cup Fantasy 2012/13", "Morgan's Cup Side");
        List<String> rows = OwnTeamTest.texts(m.findViewById(R.id.linear_manager_iteams), new ArrayList<>());
        rows.retainAll(teams);
        assertEquals(teams, rows);
        // Each value stands apart: a team's name and points, a rosette's count, title and subtitle.
        assertEquals("Morgan's Marvels 187 Weekly summary", rowTexts(shown(m, "Morgan's Marvels")));
        assertEquals("2 Mini-league wins Weekly", rowTexts(m.findViewById(R.id.rosette_1_title)));
        tap(m, string(R.string.minileaguewins));
        TrophyListActivity trophies = next(m, TrophyListActivity.class);
        assertNotNull(shown(trophies, "Office League"));
        assertNotNull(shown(trophies, "Pub League"));
    }

    @Test
    public void aProfileWhoseAgeIsNullStillShows() throws Exception {
        org.json.JSONObject profile = new org.json.JSONObject(ScreenTestCase.call("getManagerDetails?sessionid=S1001&managerid=", null));
        server().replyNext("getManagerDetails", profile.put("age", org.json.JSONObject.NULL).toString());
        ManagerActivity m = manager(null);
        assertNotNull(shown(m, "Sam Morgan"));
        assertEquals("0", ((TextView) m.findViewById(R.id.text_manager_age)).getText().toString());
    }

    @Test
    public void weeklySummaryOfTheManagersOtherTeamShowsThatTeam() throws Exception {
        ManagerActivity m = manager(null);
        View row = shown(m, "Morgan's Cup Side");
        assertNotNull(row);
        while (row.findViewById(R.id.weeklySummaryBtn) == null) row = (View) row.getParent();
        row.findViewById(R.id.weeklySummaryBtn).performClick();
        WeeklySummaryActivity ws = next(m, WeeklySummaryActivity.class);
        assertNotNull(shown(ws, "Morgan's Cup Side"));
        Map<String, String> asked = lastReceived("getWeeklySummary");
        assertEquals("5002", asked.get("teamid"));
        assertEquals("2", asked.get("appid"));
        assertEquals(View.GONE, ws.findViewById(R.id.wsNoDataLbl).getVisibility());
        // The only team in the cup, with no points yet.
        for (int id : new int[] {R.id.ws_pointsthisweek, R.id.ws_toppointsthisweek, R.id.ws_averagepointsthisweek}) {
            assertEquals("0", ((TextView) ws.findViewById(id)).getText().toString());
        }
        assertEquals("1", ((TextView) ws.findViewById(R.id.ws_wkpos)).getText().toString());
        assertEquals("1", ((TextView) ws.findViewById(R.id.ws_overallpos)).getText().toString());
    }

    @Test
    public void managerSearchListsMatchesAndOpensTheirProfile() throws Exception {
        ManagerActivity m = manager(null);
        assertNotNull(shown(m, "Sam Morgan"));
        search(m, "pat");
        assertTrue(waitFor(() -> shadowOf(m).peekNextStartedActivity() != null));
        assertEquals("pat", server().received("getManagers").get(0).get("search"));
        ManagerSearchActivity results = next(m, ManagerSearchActivity.class);
        assertNotNull(shown(results, "Pat Long"));
        tap(results, "View");
        Intent profile = shadowOf(results).getNextStartedActivity();
        assertEquals(1003, profile.getIntExtra("otherManagerId", 0));
        assertNotNull(shown(open(ManagerActivity.class, profile), "Pat Long"));
    }

    @Test
    public void messagesAreSentReadRepliedDeletedAndSendersBlocked() throws Exception {
        ManagerActivity pat = manager(1003);
        assertNotNull(shown(pat, "Pat Long"));
        tap(pat, "Send message");
        childForResult(pat, CommentActivity.class, c -> write(c, "Fancy a head to head?"));
        assertEquals("1003", lastReceived("addUserMessage").get("recipient"));
        assertEquals("Your message has been sent", lastAlert());

        // The inbox marks messages read and lists the conversation.
        ManagerActivity me = manager(null);
        assertNotNull(shown(me, "Sam Morgan"));
        tap(me, "Inbox");
        assertNotNull(lastReceived("setUserMessagesRead"));
        InboxActivity inbox = next(me, InboxActivity.class);
        View row = shown(inbox, "Fancy a head to head?");
        assertNotNull(row);
        // A pull to refresh asks the server again, so a message sent since shows.
        ScreenTestCase.call("addUserMessage", "sessionid=S1003&recipient=1001&message=Still+on");
        inbox.onRefresh();
        assertNotNull(shown(inbox, "Still on"));
        ListView list = inbox.findViewById(R.id.inboxListView);
        list.performItemClick(row, 0, 0);
        MessageActivity convo = next(inbox, MessageActivity.class);
        assertNotNull(shown(convo, "Fancy a head to head?"));

        tap(convo, "Reply");
        childForResult(convo, CommentActivity.class, c -> write(c, "Saturday?"));
        assertEquals("1003", lastReceived("addUserMessage").get("recipient"));
        assertEquals("Your message has been sent", dialogText());
        assertNotNull(shown(convo, "Saturday?"));

        ListView messages = convo.findViewById(R.id.conversationList);
        messages.getOnItemLongClickListener().onItemLongClick(messages, shown(convo, "Saturday?"), 2, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(lastReceived("deleteUserMessage").get("messageid"));
        assertTrue(waitFor(() -> find(convo.getWindow().getDecorView(), "Saturday?") == null));

        // Blocking toggles the button.
        tap(pat, string(R.string.blockThisUserTitle));
        assertEquals("b", lastReceived("setBlockedStatus").get("status"));
        assertNotNull(shown(pat, string(R.string.unblockThisUserTitle)));
    }

    @Test
    public void shortSearchIsRefusedAndFailedSearchOrSendIsReported() throws Exception {
        ManagerActivity m = manager(null);
        assertNotNull(shown(m, "Sam Morgan"));
        search(m, "p");
        assertEquals(String.format(string(R.string.entercharactersormoretosearch), 2), lastAlert());
        assertTrue(server().received("getManagers").isEmpty());

        server().failNext("getManagers", 500);
        search(m, "pat");
        assertTrue(waitFor(() -> !server().received("getManagers").isEmpty()));
        assertEquals(string(R.string.searchfailed), lastAlert());

        ManagerActivity pat = manager(1003);
        assertNotNull(shown(pat, "Pat Long"));
        server().failNext("addUserMessage", 500);
        tap(pat, "Send message");
        childForResult(pat, CommentActivity.class, c -> write(c, "Lost"));
        assertEquals(string(R.string.vc_message_txt_sendmsgfail), lastAlert());
    }
}

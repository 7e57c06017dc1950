package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.BadgeActivity;
import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.ITeamDetailsActivity;
import com.bridatro.fitepl1213.activity.PickiTeam;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.AppModel;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import standin.Store;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PickTeamTest extends FiTTestCase {

    /** The stand-in's legal squad: 4-4-2, 63.5m, at most 3 from a club. */
    static final List<String> SQUAD = Arrays.asList("101", "102", "120", "121", "126", "104", "122", "110", "128", "112", "130");

    @Before
    public void newUser() throws Exception {
        storeSession("S1002");
        SessionManager.getInstance().openDefaultSession("S1002");
        // The pick list's smooth scroll re-posts itself every frame while it cannot move, so
        // frames follow the clock (see await).
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void forgetTeam() throws Exception {
        // A pick list's smooth scroll would otherwise go on in the next test's frames.
        for (ActivityController<PickiTeam> pick : opened) {
            pick.pause().stop().destroy();
        }
        settle();
        // The stand-in's users are Gson objects of another class loader: reached by reflection.
        Object user = Store.class.getMethod("userBySession", String.class).invoke(server().store(), "S1002");
        user.getClass().getMethod("remove", String.class).invoke(user, "team");
        user.getClass().getMethod("remove", String.class).invoke(user, "appid");
    }

    @Test
    public void pickNameBadgeAndSaveANewTeam() throws Exception {
        // Choose the competition.
        CreateNewiTeamActivity choose = Robolectric.buildActivity(CreateNewiTeamActivity.class).setup().get();
        ListView apps = choose.findViewById(android.R.id.list);
        assertTrue(await(() -> apps.getAdapter() != null));
        assertEquals("1", ((AppModel) apps.getAdapter().getItem(0)).getAppid());
        TextView described = apps.getAdapter().getView(0, null, apps).findViewById(R.id.text_competition_name);
        assertEquals("Premier League fantasy football, the whole season", described.getText().toString());
        // Each competition's season, the last word of its name.
        for (int i = 0; i < 2; i++) {
            TextView season = apps.getAdapter().getView(i, null, apps).findViewById(R.id.text_choose_season);
            assertEquals("2012/13 Season", season.getText().toString());
        }
        // Each competition shows in its standard form, and only the one coming soon carries its marker.
        for (int i = 0; i < 3; i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            assertFalse(shownIn(row.findViewById(R.id.choose_app_banner_image), row));
            assertTrue(shownIn(row.findViewById(R.id.text_competition_name), row));
            View marker = row.findViewById(R.id.img_choose_coming_soon);
            assertEquals(i == 2, shownIn(marker, row) && ScreenTestCase.shows(marker, "Coming soon"));
        }
        shadowOf(apps).performItemClick(0);
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(choose).getNextStartedActivity()) != null));
        assertEquals(PickiTeam.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1", server().received("setApp").get(0).get("appid"));
        assertTrue(await(() -> LoadManager.getInstance().app() != null));

        // Pick the squad from the list, then confirm.
        PickiTeam pick = open(next[0]);
        for (String id : SQUAD) {
            buy(pick, id);
        }
        TextView status = pick.findViewById(R.id.pickiteamPlayersLbl);
        assertEquals("You have picked 11 players", status.getText().toString());
        assertEquals("Budget left: £11.5m", ((TextView) pick.findViewById(R.id.pickiteamBudgetLbl)).getText().toString());
        View confirm = pick.findViewById(R.id.confirmBtnLayout);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        ((android.view.ViewGroup) confirm).getChildAt(0).performClick();
        Intent details = shadowOf(pick).getNextStartedActivity();
        assertEquals(ITeamDetailsActivity.class.getName(), details.getComponent().getClassName());

        // Name and badge, then save.
        ITeamDetailsActivity detailsScreen = Robolectric.buildActivity(ITeamDetailsActivity.class, details).setup().get();
        clickButton(detailsScreen, "Activate");
        assertEquals("Please enter a name for your iTeam", latestAlert());
        ((EditText) detailsScreen.findViewById(R.id.edit_iteam_name)).setText("Reed Rovers");
        clickButton(detailsScreen, "Pick badge");
        Intent badgeIntent = shadowOf(detailsScreen).getNextStartedActivity();
        BadgeActivity badges = Robolectric.buildActivity(BadgeActivity.class, badgeIntent).setup().get();
        GridView grid = badges.findViewById(R.id.badgesgridview);
        assertTrue(await(() -> grid.getAdapter() != null));
        View cell = grid.getAdapter().getView(7, null, grid);
        grid.performItemClick(cell, 7, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(badges).getResultCode());
        shadowOf(detailsScreen).receiveResult(badgeIntent, Activity.RESULT_OK, shadowOf(badges).getResultIntent());
        clickButton(detailsScreen, "Activate");

        assertTrue(await(() -> !server().received("addUserTeam").isEmpty()));
        Map<String, String> sent = server().received("addUserTeam").get(0);
        assertEquals("Reed Rovers", sent.get("teamname"));
        assertEquals("7", sent.get("badgeid"));
        JSONArray players = new JSONArray(sent.get("array"));
        assertEquals(11, players.length());
        for (int i = 0; i < players.length(); i++) {
            assertTrue(SQUAD.contains(players.getJSONObject(i).getString("playerid")));
        }
        // The team is created and the app offers the mini-leagues next.
        assertTrue(await(() -> "You've created your iTeam. Now join a mini-league!".equals(latestAlert())));
        Object user = Store.class.getMethod("userBySession", String.class).invoke(server().store(), "S1002");
        assertTrue(user.toString().contains("\"userteamname\":\"Reed Rovers\""));
    }

    @Test
    public void aSecondKeeperIsRefused() throws Exception {
        PickiTeam pick = openPickScreen();
        buy(pick, "101");
        buy(pick, "107");
        assertEquals("You have selected too many players in this position", latestAlert());
        assertEquals(1, FiTGameEngine.getInstance(pick).teamSelection.size());
        assertEquals(1, ((android.view.ViewGroup) pick.findViewById(R.id.keeperHolder)).getChildCount());
    }

    @Test
    public void aFourthPlayerFromOneClubIsFlaggedAndTheSquadCannotBeConfirmed() throws Exception {
        PickiTeam pick = openPickScreen();
        for (String id : Arrays.asList("101", "102", "103", "104")) {
            buy(pick, id);
        }
        TextView status = pick.findViewById(R.id.pickiteamPlayersLbl);
        assertEquals("Too many players from the same club", status.getText().toString());
        assertEquals(View.GONE, pick.findViewById(R.id.confirmBtnLayout).getVisibility());
    }

    @Test
    public void aSquadOverBudgetCannotBeConfirmed() throws Exception {
        PickiTeam pick = openPickScreen();
        // 4-4-2 at 79.0m, at most 3 from a club.
        for (String id : Arrays.asList("107", "115", "133", "109", "127", "117", "135", "111", "129", "118", "136")) {
            buy(pick, id);
        }
        assertEquals("You do not have enough money", ((TextView) pick.findViewById(R.id.pickiteamPlayersLbl)).getText().toString());
        assertEquals("Budget left: £-4.0m", ((TextView) pick.findViewById(R.id.pickiteamBudgetLbl)).getText().toString());
        assertEquals(View.GONE, pick.findViewById(R.id.confirmBtnLayout).getVisibility());
    }

    @Test
    public void theSelectionListRemovesAPickedPlayer() throws Exception {
        PickiTeam pick = openPickScreen();
        buy(pick, "101");
        buy(pick, "102");
        clickButton(pick, "My selection");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        assertEquals(1, FiTGameEngine.getInstance(pick).teamSelection.size());
        assertEquals("102", FiTGameEngine.getInstance(pick).teamSelection.get(0).getPlayerId());
        assertEquals(0, ((android.view.ViewGroup) pick.findViewById(R.id.keeperHolder)).getChildCount());
    }

    @Test
    public void playersThatFailToLoadAreReported() throws Exception {
        server().failNext("getPlayers", 500);
        PickiTeam pick = open(null);
        assertTrue(await(() -> "Couldn't get players".equals(latestAlert())));
        assertEquals(0, playerList(pick).getAdapter().getCount());
    }

    @Test
    public void aRefusedTeamSendsTheUserBackToPicking() throws Exception {
        FiTGameEngine engine = FiTGameEngine.getInstance(app());
        engine.startPickingNewTeam(null);
        ITeamDetailsActivity details = Robolectric.buildActivity(ITeamDetailsActivity.class).setup().get();
        ((EditText) details.findViewById(R.id.edit_iteam_name)).setText("Reed Rovers");
        clickButton(details, "Lucky dip");
        server().replyNext("addUserTeam", "{\"responsecode\":4,\"description\":\"That name is taken\"}");
        clickButton(details, "Activate");
        assertTrue(await(() -> "That name is taken".equals(latestAlert())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(details).getNextStartedActivity()) != null));
        assertEquals(PickiTeam.class.getName(), next[0].getComponent().getClassName());
        assertTrue(engine.isSelectingTeam);
    }

    @Test
    public void aFailedSaveIsReported() throws Exception {
        ITeamDetailsActivity details = Robolectric.buildActivity(ITeamDetailsActivity.class).setup().get();
        ((EditText) details.findViewById(R.id.edit_iteam_name)).setText("Reed Rovers");
        clickButton(details, "Activate");
        assertEquals("Please select a badge for your iTeam", latestAlert());
        clickButton(details, "Lucky dip");
        server().failNext("addUserTeam", 500);
        clickButton(details, "Activate");
        assertTrue(await(() -> "Your iTeam could not be activated".equals(latestAlert())));
    }

    @Test
    public void aFailedCompetitionChoiceIsReported() throws Exception {
        CreateNewiTeamActivity choose = Robolectric.buildActivity(CreateNewiTeamActivity.class).setup().get();
        ListView apps = choose.findViewById(android.R.id.list);
        assertTrue(await(() -> apps.getAdapter() != null));
        server().failNext("setApp", 500);
        shadowOf(apps).performItemClick(0);
        assertTrue(await(() -> "Could not choose this competition".equals(latestAlert())));
        assertEquals(null, shadowOf(choose).getNextStartedActivity());
    }

    // ---- helpers ----

    private final List<ActivityController<PickiTeam>> opened = new java.util.ArrayList<>();

    private PickiTeam open(Intent intent) {
        opened.add(Robolectric.buildActivity(PickiTeam.class, intent));
        return opened.get(opened.size() - 1).setup().get();
    }

    private PickiTeam openPickScreen() throws Exception {
        LoadManager.getInstance().beginDataLoad("S1002");
        assertTrue(await(() -> LoadManager.getInstance().app() != null));
        PickiTeam pick = open(null);
        assertTrue(await(() -> playerList(pick).getAdapter().getCount() > 0));
        return pick;
    }

    private static StickyListHeadersListView playerList(PickiTeam pick) {
        return pick.findViewById(R.id.list);
    }

    /** Taps the price button of the player's row, as the user buys him. */
    static void buy(PickiTeam pick, String playerId) throws Exception {
        StickyListHeadersListView list = playerList(pick);
        assertTrue(await(() -> list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PlayerModel) list.getAdapter().getItem(i)).getPlayerId().equals(playerId)) {
                View row = list.getAdapter().getView(i, null, list.getWrappedList());
                row.findViewById(R.id.text_pick_iteam_price).performClick();
                return;
            }
        }
        throw new AssertionError("no player " + playerId);
    }

    static void clickButton(Activity activity, String text) {
        View button = findByText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until LoadManager has nothing queued or in flight and closes the session, so no answer reaches the next test. */
    static void settle() throws Exception {
        LoadManager manager = LoadManager.getInstance();
        Field active = LoadManager.class.getDeclaredField("activeQueue");
        Field waiting = LoadManager.class.getDeclaredField("loadQueue");
        active.setAccessible(true);
        waiting.setAccessible(true);
        await(() -> {
            try {
                return ((List<?>) active.get(manager)).isEmpty() && ((List<?>) waiting.get(manager)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The next test's Application starts a data load for any session still open.
        SessionManager.getInstance().openDefaultSession(null);
    }

    /** Like waitFor, but moves the clock on so that frames (layout, the smooth scroll) run. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Whether the view and each of its parents up to the row are visible. */
    private static boolean shownIn(View view, View row) {
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}

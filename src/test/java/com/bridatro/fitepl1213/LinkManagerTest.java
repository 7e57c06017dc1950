package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bridatro.fitepl1213.activity.BonusH2HActivity;
import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.FiTFirebaseMessagingService;
import com.bridatro.fitepl1213.activity.FiTGenericWebview;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.H2HActivity;
import com.bridatro.fitepl1213.activity.H2HChallengesActivity;
import com.bridatro.fitepl1213.activity.H2HLobbyActivity;
import com.bridatro.fitepl1213.activity.HelpActivity;
import com.bridatro.fitepl1213.activity.ITeamPlayerPageActivity;
import com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.fitepl1213.activity.ManagerActivity;
import com.bridatro.fitepl1213.activity.MatchCentreActivity;
import com.bridatro.fitepl1213.activity.MatchInfoActivity;
import com.bridatro.fitepl1213.activity.MinileagueSummaryActivity;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.activity.OffersActivity;
import com.bridatro.fitepl1213.activity.ScheduledTransfersActivity;
import com.bridatro.fitepl1213.activity.SplashActivity;
import com.bridatro.fitepl1213.activity.WeeklySummaryActivity;
import com.bridatro.fitepl1213.activity.WorldChampionshipActivity;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.firebase.messaging.RemoteMessage;

import device.DeviceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LinkManagerTest extends ScreenTestCase {

    /** Opens the link from the splash as the system does, and returns the screen it starts over home. */
    private static Intent openFromSplash(String link) {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The most recent start comes first.
        Intent routed = shadowOf(splash).getNextStartedActivity();
        assertEquals(FiTHomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return routed;
    }

    @Test
    public void eachDeepLinkFromTheSplashOpensItsScreen() {
        storeSession("S1001");
        TeamManager.getInstance().setCurrentUserTeamId(5001);
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("fit://0_CT", CreateNewiTeamActivity.class);
        routes.put("fit://0_PP_0_{}", ITeamPlayerPageActivity.class);
        routes.put("fit://0_MI_0_7", MatchInfoActivity.class);
        routes.put("fit://0_MC", MatchCentreActivity.class);
        routes.put("fit://0_GC", WorldChampionshipActivity.class);
        routes.put("fit://0_MP", ManagerActivity.class);
        routes.put("fit://0_TS", ITeamSummaryPlayersTransfersActivity.class);
        routes.put("fit://0_HP", HelpActivity.class);
        routes.put("fit://0_H2_0_0", H2HActivity.class);
        routes.put("fit://0_H2_0_1", H2HChallengesActivity.class);
        routes.put("fit://0_H2_0_2", BonusH2HActivity.class);
        routes.put("fit://0_H2_0_3", H2HLobbyActivity.class);
        routes.put("fit://0_ML", MinileagueSummaryActivity.class);
        routes.put("fit://0_NW", NewsfeedActivity.class);
        routes.put("fit://0_TR", ScheduledTransfersActivity.class);
        routes.put("fit://0_WS", WeeklySummaryActivity.class);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            Intent next = openFromSplash(route.getKey());
            assertEquals(route.getKey(), route.getValue().getName(), next.getComponent().getClassName());
        }

        // Without a team the team summary link opens team creation.
        TeamManager.getInstance().resetNormal();
        assertEquals(CreateNewiTeamActivity.class.getName(), openFromSplash("fit://0_TS").getComponent().getClassName());
    }

    @Test
    public void matchInfoAndPlayerLinksShowTheFixturesPlayersAndThePlayersForm() throws Exception {
        storeSession("S1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MatchInfoActivity info = open(MatchInfoActivity.class, openFromSplash("fit://0_MI_0_703"));
        View starters = info.findViewById(R.id.layout_match_info_starting_list);
        // Ford (player 130) started at home in week 1, with 131 % 9 points.
        assertTrue(waitFor(() -> shows(starters, "Ford") && shows(starters, "5")));

        ITeamPlayerPageActivity page = open(ITeamPlayerPageActivity.class, openFromSplash("fit://0_PP_0_{\"playerid\":\"106\",\"surname\":\"Fisher\"}"));
        View form = page.findViewById(R.id.current_form);
        assertTrue(waitFor(() -> shows(form, "Riverside Athletic") && shows(form, "W (2-1)")));
        assertTrue(shows(page.findViewById(R.id.upcoming_fixtures), "H"));
        // With location allowed the device's place (London) reaches the page: the player's odds for GB.
        assertTrue(waitFor(() -> page.findViewById(R.id.dabbleOddsLayout).getVisibility() == View.VISIBLE));
        assertEquals("Fisher to score anytime 5/1", TransfersTest.text(page, R.id.dabbleOddsLbl));
        assertTrue(server().received("getPlayerOdds").get(0).get("country").startsWith("GB"));
    }

    @Test
    public void theOffersLinkOpensTheOffersOnlyInAListedCountry() throws Exception {
        storeSession("S1001");
        // An adult (as signed in) who lets the app know where the device is.
        Utils.setStoredIntegerKey("age", 34, app());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        Intent offers = new Intent(Intent.ACTION_VIEW, Uri.parse("fit://0_OF"));
        DeviceLocation.moveTo(48.8566, 2.3522, "FR");
        Robolectric.buildActivity(SplashActivity.class, offers).setup();
        assertEquals("Offers are only for players aged 18 or over, where betting is allowed.", alertMessage());

        DeviceLocation.moveTo(51.5072, -0.1276, "GB");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, offers).setup().get();
        assertTrue(startedUntil(splash, OffersActivity.class).contains(OffersActivity.class.getName()));
    }

    @Test
    public void aNotificationOpensTheApp() throws Exception {
        FiTFirebaseMessagingService fcm = Robolectric.setupService(FiTFirebaseMessagingService.class);
        fcm.onMessageReceived(new RemoteMessage.Builder("fcm@example").addData("title", "Deadline").addData("message", "Transfers close at 11:00").build());
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Transfers close at 11:00", shown.extras.getString(Notification.EXTRA_TEXT));

        // The tap starts the splash, which opens home for a signed-in user.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        storeSession("S1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        assertEquals(FiTHomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownAndUnsupportedLinksOpenNothing() throws Exception {
        SessionManager.getInstance().openDefaultSession("S1001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LinkManager links = LinkManager.getInstance();

        assertTrue(links.openLink("fit://0_ZZ", false, false, false, home));
        assertFalse(links.openLink("fit://0_FB", false, false, false, home));
        assertFalse(links.openLink("fit://0_QU", false, false, false, home));
        assertFalse(links.openLink("fit://nothing", false, false, false, home));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Offers are gated: without location permission the user is told they are unavailable.
        assertTrue(links.openLink("fit://0_OF", false, false, false, home));
        assertEquals("Offers are only for players aged 18 or over, where betting is allowed.", alertMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Without a session fit links are refused.
        SessionManager.getInstance().openDefaultSession(null);
        assertFalse(links.openLink("fit://0_NW", false, false, false, home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void webAndOtherLinksLeaveTheApp() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LinkManager links = LinkManager.getInstance();

        assertTrue(links.openLink("https://example.com/page", false, false, false, home));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(FiTGenericWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/page", web.getStringExtra("url"));

        assertTrue(links.openLink("mailto:help@example.com", false, false, false, home));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        // Links marked external go to the system even when they are web links.
        assertTrue(links.openLink("https://example.com/page", false, false, true, home));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }
}

package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.activity.SplashActivity;
import com.bridatro.fitepl1213.manager.UpdateChecker;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateCheckerTest extends FiTTestCase {

    @Before
    public void startPicasso() {
        ShadowAlertDialog.reset();
    }

    /** The alert the checker shows (the loading view is an AlertDialog too). */
    private static AlertDialog waitForDialog() throws InterruptedException {
        assertTrue(waitFor(() -> alert() != null));
        AlertDialog dialog = alert();
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Lets a reply in flight arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
    }

    private static String button(AlertDialog dialog, int which) {
        return dialog.getButton(which).getVisibility() == android.view.View.VISIBLE ? dialog.getButton(which).getText().toString() : "";
    }

    @Test
    public void aForcedUpdateOnHomeCannotBeDismissed() throws Exception {
        storeSession("S1001");
        String force = "{\"type\":\"forceupdate\",\"id\":\"9\",\"title\":\"New version\",\"body\":\"Please update to keep playing.\","
                + "\"link\":\"https://store.example/fit\",\"external\":\"1\"}";
        server().replyNext("getAppUpdate", force);
        ActivityController<FiTHomeScreen> controller = Robolectric.buildActivity(FiTHomeScreen.class).setup();

        AlertDialog dialog = waitForDialog();
        assertEquals("Please update to keep playing.", shadowOf(dialog).getMessage().toString());
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("", button(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/fit", store.getDataString());

        // Back from the store, home asks again and the update is still required.
        server().replyNext("getAppUpdate", force);
        controller.pause().resume();
        assertEquals("New version", shadowOf(waitForDialog()).getTitle().toString());
    }

    @Test
    public void theServersMessageShowsOnHomeFromTheStartUntilSeen() throws Exception {
        storeSession("S1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<FiTHomeScreen> home = Robolectric.buildActivity(FiTHomeScreen.class, shadowOf(splash).getNextStartedActivity()).setup();

        AlertDialog dialog = waitForDialog();
        assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back on home it is asked for again, but a seen message stays away.
        int asked = server().received("getAppUpdate").size();
        home.pause().resume();
        assertTrue(waitFor(() -> server().received("getAppUpdate").size() > asked));
        settle();
        assertNull(alert());
    }

    @Test
    public void eachAlertTypeShowsItsButtons() throws Exception {
        SessionManager.getInstance().openDefaultSession("S1001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] types = {
                {"update", "Update", "Not now", ""},
                {"rate", "Rate", "No thanks", ""},
                {"promo", "View", "No thanks", ""},
                {"message", "", "", "OK"}};
        int id = 100;
        for (String[] t : types) {
            server().replyNext("getAppUpdate", "{\"type\":\"" + t[0] + "\",\"id\":" + (id++) + ",\"title\":\"T\",\"body\":\"B\"}");
            UpdateChecker.getInstance().checkForUpdates(activity);
            AlertDialog dialog = waitForDialog();
            assertEquals(t[0], t[1], button(dialog, DialogInterface.BUTTON_POSITIVE));
            assertEquals(t[0], t[2], button(dialog, DialogInterface.BUTTON_NEGATIVE));
            assertEquals(t[0], t[3], button(dialog, DialogInterface.BUTTON_NEUTRAL));
            dialog.dismiss();
        }
        // With nothing to say the server answers {} and no dialog shows.
        server().replyNext("getAppUpdate", "{}");
        UpdateChecker.getInstance().checkForUpdates(activity);
        assertTrue(waitFor(() -> server().received("getAppUpdate").size() == 5));
        settle();
        assertNull(alert());
    }

    @Test
    public void aPromoOpensItsLinkAndIsShownOnlyOnce() throws Exception {
        SessionManager.getInstance().openDefaultSession("S1001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String promo = "{\"type\":\"promo\",\"id\":\"42\",\"title\":\"Mini-leagues\",\"body\":\"Read the news\",\"link\":\"fit://0_NW\"}";

        server().replyNext("getAppUpdate", promo);
        UpdateChecker.getInstance().checkForUpdates(activity);
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewsfeedActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        server().replyNext("getAppUpdate", promo);
        UpdateChecker.getInstance().checkForUpdates(activity);
        assertTrue(waitFor(() -> server().received("getAppUpdate").size() == 2));
        settle();
        assertNull(alert());
    }

    @Test
    public void aFullscreenPromoCoversTheScreenUntilTapped() throws Exception {
        SessionManager.getInstance().openDefaultSession("S1001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String image = "android.resource://" + app().getPackageName() + "/" + R.drawable.home_icon_news;
        server().replyNext("getAppUpdate", "{\"type\":\"fullscreen\",\"id\":\"77\",\"image\":\"" + image + "\",\"link\":\"fit://0_NW\"}");
        UpdateChecker.getInstance().checkForUpdates(activity);

        // Picasso hands its result over after a short delay: let the clock run while waiting.
        for (int i = 0; i < 100 && activity.findViewById(R.id.promoImg) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        activity.findViewById(R.id.promoImg).performClick();
        assertNull(activity.findViewById(R.id.promoImg));
        assertEquals(NewsfeedActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

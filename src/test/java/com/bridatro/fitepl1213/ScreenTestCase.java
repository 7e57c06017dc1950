package com.bridatro.fitepl1213;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Helpers of the H2H, match centre, competitions, settings, help and offers tests: screens opened
 * here are closed after the test, so their receivers and loading views don't reach later tests.
 */
public abstract class ScreenTestCase extends AccountTestCase {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        opened.add(c);
        return c.setup().get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : opened) {
            c.pause().stop().destroy();
        }
        com.bridatro.fitepl1213.views.LoadingView.dismissLoading();
    }

    /** Calls the stand-in as another client would (GET, or POST with a form body); "checkd/..." for the identity service. */
    protected static String call(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + (method.startsWith(StandInServer.CHECKD_PATH) ? "" : StandInServer.GAME_PATH) + method).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Whether an alert with this message shows (the screen may put its loading view over it). */
    protected static boolean alertShown(String message) throws InterruptedException {
        return waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return true;
            }
            return false;
        });
    }

    /** Clicks the cell of a container that shows this text. */
    protected static void clickCell(ViewGroup container, String text) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (shows(container.getChildAt(i), text)) {
                container.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }
}

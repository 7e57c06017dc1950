package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.CommentActivity;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the news and people tests: a signed-in manager@example.com and the screens' own views. */
@Config(qualifiers = "w411dp-h2000dp")
public abstract class NewsTestCase extends AccountTestCase {

    @Before
    public void signIn() throws InterruptedException {
        // Replies still on their way to the last test's screens land before the caches are emptied.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        DataStore.getInstance().clearCaches();
        storeSession("S1001");
        app().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putString("userid", "1001").commit();
        SessionManager.getInstance().openDefaultSession("S1001");
    }

    // ---- helpers ----

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent(app(), c) : i).setup().visible().get();
    }

    /** The shown view with this text, once the stand-in's answer has been drawn; null after 10 s. */
    static View shown(Activity a, String text) throws InterruptedException {
        View[] hit = new View[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (hit[0] = find(a.getWindow().getDecorView(), text)) != null;
        });
        return hit[0];
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Clicks the button with this text in the list row that shows rowText. */
    static void clickInRow(Activity a, String rowText, String button) throws InterruptedException {
        View row = shown(a, rowText);
        assertNotNull("no row " + rowText, row);
        while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        View b = find(row, button);
        assertNotNull("no " + button + " in row " + rowText, b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, String text) throws InterruptedException {
        View v = shown(a, text);
        assertNotNull("no view " + text, v);
        // A touch lands on the nearest view that takes clicks.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the screen the parent started for a result and hands its result back. */
    static <T extends Activity> void childForResult(Activity parent, Class<T> c, Consumer<T> ui) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(c.getName(), started.intent.getComponent().getClassName());
        T child = open(c, started.intent);
        ui.accept(child);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void write(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.comment_edit)).setText(text);
        c.done(null);
    }

    static <T extends Activity> T next(Activity a, Class<T> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** The alert's message, dismissing it so the next one can be read. */
    static String lastAlert() throws InterruptedException {
        String m = alertMessage();
        if (ShadowAlertDialog.getLatestAlertDialog() != null) ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return m;
    }

    static void confirm(Dialog queryDialog) {
        queryDialog.findViewById(R.id.btn_dialog_alertbox_base_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, String> lastReceived(String method) throws InterruptedException {
        assertTrue(method, waitFor(() -> !server().received(method).isEmpty()));
        List<Map<String, String>> l = server().received(method);
        return l.get(l.size() - 1);
    }

    static NewsfeedActivity forum() throws InterruptedException {
        NewsfeedActivity feed = open(NewsfeedActivity.class, null);
        feed.findViewById(R.id.btn_tab_forum).performClick();
        return feed;
    }

    static void clickInDialog(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View b = find(d.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in dialog", b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

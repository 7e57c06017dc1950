package com.bridatro.fitepl1213;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the sign-in, register and migration tests: the screens' own buttons, fields and dialogs. */
public abstract class AccountTestCase extends FiTTestCase {

    /** Clicks the view showing this text (a button, or a text view used as one). */
    protected static void click(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        assertTrue("no view \"" + text + "\"", v != null);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = withText(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The activity this one starts next, waiting for the stand-in's replies. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Every activity started so far, oldest first, waiting until the given one is among them. */
    protected static List<String> startedUntil(Activity activity, Class<?> last) throws InterruptedException {
        List<String> started = new ArrayList<>();
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    started.add(0, i.getComponent().getClassName());
                }
            }
            return started.contains(last.getName());
        });
        return started;
    }

    /** The message of the alert shown once the stand-in has answered (not the loading view). */
    protected static String alertMessage() throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof android.app.ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts of the row holding this view, checking that no text touches the one before it. */
    protected static String rowTexts(View inRow) {
        ViewGroup row = (ViewGroup) inRow.getParent();
        List<String> texts = new ArrayList<>();
        TextView before = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (!(row.getChildAt(i) instanceof TextView)) continue;
            TextView t = (TextView) row.getChildAt(i);
            if (before != null) assertTrue(before.getRight() - before.getPaddingRight() < t.getLeft() + t.getPaddingLeft());
            texts.add(t.getText().toString());
            before = t;
        }
        return String.join(" ", texts);
    }

    protected static String string(int id) {
        return app().getString(id);
    }
}

package com.bridatro.fitepl1213;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.ShortlistManager;
import com.bridatro.fitepl1213.model.ModelReseter;
import com.bridatro.fitepl1213.webClient.SessionManager;

import device.FiTRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Base of the app's tests: one stand-in server for the JVM, started before the app so that its
 * settings point at it, and the app's singletons set back to a fresh start before each test.
 */
@RunWith(FiTRunner.class)
public abstract class FiTTestCase {

    @BeforeClass
    public static void startServer() {
        StandInServer.shared();
    }

    @Before
    public void freshStart() throws Exception {
        // Robolectric gives each test a new files folder; DataStore makes its folder only once.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "DataCache").mkdirs();
        server().clearReceived();
        server().store().reseed();
        SessionManager.getInstance().openDefaultSession(null);
        ModelReseter.reset();
        // Fresh singletons: a request still in flight when the last test ended would hold one of
        // LoadManager's slots, and a picked squad or shortlist would carry over.
        for (Class<?> singleton : new Class<?>[] {LoadManager.class, FiTGameEngine.class, ShortlistManager.class, FiTLocationManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Screens of earlier tests stay registered for the app's broadcasts: a new broadcast
        // manager leaves them deaf.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    protected static StandInServer server() {
        return StandInServer.shared();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in user's session as the app does after sign-in. */
    protected static void storeSession(String sessionId) {
        app().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putString("sessionid", sessionId).commit();
    }

    /** Runs the main looper until the condition holds; false after 20 s. */
    protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Whether this text reads (contrast 4.5:1) on the nearest background colour behind it, else on the light page's white. */
    protected static boolean readable(TextView text) {
        return readable(text.getCurrentTextColor(), text);
    }

    /** Whether this colour reads (contrast 4.5:1) on the nearest background colour behind the view, else on white. */
    protected static boolean readable(int colour, View on) {
        int behind = Color.WHITE;
        for (View v = on; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() instanceof ColorDrawable) {
                behind = ((ColorDrawable) v.getBackground()).getColor();
                break;
            }
        }
        float a = Color.luminance(colour) + 0.05f, b = Color.luminance(behind) + 0.05f;
        return Math.max(a, b) / Math.min(a, b) >= 4.5f;
    }
}

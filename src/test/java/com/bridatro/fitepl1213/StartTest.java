package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.LandingPageActivity;
import com.bridatro.fitepl1213.activity.SplashActivity;
import com.bridatro.fitepl1213.manager.LoadManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends FiTTestCase {

    @Test
    public void withoutSessionTheSplashGivesWayToTheLandingPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(LandingPageActivity.class.getName(), next[0].getComponent().getClassName());

        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, next[0]).setup().get();
        List<String> buttons = new ArrayList<>();
        collectButtons(landing.getWindow().getDecorView(), buttons);
        assertTrue(buttons.toString(), buttons.contains("Existing user") && buttons.contains("New user"));
    }

    @Test
    public void withSessionTheSplashOpensHomeAndLoadsTheStartData() throws Exception {
        storeSession("S1001");
        List<String> loaded = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("data") != null) {
                    loaded.add(intent.getStringExtra("url"));
                }
            }
        }, new IntentFilter(LoadManager.kLoadManagerUpdated));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(FiTHomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        String[] urls = {
                String.format(FiTConfig.g_getapps_url, "S1001"),
                String.format(FiTConfig.g_getplayers_url, "S1001"),
                String.format(FiTConfig.g_getfixtureweeks_url, "S1001"),
                String.format(FiTConfig.g_getactiveuserteam_url, "S1001")};
        assertTrue(loaded.toString(), waitFor(() -> loaded.containsAll(List.of(urls))));
        for (String url : urls) {
            assertNotNull(url, DataStore.getInstance().retrieveCachedJSON(url));
        }
        assertEquals("5001", Utils.getStoredStringKey(app(), "activeteamid"));
    }

    @Test
    public void aFailedRequestIsAnnouncedButNotCached() throws Exception {
        String url = String.format(FiTConfig.g_getplayers_url, "S1001");
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(LoadManager.kLoadManagerUpdated));
        server().failNext("getPlayers", 500);

        assertNull(LoadManager.getInstance().dataForURLString(url, false, 0));
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertNull(results.get(0).getStringExtra("data"));
        assertNull(DataStore.getInstance().retrieveCachedJSON(url));

        // The next ask finds no cache and loads again.
        LoadManager.getInstance().dataForURLString(url, false, 0);
        assertTrue(waitFor(() -> DataStore.getInstance().retrieveCachedJSON(url) != null));
    }

    private static void collectButtons(android.view.View view, List<String> out) {
        if (view instanceof Button) {
            out.add(((Button) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectButtons(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

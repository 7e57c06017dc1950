package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bridatro.fitepl1213.activity.BadgeActivity;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.LandingPageActivity;
import com.bridatro.fitepl1213.activity.SettingsActivity;
import com.bridatro.fitepl1213.views.MgrDetailsTxtFld;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends ScreenTestCase {

    private SettingsActivity settings;

    /** Signed in to the game and the identity service, as after sign-in, with the settings open. */
    @Before
    public void openSettings() throws Exception {
        storeSession("S1001");
        SessionManager.getInstance().openDefaultSession("S1001");
        String token = new JSONObject(call("checkd/login", "email=manager%40example.com&password=password1")).getString("token");
        app().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putString("checkdjwt", token).commit();
        settings = open(SettingsActivity.class);
        assertTrue(waitFor(() -> field(R.id.settingsFirstnameFld).getText().toString().equals("Sam")
                && field(R.id.settingsTeamNameFld).getText().toString().equals("Morgan's Marvels")));
    }

    private EditText field(int id) {
        return ((MgrDetailsTxtFld) settings.findViewById(id)).getTxtFldField();
    }

    private static Map<String, String> last(String method) {
        List<Map<String, String>> l = server().received(method);
        return l.get(l.size() - 1);
    }

    @Test
    public void savingTheProfileOptInsBadgeAndTeamName() throws Exception {
        field(R.id.settingsFirstnameFld).setText("Samuel");
        field(R.id.settingsTeamNameFld).setText("Marvels United");
        click(settings, "Partner offers by email");
        click(settings, "Change badge");
        Intent badge = shadowOf(settings).getNextStartedActivity();
        assertEquals(BadgeActivity.class.getName(), badge.getComponent().getClassName());
        // The 72 standard badges, then the gold badge this manager bought.
        BadgeActivity badges = open(BadgeActivity.class, badge);
        GridView grid = badges.findViewById(R.id.badgesgridview);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 73));
        ImageView gold = (ImageView) grid.getAdapter().getView(72, null, grid);
        assertEquals(R.drawable.teambadge_gold_1_large, shadowOf(gold.getDrawable()).getCreatedFromResId());
        grid.performItemClick(gold, 72, 0);
        shadowOf(settings).receiveResult(badge, Activity.RESULT_OK, shadowOf(badges).getResultIntent());

        click(settings, "Save");
        assertTrue(waitFor(() -> server().received("updateUser").size() == 1));
        Map<String, String> profile = last("checkd/user");
        assertEquals("Samuel", profile.get("firstname"));
        assertEquals("{\"terms\":true,\"fitcontact\":true,\"facontact\":true}", profile.get("optins"));
        Map<String, String> team = last("updateUser");
        assertEquals("Marvels United", team.get("teamname"));
        assertEquals("1001", team.get("badgeid"));
        assertTrue(waitFor(settings::isFinishing));
        // The home screen shows the gold badge at its own size.
        FiTHomeScreen home = open(FiTHomeScreen.class);
        ImageView homeBadge = home.findViewById(R.id.img_iteam_badge);
        // Picasso hands its decoded images on in batches after a short delay: let time pass.
        assertTrue(waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return homeBadge.getDrawable() != null && homeBadge.getDrawable().getIntrinsicWidth() > 0;
        }));
    }

    @Test
    public void aSaveTheIdentityServiceFailsKeepsTheScreen() throws Exception {
        server().failNext("checkd/user", 500);
        click(settings, "Save");
        assertEquals("Your details could not be saved", alertMessage());
        assertEquals(0, server().received("updateUser").size());
        // Saved again, the supported team is sent once.
        click(settings, "Save");
        assertTrue(waitFor(() -> server().received("updateUser").size() == 1));
        assertEquals(1, new org.json.JSONArray(last("checkd/user").get("favourites")).length());
    }

    @Test
    public void deletingTheAccountSignsOut() throws Exception {
        click(settings, "Delete account");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = (EditText) shadowOf(ask).getView();
        password.setText("password1");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your account has been deleted", alertMessage());
        assertEquals("password1", last("checkd/user").get("password"));

        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent landing = shadowOf(settings).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertNull(SessionManager.getInstance().getDefaultSessionID());
    }
}

package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.FiTGenericWebview;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.LandingPageActivity;
import com.bridatro.fitepl1213.activity.NewUserActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.SignInActivity;
import com.bridatro.fitepl1213.activity.TeamSupportedActivity;
import com.bridatro.fitepl1213.activity.TutorialActivity;
import com.bridatro.fitepl1213.model.TeamSupportedModel;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AccountTestCase {

    private NewUserActivity openForm() throws Exception {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        click(landing, "New user");
        Intent form = nextStarted(landing);
        assertEquals(NewUserActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(NewUserActivity.class, form).setup().get();
    }

    private void fill(NewUserActivity a, String email) {
        type(a, R.id.regFirstnameFld, "Jo");
        type(a, R.id.regLastnameFld, "Bloggs");
        type(a, R.id.regEmailAddressFld, email);
        type(a, R.id.regPasswordFld, "secret99");
        a.findViewById(R.id.regDobFld).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 2, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the named row in the picker's list, once the stand-in's rows are there. */
    private static void pick(TeamSupportedActivity picker, String name) throws Exception {
        ListView list = picker.findViewById(R.id.teamSupportedList);
        int[] position = {-1};
        assertTrue(name, waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (name.equals(((TeamSupportedModel) list.getAdapter().getItem(i)).getName())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        }));
        list.performItemClick(null, position[0], position[0]);
    }

    /** Picks Harbour City, of the Second Division, as the favourite team. */
    private static void favourite(NewUserActivity a) throws Exception {
        click(a, "Favourite team");
        Intent ask = nextStarted(a);
        TeamSupportedActivity picker = Robolectric.buildActivity(TeamSupportedActivity.class, ask).setup().get();
        pick(picker, "Second Division");
        pick(picker, "Harbour City");
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Harbour City", ((android.widget.EditText) a.findViewById(R.id.teamSupportedFld)).getText().toString());
    }

    @Test
    public void aNewUserRegistersWithAFavouriteTeamAndGoesOnToCreateATeam() throws Exception {
        NewUserActivity a = openForm();
        fill(a, "fresh@example.com");

        favourite(a);

        a.findViewById(R.id.regUpdatesBtn).performClick();
        a.findViewById(R.id.termsBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent terms = nextStarted(a);
        assertEquals(FiTGenericWebview.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://www.league-site.example/termsofservice.html", terms.getStringExtra("url"));
        FiTGenericWebview page = Robolectric.buildActivity(FiTGenericWebview.class, terms).setup().get();
        click(page, "Close");
        assertTrue(page.isFinishing());

        // A failed registration is confirmed again: the favourite team goes once.
        server().failNext("checkd/register", 500);
        click(a, "Confirm");
        assertEquals(string(R.string.vc_additionaldetails_txt_regfailed), alertMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        click(a, "Confirm");
        List<String> started = startedUntil(a, TutorialActivity.class);
        assertEquals(List.of(FiTHomeScreen.class.getName(), CreateNewiTeamActivity.class.getName(), TutorialActivity.class.getName()), started);

        Map<String, String> sent = server().received("checkd/register").get(1);
        assertEquals("2000-03-05", sent.get("dob"));
        assertEquals(sent.get("favourites"), 1, new org.json.JSONArray(sent.get("favourites")).length());
        assertTrue(sent.get("favourites"), sent.get("favourites").contains("t-4"));
        assertTrue(sent.get("optins"), sent.get("optins").contains("\"fitcontact\":true"));
        assertTrue(Utils.RestoreCurrentSessionId(app()).length() > 0);
        assertEquals("fresh@example.com", Utils.getStoredStringKey(app(), "emailaddress"));
        // The new user's team data keeps the age worked out from the birth date (offers need 18+).
        String team = String.format(FiTConfig.g_getactiveuserteam_url, Utils.RestoreCurrentSessionId(app()));
        assertTrue(waitFor(() -> DataStore.getInstance().retrieveCachedJSON(team) != null));
        assertEquals(Period.between(LocalDate.of(2000, 3, 5), LocalDate.now()).getYears(), Utils.getStoredInt(app(), "age"));
    }

    @Test
    public void aSignedInUserCompletesTheProfileAfterAFailedTry() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.edit_email, "partial@example.com");
        type(signIn, R.id.edit_password, "password4");
        click(signIn, "Sign in");
        NewUserActivity a = Robolectric.buildActivity(NewUserActivity.class, nextStarted(signIn)).setup().get();
        assertEquals(string(R.string.completeRegistration), ((android.widget.TextView) a.findViewById(R.id.navtitle_registrationactivity)).getText().toString());
        fill(a, "partial@example.com");
        favourite(a);

        server().failNext("checkd/completeregistration", 500);
        click(a, "Confirm");
        assertEquals(string(R.string.vc_additionaldetails_txt_regfailed), alertMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        click(a, "Confirm");
        assertTrue(startedUntil(a, FiTHomeScreen.class).contains(FiTHomeScreen.class.getName()));
        Map<String, String> sent = server().received("checkd/completeregistration").get(1);
        assertEquals("Bloggs", sent.get("lastname"));
        assertEquals(sent.get("favourites"), 1, new org.json.JSONArray(sent.get("favourites")).length());
    }

    @Test
    public void aDuplicateEmailIsRefused() throws Exception {
        NewUserActivity a = openForm();
        fill(a, "manager@example.com");
        click(a, "Confirm");
        assertEquals(string(R.string.vc_personaldetails_txt_duplicateemail), alertMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMissingFieldIsStoppedByTheApp() throws Exception {
        NewUserActivity a = openForm();
        type(a, R.id.regFirstnameFld, "Jo");
        click(a, "Confirm");
        assertEquals(string(R.string.lastnamemissing), alertMessage());
        assertTrue(server().received("checkd/register").isEmpty());
    }
}

package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.SignInActivity;
import com.bridatro.fitepl1213.activity.TutorialActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AccountTestCase {

    private SignInActivity signIn(String email, String password) {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(a, R.id.edit_email, email);
        type(a, R.id.edit_password, password);
        click(a, "Sign in");
        return a;
    }

    @Test
    public void aKnownUserSignsInAndReachesHome() throws Exception {
        SignInActivity a = signIn("manager@example.com", "password1");
        assertEquals(FiTHomeScreen.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("S1001", Utils.RestoreCurrentSessionId(app()));
        assertEquals("manager@example.com", server().received("checkd/login").get(0).get("email"));
    }

    @Test
    public void aUserWithoutTeamGoesOnToCreateATeamAndTheTutorial() throws Exception {
        SignInActivity a = signIn("newbie@example.com", "password2");
        List<String> started = startedUntil(a, TutorialActivity.class);
        assertEquals(List.of(FiTHomeScreen.class.getName(), CreateNewiTeamActivity.class.getName(), TutorialActivity.class.getName()), started);
        assertEquals("S1002", Utils.RestoreCurrentSessionId(app()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        signIn("manager@example.com", "wrongpass");
        assertEquals("Incorrect email or password", alertMessage());
        assertEquals(null, Utils.RestoreCurrentSessionId(app()));
    }

    @Test
    public void anEmptyFieldIsStoppedByTheApp() throws Exception {
        signIn("manager@example.com", "");
        assertEquals(string(R.string.passwordmustbeatleastcharacterslong), alertMessage());
        assertTrue(server().received("checkd/login").isEmpty());
    }

    @Test
    public void aPasswordReminderIsSentForTheTypedEmail() throws Exception {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(a, "Password reminder");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(ask).getView()).setText("manager@example.com");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("We have sent a password reset email to manager@example.com", alertMessage());
        assertEquals("manager@example.com", server().received("checkd/password").get(0).get("email"));
    }
}

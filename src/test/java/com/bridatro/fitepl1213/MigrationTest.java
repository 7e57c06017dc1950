package com.bridatro.fitepl1213;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bridatro.fitepl1213.activity.CreateNewiTeamActivity;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.SignInActivity;
import com.bridatro.fitepl1213.activity.TutorialActivity;
import com.bridatro.fitepl1213.activity.UserMigrationActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MigrationTest extends AccountTestCase {

    /** Signs the legacy user in and opens home, which asks the server whether to migrate. */
    private UserMigrationActivity signInAndOpenMigration() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.edit_email, "legacy@example.com");
        type(signIn, R.id.edit_password, "oldpass1");
        click(signIn, "Sign in");
        Intent home = nextStarted(signIn);
        assertEquals(FiTHomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("S1003", Utils.RestoreCurrentSessionId(app()));

        FiTHomeScreen screen = Robolectric.buildActivity(FiTHomeScreen.class, home).setup().get();
        List<String> started = startedUntil(screen, UserMigrationActivity.class);
        assertTrue(started.toString(), started.contains(UserMigrationActivity.class.getName()));
        return Robolectric.buildActivity(UserMigrationActivity.class).setup().get();
    }

    @Test
    public void aLegacyAccountIsMigratedThroughItsDetailsAndGoesOnToPlay() throws Exception {
        UserMigrationActivity migration = signInAndOpenMigration();
        click(migration, string(R.string.vc_usermigration_btn_confirmmydetails));
        EditText firstname = migration.findViewById(R.id.migrationFirstnameFld).findViewById(R.id.txtFldField);
        assertTrue(waitFor(() -> "Pat".equals(firstname.getText().toString())));
        assertEquals("legacy@example.com", ((EditText) migration.findViewById(R.id.migrationEmailFld).findViewById(R.id.txtFldField)).getText().toString());
        migration.findViewById(R.id.fitCommsBtn).performClick();

        click(migration, string(R.string.vc_usermigration_btn_confirm));
        Intent done = nextStarted(migration);
        assertEquals(UserMigrationActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("1980-07-21", server().received("checkd/register").get(0).get("dob"));
        assertEquals("S1003", server().received("addMigrationLink").get(0).get("sessionid"));
        assertTrue(Utils.getStoredBooleanKey(app(), "hasmigrated"));

        UserMigrationActivity updates = Robolectric.buildActivity(UserMigrationActivity.class, done).setup().get();
        click(updates, string(R.string.vc_usermigration_btn_playgame));
        assertEquals(List.of(FiTHomeScreen.class.getName(), CreateNewiTeamActivity.class.getName()), startedUntil(updates, CreateNewiTeamActivity.class));
    }

    @Test
    public void aProfileThatFailsToLoadLeavesTheDetailsEmptyAndUnsent() throws Exception {
        UserMigrationActivity migration = signInAndOpenMigration();
        server().failNext("getProfileToMigrate", 500);
        click(migration, string(R.string.vc_usermigration_btn_confirmmydetails));
        assertTrue(waitFor(() -> !server().received("getProfileToMigrate").isEmpty()));
        click(migration, string(R.string.vc_usermigration_btn_confirm));
        assertEquals(string(R.string.firstnamemissing), alertMessage());
        assertTrue(server().received("checkd/register").isEmpty());
    }

    @Test
    public void theTutorialStepsThroughItsSlidesToCreateATeam() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            click(tutorial, string(R.string.xib_tutorial_tle_next));
        }
        click(tutorial, string(R.string.xib_tutorial_tle_createyourteam));
        assertTrue(tutorial.isFinishing());
    }
}

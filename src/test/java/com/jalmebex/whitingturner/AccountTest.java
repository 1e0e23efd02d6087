/*
 * Tests of the account flows in the drawer and on the password screen: logout, a logout that
 * fails, and changing the password. Each test opens the home screen and taps drawer rows, then
 * works the confirm dialogs. While a request is in flight, waitFor polls for the toast, dialog or
 * finishing state that ends it. Some tests stop the service before a request so that the request
 * fails. The session prefs and the local Violation table are checked on both the success path and
 * the failure path.
 */
package com.jalmebex.whitingturner;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.ChangePasswordActivity;
import com.jalmebex.whitingturner.views.EmployeeTypeActivity;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.SafetyWebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ServiceTest {

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndShowsTheChoice() {
        // The token is read before logging out so the service can be asked about it after the
        // prefs are cleared.
        HomeActivity home = startHome();
        String token = prefs.getString("token", "");

        // Drawer row 7 asks for a confirmation, and its positive button starts the logout.
        drawerRow(home, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the logout", home::isFinishing);

        // A successful logout must end the session on the server as well as clearing the local
        // Violation rows.
        assertTrue(refused(service, token));
        assertEquals(0, new Select().from(Violation.class).execute().size());
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EmployeeTypeActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is set up as a real activity to check that EmployeeTypeActivity shows
        // its choice layout and does not skip ahead.
        EmployeeTypeActivity launcher = Robolectric.buildActivity(EmployeeTypeActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.mainlayout).getVisibility());
    }

    @Test
    public void aFailedLogoutKeepsTheSessionAndTheData() {
        HomeActivity home = startHome();
        int violations = new Select().from(Violation.class).execute().size();
        // With the service stopped, the logout request fails, and the session and cached cases
        // must stay as they were.
        service.stop();

        drawerRow(home, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the failure", () -> "The request failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(home.isFinishing());
        assertTrue(prefs.getBoolean("login", false));
        assertEquals(violations, new Select().from(Violation.class).execute().size());
    }

    @Test
    public void aFailedPasswordChangeCanBeTriedAgain() {
        HomeActivity home = startHome();
        drawerRow(home, 2);
        home.findViewById(R.id.change_password_button).performClick();
        // The service is stopped after the profile opens, so only the change request fails.
        service.stop();

        ChangePasswordActivity screen = changePassword(shadowOf(home).getNextStartedActivityForResult().intent, "safety123", "fresh456");
        waitFor("the failure", () -> "The request failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        // The button must be enabled again after a failure, or the user could not retry.
        assertTrue(screen.findViewById(R.id.changePasswordButton).isEnabled());
    }

    @Test
    public void changePasswordFromTheProfile() {
        HomeActivity home = startHome();
        drawerRow(home, 2);
        home.findViewById(R.id.change_password_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;

        // A wrong current password leaves the session in place; only the successful change below
        // clears it.
        ChangePasswordActivity wrong = changePassword(intent, "wrong", "fresh456");
        waitFor("the error", () -> "Current password is wrong.".equals(dialogMessage()));
        assertTrue(prefs.getBoolean("login", false));

        ChangePasswordActivity right = changePassword(intent, "safety123", "fresh456");
        waitFor("the change", () -> "Your password was changed successfully.".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The queued tasks are run after the OK tap so that the finish and the next activity have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(right.isFinishing());
        assertFalse(prefs.contains("token") || prefs.contains("login"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(right).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Signing in with the new password proves the server accepted the change.
        signIn("smitchell@example.com", "fresh456");
        assertTrue(prefs.getBoolean("login", false));
    }

    private static void drawerRow(HomeActivity home, int position) {
        ListView drawer = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The drawer fragment's view is the ListView itself. The main looper is idled afterwards
        // so that any work posted by the click runs before the caller checks the result.
        shadowOf(drawer).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The new password is typed twice, into pass2 and confirm, so the two fields always match.
     * Only the old password varies between calls.
     */
    private static ChangePasswordActivity changePassword(Intent intent, String old, String fresh) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.pass1)).setText(old);
        ((EditText) screen.findViewById(R.id.pass2)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirm)).setText(fresh);
        screen.findViewById(R.id.changePasswordButton).performClick();
        return screen;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null until a dialog has been shown, so waitFor can poll this before the reply
        // arrives.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * True when the service refuses the session token (asked directly, as the app would).
     */
    static boolean refused(SafetyWebService service, String token) {
        try {
            // The request is a POST with a JSON body holding the token and action "version". The
            // service answers with SESSION_ERR when the token no longer belongs to a session.
            HttpURLConnection c = (HttpURLConnection) new URL(service.getBaseUrl() + "web/api/version").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"token\":\"" + token + "\",\"action\":\"version\"}").getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("SESSION_ERR");
        } catch (Exception e) {
            // Any connection or read failure is rethrown unchecked so the calling test fails
            // instead of reading it as not refused.
            throw new RuntimeException(e);
        }
    }
}

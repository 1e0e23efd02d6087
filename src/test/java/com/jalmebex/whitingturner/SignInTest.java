/*
 * Tests each sign-in path against the web service that ServiceTest starts: the Yes choice on
 * EmployeeTypeActivity with the account named by the msal.account property, an account that gets
 * access denied and then signs out, the No choice leading to MainActivity's user and password, a
 * wrong password, and the password reset. Each test drives the screens by clicking their views and
 * polls with waitFor while the app's background work runs. Results are checked in the shared
 * prefs, in the intents that Robolectric queues for started activities, and in the latest toast.
 */
package com.jalmebex.whitingturner;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalmebex.whitingturner.views.AccessDeniedActivity;
import com.jalmebex.whitingturner.views.EmployeeTypeActivity;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends ServiceTest {

    @Before
    public void noAccountSignedIn() {
        LaunchTest.setSignedInAccount(null);
    }

    @Test
    public void yesSignsInWithTheAccountAndOpensHome() {
        // The msal.account system property names the account that the Yes path signs in with.
        System.setProperty("msal.account", "mlopez@example.com");
        EmployeeTypeActivity launcher = Robolectric.setupActivity(EmployeeTypeActivity.class);

        launcher.findViewById(R.id.yesbtn).performClick();
        // The launcher finishing marks the end of the e-mail login, so the prefs read below
        // already hold what it stored.
        waitFor("the e-mail login", launcher::isFinishing);

        assertFalse(prefs.getString("msal_token", "").isEmpty());
        assertFalse(prefs.getString("token", "").isEmpty());
        assertTrue(prefs.getBoolean("login", false) && prefs.getBoolean("keepLogin", false));
        // contractor_id is stored as a string, so the expected value is "2" and not the int 2.
        assertEquals("2", prefs.getString("contractor_id", ""));
        // getNextStartedActivity removes the queued intent, so it can be read only once per test.
        assertEquals(HomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownEmailIsDeniedAndLogoutReturnsToTheChoice() {
        System.setProperty("msal.account", "stranger@example.com");
        EmployeeTypeActivity launcher = Robolectric.setupActivity(EmployeeTypeActivity.class);
        View choice = launcher.findViewById(R.id.mainlayout);

        launcher.findViewById(R.id.yesbtn).performClick();
        // peekNextStartedActivityForResult leaves the intent queued, so the next line can still
        // take it with getNextStartedActivityForResult.
        waitFor("the access denied screen", () -> shadowOf(launcher).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult denied = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AccessDeniedActivity.class.getName(), denied.intent.getComponent().getClassName());
        assertFalse(prefs.getBoolean("login", false));
        // The choice layout is hidden while the access denied screen is up; the last assertion
        // checks that it comes back.
        assertEquals(View.INVISIBLE, choice.getVisibility());

        // The denied screen is built from the captured intent, so it gets the same extras that the
        // launcher gave it.
        AccessDeniedActivity screen = Robolectric.buildActivity(AccessDeniedActivity.class, denied.intent).setup().get();
        screen.findViewById(R.id.logout).performClick();
        // Both conditions must hold, so the screen's result code and result intent are set before
        // they are handed back below.
        waitFor("the sign-out", () -> SSOUtility.mActiveAccount == null && screen.isFinishing());

        // Robolectric does not pass a finished activity's result to its caller here, so
        // receiveResult gives the screen's result to the launcher, which then shows the choice
        // again.
        shadowOf(launcher).receiveResult(denied.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(View.VISIBLE, choice.getVisibility());
    }

    @Test
    public void noSignsInWithUserAndPassword() {
        EmployeeTypeActivity launcher = Robolectric.setupActivity(EmployeeTypeActivity.class);
        launcher.findViewById(R.id.nobtn).performClick();
        // The No button starts MainActivity at once, so its intent is already queued without
        // waiting.
        Intent next = shadowOf(launcher).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((EditText) main.findViewById(R.id.main_user)).setText("dchen");
        ((EditText) main.findViewById(R.id.main_password)).setText("chen2024");
        main.findViewById(R.id.main_sign_in).performClick();
        // MainActivity finishing marks a successful login; a failed one leaves it open, as the
        // wrong-password test shows.
        waitFor("the login", main::isFinishing);

        assertEquals("dchen", prefs.getString("username", ""));
        // user_id is stored as an int, unlike contractor_id above.
        assertEquals(2, prefs.getInt("user_id", 0));
        assertTrue(prefs.getBoolean("login", false) && prefs.getBoolean("keepLogin", false));
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServiceError() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.main_user)).setText("dchen@example.com");
        ((EditText) main.findViewById(R.id.main_password)).setText("wrong");
        main.findViewById(R.id.main_sign_in).performClick();

        // Polls for any toast, then checks its text on the next line.
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("login", false));
    }

    @Test
    public void forgotPasswordSendsTheReset() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.main_user)).setText("dchen@example.com");
        // Only the user field is filled, because the reset needs no password.
        main.findViewById(R.id.main_forgot_password).performClick();

        waitFor("the reset reply", () -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text comes from the string resource, so changing its wording there does not
        // break the test.
        assertEquals(main.getString(R.string.main_reset_sent_msg), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the launcher, EmployeeTypeActivity. With no stored login it shows the choice buttons. With
 * login and keepLogin stored it goes on through MainActivity to HomeActivity. An expired
 * msal_token is refreshed silently when an account is signed in, and without one the launcher
 * stays on the choice. setSignedInAccount prepares the sign-in client through SSOUtility, idling
 * the main looper after each call so its callbacks finish before the next step.
 */
package com.jalmebex.whitingturner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalmebex.whitingturner.views.EmployeeTypeActivity;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.MainActivity;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends ServiceTest {

    @Test
    public void withoutStoredLoginTheLauncherShowsTheChoice() {
        EmployeeTypeActivity activity = Robolectric.setupActivity(EmployeeTypeActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainlayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yesbtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nobtn).getVisibility());
    }

    @Test
    public void aKeptLoginGoesOnToHome() {
        // With login and keepLogin stored, the launcher finishes and hands off to MainActivity.
        prefs.edit().putBoolean("login", true).putBoolean("keepLogin", true).commit();

        EmployeeTypeActivity launcher = Robolectric.setupActivity(EmployeeTypeActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // create() alone is enough for MainActivity to start Home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSignInTokenIsRefreshedSilently() {
        setSignedInAccount("smitchell@example.com");
        // An expiry one second in the past makes the stored token count as expired.
        long expired = System.currentTimeMillis() - 1000;
        prefs.edit().putBoolean("login", true).putBoolean("keepLogin", true)
                .putString("msal_token", "expired").putLong("msal_expiry", expired).commit();

        EmployeeTypeActivity launcher = Robolectric.setupActivity(EmployeeTypeActivity.class);
        // The refresh completes asynchronously, and the launcher finishing marks its end.
        waitFor("the silent refresh", launcher::isFinishing);

        // The refresh must store a new token and an expiry that lies in the future.
        assertNotEquals("expired", prefs.getString("msal_token", "expired"));
        assertTrue(prefs.getLong("msal_expiry", 0) > System.currentTimeMillis());
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSignInTokenWithoutAccountShowsTheChoice() {
        setSignedInAccount(null);
        prefs.edit().putBoolean("login", true).putBoolean("keepLogin", true)
                .putString("msal_token", "expired").putLong("msal_expiry", 1000).commit();

        EmployeeTypeActivity launcher = Robolectric.setupActivity(EmployeeTypeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // With no account to refresh from, the launcher stays open and shows the choice.
        assertFalse(launcher.isFinishing());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.mainlayout).getVisibility());
    }

    /**
     * Signs the sign-in stand-in out, then in with the given account (none when null).
     */
    static void setSignedInAccount(String email) {
        // Each SSOUtility call is followed by idling the main looper, so its callbacks have run
        // before the next call starts.
        SSOUtility.LoadPublicClient(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        SSOUtility.SignOut(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        if (email == null) {
            return;
        }
        // The account's email is passed through the msal.account system property before SignIn
        // runs.
        System.setProperty("msal.account", email);
        // SignIn gets no activity; onError turns a failure into a failed test, while success and
        // cancel need no action.
        SSOUtility.SignIn(null, new AuthenticationCallback() {
            public void onSuccess(IAuthenticationResult result) {
            }

            public void onError(MsalException exception) {
                throw new AssertionError(exception);
            }

            public void onCancel() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}

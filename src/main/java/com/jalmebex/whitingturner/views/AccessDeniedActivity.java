/*
 * Screen shown when access is denied, whose only way out is logging out or losing the signed-in
 * account. On create it builds a single-account MSAL client from the raw auth config and then asks
 * it for the current account. Logout, or the account going away, runs Close, which removes the
 * stored token and returns RESULT_OK to the caller. The back button is disabled.
 */
package com.jalmebex.whitingturner.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.SSOUtility;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public class AccessDeniedActivity extends AppCompatActivity {
    /**
     * Assigned in the onCreated callback, so it stays null until creation finishes, and for good
     * if creation fails; loadAccount and SignOut return early while it is null.
     */
    private ISingleAccountPublicClientApplication mSingleAccountApp;
    /**
     * Account reported by getCurrentAccountAsync; null when nobody is signed in.
     */
    private IAccount mActiveAccount;
    /**
     * Application context captured in onCreate; displayError uses it for its toasts.
     */
    private Context mContext;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_denied);
        mContext = getApplicationContext();
        // The same private preferences file the dialog below reads the jobsite from; Close removes
        // the token key from it.
        prefs = getSharedPreferences(
                "WhitingTurnerPreferences", Context.MODE_PRIVATE);

        // Creates a PublicClientApplication object with res/raw/auth_config_single_account
        PublicClientApplication.createSingleAccountPublicClientApplication(getApplicationContext(),
                R.raw.auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        mSingleAccountApp = application;
                        // Account loading waits for this callback because the client only exists
                        // from this point on.
                        loadAccount();
                    }

                    @Override
                    public void onError(MsalException exception) {
                        // After a creation failure the user only sees a toast, and the client
                        // field stays null.
                        displayError(exception);
                    }
                });

        final Button btnLogout = (Button) findViewById(R.id.logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sign-out goes through SSOUtility rather than the local SignOut, and Close runs
                // as soon as that call returns.
                SSOUtility.SignOut(getApplicationContext());
                Close();
            }
        });
    }

    /**
     * Not calling super leaves back presses with no effect, so the screen cannot be dismissed that
     * way.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing.
    }


    //
    // App callbacks for MSAL
    // ======================
    // - loadAccount() - Loads signed in account (if there is one)
    // - SignOut() - Signs account out of application
    // - displayError() - Displays any exceptions from MSAL
    //

    /**
     * Load the currently signed-in account, if there's any.
     */
    private void loadAccount() {
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(@Nullable IAccount activeAccount) {
                mActiveAccount = activeAccount;
            }

            @Override
            public void onAccountChanged(@Nullable IAccount priorAccount, @Nullable IAccount currentAccount) {
                // Only a change to no account closes the screen; switching to another account
                // leaves it open.
                if (currentAccount == null) {
                    // Perform a cleanup task as the signed-in account changed.
                    Close();
                }
            }

            @Override
            public void onError(@NonNull MsalException exception) {
                displayError(exception);
            }
        });
    }

    /**
     * Shows an error to end user as a toast
     *
     * @param exception The exception from MSAL
     */
    private void displayError(@NonNull final Exception exception) {
        Toast.makeText(mContext, exception.toString(),Toast.LENGTH_LONG).show();
    }

    /**
     * Close the activity
     */
    private void Close() {

        // commit writes synchronously, so the token entry is removed before the result is set and
        // the activity finishes.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("msal_token");
        editor.commit();

        Intent intent = new Intent();
        // The caller gets RESULT_OK with the boolean extra "MyData" set to true.
        intent.putExtra("MyData", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Removes the signed-in account from this app.
     */
    private void SignOut() {
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                // Close runs only after a successful sign-out; on error the user sees a toast and
                // the screen stays open.
                Close();
            }

            @Override
            public void onError(@NonNull MsalException exception) {
                displayError(exception);
            }
        });
    }

}

/*
 * Wraps the MSAL single-account client in static state shared across the app. LoadPublicClient
 * must run first: its asynchronous callback stores the client in mSingleAccountApp, then reads the
 * signed-in account into mActiveAccount. Until that happens, SignIn and SignOut return without
 * doing anything. A successful sign-out builds a fresh client and removes the "msal_token" entry
 * from the app's private preferences; the same removal runs when MSAL reports that the account has
 * gone. MSAL errors are shown to the user as a long toast.
 */
package com.jalmebex.whitingturner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.Prompt;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public class SSOUtility {


    /**
     * Stays null until the creation callback in LoadPublicClient fires, and each method here that
     * uses it checks for null first.
     */
    public static ISingleAccountPublicClientApplication mSingleAccountApp;

    /* Azure AD v2 Configs */
    public static IAccount mActiveAccount;
    /**
     * Permission scopes requested at interactive sign-in.
     */
    public final static String[] SCOPES = {"User.Read"};

    public final static String AUTHORITY = "https://login.microsoftonline.com/00000000-0000-0000-0000-000000000000";

    /**
     * Chooses which raw MSAL configuration LoadPublicClient reads: the release file when true, the
     * dev file when false.
     */
    private static boolean isPlayStore = true; //Google Play Store

    public static void displayError(final Context context, final Exception exception) {
        Toast.makeText(context, exception.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Starts an interactive login, and the outcome arrives on the given callback. Prompt.LOGIN
     * asks MSAL to request credentials even when a session already exists.
     */
    public static void SignIn(final Activity activity, AuthenticationCallback authenticationCallback) {
        if (mSingleAccountApp == null) {
            return;
        }
        mSingleAccountApp.signIn(activity, null, SCOPES, Prompt.LOGIN, authenticationCallback);
    }

    public static void SignOut(final Context context) {
        if (mSingleAccountApp == null) {
            return;
        }
            mSingleAccountApp.signOut(
                    new ISingleAccountPublicClientApplication.SignOutCallback() {

                        @Override
                        public void onSignOut() {
                            // Rebuilds the client after sign-out and re-runs loadAccount against
                            // it, so mSingleAccountApp and mActiveAccount are refreshed.
                            LoadPublicClient(context);
                            performOperationOnSignOut(context);
                        }

                        @Override
                        public void onError(MsalException exception) {
                            displayError(context, exception);
                        }
                    });
    }

    public static void LoadPublicClient(final Context context)
    {
        PublicClientApplication.createSingleAccountPublicClientApplication(context,
                isPlayStore == true ? R.raw.auth_config_single_account:  R.raw.auth_config_single_account_dev,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {

                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        mSingleAccountApp = application;
                        loadAccount(context);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        displayError(context, exception);
                        Log.i("MSAL_ERROR", "Authentication error: "+exception.toString());
                    }
                });
    }

    public static void performOperationOnSignOut(Context context)
    {
        // Removing an absent key does nothing. commit writes synchronously, so the token entry is
        // gone before this method returns.
        SharedPreferences preference = context.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.remove("msal_token");
        editor.commit();
    }

    private static void loadAccount(final Context context) {
        if (mSingleAccountApp == null) {
            return;
        }

        // onAccountLoaded stores whatever account MSAL reports, which may be null.
        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                // You can use the account data to update your UI or your app database.
                mActiveAccount = activeAccount;
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                // Only a change to no account clears state here; a switch from one account to
                // another leaves mActiveAccount as it was.
                if (currentAccount == null) {
                    // Perform a cleanup task as the signed-in account changed.
                    mActiveAccount = null;
                    performOperationOnSignOut(context);
                }
            }

            @Override
            public void onError(MsalException exception) {
                displayError(context, exception);
            }
        });
    }
}

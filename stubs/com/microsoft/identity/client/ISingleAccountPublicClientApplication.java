// Stand-in for MSAL's com.microsoft.identity.client.ISingleAccountPublicClientApplication, written for this project.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

/**
 * MSAL's interface also has blocking forms such as getCurrentAccount() and acquireTokenSilent(),
 * which this stub does not declare.
 */
public interface ISingleAccountPublicClientApplication {

    void signIn(Activity activity, String loginHint, String[] scopes, Prompt prompt,
            AuthenticationCallback callback);

    void signOut(SignOutCallback callback);

    void getCurrentAccountAsync(CurrentAccountCallback callback);

    void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback);

    interface CurrentAccountCallback {

        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    interface SignOutCallback {

        void onSignOut();

        void onError(MsalException exception);
    }
}

// Stand-in for MSAL's com.microsoft.identity.client.PublicClientApplication, written for this project.
// No sign-in service is contacted: the account signed in is the one named by the Java system
// property "msal.account", kept process-wide until signOut; tokens are random UUIDs valid one hour.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private static IAccount sAccount;

    private PublicClientApplication() {
    }

    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            final IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        String mode;
        try {
            mode = new JSONObject(readRaw(context, configFileResourceId)).optString("account_mode");
        } catch (Exception e) {
            fail(listener, new MsalClientException("Could not read the configuration file: " + e));
            return;
        }
        if (!"SINGLE".equals(mode)) {
            fail(listener, new MsalClientException(
                    "AccountMode in configuration is not set to single. Cannot initialize single account PublicClientApplication."));
            return;
        }
        final PublicClientApplication application = new PublicClientApplication();
        post(new Runnable() {
            public void run() {
                listener.onCreated(application);
            }
        });
    }

    private static void fail(final IPublicClientApplication.ISingleAccountApplicationCreatedListener listener, final MsalException exception) {
        post(new Runnable() {
            public void run() {
                listener.onError(exception);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String readRaw(Context context, int id) throws Exception {
        InputStream in = context.getResources().openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, Prompt prompt,
            final AuthenticationCallback callback) {
        final IAccount current = sAccount;
        // The activity, login hint, scopes and prompt are ignored and no sign-in screen is shown,
        // so onCancel is never called, whereas MSAL signs in interactively and the user may
        // cancel.
        final String username = System.getProperty("msal.account");
        post(new Runnable() {
            public void run() {
                if (current != null) {
                    callback.onError(new MsalClientException("An account is already signed in."));
                } else if (username == null || username.trim().isEmpty()) {
                    callback.onError(new MsalClientException("No account to sign in: msal.account is not set."));
                } else {
                    sAccount = new Account(username.trim());
                    callback.onSuccess(new Result(sAccount));
                }
            }
        });
    }

    @Override
    public void signOut(final SignOutCallback callback) {
        post(new Runnable() {
            public void run() {
                sAccount = null;
                callback.onSignOut();
            }
        });
    }

    @Override
    public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
        post(new Runnable() {
            public void run() {
                // Only onAccountLoaded is ever called here, while MSAL calls onAccountChanged when
                // the signed-in account differs from the one it last knew.
                callback.onAccountLoaded(sAccount);
            }
        });
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, String authority, final SilentAuthenticationCallback callback) {
        post(new Runnable() {
            public void run() {
                if (sAccount == null) {
                    callback.onError(new MsalUiRequiredException("No account is signed in."));
                } else {
                    // Each call makes a new token with a fresh hour of validity, where MSAL hands
                    // back its cached token while that token is still valid.
                    callback.onSuccess(new Result(sAccount));
                }
            }
        });
    }

    private static class Account implements IAccount {

        private final String username;

        Account(String username) {
            this.username = username;
        }

        @Override
        public String getUsername() {
            return username;
        }
    }

    private static class Result implements IAuthenticationResult {

        private final IAccount account;
        private final String token = UUID.randomUUID().toString();
        private final Date expiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);

        Result(IAccount account) {
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return token;
        }

        @Override
        public Date getExpiresOn() {
            return expiresOn;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}

/*
 * Decides at launch whether the user can continue straight away or must sign in, and runs single
 * sign-on through MSAL followed by an email login call to the app's web service. onCreate reads
 * the stored login flags and token expiry. A kept login with no token opens MainActivity, and an
 * expired token builds a client and tries a silent refresh. Otherwise the choice layout is shown.
 * The yes button signs in interactively, or reuses SSOUtility's account, then calls LoginAPI,
 * whose answer arrives in onWSRequestSuccessful or onWSRequestError. State is shared through
 * SSOUtility's static account and client fields and the preference keys msal_token, msal_expiry,
 * login and keepLogin.
 */
package com.jalmebex.whitingturner.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.SSOUtility;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.asynctask.WebServiceConsumer;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONObject;

public class EmployeeTypeActivity extends AppCompatActivity implements WebServiceCallback {

    /**
     * Application context set in onCreate; every intent and SSOUtility call below uses it rather
     * than the activity.
     */
    private Context mContext;
    private static final String TAG = AttachmentGallery.class.getSimpleName();

    /**
     * Private preferences file, also read by other screens; holds the MSAL token and expiry, the
     * login flags and the login API results.
     */
    private SharedPreferences prefs;

    /**
     * Created only by the yes button, yet the interactive and web service callbacks dismiss it, so
     * those paths rely on the button having been pressed first.
     */
    ProgressDialog progressDialog;

    /**
     * The yes/no choice; hidden at start and while a request runs, and shown again on each failure
     * or cancel path so the user can retry.
     */
    LinearLayout mainLayout;

    private static boolean isPlayStore = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_employee_type);

        prefs = getSharedPreferences("WhitingTurnerPreferences",
                Context.MODE_PRIVATE);
        mContext = getApplicationContext();

        // Empty when no token was ever stored; below, that case counts as a kept login made
        // without single sign-on.
        String msalToken = prefs.getString("msal_token", "");

        mainLayout = findViewById(R.id.mainlayout);
        // Stays hidden unless onCreate decides the user must choose; the auto-login branches can
        // finish the activity without ever showing it.
        mainLayout.setVisibility(View.INVISIBLE);

        Button yesButton = findViewById(R.id.yesbtn);
        Button noButton = findViewById(R.id.nobtn);

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Modal spinner that cannot be cancelled, covering sign-in and the login call
                // until a callback dismisses it.
                progressDialog = ProgressDialog.show(EmployeeTypeActivity.this, null, null);

                ProgressBar progressBar = new ProgressBar(EmployeeTypeActivity.this,null, android.R.attr.progressBarStyle);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#53CBF1"), android.graphics.PorterDuff.Mode.SRC_IN);

                // Transparent window background, so only the tinted spinner shows and no dialog
                // frame.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.setContentView(progressBar);
                progressDialog.setCancelable(false);
                progressDialog.show();

                mainLayout.setVisibility(View.INVISIBLE);

                // An account already known to SSOUtility skips the interactive prompt. Otherwise
                // the interactive callback calls LoginAPI after sign-in.
                if (SSOUtility.mActiveAccount == null) {
                    SSOUtility.SignIn(EmployeeTypeActivity.this, getAuthInteractiveCallback());
                }
                else {
                    LoginAPI(SSOUtility.mActiveAccount.getUsername());
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activity is not finished here, so Back returns to this choice.
                Intent i = new Intent(mContext, MainActivity.class);
                startActivity(i);
            }
        });

        Boolean isLoggedIn = prefs.getBoolean("login", false);

        Boolean keepLoginFlag = prefs.getBoolean("keepLogin", false);
        // Both flags are written true together only after a successful login response; if either
        // is missing the user chooses again.
        if (isLoggedIn && keepLoginFlag) {
            // A kept login with no stored token needs no token refresh and goes straight on.
            if (msalToken.isEmpty()) {
                startActivity(new Intent (mContext, MainActivity.class));
                finish();
            }
            else {
                // Epoch milliseconds from getExpiresOn; the default 0 makes a missing value count
                // as expired. Example: stored 1000, now 2000, so 2000 >= 1000 and the refresh path
                // runs.
                Long expiryTime = prefs.getLong("msal_expiry", 0);

                if (System.currentTimeMillis() >= expiryTime) {
                    LoadPublicClient();
                }
                else {
                    // The token is still valid, so the shared client is prepared and the user
                    // continues without waiting for it.
                    SSOUtility.LoadPublicClient(mContext);

                    startActivity(new Intent (mContext, MainActivity.class));
                    finish();
                }
            }
        }
        else {
            // Not kept logged in: show the choice and prepare the shared client that
            // SSOUtility.SignIn uses.
            mainLayout.setVisibility(View.VISIBLE);
            SSOUtility.LoadPublicClient(mContext);
        }
    }

    /**
     * Builds a single-account MSAL client from the raw config, stores it in SSOUtility and chains
     * into loadAccount; used only on the expired-token path, where the layout stays hidden unless
     * something fails.
     */
    private void LoadPublicClient()
    {
        PublicClientApplication.createSingleAccountPublicClientApplication(getApplicationContext(),
                R.raw.auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        SSOUtility.mSingleAccountApp = application;

                        loadAccount();
                    }
                    @Override
                    public void onError(MsalException exception) {
                        mainLayout.setVisibility(View.VISIBLE);
                        // Client creation failed, so reveal the choice for a manual sign-in.
                        SSOUtility.displayError(mContext, exception);
                    }
                });
    }


    /**
     * Handles the silent refresh started in loadAccount; on success it stores the new token and
     * expiry and moves on without calling the login API again.
     */
    private SilentAuthenticationCallback getAuthSilentCallback() {
        return new SilentAuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                android.util.Log.d(TAG, "Successfully authenticated");

                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("msal_token", authenticationResult.getAccessToken() );
                editor.putLong("msal_expiry", authenticationResult.getExpiresOn().getTime() );
                // commit writes synchronously, so the new expiry is saved before MainActivity
                // starts.
                editor.commit();

                Intent i = new Intent(mContext, MainActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                android.util.Log.d(TAG, "Authentication failed: " + exception.toString());
                SSOUtility.displayError(mContext, exception);

                // With the account cleared, the next yes press goes through interactive sign-in
                // instead of LoginAPI with a stale account.
                SSOUtility.mActiveAccount = null;

                mainLayout.setVisibility(View.VISIBLE);

                if (exception instanceof MsalClientException) {
                    /* Exception inside MSAL */
                }
                else if (exception instanceof MsalServiceException) {
                    /* Exception when communicating with the STS */
                } else if (exception instanceof MsalUiRequiredException) {
                    /* Tokens expired or no session, retry with interactive */
                    mainLayout.setVisibility(View.VISIBLE);
                    // Reloads the shared client so interactive sign-in from the yes button can
                    // proceed.
                    SSOUtility.LoadPublicClient(mContext);
                }
            }
        };
    }

    /**
     * Handles interactive sign-in from the yes button; on success it saves the token and leaves
     * the spinner up until the login API answers.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("msal_token", authenticationResult.getAccessToken() );
                editor.putLong("msal_expiry", authenticationResult.getExpiresOn().getTime() );
                editor.commit();

                // This account username is the email the login API checks.
                final String username = authenticationResult.getAccount().getUsername();
                //check from the api if the email is available
                LoginAPI(username);
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                SSOUtility.displayError(mContext, exception);
                progressDialog.dismiss();

                mainLayout.setVisibility(View.VISIBLE);

                if (exception instanceof MsalClientException) {
                    /* Exception inside MSAL */
                    if (exception.getMessage().contains("already signed in")) {
                        if (SSOUtility.mActiveAccount != null) {
                            LoginAPI(SSOUtility.mActiveAccount.getUsername());
                        }
                    }
                }
                else if (exception instanceof MsalServiceException) {
                    /* Exception when communicating with the STS */
                }
            }
            @Override
            public void onCancel() {
                /* User canceled the authentication */
                android.util.Log.d(TAG, "User cancelled login.");
                progressDialog.dismiss();
                mainLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Starts the email login request; the result returns through onWSRequestSuccessful or
     * onWSRequestError under the name loginviaemail.
     */
    private void LoginAPI(String email) {
        WebServiceConsumer ws = new WebServiceConsumer(this,this);
        ws.loginviaemail(email);
    }

    /**
     * Load currently signed-in account, if there's any.
     *
     */
    private void loadAccount() {

        // Called only from LoadPublicClient's onCreated after the client is stored; the guard just
        // stops a call without a client.
        if (SSOUtility.mSingleAccountApp == null) {
            return;
        }

        // The silent refresh starts inside onAccountLoaded, so it runs only once the account
        // lookup is done.
        SSOUtility.mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(@Nullable IAccount activeAccount) {
                // Null when no account is signed in.
                SSOUtility.mActiveAccount = activeAccount;

                // Silent token request with the shared scopes at this authority;
                // getAuthSilentCallback handles the result.
                SSOUtility.mSingleAccountApp.acquireTokenSilentAsync(SSOUtility.SCOPES,"https://login.microsoftonline.com/YOUR_TENANT_ID",getAuthSilentCallback());
            }

            @Override
            public void onAccountChanged(@Nullable IAccount priorAccount, @Nullable IAccount currentAccount) {
                // Only a sign-out, with no current account, triggers cleanup; a switch to another
                // account is ignored here.
                if (currentAccount == null) {
                    // Perform a cleanup task as the signed-in account changed.
                    SSOUtility.mActiveAccount = null;
                    SSOUtility.performOperationOnSignOut(mContext);

                    mainLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(@NonNull MsalException exception) {
                SSOUtility.displayError(mContext, exception);

                mainLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onWSRequestSuccessful(String apiName, String response) {
        // Reacts only to the login API; other API names fall through.
        if (apiName == "loginviaemail") {
            progressDialog.dismiss();

            try {
                JSONObject resultObj = new JSONObject( response );
                // A missing or non-boolean success field throws into the catch below, which only
                // logs.
                Boolean success =  resultObj.getBoolean("success");
                String error = "";
                String token = "";
                String contractor_id = "";

                // Optional fields default to empty strings when absent.
                if (resultObj.has("error")) {
                    error = resultObj.getString("error");
                }

                if (resultObj.has("token")) {
                    token = resultObj.getString("token");
                }

                if (resultObj.has("contractor_id")) {
                    contractor_id = resultObj.getString("contractor_id");
                }

                // Email rejected: open the access-denied screen with request code 0, handled in
                // onActivityResult.
                if (!success) {
                    Intent i = new Intent(mContext, AccessDeniedActivity.class);
                    startActivityForResult(i, 0);
                }
                else {
                    // Saves the session; login and keepLogin together let onCreate skip this
                    // screen on the next launch.
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString("username", "tester@company.example");
                    editor.putString("token", token);
                    editor.putBoolean("login", true);
                    editor.putInt("user_id", 0);
                    editor.putBoolean("keepLogin", true);
                    editor.putString("contractor_id", contractor_id);
                    editor.putInt("VERSION_CODE", 20);
                    editor.commit();

                    // Clears HomeActivity's static refresh flag before opening it.
                    if (HomeActivity._needToRefreshApp)
                        HomeActivity._needToRefreshApp = false;

                    Intent i = new Intent(mContext, HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                Log.e("JSON error", "Error!", e);
            }
        }
    }

    @Override
    public void onWSRequestError(String apiName, String response) {
        if (apiName == "loginviaemail") {
            progressDialog.dismiss();
            mainLayout.setVisibility(View.VISIBLE);

            // These two values are the connectivity failure codes; any other response is parsed as
            // a JSON error body.
            if ( (response != "INTERNET_ERROR") && (response != "SERVER_UNREACHEABLE") ) {
                try {
                    JSONObject resultObj = new JSONObject(response);

                    String errorMessage = "";

                    if (resultObj.has("error")) {
                        errorMessage = resultObj.getString("error");
                    }

                    // Shows the server's error text, or an empty toast if the body has no error
                    // field.
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("JSON error", "Error!", e);
                    // A body that does not parse falls back to the generic failure message.
                    Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.internet_host_unreachable, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Nothing to prepare; the yes button already shows the spinner.
     */
    @Override
    public void onWSPreRequest(String apiName) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the access-denied screen opened from onWSRequestSuccessful.
        if (requestCode == 0)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // returned from the access denied screen
                SSOUtility.LoadPublicClient(mContext);
                // Only RESULT_OK shows the choice again; other results leave the layout hidden.
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}

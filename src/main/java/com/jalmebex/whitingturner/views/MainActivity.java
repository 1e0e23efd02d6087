/*
 * The user and password sign-in screen, for users who answer "No" on EmployeeTypeActivity and
 * for everyone after ChangePasswordActivity cleared the session. A kept login (prefs login and
 * keepLogin) goes straight on to HomeActivity. Otherwise the login call is sent with the typed
 * e-mail and password; its reply stores the same session keys as EmployeeTypeActivity's email
 * login. "Forgot password?" sends reset-password for the e-mail typed in the user field.
 */
package com.jalmebex.whitingturner.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.asynctask.WebServiceConsumer;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements WebServiceCallback {

    private SharedPreferences prefs;

    private EditText userText;
    private EditText passwordText;

    /**
     * Shown from onWSPreRequest and dismissed by both reply callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * The e-mail sent with the last login call; stored as pref username on success.
     */
    private String loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);

        // Both flags are written together by a successful login, so a kept session skips the form.
        if (prefs.getBoolean("login", false) && prefs.getBoolean("keepLogin", false)) {
            openHome();
            return;
        }

        setContentView(R.layout.activity_main);

        userText = (EditText) findViewById(R.id.main_user);
        passwordText = (EditText) findViewById(R.id.main_password);

        Button signInButton = (Button) findViewById(R.id.main_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        Button forgotButton = (Button) findViewById(R.id.main_forgot_password);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
    }

    private void signIn() {
        String user = userText.getText().toString().trim();
        String pass = passwordText.getText().toString();

        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, R.string.main_empty_fields_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        loginUser = user;
        new WebServiceConsumer(this, this).login(user, pass);
    }

    private void forgotPassword() {
        String email = userText.getText().toString().trim();

        if (email.isEmpty()) {
            Toast.makeText(this, R.string.main_empty_email_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        new WebServiceConsumer(this, this).resetPassword(email);
    }

    /**
     * Clears HomeActivity's static refresh flag, as EmployeeTypeActivity does, and leaves this
     * screen so Back does not return to it.
     */
    private void openHome() {
        if (HomeActivity._needToRefreshApp)
            HomeActivity._needToRefreshApp = false;

        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(i);
        finish();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onWSPreRequest(String requestName) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString("login".equals(requestName)
                ? R.string.main_signing_in_msg : R.string.main_reset_sending_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onWSRequestSuccessful(String requestName, String result) {
        dismissProgress();

        if ("login".equals(requestName)) {
            try {
                JSONObject resultObj = new JSONObject(result);

                if (!resultObj.getBoolean("success")) {
                    String error = resultObj.has("error") ? resultObj.getString("error") : "";
                    Toast.makeText(this, error.isEmpty() ? getString(R.string.ws_failed_msg) : error,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                String token = resultObj.has("token") ? resultObj.getString("token") : "";
                String contractor_id = resultObj.has("contractor_id") ? resultObj.getString("contractor_id") : "";
                int user_id = resultObj.has("user_id") ? resultObj.getInt("user_id") : 0;

                // The same keys EmployeeTypeActivity stores; HomeActivity logs out at once when
                // VERSION_CODE is below 20.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", loginUser);
                editor.putString("token", token);
                editor.putBoolean("login", true);
                editor.putInt("user_id", user_id);
                editor.putBoolean("keepLogin", true);
                editor.putString("contractor_id", contractor_id);
                editor.putInt("VERSION_CODE", 20);
                editor.commit();

                openHome();
            } catch (Exception e) {
                Log.e("JSON error", "Error!", e);
                Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
            }
        } else if ("reset-password".equals(requestName)) {
            try {
                JSONObject resultObj = new JSONObject(result);

                if (resultObj.getBoolean("success")) {
                    Toast.makeText(this, R.string.main_reset_sent_msg, Toast.LENGTH_LONG).show();
                } else {
                    String error = resultObj.has("error") ? resultObj.getString("error") : "";
                    Toast.makeText(this, error.isEmpty() ? getString(R.string.ws_failed_msg) : error,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("JSON error", "Error!", e);
                Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onWSRequestError(String requestName, String errorMsg) {
        dismissProgress();

        // The two connectivity codes come from WebServiceRequest; anything else is read as a JSON
        // error body, and a null or unparsable one gives the generic message.
        if ("INTERNET_ERROR".equals(errorMsg) || "SERVER_UNREACHEABLE".equals(errorMsg)) {
            Toast.makeText(this, R.string.internet_host_unreachable, Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONObject resultObj = new JSONObject(errorMsg);

                String errorMessage = "";

                if (resultObj.has("error")) {
                    errorMessage = resultObj.getString("error");
                }

                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("JSON error", "Error!", e);
                Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}

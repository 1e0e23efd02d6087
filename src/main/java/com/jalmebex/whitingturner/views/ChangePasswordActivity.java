/*
 * Lets the user change their password. The button checks the new password against its confirmation
 * and then sends the request through WebServiceConsumer, which answers through the
 * WebServiceCallback methods below. The button stays disabled from the click until either the
 * mismatch dialog is dismissed or a web service callback arrives. On success, a dialog's DONE
 * button removes the stored session preferences, erases the database, starts MainActivity and
 * finishes with RESULT_OK. An error reply or an unsuccessful reply finishes with result 0 after a
 * dialog, and a reply that cannot be read shows a toast.
 */
package com.jalmebex.whitingturner.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class ChangePasswordActivity extends AppCompatActivity implements WebServiceCallback {

    /**
     * Set to true on each click and back to false on every path that re-enables the button.
     */
    boolean change_password_started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_change_password);

        final EditText pass1 = (EditText) findViewById(R.id.pass1);
        final EditText pass2 = (EditText) findViewById(R.id.pass2);
        final EditText confirm = (EditText) findViewById(R.id.confirm);

        // Captured so the anonymous listener can pass the activity itself as the dialog and web
        // service context.
        final ChangePasswordActivity ctx = this;

        Button changePasswordButton = (Button)findViewById(R.id.changePasswordButton);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button)view;
                buttonChangePasswordClicked(button, pass1, pass2, confirm, ctx);
            }
        });

    }


    /**
     * Disables the button first, so a second tap cannot send another request while this one is
     * pending. Only pass2 and confirm are compared, and pass1 is sent without any check.
     */
    private void buttonChangePasswordClicked(final Button button, EditText pass1, EditText pass2, final EditText confirm, final ChangePasswordActivity ctx){

        change_password_started = true;
        button.setEnabled(false);

        // Exact, case-sensitive comparison, so two empty fields count as matching and go on to the
        // request.
        if(!pass2.getText().toString().equals(confirm.getText().toString())){

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            builder.setMessage("Your password and confirmation password do not match.").setTitle("Passwords mismatch");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // No request was sent in the mismatch case, so dismissing this dialog is the
                    // only thing that re-enables the button.
                    change_password_started = false;
                    button.setEnabled(true);
                }
            });

            builder.show();

        }else{

            WebServiceConsumer wsConsumer = new WebServiceConsumer(ctx, ChangePasswordActivity.this);

            // confirm is sent rather than pass2, and the check above makes them equal here. The
            // reply arrives later in onWSRequestSuccessful or onWSRequestError.
            wsConsumer.changePassword (pass1.getText().toString(), confirm.getText().toString());

        }


    }


    @Override
    public void onWSRequestSuccessful(String tag, String json) {

        // The button is looked up again because this callback holds no reference to it.
        // Re-enabling it before parsing means every reply restores it, even one that fails to
        // parse.
        Button changePasswordButton = (Button)findViewById(R.id.changePasswordButton);

        change_password_started = false;
        changePasswordButton.setEnabled(true);

        if (tag == "change-password") {

            try {

                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("error")) {

                    String error = jsonObject.getString("error");

                    Log.e("ERROR CHANGE PASSWORD",error);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Only the WRONG_PASSWORD code gets its own message; any other error value is
                    // shown as a network error.
                    String errorMessage = (error.equals("WRONG_PASSWORD"))?"Current password is wrong.":"Network error. Please try again in a moment.";

                    builder.setMessage(errorMessage).setTitle("Error");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // 0 is the value of Activity.RESULT_CANCELED, so the caller sees the
                            // change as cancelled.
                            setResult(0);
                            finish();
                        }
                    });

                    builder.show();



                } else {


                    // Without an error key the reply must carry a boolean success field. If that
                    // field is missing, getBoolean throws and the catch below shows the failure
                    // toast.
                    boolean success = jsonObject.getBoolean("success");


                    if(success){

                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);

                        builder.setMessage("Your password was changed successfully.").setTitle("Success");

                        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                SharedPreferences settings = getSharedPreferences("WhitingTurnerPreferences", 0);
                                SharedPreferences.Editor editor = settings.edit();

                                // commit writes synchronously, so these session keys are already
                                // removed before the database is erased and MainActivity is
                                // started.
                                editor.remove("username");
                                editor.remove("login");
                                editor.remove("token");
                                editor.remove("keepLogin");
                                editor.remove("init");
                                editor.remove("version");
                                editor.commit();

                                //Erases Database
                                HomeActivity.EraseDatabase();

                                // The application context only names the package for the intent;
                                // the launch itself goes through this activity before it finishes.
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivityForResult(intent,0);
                                dialog.cancel();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });

                        builder.show();

                    }else {
                        setResult(0);
                        finish();
                    }
                }

            } catch (Exception e) {
                // Reached when the reply is not valid JSON or lacks the expected fields; the
                // activity stays open with the button already re-enabled.
                Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    public void onWSRequestError(String tag, String result) {
            // A request failure only re-enables the button and shows a toast, leaving the activity
            // open so the user can try again.
            Log.e("ERROR CHANGE PASSWORD",result);
            change_password_started = false;
            findViewById(R.id.changePasswordButton).setEnabled(true);
            Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWSPreRequest(String tag) {

    }
}

/*
 * Shows an incident-report screen whose action bar is replaced by a custom view carrying submit
 * and cancel labels. Cancel finishes the activity, whether it is tapped in that custom view or
 * arrives as a menu item.
 */
package com.jalmebex.whitingturner.views;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.whitingturner.R;

public class NewIncidentReport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // With DISPLAY_SHOW_CUSTOM as the only option, the title and home icon are hidden, so the
        // custom view alone fills the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because setCustomView gives it the action bar as parent.
        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.action_bar_newincidentreport, null);
        // MATCH_PARENT in both directions lets the custom view span the whole bar.
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        actionBar.setDisplayHomeAsUpEnabled(false);

        TextView submit = (TextView) v.findViewById(R.id.submitissue);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        TextView cancel = (TextView) v.findViewById(R.id.cancelissue);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setContentView(R.layout.activity_new_incident_report);
    }

    /**
     * A submit id only shows a toast; a cancel id closes the activity, as the custom cancel label
     * does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.submitissue:
                Toast.makeText(getApplicationContext(), "Submit", Toast.LENGTH_LONG).show();
                return true;
            case R.id.cancelissue:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

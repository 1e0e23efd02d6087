/*
 * Shows a dialog with a spinner of strings plus OK and Cancel buttons, and reports the choice to a
 * SpinnerListener. OK passes the selected position, an index into the given list, and Cancel calls
 * cancelled; either button then dismisses the dialog.
 */
package com.jalmebex.whitingturner.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.jalmebex.whitingturner.R;

import java.util.ArrayList;

public class SpinnerDialog extends Dialog {

    private SpinnerListener mReadyListener;
    private Context mContext;
    private ArrayList<String> mList;
    private Spinner mSpinner;

    /**
     * title is a string resource id, resolved at once. The list is held by reference, so the
     * adapter built in onCreate shows the caller's list itself.
     */
    public SpinnerDialog(Context context, ArrayList<String> list,
                         SpinnerListener readyListener, int title) {
        super(context);
        mReadyListener = readyListener;
        mContext = context;
        mList = new ArrayList<String>();
        mList = list;

        setTitle(mContext.getString(title));
    }

    public interface SpinnerListener {
        public void ready(int n);
        public void cancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner_reassign);

        mSpinner = (Spinner) findViewById(R.id.dialog_spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_dropdown_item,
                mList);
        mSpinner.setAdapter(spinnerArrayAdapter);


        // add click listeners to the buttons
        Button b = (Button) findViewById(R.id.dialogOK);
        Button c = (Button) findViewById(R.id.dialogCancel);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, the spinner reports -1 (INVALID_POSITION), which is passed
                // on unchanged.
                int n = mSpinner.getSelectedItemPosition();
                mReadyListener.ready(n);
                SpinnerDialog.this.dismiss();
            }
        });

        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button calls cancelled; dismissing the dialog with the back key never
                // reaches the listener.
                mReadyListener.cancelled();
                SpinnerDialog.this.dismiss();
            }
        });
    }
}

package com.jalmebex.whitingturner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmebex.whitingturner.views.EmployeeTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its host would: the stand-in web service first (ServiceTest), then the
 * launcher activity, and prints the texts that its screen shows. Run it with the command in README.
 */
public class StartApp extends ServiceTest {

    @Test
    public void start() {
        System.out.println("Web service stand-in at " + service.getBaseUrl());
        EmployeeTypeActivity activity = Robolectric.setupActivity(EmployeeTypeActivity.class);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

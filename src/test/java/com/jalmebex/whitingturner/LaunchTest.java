package com.jalmebex.whitingturner;

import android.view.View;

import com.jalmebex.whitingturner.views.EmployeeTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends ServiceTest {

    @Test
    public void withoutStoredLoginTheLauncherShowsTheChoice() {
        EmployeeTypeActivity activity = Robolectric.setupActivity(EmployeeTypeActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainlayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yesbtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nobtn).getVisibility());
    }
}

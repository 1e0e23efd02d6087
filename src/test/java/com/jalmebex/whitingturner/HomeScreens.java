package com.jalmebex.whitingturner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.jalmebex.whitingturner.views.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests of HomeActivity's screens: the start, rows of lists, drawer rows and the
 * connection.
 */
public abstract class HomeScreens extends ServiceTest {

    protected HomeActivity home;

    /**
     * Starts home as on a device that has synced before (the Preloader stored "init"), with the
     * in-progress popup last shown that many hours ago (none when negative).
     */
    protected HomeActivity openHome(int hoursSincePopup) {
        prefs.edit().putInt("init", 1).commit();
        if (hoursSincePopup >= 0) {
            prefs.edit().putString("alertscreen", hoursAgo(hoursSincePopup)).commit();
        }
        HomeActivity.filterMenuWith = "";
        home = startHome();
        idle();
        return home;
    }

    protected static String hoursAgo(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ids of the cases that a list shows, without its header rows (view type 1). */
    protected static Set<Long> caseIds(ListView list) {
        Set<Long> ids = new TreeSet<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                ids.add(((Issue) adapter.getItem(i)).get_id());
            }
        }
        return ids;
    }

    protected static Set<Long> ids(long... values) {
        Set<Long> ids = new TreeSet<>();
        for (long v : values) {
            ids.add(v);
        }
        return ids;
    }

    protected static void tapCase(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0 && ((Issue) list.getItemAtPosition(i)).get_id() == id) {
                tap(list, i);
                return;
            }
        }
        fail("No row for case " + id);
    }

    protected static void tap(ListView list, int position) {
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps a row of the drawer; row 0 is its header. */
    protected void drawer(int row) {
        tap(home.findViewById(R.id.navigation_drawer), row);
    }

    /** The next activity that home started, which must be of that class. */
    protected Intent started(Class<?> activity) {
        return started(home, activity);
    }

    protected static Intent started(Activity from, Class<?> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected void offline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}

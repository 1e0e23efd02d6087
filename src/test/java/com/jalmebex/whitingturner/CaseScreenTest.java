package com.jalmebex.whitingturner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.jalmebex.whitingturner.views.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Serializable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests of the case screens: open a screen as the home list does, read its rows,
 * status and menu, cut the network, and run HomeActivity's sync.
 */
abstract class CaseScreenTest extends ServiceTest {

    protected <T extends Activity> T open(Class<T> screen, String extra, Serializable value) {
        T activity = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra(extra, value)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The value of the detail row with that label, or null. */
    protected static String row(Activity detail, String label) {
        ListAdapter rows = ((ListView) detail.findViewById(R.id.listaRecordDetails)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View v = rows.getView(i, null, null);
            if (((TextView) v.findViewById(R.id.lblRecDetTitle)).getText().toString().equals(label))
                return ((TextView) v.findViewById(R.id.lblRecDetDesc)).getText().toString();
        }
        return null;
    }

    protected static String status(Activity detail) {
        return ((TextView) detail.findViewById(R.id.recDetailOverdue)).getText().toString();
    }

    /** Whether the item is visible in the screen's action bar menu. */
    protected static boolean shown(Activity activity, int item) {
        Toolbar bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(item).isVisible();
    }

    protected void setOnline(boolean online) {
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    protected JsonObject serviceCase(long id) {
        for (JsonObject c : service.cases())
            if (c.get("id").getAsLong() == id) return c;
        return null;
    }

    /** Presses HomeActivity's update button and waits for the sync that follows the upload. */
    protected void sync(HomeActivity home) {
        prefs.edit().putString("last_update", "").commit();
        home.findViewById(R.id.updateBtn).performClick();
        waitFor("the sync", () -> !prefs.getString("last_update", "").isEmpty());
    }
}

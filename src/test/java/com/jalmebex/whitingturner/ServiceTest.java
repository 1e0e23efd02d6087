package com.jalmebex.whitingturner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SafetyWebService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in web service. The app reads the hosts once per class
 * loader, so the service keeps the port that the first test got.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

    private static int port;

    protected SafetyWebService service;
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void startService() {
        service = SafetyWebService.start(port);
        port = service.getPort();
        System.setProperty("ws.service.uri", service.getBaseUrl() + "web/api/");
        System.setProperty("ws.safety.uri", service.getBaseUrl() + "web/api/");
        System.setProperty("ws.files.uri", service.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
    }

    @After
    public void stopService() {
        // Android destroys a screen once the next one is up; here nothing does, so the app's static
        // fragments (HomeActivity's Observations) would stay attached to the last test's screens.
        // They are finished first, or the fragment keeps the old tab page.
        List<Activity> open = new ArrayList<>();
        for (Stage stage : EnumSet.range(Stage.CREATED, Stage.RESTARTED)) {
            open.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
        }
        for (Activity activity : open) {
            activity.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
        HomeActivity._needToRefreshApp = false;
        service.stop();
    }

    /**
     * Signs in on MainActivity with user and password, as a user who answers "No" would.
     */
    protected void signIn(String email, String password) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.main_user)).setText(email);
        ((EditText) main.findViewById(R.id.main_password)).setText(password);
        main.findViewById(R.id.main_sign_in).performClick();
        waitFor("the login reply", () -> main.isFinishing() || prefs.getBoolean("login", false));
    }

    /**
     * Signs in as the seed's safety officer and starts HomeActivity, which runs the first sync.
     */
    protected HomeActivity startHome() {
        signIn("smitchell@example.com", "safety123");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        waitFor("the first sync", () -> !prefs.getString("last_update", "").isEmpty());
        return home;
    }

    /**
     * Runs the main looper until the condition holds, while the app's background tasks go on.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

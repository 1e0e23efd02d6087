package com.jalmebex.whitingturner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        service.stop();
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

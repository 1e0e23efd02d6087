package com.jalmebex.whitingturner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the device has a network, and whether a host answers.
 */
public class ConnectionDetector {

    private static final int TIMEOUT_MS = 5000;

    private Context _context;

    public ConnectionDetector(Context context) {
        _context = context;
    }

    /**
     * True when a network is connected or connecting. Does no I/O, so it may run on the UI thread.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean isInternet() {
        return isConnectingToInternet();
    }

    /**
     * True when the host of the url answers an HTTP request within the timeout, whatever its status.
     * Does network I/O: call it off the UI thread.
     */
    public boolean isServerReachable(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

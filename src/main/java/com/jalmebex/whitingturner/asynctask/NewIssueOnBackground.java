package com.jalmebex.whitingturner.asynctask;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalmebex.whitingturner.ImageUpload;
import com.jalmebex.whitingturner.R;
import com.microsoft.appcenter.analytics.Analytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one new issue as a JSON body and reports the outcome to the callback under request type
 * "createIssue". Runs once per instance, as every AsyncTask does.
 */
public class NewIssueOnBackground extends AsyncTask<String, Void, Boolean> {

    private final String URL = System.getProperty("ws.safety.uri", "https://safety-app.example/web/api/") + "issue-create";
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private WebServiceCallback _callback;
    private HashMap data;
    private String requestType = "createIssue";
    private String _response;

    private Context mContext;

    public NewIssueOnBackground(Context mContext, WebServiceCallback _callback, HashMap data) {
        this.mContext = mContext;
        this.data = data;
        this._callback = _callback;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Notification id 2 is posted in doInBackground; it is cancelled here on both success and
        // failure so the ongoing notice never outlives the task.
        mNotifyManager.cancel(2);

        // A null result is treated the same as false, so the callback always receives exactly one
        // of error or success.
        if (result == null || !result) {
            _callback.onWSRequestError(requestType, "Network error. Please try again in a moment.");
            Log.e("WS: REQUEST ERROR", "REQUEST ERROR");

        } else {
            _callback.onWSRequestSuccessful(requestType, _response);
            Log.i("WS: REQUEST OK", "REQUEST OK");

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mNotifyManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setContentTitle("Uploading new report")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setProgress(0, 0, true).setOngoing(true);
    }

    @Override
    protected Boolean doInBackground(String... urls) {

        // Posted from the background thread, which NotificationManager allows; mBuilder was built
        // in onPreExecute, which always runs first.
        mNotifyManager.notify(2, mBuilder.build());
        // creo un cliente y le digo que voy a utilizar datos texto plano.
        // El metodo toString envia solo texto.
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParameters = httpClient.getParams();
        final HttpPost post;


        // Both timeouts are in milliseconds, so a stalled connect or read gives up after 40
        // seconds and ends in the catch branch.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
        HttpConnectionParams.setSoTimeout(httpParameters, 40000);

        post = new HttpPost(URL);
        try {
            //Encode the photo as base64
            if (data.containsKey("photo")) {
                String photoPath = (String) data.get("photo");
                data.put("photo", ImageUpload.convertPathToBase64Encode(photoPath));
            }
            JSONObject json = getJsonObjectFromMap(data);

            // The entity is built from the JSON before "token" is removed, so the token is still
            // sent; the removal only keeps it out of the log line below.
            StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
            json.remove("token");
            Log.i("JSON", json.toString());
            post.setEntity(stringEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpClient.execute(post);
            // An error status fails the creation, whatever its body says.
            if (httpResponse.getStatusLine().getStatusCode() >= 400)
                throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
            HttpEntity entity = httpResponse.getEntity();
            String str = EntityUtils.toString(entity);
            Log.i("ID DE PROBANDO", str);
            _response = str;
            return true;
        } catch (Exception e) {
            // Any failure, whether encoding, a JSON type error, a network error or an error
            // status, lands here and yields false.
            Log.e("ServicioRest", "Error!", e);

            //Track the failed issue creation in App Center Analytics
            Map<String, String> properties = new HashMap<>();
            properties.put("request", "New Issue Creation");
            // getMessage() may be null, and in that case the property value is null.
            properties.put("result", e.getMessage());
            Analytics.trackEvent("New Issue Creation", properties);

            return false;
        }
    }

    /**
     * Every key and value must be a String; any other type throws ClassCastException, which
     * doInBackground catches as a failure. An empty map gives "{}".
     */
    private static JSONObject getJsonObjectFromMap(HashMap params) throws JSONException {

        //all the passed parameters from the post request
        //iterator used to loop through all the parameters
        //passed in the post request
        Iterator iter = params.entrySet().iterator();

        //Stores JSON
        JSONObject holder = new JSONObject();

        //While there is another entry
        while (iter.hasNext()) {
            //gets an entry in the params
            Map.Entry pairs = (Map.Entry) iter.next();

            //creates a key for Map
            String key = (String) pairs.getKey();

            //gets the value
            String m = (String) pairs.getValue();

            //object for storing Json
            holder.put(key, m);
        }
        return holder;
    }
}

package com.jalmebex.whitingturner.asynctask;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalmebex.whitingturner.ImageUpload;
import com.jalmebex.whitingturner.R;
import com.microsoft.appcenter.analytics.Analytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
 * First uploads each comma-separated photo path and gets back a URL for each, then posts the issue
 * with "photo" replaced by those URLs joined with commas.
 */
public class UploadPhotosAndIssueAsyncTask extends AsyncTask<String, Void, Boolean> {

    private final String PHOTO_URL = System.getProperty("ws.safety.uri", "https://safety-app.example/web/api/") + "photo-upload";
    private final String ISSUE_URL = System.getProperty("ws.safety.uri", "https://safety-app.example/web/api/") + "issue-create";
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private WebServiceCallback _callback;
    private HashMap data;
    private String requestType = "photo upload";
    private String _response;

    private Context mContext;

    public UploadPhotosAndIssueAsyncTask(Context mContext, WebServiceCallback _callback, HashMap data) {
        this.mContext = mContext;
        this.data = data;
        this._callback = _callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setContentTitle("Uploading new image")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setProgress(0, 0, true).setOngoing(true);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Cancels id 2, which is the same id NewIssueOnBackground uses, so the two tasks share one
        // notification slot.
        mNotifyManager.cancel(2);

        if (result == null || !result) {
            _callback.onWSRequestError(requestType, "Network error. Please try again in a moment.");
            Log.e("WS: REQUEST ERROR", "REQUEST ERROR");
        } else {
            _callback.onWSRequestSuccessful(requestType, _response);
            Log.i("WS: REQUEST OK", "REQUEST OK");
        }
    }

    @Override
    protected Boolean doInBackground(String... urls) {

        mNotifyManager.notify(2, mBuilder.build());
        // creo un cliente y le digo que voy a utilizar datos texto plano.
        // El metodo toString envia solo texto.
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParameters = httpClient.getParams();
        final HttpPost post;

        HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
        HttpConnectionParams.setSoTimeout(httpParameters, 40000);

        post = new HttpPost(ISSUE_URL);
        try {
            //Excecute pictures Uploads
            if (data.containsKey("photo")) {
                String photosPaths = (String) data.get("photo");
                // split never returns an empty array for a non-empty input: "" yields [""], so
                // size() > 0 is always true.
                List<String> itemList = Arrays.asList(photosPaths.split(","));
                if (itemList.size() > 0) {
                    // A photo that fails to upload throws, so the issue is not posted without it.
                    String urlPhotos = uploadAllImages((String) data.get("token"), itemList);
                    data.put("photo", urlPhotos);
                }
            }

            JSONObject json = getJsonObjectFromMap(data);

            // As in NewIssueOnBackground, the token is still in the body; it is removed only from
            // the logged copy.
            StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
            json.remove("token");
            Log.i("JSON", json.toString());
            post.setEntity(stringEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpClient.execute(post);
            HttpEntity entity = httpResponse.getEntity();
            String str = EntityUtils.toString(entity);
            Log.i("ID DE PROBANDO", str);
            _response = str;
            return true;
        } catch (Exception e) {
            Log.e("ServicioRest", "Error!", e);
            //Track the failed issue creation in App Center Analytics
            Map<String, String> properties = new HashMap<>();
            properties.put("request", "New Issue Creation");
            properties.put("result", e.getMessage());
            Analytics.trackEvent("New Issue Creation", properties);

            return false;
        }
    }

    /**
     * Values must be Strings; a non-String value makes the whole upload fail.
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

    private String uploadAllImages(String token, List<String> itemList) {

        ArrayList<String> photos = new ArrayList<>();
        photos = uploadImage(token, 0, itemList, photos);
        return TextUtils.join(",", photos);
    }

    /**
     * Uploads one image per call and recurses through the list, so stack depth grows with the
     * number of photos. Any failure ends the upload with an exception.
     */
    private ArrayList<String> uploadImage(String token, int index, List<String> itemList, ArrayList<String> photos) {

        if (index >= itemList.size()) {
            return photos;
        }
        String base64Picture = ImageUpload.convertPathToBase64Encode(itemList.get(index));
        HashMap dataRequest = new HashMap();
        // The newlines that Base64 encoders insert are removed before the value goes into the
        // JSON.
        dataRequest.put("photo", base64Picture.replaceAll("\n", ""));
        dataRequest.put("token", token);
        dataRequest.put("action", "photo upload");
        try {
            // creo un cliente y le digo que voy a utilizar datos texto plano.
            // El metodo toString envia solo texto.
            HttpClient httpClient = new DefaultHttpClient();
            final HttpPost post;
            post = new HttpPost(PHOTO_URL);
            JSONObject json = getJsonObjectFromMap(dataRequest);
            StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
            post.setEntity(stringEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(post);

            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity);
            Log.i("Response ", result);
            JSONObject jsonObject = new JSONObject(result);
            // A URL is kept only when "success" is true; a refusal, a missing "success" or
            // "photo_url" key, or a network error fails the whole task.
            if (jsonObject.getBoolean("success")) {
                String sPhoto = jsonObject.getString("photo_url");
                photos.add(sPhoto);
            } else {
                throw new IOException("Photo not stored: " + result);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return uploadImage(token, index + 1, itemList, photos);
    }

    /**
     * Returns "" when the length is unknown (negative). Chunks are decoded one at a time with the
     * platform charset.
     */
    public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException {

        String res = "";
        StringBuffer buffer = new StringBuffer();
        InputStream inputStream = response.getEntity().getContent();
        int contentLength = (int) response.getEntity().getContentLength(); //getting content length…..

        if (contentLength < 0) {
        } else {
            byte[] data = new byte[512];
            int len = 0;
            try {
                while (-1 != (len = inputStream.read(data))) {
                    buffer.append(new String(data, 0, len)); //converting to string and appending  to stringbuffer…..
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close(); //closing the stream…..
            } catch (IOException e) {
                e.printStackTrace();
            }
            res = buffer.toString();     //converting stringbuffer to string…..
        }
        return res;
    }


}

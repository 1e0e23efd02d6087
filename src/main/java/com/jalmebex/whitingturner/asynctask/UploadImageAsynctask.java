/*
 * Uploads one image file in the background by sending it as a base64 form field, with the token,
 * action "attach" and app_case_id, to the attach endpoint, then logs the reply. The constructor
 * stores the inputs and doInBackground does all the work. The pre and post hooks add nothing, so
 * the caller gets no result or error.
 */
package com.jalmebex.whitingturner.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.jalmebex.whitingturner.ImageUpload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UploadImageAsynctask extends AsyncTask<Void, Void, Void> {
    private String encodedString;
    private String app_case_id;
    private File file;
    private String token;
    /**
     * Set by convertResponseToString to the stream of the latest response.
     */
    InputStream inputStream;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The whole file is read and encoded here, on the background thread.
        encodedString = ImageUpload.convertFileToBase64Encode(file);
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("photo", encodedString));
        nameValuePairs.add(new BasicNameValuePair("token", token));
        nameValuePairs.add(new BasicNameValuePair("action", "attach"));
        nameValuePairs.add(new BasicNameValuePair("app_case_id", app_case_id));
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // The base URL comes from the ws.safety.uri system property, with a built-in default,
            // and "attach" is appended.
            HttpPost httpPost = new HttpPost(System.getProperty("ws.safety.uri", "https://safety-app.example/web/api/") + "attach");
            // Sent as a form-url-encoded body rather than JSON.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            Log.i("Response ", convertResponseToString(response));
        } catch (Exception e) {
            // A failure is only printed. The task still returns null and onPostExecute does
            // nothing with it.
            System.out.println("Error in http connection " + e.toString());
        }


        return null;
    }

    public UploadImageAsynctask(File file, String token, String app_case_id) {
        this.file = file;
        this.token = token;
        this.app_case_id = app_case_id;
    }

    /**
     * Reads the body in 512-byte chunks, so 1300 bytes arrive as 512, 512 and 276. Each chunk is
     * decoded separately with the platform charset. When the length is unknown (negative), it
     * returns "" without reading or closing the stream.
     */
    public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException {

        String res = "";
        StringBuffer buffer = new StringBuffer();
        inputStream = response.getEntity().getContent();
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

/*
 * Runs one JSON POST to the service off the UI thread and reports the outcome to a callback. The
 * creator sets url, requestType and params, then calls execute(). onPreExecute announces the
 * request on the UI thread, doInBackground checks connectivity and server reachability, serializes
 * params into a JSON object and stores the response body. onPostExecute turns the boolean result
 * plus the saved reachability flags into either a success or an error callback. The state shared
 * across these phases lives in instance fields, and an AsyncTask runs only once, so each instance
 * serves a single execution.
 */
package com.jalmebex.whitingturner.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalmebex.whitingturner.ConnectionDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

public class WebServiceRequest  extends AsyncTask<String, Integer, Boolean> {

    private WebServiceCallback _callback;
    private Context _context;
    private ProgressDialog _dialog;

    private ConnectionDetector _connDetector;
    /**
     * Written in doInBackground and read in onPostExecute to pick the error message; they stay
     * null until the background step runs.
     */
    private Boolean _isInternetPresent;
    private Boolean _isServerReachable;

    //Variables manipulated outside
    public String url;
    public String requestType;
    public HashMap params;

    /**
     * Response body of the completed exchange; stays null when the HTTP call throws, so the error
     * callback then receives null.
     */
    private String _response;

    public WebServiceRequest(Context context, WebServiceCallback callback) {
        this._context = context;
        this._callback = callback;
        _connDetector=new ConnectionDetector(_context);
    }

    @Override
    protected void onPreExecute(){
        Log.d("WebServiceRequest", "starting web service invocation");
        _callback.onWSPreRequest(this.requestType);
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        _isInternetPresent = _connDetector.isConnectingToInternet();
        _isServerReachable = _connDetector.isServerReachable(url);
        if(_isInternetPresent && _isServerReachable){
            long t = System.currentTimeMillis();

            String response = null;
            HttpClient httpclient = null;
            HttpParams params = null;
            HttpResponse respuesta = null;
            // Inicializamos
            httpclient = new DefaultHttpClient();

            // Timeout conexion
            params = httpclient.getParams();
            // Both the connect and read timeouts are 180000 ms, i.e. three minutes each.
            HttpConnectionParams.setConnectionTimeout(params, 180000);

            HttpConnectionParams.setSoTimeout(params, 180000);

            HttpPost post = new HttpPost(url);

            try {
                // Anadir datos al HttpPost
                JSONObject json = getJsonObjectFromMap(this.params);
                StringEntity se = new StringEntity(json.toString());
                post.setEntity(se);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
                // Ejecutamos
                respuesta = httpclient.execute(post);
                // Obtenemos el resultado

                response = EntityUtils.toString(respuesta.getEntity());

                // Any completed exchange counts as success whatever the HTTP status, so error
                // bodies from the server reach onWSRequestSuccessful.
                _response = response;

            } catch (Exception e) {
                // Aqui capturariamos errores de conexion tipo
                // "No hay conectividad a Internet"
                Log.e("ServicioRest", "Error!" + url, e);
                return false;
            }

            long t2 = System.currentTimeMillis();
            t = t2 - t;
            long t3 = t;
            // Integer division: 2500 ms elapsed is logged as 2 seconds.
            t3=t3/1000;
            Log.i("Performance", "Server Execution time : " + t + ", :" + t3);
            return true;
        }else {
            return false;
        }
    }

    protected void onPostExecute(Boolean isSuccessful) {
        if(isSuccessful != null && isSuccessful) {
            _callback.onWSRequestSuccessful(this.requestType, this._response);
            Log.i("WS: REQUEST OK","REQUEST OK");
            Log.d("WebServiceRequest", "web service invocation ended");
        }else {
            // Checks run in order, so a missing connection reports INTERNET_ERROR even if
            // reachability also failed; only when both checks passed is the saved body, possibly
            // null, sent.
            if(!_isInternetPresent){
                _callback.onWSRequestError(this.requestType, "INTERNET_ERROR");
            } else if(!_isServerReachable){
                _callback.onWSRequestError(this.requestType, "SERVER_UNREACHEABLE");
            } else{
                _callback.onWSRequestError(this.requestType, _response);
            }
            Log.e("WS: REQUEST ERROR","REQUEST ERROR");
        }
    }

    /**
     * After cancellation AsyncTask skips onPostExecute, so the callback gets neither success nor
     * error.
     */
    protected void onCancelled() {
        // Handle cancellations
        Log.i("REQUEST CANCELADA","REQUEST CANCELADA");
    }

    private static JSONObject getJsonObjectFromMap(HashMap params) throws JSONException {

        //iterator used to loop through all the parameters
        //passed in the post request
        Iterator iter = params.entrySet().iterator();

        //Stores JSON
        JSONObject holder = new JSONObject();

        //While there is another entry
        while (iter.hasNext()) {
            //gets an entry in the params
            Map.Entry pairs = (Map.Entry)iter.next();

            //creates a key for Map
            String key = (String)pairs.getKey();

            // A non-String value throws ClassCastException, which doInBackground catches and turns
            // into a failed request; keys come out in HashMap order, not insertion order.
            holder.put(key, (String)pairs.getValue());
        }

        //Return JSON Object
        return holder;
    }
}

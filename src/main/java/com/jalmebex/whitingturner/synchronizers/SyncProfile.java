/*
 * Saves one user profile from a JSON string into the profile table on a background thread, records
 * the user id and mobile incremental id in the app's private preferences, and then notifies the
 * callback on the main thread.
 */
package com.jalmebex.whitingturner.synchronizers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.Cache;
import com.jalmebex.whitingturner.InsertDataCallback;

import org.json.JSONObject;

public class SyncProfile extends AsyncTask<Object, Void, Void> {
    private InsertDataCallback _callback;

    public SyncProfile(InsertDataCallback callback) {

        _callback = callback;
    }

    @Override
    protected Void doInBackground(Object...params) {

        // Expects the profile JSON at index 0 and a Context at index 1; any other types throw
        // ClassCastException before any work is done.
        insertData((String) params[0], (Context) params[1]);

        return null;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void Result) {

        // Fires even when insertData failed, because insertData only logs its errors.
        _callback.insertDataFinish();
    }




    public void insertData(String profile, Context context){
        SQLiteDatabase db = Cache.openDatabase();

        SQLiteStatement sql;
        int user_id;
        Long mobile_incremental_id;
        try {
            if (db.inTransaction()) db.endTransaction();
            db.beginTransaction();
            sql = db.compileStatement("INSERT OR REPLACE INTO profile (id, user_name, first_name, last_name, email, phone, division, employee_number, role,mobile_incremental_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?)");

            // Every getString, getInt and getLong below throws JSONException when its key is
            // missing, so a profile that lacks any field writes nothing and leaves the preferences
            // unchanged.
            JSONObject profile_json = new JSONObject(profile);

            user_id = profile_json.getInt("user_id");
            mobile_incremental_id = profile_json.getLong("mobile_incremental_id");

            sql.bindLong(1, user_id);//_id
            sql.bindString(2, profile_json.getString("user_name"));//user_name
            sql.bindString(3, profile_json.getString("first_name"));//first_name
            sql.bindString(4, profile_json.getString("last_name"));//last_name
            sql.bindString(5, profile_json.getString("email"));//email
            sql.bindString(6, profile_json.getString("phone"));//phone
            sql.bindString(7, profile_json.getString("division"));//division
            sql.bindString(8, profile_json.getString("employee_number"));//employee_number
            sql.bindString(9, profile_json.getString("role"));//role
            sql.bindLong(10, mobile_incremental_id);//mobile_incremental_id

            sql.executeInsert();

            // The preferences are written after the row is marked successful but before finally
            // ends the transaction; commit() writes synchronously, and its boolean result is
            // ignored.
            db.setTransactionSuccessful();
            SharedPreferences.Editor edit = context.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE).edit();
            edit.putInt("user_id", user_id);
            edit.putLong("mobile_incremental_id", mobile_incremental_id);
            edit.commit();
        } catch ( Exception e ){
            Log.e( "ERROR PROFILE", e.toString() );
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
    }
}

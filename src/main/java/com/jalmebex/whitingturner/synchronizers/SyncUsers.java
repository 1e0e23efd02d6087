/*
 * Replaces locally stored users and their jobsite links from one JSON payload on a background
 * thread, then notifies the callback on the main thread. Nothing is written unless both users_data
 * and user_jobsites are present; when they are, all user rows and links go into a single
 * transaction that commits only if the whole pass finishes. insertData is public and static, so it
 * can also be called without running the task.
 */
package com.jalmebex.whitingturner.synchronizers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.UserJobsite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class SyncUsers extends AsyncTask<String, Void, Void> {

    private InsertDataCallback _callback;
    public SyncUsers(InsertDataCallback callback){
        _callback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {

        insertData(params[0]);


        return null;
    }

    @Override
    protected void onPreExecute(){

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void Result){

        // Runs whether or not insertData succeeded, because insertData catches its own errors.
        _callback.insertDataFinish();




    }

    public static void insertData(String users) {

        long startTime = System.currentTimeMillis();
        SQLiteDatabase db = Cache.openDatabase();
        try {
            JSONObject users_json = new JSONObject(users);

            // If either key is missing, the whole payload is ignored and no transaction is opened.
            if( users_json.has( "users_data" ) && users_json.has( "user_jobsites" ) ){

                JSONArray users_data = users_json.getJSONArray("users_data");

                if (db.inTransaction()) db.endTransaction();
                db.beginTransaction();

                int total_users = users_data.length();
                for (int xx = 0; xx < total_users; xx++) {
                    JSONObject JSON = (JSONObject) users_data.get(xx);
                    // The stored row for this user id is deleted before the new row is inserted.
                    new Delete().from(User.class).where("id = ?", JSON.getLong("id")).execute();

                    String user_name = JSON.getString("user_name");
                    // an empty user name is stored as a single space
                    if (user_name.equals(""))
                        user_name = " ";

                    String sqlQuery = "INSERT OR REPLACE INTO user(id,is_active,updated,role_id,user_name,first_name,last_name,email,phone,division,employee_number,contractor_id,is_foreman) VALUES "
                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // These JSON getters run before the inner try, so a missing or mistyped field
                    // throws to the outer catch and rolls back every user and link in this pass.
                    // The three name fields are Base64 encoded with default flags, while the other
                    // text fields are stored as received.
                    Object[] bindArgs = new Object[]{
                            JSON.getLong("id"),
                            JSON.getInt("is_active"),
                            JSON.getString("updated"),
                            JSON.getInt("role_id"),
                            Base64.encodeToString(user_name.getBytes(), Base64.DEFAULT),
                            Base64.encodeToString(JSON.getString("first_name").getBytes(), Base64.DEFAULT),
                            Base64.encodeToString(JSON.getString("last_name").getBytes(), Base64.DEFAULT),
                            JSON.getString("email"),
                            JSON.getString("phone"),
                            JSON.getString("division"),
                            JSON.getString("employee_number"),
                            JSON.getInt("contractor_id"),
                            JSON.getInt("is_foreman")
                    };

                    // Only a failure while executing the SQL is caught here: that user is skipped
                    // with a log line, and the loop moves on to the next user.
                    try {
                        SQLiteUtils.execSql(sqlQuery, bindArgs);
                    }catch(Exception e){
                        Log.e("Error","Error in inserting record - "+user_name);
                    }
                }

                JSONArray user_jobsites = users_json.getJSONArray("user_jobsites");

                int total_users_jobsites = user_jobsites.length();
                // An empty link array writes no links, but the users are still committed.
                if( total_users_jobsites > 0) {

                    SQLiteStatement sql = db.compileStatement("INSERT OR REPLACE INTO user_jobsite (user, jobsite) VALUES (?, ?)");
                    // Records which user ids have already had their old links deleted in this
                    // pass, so that all new links for one user are kept. For entries (user 5,
                    // jobsite 1) and (user 5, jobsite 2), only the first deletes user 5's stored
                    // links, and both new links remain.
                    Set<Long> cleared = new HashSet<>();

                    for (int j = 0; j < total_users_jobsites; j++) {

                        JSONObject user_jobsite = (JSONObject) user_jobsites.get(j);

                        //Remove the user's saved rows before inserting the first of this sync
                        if (cleared.add(user_jobsite.getLong("user_id")))
                            new Delete().from(UserJobsite.class).where("user = ?", user_jobsite.getLong("user_id")).execute();

                        sql.bindLong(1, user_jobsite.getLong("user_id"));//user_id
                        sql.bindLong(2, user_jobsite.getLong("id"));//jobsite_id

                        sql.executeInsert();
                    }
                }
                // Marks the single transaction for commit; the rows become permanent when finally
                // ends it.
                db.setTransactionSuccessful();
            }
        }
        catch (Exception e){
            Log.e("ERROR on SyncUsers", e.getMessage());
            e.printStackTrace();

        }
        finally {
            // Timing runs in finally, so it is logged even after a failure; the second figure is
            // whole seconds by integer division, so 2500 ms logs as "2500, :2".
            long elapsed = System.currentTimeMillis() - startTime;
            Log.i("Performance", "DB Execution time : " + elapsed + ", :" + elapsed / 1000);
            // Ending without setTransactionSuccessful rolls back every user and link written in
            // this pass.
            if (db.inTransaction()) db.endTransaction();
        }
    }
}

/*
 * Writes a list of attachments into the local attachments table on a background thread, then shows
 * that same list in a grid. doInBackground builds the gallery adapter from the list and inserts
 * the new rows in one transaction. onPostExecute, on the UI thread, attaches the adapter and
 * dismisses the optional dialog. The grid shows the list as passed in, whether or not the writes
 * succeed.
 */
package com.jalmebex.whitingturner.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;
import com.jalmebex.whitingturner.adapters.AttachmentGalleryAdapter;
import com.jalmebex.whitingturner.model.Attachment;

import java.util.List;

public class FillListAttachment extends AsyncTask<Integer, Void, Void> {

    private Context context;
    private List<Attachment> mDatos;
    private AttachmentGalleryAdapter mAdapterAttachments;
    private GridView listview;
    private ProgressDialog pDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Integer... params) {
        mAdapterAttachments = new AttachmentGalleryAdapter(context, mDatos);
        String query = "INSERT OR REPLACE INTO attachments (_id, created, file, app_case_id, user_id) VALUES (?, ?, ?, ?, ?)";


        SQLiteDatabase db = Cache.openDatabase();
        SQLiteStatement statement = null;

        try {
            // Ends any transaction still open on the shared connection, so the one begun next is
            // not nested inside it.
            if(db.inTransaction()) db.endTransaction();
            db.beginTransaction();
            statement = db.compileStatement(query);
            // store only attachments that have a user and are not yet in the local database
            for(Attachment mAttachment : mDatos) {
                if(mAttachment.getUser_id() != 0) {
                    // Rows whose _id is already stored are skipped, so the REPLACE part of the
                    // statement never overwrites them here.
                    Attachment existId = new Select().from(Attachment.class).where("_id = ?", mAttachment.get_Id()).executeSingle();
                    if(existId == null) {
                        statement.bindLong(1, mAttachment.get_Id());
                        statement.bindString(2, mAttachment.getCreated());
                        statement.bindString(3, mAttachment.getFilePath());
                        statement.bindLong(4, mAttachment.getApp_case_id());
                        statement.bindLong(5, mAttachment.getUser_id());
                        statement.executeInsert();
                    }
                }
            }
            // Reached only if every insert ran; on an exception this is skipped, and
            // endTransaction below rolls back every row of the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("FillListAttachment", e.toString());
        } finally {
            if(db.inTransaction()) db.endTransaction();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs even when the database work failed, since doInBackground catches every exception.
        listview.setAdapter(mAdapterAttachments);
        if (pDialog != null) {
            if(pDialog.isShowing()){
                pDialog.dismiss();
            }
        }
    }

    public FillListAttachment(Context context, GridView listviewN, List<Attachment> mDatos, ProgressDialog pDialog) {
        this.context = context;
        this.listview = listviewN;
        this.mDatos = mDatos;
        this.pDialog = pDialog;
    }
}

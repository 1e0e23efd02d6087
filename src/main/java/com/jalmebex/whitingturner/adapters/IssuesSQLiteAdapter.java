/*
 * Reads and writes the local "issues" table, whose columns are id, titulo, descripcion and grupo.
 * Call open before any other method. It builds the helper for the "DBWhitingTurner" database at
 * schema version 1 and obtains the writable connection that later queries and writes use; close
 * releases it through the helper. fetchAllIssues and fetchIssueByFilter sort by grupo. fetchIssue
 * and fetchIssueByFilter move the cursor to its first row before returning it.
 */
package com.jalmebex.whitingturner.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class IssuesSQLiteAdapter {

    //Constantes para el acceso y manipulacion de los datos
    public static final String KEY_ROWID = "id";
    public static final String KEY_TITULO = "titulo";
    public static final String KEY_DESCRIPCION = "descripcion";
    public static final String KEY_GRUPO = "grupo";
    private static final String DATABASE_TABLE = "issues";

    private Context context;
    private SQLiteDatabase database;
    private IssuesSQLiteHelper dbHelper;

    public IssuesSQLiteAdapter(Context context){
        this.context = context;
    }

    public IssuesSQLiteAdapter open() throws SQLException{
        dbHelper = new IssuesSQLiteHelper(context, "DBWhitingTurner", null, 1);
        // isOpen, close and the query methods rely on this call, because database and dbHelper
        // stay null until open runs.
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public boolean isOpen()
    {
        return database.isOpen();
    }
    public void close()
    {
        dbHelper.close();
    }

    public void createIssue(String id, String titulo, String descripcion, String grupo) {

        ContentValues initialValues = createContentValues(id, titulo, descripcion, grupo);
        if(database.isOpen()) {
            // INSERT OR REPLACE on the primary key makes this an upsert: a second call with the
            // same id replaces the whole row instead of failing. String.valueOf turns a null
            // argument into the text "null". Nothing is written when the connection is closed.
            database.execSQL("INSERT OR REPLACE INTO issues(id,titulo,descripcion,grupo) VALUES (?,?,?,?)",
                    new Object[] {String.valueOf(id), String.valueOf(titulo), String.valueOf(descripcion), String.valueOf(grupo)});
        }
    }

    public boolean updateIssue(String id, String titulo, String descripcion, String grupo) {
        ContentValues updateValues = createContentValues(id, titulo, descripcion, grupo);
        // Returns true only when a row with this id existed. Unlike createIssue, an unknown id
        // inserts nothing.
        return database.update(DATABASE_TABLE, updateValues, KEY_ROWID + "=?", new String[] {String.valueOf(id)}) > 0;
    }

    public boolean deleteIssue(String id) {
        return database.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] {String.valueOf(id)}) > 0;
    }

    public Cursor fetchAllIssues() {
        // The cursor starts before the first row, so callers must move it before reading.
        return database.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TITULO,KEY_DESCRIPCION, KEY_GRUPO}, null, null, null, null, KEY_GRUPO + " ASC");
    }

    public Cursor fetchIssue(String id) throws SQLException {

        Cursor mCursor =
                database.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TITULO,KEY_DESCRIPCION,KEY_GRUPO},
                        KEY_ROWID + "=?",
                        new String[] {String.valueOf(id)},null,null,null, null);

        if(mCursor != null) {
            // moveToFirst returns false on an empty result, but the cursor is still returned, so
            // callers should check getCount before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    public Cursor fetchIssueByFilter(CharSequence filter) throws SQLException
    {
        // Matches titles that contain the filter anywhere. For example, "pipe" matches "Broken
        // pipe leak", and because SQLite LIKE ignores ASCII case, "Pipe" matches too. Any % or _
        // in the filter acts as a wildcard.
        Cursor mCursor =
                database.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,KEY_TITULO,KEY_DESCRIPCION, KEY_GRUPO},
                        KEY_TITULO + " LIKE ?", new String[] {"%" + filter + "%"},
                        null, null, KEY_GRUPO + " ASC", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    private ContentValues createContentValues(String id, String titulo, String descripcion, String grupo) {
        ContentValues values = new ContentValues();
        values.put(KEY_ROWID, id);
        values.put(KEY_TITULO, titulo);
        values.put(KEY_DESCRIPCION, descripcion);
        values.put(KEY_GRUPO, grupo);
        return values;
    }
}

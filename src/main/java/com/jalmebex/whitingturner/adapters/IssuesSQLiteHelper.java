package com.jalmebex.whitingturner.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the issues table with a text primary key matching the adapter's columns.
 */
public class IssuesSQLiteHelper extends SQLiteOpenHelper {
    //Sentencia SQL para crear la tabla de issues

    String sqlCreate = "CREATE TABLE issues (id TEXT PRIMARY KEY, titulo TEXT,descripcion TEXT,grupo TEXT)";

    public IssuesSQLiteHelper(Context contexto, String nombre,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    /**
     * The upgrade keeps no data: the table is dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Se elimina la version anterior de la tabla
        db.execSQL("DROP TABLE IF EXISTS issues");

        //Se crea la nueva version de la tabla
        db.execSQL(sqlCreate);
    }
}

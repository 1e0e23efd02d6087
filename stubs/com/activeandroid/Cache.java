// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the open database and the table of each Model class.
 */
public final class Cache {
    private static Context sContext;
    private static OpenHelper sHelper;
    private static final Map<Class<? extends Model>, TableInfo> sTables = new HashMap<>();

    private Cache() {
    }

    static synchronized boolean isInitialized(Context context) {
        return sHelper != null && sContext == context;
    }

    static synchronized void initialize(Context context, String dbName, int version,
                                        List<Class<? extends Model>> models) {
        List<TableInfo> tables = new ArrayList<>();
        for (Class<? extends Model> model : models) {
            tables.add(getTableInfo(model));
        }
        sContext = context;
        sHelper = new OpenHelper(context, dbName, version, tables);
        // Opening now creates the tables before any raw SQL uses them.
        sHelper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        // Info is built for any class asked for, even one not listed in AA_MODELS; ActiveAndroid
        // returns null for a class it has not registered.
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
        }
        return info;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        private final List<TableInfo> tables;

        OpenHelper(Context context, String name, int version, List<TableInfo> tables) {
            super(context, name, null, version);
            this.tables = tables;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Adds the tables that are missing; existing tables are kept as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only missing tables are created here; ActiveAndroid also runs the SQL migration
            // scripts found in the app's assets on an upgrade.
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (TableInfo table : tables) {
                db.execSQL(table.getCreateSql());
            }
        }
    }
}

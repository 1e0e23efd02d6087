// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid.util;

import com.activeandroid.Cache;

/**
 * Runs SQL that returns no rows on the app's database.
 */
public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static void execSql(String sql) {
        Cache.openDatabase().execSQL(sql);
    }

    public static void execSql(String sql, Object[] bindArgs) {
        Cache.openDatabase().execSQL(sql, bindArgs);
    }
}

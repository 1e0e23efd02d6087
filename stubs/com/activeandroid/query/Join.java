// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid.query;

/**
 * An INNER JOIN waiting for its ON clause.
 */
public final class Join {
    private final From from;
    private final String table;

    Join(From from, String table) {
        this.from = from;
        this.table = table;
    }

    public From on(String on, Object... args) {
        from.addJoin(" INNER JOIN " + table + " ON " + on, args);
        return from;
    }
}

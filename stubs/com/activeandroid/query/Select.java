// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a SELECT: new Select() takes all columns of the from-table, new Select("a", "b")
 * only the named ones.
 */
public final class Select {
    private String[] columns;

    public Select() {
    }

    public Select(String... columns) {
        this.columns = columns.length == 0 ? null : columns;
    }

    public Select all() {
        columns = null;
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, columns);
    }
}

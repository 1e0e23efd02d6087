// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.Arrays;

/**
 * new Delete().from(Type.class).where("id = ?", id).execute(); without where it empties the table.
 */
public final class Delete {
    private Class<? extends Model> type;
    private String where;
    private Object[] whereArgs = new Object[0];

    public Delete() {
    }

    /**
     * Returns this Delete itself, while ActiveAndroid's Delete.from gives a From object that
     * carries where and execute.
     */
    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Delete where(String clause, Object... args) {
        where = clause;
        whereArgs = args;
        return this;
    }

    public void execute() {
        StringBuilder sql = new StringBuilder("DELETE FROM ")
                .append(Cache.getTableInfo(type).getTableName());
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        Cache.openDatabase().execSQL(sql.toString(), From.toArgs(Arrays.asList(whereArgs)));
    }
}

// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * new Update(Type.class).set("a = ?, b = 2", a).where("id = ?", id).execute()
 */
public final class Update {
    private final Class<? extends Model> type;
    private String set;
    private final List<Object> setArgs = new ArrayList<>();
    private String where;
    private final List<Object> whereArgs = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    /**
     * Returns this Update itself, while ActiveAndroid's Update.set gives a separate Set object
     * that carries where and execute.
     */
    public Update set(String clause, Object... args) {
        set = clause;
        setArgs.clear();
        setArgs.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String clause, Object... args) {
        where = clause;
        whereArgs.clear();
        whereArgs.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        StringBuilder sql = new StringBuilder("UPDATE ")
                .append(Cache.getTableInfo(type).getTableName())
                .append(" SET ").append(set);
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        List<Object> all = new ArrayList<>(setArgs);
        all.addAll(whereArgs);
        Cache.openDatabase().execSQL(sql.toString(), From.toArgs(all));
    }
}

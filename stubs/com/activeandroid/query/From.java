// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT on one model's table. Rows are mapped back to that model class; with joins only the
 * from-table's columns are selected.
 */
public final class From {
    private final Class<? extends Model> type;
    private final String[] columns;
    private final StringBuilder joins = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String where;
    private final List<Object> whereArgs = new ArrayList<>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type, String[] columns) {
        this.type = type;
        this.columns = columns;
    }

    public Join innerJoin(Class<? extends Model> joined) {
        return new Join(this, Cache.getTableInfo(joined).getTableName());
    }

    void addJoin(String join, Object[] joinArgs) {
        joins.append(join);
        args.addAll(Arrays.asList(joinArgs));
    }

    public From where(String clause, Object... clauseArgs) {
        where = clause;
        whereArgs.clear();
        whereArgs.addAll(Arrays.asList(clauseArgs));
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    public From limit(int count) {
        limit = count;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Cache.getTableInfo(type).getTableName();
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columns != null) {
            sql.append(String.join(", ", columns));
        } else {
            sql.append(table).append(".*");
        }
        sql.append(" FROM ").append(table).append(joins);
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && !orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        List<Object> all = new ArrayList<>(args);
        all.addAll(whereArgs);

        List<T> result = new ArrayList<>();
        Cursor cursor = Cache.openDatabase().rawQuery(sql.toString(), toArgs(all));
        try {
            while (cursor.moveToNext()) {
                // Every row builds a fresh instance, while ActiveAndroid first reuses the instance
                // its cache already holds for that type and id.
                Model model = type.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                result.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The first row, or null when there is none.
     */
    public <T extends Model> T executeSingle() {
        // A limit set earlier is kept here, and only the first of those rows is returned, whereas
        // ActiveAndroid's executeSingle always sets the limit to 1.
        if (limit == null) {
            limit = 1;
        }
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Bind arguments as strings: Boolean becomes 1 or 0, other values their string form.
     */
    static String[] toArgs(List<Object> values) {
        String[] strings = new String[values.size()];
        for (int i = 0; i < strings.length; i++) {
            Object value = values.get(i);
            if (value instanceof Boolean) {
                strings[i] = (Boolean) value ? "1" : "0";
            } else {
                strings[i] = value == null ? null : String.valueOf(value);
            }
        }
        return strings;
    }
}

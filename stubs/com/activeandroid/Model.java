// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;

/**
 * Base class of the tables. getId() is the row key in the table's id column (see @Table).
 * Two models are equal when they are of the same class and hold the same row id.
 */
public abstract class Model implements Serializable {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no id yet, otherwise updates the row with this id (inserting it
     * again if it is gone).
     */
    public final void save() {
        TableInfo table = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        for (Field field : table.getFields()) {
            putValue(values, TableInfo.getColumnName(field), readField(field));
        }
        // If the update finds no row, this stub inserts one with the same id; ActiveAndroid's save
        // only updates in that case. This stub's save also returns nothing, whereas
        // ActiveAndroid's returns the id.
        if (mId != null) {
            int rows = db.update(table.getTableName(), values, table.getIdName() + " = ?",
                    new String[]{mId.toString()});
            if (rows > 0) {
                return;
            }
            values.put(table.getIdName(), mId);
        }
        long id = db.insert(table.getTableName(), null, values);
        // A failed insert leaves the id null here; ActiveAndroid stores the -1 that insert
        // returns.
        if (id != -1) {
            mId = id;
        }
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo table = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(table.getTableName(), table.getIdName() + " = ?",
                new String[]{mId.toString()});
    }

    /**
     * Sets the id and the column fields from the current row; columns the row lacks are skipped.
     */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo table = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(table.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        for (Field field : table.getFields()) {
            int index = cursor.getColumnIndex(TableInfo.getColumnName(field));
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    writeField(field, null);
                }
                continue;
            }
            Object value;
            if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(index));
            } else {
                // Any field type not handled above is taken to be a Model, so enums, byte arrays
                // and types that ActiveAndroid reads through its type serializers fail here with a
                // ClassCastException.
                Class<? extends Model> modelType = type.asSubclass(Model.class);
                value = new Select().from(modelType)
                        .where(Cache.getTableInfo(modelType).getIdName() + " = ?", cursor.getLong(index))
                        .executeSingle();
            }
            writeField(field, value);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (mId == null || other == null || other.getClass() != getClass()) {
            return false;
        }
        return mId.equals(((Model) other).mId);
    }

    @Override
    public int hashCode() {
        if (mId == null) {
            return super.hashCode();
        }
        return getClass().hashCode() * 31 + mId.hashCode();
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else {
            values.put(column, ((Model) value).getId());
        }
    }

    private Object readField(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeField(Field field, Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for ActiveAndroid, written for this project.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The table of one Model class, read from its @Table and @Column annotations. Fields are
 * collected from the class and its superclasses up to Model.
 */
public final class TableInfo {
    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final List<Field> fields = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        // A class without @Table throws here, while ActiveAndroid instead takes the class's simple
        // name as the table name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
        }
        this.type = type;
        this.tableName = table.name();
        this.idName = table.id();
        List<String> names = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || names.contains(column.name())) {
                    continue;
                }
                field.setAccessible(true);
                names.add(column.name());
                fields.add(field);
            }
        }
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    public List<Field> getFields() {
        return fields;
    }

    public static String getColumnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName).append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(getSqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        return sql.append(")").toString();
    }

    private static String getSqlType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == boolean.class || type == Boolean.class || type == Date.class
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        // Other field types, such as byte, short, char or byte[], throw here, while ActiveAndroid
        // maps them too, with byte[] becoming BLOB.
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}

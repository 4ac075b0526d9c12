/*
 * Stand-in for ActiveAndroid's TableInfo (the library is not served): a Model class's table, its @Column fields
 * (those of superclasses too) and the CREATE statements their options declare.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final Map<Field, String> mColumns = new LinkedHashMap<>();

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mColumns.put(field, TextUtils.isEmpty(column.name()) ? field.getName() : column.name());
                }
            }
        }
    }

    public String getTableName() {
        return mTableName;
    }

    /** Creates the table and its indexes in the open database when not done yet. */
    public TableInfo open() {
        ActiveAndroid.createTable(this);
        return this;
    }

    List<String> createStatements() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> uniques = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> conflicts = new LinkedHashMap<>();
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        for (Map.Entry<Field, String> e : mColumns.entrySet()) {
            Column column = e.getKey().getAnnotation(Column.class);
            String name = e.getValue();
            sql.append(", ").append(name).append(' ').append(sqlType(e.getKey().getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            String[] groups = column.uniqueGroups();
            for (int i = 0; i < groups.length; i++) {
                group(uniques, groups[i], name);
                if (i < column.onUniqueConflicts().length) {
                    conflicts.put(groups[i], column.onUniqueConflicts()[i]);
                }
            }
            if (column.index()) {
                group(indexes, name, name);
            }
            for (String group : column.indexGroups()) {
                group(indexes, group, name);
            }
        }
        for (Map.Entry<String, List<String>> e : uniques.entrySet()) {
            Column.ConflictAction action = conflicts.get(e.getKey());
            sql.append(", UNIQUE (").append(TextUtils.join(", ", e.getValue())).append(") ON CONFLICT ")
                    .append(action != null ? action : Column.ConflictAction.FAIL);
        }
        List<String> statements = new ArrayList<>();
        statements.add(sql.append(')').toString());
        for (Map.Entry<String, List<String>> e : indexes.entrySet()) {
            statements.add("CREATE INDEX IF NOT EXISTS index_" + mTableName + "_" + e.getKey()
                    + " ON " + mTableName + " (" + TextUtils.join(", ", e.getValue()) + ")");
        }
        return statements;
    }

    private static void group(Map<String, List<String>> groups, String group, String column) {
        List<String> columns = groups.get(group);
        if (columns == null) {
            columns = new ArrayList<>();
            groups.put(group, columns);
        }
        columns.add(column);
    }

    /**
     * Every other type becomes INTEGER here, whereas ActiveAndroid stores enums as TEXT and Model
     * references as INTEGER foreign keys.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<Field, String> e : mColumns.entrySet()) {
                Object value = e.getKey().get(model);
                String name = e.getValue();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    // Any other value must be a Number here, so an enum or Model field throws
                    // ClassCastException, whereas ActiveAndroid stores an enum's name and a
                    // Model's id.
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The rows that match, each built with the class's no-argument constructor. */
    public <T extends Model> List<T> query(String where, String[] args, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(mTableName, null, where, args, null, null, ID, limit)) {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) Model.create(mType);
                fill(model, cursor);
                model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                rows.add(model);
            }
        }
        return rows;
    }

    /**
     * Fields of any other type are left unset here, whereas ActiveAndroid also reads enums by name
     * and Model references by id.
     */
    void fill(Model model, Cursor cursor) {
        try {
            for (Map.Entry<Field, String> e : mColumns.entrySet()) {
                Field field = e.getKey();
                int i = cursor.getColumnIndex(e.getValue());
                Class<?> type = field.getType();
                if (i < 0 || (cursor.isNull(i) && !type.isPrimitive())) {
                    continue;
                }
                if (type == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (type == byte[].class) {
                    field.set(model, cursor.getBlob(i));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(i));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(i) != 0);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for ActiveAndroid's Model (the library is not served): a row of the class's table, stored, loaded
 * and deleted through android.database.sqlite. Building one needs no database, so Gson can create beans.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class Model {
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row (or updates it when it has an id) and returns its id; -1 when the insert failed. */
    public final Long save() {
        // Sends no content change notification, whereas ActiveAndroid's save notifies the model's
        // URI.
        TableInfo info = TableInfo.of(getClass()).open();
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insert(info.getTableName(), null, info.toValues(this));
        } else {
            db.update(info.getTableName(), info.toValues(this), TableInfo.ID + "=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        delete(getClass(), mId == null ? -1 : mId);
    }

    public static void delete(Class<? extends Model> type, long id) {
        TableInfo info = TableInfo.of(type).open();
        ActiveAndroid.getDatabase().delete(info.getTableName(), TableInfo.ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Builds a new object on every load, whereas ActiveAndroid hands back its cached instance for
     * an id it has already loaded.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> rows = TableInfo.of(type).open().query(TableInfo.ID + "=?", new String[]{String.valueOf(id)}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Model create(Class<? extends Model> type) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void setId(long id) {
        mId = id;
    }

    @Override
    public String toString() {
        return TableInfo.of(getClass()).getTableName() + "@" + mId;
    }
}

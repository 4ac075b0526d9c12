/*
 * Stand-in for ActiveAndroid's Model (the library is not served): a row of the class's table, stored, loaded
 * and deleted through android.database.sqlite. Building one needs no database, so Gson can create beans.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;

public abstract class Model {
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row (or updates it when it has an id) and returns its id; -1 when the insert failed. */
    public final Long save() {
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

    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = TableInfo.of(type).open();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(info.getTableName(), null, TableInfo.ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            info.fill(model, cursor);
            ((Model) model).mId = id;
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return TableInfo.of(getClass()).getTableName() + "@" + mId;
    }
}

/*
 * Stores DataItems in one SQLite table keyed by identifier. State and flags are copied into their
 * own columns for filtering, and the whole item is kept in its string form. save replaces any row
 * with the same identifier. The query methods filter on id, state and flags, and rebuild each
 * stored string into a DataItem in rowid order. getInstance keeps one helper per application
 * context.
 */
package com.normezo.watch.transport.httpsupport.cacher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.ArrayList;
import java.util.List;

/** Items waiting for a retry, kept in SQLite by identifier with their state and flags. */
public class DataCacher extends SQLiteOpenHelper {
    /**
     * Replaced by getInstance whenever a different application context is passed in.
     */
    private static DataCacher sInstance;
    private final Context context;

    private DataCacher(Context context) {
        super(context, "http_support_cache.db", null, 1);
        this.context = context;
    }

    /** One cache per application. */
    public static synchronized DataCacher getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new DataCacher(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onUpgrade is empty, so raising the version in the constructor leaves this table as
        // created here.
        db.execSQL("CREATE TABLE items (id TEXT PRIMARY KEY, state INTEGER, flags INTEGER, item TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(DataItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.getIdentifier());
        v.put("state", item.getState());
        v.put("flags", item.getFlags());
        // The item column holds toString, which select reads back through DataItem.from.
        v.put("item", item.toString());
        // REPLACE deletes the old row and inserts a new one, so a resaved item gets a new rowid
        // and moves to the end of query order.
        getWritableDatabase().insertWithOnConflict("items", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean delete(String id) {
        // A null id returns false without touching the database; otherwise the result is true only
        // when a row was removed.
        return id != null && getWritableDatabase().delete("items", "id = ?", new String[]{id}) > 0;
    }

    public DataItem query(String id) {
        List<DataItem> items = select("id = ?", id);
        return items.isEmpty() ? null : items.get(0);
    }

    public DataItem query(String id, int state) {
        List<DataItem> items = select("id = ? AND state = ?", id, String.valueOf(state));
        return items.isEmpty() ? null : items.get(0);
    }

    public List<DataItem> query(int state) {
        return query(state, 0);
    }

    /** Items in the state that carry the flag; flag 0 matches any flags. */
    public List<DataItem> query(int state, int flag) {
        if (flag == 0) return select("state = ?", String.valueOf(state));
        // A bitwise test: flag 4 matches stored flags 4, 5 or 12 but not 8.
        return select("state = ? AND flags & ? != 0", String.valueOf(state), String.valueOf(flag));
    }

    private List<DataItem> select(String where, String... args) {
        List<DataItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("items", new String[]{"item"}, where, args, null, null,
                "rowid")) {
            while (c.moveToNext()) {
                DataItem item = DataItem.from(c.getString(0));
                // Rows that DataItem.from turns into null are skipped, not returned.
                if (item != null) items.add(item);
            }
        }
        return items;
    }
}

/*
 * Stand-in for ActiveAndroid's query.From (the library is not served): runs the SELECT or DELETE that
 * Select.from or Delete.from builds, with an optional WHERE whose values are bound as arguments.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/**
 * Has no orderBy, groupBy, limit, offset or joins, all of which ActiveAndroid's From offers.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
        }
        return this;
    }

    /** The rows selected, or null after a delete. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(mType).open();
        if (mDelete) {
            ActiveAndroid.getDatabase().delete(info.getTableName(), mWhere, mArgs);
            return null;
        }
        return info.query(mWhere, mArgs, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = TableInfo.of(mType).open().query(mWhere, mArgs, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}

/*
 * Stand-in for ActiveAndroid's query.From (the library is not served): runs the DELETE that Delete.from builds.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class From {
    private final Class<? extends Model> mType;

    From(Class<? extends Model> type) {
        mType = type;
    }

    public <T extends Model> List<T> execute() {
        ActiveAndroid.getDatabase().delete(TableInfo.of(mType).open().getTableName(), null, null);
        return null;
    }
}

/*
 * Posts sport-load and VO2max rows newer than their last marks, under sport_load and vo2_max.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.Model;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;

public class SyncCloudFirstbeatHelper extends SyncCloudDataHelper {

    public static SyncCloudFirstbeatHelper getHelper(Context context) {
        return (SyncCloudFirstbeatHelper) getOrCreate(context, null, SyncCloudFirstbeatHelper.class);
    }

    @Override
    public boolean onStart() {
        // The non-short-circuit & makes the second upload run even when the first fails; the
        // result is true only when both succeed.
        return postNewer("sport_load", SportLoadDataItem.class, SportLoadDataItem.COLUMN_UPDATE_TIME)
                & postNewer("vo2_max", VO2maxDataItem.class, VO2maxDataItem.COLUMN_UPDATE_TIME);
    }

    @Override
    public long timeOf(Model row) {
        // Any row that is not a SportLoadDataItem is taken as a VO2maxDataItem, which matches the
        // two tables posted in onStart.
        return row instanceof SportLoadDataItem ? ((SportLoadDataItem) row).updateTime : ((VO2maxDataItem) row).updateTime;
    }
}

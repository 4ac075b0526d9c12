/*
 * Posts heart-rate rows whose timestamp is past the last posted one, under heart_rate, and moves
 * the mark forward using each row's timestamp field.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.Model;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;

public class SyncCloudHealthHRHelper extends SyncCloudDataHelper {

    public static SyncCloudHealthHRHelper getHelper(Context context) {
        return (SyncCloudHealthHRHelper) getOrCreate(context, null, SyncCloudHealthHRHelper.class);
    }

    @Override
    public boolean onStart() {
        return postNewer("heart_rate", HealthHRDataItem.class, HealthHRDataItem.COLUMN_TIMESTAMP);
    }

    @Override
    public long timeOf(Model row) {
        return ((HealthHRDataItem) row).timestamp;
    }
}

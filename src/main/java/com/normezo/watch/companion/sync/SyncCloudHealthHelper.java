/*
 * Posts health rows not yet flagged as cloud-synced, under health, then sets the cloud bit on each
 * row so it is not sent again.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.Model;
import com.normezo.watch.dataflow.model.DataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;

public class SyncCloudHealthHelper extends SyncCloudDataHelper {

    public static SyncCloudHealthHelper getHelper(Context context) {
        return (SyncCloudHealthHelper) getOrCreate(context, null, SyncCloudHealthHelper.class);
    }

    @Override
    public boolean onStart() {
        return postUnsynced("health", HealthDataItem.class);
    }

    @Override
    public void markSynced(Model row) {
        ((HealthDataItem) row).synced |= DataItem.SYNCED_CLOUD;
    }
}

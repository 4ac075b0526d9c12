/*
 * Posts sport summaries not yet flagged as cloud-synced, under sport, and sets the cloud bit on
 * each one once the cloud took the batch.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.Model;
import com.normezo.watch.dataflow.model.DataItem;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

public class SyncCloudSportHelper extends SyncCloudDataHelper {

    public static SyncCloudSportHelper getHelper(Context context) {
        return (SyncCloudSportHelper) getOrCreate(context, null, SyncCloudSportHelper.class);
    }

    @Override
    public boolean onStart() {
        return postUnsynced("sport", SportSummary.class);
    }

    @Override
    public void markSynced(Model row) {
        ((SportSummary) row).synced |= DataItem.SYNCED_CLOUD;
    }
}

/*
 * Ties the shared SyncWatchDataHelper machinery to the sport module's name and exposes one shared
 * instance. Its sync() asks the base class to sync the SPORT data type and returns what the base
 * class reports.
 */
package com.normezo.watch.companion.sync;

import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.dataflow.sync.bean.DataType;

/** The watch's sport records over the old channel, the sport module. */
public class SyncWatchSportHelper extends SyncWatchDataHelper {
    public static final SyncWatchSportHelper helper = new SyncWatchSportHelper();

    public SyncWatchSportHelper() {
        super("com.normezo.watch.sport");
    }

    public static SyncWatchSportHelper getHelper() {
        return helper;
    }

    public boolean sync() {
        return sync(DataType.SPORT);
    }
}

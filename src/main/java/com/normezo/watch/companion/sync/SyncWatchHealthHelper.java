/*
 * Ties the shared SyncWatchDataHelper machinery to the health module's name and exposes one shared
 * instance. Its sync() asks the base class to sync the HEALTH data type and returns what the base
 * class reports.
 */
package com.normezo.watch.companion.sync;

import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.dataflow.sync.bean.DataType;

/** The watch's health data over the old channel, the health module. */
public class SyncWatchHealthHelper extends SyncWatchDataHelper {
    public static final SyncWatchHealthHelper helper = new SyncWatchHealthHelper();

    public SyncWatchHealthHelper() {
        super("com.normezo.watch.health");
    }

    public static SyncWatchHealthHelper getHelper() {
        return helper;
    }

    public boolean sync() {
        return sync(DataType.HEALTH);
    }
}

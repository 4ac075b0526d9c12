/*
 * Adds a per-day cap on top of the interval check. Each recorded sync also increments a counter
 * whose key includes the formatted date of the sync time, so every new date starts counting from
 * zero.
 */
package com.normezo.watch.companion.sync.throttle;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;
import com.normezo.watch.util.TimeUtil;

/**
 * The interval rule, plus at most maxTimesPerDay recorded syncs on one day.
 */
public class SyncSystemTimeThrottle extends SyncIntervalThrottle {
    public final int maxTimesPerDay;

    public SyncSystemTimeThrottle(long intervalMS, int maxTimesPerDay) {
        super(intervalMS);
        this.maxTimesPerDay = maxTimesPerDay;
    }

    public String countKey(long timeMS) {
        return getClass().getSimpleName() + "-Count-" + TimeUtil.formatDate(timeMS);
    }

    @Override
    public boolean isThrough(SyncTag tag) {
        // Both checks must pass, and the count is looked up for the tag's own date. For example,
        // with maxTimesPerDay 3 and a stored count of 3, the tag is held even after the interval
        // has passed.
        return super.isThrough(tag) && SyncThrottler.stateBox.getInt(countKey(tag.originTimeMS), 0) < maxTimesPerDay;
    }

    @Override
    public void updateSyncTime(long syncTimeMS) {
        super.updateSyncTime(syncTimeMS);
        String key = countKey(syncTimeMS);
        // Reads the day's count, defaulting to 0, and stores it plus one.
        SyncThrottler.stateBox.put(key, SyncThrottler.stateBox.getInt(key, 0) + 1);
    }
}

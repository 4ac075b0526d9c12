/*
 * Compares a tag's origin time with the last recorded sync time in the shared
 * SyncThrottler.stateBox, and records new times there. isThrough only reads the stored time; the
 * interval only takes effect once updateSyncTag or updateSyncTime is called after a sync.
 */
package com.normezo.watch.companion.sync.throttle;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;

import unnamed.SyncThrottle;

/**
 * Lets a sync through once the interval has passed since the last recorded one. The last time is
 * kept in {@link SyncThrottler#stateBox}.
 */
public class SyncIntervalThrottle implements SyncThrottle {
    public final long intervalMS;

    public SyncIntervalThrottle(long intervalMS) {
        this.intervalMS = intervalMS;
    }

    public String key() {
        // Built from the runtime class, so each subclass keeps its own last-sync time.
        return getClass().getSimpleName() + "-LastSyncTime";
    }

    @Override
    public boolean isThrough(SyncTag tag) {
        // With nothing stored, the default of 0 lets any current tag pass. Because of the absolute
        // value, an earlier tag also passes once it is a full interval away: with interval 60000
        // and stored time 100000, origin 30000 passes.
        return Math.abs(tag.originTimeMS - SyncThrottler.stateBox.getLong(key(), 0L)) >= intervalMS;
    }

    @Override
    public void updateSyncTime(long syncTimeMS) {
        SyncThrottler.stateBox.put(key(), syncTimeMS);
    }

    @Override
    public void updateSyncTag(SyncTag tag) {
        updateSyncTime(tag.originTimeMS);
    }
}

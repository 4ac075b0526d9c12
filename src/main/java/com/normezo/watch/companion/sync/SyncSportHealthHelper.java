/*
 * Runs one sync chosen by type and reports STATE_SYNCING before it and a success or fail state
 * after it to the listener set through listen. Both type and listen return the helper, so calls
 * can be chained.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

/**
 * The old channel's health (type 2) or sport (type 1) sync, telling its listener when it starts
 * and how it ends.
 */
public class SyncSportHealthHelper extends BaseSyncHelper {
    public interface SyncListener {
        void onStateChanged(int type, int state, String description);
    }

    public int type;
    public SyncListener listener;

    public static SyncSportHealthHelper getHelper(Context context) {
        return (SyncSportHealthHelper) getOrCreate(context, null, SyncSportHealthHelper.class);
    }

    public SyncSportHealthHelper type(int type) {
        this.type = type;
        return this;
    }

    public SyncSportHealthHelper listen(SyncListener listener) {
        this.listener = listener;
        return this;
    }

    public void notifyState(int state) {
        if (listener != null) {
            // The description is always null from this helper.
            listener.onStateChanged(type, state, null);
        }
    }

    @Override
    public boolean onStart() {
        notifyState(SyncCenter.STATE_SYNCING);
        // Any type other than 2 runs the sport sync, including an unset 0.
        boolean success = type == 2 ? SyncWatchHealthHelper.getHelper().sync() : SyncWatchSportHelper.getHelper().sync();
        notifyState(success ? SyncCenter.STATE_FINISH_SUCCESS : SyncCenter.STATE_FINISH_FAIL);
        return success;
    }

    @Override
    public void onFinish(boolean success) {
        // The listener is dropped after each run and on release, so callers must call listen again
        // before the next start. The type is kept.
        listener = null;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        listener = null;
    }
}

/*
 * One callback that carries a sync's type, state and description text.
 */
package com.normezo.watch.companion.sync;

/** States of a {@link SyncCenter} run, on the main thread; type Integer.MAX_VALUE ends the run. */
public interface SyncListener {
    void onSyncStateChanged(int type, int state, String description);
}

/*
 * Subscribes to RxBus disconnect events and keeps the time of each one in lostTime while logging
 * it. Each init call adds another subscription, so calling init twice logs every loss twice.
 */
package com.normezo.watch.companion.ble.lostwarning;

import android.content.Context;

import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

/** Warns when the watch's link drops: each disconnect is logged with the time it was lost. */
public final class BleLostWarningManager {
    private static volatile long lostTime;

    private BleLostWarningManager() {
    }

    public static void init(Context context) {
        RxBus.get().toObservable().ofType(DisconnectedEvent.class).subscribe(event -> {
            lostTime = System.currentTimeMillis();
            Log.w("BleLostWarning", "Watch link lost at " + lostTime);
        });
    }
}

/*
 * Broadcast receiver that asks SyncThrottler whether a system-time sync may run now and, if so,
 * has the application sync the system time with retries.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.service.AppInitService;
import com.normezo.watch.companion.sync.throttle.SyncThrottler;
import com.normezo.watch.companion.sync.throttle.bean.SyncTag;

public class TimeChangeReceiver extends BroadcastReceiver {
    private final AppInitService service;

    public TimeChangeReceiver(AppInitService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new tag with the current time is built on each broadcast, and the throttler alone
        // decides whether it passes.
        SyncTag tag = new SyncTag("SyncSystemTime", System.currentTimeMillis(), "TimeChanged");
        if (SyncThrottler.isThrough(tag)) {
            CompanionApplication.get().syncSystemTimeWithRetry(tag);
        }
    }
}

/*
 * Each start carries a reason and runs one AGPS sync off the main thread, after which the service
 * stops itself for that start.
 */
package com.normezo.watch.companion.agps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

/** Runs one AGPS sync to the watch in the background for each schedule, then stops. */
public class AGpsSyncService extends Service {
    public static final String EXTRA_REASON = "Reason";

    public static void scheduleSync(Context context, String reason) {
        context.startService(new Intent(context, AGpsSyncService.class).putExtra(EXTRA_REASON, reason));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent can be null, in which case the reason is logged as null.
        Log.d(AGpsSyncHelper.TAG, "Schedule Sync : " + (intent == null ? null : intent.getStringExtra(EXTRA_REASON)));
        Rx.ioDirect(new Runnable() {
            @Override
            public void run() {
                // waitResult is false, so success only means the file was handed over, and the
                // 10-second timeout has no effect on this path.
                AGpsSyncHelper.getHelper().syncAGpsToWatch(AGpsSyncService.this, 10, false);
                // This stops the service only if no later start has arrived, so overlapping
                // schedules keep it running until the last one finishes.
                stopSelf(startId);
            }
        });
        // The service is not restarted after being killed; a sync lost that way waits for the next
        // schedule.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.TimeUtil;

import unnamed.TokenSyncTask;

public class SyncTokenHelper {

    public static boolean isTokenSyncDue() {
        // Due once the absolute offset from the last token sync reaches 720, in whatever unit
        // offsetMinutesCurrentToMillis returns. Taking abs also counts a last-sync time set in the
        // future.
        return Math.abs(TimeUtil.offsetMinutesCurrentToMillis(Box.getLastTokenSyncTime(), "LastTokenSync")) >= 720;
    }

    public static void syncTokenToWatch(Context context, Transporter transporter, boolean force) {
        if (!force && !isTokenSyncDue())
            return;

        // force skips the due check. The work runs on a new thread, so this returns at once.
        new Thread(new TokenSyncTask(force, transporter)).start();
    }
}

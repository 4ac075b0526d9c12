/*
 * Turns four broadcast actions into kick codes and kicks GlobalDataSyncKicker once per broadcast.
 * Any other action returns before kick is called.
 */
package com.normezo.watch.transport.httpsupport.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Kicks the cached-data sync when the watch link comes up or a sync is asked for. */
public class ConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int code;
        if ("com.normezo.watch.WATCH_CONNED_4_COMPANION".equals(action)) {
            code = GlobalDataSyncKicker.KICK_CODE_ASSIST_2_WATCH;
        } else if ("com.normezo.watch.httpsupport.COLLECT_DATA".equals(action)) {
            // The two codes are combined with bitwise OR, so one kick carries both requests.
            code = GlobalDataSyncKicker.KICK_CODE_ASSIST_2_CLOUD | GlobalDataSyncKicker.KICK_CODE_ASSIST_SYNC_DATA;
        } else if ("com.normezo.watch.companion.action.HOST_START_SYNC_DATA".equals(action)
                || "com.normezo.watch.companion.action.UnbindDeviceStart".equals(action)) {
            // Both the host sync start and the unbind start use the code for all syncs.
            code = GlobalDataSyncKicker.KICK_CODE_OF_ALL;
        } else {
            return;
        }
        GlobalDataSyncKicker.getInstance().kick(context, code);
    }
}

/*
 * A started-only service: START_STICKY asks the system to recreate it after it is killed, and
 * onBind returns null, so clients cannot bind to it.
 */
package com.normezo.watch.companion.IME;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the watch's text input (phone-side keyboard) service running once AppInitService starts it. */
public class IMEservice extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

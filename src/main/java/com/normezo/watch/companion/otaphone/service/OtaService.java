/*
 * A sticky service whose creation builds the OtaTransportCmd singleton, which then keeps listening
 * on the watch transport. The service offers no binding and does nothing on each start command.
 */
package com.normezo.watch.companion.otaphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the watch's Wi-Fi setup messages (OtaTransportCmd) heard while the app runs.
 */
public class OtaService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        OtaTransportCmd.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Always handles messages on the main looper, whichever thread created the handler.
 * MSG_WATCH_CANCELLED closes the given AddWifiActivity; every other message code is ignored.
 */
package com.normezo.watch.companion.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * AddWifiActivity's main-thread messages: the watch cancelled the add, so the screen closes.
 */
public class WifiMessageHandler extends Handler {
    public static final int MSG_WATCH_CANCELLED = 1;

    private final AddWifiActivity activity;

    public WifiMessageHandler(AddWifiActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WATCH_CANCELLED) {
            activity.finish();
        }
    }
}

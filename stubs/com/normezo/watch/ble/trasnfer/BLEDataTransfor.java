/*
 * Stand-in for the watch maker's BLE link library (not to be had). The in-process watch
 * (com.ingenic.iwds.Watch) links over IWDS only, so this BLE link never connects: it can be
 * started and stopped, and each item sent over it comes back as link disconnected (code 2).
 */
package com.normezo.watch.ble.trasnfer;

import android.content.Context;

import com.ingenic.iwds.Watch;
import com.normezo.watch.ble.listener.BLETransforListener;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.TransportDataItem;

public class BLEDataTransfor {
    private static BLEDataTransfor sInstance;

    private BLETransforListener mListener;
    private boolean mStarted;

    public static synchronized BLEDataTransfor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BLEDataTransfor();
        }
        return sInstance;
    }

    /** Called by reflection: whether an item with that key id is still queued on the BLE link. */
    public static boolean containsKeyId(String keyId) {
        return false;
    }

    public synchronized void start() {
        mStarted = true;
    }

    public synchronized void stop() {
        mStarted = false;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    public synchronized void setBLEListener(BLETransforListener listener) {
        mListener = listener;
    }

    public synchronized void sendData(TransportDataItem item) {
        BLETransforListener listener = mListener;
        if (listener != null) {
            DataTransportResult result = new DataTransportResult(item, DataTransportResult.RESULT_FAILED_LINK_DISCONNECTED);
            Watch.post(() -> listener.onSendResult(result));
        }
    }
}

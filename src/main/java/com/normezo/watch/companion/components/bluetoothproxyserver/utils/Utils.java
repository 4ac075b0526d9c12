/*
 * Single helper that takes its connection answer from DeviceManager's bound-device check.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import android.content.Context;

import com.normezo.watch.companion.device.DeviceManager;

public class Utils {

    /** Whether the bound watch is connected. */
    public static boolean isConnectWithPhone(Context context) {
        return DeviceManager.getManager(context).isBoundDeviceConnected();
    }
}

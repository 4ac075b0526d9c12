/*
 * Connection helpers for saved devices. connectCurrentDevice asks the connection to bind the
 * current device again. unbindDeviceWithCloud broadcasts a start action, drops the link and the
 * saved record, and then posts a DeviceUnboundEvent with the device id, address and whether the
 * device was active.
 */
package com.normezo.watch.companion.bind;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

public class BindUtil {

    private static final String TAG = "Bind-Util";

    /**
     * Links the current device again, so a start with Bluetooth already on reconnects it.
     */
    public static void connectCurrentDevice(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (device == null) {
            Log.w(TAG, "Connect Current Device : None!!");
            return;
        }
        // The result is only logged; a failed bind is not retried here.
        boolean bonded = CompanionApplication.get().mConnection.bind(device.address());
        Log.d(TAG, "Connect Current Device : " + device + ", Bonded : " + bonded);
    }

    public static void unbindDeviceWithCloud(Context context, String address) {
        DeviceManager manager = DeviceManager.getManager(context);
        Device device = manager.find(address);
        if (device == null) {
            Log.w(TAG, "Unbind <" + address + "> : Not Found!!");
            return;
        }
        context.sendBroadcast(new Intent("com.normezo.watch.companion.action.UnbindDeviceStart"));

        // Read before unbinding and removal, so the event reports the state the device had while
        // it was still bound.
        boolean isActive = device.isActive();
        CompanionApplication.get().mConnection.unbind(address);
        manager.remove(device);

        // A null or empty CPU id is replaced with DeviceUtil.UNKNOWN_DID, so subscribers get that
        // constant instead of an empty id.
        String did = TextUtils.isEmpty(device.getCpuId()) ? DeviceUtil.UNKNOWN_DID : device.getCpuId();
        Log.d(TAG, "Unbound <" + address + ">, DID : " + did + ", IsActive : " + isActive);
        RxBus.get().post(new DeviceUnboundEvent(did, address, isActive));
    }
}

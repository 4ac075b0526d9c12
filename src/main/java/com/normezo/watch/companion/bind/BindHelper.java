/*
 * Cleans up a bind that never finished by comparing the saved binding address with the current
 * device. If they differ, or there is no current device, the connection's link to that address is
 * unbound and its saved device record removed; if it is the current device, both stay. The saved
 * binding state is cleared either way.
 */
package com.normezo.watch.companion.bind;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.util.Log;

public class BindHelper {

    private static final String TAG = "Bind-Helper";

    public static BindHelper sHelper;

    public static BindHelper getHelper() {
        if (sHelper == null) {
            sHelper = new BindHelper();
        }
        return sHelper;
    }

    /**
     * A binding device still saved at start never finished binding: its link is dropped, and its
     * record too unless it is the current device.
     */
    public void releaseUnfinished(Context context) {
        String address = InitialState.BindingState.getSavedBindingDevice();
        // A null or empty address means no bind was pending, so the binding state is left as it
        // is.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        DeviceManager manager = DeviceManager.getManager(context);
        Device current = manager.getCurrentDevice();
        if (current == null || !address.equals(current.address())) {
            Log.d(TAG, "Release Unfinished <" + address + ">");
            CompanionApplication.get().mConnection.unbind(address);
            Device device = manager.find(address);
            // The unfinished device may have no saved record, so removal is skipped when find
            // returns null.
            if (device != null) {
                manager.remove(device);
            }
        }
        InitialState.BindingState.clear();
    }
}

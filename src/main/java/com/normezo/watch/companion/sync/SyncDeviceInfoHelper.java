/*
 * Bound to the companion transport module. onStart sends the request once the current watch's
 * channel is up, then waits in doSync while onDataReceived applies the reply to the current device
 * and sets succeeded. Replies that arrive while no sync is running are ignored.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;

/**
 * Asks the current watch for its sn, cpu id, model and storage, and stores what it answers.
 */
public class SyncDeviceInfoHelper extends BaseSyncHelper {
    public static final String ACTION_REQUEST = "com.normezo.watch.companion.transport.RequestDeviceInfo";
    public static final String ACTION_INFO = "com.normezo.watch.companion.transport.SyncDeviceInfo";

    public static SyncDeviceInfoHelper getHelper(Context context) {
        return (SyncDeviceInfoHelper) getOrCreate(context,
                Transporter.get(context, "com.normezo.watch.companion"), SyncDeviceInfoHelper.class);
    }

    @Override
    public boolean onStart() {
        // With no current watch, or no channel within 30 seconds, the run fails at once without
        // sending anything.
        if (DeviceManager.getManager(mContext).getCurrentDevice() == null
                || !SyncUtil.waitCurrentDeviceChannelAvailable(mContext, 30)) {
            return false;
        }
        mTransporter.send(ACTION_REQUEST);
        // The outcome depends on onDataReceived setting succeeded while doSync waits.
        return doSync(20, 30);
    }

    @Override
    public void onDataReceived(String dataPath, DataBundle dataBundle) {
        Device device = DeviceManager.getManager(mContext).getCurrentDevice();
        // Any other path, a null bundle or a missing device makes the reply count for nothing.
        if (!syncing || !ACTION_INFO.equals(dataPath) || dataBundle == null || device == null) {
            return;
        }
        // Empty values leave the stored sn, cpu id and model unchanged, so a partial reply does
        // not erase them.
        if (!TextUtils.isEmpty(dataBundle.getString("sn"))) {
            device.setSN(dataBundle.getString("sn"));
        }
        if (!TextUtils.isEmpty(dataBundle.getString("cpuId"))) {
            device.setCpuId(dataBundle.getString("cpuId"));
        }
        if (!TextUtils.isEmpty(dataBundle.getString("hmModel"))) {
            device.info().setNormezoModel(dataBundle.getString("hmModel"));
        }
        // Storage info is saved from whatever the bundle holds, and any matching reply counts as
        // success.
        DeviceUtil.saveStorageInfo(mContext, device, dataBundle);
        succeeded = true;
    }
}

/*
 * Static senders that each read one phone-side value and push it to the watch. Most build a
 * DataBundle and send it on a given transporter under the companion action prefix. The selected
 * watch face goes as an intent to the legacy message service, and the token request is handed to
 * the smart-home server's work handler. Each sender returns quietly when its value is missing, and
 * only the time sync can report delivery, through its optional callback.
 * waitCurrentDeviceChannelAvailable blocks while it polls, so it belongs off the main thread.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.miot.MiotInfo;
import com.normezo.watch.companion.miot.SmartHomeServer;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.hmwatchmanager.bt_connect.ArrivedDataUnpackingManager;
import com.normezo.watch.hmwatchmanager.bt_connect.BGService_msg;
import com.normezo.watch.hmwatchmanager.bt_connect.DataPackingManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.DoLooper;
import com.normezo.watch.util.Log;

import java.util.List;
import java.util.TimeZone;

/** The phone's settings and state pushed to the watch. */
public class SyncUtil {
    public static final String TAG = "SyncUtil";
    /**
     * Bundle actions here are this prefix plus a short name, such as the prefix followed by
     * SyncUnit; the PB sender takes its action from the caller instead.
     */
    public static final String ACTION_PREFIX = "com.normezo.watch.companion.transport.";
    public static final String KEY_WIDGET_SORT = "WidgetSort";
    public static final String KEY_UNIT = "Unit";

    public static void syncWidgetSortToWatch(Context context, Transporter transporter) {
        String sort = Box.get().getString(KEY_WIDGET_SORT);
        // With no stored order nothing is sent, and the watch keeps its own.
        if (TextUtils.isEmpty(sort)) {
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString(KEY_WIDGET_SORT, sort);
        transporter.send(ACTION_PREFIX + "Widget", bundle);
    }

    /**
     * Until the watch confirmed it, the face the user selected for the current watch goes out on
     * the legacy channel, as the user's choice.
     */
    public static void syncUserSavedSelectedWatchFace(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        // Stops once the initial state records the face as synced. The cpu id is required because
        // the selected face is looked up by cpu id.
        if (InitialState.isUserSavedWatchFaceSyncedToWatch() || device == null || TextUtils.isEmpty(device.getCpuId())) {
            return;
        }
        WatchFace face = WatchFaceManager.getManager().getSelectedWatchFace(context, device.getCpuId());
        if (face == null) {
            return;
        }
        Bundle bd = new Bundle();
        bd.putString("cmd", "set");
        bd.putString("packagename", face.packageName);
        bd.putString("servicename", face.serviceName);
        bd.putBoolean("fromuser", true);
        // Sent as a start command to BGService_msg with the data-send action, the
        // ACTION_WALL_RECEIVER url and the bundle.
        context.startService(new Intent(context, BGService_msg.class)
                .setAction(DataPackingManager.ACTION_NORMEZO_DATASEND)
                .putExtra("url", ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER)
                .putExtra("bd", bd));
    }

    public static void syncUserInfoToWatch(Context context, Transporter transporter) {
        String info = Box.getUserInfo();
        // Empty user info is not sent.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("UserInfo", info);
        transporter.send(ACTION_PREFIX + "SyncUserInfo", bundle);
    }

    public static void syncUnitToWatch(Context context, Transporter transporter) {
        DataBundle bundle = new DataBundle();
        // The unit defaults to 0 when none was stored, so a unit is always sent.
        bundle.putInt(KEY_UNIT, Box.get().getInt(KEY_UNIT, 0));
        transporter.send(ACTION_PREFIX + "SyncUnit", bundle);
    }

    public static void syncUnlockStatusToWatch(Context context, Transporter transporter) {
        DataBundle bundle = new DataBundle();
        // Whether this phone supports screen unlock, as DeviceCompatibility judges it.
        bundle.putBoolean("SupportUnlock", DeviceCompatibility.isSupportUnlockScreen(context));
        transporter.send(ACTION_PREFIX + "SyncUnlockStatus", bundle);
    }

    /** The unit and the unlock status, which a full sync sends along with the user info. */
    public static void syncUnitAndUnlockStatusToWatch(Context context, Transporter transporter) {
        syncUnitToWatch(context, transporter);
        syncUnlockStatusToWatch(context, transporter);
    }

    /**
     * The MIoT token of the watch the smart-home server knows: the one it holds, or else a new one
     * from the cloud, which the server sends on when it comes.
     */
    public static void syncXiaoMiTokenToWatch(Context context) {
        SmartHomeServer server = SmartHomeServer.get();
        // Needs a server with a current mac and a ROM that supports the token; otherwise nothing
        // happens.
        if (server == null || server.currentMac == null || !DeviceUtil.isRomSupportMiotToken(context)) {
            return;
        }
        MiotInfo info = server.infoByMac.get(server.currentMac);
        boolean held = info != null && !TextUtils.isEmpty(MiotInfo.getToken(info));
        // A held non-empty token for the current mac selects message 103, and otherwise 104; the
        // mac travels as the message object.
        server.workHandler.obtainMessage(held ? 103 : 104, server.currentMac).sendToTarget();
    }

    public static void syncSystemTimeToWatch(Transporter transporter) {
        // The same send with no result callback.
        syncSystemTimeToWatch(transporter, null);
    }

    public static void syncSystemTimeToWatch(Transporter transporter, Transporter.DataSendResultCallback callback) {
        DataBundle bundle = new DataBundle();
        // The phone's zone id goes along with the instant, so the watch gets both the time and the
        // zone.
        bundle.putLong("TimeMillis", System.currentTimeMillis());
        bundle.putString("TimeZone", TimeZone.getDefault().getID());
        transporter.send(ACTION_PREFIX + "SyncSystemTime", bundle, callback);
    }

    public static void syncConfirmedPbToWatch(Context context, String action, List<?> pbs) {
        // A null or empty list is not sent, so this method never sends an empty PB payload.
        if (pbs == null || pbs.isEmpty()) {
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("PB", new Gson().toJson(pbs));
        // Unlike the other senders, this one takes the action from the caller and always uses the
        // companion module's transporter.
        Transporter.get(context, "com.normezo.watch.companion").send(action, bundle);
    }

    /** Waits up to the given seconds for the channel to the current watch; true when it is up. */
    public static boolean waitCurrentDeviceChannelAvailable(final Context context, int seconds) {
        boolean available = DoLooper.doLoop(new DoLooper.Function<DoLooper.Result>() {
            @Override
            public DoLooper.Result apply() {
                DoLooper.Result result = new DoLooper.Result();
                // Each poll asks DeviceManager about the channel for "UnknownDID". A true answer
                // both ends the loop and marks it successful.
                result.finish = result.success = DeviceManager.getManager(context).isChannelAvailable("UnknownDID");
                return result;
            }
        }, seconds);
        Log.d(TAG, "Current Device Channel Available : " + available);
        return available;
    }
}

/*
 * Holds the app's startup and device-binding flow as static helpers. Predicates read flags stored
 * through Box, the device manager, the sticky battery broadcast and the Bluetooth adapter, and the
 * to* methods open the matching screen with an Intent. environmentVerifyForBinding joins a check
 * to its tip screen for Bluetooth and network. Binding progress is kept in process-wide static
 * fields: sBindState, set by toBind before the bind screen opens, and the nested BindingState
 * machine, whose device string is also written to Box so it outlives the process.
 */
package com.normezo.watch.companion.initial;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.login.LoginEntranceActivity;
import com.normezo.watch.companion.notification.NotificationPermissionTipActivity;
import com.normezo.watch.companion.settings.SettingFeedbackActivity;
import com.normezo.watch.companion.ui.MainActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindQRScanActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindingTipActivity;
import com.normezo.watch.companion.ui.activity.DeviceInitBindActivity;
import com.normezo.watch.companion.ui.activity.LoginActivity;
import com.normezo.watch.companion.ui.activity.LoginByMailActivity;
import com.normezo.watch.companion.ui.activity.SettingsActivity;
import com.normezo.watch.qr.QRUtil;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.NetworkUtil;

public final class InitialState {
    /**
     * Set as the Intent action for InitialNotSupportTipActivity, so one screen can tell whether it
     * was opened for low battery or for an old Android version.
     */
    public static final String ACTION_LOW_BATTERY = "com.normezo.watch.lowbattery";
    public static final String ACTION_OLD_VERSION = "com.normezo.watch.oldversion";

    /**
     * Request codes passed to startActivityForResult by toBluetoothOnTip and toNetworkUnavailable,
     * so the calling activity can tell the two results apart.
     */
    public static final int REQUEST_ENABLE_BT = 0x1000;
    public static final int REQUEST_ENABLE_NETWORK = 0x2000;

    /**
     * Values for sBindState, chosen by toBind from its firstTime flag and whether a device is
     * already bound.
     */
    public static final int BIND_FIRST_TIME = 10;
    public static final int BIND_START = 11;
    public static final int BIND_NEW_DEVICE = 12;

    /**
     * Held only in memory, so it goes back to BIND_FIRST_TIME whenever the process restarts.
     */
    public static int sBindState = BIND_FIRST_TIME;
    public static boolean sLoginOnSuccess = false;

    /**
     * In-memory binding state machine. STATE_SCAN_QR_SUCCESS, STATE_PAIR_CONFIRMED and
     * STATE_PAIR_SUCCESS are single bits (2, 4, 8). RESTORE (24 = 8|16), NOT_RESTORE (40 = 8|32)
     * and FINISH (72 = 8|64) all carry bit 8, so the later states also test as pair success.
     * STATE_PAIR_CANCELED shares value 1 with STATE_START.
     */
    public final static class BindingState {
        public final static int STATE_CANCEL = 0;
        public final static int STATE_START = 1;
        public final static int STATE_PAIR_CANCELED = 1;
        public final static int STATE_SCAN_QR_SUCCESS = 2;
        public final static int STATE_PAIR_CONFIRMED = 4;
        public final static int STATE_PAIR_SUCCESS = 8;
        public final static int STATE_RESTORE = 24;
        public final static int STATE_NOT_RESTORE = 40;
        public final static int STATE_FINISH = 72;

        private final static String BINDING_DEVICE_KEY = "BindingDevice";

        /**
         * Starts at STATE_CANCEL, so isBinding is false until start() or another setter runs.
         */
        public static int sState = STATE_CANCEL;
        /**
         * Kept apart from sState: fail() records a code but leaves the state machine where it is.
         */
        public static int sFailCode;
        public static String sDevice;

        /**
         * Only resets the state; the device kept by saveBindingDevice stays in memory and in Box,
         * unlike clear().
         */
        public static void cancel() {
            BindingState.sState = STATE_CANCEL;
        }

        /**
         * Full reset: state, in-memory device and the persisted Box entry are all dropped.
         */
        public static void clear() {
            BindingState.sState = STATE_CANCEL;
            BindingState.sDevice = null;
            Box.get().remove(BINDING_DEVICE_KEY);
        }

        public static void fail(final int code) {
            BindingState.sFailCode = code;
        }

        public static int failCode() {
            return BindingState.sFailCode;
        }

        public static void finish()   {
            BindingState.sState = STATE_FINISH;
        }

        /**
         * 获取保存的正在绑定的设备
         * @return  保存的正在绑定的设备
         */
        public static String getSavedBindingDevice() {
            // Reads the Box copy, which survives a process restart while sDevice does not; clear()
            // is what removes it.
            return Box.get().getString(BINDING_DEVICE_KEY);
        }

        public static boolean isBinding() {
            // True for every state except 0 and 72, e.g. STATE_START (1) through STATE_NOT_RESTORE
            // (40).
            return !isFinished() && !isCanceled();
        }

        public static boolean isCanceled() {
            return BindingState.sState == STATE_CANCEL;
        }

        public static boolean isFinished() {
            return BindingState.sState == STATE_FINISH;
        }

        public static boolean isPairSuccess() {
            // Bit test on 8: true for 8, 24, 40 and 72, false for 1, 2 and 4.
            return (BindingState.sState & STATE_PAIR_SUCCESS) == STATE_PAIR_SUCCESS;
        }

        public static boolean isRestoring() {
            // Needs both bits 8 and 16. Among the defined states only 24 passes; 40 & 24 = 8 and
            // 72 & 24 = 8, so both fail.
            return (BindingState.sState & STATE_RESTORE) == STATE_RESTORE;
        }

        public static void notRestore() {
            BindingState.sState = STATE_NOT_RESTORE;
        }

        public static void pairCanceled() {
            // Goes back to STATE_START rather than STATE_CANCEL, so isBinding stays true after a
            // canceled pairing.
            BindingState.sState = STATE_START;
        }

        public static void pairConfirmed() {
            BindingState.sState = STATE_PAIR_CONFIRMED;
        }

        public static void pairSuccess() {
            // Moves forward only from STATE_PAIR_CONFIRMED. From any other state, e.g. 0 after
            // cancel(), the call does nothing.
            if (BindingState.sState == STATE_PAIR_CONFIRMED) {
                BindingState.sState = STATE_PAIR_SUCCESS;
            }
        }

        public static void restore() {
            BindingState.sState = STATE_RESTORE;
        }

        public static void saveBindingDevice(String device) {
            BindingState.sDevice = device;
            // Written both to memory and to Box, so getSavedBindingDevice can recover it later.
            Box.get().put(BINDING_DEVICE_KEY, device);
        }

        public static void scanQRSuccess() {
            BindingState.sState = STATE_SCAN_QR_SUCCESS;
        }

        public static void start()   {
            BindingState.sState = STATE_START;
        }
    }

    /**
     * Bluetooth is checked first, so with both off only the Bluetooth tip opens. It returns false
     * whenever a tip screen was started, and its result comes back to the activity under
     * REQUEST_ENABLE_BT or REQUEST_ENABLE_NETWORK.
     */
    public static boolean environmentVerifyForBinding(final Activity activity) {
        if (!isBluetoothOn()) {
            toBluetoothOnTip(activity);
            return false;
        }
        if (!NetworkUtil.isOnline(activity)) {
            toNetworkUnavailable(activity);
            return false;
        }
        return true;
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; that counts as off.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isContactTipDisplayed() {
        return Box.getContactTipDisplayed();
    }

    public static boolean isFirstBind() {
        return sBindState == BIND_FIRST_TIME;
    }

    /** Don't support the versions that SDK level below 18*/

    public static boolean isLowAndroidVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Don't support the battery that level below 5% */

    public static boolean isLowBattery(final Context context) {
        // With a null receiver, registerReceiver registers nothing and only returns the last
        // sticky ACTION_BATTERY_CHANGED intent. It returns null if there is none, and then the
        // method reports not low.
        Intent batteryInfoIntent = context.registerReceiver(null,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryInfoIntent != null) {
            int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            Log.d("InitialState", "Battery Level : " + level);
            int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            Log.d("InitialState", "Battery Scale : " + scale);
            // Integer percentage: level 4 of scale 100 gives 4, below 5, so low; level 3 of scale
            // 50 gives 6, not low. A missing level extra defaults to 0, which also counts as low.
            int percent = level * 100 / scale;
            Log.d("InitialState", "Battery Level Int : " + percent);
            if (percent < 5) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNeedBindDevice(final Context context) {
        // True when the device manager reports no bound device.
        return !DeviceManager.getManager(context).hasBoundDevice();
    }

    public static boolean isNeedInitial() {
        return !Box.getInitialled();
    }

    public static boolean isNeedLogin() {
        return !Box.getLogined();
    }

    public static boolean isNeedSettingUserInfo() {
        // Reads the current UserInfoManager record and asks whether any of it is empty.
        return UserInfoManager.hasEmptyInfo(UserInfoManager.get());
    }

    public static boolean isNeedShowNLSTip() {
        return Box.getNeedShowNLSTip();
    }

    public static boolean isNewUser() {
        return Box.getNewUserTag();
    }

    public static boolean isUserSavedWatchFaceSyncedToWatch() {
        return Box.getUserSavedWatchFaceSynced();
    }

    public static boolean isWhiteListTipDisplayed() {
        return Box.getWhiteListTipDisplayed();
    }

    public static void setBindState(final int state) {
        // Process-wide; toBind sets it before every bind-screen launch.
        InitialState.sBindState = state;
    }

    public static void setContactTipDisplayed(final boolean displayed) {
        Box.putContactTipDisplayed(displayed);
    }

    public static void setInitialled(final boolean isInitialled) {
        Box.putInitialled(isInitialled);
    }

    public static void setLogined(final boolean isLogined) {
        Box.putLogined(isLogined);
    }

    public static void setNeedShowNLSTip(final boolean isNeed) {
        Box.putNeedShowNLSTip(isNeed);
    }

    public static void setNewUserTag(final boolean isNewUser) {
        Box.putNewUserTag(isNewUser);
    }

    public static void setUserSavedWatchFaceSyncedToWatch(final boolean syncToWatch) {
        Box.putUserSavedWatchFaceSynced(syncToWatch);
    }

    public static void setWhiteListTipDisplayed(final boolean displayed) {
        Box.putWhiteListTipDisplayed(displayed);
    }

    public static void toBind(final Context context, final boolean firstTime) {
        toBind(context, firstTime, false);
    }

    /**
     * firstTime forces BIND_FIRST_TIME. Otherwise the state is BIND_START with no bound device or
     * BIND_NEW_DEVICE with one. The state must be set before startActivity so
     * DeviceInitBindActivity can read it.
     */
    public static void toBind(final Context context, final boolean firstTime, final boolean newTask) {
        if (firstTime) {
            setBindState(BIND_FIRST_TIME);
        } else {
            if (!DeviceManager.getManager(context).hasBoundDevice()) {
                setBindState(BIND_START);
            } else {
                setBindState(BIND_NEW_DEVICE);
            }
        }
        final Intent intent = new Intent(context, DeviceInitBindActivity.class);
        if (newTask) {
            // setFlags replaces any flags on the Intent; NEW_TASK with CLEAR_TASK ends the current
            // task so the bind screen becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public static void toBindingTip(final Context context, final boolean restoreDevice) {
        final Intent intent = new Intent(context, DeviceBindingTipActivity.class);
        intent.putExtra("Restore", restoreDevice);
        context.startActivity(intent);
    }

    public static void toBluetoothOnTip(final Activity activity) {
        final Intent intent = new Intent(activity, InitialBluetoothNetworkTipActivity.class);
        intent.putExtra("normezo.watch.message", "message.bluetooth.unavailable");
        // The tip opens for a result under REQUEST_ENABLE_BT; the message extra chooses the
        // Bluetooth wording over the network one.
        activity.startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    public static void toEnableSystemNLSPermission(final Context context) {
        try {
            // Opens the system notification-listener settings screen; a device without that screen
            // throws ActivityNotFoundException, which is caught and logged.
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            // Logged only after startActivity returned, so a missing settings screen records no
            // event.
            Analytics.event(context,"NotificationAuthorityOpen",1);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void toEnableSystemNLSPermissionTip(final Context context) {
        context.startActivity(new Intent(context, NotificationPermissionTipActivity.class));
    }

    public static void toFeedback(final Context context, final boolean loginFail) {
        final Intent intent = new Intent(context, SettingFeedbackActivity.class);
        intent.putExtra("IsLoginFail", loginFail);
        context.startActivity(intent);
    }

    public static void toLogin(@NonNull final Context context) {
        toLogin(context, false, false);
    }

    public static void toLogin(@NonNull final Context context, final boolean isRegister,
            final boolean newTask) {
        final Class<?> activity;
        // Overseas users get the mail login screen; everyone else gets LoginActivity.
        if (!Config.isUserOversea(context)) {
            activity = LoginActivity.class;
        } else {
            activity = LoginByMailActivity.class;
        }

        final Intent intent = new Intent(context, activity);
        intent.putExtra("IsRegister", isRegister);
        if (newTask) {
            // Optional: clears the task so the login screen is the only one left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public static void toLoginEntrance(@NonNull final Context context) {
        final Intent intent = new Intent(context, LoginEntranceActivity.class);
        // Always a fresh task, which ends any screens already open in the app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void toLowAndroidVersionTip(final Context context) {
        final Intent intent = new Intent(context, InitialNotSupportTipActivity.class);
        intent.setAction(ACTION_OLD_VERSION);
        context.startActivity(intent);
    }

    public static void toLowBatteryTip(final Context context) {
        final Intent intent = new Intent(context, InitialNotSupportTipActivity.class);
        intent.setAction(ACTION_LOW_BATTERY);
        context.startActivity(intent);
    }

    public static void toMainPage(final Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes every activity above MainActivity if it is already in the task,
        // instead of adding a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void toMainPage(final Context context, final boolean newTask) {
        final Intent intent = new Intent(context, MainActivity.class);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public static void toNetworkUnavailable(final Activity activity) {
        final Intent intent = new Intent(activity, InitialBluetoothNetworkTipActivity.class);
        intent.putExtra("normezo.watch.message", "message.network.unavailable");
        activity.startActivityForResult(intent, REQUEST_ENABLE_NETWORK);
    }

    public static void toRegister(@NonNull final Context context) {
        // Same login screen in register mode, always on a fresh task.
        toLogin(context, true, true);
    }

    public static void toScan(final Activity activity) {
        // Starts the QR scanner with DeviceBindQRScanActivity as its scan screen.
        QRUtil.startScan(activity, DeviceBindQRScanActivity.class);
    }

    public static void toSettingUserInfo(final Context context, final boolean newTask) {
        // Resets the user info held in memory before the entry screen opens.
        UserInfoManager.reset();
        final Intent intent = new Intent(context, InitUserInfoTipActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public static void toSettings(final Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
}

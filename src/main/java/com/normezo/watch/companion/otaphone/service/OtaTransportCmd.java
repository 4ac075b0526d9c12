/*
 * A single shared object for the phone side of the watch's Wi-Fi setup and ROM check. It registers
 * as data and channel listener on its transport module, then routes incoming actions to new
 * screens, to package-limited broadcasts for screens already showing, or to a background cloud
 * query. The screens call its cmd methods to reply. The channel flag changes only through
 * callbacks, so isConnected stays false until the transport reports a channel.
 */
package com.normezo.watch.companion.otaphone.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.otaphone.InputPasswordActivity;
import com.normezo.watch.companion.wifi.AddWifiActivity;
import com.normezo.watch.companion.wifi.WifiMessageHandler;
import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.ota.cloud.RomInfoApi;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;
import com.normezo.watch.wifi.WifiInfo;
import com.normezo.watch.wifi.WifiTransportHandler;
import com.normezo.watch.wifi.WifiTypeInfo;

/**
 * The watch's Wi-Fi setup and ROM messages, both ways, on the "com.normezo.watch.otaphone" module:
 * the watch's requests open the password and add-Wi-Fi screens or reach them by broadcast; the
 * screens' answers and cancels go back to the watch; the watch's update check is asked of the
 * cloud and a newer ROM's info is sent back.
 */
public class OtaTransportCmd implements Transporter.DataListener, Transporter.ChannelListener {
    private static final String TAG = "OtaTransportCmd";
    public static final String MODULE = "com.normezo.watch.otaphone";
    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static OtaTransportCmd sInstance;

    private final Context context;
    private final Transporter transporter;
    /**
     * The last value reported by onChannelChanged; it is false until the first report.
     */
    private boolean channelAvailable;

    private OtaTransportCmd(Context context) {
        // Holds the application context, which lives as long as the process and which
        // onDataReceived casts to CompanionApplication.
        this.context = context.getApplicationContext();
        transporter = Transporter.get(this.context, MODULE);
        // Both listeners are registered before connecting, so no early data or channel report is
        // missed.
        transporter.addDataListener(this);
        transporter.addChannelListener(this);
        transporter.connectTransportService();
    }

    public static synchronized OtaTransportCmd getInstance(Context context) {
        // Contexts are compared by reference, so any caller in the same application gets the
        // existing instance.
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new OtaTransportCmd(context);
        }
        return sInstance;
    }

    public boolean isConnected() {
        // Both the link to the transport service and the channel to the watch must be up.
        return transporter.isTransportServiceConnected() && channelAvailable;
    }

    public void cmdCancelWifiAdd() {
        send(WifiTransportHandler.BuildCancelWifiItemAdd(MODULE));
    }

    public void cmdCancelPasswordInput() {
        send(WifiTransportHandler.BuildCancelWifiPassword(MODULE));
    }

    public void cmdSendPassword(String ssid, String password) {
        send(WifiTransportHandler.BuildSendPasswordHandler(MODULE, ssid, password));
    }

    public void cmdAddWifi(WifiTypeInfo info) {
        send(WifiTransportHandler.BuildSendWifiTypeInfo(MODULE, info));
    }

    /**
     * Every outgoing command goes through here, sending the built item's action and data on this
     * module's transporter.
     */
    private void send(TransportDataItem item) {
        Log.d(TAG, "send " + item.getAction());
        transporter.send(item.getAction(), item.getData());
    }

    @Override
    public void onChannelChanged(boolean available) {
        channelAvailable = available;
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        String action = item.getAction();
        Log.d(TAG, "received " + action);
        // The cast holds because context is always the application context, provided the app's
        // Application class is CompanionApplication.
        CompanionApplication app = (CompanionApplication) context;
        if (WifiTransportHandler.ACTION_SEND_SSID.equals(action)) {
            WifiInfo wifi = WifiTransportHandler.OnSendSsidHandler(item);
            // An SSID request is broadcast to a password screen that is already showing, so it
            // updates in place. Otherwise a new password screen starts, with the SSID under
            // intent_ssid.
            if (isShowing(app.getPasswordActivity())) {
                context.sendBroadcast(new Intent(InputPasswordActivity.BROADCAST_SSID)
                        .setPackage(context.getPackageName()).putExtra("intent_ssid", wifi.ssid));
            } else {
                startScreen(new Intent(context, InputPasswordActivity.class).putExtra("intent_ssid", wifi.ssid));
            }
        } else if (WifiTransportHandler.ACTION_SEND_RESULT.equals(action)) {
            // The watch's connection result is decoded and broadcast under RESULT_VALUE, whether
            // or not a password screen is showing.
            context.sendBroadcast(new Intent(InputPasswordActivity.BROADCAST_RESULT).setPackage(context.getPackageName())
                    .putExtra(WifiTransportHandler.RESULT_VALUE, WifiTransportHandler.OnSendResultHandler(item)));
        } else if (WifiTransportHandler.ACTION_CANCEL_WIFI_PASSWORD.equals(action)) {
            context.sendBroadcast(new Intent(InputPasswordActivity.CANCEL_WIFI_ACTION).setPackage(context.getPackageName()));
        } else if (WifiTransportHandler.ACTION_ADD_WIFI.equals(action)) {
            startScreen(new Intent(context, AddWifiActivity.class));
        } else if (WifiTransportHandler.ACTION_ADD_EAP_WIFI.equals(action)) {
            // The EAP request carries an SSID, which the add-Wi-Fi screen receives under
            // SSID_VALUE; the plain add request opens the screen with no extra.
            startScreen(new Intent(context, AddWifiActivity.class)
                    .putExtra(WifiTransportHandler.SSID_VALUE, WifiTransportHandler.onAddEapWifi(item)));
        } else if (WifiTransportHandler.ACTION_CHECK_UPDATE.equals(action)) {
            // The cloud query is blocking network work, so it runs on its own thread and replies
            // through send from that thread.
            new Thread(this::checkRomUpdate, "ota-check-update").start();
        } else if (WifiTransportHandler.ACTION_CANCEL_WIFI_ADD.equals(action)) {
            AddWifiActivity activity = app.getWifiActivity();
            // The cancel reaches a live add-Wi-Fi screen through its handler as
            // MSG_WATCH_CANCELLED; with no live screen it is dropped.
            if (isShowing(activity)) {
                activity.handler.sendEmptyMessage(WifiMessageHandler.MSG_WATCH_CANCELLED);
            }
        }
    }

    private void checkRomUpdate() {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        // Without a current watch there is no serial number or build to ask about, so no reply is
        // sent.
        if (device == null) {
            return;
        }
        RomInfoApi api = new RomInfoApi(context);
        api.setCurrentUid(Account.getUID(context));
        api.setOverSeaUser(Account.isOversea(context));
        String token = AccountManager.getDefault(context).getAccessToken();
        // The token is set only when the account has one; the query still runs without it.
        if (token != null) {
            api.setAppTokens(token);
        }
        api.setSerialNum(device.getSN());
        // The build number and model come from the device info; the third value is passed empty.
        api.setCurrentSysInfo(device.info().buildNumber(), device.info().getNormezoModel(), "");
        RomInfo rom = new RomInfo();
        int result = api.getRomInfo(rom);
        Log.d(TAG, "ROM check " + result + " : " + rom);
        // Only a result of 0 sends the ROM info back. Any other result leaves the watch with no
        // answer.
        if (result == 0) {
            send(WifiTransportHandler.BuildSendRomInfo(MODULE, rom));
        }
    }

    private static boolean isShowing(Activity activity) {
        // An activity that is finishing or destroyed counts as not showing, so a screen on its way
        // out gets a new screen instead of a broadcast.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void startScreen(Intent intent) {
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP reuses
        // the screen when it is already on top instead of stacking a copy.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}

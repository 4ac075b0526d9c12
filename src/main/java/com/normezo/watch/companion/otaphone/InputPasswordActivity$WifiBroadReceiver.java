package com.normezo.watch.companion.otaphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normezo.watch.wifi.WifiTransportHandler;

/**
 * The watch's messages for the open password screen, sent on by OtaTransportCmd: another SSID,
 * the connect result, or the watch's cancel.
 */
public class InputPasswordActivity$WifiBroadReceiver extends BroadcastReceiver {
    private final InputPasswordActivity activity;

    public InputPasswordActivity$WifiBroadReceiver(InputPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (InputPasswordActivity.BROADCAST_SSID.equals(action)) {
            activity.handleIntent(intent);
        } else if (InputPasswordActivity.BROADCAST_RESULT.equals(action)) {
            InputPasswordActivity.getHandler(activity).obtainMessage(InputPasswordActivity$MessageHandler.MSG_RESULT,
                    intent.getIntExtra(WifiTransportHandler.RESULT_VALUE, WifiTransportHandler.RESULT_NONE), 0).sendToTarget();
        } else if (InputPasswordActivity.CANCEL_WIFI_ACTION.equals(action)) {
            activity.finish();
        }
    }
}

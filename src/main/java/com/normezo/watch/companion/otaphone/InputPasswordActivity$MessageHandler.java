package com.normezo.watch.companion.otaphone;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normezo.watch.util.Log;
import com.normezo.watch.wifi.WifiTransportHandler;

/**
 * InputPasswordActivity's main-thread messages: 1 the watch's connect result (arg1), 4 a cancel
 * that could not reach the watch.
 */
public class InputPasswordActivity$MessageHandler extends Handler {
    public static final int MSG_RESULT = 1;
    public static final int MSG_CANCEL_NOT_SENT = 4;

    private final InputPasswordActivity activity;

    public InputPasswordActivity$MessageHandler(InputPasswordActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_RESULT) {
            if (msg.arg1 == WifiTransportHandler.RESULT_PASSWORD_ERROR) {
                InputPasswordActivity.getPasswordInput(activity).setText("");
            } else {
                activity.finish();
            }
        } else if (msg.what == MSG_CANCEL_NOT_SENT) {
            Log.w("InputPasswordActivity", "Watch not connected, cancel of " + InputPasswordActivity.getSsid() + " not sent");
        }
    }
}

/*
 * Shows a screen where the user types the Wi-Fi password for the SSID given in the launching
 * intent's "intent_ssid" extra. onCreate builds the handler and a receiver for three local
 * broadcast actions, registers the receiver, and then calls handleIntent to bind the views. A new
 * SSID arrives either as a BROADCAST_SSID broadcast or through onNewIntent, and both paths run
 * handleIntent again. A connect result passes from the receiver to MessageHandler, which clears
 * the field on a password error and finishes the screen on any other result. The back key and
 * cancelInput send a cancel to the watch through OtaTransportCmd and then close the screen.
 */
package com.normezo.watch.companion.otaphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.Log;
import com.normezo.watch.wifi.WifiTransportHandler;

import unnamed.PasswordBackArrowClickListener;
import unnamed.PasswordTextWatcher;
import unnamed.SubmitClickListener;

public class InputPasswordActivity extends Activity {
    /**
     * The receiver's filter in onCreate subscribes to these three actions, so any sender has to
     * use exactly these strings.
     */
    public static final String BROADCAST_SSID = "com.huai.watch.otaphone.broadcastssid";
    public static final String BROADCAST_RESULT = "com.huai.watch.otaphone.broadcastresult";
    public static final String CANCEL_WIFI_ACTION = "com.huai.watch.otaphone.cancelwifi";
    public EditText passwordInput;
    public TextView ssidView;
    /**
     * Built during construction with this activity, before onCreate runs; handleIntent attaches it
     * to the password field.
     */
    public TextWatcher passwordWatcher = new PasswordTextWatcher(this);
    public Context context;
    public Handler handler;
    public OtaTransportCmd transportCmd;
    /**
     * Static, so getSsid can read it without an instance; it stays null until the first
     * handleIntent runs.
     */
    public static String ssid = null;
    public View submitButton;

    public WifiBroadReceiver wifiReceiver;

    /**
     * Runs on first create, on onNewIntent, and for each BROADCAST_SSID broadcast, so the views
     * and listeners are looked up and set again on every call.
     */
    public final void handleIntent(Intent intent) {
        ActionbarLayout toolbar = findViewById(R.id.wifi_pwd_actionbar);
        toolbar.setTitleText(getResources().getString(R.string.input_wifi_pwd_title));
        toolbar.setBackArrowClickListener(new PasswordBackArrowClickListener(this));

        submitButton = findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        // Set on every call, so a new SSID returns submit to the disabled state.
        submitButton.setEnabled(false);

        ssidView = findViewById(R.id.textview_ssid);
        // An intent without the extra sets ssid to null, and the label then ends in the text
        // "null".
        ssid = intent.getStringExtra("intent_ssid");
        Log.e("InputPasswordActivity"," Activity ssid = " + ssid);
        // For ssid "HomeNet" the label is the R.string.link text, a space, then "HomeNet".
        String textSsid = getResources().getString(R.string.link) + " " + ssid;
        ssidView.setText(textSsid);

        passwordInput = findViewById(R.id.edit_text_password);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * Character count of the field's current text, widened to long; an empty field gives 0.
     */
    public final long measurePassword() {
        return passwordInput.getText().toString().length();
    }

    /**
     * transportCmd may be null after onDestroy or setTransportCmd, so it is fetched again first.
     * When connected, the cancel command goes to the watch; otherwise MSG_CANCEL_NOT_SENT goes to
     * the handler. The screen finishes either way.
     */
    public final void cancelPasswordInput() {
        if (this.transportCmd == null) {
            this.transportCmd = OtaTransportCmd.getInstance(this.context);
        }
        if (this.transportCmd.isConnected()) {
            this.transportCmd.cmdCancelPasswordInput();
        } else {
            this.handler.obtainMessage(MessageHandler.MSG_CANCEL_NOT_SENT).sendToTarget();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wifi_password);
        DeviceCompatibility.setStatusBarDarkMode(this,true);
        context = this;
        // Bound to the main looper, so result and cancel messages are handled on the UI thread.
        handler = new MessageHandler(this);
        wifiReceiver = new WifiBroadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_SSID);
        intentFilter.addAction(BROADCAST_RESULT);
        intentFilter.addAction(CANCEL_WIFI_ACTION);
        // Must stay paired with unregisterReceiver in onDestroy. From Android 13 on, only this
        // app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, intentFilter);
        }
        // Fetched once here; cancelPasswordInput fetches it again if onDestroy or setTransportCmd
        // has cleared it.
        this.transportCmd = OtaTransportCmd.getInstance(this.context);
        ((CompanionApplication) getApplication()).setPasswordActivity(this);
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the registration made in onCreate; a second unregister of the same receiver
        // would throw.
        unregisterReceiver(this.wifiReceiver);
        this.transportCmd = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press cancels; auto-repeats of a held key and all other keys take default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        cancelPasswordInput();
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handler and transportCmd are rebuilt here if they are null, before handleIntent runs
        // with the new intent.
        if (this.handler == null) {
            this.handler = new MessageHandler(this);
        }
        if (this.transportCmd == null) {
            this.transportCmd = OtaTransportCmd.getInstance(this.context);
        }
        // getIntent() still returns the first intent, because setIntent is not called here.
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each foreground period is one analytics session: onResume starts it and onPause ends it.
        Analytics.endSession(this);
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }

    // Accessors used by the listener, handler and receiver classes.
    public static OtaTransportCmd setTransportCmd(InputPasswordActivity inputPasswordActivity, OtaTransportCmd otaTransportCmd) {
        // Returns its argument, so a caller can use the assignment as an expression.
        inputPasswordActivity.transportCmd = otaTransportCmd;
        return otaTransportCmd;
    }

    public static String getSsid() {
        return ssid;
    }

    public static void cancelInput(InputPasswordActivity inputPasswordActivity) {
        inputPasswordActivity.cancelPasswordInput();
    }

    public static EditText getPasswordInput(InputPasswordActivity inputPasswordActivity) {
        return inputPasswordActivity.passwordInput;
    }

    public static OtaTransportCmd getTransportCmd(InputPasswordActivity inputPasswordActivity) {
        return inputPasswordActivity.transportCmd;
    }

    public static Context getContext(InputPasswordActivity inputPasswordActivity) {
        return inputPasswordActivity.context;
    }

    public static Handler getHandler(InputPasswordActivity inputPasswordActivity) {
        return inputPasswordActivity.handler;
    }

    public static long getPasswordLength(InputPasswordActivity inputPasswordActivity) {
        return inputPasswordActivity.measurePassword();
    }

    public static View getSubmitButton(InputPasswordActivity inputPasswordActivity) {
        return inputPasswordActivity.submitButton;
    }

    /**
     * InputPasswordActivity's main-thread messages: 1 the watch's connect result (arg1), 4 a cancel
     * that could not reach the watch.
     */
    public static class MessageHandler extends Handler {
        public static final int MSG_RESULT = 1;
        public static final int MSG_CANCEL_NOT_SENT = 4;

        private final InputPasswordActivity activity;

        public MessageHandler(InputPasswordActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only RESULT_PASSWORD_ERROR keeps the screen open, with the field emptied for another
            // try; any other arg1 finishes the screen.
            if (msg.what == MSG_RESULT) {
                if (msg.arg1 == WifiTransportHandler.RESULT_PASSWORD_ERROR) {
                    InputPasswordActivity.getPasswordInput(activity).setText("");
                } else {
                    activity.finish();
                }
            } else if (msg.what == MSG_CANCEL_NOT_SENT) {
                // Reads the static ssid, so it logs whichever SSID handleIntent stored last.
                Log.w("InputPasswordActivity", "Watch not connected, cancel of " + InputPasswordActivity.getSsid() + " not sent");
            }
        }
    }

    /**
     * The watch's messages for the open password screen, sent on by OtaTransportCmd: another SSID,
     * the connect result, or the watch's cancel.
     */
    public static class WifiBroadReceiver extends BroadcastReceiver {
        private final InputPasswordActivity activity;

        public WifiBroadReceiver(InputPasswordActivity activity) {
            this.activity = activity;
        }

        /**
         * Registered without a scheduler Handler, so this runs on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (InputPasswordActivity.BROADCAST_SSID.equals(action)) {
                // The broadcast intent itself is handed to handleIntent, so it has to carry the
                // "intent_ssid" extra.
                activity.handleIntent(intent);
            } else if (InputPasswordActivity.BROADCAST_RESULT.equals(action)) {
                // The result code goes into arg1, and arg2 is always 0; a missing extra becomes
                // RESULT_NONE.
                InputPasswordActivity.getHandler(activity).obtainMessage(MessageHandler.MSG_RESULT,
                        intent.getIntExtra(WifiTransportHandler.RESULT_VALUE, WifiTransportHandler.RESULT_NONE), 0).sendToTarget();
            } else if (InputPasswordActivity.CANCEL_WIFI_ACTION.equals(action)) {
                // Closes the screen directly without calling cancelPasswordInput, so no cancel
                // command goes to the watch on this path.
                activity.finish();
            }
        }
    }
}

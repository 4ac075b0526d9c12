/*
 * Short-lived screen for the find-phone alarm. A launch without the show-dialog action just stops
 * the ringing and closes; the dialog launch names the current watch and stops the ringing only
 * once the dialog goes away.
 */
package com.normezo.watch.companion.findphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceSource;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Opened by AskAndAnswer: "com.normezo.watch.findphone.showdialog" asks the user, in the
 * foreground, to confirm the phone is found; "com.normezo.watch.findphone.notify" is the tapped
 * notification. Either way the ringing stops.
 */
public class FindPhoneActivity extends Activity {
    public static final String ACTION_SHOW_DIALOG = "com.normezo.watch.findphone.showdialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ACTION_SHOW_DIALOG.equals(getIntent().getAction())) {
            AskAndAnswer.stopAudio();
            finish();
            return;
        }
        // getDeviceName falls back to the first watch's name when no device is current, so the
        // message always has a name.
        String deviceName = DeviceSource.getDeviceName(this, DeviceManager.getManager(this).getCurrentDevice());
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.find_phone_notification_msg, deviceName))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    AskAndAnswer.stopAudio();
                    finish();
                })
                .show();
    }
}

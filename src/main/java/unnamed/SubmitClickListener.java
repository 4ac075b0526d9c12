/*
 * Click handler that sends the SSID and the typed password through
 * OtaTransportCmd.cmdSendPassword, reading everything through InputPasswordActivity's static
 * accessors.
 */
package unnamed;

import android.view.View;

import com.normezo.watch.companion.otaphone.InputPasswordActivity;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;

/**
 * Sends the typed password for the screen's SSID to the watch; an empty one is refused.
 */
public class SubmitClickListener implements View.OnClickListener {
    private final InputPasswordActivity activity;

    public SubmitClickListener(InputPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (InputPasswordActivity.getPasswordLength(activity) == 0) {
            return;
        }
        OtaTransportCmd cmd = InputPasswordActivity.getTransportCmd(activity);
        // The command is created on the first submit and stored on the activity; the value
        // setTransportCmd returns is the one used to send.
        if (cmd == null) {
            cmd = InputPasswordActivity.setTransportCmd(activity,
                    OtaTransportCmd.getInstance(InputPasswordActivity.getContext(activity)));
        }
        cmd.cmdSendPassword(InputPasswordActivity.getSsid(), InputPasswordActivity.getPasswordInput(activity).getText().toString());
        // Disabled after sending so the same password isn't sent again at once;
        // PasswordTextWatcher re-enables it on the next edit.
        InputPasswordActivity.getSubmitButton(activity).setEnabled(false);
    }
}

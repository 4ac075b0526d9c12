/*
 * Closes the encode-type dialog, reading the dialog from the activity when the click happens.
 */
package unnamed;

import android.view.View;

import com.normezo.watch.companion.wifi.AddWifiActivity;

/**
 * The encode-type dialog's cancel button.
 */
public class CancelClickListener implements View.OnClickListener {
    private final AddWifiActivity activity;

    public CancelClickListener(AddWifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When the dialog field is null, the click does nothing.
        if (activity.encodeDialog != null) {
            activity.encodeDialog.dismissAllowingStateLoss();
        }
    }
}

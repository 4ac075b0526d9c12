/*
 * Click handler that leaves all dialog work to AddWifiActivity.showEncodeTypeDialog and keeps no
 * state of its own.
 */
package unnamed;

import android.view.View;

import com.normezo.watch.companion.wifi.AddWifiActivity;

/**
 * Opens the encode-type dialog.
 */
public class EncodeTypeClickListener implements View.OnClickListener {
    private final AddWifiActivity activity;

    public EncodeTypeClickListener(AddWifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showEncodeTypeDialog();
    }
}

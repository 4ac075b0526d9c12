/*
 * Passes the click on to AddWifiActivity.cancelAddWifi; the listener holds the activity for as
 * long as it exists.
 */
package unnamed;

import android.view.View;

import com.normezo.watch.companion.wifi.AddWifiActivity;

/**
 * The add-Wi-Fi screen's back arrow: cancels the add on the watch.
 */
public class BackArrowClickListener implements View.OnClickListener {
    private final AddWifiActivity activity;

    public BackArrowClickListener(AddWifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelAddWifi();
    }
}

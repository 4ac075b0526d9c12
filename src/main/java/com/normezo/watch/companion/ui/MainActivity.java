/*
 * Launcher screen. It inflates its layout once in onCreate. On every onResume it shows the
 * connected or disconnected string, depending on whether DeviceManager reports the bound watch as
 * connected.
 */
package com.normezo.watch.companion.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.ui.BaseActivity;

/** The launcher: shows whether the bound watch is connected. */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate, so the status is refreshed each time the screen
        // comes back to the front.
        TextView status = findViewById(R.id.main_status);
        status.setText(DeviceManager.getManager(this).isBoundDeviceConnected()
                ? R.string.connect_status_connect : R.string.connect_status_disconnect);
    }
}

/*
 * Writes a debug log line when the transport service connects or disconnects; neither callback
 * changes any state or reconnects.
 */
package unnamed;

import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Logs WatchWifiFtpUtil's link to the transport service.
 */
public class FtpServiceConnectionListener implements Transporter.ServiceConnectionListener {

    public FtpServiceConnectionListener(WatchWifiFtpUtil util) {
    }

    @Override
    public void onServiceConnected() {
        // Both messages use the WatchWifiFtpUtil tag, so they appear among that class's log lines.
        Log.d("WatchWifiFtpUtil", "transport service connected");
    }

    @Override
    public void onServiceDisconnected() {
        Log.d("WatchWifiFtpUtil", "transport service disconnected");
    }
}

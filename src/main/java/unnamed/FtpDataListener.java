/*
 * Routes the watch's state messages, by action, to WatchWifiFtpUtil's AP or FTP listener, reading
 * the state as an int under key_state.
 */
package unnamed;

import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;

/**
 * The watch's answers on "com.normezo.wififtp": its AP and FTP states, handed to the listener
 * set on WatchWifiFtpUtil, or else to its default one.
 */
public class FtpDataListener implements Transporter.DataListener {
    /**
     * These strings are matched exactly against the item's action and the bundle key.
     */
    public static final String ACTION_AP_STATE = "ap_state";
    public static final String ACTION_FTP_STATE = "ftp_state";
    public static final String KEY_STATE = "key_state";

    private final WatchWifiFtpUtil util;

    public FtpDataListener(WatchWifiFtpUtil util) {
        this.util = util;
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        DataBundle data = item.getData();
        // The listener is chosen anew for every message, so setting or clearing a listener on util
        // takes effect from the next message. Items with any other action are dropped.
        if (ACTION_AP_STATE.equals(item.getAction())) {
            (util.apStateListener != null ? util.apStateListener : util.defaultApStateListener)
                    .onApStateChanged(data.getInt(KEY_STATE));
        } else if (ACTION_FTP_STATE.equals(item.getAction())) {
            (util.ftpListener != null ? util.ftpListener : util.defaultFtpListener)
                    .onFtpStateChanged(data.getInt(KEY_STATE));
        }
    }
}

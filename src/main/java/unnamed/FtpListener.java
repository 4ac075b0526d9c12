/*
 * Logs each FTP state it receives under the WatchWifiFtpUtil tag and does nothing else.
 */
package unnamed;

import com.normezo.watch.companion.wififtp.WatchFTPListener;
import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.util.Log;

/**
 * WatchWifiFtpUtil's listener for FTP states while no other is set.
 */
public class FtpListener implements WatchFTPListener {

    public FtpListener(WatchWifiFtpUtil util) {
    }

    @Override
    public void onFtpStateChanged(int state) {
        // The state is logged as its raw int.
        Log.d("WatchWifiFtpUtil", "watch FTP state " + state);
    }
}

/*
 * Logs each AP state change under the WatchWifiFtpUtil tag; the util passed to the constructor is
 * not kept.
 */
package unnamed;

import com.normezo.watch.companion.wififtp.WatchAPStateListener;
import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.util.Log;

/**
 * WatchWifiFtpUtil's listener for AP states while no other is set.
 */
public class ApStateListener implements WatchAPStateListener {

    public ApStateListener(WatchWifiFtpUtil util) {
    }

    @Override
    public void onApStateChanged(int state) {
        Log.d("WatchWifiFtpUtil", "watch AP state " + state);
    }
}

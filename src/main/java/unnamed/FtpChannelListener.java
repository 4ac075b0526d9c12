/*
 * Reacts to changes of the transport channel to the watch by asking WatchWifiFtpUtil to start the
 * watch-side service.
 */
package unnamed;

import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.transport.Transporter;

/**
 * Starts the watch's AP/FTP service whenever the channel to the watch comes up.
 */
public class FtpChannelListener implements Transporter.ChannelListener {
    private final WatchWifiFtpUtil util;

    public FtpChannelListener(WatchWifiFtpUtil util) {
        this.util = util;
    }

    @Override
    public void onChannelChanged(boolean available) {
        // A channel going down is ignored; nothing is stopped here.
        if (available) {
            util.startWatchService();
        }
    }
}

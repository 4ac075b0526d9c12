/*
 * A single callback that is handed the new FTP server state code.
 */
package com.normezo.watch.companion.wififtp;

/**
 * The watch's FTP server state: one of WatchWifiFtpUtil.FTP_STATE_*.
 */
public interface WatchFTPListener {
    void onFtpStateChanged(int state);
}

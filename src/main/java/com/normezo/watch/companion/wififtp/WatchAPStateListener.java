/*
 * A single callback that is handed the new access point state code.
 */
package com.normezo.watch.companion.wififtp;

/**
 * The watch's access point state: one of WatchWifiFtpUtil.WIFI_AP_STATE_*.
 */
public interface WatchAPStateListener {
    void onApStateChanged(int state);
}

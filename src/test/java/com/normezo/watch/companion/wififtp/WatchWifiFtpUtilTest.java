/*
 * Checks WatchWifiFtpUtil's exchange with the watch in both directions. AP and FTP commands go out
 * as transport items named by their action, and state replies that the watch sends under the
 * wififtp module reach the AP and FTP listeners in order. The order of steps matters: the
 * transport service starts first, then the singleton is rebuilt, and only then is the channel
 * opened, after which start_service must be the last item sent.
 */
package com.normezo.watch.companion.wififtp;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ingenic.iwds.Watch;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchWifiFtpUtilTest {

    /**
     * Counts from the end of the sent list: 0 is the last item, 1 the one before it. It throws if
     * fewer items were sent than asked for.
     */
    private static TransportDataItem sent(int fromEnd) {
        List<Watch.Sent> sent = Watch.sent();
        return (TransportDataItem) sent.get(sent.size() - 1 - fromEnd).object;
    }

    /**
     * Builds a reply the way the watch sends one, with the state stored under key_state, delivers
     * it and drains the looper so the listeners have run before the next step.
     */
    private static void watchAnswers(String action, int state) {
        TransportDataItem item = new TransportDataItem("com.normezo.wififtp");
        item.addAction(action);
        DataBundle data = new DataBundle();
        data.putInt("key_state", state);
        item.setData(data);
        Watch.deliver(item);
        idle();
    }

    @Test
    public void apAndFtpCommandsReachWatchAndItsStatesReachTheListeners() {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:10", "{\"v\":1}");
        // Clearing the static instance makes init build a fresh util bound to this test's
        // application instead of reusing one from an earlier test.
        WatchWifiFtpUtil.instance = null;
        WatchWifiFtpUtil.init(app);
        WatchWifiFtpUtil util = WatchWifiFtpUtil.get();
        idle();
        // The channel opens only after init, and the test expects the util to answer that by
        // sending start_service.
        Watch.setChannel(true);
        idle();
        assertEquals("start_service", sent(0).getAction());

        List<Integer> apStates = new ArrayList<>();
        List<Integer> ftpStates = new ArrayList<>();
        util.setWatchAPStateListener(apStates::add);
        util.setWatchFTPListener(ftpStates::add);
        // Both commands are issued before a single idle, so sent(1) is enable_ap, carrying the
        // SSID, password and key management, and sent(0) is enable_ftp.
        util.enableWifiAP(WatchWifiFtpUtil.SSID, WatchWifiFtpUtil.KEY_MGMT, WatchWifiFtpUtil.PSWD);
        util.enableFTP();
        idle();
        TransportDataItem enable = sent(1);
        assertEquals("enable_ap", enable.getAction());
        assertEquals(WatchWifiFtpUtil.SSID, enable.getData().getString("key_ssid"));
        assertEquals(WatchWifiFtpUtil.PSWD, enable.getData().getString("key_pswd"));
        assertEquals(WatchWifiFtpUtil.KEY_MGMT, enable.getData().getInt("key_keymgmt"));
        assertEquals("enable_ftp", sent(0).getAction());

        watchAnswers("ap_state", WatchWifiFtpUtil.WIFI_AP_STATE_ENABLED);
        watchAnswers("ftp_state", WatchWifiFtpUtil.FTP_STATE_ENABLE);
        util.disableFTP();
        util.disableWifiAP();
        idle();
        // The disable replies come in the reverse of the enable order, yet each listener sees only
        // its own states, so both lists read enabled then disabled.
        watchAnswers("ftp_state", WatchWifiFtpUtil.FTP_STATE_DISABLE);
        watchAnswers("ap_state", WatchWifiFtpUtil.WIFI_AP_STATE_DISABLED);
        assertEquals("disable_ftp", sent(1).getAction());
        assertEquals("disable_ap", sent(0).getAction());
        assertEquals(List.of(WatchWifiFtpUtil.WIFI_AP_STATE_ENABLED, WatchWifiFtpUtil.WIFI_AP_STATE_DISABLED), apStates);
        assertEquals(List.of(WatchWifiFtpUtil.FTP_STATE_ENABLE, WatchWifiFtpUtil.FTP_STATE_DISABLE), ftpStates);
    }
}

/*
 * Broadcast receiver that, when the device is online, tells the application the network changed
 * and kicks a global data sync with the KICK_CODE_ASSIST_2_CLOUD code.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.service.AppInitService;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private final AppInitService service;

    public NetworkChangeReceiver(AppInitService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected; connectivity is read fresh from NetworkUtil, and an offline
        // result triggers nothing at all.
        if (NetworkUtil.isOnline(context)) {
            CompanionApplication.get().onNetworkOrChannelChanged(true);
            GlobalDataSyncKicker.getInstance().kick(context, GlobalDataSyncKicker.KICK_CODE_ASSIST_2_CLOUD);
        }
    }
}

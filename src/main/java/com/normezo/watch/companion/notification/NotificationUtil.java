/*
 * Hosts the notification listener service that, once the system binds it, listens on the watch
 * transport for requests to open, delete or act on phone notifications and hands each one to the
 * phone-side handler. The transport listener is added on connect and removed on disconnect, so
 * requests are served only while the system keeps the listener connected. delayRefreshNLS makes
 * the system drop and reconnect the listener.
 */
package com.normezo.watch.companion.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;

import com.normezo.watch.notification.NotificationHandler;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

public class NotificationUtil {

    /**
     * The app's notification listener: while the system has it connected, the watch's "open",
     * "del" and "act" requests on "com.normezo.action.notification" act on the phone's
     * notifications through NotificationHandler.Phone.
     */
    public static class NLS extends NotificationListenerService {
        private static final String TAG = "NLS";
        public static final String MODULE = "com.normezo.action.notification";

        /**
         * Kept in a field so that the object removed in onListenerDisconnected is the same one
         * added in onListenerConnected.
         */
        private final Transporter.DataListener watchRequests = this::onWatchRequest;

        /** Has the system bind the listener again, a second after the call (disable, then enable it). */
        public static void delayRefreshNLS(Context context) {
            // Takes the application context so the runnable, which runs a second later, does not
            // keep the caller's context alive.
            Context app = context.getApplicationContext();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ComponentName component = new ComponentName(app, NLS.class);
                PackageManager pm = app.getPackageManager();
                // Disabling and then enabling the component, without killing the app, makes the
                // system unbind and rebind the listener. On Android N and later, requestRebind
                // also asks for the bind directly.
                pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationListenerService.requestRebind(component);
                }
            }, 1000);
        }

        @Override
        public void onListenerConnected() {
            super.onListenerConnected();
            Transporter transporter = Transporter.get(this, MODULE);
            transporter.addDataListener(watchRequests);
            // The listener is added before the transport service connects, so data that arrives
            // right after connecting reaches it.
            transporter.connectTransportService();
        }

        @Override
        public void onListenerDisconnected() {
            Transporter.get(this, MODULE).removeDataListener(watchRequests);
            super.onListenerDisconnected();
        }

        /**
         * Actions other than open, del and act are ignored, and the item's data is handed on
         * unparsed.
         */
        private void onWatchRequest(TransportDataItem item) {
            String action = item.getAction();
            Log.d(TAG, "Watch request : " + action);
            if ("open".equals(action)) {
                NotificationHandler.Phone.onNotificationOpenReceived(this, item.getData());
            } else if ("del".equals(action)) {
                NotificationHandler.Phone.onNotificationDeleteReceived(this, item.getData());
            } else if ("act".equals(action)) {
                NotificationHandler.Phone.onNotificationActionReceived(this, item.getData());
            }
        }
    }
}

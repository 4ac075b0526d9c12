/*
 * A bound service that relays items between client apps and one static Exchangee. Clients bind,
 * register their reply Messenger under a package name, and send items as JSON. MSG_DATA is
 * forwarded to the exchangee's onDataFromClient, and MSG_QUERY passes an id to query. The
 * exchangee answers through sendToClient, which picks the client by the item's owner, or through
 * dispatchToAllClient. The client registry and the exchangee are static, so they are shared across
 * service instances.
 */
package com.normezo.watch.transport.httpsupport.transporter.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The watch's http-support service: apps bind with a Messenger, register under their package
 * ({@link #MSG_REGISTER}, replyTo), send items as JSON ({@link #MSG_DATA}) and get the answers the same way.
 */
public class DuplexDataExchangeService extends Service {
    public static final int MSG_REGISTER = 1;
    public static final int MSG_DATA = 2;
    public static final int MSG_QUERY = 3;
    public static final String KEY_DATA = "data";

    /**
     * Volatile, so the handler sees an exchangee set from another thread. Until one is set, data
     * and query messages are dropped.
     */
    private static volatile Exchangee sExchangee;
    /**
     * Keyed by the package name sent with MSG_REGISTER. Registering the same name again replaces
     * the earlier Messenger.
     */
    private static final Map<String, Messenger> sClients = new ConcurrentHashMap<>();

    public static void setExchangee(Exchangee exchangee) {
        sExchangee = exchangee;
    }

    public abstract static class Exchangee {
        protected final Context context;

        public Exchangee(Context context) {
            this.context = context;
        }

        public abstract void query(String bizId);

        public abstract void onDataFromClient(String json);

        public boolean sendToClient(DataItem item) {
            // The owner must be a registered package. A null or unknown owner returns false
            // without sending.
            Messenger client = item.getOwner() == null ? null : sClients.get(item.getOwner());
            return client != null && send(item.getOwner(), client, item);
        }

        public boolean hasClient() {
            return !sClients.isEmpty();
        }

        public boolean dispatchToAllClient(DataItem item) {
            boolean any = false;
            // Uses |= rather than ||, so every client is tried even after a success. The result is
            // true if at least one send succeeded.
            for (Map.Entry<String, Messenger> e : sClients.entrySet()) any |= send(e.getKey(), e.getValue(), item);
            return any;
        }

        private static boolean send(String pkg, Messenger client, DataItem item) {
            Message msg = Message.obtain(null, MSG_DATA);
            msg.getData().putString(KEY_DATA, item.toString());
            try {
                client.send(msg);
                return true;
            } catch (RemoteException e) {
                // A RemoteException drops that client, so later sends skip it. Removing during
                // iteration of a ConcurrentHashMap is allowed.
                sClients.remove(pkg);
                return false;
            }
        }
    }

    /**
     * The handler runs on the main looper, so the exchangee's callbacks are invoked on the main
     * thread.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String data = msg.getData().getString(KEY_DATA);
            Exchangee exchangee = sExchangee;
            // Registration needs both a replyTo Messenger and the package name in KEY_DATA;
            // otherwise the message is ignored.
            if (msg.what == MSG_REGISTER && msg.replyTo != null && data != null) {
                sClients.put(data, msg.replyTo);
            } else if (msg.what == MSG_DATA && exchangee != null && data != null) {
                exchangee.onDataFromClient(data);
            } else if (msg.what == MSG_QUERY && exchangee != null) {
                // KEY_DATA may be missing here, in which case query receives null.
                exchangee.query(data);
            }
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}

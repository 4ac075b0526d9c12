/*
 * Binds a watch app to DuplexDataExchangeService and exchanges DataItems with it through
 * Messengers. Requests go out as MSG_DATA messages that carry the item's string form. Replies
 * arrive on the main-looper receiver: internal actions go to the ClientEnumCollector and all other
 * items go to the response listener. A request made while no service Messenger is held, or whose
 * send fails, is queued as a string and replayed in order by flushPending. HostConnection stores
 * the Messenger, links to its death, reports online, then registers the package and flushes the
 * queue. On disconnect or binder death the client clears the Messenger, unbinds and binds again.
 */
package com.normezo.watch.transport.httpsupport.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.server.DuplexDataExchangeService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The watch apps' client of the http-support service ({@link DuplexDataExchangeService}): requests go to the
 * service, answers come back to the {@link OnResponseListener}, internal commands to the {@link EnumCollector}.
 */
public class WearHttpClient {

    /**
     * Gets every non-internal item the service sends, on the main thread, and also the item passed
     * through triggerPoorEnergy.
     */
    public interface OnResponseListener {
        void onResponse(DataItem item);
    }

    /**
     * Called by the collector for every custom command; for the sync command this happens after
     * the sync-support flag is saved.
     */
    public interface OnCustomCommandListener {
        void onCustomCommand(DataItem item);
    }

    /**
     * Called after EnumCollector's own query handling has run.
     */
    public interface OnQueryCommandListener {
        void onQueryCommand(DataItem item);
    }

    /**
     * onServiceOnline comes from onServiceConnected, even when linking to death failed;
     * onServiceOffline comes from binderDied, not from onServiceDisconnected.
     */
    public interface OnServiceStateListener {
        void onServiceOnline();

        void onServiceOffline();
    }

    private final Context context;
    /**
     * Main-looper handler on which onServiceDisconnected posts its reconnect.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set true after onServiceOnline has been delivered and cleared at the start of
     * onServiceDisconnected; binderDied leaves it unchanged.
     */
    private final AtomicBoolean online = new AtomicBoolean(false);
    /**
     * Handles internal commands; it holds this client and calls back into it through the static
     * accessors below.
     */
    private final EnumCollector collector = new ClientEnumCollector(this);
    /**
     * Queued requests in string form, oldest first; its monitor also guards every write to
     * service, so a check-then-send cannot race a reconnect.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Passed as replyTo on every outgoing message, so the service's answers arrive here on the
     * main thread.
     */
    private final Messenger receiver = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DataItem item = DataItem.from(msg.getData().getString(DuplexDataExchangeService.KEY_DATA));
            // A null item is dropped without notifying any listener.
            if (item == null) return;
            // Internal actions never reach the app listener here; the collector decides what
            // happens to them.
            if (Command.isInternal(item.getAction())) {
                collector.addActionAndExecute(item);
            } else {
                deliverToApp(item);
            }
        }
    });
    /**
     * Set in onServiceConnected; reconnect uses it to unbind before binding again.
     */
    private ServiceConnection connection;
    /**
     * Null before the first connection and after reconnect; requests made in the meantime are
     * queued.
     */
    private Messenger service;
    private OnResponseListener responseListener;
    private OnCustomCommandListener customCommandListener;
    private OnQueryCommandListener queryCommandListener;
    private OnServiceStateListener serviceStateListener;

    public WearHttpClient(Context context) {
        // The application context is kept, so the binding does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void setOnResponseListener(OnResponseListener l) {
        responseListener = l;
    }

    public void setOnCustomCommandListener(OnCustomCommandListener l) {
        customCommandListener = l;
    }

    public void setOnQueryCommandListener(OnQueryCommandListener l) {
        queryCommandListener = l;
    }

    public void setOnServiceStateListener(OnServiceStateListener l) {
        serviceStateListener = l;
    }

    public void connect() {
        // Each call binds with a new HostConnection; the instance is stored in connection only
        // once its onServiceConnected runs, and a later one overwrites an earlier one.
        context.bindService(new Intent(context, DuplexDataExchangeService.class), new HostConnection(this),
                Context.BIND_AUTO_CREATE);
    }

    /** Sends a request of the app; it waits here while the service is away. 0: handed to the service. */
    public int request(DataItem item) {
        return requestAs(context.getPackageName(), item);
    }

    /** Sends a request or an internal command upward. 0 when the service took it, -1 when it waits. */
    public int requestAs(String pkg, DataItem item) {
        // The owner is set before queueing, so a replayed request still carries it; the queue
        // keeps the string taken now, so later changes to item do not reach the queued copy.
        item.setOwner(pkg);
        synchronized (pending) {
            // The service is checked and used inside the lock, so reconnect cannot null it between
            // the check and the send.
            if (service == null || !send(DuplexDataExchangeService.MSG_DATA, item.toString())) {
                // Example: with the service away, three calls queue three strings and each returns
                // -1; flushPending later sends them in call order.
                pending.add(item.toString());
                return -1;
            }
        }
        return 0;
    }

    /** An item for the app. */
    public void deliverToApp(DataItem item) {
        // Runs on the caller's thread; with no listener set, the item is dropped.
        if (responseListener != null) responseListener.onResponse(item);
    }

    /**
     * Callers must hold the pending monitor and have checked that service is non-null, because
     * service is used here without a check.
     */
    private boolean send(int what, String data) {
        Message msg = Message.obtain(null, what);
        msg.getData().putString(DuplexDataExchangeService.KEY_DATA, data);
        // A RemoteException is reported as false, which requestAs and flushPending treat as "keep
        // it queued".
        msg.replyTo = receiver;
        try {
            service.send(msg);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    static Context getContext(WearHttpClient w) {
        return w.context;
    }

    /** Registers with the service, then sends what waited. */
    static void registerAndFlush(WearHttpClient w) {
        synchronized (w.pending) {
            // The register message carries the package name; its result is ignored, so a failed
            // register is not retried.
            if (w.service != null) w.send(DuplexDataExchangeService.MSG_REGISTER, w.context.getPackageName());
        }
        // The flush comes after the register message, so queued requests reach the service after
        // it has been told about this package.
        flushPending(w);
    }

    static Handler getHandler(WearHttpClient w) {
        return w.handler;
    }

    static OnQueryCommandListener getQueryCommandListener(WearHttpClient w) {
        return w.queryCommandListener;
    }

    /** Sends the requests that waited for the service. */
    static void flushPending(WearHttpClient w) {
        synchronized (w.pending) {
            // Stops at the first failed send and leaves that string at the head, so order is kept
            // and the rest wait for the next flush.
            while (w.service != null && !w.pending.isEmpty()) {
                if (!w.send(DuplexDataExchangeService.MSG_DATA, w.pending.get(0))) break;
                // An entry is removed only after its send succeeded, so a failed one is not lost.
                w.pending.remove(0);
            }
        }
    }

    static OnCustomCommandListener getCustomCommandListener(WearHttpClient w) {
        return w.customCommandListener;
    }

    static void setConnection(WearHttpClient w, ServiceConnection connection) {
        w.connection = connection;
    }

    static void setService(WearHttpClient w, Messenger service) {
        synchronized (w.pending) {
            w.service = service;
        }
    }

    static Messenger getService(WearHttpClient w) {
        return w.service;
    }

    static OnServiceStateListener getServiceStateListener(WearHttpClient w) {
        return w.serviceStateListener;
    }

    /** The service went away: forget it and bind again. */
    static void reconnect(WearHttpClient w) {
        synchronized (w.pending) {
            // Clearing service first makes new requests queue while the rebind is in progress.
            w.service = null;
        }
        if (w.connection != null) {
            w.context.unbindService(w.connection);
            // Nulled after unbinding, so a second reconnect before the next onServiceConnected
            // does not unbind the same connection again.
            w.connection = null;
        }
        // Binds a fresh HostConnection, whose onServiceConnected restores service and flushes the
        // queue.
        w.connect();
    }

    static AtomicBoolean getOnline(WearHttpClient w) {
        return w.online;
    }

    /**
     * One collector per client; every callback goes through the client it was built with.
     */
    public static class ClientEnumCollector extends EnumCollector {
        public final WearHttpClient client;

        public ClientEnumCollector(WearHttpClient wearHttpClient) {
            this.client = wearHttpClient;
        }

        /**
         * The listener gets requestAs's code: 0 when the service took the item, -1 when it was
         * queued.
         */
        public void data2Upper(DataItem dataItem, OnReportResultListener onDataReportResultListener) {
            String packageName = WearHttpClient.getContext(this.client).getPackageName();
            // The owner is set before the item is handed on, so the report carries this package name.
            dataItem.setOwner(packageName);
            onDataReportResultListener.onReportResult(this.client.requestAs(packageName, dataItem));
        }

        public void data2Lower(DataItem dataItem, OnReportResultListener onDataReportResultListener) {
        }

        public void onCustomCommand(DataItem dataItem) {
            if (TextUtils.equals(dataItem.getAction(), "sync-internal-for-assist")) {
                // A missing or empty "new-sync" extra saves sync support as false; any non-empty value
                // saves true.
                if (TextUtils.isEmpty(dataItem.getExtraValByKey("new-sync"))) {
                    Log.i("WH-SERIAL_MODE", "-------------感觉对方是个“旧的”助手");
                    GlobalDefine.saveSyncSupport(false);
                } else {
                    Log.i("WH-SERIAL_MODE", "-------------感觉对方是个“新的”助手");
                    GlobalDefine.saveSyncSupport(true);
                }
            }
            // Every custom command is forwarded, not only the sync one; nothing is forwarded while no
            // listener is set.
            if (WearHttpClient.getCustomCommandListener(this.client) != null) {
                WearHttpClient.getCustomCommandListener(this.client).onCustomCommand(dataItem);
            }
        }

        /**
         * Puts every item returned by query(8, 0) into a ReportListInfo with addItem type 0,
         * attaches its flattened form and sets the owner; it fills dataItem but sends nothing
         * itself.
         */
        public void dataLocal2Upper(DataItem dataItem) {
            DataCacher cacher = DataCacher.getInstance(WearHttpClient.getContext(this.client));
            ReportListInfo info = new ReportListInfo();
            List<DataItem> cached = cacher.query(8, 0);
            if (cached != null) {
                for (DataItem item : cached) {
                    // A null query adds no items, but "report-list" is still attached below.
                    info.addItem(0, item);
                }
            }
            dataItem.addExtraPair("report-list", info.flatten());
            dataItem.setOwner(WearHttpClient.getContext(this.client).getPackageName());
        }

        public void onQueryCommandArrival(DataItem dataItem) {
            // The base handling runs before the listener sees the command.
            super.onQueryCommandArrival(dataItem);
            if (WearHttpClient.getQueryCommandListener(this.client) != null) {
                WearHttpClient.getQueryCommandListener(this.client).onQueryCommand(dataItem);
            }
        }

        /**
         * After the base handling, waiting requests are retried and the same item is handed to the
         * app listener.
         */
        public void triggerPoorEnergy(DataItem dataItem) {
            super.triggerPoorEnergy(dataItem);
            WearHttpClient.flushPending(this.client);
            this.client.deliverToApp(dataItem);
        }
    }

    /**
     * A new instance is made on each connect(); the client refers back to it only after the
     * service connects.
     */
    public static class HostConnection implements ServiceConnection {
        public final WearHttpClient client;

        public HostConnection(WearHttpClient wearHttpClient) {
            this.client = wearHttpClient;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Both are stored first because the death link below reads the stored Messenger back.
            WearHttpClient.setConnection(this.client, this);
            WearHttpClient.setService(this.client, new Messenger(service));
            // If linking fails, the error is only printed and the client is still reported online and
            // marked connected.
            try {
                // When the host process dies, the state listener hears onServiceOffline and the
                // client unbinds and binds again; the online flag is not cleared on this path.
                WearHttpClient.getService(this.client).getBinder().linkToDeath(new IBinder.DeathRecipient() {
                    public void binderDied() {
                        if (GlobalDefine.DEBUG_CLIENT) {
                            Log.i("WH-APP", "[CLIENT] ==>  HOST DEAD!");
                        }
                        SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==>  HOST DEAD!");
                        if (WearHttpClient.getServiceStateListener(HostConnection.this.client) != null) {
                            WearHttpClient.getServiceStateListener(HostConnection.this.client).onServiceOffline();
                        }
                        WearHttpClient.reconnect(HostConnection.this.client);
                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (WearHttpClient.getServiceStateListener(this.client) != null) {
                WearHttpClient.getServiceStateListener(this.client).onServiceOnline();
            }
            // The connected flag is set only after listeners were told the service is online.
            WearHttpClient.getOnline(this.client).set(true);
            // Register and flush run last, so queued requests go out only once the new Messenger
            // is stored.
            WearHttpClient.registerAndFlush(this.client);
        }

        public void onServiceDisconnected(ComponentName name) {
            if (GlobalDefine.DEBUG_CLIENT) {
                Log.i("WH-APP", "[CLIENT] ==> CLIENT onServiceDisconnected : [" + WearHttpClient.getContext(this.client).getPackageName() + "] DISCONNECT with host.");
            }
            SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==> CLIENT onServiceDisconnected : [" + WearHttpClient.getContext(this.client).getPackageName() + "] DISCONNECT with host.");
            // The flag is cleared at once; the follow-up call is posted to that handler, while
            // binderDied makes it directly.
            WearHttpClient.getOnline(this.client).set(false);
            WearHttpClient.getHandler(this.client).post(new Runnable() {
                public void run() {
                    WearHttpClient.reconnect(HostConnection.this.client);
                }
            });
        }
    }
}

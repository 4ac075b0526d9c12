/*
 * Keeps one Transporter per module name in a static map and wraps that module's HmApiClient. Sends
 * and channel listeners go through at once while the manager reports a connection. Otherwise items
 * and their callbacks wait in two parallel lists, which onServicesConnected flushes in order or
 * onServicesConnectionFailed fails. Incoming items fan out from one dispatcher registered with
 * DataApi to every DataListener. State changes happen under the instance lock, and listener
 * callbacks run on copied lists after the lock is released.
 */
package com.normezo.watch.transport;

import android.content.Context;
import android.os.Bundle;

import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A module's way to the watch: sends actions as "Transport://module/action" items and hears the
 * items, channel changes and send results of its module, over a DataApi and a ChannelApi of its own
 * and the module's HmApiClient. One instance per module (and application). Listeners and sends
 * given before the service is bound are kept and handed on when it is; if binding fails, the kept
 * sends answer RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED.
 */
public class Transporter implements HmApiClient.ConnectionCallbacks, HmApiClient.OnConnectionFailedListener {
    private static final String TAG = "Transporter";

    /**
     * Guarded by its own monitor in get(). It is keyed by module name, so each module has one
     * cached instance at a time.
     */
    private static final Map<String, Transporter> sTransporters = new HashMap<>();

    private final Context mContext;
    private final HmApiClient mClient;
    private final DataApi mDataApi = new DataApi();
    private final ChannelApi mChannelApi = new ChannelApi();
    private final String mModuleName;
    private final List<DataListener> mDataListeners = new ArrayList<>();
    private final List<ChannelListener> mChannelListeners = new ArrayList<>();
    private final List<ServiceConnectionListener> mServiceConnectionListeners = new ArrayList<>();
    /**
     * Parallel to mPendingCallbacks: index i of each list belongs to the same send.
     */
    private final List<TransportDataItem> mPendingItems = new ArrayList<>();
    private final List<DataSendResultCallback> mPendingCallbacks = new ArrayList<>();
    /**
     * True from connectTransportService until the service reports connected or failed, so repeated
     * calls start only one bind.
     */
    private boolean mConnecting;

    /**
     * The only DataApi listener this object registers. It copies mDataListeners under the lock and
     * calls them outside it, so a listener may add or remove listeners while being called without
     * a ConcurrentModificationException.
     */
    private final DataApi.DataListener mDataDispatcher = new DataApi.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            List<DataListener> listeners;
            synchronized (Transporter.this) {
                listeners = new ArrayList<>(mDataListeners);
            }
            for (DataListener listener : listeners) {
                listener.onDataReceived(item);
            }
        }
    };

    private Transporter(Context context, String moduleName) {
        mContext = context.getApplicationContext();
        mModuleName = moduleName;
        mClient = new HmApiClient(mContext, moduleName, this, this);
    }

    public static Transporter get(Context context, String moduleName) {
        synchronized (sTransporters) {
            Transporter transporter = sTransporters.get(moduleName);
            // When a different application context is passed, a new instance replaces the cached
            // one in the map, and the old one is not disconnected here.
            if (transporter == null || transporter.mContext != context.getApplicationContext()) {
                transporter = new Transporter(context, moduleName);
                sTransporters.put(moduleName, transporter);
            }
            return transporter;
        }
    }

    public synchronized void connectTransportService() {
        if (mConnecting || isTransportServiceConnected()) {
            return;
        }
        mConnecting = true;
        mClient.getManager().connect();
    }

    public synchronized void disconnectTransportService() {
        if (isTransportServiceConnected()) {
            // Only the dispatcher is unregistered here. The channel listeners registered with
            // mChannelApi are left as they are.
            mDataApi.removeListener(mClient, mDataDispatcher);
            mClient.getManager().disconnect();
        }
    }

    public boolean isTransportServiceConnected() {
        return mClient.getManager().isConnected();
    }

    public synchronized void addDataListener(DataListener listener) {
        // Data listeners are de-duplicated, but channel and connection listeners are not: adding
        // one twice registers it twice.
        if (!mDataListeners.contains(listener)) {
            mDataListeners.add(listener);
        }
    }

    public synchronized void removeDataListener(DataListener listener) {
        mDataListeners.remove(listener);
    }

    public synchronized void addChannelListener(ChannelListener listener) {
        mChannelListeners.add(listener);
        // Before a connection exists the listener is only recorded, and onServicesConnected later
        // registers the whole list.
        if (isTransportServiceConnected()) {
            mChannelApi.addListener(mClient, listener);
        }
    }

    public synchronized void addServiceConnectionListener(ServiceConnectionListener listener) {
        mServiceConnectionListeners.add(listener);
    }

    public void send(String action) {
        send(action, null, null);
    }

    public void send(String action, DataBundle data) {
        send(action, data, null);
    }

    public synchronized void send(String action, DataBundle data, DataSendResultCallback callback) {
        TransportDataItem item = new TransportDataItem(mModuleName);
        item.addAction(action);
        // A missing bundle is replaced by an empty one, so every item carries data.
        item.setData(data != null ? data : new DataBundle());
        if (isTransportServiceConnected()) {
            mDataApi.sendData(mClient, item, callback);
        } else {
            Log.d(TAG, "Service not connected, keep " + item);
            // Queued while binding or unbound. A null callback is stored too, so the two pending
            // lists stay aligned by index.
            mPendingItems.add(item);
            mPendingCallbacks.add(callback);
        }
    }

    /**
     * Registers the dispatcher and channel listeners before flushing, so replies to the flushed
     * items already have a listener. Pending items then go out in the order they were queued.
     */
    @Override
    public void onServicesConnected(Bundle bundle) {
        List<ServiceConnectionListener> listeners;
        synchronized (this) {
            mConnecting = false;
            Log.d(TAG, "Service connected : " + mModuleName);
            mDataApi.addListener(mClient, mDataDispatcher);
            for (ChannelListener listener : mChannelListeners) {
                mChannelApi.addListener(mClient, listener);
            }
            for (int i = 0; i < mPendingItems.size(); i++) {
                mDataApi.sendData(mClient, mPendingItems.get(i), mPendingCallbacks.get(i));
            }
            mPendingItems.clear();
            mPendingCallbacks.clear();
            listeners = new ArrayList<>(mServiceConnectionListeners);
        }
        // Connection listeners run outside the lock on a snapshot, so they can call back into this
        // object.
        for (ServiceConnectionListener listener : listeners) {
            listener.onServiceConnected();
        }
    }

    /**
     * Only notifies the connection listeners. The listener lists, the registrations and
     * mConnecting are left untouched.
     */
    @Override
    public void onServicesDisConnected(ConnectionResult result) {
        List<ServiceConnectionListener> listeners;
        synchronized (this) {
            Log.d(TAG, "Service disconnected : " + mModuleName + ", " + result);
            listeners = new ArrayList<>(mServiceConnectionListeners);
        }
        for (ServiceConnectionListener listener : listeners) {
            listener.onServiceDisconnected();
        }
    }

    @Override
    public void onServicesConnectionFailed(ConnectionResult result) {
        List<TransportDataItem> items;
        List<DataSendResultCallback> callbacks;
        synchronized (this) {
            Log.w(TAG, "Service connection failed : " + mModuleName + ", " + result);
            // Clearing the flag lets a later connectTransportService call try again.
            mConnecting = false;
            items = new ArrayList<>(mPendingItems);
            callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingItems.clear();
            mPendingCallbacks.clear();
        }
        for (int i = 0; i < items.size(); i++) {
            // Items queued without a callback are dropped silently. Every other callback receives
            // its own item with the unconnected result code.
            if (callbacks.get(i) != null) {
                callbacks.get(i).onResultBack(new DataTransportResult(items.get(i),
                        DataTransportResult.RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED));
            }
        }
    }

    public interface DataListener extends DataApi.DataListener {
    }

    public interface ChannelListener extends ChannelApi.ChannelListener {
    }

    public interface DataSendResultCallback extends DataApi.CallbackListener {
    }

    /**
     * onServiceConnected is called after pending items are flushed, and onServiceDisconnected is
     * called whenever the manager reports the service gone.
     */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}

/*
 * Process-wide singleton that keeps one data listener per module name and shares a single
 * ITransportDataListener binder callback across all modules. addListener registers that callback
 * with the client's manager the first time a module appears. Incoming items are dispatched by the
 * item's module name, and removeListener drops both the map entry and the module's registration.
 * sendData can attach a result callback, keyed by the item's creation time, before the item is
 * sent.
 */
package com.normezo.watch.transport;

import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.Log;

import java.util.Collections;
import java.util.Map;

public class DataApi {
    private static final String TAG = "DataApi";
    public static final boolean DEBUG = Config.isDebug();
    private static DataApi mDataApi;
    private ITransportDataListener mDataListener;
    /**
     * Keyed by module name, so there is at most one listener per module; the map is synchronized
     * because the binder callback reads it while callers add and remove entries.
     */
    private Map<String,DataListener> mListenerList = Collections.synchronizedMap(new ArrayMap<String,DataListener>());
    private boolean hasRegister;

    protected DataApi() {
        hasRegister = false;
        mDataListener = new TransportDataListener();
    }

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static DataApi getInstance() {
        if(mDataApi == null) {
            mDataApi = new DataApi();
        }
        return mDataApi;
    }

    public Status addListener(HmApiClient client,DataListener listener) {
        // The service routes items by module name, so the callback is registered under each
        // client's module the first time it adds a listener. Failure returns Status(0) and stores
        // nothing; success returns Status(1).
        if(!mListenerList.containsKey(client.getModuleName())){
            try {
                client.getManager().registerDataListener(client.getModuleName(),mDataListener);
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "register Data listener for [" + client.getModuleName() + "] error");
                hasRegister = false;
                return new Status(0);
            }
            hasRegister = true;
        }
        // A second listener for the same module replaces the first without registering again.
        mListenerList.put(client.getModuleName(),listener);
        if (DEBUG)Log.d(TAG,"DataApi addListener for [" + client.getModuleName() + "] Listenerlist size = " + mListenerList.size());
        return new Status(1);
    }

    public void removeListener(HmApiClient client,DataListener listener) {
        // The listener argument is not compared; removal goes by the client's module name only.
        if(mListenerList.containsKey(client.getModuleName())) {
            mListenerList.remove(client.getModuleName());
            if (DEBUG)Log.d(TAG,"DataApi removeListener for [" + client.getModuleName() + "] Listenerlist size = " + mListenerList.size());
        }
        // The module's registration is dropped with its listener.
        if(!mListenerList.containsKey(client.getModuleName())) {
            // This also runs when the module had no entry, so a repeated removeListener still
            // reaches the manager.
            try {
                client.getManager().unregisterDataListener(client.getModuleName());
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "register Data listener for [" + client.getModuleName() + "] error");
            }
            hasRegister = false;
        }
    }

    public void sendData(HmApiClient client,TransportDataItem item, CallbackListener listener) {
        // The callback is registered before the send so it is already in place when a result comes
        // back; a null listener means no result is tracked.
        if(listener != null) {
            client.getManager().registerDataCallback(item.getCreateTime(),listener);
        }
        client.getManager().sendData(item);
    }

    public interface DataListener {
        public void onDataReceived(TransportDataItem item);
    }

    public interface CallbackListener {
        public void onResultBack(DataTransportResult result);
    }

    private class TransportDataListener extends ITransportDataListener.Stub {
        @Override
        public void onDataReceived(TransportDataItem item) throws RemoteException {
            // Items for a module with no listener are dropped without any log.
            DataListener listener = mListenerList.get(item.getModuleName());
            if(listener != null) {
                listener.onDataReceived(item);
            }
        }
    }

    private class DataListenerStub extends ITransportDataListener.Stub {

        @Override
        public void onDataReceived(TransportDataItem item){
            DataListener listener = mListenerList.get(item.getModuleName());
            if(listener != null) {
                listener.onDataReceived(item);
            }
        }
    }
}

package com.normezo.watch.transport;

import android.os.RemoteException;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelApi {
    private static final String TAG = "ChannelApi";
    public static final boolean DEBUG = Config.isDebug();
    /**
     * Created on first call and shared after that.
     */
    private static ChannelApi mChannelApi;
    private ITransportChannelListener mChannelListener;
    private List<ChannelListener> mListenerList = new CopyOnWriteArrayList<ChannelListener>();
    private boolean hasRegister;
    private String mRegisteredModule;
    private Boolean mChannelAvailable;

    protected ChannelApi() {
        mChannelListener = new TransportChannelListener();
        hasRegister = false;
    }

    public static ChannelApi getInstance() {
        if(mChannelApi == null) {
            mChannelApi = new ChannelApi();
        }
        return mChannelApi;
    }

    /**
     * The transport callback is registered only once, by the first client to add a listener, under
     * that client's module name; the service then reports the current state to it. A listener
     * added later is told the last state heard. On a RemoteException the listener is not added and
     * Status(0) is returned; success returns Status(1).
     */
    public Status addListener(HmApiClient client,ChannelListener listener) {
        if(!hasRegister){
            try {
                client.getManager().registerChannelListener(client.getModuleName(),mChannelListener);
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "register Channel listener for [" + client.getModuleName() + "] error");
                hasRegister = false;
                return new Status(0);
            }
            hasRegister = true;
            mRegisteredModule = client.getModuleName();
        } else if (mChannelAvailable != null) {
            listener.onChannelChanged(mChannelAvailable);
        }
        // A list, so the same listener added twice is notified twice.
        mListenerList.add(listener);
        if (DEBUG)Log.d(TAG,"ChannelApi addListener for [" + client.getModuleName() + "] Listenerlist size = " + mListenerList.size());
        return new Status(1);
    }

    public void removeListener(HmApiClient client,ChannelListener listener) {
        if(mListenerList.contains(listener)) {
            mListenerList.remove(listener);
            if (DEBUG)Log.d(TAG,"ChannelApi removeListener for [" + client.getModuleName() + "] Listenerlist size = " + mListenerList.size());
        }
        // Runs even when the listener was not in the list, so any removal with an empty list
        // unregisters, under the module name the callback was registered with.
        if(mListenerList.size() == 0) {
            try {
                client.getManager().unregisterChannelListener(mRegisteredModule);
            } catch (android.os.RemoteException e) {
                Log.e(TAG, "register Channel listener for [" + client.getModuleName() + "] error");
            }
            hasRegister = false;
        }
    }

    public interface ChannelListener {
        public void onChannelChanged(boolean connected);
    }

    private class TransportChannelListener extends ITransportChannelListener.Stub {

        @Override
        public void onChannelChanged(boolean connected) throws RemoteException {
            mChannelAvailable = connected;
            for(ChannelListener listener : mListenerList){
                listener.onChannelChanged(connected);
            }
        }
    }

    private class ChannelListenerStub extends ITransportChannelListener.Stub {

        @Override
        public void onChannelChanged(boolean connected) {
            for(ChannelListener listener : mListenerList){
                listener.onChannelChanged(connected);
            }
        }
    }
}

/*
 * Stand-in for the Ingenic IWDS SDK's connection helper (see Watch.java): once started it hears
 * the in-process watch connect and disconnect.
 */
package com.ingenic.iwds.app;

import android.content.Context;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.Watch;
import com.ingenic.iwds.uniconnect.ConnectionServiceManager;

public abstract class ConnectionHelper {
    private final Context mContext;

    public ConnectionHelper(Context context) {
        mContext = context;
    }

    public void start() {
        synchronized (Watch.class) {
            if (Watch.helpers.contains(this)) {
                return;
            }
            Watch.helpers.add(this);
            ConnectionServiceManager manager = new ConnectionServiceManager();
            Watch.post(() -> onServiceConnected(manager));
            DeviceDescriptor device = Watch.device;
            if (device != null) {
                Watch.post(() -> onConnectedDevice(device));
            }
        }
    }

    public abstract void onServiceConnected(ConnectionServiceManager manager);

    public abstract void onServiceDisconnected(boolean unexpected);

    public abstract void onConnectedDevice(DeviceDescriptor device);

    public abstract void onDisconnectedDevice(DeviceDescriptor device);
}

/*
 * Stand-in for the Ingenic IWDS SDK's link adapter (see Watch.java): the phone's Bluetooth data
 * channel; links made from it bond to the in-process watch.
 */
package com.ingenic.iwds.uniconnect.link;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.Watch;

import java.util.ArrayList;

public class Adapter {
    public static final String TAG_ANDROID_BT_DATA_CHANNEL = "Android BT data channel";

    private final Context mContext;
    private final String mTag;

    Adapter(Context context, String tag) {
        mContext = context;
        mTag = tag;
    }

    public interface DeviceDiscoveryCallbacks {
        void onDiscoveryStarted();

        void onDeviceFound(RemoteDevice device);

        void onDiscoveryFinished();
    }

    public String getLocalAddress() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        return bt == null || !bt.isEnabled() ? null : bt.getAddress();
    }

    public String getLinkTag() {
        return mTag;
    }

    public Link createLink(DeviceDescriptor local) {
        return new Link(mContext, local);
    }

    public void destroyLink(Link link) {
        link.unbond();
    }

    public ArrayList<String> getBondedAddressStorage() {
        synchronized (Watch.class) {
            return new ArrayList<>(Watch.bondedAddresses);
        }
    }

    public void startDiscovery(DeviceDiscoveryCallbacks callbacks) {
        Watch.post(callbacks::onDiscoveryStarted);
        DeviceDescriptor device = Watch.device;
        if (device != null) {
            RemoteDevice found = new RemoteDevice(device.devAddress);
            Watch.post(() -> callbacks.onDeviceFound(found));
        }
        Watch.post(callbacks::onDiscoveryFinished);
    }
}

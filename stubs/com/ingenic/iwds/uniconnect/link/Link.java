/*
 * Stand-in for the Ingenic IWDS SDK's link (see Watch.java): bonds the phone to a watch address;
 * it is connected (state 1) while the in-process watch of that address is connected.
 */
package com.ingenic.iwds.uniconnect.link;

import android.content.Context;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.Watch;

public class Link {
    private final Context mContext;
    private final DeviceDescriptor mLocal;
    private String mAddress;
    private boolean mBonded;

    Link(Context context, DeviceDescriptor local) {
        mContext = context;
        mLocal = local;
    }

    public boolean bondAddress(String address) {
        mAddress = address;
        mBonded = true;
        Watch.bond(mContext, address);
        return true;
    }

    public String getBondedAddress() {
        return mAddress;
    }

    public boolean isBonded() {
        return mBonded;
    }

    public void unbond() {
        if (mBonded) {
            mBonded = false;
            synchronized (Watch.class) {
                Watch.bondedAddresses.remove(mAddress);
            }
        }
    }

    public int getState() {
        DeviceDescriptor device = Watch.device;
        return mBonded && device != null && device.devAddress.equalsIgnoreCase(mAddress) ? 1 : 0;
    }
}

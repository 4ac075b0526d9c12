/*
 * Stand-in for the Ingenic IWDS SDK's process set-up (see Watch.java): it only keeps what it was
 * initialized with.
 */
package com.ingenic.iwds;

import android.content.Context;

public class IwdsApplication {
    private Context mContext;
    private int mAppId;
    private int mDeviceClass;

    public void initialize(Context context, int appId, int deviceClass) {
        mContext = context;
        mAppId = appId;
        mDeviceClass = deviceClass;
    }
}

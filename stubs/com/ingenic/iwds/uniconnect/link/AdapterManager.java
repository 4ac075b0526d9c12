/*
 * Stand-in for the Ingenic IWDS SDK's adapter registry (see Watch.java): one Bluetooth data
 * channel adapter per tag.
 */
package com.ingenic.iwds.uniconnect.link;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdapterManager {
    private static AdapterManager sInstance;

    private final Context mContext;
    private final Map<String, Adapter> mAdapters = new HashMap<>();

    private AdapterManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AdapterManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdapterManager(context);
        }
        return sInstance;
    }

    public synchronized Adapter getAdapter(String tag) {
        Adapter adapter = mAdapters.get(tag);
        if (adapter == null) {
            adapter = new Adapter(mContext, tag);
            mAdapters.put(tag, adapter);
        }
        return adapter;
    }
}

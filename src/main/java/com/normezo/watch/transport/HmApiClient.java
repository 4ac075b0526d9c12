/*
 * Pairs a module name with the DataTransportManager obtained for it. It also declares the
 * callbacks through which binding is reported: connected with a Bundle, or disconnected or failed
 * with a ConnectionResult.
 */
package com.normezo.watch.transport;

import android.content.Context;
import android.os.Bundle;

/**
 * One module's connection to the transport service: the module name that its data is routed by,
 * and the manager that binds to the service.
 */
public class HmApiClient {
    private final String mModuleName;
    private final DataTransportManager mManager;

    public HmApiClient(Context context, String moduleName, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mModuleName = moduleName;
        // The context, the module name and both listeners go to getInstance, and the client keeps
        // only the manager that call returns.
        mManager = DataTransportManager.getInstance(context, moduleName, callbacks, failedListener);
    }

    public DataTransportManager getManager() {
        return mManager;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public interface ConnectionCallbacks {
        void onServicesConnected(Bundle bundle);

        void onServicesDisConnected(ConnectionResult result);
    }

    public interface OnConnectionFailedListener {
        void onServicesConnectionFailed(ConnectionResult result);
    }
}

/*
 * Stand-in for Google Play services' GoogleApiClient (a type only here, with its two listener types).
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}

/*
 * Stand-in for Google Play services' shrunk account-transfer service (zzz): takes a request and the
 * callback that gets its result.
 */
package com.google.android.gms.internal.auth;

public interface zzz {
    void zza(Object request, zzaf callback);
}

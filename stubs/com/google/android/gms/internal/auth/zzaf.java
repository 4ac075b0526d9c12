/*
 * Stand-in for Google Play services' shrunk account-transfer result callback (zzaf).
 */
package com.google.android.gms.internal.auth;

public interface zzaf {
}

/*
 * Stand-in for Google Play services' shrunk circle-click callback (zzw): the map calls zza with the
 * clicked circle's delegate.
 */
package com.google.android.gms.maps.internal;

import com.google.android.gms.internal.maps.zzh;

public abstract class zzw {
    public abstract void zza(zzh circle);
}

/*
 * Stand-in for Google Play services' shrunk circle delegate (zzh): the map's side of a circle.
 */
package com.google.android.gms.internal.maps;

public interface zzh {
}

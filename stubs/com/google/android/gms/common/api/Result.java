/*
 * Stand-in for Google Play services' Result (the shrunk play-services pieces of unnamed/ match no
 * served version, so the whole surface they use is stood in for).
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

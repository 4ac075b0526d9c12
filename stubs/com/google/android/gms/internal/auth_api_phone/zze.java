/*
 * Stand-in for Google Play services' shrunk SMS retriever service (zze; served only in a package
 * whose name Java can't spell).
 */
package com.google.android.gms.internal.auth_api_phone;

public interface zze {
}

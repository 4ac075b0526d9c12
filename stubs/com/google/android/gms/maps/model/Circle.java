/*
 * Stand-in for Google Play services' Circle: a handle on a map circle's delegate.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.internal.maps.zzh;

public final class Circle {
    private final zzh delegate;

    public Circle(zzh delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Circle && ((Circle) other).delegate.equals(delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}

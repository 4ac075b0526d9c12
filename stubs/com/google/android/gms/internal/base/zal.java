/*
 * Stand-in for Google Play services' shrunk handler base class (zal).
 */
package com.google.android.gms.internal.base;

import android.os.Handler;
import android.os.Looper;

public class zal extends Handler {
    public zal(Looper looper) {
        super(looper);
    }
}

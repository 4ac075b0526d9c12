/*
 * Stand-in for the AMap 3D SDK's shrunk error logger (fn) of one error type; it logs.
 */
package com.amap.api.mapcore.util;

import android.content.Context;

import com.normezo.watch.util.Log;

public class fn {
    public final int type;

    public fn(int type) {
        this.type = type;
    }

    public void a(Context context, Throwable throwable, String tag, String message) {
        Log.w("AMap", "[" + type + "] " + tag + ": " + message + ": " + throwable);
    }
}

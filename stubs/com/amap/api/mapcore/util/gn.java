/*
 * Stand-in for the AMap 3D SDK's shrunk error reporter (gn): logs instead of uploading.
 */
package com.amap.api.mapcore.util;

import com.normezo.watch.util.Log;

public final class gn {
    private gn() {
    }

    public static void a(Throwable throwable, String className, String method) {
        Log.w("AMap", className + "." + method + ": " + throwable);
    }
}

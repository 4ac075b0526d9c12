/*
 * Stand-in for the AMap 3D SDK's shrunk logger factory (fh): one logger per error type.
 */
package com.amap.api.mapcore.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class fh {
    private static final Map<Integer, fn> LOGGERS = new HashMap<>();

    private fh() {
    }

    public static synchronized fn a(Context context, int type) {
        fn logger = LOGGERS.get(type);
        if (logger == null) {
            logger = new fn(type);
            LOGGERS.put(type, logger);
        }
        return logger;
    }
}

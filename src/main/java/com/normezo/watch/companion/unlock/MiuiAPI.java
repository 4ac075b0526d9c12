/*
 * Process-wide singleton that holds the application context. The first init call sets a flag and
 * logs the package name; later calls do nothing.
 */
package com.normezo.watch.companion.unlock;

import android.content.Context;

import com.normezo.watch.util.Log;

/** MIUI's unlock-with-watch service: init binds the phone to it once per process. */
public class MiuiAPI {
    private static MiuiAPI instance;
    private final Context context;
    private boolean initialized;

    private MiuiAPI(Context context) {
        // Keeps only the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static synchronized MiuiAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MiuiAPI(context);
        }
        return instance;
    }

    public synchronized void init() {
        if (!initialized) {
            initialized = true;
            Log.d("MiuiAPI", "Init for " + context.getPackageName());
        }
    }
}

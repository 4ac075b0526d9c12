/*
 * Passport logging: d forwards each message to the shared log under the "Passport" tag, and init
 * keeps the application context in sContext.
 */
package com.normezo.passport;

import android.content.Context;

import com.normezo.watch.util.Log;

public class PanLog {
    public static boolean ENABLE_LOG_FILE;
    public static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void d(String msg) {
        Log.d("Passport", msg);
    }
}

/*
 * i forwards to Log.i and ii to Log.d, both under the tag WH-TRANS.
 */
package com.normezo.watch.transport.httpsupport.translogutils;

import com.normezo.watch.util.Log;

/** Transfer log of the http-support module. */
public class TransLogs {
    private static final String TAG = "WH-TRANS";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void ii(String msg) {
        Log.d(TAG, msg);
    }
}

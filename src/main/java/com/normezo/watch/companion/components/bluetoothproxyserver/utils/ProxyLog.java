/*
 * Pass-through from the proxy server's upper-case log calls to the app's Log, one method per
 * level, with the tag and message handed on unchanged.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import com.normezo.watch.util.Log;

public class ProxyLog {

    public static void V(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}

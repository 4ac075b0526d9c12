/*
 * Static wrappers around android.util.Log that take either an explicit tag or an object whose
 * simple class name becomes the tag. Debug-level overloads log only when Build.TYPE is
 * "userdebug", while verbose, info, warn and error are always passed through. Appending "" to a
 * tag turns a null tag into the string "null" before it reaches Log.
 */
package com.normezo.watch.ota.utils;

import android.os.Build;
import android.util.Log;

public class HmdsLog {

    public static void d(Object obj, String msg) {
        // On any other build type, such as user or eng, the debug message is dropped.
        if (Build.TYPE.equals("userdebug")) {
            // obj must not be null, because getClass() on null throws before anything is logged.
            Log.d(obj.getClass().getSimpleName() + "", msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Build.TYPE.equals("userdebug")) {
            Log.d(tag + "", msg);
        }
    }

    public static void v(Object obj, String msg) {
        Log.v(obj.getClass().getSimpleName() + "", msg);
    }

    public static void w(Object obj, String msg) {
        Log.w(obj.getClass().getSimpleName() + "", msg);
    }

    public static void i(Object obj, String msg) {
        Log.i(obj.getClass().getSimpleName() + "", msg);
    }

    public static void e(Object obj, String msg) {
        Log.e(obj.getClass().getSimpleName() + "", msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag + "", msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag + "", msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag + "", msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag + "", msg);
    }

    public static void v(String tag, String msg, Throwable thr) {
        Log.v(tag + "", msg, thr);
    }

    public static void w(String tag, String msg, Throwable thr) {
        Log.w(tag + "", msg, thr);
    }

    public static void i(String tag, String msg, Throwable thr) {
        Log.i(tag + "", msg, thr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (Build.TYPE.equals("userdebug")) {
            Log.d(tag + "", msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag + "", msg, tr);
    }
}

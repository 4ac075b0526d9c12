/*
 * Holds process-wide static switches: debug flags that gate extra logging elsewhere, the side
 * flag, a report-list version, and a sync-support bit that one caller sets and others read.
 */
package com.normezo.watch.transport.httpsupport;

import com.normezo.watch.util.I18nUtil;

import java.util.Locale;

/** Switches of the http-support module. */
public class GlobalDefine {
    public static boolean DEBUG_SERIAL_MODE = false;
    public static boolean DEBUG_SERVER = false;
    public static boolean DEBUG_SRV = false;
    public static boolean DEBUG_COMPANION = false;
    public static boolean DEBUG_CLIENT = false;
    public static boolean DEBUG_LD = false;
    public static boolean DEBUG_BLT = false;
    public static boolean DEBUG_HTTP = false;

    /** This build is the phone side. */
    public static boolean IS_WATCH = false;

    public static int CURR_REPORT_LIST_VER = 1;

    /**
     * Volatile, so a value saved on one thread is seen by supportNewSync on another. It stays
     * false until saveSyncSupport is called.
     */
    private static volatile boolean sSyncSupport = false;

    /**
     * The answer follows the device's default locale country, and HolyBoard uses it to pick which
     * urls it drops.
     */
    public static boolean isOverSea() {
        return I18nUtil.isOversea(Locale.getDefault().getCountry());
    }

    public static void saveSyncSupport(boolean support) {
        sSyncSupport = support;
    }

    public static boolean supportNewSync() {
        return sSyncSupport;
    }
}

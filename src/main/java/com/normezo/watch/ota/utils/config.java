/*
 * Holds two paths for a local update zip, one under /sdcard and one under /data/media/0, plus a
 * start_by_settings string constant.
 */
package com.normezo.watch.ota.utils;

public class config {
    public static final String LOCAL_PACKAGE_NAME = "/sdcard/local_update.zip";
    public static final String UPDATE_LOCAL_PACKAGE_NAME = "/data/media/0/local_update.zip";

    public static final String START_BY_SETTING = "start_by_settings" ;
}

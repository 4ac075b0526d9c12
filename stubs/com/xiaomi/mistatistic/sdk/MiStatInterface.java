/*
 * Stand-in for Xiaomi's MiStat SDK (not served). It sends nothing: each call is kept in memory,
 * in order, as "method:args"; the device id is one random id per process.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every call only appends a line: initialize keeps neither the app key nor the upload flag, and
 * enableExceptionCatcher installs no crash handler, whereas the MiStat SDK registers the app and,
 * when asked, catches uncaught exceptions.
 */
public class MiStatInterface {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<>());
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private static void record(String call) {
        RECORDED.add(call);
    }

    public static void initialize(Context context, String appId, String appKey, String channel, boolean upload) {
        record("initialize:" + appId + ":" + channel);
    }

    public static void enableLog() {
        record("enableLog");
    }

    public static void enableExceptionCatcher(boolean enable) {
        record("enableExceptionCatcher:" + enable);
    }

    public static void recordPageStart(Context context, String page) {
        record("recordPageStart:" + page);
    }

    public static void recordPageEnd() {
        record("recordPageEnd");
    }

    public static void recordCountEvent(String category, String key) {
        record("recordCountEvent:" + category + ":" + key);
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
        record("recordCountEvent:" + category + ":" + key + ":" + params);
    }

    public static void recordCalculateEvent(String category, String key, long value) {
        record("recordCalculateEvent:" + category + ":" + key + ":" + value);
    }

    public static void recordCalculateEvent(String category, String key, long value, Map<String, String> params) {
        record("recordCalculateEvent:" + category + ":" + key + ":" + value + ":" + params);
    }

    public static void recordStringPropertyEvent(String category, String key, String value) {
        record("recordStringPropertyEvent:" + category + ":" + key + ":" + value);
    }

    public static void recordNumericPropertyEvent(String category, String key, long value) {
        record("recordNumericPropertyEvent:" + category + ":" + key + ":" + value);
    }

    public static String getDeviceID(Context context) {
        return DEVICE_ID;
    }
}

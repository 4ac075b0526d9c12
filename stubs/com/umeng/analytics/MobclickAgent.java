/*
 * Stand-in for the Umeng analytics SDK (no served version has onEventBegin/onEventEnd).
 * It sends nothing: each call is kept in memory, in order, as "method:args", for whoever looks.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every call, onResume and onPause included, only appends a line; the context is ignored, whereas
 * the Umeng SDK uses onResume and onPause with the context to time each session.
 */
public class MobclickAgent {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<>());

    private static void record(String call) {
        RECORDED.add(call);
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode:" + debug);
    }

    public static void openActivityDurationTrack(boolean track) {
        record("openActivityDurationTrack:" + track);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onPageStart(String page) {
        record("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd:" + page);
    }

    public static void onEvent(Context context, String event) {
        record("onEvent:" + event);
    }

    public static void onEvent(Context context, String event, String label) {
        record("onEvent:" + event + ":" + label);
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
        record("onEvent:" + event + ":" + map);
    }

    public static void onEventValue(Context context, String event, Map<String, String> map, int value) {
        record("onEventValue:" + event + ":" + map + ":" + value);
    }

    public static void onEventBegin(Context context, String event) {
        record("onEventBegin:" + event);
    }

    public static void onEventBegin(Context context, String event, String label) {
        record("onEventBegin:" + event + ":" + label);
    }

    public static void onEventEnd(Context context, String event) {
        record("onEventEnd:" + event);
    }

    public static void onEventEnd(Context context, String event, String label) {
        record("onEventEnd:" + event + ":" + label);
    }

    public static void reportError(Context context, String error) {
        record("reportError:" + error);
    }

    public static void reportError(Context context, Throwable error) {
        record("reportError:" + error);
    }
}

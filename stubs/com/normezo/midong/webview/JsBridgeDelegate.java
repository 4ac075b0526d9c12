package com.normezo.midong.webview;

import com.normezo.watch.companion.jsbridge.JsBridgeCallback;

/**
 * Stand-in for the maker's web-view library: holds the app's JavaScript bridge callback.
 */
public class JsBridgeDelegate {
    public static JsBridgeCallback sCallback;

    public static void init(JsBridgeCallback callback) {
        sCallback = callback;
    }
}

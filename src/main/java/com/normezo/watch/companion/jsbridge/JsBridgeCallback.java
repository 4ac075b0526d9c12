/*
 * Keeps the application context of the given context, not the context itself, so no activity is
 * retained.
 */
package com.normezo.watch.companion.jsbridge;

import android.content.Context;

/**
 * The app side of the web pages' JavaScript bridge.
 */
public class JsBridgeCallback {
    public final Context context;

    public JsBridgeCallback(Context context) {
        this.context = context.getApplicationContext();
    }
}

package com.normezo.watch.companion.cloud.httpsupport;

import android.content.Context;

import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;

/** The app's entry to the HTTP-over-Bluetooth module: the phone runs the watch's web requests. */
public class WearHttpSupportInterface {

    public static void doInit(Context context) {
        WearHttpCompanion.init(context);
    }
}

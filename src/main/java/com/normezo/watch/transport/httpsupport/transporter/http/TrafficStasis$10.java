package com.normezo.watch.transport.httpsupport.transporter.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.AlarmDriver;

import java.util.Set;

public class TrafficStasis$10 extends BroadcastReceiver {
    public final TrafficStasis stasis;

    public TrafficStasis$10(TrafficStasis trafficSTasis) {
        stasis = trafficSTasis;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TrafficStasis.getTrafficListener(stasis) != null) {
            SolidLogger.getInstance().with2("Traffic", "=======ClEAR--FOR--TIMING---======");
            // Values are read with getLong. TrafficStasis$6 and $7 write only longs to this file.
            SharedPreferences spfs = TrafficStasis.getContext(stasis).getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
            Set<String> strings = spfs.getAll().keySet();
            for (String key : strings) {
                TrafficStasis.getTrafficListener(stasis).onTrafficExtract(key, spfs.getLong(key, -1), -2);
            }
        }
        // Runs after the report loop, and runs whether or not a listener is set.
        stasis.resetAll();
        // 24 * 3600 * 1000 = 86,400,000, the milliseconds in one day.
        AlarmDriver.inject(context, 0, 23, 59, 59, 24 * 3600 * 1000, intent, 0);
    }
}

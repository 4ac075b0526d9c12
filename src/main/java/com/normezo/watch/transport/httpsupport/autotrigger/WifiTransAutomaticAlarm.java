package com.normezo.watch.transport.httpsupport.autotrigger;

import android.content.Context;

import com.normezo.watch.transport.httpsupport.autotrigger.baseautoalarm.AutoAlarmQueue;

/** Broadcasts com.normezo.watch.wifiuploaddata.AUTOMATIC at the armed times: the data is uploaded over Wi-Fi. */
public class WifiTransAutomaticAlarm {
    public static String name = "WifiTransAutomaticAlarm";
    private final Context context;
    private final AutoAlarmQueue queue;

    public WifiTransAutomaticAlarm(Context context, AutoAlarmQueue queue) {
        this.context = context.getApplicationContext();
        this.queue = queue;
    }

    public void arm(long triggerTime, long interval) {
        queue.add(new AutoAlarmQueue.AutoAlarm(triggerTime, interval, new WifiTransAutomaticAlarm$2(this)));
    }

    public static Context getContext(WifiTransAutomaticAlarm alarm) {
        return alarm.context;
    }
}

package com.normezo.watch.transport.httpsupport.autotrigger;

import android.content.Context;

import com.normezo.watch.transport.httpsupport.autotrigger.baseautoalarm.AutoAlarmQueue;

/** Broadcasts com.normezo.watch.http_support.TRANS_AUTOMATIC at the armed times: the cached requests go out. */
public class TransportDataAutomaticAlarm {
    public static String name = "TransportDataAutomaticAlarm";
    private final Context context;
    private final AutoAlarmQueue queue;

    public TransportDataAutomaticAlarm(Context context, AutoAlarmQueue queue) {
        this.context = context.getApplicationContext();
        this.queue = queue;
    }

    public void arm(long triggerTime, long interval) {
        queue.add(new AutoAlarmQueue.AutoAlarm(triggerTime, interval, new TransportDataAutomaticAlarm$2(this)));
    }

    public static Context getContext(TransportDataAutomaticAlarm alarm) {
        return alarm.context;
    }
}

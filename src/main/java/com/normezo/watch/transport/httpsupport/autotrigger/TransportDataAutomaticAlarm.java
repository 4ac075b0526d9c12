/*
 * Schedules repeating alerts on a shared AutoAlarmQueue and, each time one fires, sends the
 * TRANS_AUTOMATIC broadcast unless airplane mode is on. arm wraps a time and an interval in an
 * AutoAlarm. The alarm's AlertListener holds this object so it can reach the application context.
 * Because the listener always returns true, the queue reschedules the alarm after every alert
 * whenever the interval is positive.
 */
package com.normezo.watch.transport.httpsupport.autotrigger;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.normezo.watch.transport.httpsupport.autotrigger.baseautoalarm.AutoAlarmQueue;

/** Broadcasts com.normezo.watch.http_support.TRANS_AUTOMATIC at the armed times: the cached requests go out. */
public class TransportDataAutomaticAlarm {
    /**
     * Log tag for every message from this class and its listener.
     */
    public static String name = "TransportDataAutomaticAlarm";
    private final Context context;
    private final AutoAlarmQueue queue;

    public TransportDataAutomaticAlarm(Context context, AutoAlarmQueue queue) {
        // Only the application context is kept, and the listener uses it both for the settings
        // lookup and for the broadcast.
        this.context = context.getApplicationContext();
        this.queue = queue;
    }

    /**
     * triggerTime is wall-clock milliseconds, compared against System.currentTimeMillis by the
     * queue. An interval of 0 or less makes the alarm fire once. Each call adds a separate alarm.
     */
    public void arm(long triggerTime, long interval) {
        queue.add(new AutoAlarmQueue.AutoAlarm(triggerTime, interval, new AlertListener(this)));
    }

    public static Context getContext(TransportDataAutomaticAlarm alarm) {
        return alarm.context;
    }

    /**
     * Alarm listener that turns the alert into the TRANS_AUTOMATIC broadcast, unless airplane mode is
     * on.
     */
    public static class AlertListener
        implements AutoAlarmQueue.AutoAlarmAlertListener
    {
        public final TransportDataAutomaticAlarm automaticAlarm;

        public AlertListener(TransportDataAutomaticAlarm automaticAlarm)
        {
            this.automaticAlarm = automaticAlarm;
        }

        @Override
        public boolean autoAlarmAlert(AutoAlarmQueue.AutoAlarm alarm)
        {
            Log.i(TransportDataAutomaticAlarm.name, "autoAlarmAlert:com.normezo.watch.http_support.TRANS_AUTOMATIC");
            int airplaneModeOn = 0;
            // A missing setting defaults to 0 and counts as off. Only a value of exactly 1 counts as
            // on.
            if (Settings.Global.getInt(TransportDataAutomaticAlarm.getContext(this.automaticAlarm).getContentResolver(), "airplane_mode_on", 0) == 1)
                airplaneModeOn = 1;
            // no broadcast while airplane mode is on
            if (airplaneModeOn == 0)
            {
                // The intent names no package or component, so every receiver registered for this
                // action gets it.
                TransportDataAutomaticAlarm.getContext(this.automaticAlarm).sendBroadcast(new Intent("com.normezo.watch.http_support.TRANS_AUTOMATIC"));
                Log.i(TransportDataAutomaticAlarm.name, "send:com.normezo.watch.http_support.TRANS_AUTOMATIC");
                return true;
            }
            // Both paths return true, so the alert counts as handled even when the broadcast is
            // skipped.
            Log.i(TransportDataAutomaticAlarm.name, "maybe switched on the air plane mode...");
            return true;
        }
    }
}

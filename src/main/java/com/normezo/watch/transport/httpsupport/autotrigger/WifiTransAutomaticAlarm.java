/*
 * Schedules repeating alerts on a shared AutoAlarmQueue and, each time one fires, sends the
 * wifiuploaddata AUTOMATIC broadcast unless airplane mode is on. arm builds an AutoAlarm whose
 * AlertListener keeps a reference back to this object to reach its application context. The
 * listener returns true on both paths, so a positive interval keeps the alarm repeating even while
 * broadcasts are skipped.
 */
package com.normezo.watch.transport.httpsupport.autotrigger;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.normezo.watch.transport.httpsupport.autotrigger.baseautoalarm.AutoAlarmQueue;

/** Broadcasts com.normezo.watch.wifiuploaddata.AUTOMATIC at the armed times: the data is uploaded over Wi-Fi. */
public class WifiTransAutomaticAlarm {
    /**
     * Log tag for every message from this class and its listener.
     */
    public static String name = "WifiTransAutomaticAlarm";
    private final Context context;
    private final AutoAlarmQueue queue;

    public WifiTransAutomaticAlarm(Context context, AutoAlarmQueue queue) {
        // The application context is stored so the listener can read settings and broadcast
        // through it.
        this.context = context.getApplicationContext();
        this.queue = queue;
    }

    /**
     * The trigger time is in wall-clock milliseconds, and a non-positive interval gives a one-shot
     * alarm. Calling arm twice leaves two independent alarms in the queue.
     */
    public void arm(long triggerTime, long interval) {
        queue.add(new AutoAlarmQueue.AutoAlarm(triggerTime, interval, new AlertListener(this)));
    }

    public static Context getContext(WifiTransAutomaticAlarm alarm) {
        return alarm.context;
    }

    /**
     * Alarm listener that turns the alert into the wifiuploaddata AUTOMATIC broadcast, unless airplane
     * mode is on.
     */
    public static class AlertListener
        implements AutoAlarmQueue.AutoAlarmAlertListener
    {
        public final WifiTransAutomaticAlarm automaticAlarm;

        public AlertListener(WifiTransAutomaticAlarm automaticAlarm)
        {
            this.automaticAlarm = automaticAlarm;
        }

        @Override
        public boolean autoAlarmAlert(AutoAlarmQueue.AutoAlarm alarm)
        {
            Log.i(WifiTransAutomaticAlarm.name, "autoAlarmAlert:com.normezo.watch.wifiuploaddata.AUTOMATIC");
            int airplaneModeOn = 0;
            // A missing setting defaults to 0 and counts as off. Only a value of exactly 1 counts as
            // on.
            if (Settings.Global.getInt(WifiTransAutomaticAlarm.getContext(this.automaticAlarm).getContentResolver(), "airplane_mode_on", 0) == 1)
                airplaneModeOn = 1;
            // no broadcast while airplane mode is on
            if (airplaneModeOn == 0)
            {
                // An implicit broadcast: any receiver registered for this action receives it.
                WifiTransAutomaticAlarm.getContext(this.automaticAlarm).sendBroadcast(new Intent("com.normezo.watch.wifiuploaddata.AUTOMATIC"));
                Log.i(WifiTransAutomaticAlarm.name, "send:com.normezo.watch.wifiuploaddata.AUTOMATIC");
                return true;
            }
            // Both paths return true, so the alert counts as handled even when the broadcast is
            // skipped.
            Log.i(WifiTransAutomaticAlarm.name, "maybe switched on the air plane mode...");
            return true;
        }
    }
}

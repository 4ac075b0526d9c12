/*
 * Keeps any number of alarms in one list and drives them with a single AlarmManager wake-up set to
 * the earliest trigger time. add inserts an alarm and re-arms the wake-up. The receiver registered
 * in the constructor runs fireDue when the wake-up broadcast arrives. fireDue gathers the due
 * alarms under the lock and calls their listeners outside it. It then moves each repeating alarm
 * past the current time or drops it, and re-arms for whatever is left.
 */
package com.normezo.watch.transport.httpsupport.autotrigger.baseautoalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Alarms kept in trigger order behind one AlarmManager alarm; each due alarm alerts its listener and repeats. */
public class AutoAlarmQueue {
    /**
     * Used both in the receiver's filter and in the wake-up intent, which is why the receiver
     * hears this queue's own alarm.
     */
    private static final String ACTION_WAKE = "com.normezo.watch.http_support.AUTO_ALARM_QUEUE";

    public interface AutoAlarmAlertListener {
        boolean autoAlarmAlert(AutoAlarm alarm);
    }

    public static class AutoAlarm {
        /**
         * Not final, because fireDue advances it in place for repeating alarms.
         */
        private long triggerTime;
        private final long interval;
        private final AutoAlarmAlertListener listener;

        public AutoAlarm(long triggerTime, long interval, AutoAlarmAlertListener listener) {
            this.triggerTime = triggerTime;
            this.interval = interval;
            this.listener = listener;
        }

        public long getTriggerTime() {
            return triggerTime;
        }
    }

    private final Context context;
    private final List<AutoAlarm> alarms = new ArrayList<>();

    public AutoAlarmQueue(Context context) {
        this.context = context.getApplicationContext();
        // A receiver registered without a handler runs onReceive on the main thread, so fireDue
        // and every listener run there.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                fireDue();
            }
        }, new IntentFilter(ACTION_WAKE));
    }

    public synchronized void add(AutoAlarm alarm) {
        alarms.add(alarm);
        // Re-arming inside the lock keeps the wake-up at the earliest alarm, the new one included.
        arm();
    }

    private void fireDue() {
        List<AutoAlarm> due = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            // The sort is not needed to find due alarms, but it makes them alert earliest first.
            Collections.sort(alarms, new TriggerTimeOrder(this));
            for (AutoAlarm a : alarms) {
                if (a.triggerTime <= now) due.add(a);
            }
        }
        for (AutoAlarm a : due) {
            // The lock is released while listeners run, so a slow listener does not block add on
            // other threads.
            boolean again = a.listener.autoAlarmAlert(a);
            synchronized (this) {
                if (again && a.interval > 0) {
                    while (a.triggerTime <= System.currentTimeMillis()) a.triggerTime += a.interval;
                } else {
                    // The alarm is removed when its listener returns false or its interval is 0 or
                    // less.
                    alarms.remove(a);
                }
            }
        }
        synchronized (this) {
            arm();
        }
    }

    private void arm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same intent yields the same PendingIntent each time, so set
        // replaces the previous wake-up instead of adding another.
        PendingIntent wake = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_WAKE).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarms.isEmpty()) {
            // With no alarms left, any pending wake-up is cancelled.
            am.cancel(wake);
            return;
        }
        Collections.sort(alarms, new TriggerTimeOrder(this));
        // AlarmManager.set is inexact, so the system may deliver the wake-up later than the
        // earliest trigger time.
        am.set(AlarmManager.RTC_WAKEUP, alarms.get(0).triggerTime, wake);
    }

    /**
     * Comparator that orders alarms by trigger time, earliest first.
     */
    public static class TriggerTimeOrder
        implements Comparator<AutoAlarmQueue.AutoAlarm>
    {
        public final AutoAlarmQueue queue;

        public TriggerTimeOrder(AutoAlarmQueue queue)
        {
            this.queue = queue;
        }

        @Override
        public int compare(AutoAlarmQueue.AutoAlarm first, AutoAlarmQueue.AutoAlarm second)
        {
            long firstTime;
            long secondTime;
            try
            {
                // For trigger times 500 and 300 this returns 1, so the 300 alarm sorts first. Equal
                // times compare as 0.
                if (first.getTriggerTime() > second.getTriggerTime())
                    return 1;
                if (first.getTriggerTime() < second.getTriggerTime())
                    return -1;
                firstTime = first.getTriggerTime();
                secondTime = second.getTriggerTime();
            }
            catch (Exception e)
            {
                // Any exception while reading a time makes the pair compare as equal.
                e.printStackTrace();
                return 0;
            }
            if (firstTime == secondTime)
                return 0;
            return 0;
        }
    }
}

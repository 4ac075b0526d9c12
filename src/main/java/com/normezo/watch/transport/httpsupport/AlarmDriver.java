/*
 * Builds today's wall-clock instant from the given hour, minute and second, and arms an
 * AlarmManager broadcast of the intent for it. A matching request code and intent update the
 * existing PendingIntent through FLAG_UPDATE_CURRENT.
 */
package com.normezo.watch.transport.httpsupport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/** Arms a one-shot alarm at the next hour:minute:second of the day, one interval later if that has passed. */
public class AlarmDriver {

    public static void inject(Context context, int type, int hour, int minute, int second, long interval,
                              Intent intent, int requestCode) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        long at = c.getTimeInMillis();
        // Only one interval is added. With a day-long interval, 08:00 asked for at 09:00 fires at
        // 08:00 the next day.
        if (at <= System.currentTimeMillis()) at += interval;
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(type, at, pi);
    }
}

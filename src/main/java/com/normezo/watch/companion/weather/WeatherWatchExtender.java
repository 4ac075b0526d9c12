/*
 * Reads two notification switches from the same preferences file that WeatherManager uses. When
 * the user has never chosen, daily notifications are off and warning notifications are on.
 */
package com.normezo.watch.companion.weather;

import android.content.Context;

/**
 * The user's choices for the watch's weather notifications (kept in the "weather" preferences).
 */
public class WeatherWatchExtender {
    public static final String KEY_DAILY_NOTIFICATION = "daily_notification";
    public static final String KEY_WARNING_NOTIFICATION = "warning_notification";

    public static boolean isDailyNotificationEnabled(Context context) {
        return WeatherManager.prefs(context).getBoolean(KEY_DAILY_NOTIFICATION, false);
    }

    public static boolean isWarningNotificationEnabled(Context context) {
        return WeatherManager.prefs(context).getBoolean(KEY_WARNING_NOTIFICATION, true);
    }
}

/*
 * Formats timestamps and durations, computes Julian days, and logs and returns the difference
 * between two instants in milliseconds, minutes or hours. Formatting through formatDateTime shares
 * one US-locale SimpleDateFormat whose pattern is swapped on each call, so every use of it,
 * including the time zone reset, goes through the TimeUtil.class lock.
 */
package com.normezo.watch.util;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static final String LOG_TAG = "Util-Time";

    public static final String PATTERN_YMDHMS = "yyyy-MM-dd HH:mm:ss";

    public static final String PATTERN_YMD = "yyyy-MM-dd";

    public static final String PATTERN_YMDHM = "yyyy-MM-dd HH:mm";

    public static final String PATTERN_HM = "HH:mm";

    public static final String PATTERN_MD = "MM-dd";

    public static final String PATTERN_YM = "yyyy-MM";

    /**
     * 一天的毫秒数
     */
    public static final int DAY = 24 * 60 * 60 * 1000;

    /**
     * 小时数
     */
    public static final int HOURS = 24;

    /**
     * 一小时的分钟数
     */
    public static final int HOUR_MINUTES = 60;

    /**
     * Shared and mutable: other methods change its pattern and time zone, so touch it only while
     * holding the TimeUtil.class lock. It keeps the default zone it was created with until
     * resetFormatTimeZone runs.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_YMD, Locale.US);

    public static long logOffset(long time1, long time2, String flag1, String flag2, int type) {

        StringBuilder sb = new StringBuilder();
        // The flag strings are only labels in the log line and do not affect the result.
        sb.append(flag1).append(" : ").append(formatDateTime(time1)).append(", ")
                .append(flag2).append(" : ").append(formatDateTime(time2)).append('\n');
        // Division below truncates toward zero, e.g. 5,400,000 ms gives 90 for type 2 and 1 for
        // type 3; any other type returns raw milliseconds.
        long offset = time1 - time2;
        sb.append("Offset Millis : ").append(offset).append("ms").append(", ");
        switch (type) {
            case 2:
                offset = offset / 1000 / 60;
                sb.append("Offset Minus : ").append(offset).append("min");
                break;
            case 3:
                offset = offset / 1000 / 60 / 60;
                sb.append("Offset Hours : ").append(offset).append("hour");
                break;
            default:
        }
        Log.d(LOG_TAG, sb.toString());
        return offset;
    }

    /**
     * 时间格式化:yyyy-MM-dd
     *
     * @param timeMillis 时间毫秒
     */
    public static String formatDate(long timeMillis) {
        return formatDateTime(timeMillis, PATTERN_YMD);
    }

    /**
     * 时间格式化:yyyy-MM-dd HH:mm:ss
     *
     * @param timeSeconds 时间秒
     */
    public static String formatDateTime(int timeSeconds) {
        // Multiplying by 1000L widens to long first, so large second counts do not overflow int.
        return formatDateTime(timeSeconds * 1000L, PATTERN_YMDHMS);
    }

    /**
     * 时间格式化:yyyy-MM-dd HH:mm:ss.SSS
     *
     * @param timeMillis 时间毫秒
     */
    public static String formatDateTime(long timeMillis) {
        return formatDateTime(timeMillis, PATTERN_YMDHMS + ".SSS");
    }

    /**
     * 指定模板的时间格式化
     *
     * @param timeMillis 时间毫秒
     */
    public static String formatDateTime(long timeMillis, String pattern) {
        // applyPattern and format must run under one lock, or another thread could swap the
        // pattern between the two calls.
        synchronized (TimeUtil.class) {
            dateFormat.applyPattern(pattern);
            return dateFormat.format(new Date(timeMillis));
        }
    }

    public static String formatDateTimeByDefaultLocal(long timeMillis, String pattern) {
        // A new formatter per call needs no lock; it uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(timeMillis));
    }

    /**
     * 格式化持续时间
     *
     * @param durationSeconds 持续时间:秒
     */
    public static String formatDuration(int durationSeconds) {
        return formatDuration(durationSeconds * 1000L);
    }

    /**
     * 格式化持续时间
     *
     * @param duration 持续时间:毫秒
     */
    public static String formatDuration(long duration) {
        StringBuilder builder = new StringBuilder();
        // Each range prints its largest units and drops the rest: 3,723,000 ms gives "1h 2m 3s"
        // and 90,061,000 ms gives "1d 1h 1m". Negative values fall into this first branch, e.g.
        // "-5ms".
        if (duration < 1000) {
            builder.append(duration).append("ms");
        } else if (duration < 60 * 1000) {
            builder.append(duration / 1000L).append("s").append(' ')
                    .append(duration % 1000L).append("ms");
        } else if (duration < 60 * 60 * 1000) {
            builder.append(duration / (60 * 1000L)).append("m").append(' ')
                    .append(duration % (60 * 1000L) / 1000L).append("s");
        } else if (duration < 24 * 60 * 60 * 1000) {
            builder.append(duration / (60 * 60 * 1000L)).append("h").append(' ')
                    .append(duration % (60 * 60 * 1000L) / (60 * 1000L)).append("m").append(' ')
                    .append(duration % (60 * 1000L) / 1000L).append("s");
        } else {
            builder.append(duration / (60 * 60 * 1000L * 24L)).append("d").append(' ')
                    .append(duration % (60 * 60 * 1000L * 24L) / (60 * 60 * 1000L)).append("h").append(' ')
                    .append(duration % (60 * 60 * 1000L) / (60 * 1000L)).append("m");
        }
        return builder.toString();
    }

    public static int getJulianDay(long timeMills) {
        // Time.set fills gmtoff with the default zone's offset in seconds for that instant, so the
        // Julian day counts local calendar days.
        Time time = new Time();
        time.set(timeMills);
        return Time.getJulianDay(timeMills, time.gmtoff);
    }

    /**
     * 当前时间转向目标时间需要偏移的小时数
     *
     * @param targetDate 目标时间
     * @param destGmt    对应时区
     */
    public static long offsetHoursCurrentToMillis(long targetDate, String destGmt) {
        // destGmt is only a log label; the result is current time minus targetDate in whole hours.
        return logOffset(System.currentTimeMillis(), targetDate, "Current", destGmt, 3);
    }

    /**
     * 目标时间转向当前时间需要偏移的小时数
     *
     * @param targetDate 目标时间
     * @param srcGmt     对应时区
     */
    public static long offsetHoursMillisToCurrent(long targetDate, String srcGmt) {
        return logOffset(targetDate, System.currentTimeMillis(), srcGmt, "Current", 3);
    }

    public static long offsetHoursMillisToMillis(long time1, long time2, String time1Flag, String time2Flag) {
        return logOffset(time1, time2, time1Flag, time2Flag, 3);
    }

    /**
     * 当前时间转向目标时间需要偏移的分钟数
     *
     * @param targetDate 目标时间
     * @param destGmt    对应时区
     */
    public static int offsetMinutesCurrentToMillis(long targetDate, String destGmt) {
        // The minute difference is narrowed to int.
        return (int) logOffset(System.currentTimeMillis(), targetDate, "Current", destGmt, 2);
    }

    public static synchronized void resetFormatTimeZone() {
        // static synchronized locks TimeUtil.class, the same lock formatDateTime uses, so the zone
        // cannot change during a format.
        dateFormat.setTimeZone(TimeZone.getDefault());
    }
}

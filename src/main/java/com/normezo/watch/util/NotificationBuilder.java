/*
 * Creates NotificationCompat builders, registers notification channels and posts finished
 * notifications. The buildNotification overloads fill in defaults and end in either a bare builder
 * or one with icon, title, text and priority set. The createChannel overloads funnel into the full
 * version, which applies the vibration and sound choices and registers the channel only when
 * DeviceCompatibility.isO() is true. Register a channel before posting under its id, because
 * Android 8 and later does not show a notification whose channel does not exist.
 */
package com.normezo.watch.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationBuilder {

    /**
     * Channel ids are the keys Android stores channels under, so changing one of these values
     * registers a separate channel instead of changing the existing one.
     */
    public static final String CHANNEL_ID_DEFAULT = "AmazfitWatch";
    public static final String CHANNEL_ID_FOREGROUND = "ForegroundService";
    public static final String CHANNEL_ID_PIN = "Pin";

    public static final int FLAG_NOT_TO_WATCH = -1879048192;

    // region Build Notification

    public static NotificationCompat.Builder buildNotification(Context context) {
        // Returns a builder on CHANNEL_ID_DEFAULT with nothing else set, so the caller must still
        // set at least a small icon before posting.
        return buildNotification(context, CHANNEL_ID_DEFAULT);
    }

    public static NotificationCompat.Builder buildNotification(
            Context context,
            CharSequence contentTitle,
            CharSequence contentText,
            int icon) {
        return buildNotification(context, CHANNEL_ID_DEFAULT, contentTitle, contentText, icon);
    }


    public static NotificationCompat.Builder buildNotification(
            Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }

    public static NotificationCompat.Builder buildNotification(
            Context context,
            String channelId,
            CharSequence contentTitle,
            CharSequence contentText,
            int icon) {
       // Falls back to NotificationCompat.PRIORITY_DEFAULT. Priority only matters below Android 8,
       // because from Android 8 on importance comes from the channel.
       return buildNotification(context, channelId, contentTitle, contentText, NotificationCompat.PRIORITY_DEFAULT, icon);

    }

    public static NotificationCompat.Builder buildNotification(
            Context context,
            String channelId,
            CharSequence contentTitle,
            CharSequence contentText,
            int priority,
            int icon) {

        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority);
    }

    // endregion


    // region Notification Channel

    @TargetApi(26)
    public static int importanceLow() {
        // Picks the platform constant when isO() is true and the compat constant otherwise. The
        // result is meant as the importance argument of createChannel.
        return (DeviceCompatibility.isO())
                ? NotificationManager.IMPORTANCE_LOW
                : NotificationManagerCompat.IMPORTANCE_LOW;
    }

    @TargetApi(26)
    public static int importanceDefault() {
        return (DeviceCompatibility.isO())
                ? NotificationManager.IMPORTANCE_DEFAULT
                : NotificationManagerCompat.IMPORTANCE_DEFAULT;
    }

    @TargetApi(26)
    public static int importanceHigh() {
        return (DeviceCompatibility.isO())
                ? NotificationManager.IMPORTANCE_HIGH
                : NotificationManagerCompat.IMPORTANCE_HIGH;
    }

    @TargetApi(26)
    public static void createChannel(@NonNull Context context,
                                     String channelId, CharSequence title) {
        createChannel(context, channelId, title, importanceDefault(), true, true);
    }

    @TargetApi(26)
    public static void createChannel(
            @NonNull Context context,
            String channelId,
            CharSequence title,
            boolean doVibrate,
            boolean doPlay) {
        createChannel(context, channelId, title, importanceDefault(), doVibrate, doPlay);
    }

    @TargetApi(26)
    public static void createChannel(
            @NonNull Context context,
            String channelId,
            CharSequence title,
            int importance,
            boolean doVibrate,
            boolean doPlay) {
        // Nothing touches NotificationChannel before this check, so on devices where isO() is
        // false every createChannel call does nothing.
        if (!DeviceCompatibility.isO())
            return;

        Log.d("Noti-Builder", "CreateChannel : " + channelId + ", " + title);

        final NotificationChannel notificationChannel =
                new NotificationChannel(channelId, title, importance);

        if (doVibrate) {
            notificationChannel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds, so {0, 500} vibrates
            // for half a second straight away.
            notificationChannel.setVibrationPattern(new long[]{0, 500});
        } else {
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
        }

        // When doPlay is true the channel keeps the default sound a new channel gets; only false
        // removes it.
        if (!doPlay)
            notificationChannel.setSound(null, null);

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, in which case the failure is only logged and the
        // caller is not told.
        if (notificationManager != null) {
            // Android keeps most settings of a channel that already exists, so calling again with
            // a used id and different vibration or sound flags may not change it.
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            Log.w("Noti-Builder", "CreateChannel Fail : No NotificationManager!!");
        }
    }

    // endregion


    public static void notify(Context context, int notificationId, Notification notification) {
        Log.d("Noti-Builder", "Notify : " + notification);
        // Posting again with the same notificationId replaces the notification already shown under
        // it.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
    }
}

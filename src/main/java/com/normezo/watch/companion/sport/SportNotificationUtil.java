/*
 * Posts one auto-cancelling notification under a fixed id, so each new success replaces the
 * previous notification instead of adding another.
 */
package com.normezo.watch.companion.sport;

import android.content.Context;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.NotificationBuilder;

/** Tells the user that new sport records came from the watch. */
public class SportNotificationUtil {
    public static final int NOTIFICATION_ID = 0x5707;

    public static void onSportSyncSuccess(Context context) {
        // The default channel, named after the app, is created before notifying so the
        // notification has a channel to post to.
        NotificationBuilder.createChannel(context, NotificationBuilder.CHANNEL_ID_DEFAULT, context.getString(R.string.app_name));
        NotificationBuilder.notify(context, NOTIFICATION_ID, NotificationBuilder.buildNotification(context,
                context.getString(R.string.app_name), context.getString(R.string.sport_sync_success),
                android.R.drawable.stat_notify_sync).setAutoCancel(true).build());
    }
}

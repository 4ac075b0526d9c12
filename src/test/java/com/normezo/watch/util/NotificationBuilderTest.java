/*
 * Runs NotificationBuilder end to end under Robolectric. Two channels are created and their
 * settings are read back from NotificationManager. Then a notification is built, posted and
 * fetched by id from the manager's shadow. The channels are created first because the posted
 * notification is expected to land on the default channel.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {
    @Test
    public void channelsAreCreatedAndNotificationPosted() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The two false flags are expected to give a silent channel, which the checks below
        // confirm: a vibration pattern of a single zero and no sound.
        NotificationBuilder.createChannel(context, NotificationBuilder.CHANNEL_ID_FOREGROUND, "ForegroundService", false, false);
        // The overload without flags is expected to give default importance, and the channel's
        // visible name comes from the app_name string resource.
        NotificationBuilder.createChannel(context, NotificationBuilder.CHANNEL_ID_DEFAULT, context.getString(R.string.app_name));

        // The lookup uses this literal, so it only finds the channel if CHANNEL_ID_FOREGROUND has
        // this value.
        NotificationChannel quiet = manager.getNotificationChannel("ForegroundService");
        assertArrayEquals(new long[]{0}, quiet.getVibrationPattern());
        assertNull(quiet.getSound());
        NotificationChannel main = manager.getNotificationChannel(NotificationBuilder.CHANNEL_ID_DEFAULT);
        assertEquals("Watch Manager", main.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, main.getImportance());

        Notification n = NotificationBuilder.buildNotification(context, "Find phone", "Watch is looking",
                android.R.drawable.stat_notify_chat).build();
        // Posting and lookup use the same id. getNotification returns null when nothing was posted
        // under that id, which assertNotNull catches.
        NotificationBuilder.notify(context, 4369, n);
        Notification posted = shadowOf(manager).getNotification(4369);
        assertNotNull(posted);
        // buildNotification was given no channel, yet the notification is expected to carry the
        // default channel id.
        assertEquals(NotificationBuilder.CHANNEL_ID_DEFAULT, posted.getChannelId());
        assertEquals("Find phone", posted.extras.getString(Notification.EXTRA_TITLE));
    }
}

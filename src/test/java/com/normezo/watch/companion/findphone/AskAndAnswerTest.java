/*
 * Checks the find-phone flow. The watch sends SHOW_ME_WHERE_ARE_YOU on the settings module, and
 * AskAndAnswer answers I_AM_HERE, then rings and vibrates. In the background it also posts a
 * notification; in the foreground it opens the find-phone screen instead. setUp connects a watch
 * with an open channel, registers media info so the shadow player can play the default ringtone,
 * and builds AskAndAnswer. Tests then move the main looper clock forward to check that ringing
 * stops at 60 seconds.
 */
package com.normezo.watch.companion.findphone;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import com.ingenic.iwds.Watch;
import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.util.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AskAndAnswerTest {
    private Application app;
    private Vibrator vibrator;

    @Before
    public void setUp() {
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:06", "{\"v\":1}");
        Watch.setChannel(true);
        // MediaInfo takes a duration of 120000 ms and a preparation delay of 0. The ringtone
        // therefore outlasts 60 seconds, and any stop comes from the timer rather than from
        // playback ending.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The instance is not kept. Its effects are read through the static getPlayer and the
        // system services.
        new AskAndAnswer(app);
        idle();
    }

    /**
     * Delivers the request from the watch and drains the main looper, so the answer and the
     * ringing are in place on return.
     */
    private void watchAsks() {
        TransportDataItem item = new TransportDataItem("com.normezo.watch.settings");
        item.addAction("com.normezo.watch.settings.SHOW_ME_WHERE_ARE_YOU");
        item.setData(new DataBundle());
        Watch.deliver(item);
        idle();
    }

    @Test
    public void backgroundRequestRingsVibratesAnswersAndNotifiesUntilSixtySeconds() {
        RxBus.get().post(new AppEnterBackgroundEvent());
        watchAsks();

        TransportDataItem answer = (TransportDataItem) Watch.lastSent().object;
        assertEquals("com.normezo.watch.settings.I_AM_HERE", answer.getAction());
        assertTrue(AskAndAnswer.getPlayer().isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(4369));

        // Still ringing at 59 seconds. One more second reaches 60, after which the player is
        // released, so getPlayer returns null, and vibration stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(AskAndAnswer.getPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(AskAndAnswer.getPlayer());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void musicVolumeComesBackWhenRingingStops() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 3, is raised to the stream maximum while ringing, and returns to
        // 3 once the 60 seconds pass.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        watchAsks();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void foregroundRequestOpensFindPhoneScreenWhichStopsRinging() {
        RxBus.get().post(new AppEnterForegroundEvent());
        watchAsks();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.normezo.watch.findphone.showdialog", started.getAction());
        assertTrue(AskAndAnswer.getPlayer().isPlaying());

        // Opening the screen with the notify action makes it finish at once and stops both ringing
        // and vibration.
        FindPhoneActivity activity = Robolectric.buildActivity(FindPhoneActivity.class,
                new Intent("com.normezo.watch.findphone.notify")).create().get();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(AskAndAnswer.getPlayer());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}

/*
 * Answers a find-my-phone request from the watch. Constructing an instance stores the context in a
 * static field, subscribes to app foreground/background events and adds a data listener on the
 * settings transporter. A SHOW_ME_WHERE_ARE_YOU item queues four messages on a main-looper handler
 * and schedules a stop-audio task a minute later. Static helpers ring at full music volume,
 * vibrate, send I_AM_HERE and show a dialog or a notification, all using the shared player,
 * context and foreground flag. All state is static, so the constructor must run before any helper
 * that reads context.
 */
package com.normezo.watch.companion.findphone;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.app.NotificationManagerCompat;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceSource;
import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.NotificationBuilder;
import com.normezo.watch.util.RxBus;

import unnamed.FindPhoneHandler;
import unnamed.StopAudioRunnable;

public class AskAndAnswer {

    /**
     * For each request, audio, vibrate and response are sent in that order, followed by a message
     * with code 3.
     */
    public static final int MSG_PHONE_RESPONSE = 0;
    public static final int MSG_PHONE_HANDLE_NOTIFY_AUDIO = 1;
    public static final int MSG_PHONE_HANDLE_NOTIFY_VIBRATE = 2;

    /**
     * Shared by playRingtone, stopAudio and setPlayer; null until the first ring or a setPlayer
     * call.
     */
    public static MediaPlayer player;
    public static Context context;
    /**
     * Written only by onAppEvent. It starts false, so until a foreground event arrives,
     * showFindPhoneUi posts a notification instead of opening the dialog.
     */
    public static boolean appInForeground;
    /** The music volume before ringing raised it, given back when the ringing stops. */
    public static int originalVolume;

    /**
     * Bound to the main looper, so the queued messages and the delayed stop task run on the main
     * thread.
     */
    public static Handler handler = new FindPhoneHandler(Looper.getMainLooper());

    public static Runnable stopAudioTask = new StopAudioRunnable();

    /**
     * Each construction overwrites the shared context and adds its own bus subscription and data
     * listener.
     */
    public AskAndAnswer(Context context) {
        AskAndAnswer.context = context;
        subscribeToEvents();
        connectTransporter();
    }

    public Transporter.DataListener dataListener = AskAndAnswer::handleShowMeWhere;

    public static void handleShowMeWhere(TransportDataItem dataItem) {
        if ("com.normezo.watch.settings.SHOW_ME_WHERE_ARE_YOU".equals(dataItem.getAction())) {
            handler.sendEmptyMessage(MSG_PHONE_HANDLE_NOTIFY_AUDIO);
            handler.sendEmptyMessage(MSG_PHONE_HANDLE_NOTIFY_VIBRATE);
            handler.sendEmptyMessage(MSG_PHONE_RESPONSE);
            handler.sendEmptyMessage(3);
            // Runs stopAudioTask 60 * 1000 = 60000 ms later, unless stopAudio removes this pending
            // run first.
            handler.postDelayed(stopAudioTask, 60 * 1000);
        }
    }

    public final void subscribeToEvents() {
        RxBus.get().toObservable().subscribe(AskAndAnswer::onAppEvent);//订阅
    }

    public static void onAppEvent(Object event) {
        if (event instanceof AppEnterForegroundEvent) {
            appInForeground = true;
        } else if (event instanceof AppEnterBackgroundEvent) {
            appInForeground = false;
        }
    }

    public final void connectTransporter() {
        Transporter transporter = Transporter.get(context, "com.normezo.watch.settings");
        // A null transporter means no service connection and no listener, so requests are never
        // received.
        if (transporter!=null) {
            transporter.connectTransportService();
            transporter.addDataListener(dataListener);
        }
    }

    public static void replyToLocate() {
        sendIAmHere();
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads the pattern as 1000 ms off, then 1000 ms on; repeat index 0 loops it from
        // the start until the vibration is cancelled.
        long[] pattern = {1000, 1000,};
        vibrator.vibrate(pattern, 0);
    }

    public static void startRinging() {
        playRingtone();
    }

    public static void stopAudio() {
        // Same id as showFindPhoneUi posts with, so the background notification is removed.
        NotificationManagerCompat.from(context).cancel(4369);

        boolean isPlaying = false;
        // isPlaying can throw IllegalStateException for a player in a bad state; that case counts
        // as not playing.
        try {
            if (player != null) {
                isPlaying = player.isPlaying();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (isPlaying) {
            // Only while playing is the pending one-minute run dropped and the task posted at
            // once, so it runs now instead of later; otherwise the scheduled run is left as is.
            handler.removeCallbacks(stopAudioTask);
            handler.post(stopAudioTask);
        }
    }

    public static void startVibration() {
        vibrate();
    }

    public static void cleanUp() {
        handler = null;
    }

    public static void showFindPhone() {
        showFindPhoneUi();
    }

    public static MediaPlayer setPlayer(MediaPlayer player) {
        AskAndAnswer.player = player;
        return player;
    }

    public static MediaPlayer getPlayer() {
        return player;
    }

    public static Context getContext() {
        return context;
    }

    public static void playRingtone() {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            // Puts a reused player back in the idle state so setDataSource can be called again; an
            // IllegalStateException from these calls is ignored.
            try {
                player.stop();
                player.reset();
            } catch (IllegalStateException ignored) {
            }
        }

        try {
            AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int targetVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            player.setLooping(true);
            player.prepare();
            player.start();
            player.setOnCompletionListener(mp -> restoreVolumeAndRelease(audioManager, originalVolume, mp));
        } catch (Exception e) {
            Log.e("FindPhone", "Ring Error!!", e);
        } catch (OutOfMemoryError e) {
            Analytics.exception(context, e);
        }
    }

    public static void sendIAmHere() {
        DataBundle dataBundle = new DataBundle();
        Transporter transporter = Transporter.get(context, "com.normezo.watch.settings");
        transporter.send("com.normezo.watch.settings.I_AM_HERE", dataBundle);
    }

    // 恢复原来的音量并释放播放器
    public static void restoreVolumeAndRelease(AudioManager audioManager, int originalVolume, MediaPlayer mp) {
        // An exception from any step is swallowed and skips the steps after it.
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            mp.stop();
            mp.release();
        } catch (Exception e) {
        }

    }

    public static void showFindPhoneUi() {
        String deviceName = DeviceSource.getDeviceName(context, DeviceManager.getManager(context).getCurrentDevice());
        // NEW_TASK lets startActivity work from a non-Activity context; with CLEAR_TASK, any
        // existing task for the target is cleared first.
        if (appInForeground) {
            Intent dialog = new Intent("com.normezo.watch.findphone.showdialog");
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(dialog);
        } else {
            Intent notify = new Intent("com.normezo.watch.findphone.notify");
            notify.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, notify, 0);
            Notification notification = NotificationBuilder.buildNotification(context,
                    context.getString(R.string.app_name),
                    context.getString(R.string.find_phone_notification_msg, deviceName),
                    R.drawable.ic_notification)
                    .setContentIntent(notifyIntent)
                    .build();

            notification.flags = notification.flags | 0x90000000;
            NotificationBuilder.notify(context, 4369, notification);
        }
    }
}

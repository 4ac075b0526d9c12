/*
 * Keeps a running byte total per channel in a private SharedPreferences file. upload and download
 * queue a counting task on the single TaskManager, then run LogChannelsRunner. The runner queues
 * the shared logging task behind it and calls execute. The constructor registers
 * DailyClearReceiver and arms a daily alarm at 23:59:59. On that alarm the receiver reports every
 * total to the listener with type -2, clears the file and re-arms itself.
 */
package com.normezo.watch.transport.httpsupport.transporter.http;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.AlarmDriver;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Bytes sent and received per channel, kept in traffic_stat.xml and cleared every day at 23:59:59. */
public class TrafficStasis {
    /**
     * The same action string addresses the alarm's intent and filters the receiver registered for
     * it.
     */
    static final String ACTION_DAILY_CLEAR = "com.normezo.watch.httpsupport.TRAFFIC_DAILY_CLEAR";

    public interface TrafficListener {
        void onTrafficExtract(String channel, long bytes, int type);
    }

    private final Context context;
    private final TaskManager taskManager = new TaskManager("TrafficStasis");
    private final Task task;
    /**
     * Null until setTrafficListener is called. While it is null, the daily clear resets the totals
     * without reporting them.
     */
    private TrafficListener trafficListener;

    public TrafficStasis(Context context) {
        // Keeps the application context, so the long-lived receiver and prefs calls don't hold a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        // One logging task is created here and queued again on every upload and download.
        task = new LogChannelsTask(this, Task.RunningStatus.WORK_THREAD);
        // setPackage limits the alarm broadcast to this app.
        Intent daily = new Intent(ACTION_DAILY_CLEAR).setPackage(this.context.getPackageName());
        // Each TrafficStasis registers its own receiver and alarm. HttpTransporter creates one per
        // transporter.
        this.context.registerReceiver(new DailyClearReceiver(this), new IntentFilter(ACTION_DAILY_CLEAR));
        AlarmDriver.inject(this.context, AlarmManager.RTC_WAKEUP, 23, 59, 59, 24 * 3600 * 1000, daily, 0);
    }

    public void setTrafficListener(TrafficListener listener) {
        trafficListener = listener;
    }

    public void upload(String channel, long bytes) {
        // The count task and then the log task go to the same manager, so the log follows the
        // count in the queue.
        taskManager.next(new UploadCountTask(this, Task.RunningStatus.WORK_THREAD, channel, bytes));
        new LogChannelsRunner(this).run();
    }

    public void download(String channel, long bytes) {
        taskManager.next(new DownloadCountTask(this, Task.RunningStatus.WORK_THREAD, channel, bytes));
        new LogChannelsRunner(this).run();
    }

    public void logAllChannels() {
        // Each value is cast to Long. The file holds only longs from the count tasks; any other
        // type would throw ClassCastException.
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            SolidLogger.getInstance().with2("Traffic", "Channel [" + e.getKey() + "] : " + format((Long) e.getValue()));
        }
    }

    public void resetAll() {
        // commit clears every channel synchronously.
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
    }

    /**
     * Examples: 512 gives "512 B", 1536 gives "1.50 KB" and 3,145,728 gives "3.00 MB". Locale.US
     * keeps a dot as the decimal sign.
     */
    public static String format(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.2f KB", bytes / 1024f);
        return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024f));
    }

    /**
     * Static accessors let the static nested classes reach the private fields.
     */
    public static Context getContext(TrafficStasis ts) {
        return ts.context;
    }

    public static TrafficListener getTrafficListener(TrafficStasis ts) {
        return ts.trafficListener;
    }

    public static TaskManager getTaskManager(TrafficStasis ts) {
        return ts.taskManager;
    }

    public static Task getTask(TrafficStasis ts) {
        return ts.task;
    }

    /**
     * Task that adds an upload amount to the channel's running total in traffic_stat.xml.
     */
    public static class UploadCountTask extends Task {
        public final TrafficStasis stasis;
        public final long amount;
        public final String channel;

        public UploadCountTask(TrafficStasis stasis, Task.RunningStatus status, String channel, long amount) {
            super(status);
            this.stasis = stasis;
            this.channel = channel;
            this.amount = amount;
        }

        @Override
        public TaskOperation onExecute(TaskOperation taskOperation) {
            // The same file that prefs() opens.
            SharedPreferences prefs = TrafficStasis.getContext(stasis).getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
            // -1 marks a missing key, so a stored value of exactly -1 is also treated as absent.
            long oldCount = prefs.getLong(channel, -1L);
            if (oldCount == -1) {
                // The first write for a channel stores the amount as is. After that, 1,000 plus 500
                // stores 1,500.
                prefs.edit().putLong(channel, amount).commit();
            } else {
                prefs.edit().putLong(channel, oldCount + amount).commit();
            }
            SolidLogger.getInstance().with2("Traffic", ">>> upload Channel [" + channel + "] will increase from : " + TrafficStasis.format(oldCount) + " to : " + TrafficStasis.format(oldCount + amount) +" by: " + TrafficStasis.format(amount));
            // The task returns no follow-up operation.
            return null;
        }
    }

    /**
     * Same as UploadCountTask, but for downloads. Both tasks use the channel name as the key, so they
     * add to one shared total per channel.
     */
    public static class DownloadCountTask extends Task {
        public final TrafficStasis stasis;
        public final long amount;
        public final String channel;

        public DownloadCountTask(TrafficStasis stasis, Task.RunningStatus status, String channel, long amount) {
            super(status);
            this.stasis = stasis;
            this.channel = channel;
            this.amount = amount;
        }

        @Override
        public TaskOperation onExecute(TaskOperation taskOperation) {
            SharedPreferences prefs = TrafficStasis.getContext(stasis).getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
            // -1 means no entry yet, and a stored -1 counts as no entry.
            long oldCount = prefs.getLong(channel, -1L);
            if (oldCount == -1) {
                // commit writes synchronously on the task's thread.
                prefs.edit().putLong(channel, amount).commit();
            } else {
                prefs.edit().putLong(channel, oldCount + amount).commit();
            }
            SolidLogger.getInstance().with2("Traffic", "<<< download Channel [" + channel + "] will increase from : " + TrafficStasis.format(oldCount) + " to : " + TrafficStasis.format(oldCount + amount) + " by: " + TrafficStasis.format(amount));
            return null;
        }
    }

    /**
     * Task that runs stasis.logAllChannels on the task manager and returns no follow-up.
     */
    public static class LogChannelsTask extends Task {
        public final TrafficStasis stasis;

        public LogChannelsTask(TrafficStasis stasis, Task.RunningStatus status) {
            super(status);
            this.stasis = stasis;
        }

        @Override
        public TaskOperation onExecute(TaskOperation taskOperation) {
            stasis.logAllChannels();
            return null;
        }
    }

    /**
     * Runnable that queues the stasis task on its task manager and executes it.
     */
    public static class LogChannelsRunner implements Runnable {
        public final TrafficStasis stasis;

        public LogChannelsRunner(TrafficStasis stasis) {
            this.stasis = stasis;
        }

        @Override
        public void run() {
            // The one shared LogChannelsTask is queued behind whatever count task was just added.
            TrafficStasis.getTaskManager(stasis).next(TrafficStasis.getTask(stasis)).execute();
        }
    }

    /**
     * Receives the daily alarm. It reports all totals when a listener is set, then clears them and
     * arms the next alarm.
     */
    public static class DailyClearReceiver extends BroadcastReceiver {
        public final TrafficStasis stasis;

        public DailyClearReceiver(TrafficStasis stasis) {
            this.stasis = stasis;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TrafficStasis.getTrafficListener(stasis) != null) {
                SolidLogger.getInstance().with2("Traffic", "=======ClEAR--FOR--TIMING---======");
                // Values are read with getLong. UploadCountTask and DownloadCountTask write only longs to this file.
                SharedPreferences prefs = TrafficStasis.getContext(stasis).getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
                Set<String> strings = prefs.getAll().keySet();
                for (String key : strings) {
                    // Each channel's total is reported with type -2. The -1 fallback applies only
                    // to a key that vanished after getAll.
                    TrafficStasis.getTrafficListener(stasis).onTrafficExtract(key, prefs.getLong(key, -1), -2);
                }
            }
            // Runs after the report loop, and runs whether or not a listener is set.
            stasis.resetAll();
            // 24 * 3600 * 1000 = 86,400,000, the milliseconds in one day.
            AlarmDriver.inject(context, AlarmManager.RTC_WAKEUP, 23, 59, 59, 24 * 3600 * 1000, intent, 0);
        }
    }
}

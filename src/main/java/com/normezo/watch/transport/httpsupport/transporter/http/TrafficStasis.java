package com.normezo.watch.transport.httpsupport.transporter.http;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;

import com.normezo.watch.transport.httpsupport.AlarmDriver;

import java.util.Locale;
import java.util.Map;

/** Bytes sent and received per channel, kept in traffic_stat.xml and cleared every day at 23:59:59. */
public class TrafficStasis {
    static final String ACTION_DAILY_CLEAR = "com.normezo.watch.httpsupport.TRAFFIC_DAILY_CLEAR";

    public interface TrafficListener {
        void onTrafficExtract(String channel, long bytes, int type);
    }

    private final Context context;
    private final TaskManager taskManager = new TaskManager("TrafficStasis");
    private final Task task;
    private TrafficListener trafficListener;

    public TrafficStasis(Context context) {
        this.context = context.getApplicationContext();
        task = new TrafficStasis$8(this, Task.RunningStatus.WORK_THREAD);
        Intent daily = new Intent(ACTION_DAILY_CLEAR).setPackage(this.context.getPackageName());
        this.context.registerReceiver(new TrafficStasis$10(this), new IntentFilter(ACTION_DAILY_CLEAR));
        AlarmDriver.inject(this.context, AlarmManager.RTC_WAKEUP, 23, 59, 59, 24 * 3600 * 1000, daily, 0);
    }

    public void setTrafficListener(TrafficListener listener) {
        trafficListener = listener;
    }

    public void upload(String channel, long bytes) {
        taskManager.next(new TrafficStasis$6(this, Task.RunningStatus.WORK_THREAD, channel, bytes));
        new TrafficStasis$9(this).run();
    }

    public void download(String channel, long bytes) {
        taskManager.next(new TrafficStasis$7(this, Task.RunningStatus.WORK_THREAD, channel, bytes));
        new TrafficStasis$9(this).run();
    }

    public void logAllChannels() {
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            SolidLogger.getInstance().with2("Traffic", "Channel [" + e.getKey() + "] : " + format((Long) e.getValue()));
        }
    }

    public void resetAll() {
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
    }

    public static String format(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.2f KB", bytes / 1024f);
        return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024f));
    }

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
}

package com.normezo.watch.transport.httpsupport.transporter.http;

import android.content.Context;
import android.content.SharedPreferences;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

/**
 * Same as TrafficStasis$6, but for downloads. Both tasks use the channel name as the key, so they
 * add to one shared total per channel.
 */
public class TrafficStasis$7 extends Task {
    public final TrafficStasis stasis;
    public final long amount;
    public final String channel;

    /**
     * The fourth argument, named chnl, is the amount; the third, str, is the channel.
     */
    public TrafficStasis$7(TrafficStasis trafficSTasis, Task.RunningStatus runnigStatus, String str, long chnl) {
        super(runnigStatus);
        stasis = trafficSTasis;
        channel = str;
        amount = chnl;
    }

    @Override
    public TaskOperation onExecute(TaskOperation taskOperation) {
        SharedPreferences spfs = TrafficStasis.getContext(stasis).getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
        // -1 means no entry yet, and a stored -1 counts as no entry.
        long odlcnt = spfs.getLong(channel, -1L);
        if (odlcnt == -1) {
            // commit writes synchronously on the task's thread.
            spfs.edit().putLong(channel, amount).commit();
        } else {
            spfs.edit().putLong(channel, odlcnt + amount).commit();
        }
        SolidLogger.getInstance().with2("Traffic", "<<< download Channel [" + channel + "] will increase from : " + TrafficStasis.format(odlcnt) + " to : " + TrafficStasis.format(odlcnt + amount) + " by: " + TrafficStasis.format(amount));
        return null;
    }
}

package com.normezo.watch.transport.httpsupport.transporter.http;

import android.content.Context;
import android.content.SharedPreferences;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

/**
 * Task that adds an upload amount to the channel's running total in traffic_stat.xml.
 */
public class TrafficStasis$6 extends Task {
    public final TrafficStasis stasis;
    public final long amount;
    public final String channel;

    public TrafficStasis$6(TrafficStasis trafficSTasis, Task.RunningStatus runnigStatus, String chnl, long aumnt) {
        super(runnigStatus);
        stasis = trafficSTasis;
        channel = chnl;
        amount = aumnt;
    }

    @Override
    public TaskOperation onExecute(TaskOperation taskOperation) {
        SharedPreferences spfs = TrafficStasis.getContext(stasis).getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
        // -1 marks a missing key, so a stored value of exactly -1 is also treated as absent.
        long odlcnt = spfs.getLong(channel, -1L);
        if (odlcnt == -1) {
            // The first write for a channel stores the amount as is. After that, 1,000 plus 500
            // stores 1,500.
            spfs.edit().putLong(channel, amount).commit();
        } else {
            spfs.edit().putLong(channel, odlcnt + amount).commit();
        }
        SolidLogger.getInstance().with2("Traffic", ">>> upload Channel [" + channel + "] will increase from : " + TrafficStasis.format(odlcnt) + " to : " + TrafficStasis.format(odlcnt + amount) +" by: " + TrafficStasis.format(amount));
        // The task returns no follow-up operation.
        return null;
    }
}

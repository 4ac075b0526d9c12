package com.normezo.watch.transport.httpsupport.StageFright;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Task that passes the collected map, the context and the home work to HolyBaby. It then reports
 * state 2 to the monitor and empties the map.
 */
public class Serializer$5 extends Task
{
    public final ProcessStateMonitor monitor;
    public final ConcurrentHashMap map;
    public final Serializer serializer;

    public Serializer$5(Serializer paramSerializer, Task.RunningStatus paramRunningStatus, ProcessStateMonitor paramProcessStateMonitor, ConcurrentHashMap paramConcurrentHashMap)
    {
        super(paramRunningStatus);
        this.serializer = paramSerializer;
        this.monitor = paramProcessStateMonitor;
        this.map = paramConcurrentHashMap;
    }

    public TaskOperation onExecute(TaskOperation paramTaskOperation)
    {
        HashSet localHashSet = HolyBaby.zygoteAddAndFillHomeWorkAndKickToFly(Serializer.getContext(this.serializer), this.monitor, this.map, Serializer.getHomeWork());
        if ((localHashSet != null) && (!localHashSet.isEmpty()));
        this.monitor.onUpdateAssist2CloudState((byte)2);
        // The map is cleared after the hand-off, so the next round starts from an empty map.
        this.map.clear();
        return null;
    }
}

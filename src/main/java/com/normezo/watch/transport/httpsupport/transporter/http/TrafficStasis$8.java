package com.normezo.watch.transport.httpsupport.transporter.http;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

/**
 * Task that runs stasis.logAllChannels on the task manager and returns no follow-up.
 */
public class TrafficStasis$8 extends Task {
    public final TrafficStasis stasis;

    public TrafficStasis$8(TrafficStasis trafficSTasis, Task.RunningStatus runnigStatus) {
        super(runnigStatus);
        stasis = trafficSTasis;
    }

    @Override
    public TaskOperation onExecute(TaskOperation taskOperation) {
        stasis.logAllChannels();
        return null;
    }
}

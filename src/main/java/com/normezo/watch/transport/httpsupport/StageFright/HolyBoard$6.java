package com.normezo.watch.transport.httpsupport.StageFright;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

public class HolyBoard$6 extends Task {
    public final ProcessStateMonitor monitor;
    public final HolyBoard board;

    public HolyBoard$6(HolyBoard board, Task.RunningStatus p0, ProcessStateMonitor monitor) {
        super(p0);
        this.board = board;
        this.monitor = monitor;
    }

    /**
     * Notifies with 0 only when every holy item is finished; otherwise it does nothing and leaves
     * a later run to notify.
     */
    @Override
    public TaskOperation onExecute(TaskOperation p) {
        if (monitor.isAllHolyFinished()) { // 有资格发动通知了
            monitor.onFinish(monitor.targetWho(), 0);
        }
        return null;
    }
}

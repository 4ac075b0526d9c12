/*
 * Task that hands one item, fixed at construction, to the companion's sendDataToServer when it
 * runs.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.model.DataItem;

/** 发送到服务器的任务*/
class SendToServerTask extends Task {
    private final DataItem item;
    private final WearHttpCompanion companion;

    SendToServerTask(WearHttpCompanion companion, RunningStatus type, DataItem item){
        super(type);
        this.companion = companion;
        this.item = item;
    }

    @Override
    public TaskOperation onExecute(TaskOperation preTaskOperation) {
        // Any state or flag changes are left to the companion; this task makes none.
        companion.sendDataToServer(item);
        return null;
    }
}

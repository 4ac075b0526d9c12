/*
 * Task that forwards one item to the app through the companion. An item with a null or empty
 * action is logged as a warning and still sent.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;

/** 发送到app的任务
 * */
class SendToAppTask extends Task {
    /**
     * Fixed at construction, so each task instance sends exactly this one item.
     */
    private final DataItem item;
    private final WearHttpCompanion companion;

    SendToAppTask(WearHttpCompanion companion, RunningStatus type, DataItem item){
        super(type);
        this.companion = companion;
        this.item = item;
    }

    /**
     * The format check never blocks delivery; sendToApp runs in both cases.
     */
    private void sendDataToApp(){
        // check the format
        if(TextUtils.isEmpty(item.getAction())){
            if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "sendDataToApp WARNNING: NO ACTION FOUND FOR: " + item.toShortString());
            SolidLogger.getInstance().with("WH-ASSIST", "sendDataToApp WARNNING: NO ACTION FOUND FOR: " + item.toShortString());
        }
        WearHttpCompanion.sendToApp(companion, item);
    }

    @Override
    public TaskOperation onExecute(TaskOperation preTaskOperation) {
        sendDataToApp();
        return  null;
    }
}

/*
 * Sends cached server results back toward the app in one batch. It queries the companion's cacher
 * with query(3, 0), then sets each item's state to 0 and adds flag 4. It asks the companion for a
 * send task per item and queues each non-null task on the send chain. The chain is then executed
 * once.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.List;

/** 服务器返回结果任务
 * */
class ServerReturnTask extends Task{
    private final WearHttpCompanion companion;

    ServerReturnTask(WearHttpCompanion companion, RunningStatus type){
        super(type);
        this.companion = companion;
    }

    @Override
    public TaskOperation onExecute(TaskOperation preTaskOperation) {
        // 查询需要返回给手帮（转发http结果）
        // 服务器返回结果
        List<DataItem> needbackItems = WearHttpCompanion.getCacher(companion).query(3, 0);
        if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "------> 尝试处理缓存在“手助”的 \"SERVER返回结果\" 有 ==> [ " + (needbackItems == null ? 0 : needbackItems.size()) + " ] 个SERVER 返回结果需要回传....");
        SolidLogger.getInstance().with("WH-ASSIST", "------> 尝试处理缓存在“手助”的 \"SERVER返回结果\" 有 ==> [ " + (needbackItems == null ? 0 : needbackItems.size()) + " ] 个SERVER 返回结果需要回传....");
        // With a null result nothing is queued and the send chain is not executed.
        if(needbackItems == null) return null;
        for(DataItem di : needbackItems){
            if(di == null) continue;
            di.setState(0);
            // Flag 4 marks the item as cached, which the deletion check in SendBackTask looks for.
            di.addFlags(4);
            Task next = companion.sendDataToApp(di);
            if(next != null){
                try {
                    // An exception while queuing one task is ignored, so the remaining items are
                    // still queued.
                    WearHttpCompanion.getSendChain(companion).next(next);
                } catch(Exception e){

                }
            }
        }
        // Executes once after the loop, even when no task was queued.
        WearHttpCompanion.getSendChain(companion).execute();
        return null;
    }
}

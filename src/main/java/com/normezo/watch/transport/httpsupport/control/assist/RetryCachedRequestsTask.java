/*
 * Resends cached requests to the server from a task. The companion's shared processing flag keeps
 * a run from starting while another holds it. The task reads the items returned by query(4) from
 * the companion's cacher and sets each one's state to 5. It then adds flag 4 and passes the item
 * to the companion's sendDataToServer, and clears the flag again on both exits.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.List;

/** 尝试重写发送过去与手表交互需要重试的HTTP Request*/
class RetryCachedRequestsTask extends Task {
    private final WearHttpCompanion companion;

    RetryCachedRequestsTask(WearHttpCompanion companion, RunningStatus type){
        super(type);
        this.companion = companion;
    }

    @Override
    public TaskOperation onExecute(TaskOperation preTaskOperation) {
        // only one can use this method now
        if(WearHttpCompanion.getProcessingFlag(companion).get()) return null;
        WearHttpCompanion.getProcessingFlag(companion).set(true);
        // 查询需要再次发送到服务器上的数据
        List<DataItem> retryDatas = WearHttpCompanion.getCacher(companion).query(4);
        if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "------> 尝试处理缓存在“手助”的请求 有 ==> [ " + (retryDatas == null ? 0 : retryDatas.size()) + " ] 个请求需要重新发起....");
        SolidLogger.getInstance().with("WH-ASSIST", "------> 尝试处理缓存在“手助”的请求 有 ==> [ " + (retryDatas == null ? 0 : retryDatas.size()) + " ] 个请求需要重新发起....");
        // Clearing the flag here keeps a null query result from blocking every later run.
        if(retryDatas == null){
            WearHttpCompanion.getProcessingFlag(companion).set(false);
            return null;
        }
        for(DataItem di : retryDatas){
            if(di == null) continue;
            // clear the state for it will be change when send to it to server
            di.setState(5);
            // Flag 4 marks the item as cached, which is the flag SendBackTask checks before
            // deleting the row.
            di.addFlags(4);
            // 发送到服务器
            companion.sendDataToServer(di);
        }
        WearHttpCompanion.getProcessingFlag(companion).set(false);
        return null;
    }
}

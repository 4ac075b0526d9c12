/*
 * Delivers a server result for one item back toward the app. When the item carries flag 4, it is
 * first deleted from the cacher by identifier and the companion is asked to process the remaining
 * cached requests. The item is then sent to the app through the companion, unless it carries flag
 * 128, in which case only its outcome is logged.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;

/**返回信使服务的任务*/
class SendBackTask extends Task{
    private final DataItem item;
    private final WearHttpCompanion companion;

    SendBackTask(WearHttpCompanion companion, RunningStatus type, DataItem item){
        super(type);
        this.companion = companion;
        this.item = item;
    }

    @Override
    public TaskOperation onExecute(TaskOperation preTaskOperation) {
        item.hasFlag(512);
        // 只有此条Item是被缓存的，才会进行删除
        if(item.hasFlag(4)){
            if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "===> 将从数据库删除: " + item.toShortString());
            SolidLogger.getInstance().with("WH-ASSIST", "===> 将从数据库删除: " + item.toShortString());
            // A DataCacher is obtained from the application context; the delete result is only
            // logged and does not stop the retry below.
            boolean result = DataCacher.getInstance(WearHttpCompanion.getContext(companion).getApplicationContext()).delete(item.getIdentifier());
            if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "===> 删除结果: " + item.getIdentifier() + " : " + result);
            SolidLogger.getInstance().with("WH-ASSIST", "===> 删除结果: " + item.getIdentifier() + " : " + result);
            if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "===> LOOK SIDE OR NET <=====");
            SolidLogger.getInstance().with("WH-ASSIST", "===> LOOK SIDE OR NET <=====");
            // Triggered only for cached items, and only after their row has been deleted.
            companion.tryProcessCachedRequestWhileNetWorkAvalible();
        }
        if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "now  TRY  send back to client, will to wear service " + item.toShortString());
        SolidLogger.getInstance().with("WH-ASSIST", "Now TRY send back to client, will to wear service " + item.toShortString());
        // if is one shot， do not send to client
        if(item.hasFlag(128)){
            // The log treats codes 200 through 299 as success; code 204 prints true and code 404
            // prints false.
            if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "IS ONE SHOT REQ : " + item.toShortString() + " , 结果： " + (200 <= item.getCode() && item.getCode() <= 299) + " , code: " + item.getCode());
            SolidLogger.getInstance().with("WH-ASSIST", "IS ONE SHOT REQ : " + item.toShortString() + " , 结果：" + (200 <= item.getCode() && item.getCode() <= 299) + " , code: " + item.getCode());
        }else {
            // Items without flag 128 are sent to the app whatever their code.
            WearHttpCompanion.sendToApp(companion, item);
        }
        return null;
    }
}

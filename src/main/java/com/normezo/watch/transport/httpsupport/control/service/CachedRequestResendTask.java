/*
 * Resends every request returned by the manager cacher's query(1, 0) to the assistant, marking
 * each item state 5 first. In BLE mode a send happens only while the system setting "free_num" is
 * above 0.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import android.provider.Settings;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

import java.util.Iterator;
import java.util.List;

public class CachedRequestResendTask
  extends Task {

  public final HttpTransportManager manager;

  public CachedRequestResendTask(HttpTransportManager manager,
      Task.RunningStatus status) {
    super(status);
    this.manager = manager;
  }

  public TaskOperation onExecute(TaskOperation operation) {
    // The list is read once, so items cached after this query wait for the next run.
    List list = manager.mDataCacher.query(1, 0);
    if (GlobalDefine.DEBUG_SERVER) {
      int size;
      if (list == null) {
        size = 0;
      } else {
        size = list.size();
      }
      Log.i("WH-SRV", "尝试处理缓存在service的请求 有 ==> [ " + size + " ] 个请求需要重新发起....");
    }
    int size;
    if (list == null) {
      size = 0;
    } else {
      size = list.size();
    }
    SolidLogger.getInstance().with("WH-SRV", "尝试处理缓存在service的请求 有 ==> [ " + size + " ] 个请求需要重新发起....");
    DataItem dataItem;
    // A null list ends the task after a count of 0 has been logged.
    if (list == null) {
      return null;
    }

    for (Iterator iterator = list.iterator() ; iterator.hasNext() ; ) {
      dataItem = (DataItem) iterator.next();
      if (dataItem == null) {
        continue;
      }

      // State 5 is set on every non-null item, including those the BLE check below does not send.
      dataItem.setState(5);
      if (BltTransporter.IS_BLE) {

        // A missing "free_num" setting reads as 0, so in BLE mode nothing is sent until it is set
        // above 0.
        int value = Settings.System.getInt(manager.mContext.getContentResolver(), "free_num", 0);

        if (value > 0) {
          manager.sendDataItemToAssist(dataItem, true);
        }
      } else {
        manager.sendDataItemToAssist(dataItem, true);
      }

    }

    return null;
  }
}

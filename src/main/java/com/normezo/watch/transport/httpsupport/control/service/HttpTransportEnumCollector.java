/*
 * Service-side EnumCollector that routes internal commands between the assistant, over
 * mBltTranser, and client apps, through mExchangeeForClient. dataLocal2Upper debounces reports per
 * item identifier: each call restarts a 3280 ms timer on HttpTransportManager.sHandler. When the
 * timer fires, reportItem attaches the matching cached items and sends the item upward. Custom
 * commands are dispatched by action name, either down to all clients, up to the assistant, or to a
 * typed upload on the manager.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HttpTransportEnumCollector
  extends EnumCollector {

  /**
   * One runnable per identifier; its entry is removed when its report task runs, so a later call
   * starts a new one.
   */
  public ConcurrentHashMap<String, DelayedRemoveRunnable> pendingItems
      = new ConcurrentHashMap<>();
  public final HttpTransportManager manager;

  public HttpTransportEnumCollector(HttpTransportManager manager) {
    this.manager = manager;
  }

  /**
   * The listener may be null; the result code from dataOut is passed on unchanged.
   */
  public final void sendWithCallback(DataItem item, final OnReportResultListener listener) {
    if (manager.mBltTranser == null && item != null) {
      return;
    }
    manager.mBltTranser.dataOut(item, new BltTransporter.IResultReceiver() {

      @Override
      public void onResult(int result) {
        if (listener != null) {
          listener.onReportResult(result);
        }
      }
    });
  }

  public final void reportItem(DataItem item) {
    DataCacher cacher = DataCacher.getInstance(manager.mContext);
    ReportListInfo reportListInfo = new ReportListInfo(GlobalDefine.CURR_REPORT_LIST_VER);
    List<DataItem> cachedItems = cacher.query(1, 0);
    // 目标为"*"或旧版本时附加全部缓存项，否则只附加目标包名和动作匹配的项
    if (cachedItems != null) {
      // Index 0 of trackTargetPackageAndAction is compared with each cached item's owner.
      String targetClient = item.trackTargetPackageAndAction()[0];
      HashSet<String> targetActions = item.trackTargetActionSet();
      for (DataItem dataItem : cachedItems) {
        if (TextUtils.equals("*", targetClient) || GlobalDefine.CURR_REPORT_LIST_VER == 0) {
          reportListInfo.addItem(1, dataItem);
        } else if (TextUtils.equals(targetClient, dataItem.getOwner())
            && (targetActions.contains(dataItem.getAction()) || targetActions.contains("*"))) {
          reportListInfo.addItem(1, dataItem);
        }
      }
    }
    // The owner becomes this service's package and "keyf" is set to "1"; no listener is given, so
    // the send result is ignored.
    item.setOwner(manager.mContext.getPackageName());
    item.addExtraPair("report-list", reportListInfo.flatten());
    item.addExtraPair("keyf", "1");
    sendWithCallback(item, null);
  }

  /**
   * 同一id的条目延时后统一上报
   *
   * @param item DataItem
   */
  @Override
  public void dataLocal2Upper(DataItem item) {

    // 创建 RUNNABLE
    String id = item.getIdentifier();
    DelayedRemoveRunnable runnable = this.pendingItems
        .get(id);
    // Example: two calls for id A within 3280 ms reuse one runnable, and the second call removes
    // and reposts it, so a single report goes out 3280 ms after the last call and carries the
    // first call's item.
    if (runnable == null) {
      runnable = new DelayedRemoveRunnable(item);
      this.pendingItems.put(id, runnable);
    }
    HttpTransportManager.sHandler.removeCallbacks(runnable);
    HttpTransportManager.sHandler.postDelayed(runnable, 3280L);
  }


  @Override
  public void dataFromUpper(DataItem item) {
    // With report-list version 1, a sync-internal-for-assist command for all packages runs through
    // this collector before the base handling.
    if (GlobalDefine.CURR_REPORT_LIST_VER == 1) {
      DataItem t = GlobalDataSyncKicker.getInstance()
          .genInternalSyncAction("*", "sync-internal-for-assist");
      addActionAndExecute(t);// dataFromUpper---:CURR_REPORT_LIST_VER == 1
    }
    super.dataFromUpper(item);
  }

  /**
   * 向所有client分发
   *
   * @param item DataItem
   */
  @Override
  public void data2Lower(DataItem item, final OnReportResultListener listener) {
    // With no client, the item is dropped and the listener is never called.
    if (!manager.mExchangeeForClient.hasClient()) {

      if (GlobalDefine.DEBUG_SERVER) {
        Log.i("WH-SRV", "没有client ---> " + item.getOwner() + " , " + item.getAction());
      }
      SolidLogger.getInstance().with("WH-SRV", "没有client ---> " + item.getOwner() + " , " + item.getAction());
      return;
    }

    boolean dispatchSucceed = manager.mExchangeeForClient
        .dispatchToAllClient(item);
    // The listener gets 0 when dispatchToAllClient returned true, otherwise -1.
    if (listener != null) {
      int result = -1;
      if (dispatchSucceed) {
        result = 0;
      }
      listener.onReportResult(result);
    }
  }

  /**
   * 向上传输
   *
   * @param item DataItem
   */
  @Override
  public void data2Upper(DataItem item, final OnReportResultListener listener) {

    if (manager.mBltTranser == null && item != null) {
      return;
    }

    // Items owned by this service's own package are not sent, and their listener is not called.
    if (manager.mContext != null && TextUtils
        .equals(item.getOwner(), manager.mContext.getPackageName())) {

      if (GlobalDefine.DEBUG_SERVER) {
        Log.i("WH-SRV", "自己不再这里上传: " + item.getOwner() + " , id: " + item.getIdentifier());
      }
    } else {
      manager.mBltTranser.dataOut(item, new BltTransporter.IResultReceiver() {

        @Override
        public void onResult(int result) {
          if (listener != null) {
            listener.onReportResult(result);
          }
        }
      });
    }
  }

  @Override
  public void onCustomCommand(DataItem action) {
    String act = action.getAction();
    // Sync commands save the assistant's sync support and then go down; tell commands and token
    // queries go up; trigger-report requests start a typed upload with a fixed text in place of a
    // null target; token arrivals go down; any other action is ignored.
    if (TextUtils.equals(act, "sync-internal-for-assist")) {
      if (!TextUtils.isEmpty(action.getExtraValByKey("new-sync"))) {
        Log.i("WH-SERIAL_MODE", "---xx----------感觉对方是个“新的”助手");
        GlobalDefine.saveSyncSupport(true);
      } else {
        Log.i("WH-SERIAL_MODE", "---xx----------感觉对方是个“旧的”助手");
        GlobalDefine.saveSyncSupport(false);
      }
      this.data2Lower(action, null);
    } else if (TextUtils.equals(act, "tell-internal-for-assist")) {
      this.data2Upper(action, null);
    } else if (TextUtils.equals(act, "_client_trigger_report")) {
      String[] targets = action.trackTargetPackageAndAction();
      String pkg = targets[0] == null ? "没有target" : targets[0];
      String targetAction = targets[1] == null ? "没有target" : targets[1];
      manager.triggerOnceReportTypedUploadCache(pkg, targetAction);
    } else if (TextUtils.equals(act, "_query_token")) {
      this.data2Upper(action, null);
    } else if (TextUtils.equals(act, "_arrival_token")) {
      this.data2Lower(action, null);
    }

  }

  /**
   * 省电情况的处理
   *
   * @param event DataItem
   */
  @Override
  public void triggerPoorEnergy(DataItem event) {
    // Cached requests are retried before the event reaches the clients.
    manager.tryProcessCachedRequestWhilePhoneAvalible(manager.mContext);
    manager.mExchangeeForClient.dispatchToAllClient(event);
  }

  public class DelayedRemoveRunnable implements Runnable {

    public DataItem item;

    public DelayedRemoveRunnable(DataItem item) {
      this.item = item;
    }

    @Override
    public void run() {
      // The report runs as a task on the manager's chain, not inside the handler callback; the
      // entry is removed first, so a new call for the same id starts a fresh timer.
      Task t = new Task(Task.RunningStatus.WORK_THREAD) {
        @Override
        public TaskOperation onExecute(TaskOperation upper) {
          pendingItems.remove(DelayedRemoveRunnable.this.item.getIdentifier());
          reportItem(DelayedRemoveRunnable.this.item);
          return null;
        }
      };
      manager.mData2AssistOverBltTaskManager.next(t).execute();
      if (item == null) {
      }
    }
  }
}

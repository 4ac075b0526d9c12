/*
 * Receives data strings from client apps on the service side and routes them. While
 * SyncNodeSwitcher refuses mayGo(0), every item is cached with STATE_CACHED_FOR_WIFI_CONNECTED.
 * Otherwise internal actions go to the manager's EnumCollector. All other items may be filled from
 * a file, are cached with state 1 and are sent to the assistant on the manager's task chain. An
 * item whose "test" extra is "1" is cached but not sent.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.SyncNodeSwitcher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.transporter.server.DuplexDataExchangeService;

public class ClientExchangee
  extends DuplexDataExchangeService.Exchangee {

  public final HttpTransportManager manager;

  public ClientExchangee(HttpTransportManager manager, Context context) {
    super(context);
    this.manager = manager;
  }

  @Override
  public void query(String bizId) {
  }

  @Override
  public void onDataFromClient(String s) {
    if (GlobalDefine.DEBUG_SERVER) {
      Log.i("WH-SRV", "\n这次请求的数据是onDataFromClient ---> " + s + " \n=========\n");
    }
    SolidLogger.getInstance().with("WH-SRV", "\n这次请求的数据是onDataFromClient ---> " + s + " \n=========\n");
    if (GlobalDefine.DEBUG_SERVER) {
      String data = s;
      try {
        // The unzipped form is built only for the debug log; if unzipping throws, the raw string
        // is logged instead.
        data = DataUtils.drillUnzipData(DataItem.from(s));
      } catch (Exception e) {
        e.printStackTrace();
      }
      Log.i("WH-SRV", "数据 ==> Data 区域: " + data);
    }

    DataItem item = DataItem.from(s);
    SyncNodeSwitcher switcher = SyncNodeSwitcher.self();
    // This check comes before the internal/external split, so internal commands are cached too
    // while it refuses.
    if (!switcher.mayGo(0)) {
      SolidLogger.getInstance().with("WH-SRV", "##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : " + item.toShortString());
      if (GlobalDefine.DEBUG_SERVER) {
        Log.w("WH-SRV", "##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : " + item.toShortString());
      }
      item.setState(HttpTransportManager.STATE_CACHED_FOR_WIFI_CONNECTED);
      DataCacher.getInstance(manager.mContext).save(item);
    } else {
      if (Command.isInternal(item.getAction())) {
        if (GlobalDefine.DEBUG_SERIAL_MODE) {
          Log.i("WH-SERIAL_MODE", "onDataFromClient --> " + item.getAction());
        }
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "onDataFromClient --> " + item.getAction());
        manager.mEnumCollector.addActionAndExecute(item);
      } else {
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "NEW Send To Assist === > " + item.toShortString() + " ， 助手支持串行情况：" + GlobalDefine.supportNewSync());
        SolidLogger.getInstance().with("WH-SRV", "数据 ==> Data 区域: " + DataUtils.drillUnzipData(DataItem.from(s)));
        // A non-empty "d-path" extra is passed, together with the item, to fillDataByFile before
        // the item is cached.
        if (!TextUtils.isEmpty(item.getExtraValByKey("d-path"))) {
          String extraValByKey = item.getExtraValByKey("d-path");

          if (GlobalDefine.DEBUG_LD) {
            SolidLogger.getInstance().with("WH-LD", "@@@@  需要填充 data : " + item.getIdentifier() + " <> " + extraValByKey);

          }
          if (GlobalDefine.DEBUG_LD) {

            Log.i("WH-LD", "@@@@@  需要填充 data : " + item.getIdentifier() + " <> " + extraValByKey);
          }

          manager.fillDataByFile(extraValByKey, item);

        }

        // The item is saved with state 1 before any send is tried, so it is in the cache even when
        // no send follows.
        item.setState(1);
        DataCacher.getInstance(manager.mContext).save(item);
        if (TextUtils.equals(item.getExtraValByKey("test"), "1")) {
          if (GlobalDefine.DEBUG_LD) {
            Log.i("WH-LD", "@@@@@  收到测试数据 ： " + item.toShortString() + " 只缓存！");
          }
          return;
        }
        // Only items that were not test items reach this send.
        sendAsync(item, true);
      }
    }
  }

  /**
   * Queues the send on mData2AssistOverBltTaskManager, the same chain that
   * HttpTransportEnumCollector uses for its delayed reports.
   */
  public void sendAsync(final DataItem item, final boolean needLooksideDB) {
    Task t = new Task(Task.RunningStatus.WORK_THREAD) {
      @Override
      public TaskOperation onExecute(TaskOperation upper) {
        manager.sendDataItemToAssist(item, needLooksideDB);
        return null;
      }
    };
    manager.mData2AssistOverBltTaskManager.next(t).execute();
  }

}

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
      StringBuilder builder = new StringBuilder();
      builder.append("\n这次请求的数据是onDataFromClient ---> ");
      builder.append(s);
      builder.append(" \n=========\n");
      Log.i("WH-SRV", builder.toString());
    }
    SolidLogger instance = SolidLogger.getInstance();
    StringBuilder builder = new StringBuilder();
    builder.append("\n这次请求的数据是onDataFromClient ---> ");
    builder.append(s);
    builder.append(" \n=========\n");
    instance.with("WH-SRV", builder.toString());
    if (GlobalDefine.DEBUG_SERVER) {
      String data = s;
      try {
        data = DataUtils.drillUnzipData(DataItem.from(s));
      } catch (Exception e) {
        e.printStackTrace();
      }
      StringBuilder builder4 = new StringBuilder();
      builder4.append("数据 ==> Data 区域: ");
      builder4.append(data);
      Log.i("WH-SRV", builder4.toString());
    }

    DataItem item = DataItem.from(s);
    SyncNodeSwitcher switcher = SyncNodeSwitcher.self();
    if (!switcher.mayGo(0)) {
      SolidLogger instance1 = SolidLogger.getInstance();
      StringBuilder builder4 = new StringBuilder();
      builder4.append("##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : ");
      builder4.append(item.toShortString());
      instance1.with("WH-SRV", builder4.toString());
      if (GlobalDefine.DEBUG_SERVER) {
        StringBuilder builder7 = new StringBuilder();
        builder7.append("##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : ");
        builder7.append(item.toShortString());
        Log.w("WH-SRV", builder7.toString());
      }
      item.setState(9);
      DataCacher.getInstance(manager.mContext).save(item);
    } else {
      if (Command.isInternal(item.getAction())) {
        if (GlobalDefine.DEBUG_SERIAL_MODE) {
          StringBuilder builder4 = new StringBuilder();
          builder4.append("onDataFromClient --> ");
          builder4.append(item.getAction());
          Log.i("WH-SERIAL_MODE", builder4.toString());
        }
        SolidLogger instance1 = SolidLogger.getInstance();
        StringBuilder builder4 = new StringBuilder();
        builder4.append("onDataFromClient --> ");
        builder4.append(item.getAction());
        instance1.with("WH-SERIAL_MODE", builder4.toString());
        manager.mEnumCollector.addActionAndExecute(item);
      } else {
        SolidLogger instance1 = SolidLogger.getInstance();
        StringBuilder builder4 = new StringBuilder();
        builder4.append("NEW Send To Assist === > ");
        builder4.append(item.toShortString());
        builder4.append(" ， 助手支持串行情况：");
        builder4.append(GlobalDefine.supportNewSync());
        instance1.with("WH-SERIAL_MODE", builder4.toString());
        SolidLogger instance2 = SolidLogger.getInstance();
        StringBuilder builder9 = new StringBuilder();
        builder9.append("数据 ==> Data 区域: ");
        builder9.append(DataUtils.drillUnzipData(DataItem.from(s)));
        instance2.with("WH-SRV", builder9.toString());
        if (!TextUtils.isEmpty(item.getExtraValByKey("d-path"))) {
          String extraValByKey = item.getExtraValByKey("d-path");

          if (GlobalDefine.DEBUG_LD) {

            SolidLogger instance3 = SolidLogger.getInstance();
            StringBuilder builder12 = new StringBuilder();
            builder12.append("@@@@  需要填充 data : ");
            builder12.append(item.getIdentifier());
            builder12.append(" <> ");
            builder12.append(extraValByKey);
            instance3.with("WH-LD", builder12.toString());

          }
          if (GlobalDefine.DEBUG_LD) {

            StringBuilder builder12 = new StringBuilder();
            builder12.append("@@@@@  需要填充 data : ");
            builder12.append(item.getIdentifier());
            builder12.append(" <> ");
            builder12.append(extraValByKey);
            Log.i("WH-LD", builder12.toString());
          }

          manager.fillDataByFile(extraValByKey, item);

        }

        item.setState(1);
        DataCacher.getInstance(manager.mContext).save(item);
        if (TextUtils.equals(item.getExtraValByKey("test"), "1")) {
          if (GlobalDefine.DEBUG_LD) {
            StringBuilder builder12 = new StringBuilder();
            builder12.append("@@@@@  收到测试数据 ： ");
            builder12.append(item.toShortString());
            builder12.append(" 只缓存！");
            Log.i("WH-LD", builder12.toString());
          }
          return;
        }
        sendAsync(item, true);
      }
    }
  }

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

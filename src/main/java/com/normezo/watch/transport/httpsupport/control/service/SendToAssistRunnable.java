package com.normezo.watch.transport.httpsupport.control.service;

import android.provider.Settings;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltORMM;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

public class SendToAssistRunnable
  implements Runnable {

  public final DataItem item;
  public final boolean needLookAsideDB;
  public final HttpTransportManager manager;

  public SendToAssistRunnable(HttpTransportManager manager, DataItem item,
      boolean needLookAsideDB) {
    this.manager = manager;
    this.item = item;
    this.needLookAsideDB = needLookAsideDB;
  }

  @Override
  public void run() {
    final DataParser dataParser = new DataParser(item, 1);
    TransLogs.i(dataParser.getImportanceInfo());
    if (GlobalDefine.DEBUG_SERVER) {
      String s = item.toString();
      StringBuilder builder = new StringBuilder();
      builder.append("尝试将下面数据发送到手助端>>>>> ");
      String shown = s;
      if (s.length() > 1000) {
        shown = s.substring(0, 1000);
      }
      builder.append(shown);
      builder.append(" ,是否大数据: ");
      builder.append(item.hasFlag(32768));
      Log.i("WH-SRV", builder.toString());
    }

    String s = item.toString();
    SolidLogger instance = SolidLogger.getInstance();
    StringBuilder builder = new StringBuilder();
    builder.append("尝试将下面数据发送到手助端>>>>> ");
    String shown = s;
    if (s.length() > 1000) {
      shown = s.substring(0, 1000);
    }
    builder.append(shown);
    instance.with("WH-SRV", builder.toString());
    StringBuilder builder3 = new StringBuilder();
    builder3.append("***ble发送****");
    builder3.append(item.getIdentifier());
    TransLogs.ii(builder3.toString());
    manager.sendByBlt(item, new BltTransporter.IResultReceiver() {

      @Override
      public void onResult(int result) {
        manager.removeItemToSendingList(item.getIdentifier());
        if (result == 0) {
          BltORMM.getInstance(manager.mContext).mark(item);
          if (GlobalDefine.DEBUG_SERVER) {
            StringBuilder builder6 = new StringBuilder();
            builder6.append("蓝牙传输成功 SUCCESS ---> ");
            builder6.append(item);
            builder6.append(" \n=========\n\n\n");
            Log.i("WH-SRV", builder6.toString());
          }

          SolidLogger instance1 = SolidLogger.getInstance();
          StringBuilder builder6 = new StringBuilder();
          builder6.append("蓝牙传输成功 SUCCESS ---> ");
          builder6.append(item);
          builder6.append(" \n");
          instance1.with("WH-SRV", builder6.toString());
          if (needLookAsideDB) {
            boolean delRes = manager.mDataCacher.delete(item.getIdentifier());
            if (GlobalDefine.DEBUG_SERVER) {
              StringBuilder builder10 = new StringBuilder();
              builder10.append("从数据库删除完成 ---> ");
              builder10.append(item.getIdentifier());
              builder10.append(" , ");
              builder10.append(item.getOwner());
              builder10.append(" , 删除结果: ");
              builder10.append(delRes);
              builder10.append(" \n=========\n\n\n");
              Log.i("WH-SRV", builder10.toString());
            }

            SolidLogger instance2= SolidLogger.getInstance();
            StringBuilder builder10 = new StringBuilder();
            builder10.append("从数据库删除完成 ---> ");
            builder10.append(item.getIdentifier());
            builder10.append(" , ");
            builder10.append(item.getOwner());
            builder10.append(" , 删除结果: ");
            builder10.append(delRes);
            builder10.append(" \n=========\n\n\n");
            instance2.with("WH-SRV", builder10.toString());
            TransLogs.i(dataParser.getCacheDeleteStateText(delRes));
          }
          if (manager.mBltTranser != null)
            if (!BltTransporter.IS_BLE) {
              manager.mBltTranser.lookSideBlt();
            } else if (Settings.System.getInt(manager.mContext.getContentResolver(), "free_num", 0) > 0) {
              manager.mBltTranser.lookSideBlt();
            }
        }
        else {
          if (GlobalDefine.DEBUG_SERVER) {
            StringBuilder builder6 = new StringBuilder();
            builder6.append("\n上传到手助失败，即将缓存: ---> ");
            builder6.append(item);
            builder6.append(" \n=========\n\n\n");
            Log.i("WH-SRV", builder6.toString());
          }

          SolidLogger instance1 = SolidLogger.getInstance();
          StringBuilder builder6 = new StringBuilder();
          builder6.append("\n上传到手助失败@@@，即将缓存: ---> ");
          builder6.append(item);
          builder6.append(" \n");
          instance1.with("WH-SRV", builder6.toString());
          item.setState(1);
          manager.mDataCacher.save(item);
          TransLogs.i(dataParser.getCachaThisText());

        }
      }
    });
  }
}

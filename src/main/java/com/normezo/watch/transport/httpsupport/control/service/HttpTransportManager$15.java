package com.normezo.watch.transport.httpsupport.control.service;

import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

public class HttpTransportManager$15 extends BltTransporter {

  public final HttpTransportManager manager;

  public HttpTransportManager$15(HttpTransportManager manager) {
    this.manager = manager;
  }

  @Override
  public void handleInnerCommand(DataItem dataItem) {
    super.handleInnerCommand(dataItem);
    if (manager.mEnumCollector != null) {
      manager.mEnumCollector.addActionAndExecute(dataItem);
    }
  }

  @Override
  public void plainItemDataIn(DataItem dataItem) {
    if (!manager.mBltTranser.hasMark(dataItem)) {
      return;
    }

    manager.mBltTranser.removeMark(dataItem);
    DataParser dataParser = new DataParser(dataItem, 2);
    TransLogs.i(dataParser.bleReceiveResText());
    if (GlobalDefine.DEBUG_SERVER) {
      StringBuilder builder = new StringBuilder();
      builder.append("===>>> 助手传来了数据: ");
      builder.append(dataItem.getIdentifier());
      Log.i("WH-SRV", builder.toString());
    }

    SolidLogger instance = SolidLogger.getInstance();
    StringBuilder builder = new StringBuilder();
    builder.append("===>>> 助手传来了数据: ");
    builder.append(dataItem.getIdentifier());
    instance.with("WH-SRV", builder.toString());
    StringBuilder builder3 = new StringBuilder();
    builder3.append("===>>> 助手传来了数据: ");
    builder3.append(dataItem.toShortString());
    Log.i("WH-SRV", builder3.toString());

    manager.handleDataFromRemote(dataItem);
  }
}

package com.normezo.watch.transport.httpsupport.control.service;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.model.DataItem;

public class HttpTransportManager$11
  extends Task {

  public final DataItem item;
  public final HttpTransportManager manager;

  public HttpTransportManager$11(HttpTransportManager manager,
      Task.RunningStatus status, DataItem item) {
    super(status);
    this.item = item;
    this.manager = manager;
  }

  public TaskOperation onExecute(TaskOperation operation) {
    manager.process(item);
    return null;
  }
}

package com.normezo.watch.transport.httpsupport.control.service;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import java.io.File;

public class HttpTransportManager$16
  extends Task {

  public final String path;
  public final HttpTransportManager manager;

  public HttpTransportManager$16(HttpTransportManager manager,
      Task.RunningStatus status, String path) {
    super(status);
    this.path = path;
    this.manager = manager;
  }

  public TaskOperation onExecute(TaskOperation operation) {
    new File(path).delete();
    return null;
  }
}

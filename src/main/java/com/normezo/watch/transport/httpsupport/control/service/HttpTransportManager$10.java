package com.normezo.watch.transport.httpsupport.control.service;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

public class HttpTransportManager$10
  extends Task {

  public final String targetPkg;
  public final String targetAction;
  public final HttpTransportManager manager;

  public HttpTransportManager$10(HttpTransportManager manager,
      Task.RunningStatus status, String targetPkg, String targetAction) {
    super(status);
    this.targetPkg = targetPkg;
    this.targetAction = targetAction;
    this.manager = manager;
  }

  public TaskOperation onExecute(TaskOperation operation) {
    HttpTransportManager.SyncQueryRunnable localSyncQueryRunnable = manager.new SyncQueryRunnable(targetPkg, targetAction);
    localSyncQueryRunnable.run();
    return null;
  }
}

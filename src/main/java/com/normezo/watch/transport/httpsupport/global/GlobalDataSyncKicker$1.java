package com.normezo.watch.transport.httpsupport.global;

import android.content.Context;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.StageFright.ProcessStateMonitor;

/**
 * Task that fetches the last health sync time and then kicks a sync with it.
 */
public class GlobalDataSyncKicker$1 extends Task
{
  public final Context val$context;
  public final ProcessStateMonitor.Jack val$jack;
  public final boolean val$flag;
  public final GlobalDataSyncKicker val$kicker;

  public GlobalDataSyncKicker$1(GlobalDataSyncKicker paramGlobalDataSyncKicker, Task.RunningStatus paramRunningStatus, Context paramContext, ProcessStateMonitor.Jack paramJack, boolean paramBoolean)
  {
    super(paramRunningStatus);
    this.val$kicker = paramGlobalDataSyncKicker;
    this.val$context = paramContext;
    this.val$jack = paramJack;
    this.val$flag = paramBoolean;
  }

  public TaskOperation onExecute(TaskOperation paramTaskOperation)
  {
    // Network fetch; any failure yields "-1", which is still passed on below.
    String str = GlobalDataSyncKicker.HttpHealthGetManager.fetchLastSyncTime(GlobalDataSyncKicker.getHealthGetManager(this.val$kicker), this.val$context);
    // The same context, jack and flag given at construction are reused here.
    GlobalDataSyncKicker.kickWithSyncTime(this.val$kicker, this.val$context, this.val$jack, this.val$flag, str);
    Log.i("GET_HEALTH_SYNC", "kicked for health");
    SolidLogger.getInstance().with("GET_HEALTH_SYNC", "kicked for health");
    return null;
  }
}

package com.normezo.watch.transport.httpsupport.StageFright;

import android.util.Log;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Task that looks up the cached item for an identifier and sends it to the server. In both
 * outcomes the monitor is told that one assist-to-cloud step has finished.
 */
public class Serializer$6 extends Task
{
    public final String identifier;
    public final String trackWho;
    public final ProcessStateMonitor monitor;
    public final ConcurrentLinkedQueue queue;
    public final Serializer serializer;

    public Serializer$6(Serializer paramSerializer, Task.RunningStatus paramRunningStatus, String paramString1, String paramString2, ProcessStateMonitor paramProcessStateMonitor, ConcurrentLinkedQueue paramConcurrentLinkedQueue)
    {
        super(paramRunningStatus);
        this.serializer = paramSerializer;
        this.identifier = paramString1;
        this.trackWho = paramString2;
        this.monitor = paramProcessStateMonitor;
        this.queue = paramConcurrentLinkedQueue;
    }

    public final void sendQueuedItem(DataItem paramDataItem)
    {
        // Removes the head of the queue before sending. The item passed in is not itself searched
        // for in the queue.
        this.queue.poll();
        // Flag 4 is added to the item before it is handed to the companion.
        paramDataItem.addFlags(4);
        WearHttpCompanion.getInstance().sendDataToServer(paramDataItem);
    }

    public TaskOperation onExecute(TaskOperation paramTaskOperation)
    {
        DataItem localDataItem = DataCacher.getInstance(Serializer.getContext(this.serializer)).query(this.identifier);
        // A missing cache entry is logged and the track is told code 9. The monitor still gets
        // finishOneAssist2Cloud, with null here.
        if (localDataItem == null)
        {
            StringBuilder local1 = new StringBuilder().append("并没有找到 ==> REAL ITEM 并没有：\u3000").append(this.identifier).append(" , 问题严重但还好是并发传....");
            Log.i("WH-SERIAL_MODE", local1.toString());
            SyncProcessManager.getInstance().tellWith(this.trackWho, (byte)9);
            this.monitor.finishOneAssist2Cloud(localDataItem);
            return null;
        }
        StringBuilder localStringBuilder = new StringBuilder().append("REAL ITEM 找到了：\u3000");
        localStringBuilder.append(localDataItem);
        Log.i("WH-SERIAL_MODE", localStringBuilder.toString());
        sendQueuedItem(localDataItem);
        // The monitor is notified only after the send call returns.
        this.monitor.finishOneAssist2Cloud(localDataItem);
        return null;
    }
}

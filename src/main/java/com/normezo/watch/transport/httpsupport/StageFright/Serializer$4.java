package com.normezo.watch.transport.httpsupport.StageFright;

import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Task that files one arrived item's report info under its identifier. If the item carries "keyf",
 * it then either triggers the report for everything collected so far or finishes the track.
 */
public class Serializer$4 extends Task
{
    public final DataItem item;
    public final ProcessStateMonitor monitor;
    public final Serializer serializer;

    public Serializer$4(Serializer paramSerializer, Task.RunningStatus paramRunningStatus, DataItem paramDataItem, ProcessStateMonitor paramProcessStateMonitor)
    {
        super(paramRunningStatus);
        this.serializer = paramSerializer;
        this.item = paramDataItem;
        this.monitor = paramProcessStateMonitor;
    }

    public TaskOperation onExecute(TaskOperation paramTaskOperation)
    {
        // The processing flag is raised before any work. Within this method only the
        // no-report-info path clears it again.
        Serializer.setProcessing(this.serializer, true);
        ReportListInfo localReportListInfo = Serializer.toReportListInfo(this.serializer, this.item);
        // An item that yields no report info is dropped without being collected.
        if (localReportListInfo == null)
        {
            Serializer.setProcessing(this.serializer, false);
            return null;
        }
        // The shared map is created on first use.
        if (Serializer.getReportMap() == null)
        {
            Serializer.setReportMap(new ConcurrentHashMap());
        }
        // collect the report infos per item identifier
        HashSet localHashSet = (HashSet)Serializer.getReportMap().get(this.item.getIdentifier());
        // The first info for an identifier creates its set and stores it in the map, so later
        // items with the same identifier add to the same set.
        if (localHashSet == null)
        {
            ConcurrentHashMap localConcurrentHashMap = Serializer.getReportMap();
            String localIdentifier = this.item.getIdentifier();
            localHashSet = new HashSet();
            localConcurrentHashMap.put(localIdentifier, localHashSet);
        }
        // The set keeps only one of any infos that are equal to each other.
        localHashSet.add(localReportListInfo);
        // an item carrying the "keyf" extra is the key item that may start the report
        if (!TextUtils.isEmpty(this.item.getExtraValByKey("keyf")))
        {
            SyncProcessManager.getInstance().tellWith(this.item.trackWho(), (byte)2);
            if (GlobalDefine.DEBUG_SERVER)
            {
                StringBuilder localStringBuilder2 = new StringBuilder().append("arrival ，收到了\"主键\" ： ");
                localStringBuilder2.append(this.item);
                Log.i("WH-SRV", localStringBuilder2.toString());
            }
            SolidLogger localSolidLogger2 = SolidLogger.getInstance();
            StringBuilder localStringBuilder4 = new StringBuilder().append("arrival ，收到了\"主键\" ： ");
            localStringBuilder4.append(this.item);
            localSolidLogger2.with("WH-SRV", localStringBuilder4.toString());
            // If the collected set holds report data, the whole set goes to triggerReport;
            // otherwise the track is finished straight away.
            if (Serializer.hasReportData(this.serializer, localHashSet))
            {
                SyncProcessManager.getInstance().tellWith(this.item.trackWho(), (byte)6);
                if (GlobalDefine.DEBUG_SERVER)
                    Log.i("WH-SRV", "KEYF说#####需要触发数据上报的action，因为有数据存在");
                SolidLogger.getInstance().with("WH-SRV", "KEYF说#####需要触发数据上报的action，因为有数据存在");
                Serializer.triggerReport(this.serializer, this.monitor, localHashSet);
                // The flag stays raised after a report is triggered.
                Serializer.setProcessing(this.serializer, true);
                return null;
            }
            Serializer.finishTrack(this.serializer, this.monitor, this.item.trackWho());
            return null;
        }
        // Items without "keyf" are only collected and logged, and nothing is sent for them here.
        if (GlobalDefine.DEBUG_SERVER)
        {
            StringBuilder localStringBuilder1 = new StringBuilder().append("arrival ，收到了非主键 ： ");
            localStringBuilder1.append(this.item);
            Log.i("WH-SRV", localStringBuilder1.toString());
        }
        SolidLogger localSolidLogger1 = SolidLogger.getInstance();
        StringBuilder localStringBuilder3 = new StringBuilder().append("arrival ，收到了非主键 ： ");
        localStringBuilder3.append(this.item);
        localSolidLogger1.with("WH-SRV", localStringBuilder3.toString());
        return null;
    }
}

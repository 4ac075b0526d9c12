package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;

import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects the report lists of a sync by report id; the key list starts the upload, one item after the other
 * (report list version 1) or all at once (version 0).
 */
public class Serializer {
    private static ConcurrentHashMap<String, HashSet<ReportListInfo>> sReportMap;
    private static HolyBoard sHomeWork;

    private final Context context;
    private final TaskManager taskManager = new TaskManager("Serializer");
    private volatile boolean processing;

    Serializer(Context context) {
        this.context = context.getApplicationContext();
        synchronized (Serializer.class) {
            if (sHomeWork == null || HolyBoard.getContext(sHomeWork) != this.context) sHomeWork = new HolyBoard(this.context);
        }
    }

    void arrival(DataItem item, ProcessStateMonitor monitor) {
        run(new Serializer$4(this, Task.RunningStatus.WORK_THREAD, item, monitor));
    }

    void run(Task task) {
        taskManager.next(task).execute();
    }

    static void setProcessing(Serializer s, boolean processing) {
        s.processing = processing;
    }

    static ReportListInfo toReportListInfo(Serializer s, DataItem item) {
        String flat = item.getExtraValByKey("report-list");
        return flat == null ? null : ReportListInfo.from(flat, !TextUtils.isEmpty(item.getExtraValByKey("keyf")));
    }

    static ConcurrentHashMap getReportMap() {
        return sReportMap;
    }

    static void setReportMap(ConcurrentHashMap map) {
        sReportMap = map;
    }

    static boolean hasReportData(Serializer s, HashSet infos) {
        for (Object info : infos) {
            if (!((ReportListInfo) info).getItems().isEmpty()) return true;
        }
        return false;
    }

    static void triggerReport(Serializer s, ProcessStateMonitor monitor, HashSet infos) {
        if (GlobalDefine.CURR_REPORT_LIST_VER == 1) {
            s.run(new Serializer$5(s, Task.RunningStatus.WORK_THREAD, monitor, sReportMap));
            return;
        }
        ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
        for (Object info : infos) {
            for (DataItem item : ((ReportListInfo) info).getItems()) queue.add(item.getIdentifier());
        }
        List<String> ids = new ArrayList<>(queue);
        for (String id : ids) {
            s.taskManager.next(new Serializer$6(s, Task.RunningStatus.WORK_THREAD, id, monitor.targetWho(), monitor, queue));
        }
        sReportMap.clear();
        s.taskManager.execute();
    }

    static void finishTrack(Serializer s, ProcessStateMonitor monitor, String who) {
        s.processing = false;
        monitor.onFinish(who, 0);
    }

    static Context getContext(Serializer s) {
        return s.context;
    }

    static HolyBoard getHomeWork() {
        return sHomeWork;
    }
}

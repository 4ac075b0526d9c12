/*
 * Collects the report lists that arrive with data items during a sync, grouped in a static map by
 * item identifier, and starts the upload when an item with a "keyf" extra arrives. arrival queues
 * an ArrivalTask on this instance's TaskManager, and that task parses the "report-list" extra into
 * the map. For the key item, triggerReport either hands the whole map to HolyBaby through a
 * SerialReportTask, or queues one SendCachedItemTask per identifier. Each of those tasks reads the
 * item from DataCacher and sends it through WearHttpCompanion. The map and sHomeWork are static,
 * so every Serializer instance shares them.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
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
    /**
     * Created lazily by ArrivalTask and null until the first item with report info arrives. Keys
     * are item identifiers; values are sets of ReportListInfo, which drop duplicates by
     * ReportListInfo.equals.
     */
    private static ConcurrentHashMap<String, HashSet<ReportListInfo>> sReportMap;
    /**
     * Shared by all instances and replaced whenever a Serializer is built with a different
     * application context.
     */
    private static HolyBoard sHomeWork;

    private final Context context;
    private final TaskManager taskManager = new TaskManager("Serializer");
    /**
     * Written through setProcessing and finishTrack by the tasks.
     */
    private volatile boolean processing;

    Serializer(Context context) {
        this.context = context.getApplicationContext();
        synchronized (Serializer.class) {
            // The check and the replacement run together under the class lock, so concurrent
            // constructors cannot interleave between them.
            if (sHomeWork == null || HolyBoard.getContext(sHomeWork) != this.context) sHomeWork = new HolyBoard(this.context);
        }
    }

    void arrival(DataItem item, ProcessStateMonitor monitor) {
        run(new ArrivalTask(this, Task.RunningStatus.WORK_THREAD, item, monitor));
    }

    void run(Task task) {
        // Chains the task onto this instance's TaskManager and starts execution at once.
        taskManager.next(task).execute();
    }

    static void setProcessing(Serializer s, boolean processing) {
        s.processing = processing;
    }

    static ReportListInfo toReportListInfo(Serializer s, DataItem item) {
        String flat = item.getExtraValByKey("report-list");
        // Null when the item has no "report-list" extra. Otherwise the info's key flag is set when
        // "keyf" is non-empty. Parsing also overwrites ReportListInfo's static version.
        return flat == null ? null : ReportListInfo.from(flat, !TextUtils.isEmpty(item.getExtraValByKey("keyf")));
    }

    static ConcurrentHashMap getReportMap() {
        return sReportMap;
    }

    static void setReportMap(ConcurrentHashMap map) {
        sReportMap = map;
    }

    /**
     * Returns true as soon as any info in the set holds at least one item; an empty set gives
     * false.
     */
    static boolean hasReportData(Serializer s, HashSet infos) {
        for (Object info : infos) {
            if (!((ReportListInfo) info).getItems().isEmpty()) return true;
        }
        return false;
    }

    static void triggerReport(Serializer s, ProcessStateMonitor monitor, HashSet infos) {
        // The branch follows the global constant, not the version of the lists that were received.
        if (GlobalDefine.CURR_REPORT_LIST_VER == 1) {
            s.run(new SerialReportTask(s, Task.RunningStatus.WORK_THREAD, monitor, sReportMap));
            return;
        }
        // Every identifier of every info goes into one queue in set iteration order, and
        // duplicates across infos are kept.
        ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
        for (Object info : infos) {
            for (DataItem item : ((ReportListInfo) info).getItems()) queue.add(item.getIdentifier());
        }
        // The loop walks a copy because each SendCachedItemTask polls this shared queue when it
        // sends.
        List<String> ids = new ArrayList<>(queue);
        for (String id : ids) {
            // All tasks are chained first and execute is called once after the map is cleared.
            s.taskManager.next(new SendCachedItemTask(s, Task.RunningStatus.WORK_THREAD, id, monitor.targetWho(), monitor, queue));
        }
        // The whole static map is cleared, including identifiers other than the one whose infos
        // were passed in.
        sReportMap.clear();
        s.taskManager.execute();
    }

    static void finishTrack(Serializer s, ProcessStateMonitor monitor, String who) {
        // The flag is cleared before the monitor is told, and the code 0 is passed with the track
        // name.
        s.processing = false;
        monitor.onFinish(who, 0);
    }

    static Context getContext(Serializer s) {
        return s.context;
    }

    static HolyBoard getHomeWork() {
        return sHomeWork;
    }

    /**
     * Task that files one arrived item's report info under its identifier. If the item carries "keyf",
     * it then either triggers the report for everything collected so far or finishes the track.
     */
    public static class ArrivalTask extends Task
    {
        public final DataItem item;
        public final ProcessStateMonitor monitor;
        public final Serializer serializer;

        public ArrivalTask(Serializer serializer, Task.RunningStatus status, DataItem item, ProcessStateMonitor monitor)
        {
            super(status);
            this.serializer = serializer;
            this.item = item;
            this.monitor = monitor;
        }

        public TaskOperation onExecute(TaskOperation operation)
        {
            // The processing flag is raised before any work. Within this method only the
            // no-report-info path clears it again.
            Serializer.setProcessing(this.serializer, true);
            ReportListInfo info = Serializer.toReportListInfo(this.serializer, this.item);
            // An item that yields no report info is dropped without being collected.
            if (info == null)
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
            HashSet infos = (HashSet)Serializer.getReportMap().get(this.item.getIdentifier());
            // The first info for an identifier creates its set and stores it in the map, so later
            // items with the same identifier add to the same set.
            if (infos == null)
            {
                infos = new HashSet();
                Serializer.getReportMap().put(this.item.getIdentifier(), infos);
            }
            // The set keeps only one of any infos that are equal to each other.
            infos.add(info);
            // an item carrying the "keyf" extra is the key item that may start the report
            if (!TextUtils.isEmpty(this.item.getExtraValByKey("keyf")))
            {
                // State 2 is sent for every key item before the code checks whether any data
                // exists.
                SyncProcessManager.getInstance().tellWith(this.item.trackWho(), (byte)2);
                if (GlobalDefine.DEBUG_SERVER)
                {
                    Log.i("WH-SRV", "arrival ，收到了\"主键\" ： " + this.item);
                }
                SolidLogger.getInstance().with("WH-SRV", "arrival ，收到了\"主键\" ： " + this.item);
                // If the collected set holds report data, the whole set goes to triggerReport;
                // otherwise the track is finished straight away.
                if (Serializer.hasReportData(this.serializer, infos))
                {
                    SyncProcessManager.getInstance().tellWith(this.item.trackWho(), (byte)6);
                    if (GlobalDefine.DEBUG_SERVER)
                        Log.i("WH-SRV", "KEYF说#####需要触发数据上报的action，因为有数据存在");
                    SolidLogger.getInstance().with("WH-SRV", "KEYF说#####需要触发数据上报的action，因为有数据存在");
                    Serializer.triggerReport(this.serializer, this.monitor, infos);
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
                Log.i("WH-SRV", "arrival ，收到了非主键 ： " + this.item);
            }
            SolidLogger.getInstance().with("WH-SRV", "arrival ，收到了非主键 ： " + this.item);
            return null;
        }
    }

    /**
     * Task that passes the collected map, the context and the home work to HolyBaby. It then reports
     * state 2 to the monitor and empties the map.
     */
    public static class SerialReportTask extends Task
    {
        public final ProcessStateMonitor monitor;
        /**
         * When triggerReport builds this task, this is the static report map itself, so clearing
         * it empties Serializer's shared map.
         */
        public final ConcurrentHashMap map;
        public final Serializer serializer;

        public SerialReportTask(Serializer serializer, Task.RunningStatus status, ProcessStateMonitor monitor, ConcurrentHashMap map)
        {
            super(status);
            this.serializer = serializer;
            this.monitor = monitor;
            this.map = map;
        }

        public TaskOperation onExecute(TaskOperation operation)
        {
            HolyBaby.zygoteAddAndFillHomeWorkAndKickToFly(Serializer.getContext(this.serializer), this.monitor, this.map, Serializer.getHomeWork());
            // State 2 is reported only after the hand-off call has returned.
            this.monitor.onUpdateAssist2CloudState((byte)2);
            // The map is cleared after the hand-off, so the next round starts from an empty map.
            this.map.clear();
            return null;
        }
    }

    /**
     * Task that looks up the cached item for an identifier and sends it to the server. In both
     * outcomes the monitor is told that one assist-to-cloud step has finished.
     */
    public static class SendCachedItemTask extends Task
    {
        public final String identifier;
        public final String trackWho;
        public final ProcessStateMonitor monitor;
        /**
         * Shared by every SendCachedItemTask created in one triggerReport call.
         */
        public final ConcurrentLinkedQueue queue;
        public final Serializer serializer;

        public SendCachedItemTask(Serializer serializer, Task.RunningStatus status, String identifier, String trackWho, ProcessStateMonitor monitor, ConcurrentLinkedQueue queue)
        {
            super(status);
            this.serializer = serializer;
            this.identifier = identifier;
            this.trackWho = trackWho;
            this.monitor = monitor;
            this.queue = queue;
        }

        public final void sendQueuedItem(DataItem item)
        {
            // Removes the head of the queue before sending. The item passed in is not itself searched
            // for in the queue.
            this.queue.poll();
            // Flag 4 is added to the item before it is handed to the companion.
            item.addFlags(4);
            WearHttpCompanion.getInstance().sendDataToServer(item);
        }

        public TaskOperation onExecute(TaskOperation operation)
        {
            // query returns the first cached row for the identifier, or null if there is none.
            DataItem item = DataCacher.getInstance(Serializer.getContext(this.serializer)).query(this.identifier);
            // A missing cache entry is logged and the track is told code 9. The monitor still gets
            // finishOneAssist2Cloud, with null here.
            if (item == null)
            {
                Log.i("WH-SERIAL_MODE", "并没有找到 ==> REAL ITEM 并没有：\u3000" + this.identifier + " , 问题严重但还好是并发传....");
                SyncProcessManager.getInstance().tellWith(this.trackWho, (byte)9);
                this.monitor.finishOneAssist2Cloud(item);
                return null;
            }
            Log.i("WH-SERIAL_MODE", "REAL ITEM 找到了：\u3000" + item);
            sendQueuedItem(item);
            // The monitor is notified only after the send call returns.
            this.monitor.finishOneAssist2Cloud(item);
            return null;
        }
    }
}

/*
 * Connects report data between the companion and the analysis stage. data2Lower sends items to the
 * app through the companion, and data2Upper hands items to AnalysisStage's report hub. When an
 * item has both "self" and "keyf" set to "1", data2Upper first registers an auto
 * ProcessStateMonitor and submits a synthetic "_report_sync_list" item filled by dataLocal2Upper
 * from cached items of the target package. dataFromLower converts version-0 report lists before
 * the base class sees them, and onCustomCommand routes assist, client-trigger and token-query
 * actions.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.AnalysisStage;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ProcessStateMonitor;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.List;

/**
 * 数据汇报管理辅助类
 * */
class ReportCollector extends EnumCollector{
    /**
     * Companion supplying the context, app sending, callback and task chain used by the methods
     * here.
     */
    private final WearHttpCompanion companion;

    ReportCollector(WearHttpCompanion companion){
        this.companion = companion;
    }

    @Override
    public void data2Lower(final DataItem item, OnReportResultListener listener) {
        // The listener is not used; delivery goes through the companion and no result is reported
        // back.
        WearHttpCompanion.sendToApp(companion, item);
    }

    @Override
    public void data2Upper(final DataItem item, OnReportResultListener listener) {
        // Both extras must equal "1" exactly; a missing key or a value such as "true" skips the
        // auto sync, and only the final handleReportHub call runs.
        if(TextUtils.equals(item.getExtraValByKey("self"), "1") && TextUtils.equals(item.getExtraValByKey("keyf"), "1")){
            // If a monitor is already registered under the same trackWho value, the item is
            // dropped and never reaches the report hub.
            if(AnalysisStage.getInstance().findProcessStateMonitor(item.trackWho()) != null){
                if(GlobalDefine.DEBUG_SERIAL_MODE) Log.i("WH-ASSIST", "已经在同步了，所以此次忽略" + item.toShortString());
                SolidLogger.getInstance().with("WH-ASSIST", "已经在同步了，所以此次忽略 " + item.toShortString());
                return;
            }
            final ProcessStateMonitor monitor = new ProcessStateMonitor() {
                @Override
                public boolean isAuto() {
                    return true;
                }
            };
            AnalysisStage.getInstance().addReportArrivalListener(monitor);
            // The monitor is keyed by the triggering item's identifier, which autoRoot also reuses
            // below.
            monitor.setReportId(item.getIdentifier());

            // Index 0 is the target package and index 1 the target action, as read by
            // targetAtPackage and targetAtAction.
            final String [] targetParts = item.trackTargetPackageAndAction();
            monitor.inJack(new ProcessStateMonitor.Jack() {
                @Override
                public void onFinish(int reportDataTotalSize, boolean failed, long elapsedTime) {
                    // Unregistering on finish lets a later item from the same sender pass the
                    // duplicate check above and start a new auto sync.
                    AnalysisStage.getInstance().removeReportArrivalListener(monitor);
                }

                @Override
                public void onUpdate(int current, int total, int elapsed) {
                    // do nothing
                }

                @Override
                public String targetAtAction() {
                    return targetParts[1];
                }

                @Override
                public String targetAtPackage() {
                    return targetParts[0];
                }
            });

            AnalysisStage.getInstance().addReportArrivalListener(monitor);
            // autoRoot starts from the original item's extras; dataLocal2Upper then sets its
            // report list, owner and action, replacing the action set here.
            DataItem autoRoot = new DataItem();
            autoRoot.setAction("_report_sync_list");
            autoRoot.setOwner(WearHttpCompanion.getContext(companion).getPackageName());
            autoRoot.setExtraData(item.getExtraData().toString());
            // fill the info
            dataLocal2Upper(autoRoot);
            autoRoot.removeExtraPairByKey("keyf");
            autoRoot.removeExtraPairByKey("report-list");
            // The identifier matches both the triggering item and the monitor's report id.
            autoRoot.setIdentifier(item.getIdentifier());
            // The synthetic item reaches the hub before the original item does below.
            AnalysisStage.getInstance().handleReportHub(WearHttpCompanion.getContext(companion), autoRoot);
            if(GlobalDefine.DEBUG_SERIAL_MODE) Log.i("WH-ASSIST", " AUTO MODE 添加了local data report ");
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "AUTO MODE 添加了local data report ");
        }
        // Runs for every item that was not dropped as an already running sync.
        AnalysisStage.getInstance().handleReportHub(WearHttpCompanion.getContext(companion), item);
    }

    @Override
    public void dataFromLower(DataItem item) {
        // Only report-list items are rewritten; every other item reaches the base class unchanged.
        if(TextUtils.equals(item.getAction(), "_report_sync_list")){
            ReportListInfo rif = ReportListInfo.from(item.getExtraValByKey("report-list"),
                    !TextUtils.isEmpty(item.getExtraValByKey("keyf")));
            if(ReportListInfo.getVersion() == 0){
                // When ReportListInfo reports version 0, the parsed list is translated to version
                // 1 and overwrites the "report-list" extra before the base class processes the
                // item.
                item.addExtraPair("report-list", ReportListInfo.translateV0TOV1(rif, Integer.valueOf("1")).flatten());
            }
        }
        super.dataFromLower(item);
    }

    @Override
    public void dataLocal2Upper(DataItem item) {
        // The cacher comes straight from DataCacher with the companion's context, not from the
        // companion's own cacher field.
        DataCacher cacher = DataCacher.getInstance(WearHttpCompanion.getContext(companion));
        ReportListInfo rif = new ReportListInfo();
        // filter the targt package
        List<DataItem> matchs = cacher.query(4, 0);
        // A null query result leaves the list empty, and the empty list is still attached below.
        if(matchs != null){
            // Only cached items owned by the target package are added; with target package X, an
            // item owned by Y is logged and skipped.
            String tp = item.trackTargetPackageAndAction()[0];
            for(DataItem one : matchs){
                if(!TextUtils.equals(tp, one.getOwner())) {
                    if(GlobalDefine.DEBUG_SERIAL_MODE) Log.i("WH-ASSIST", "需要: " + tp + " , 忽略了这个家伙： " + one.toShortString());
                    continue;
                }
                rif.addItem(2, one);
            }
        }

        // After this the item is a "_report_sync_list" owned by this app's package, with the
        // flattened list in its "report-list" extra.
        item.addExtraPair("report-list", rif.flatten());
        item.setOwner(WearHttpCompanion.getContext(companion).getPackageName());
        item.setAction("_report_sync_list");
    }

    @Override
    public void onCustomCommand(DataItem item) {
        // do something, while another actions
        super.onCustomCommand(item);
        // The base class's custom-command handling runs before this action dispatch.
        String action = item.getAction();
        if(TextUtils.equals(action, "sync-internal-for-assist")){
            data2Lower(item, null);
        }else if(TextUtils.equals(action, "_client_trigger_report")){
            // The item is filled in place; nothing in this method sends it afterwards.
            dataLocal2Upper(item);
        }else if(TextUtils.equals(action, "_query_token")) {
            Log.i("wifi_trans","rom--cmd" + action +"--customCommand--" + item.toString());
            final DataItem data = item;
            // Without a callback the token query is ignored.
            if(WearHttpCompanion.getCallBack(companion) != null){
                // The callback runs inside a work-thread task; the reply keeps the requester's
                // owner and "target" extra, carries the token as its data and leaves through
                // data2Lower.
                Task tk = new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation preTaskOperation) {
                        String token = WearHttpCompanion.getCallBack(companion).callBack("_query_token");
                        DataItem write = new DataItem();
                        write.setAction("_arrival_token");
                        write.setOwner(data.getOwner());
                        write.addExtraPair("target",data.getExtraValByKey("target"));
                        write.setData(token);
                        Log.i("wifi_trans","trans---sendToRom--" + write.toString());
                        data2Lower(write,null);
                        return null;
                    }
                };
                // Without a task chain the task is built but never executed.
                if(WearHttpCompanion.getTaskChain(companion) != null)
                    WearHttpCompanion.getTaskChain(companion).next(tk).execute();
            }
        }
    }
}

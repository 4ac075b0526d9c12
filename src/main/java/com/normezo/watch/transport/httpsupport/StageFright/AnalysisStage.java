/*
 * Process-wide singleton that keeps the running sync monitors, matched by their "package#action"
 * target, and routes report-list items to them. beginNewSync builds a query for a monitor's
 * target, stores the query's identifier on the monitor, and hands the send task to the serializer.
 * Arriving report items are matched to a monitor by trackWho and passed to the same serializer
 * together with it. A monitor must be added with addReportArrivalListener before its reports
 * arrive; otherwise they are only logged and dropped.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The running syncs of the phone, and where their report lists go. */
public class AnalysisStage {
    private static final AnalysisStage sInstance = new AnalysisStage();
    /**
     * Copy-on-write, so lookups can iterate while other threads add or remove monitors. A monitor
     * added twice is kept once.
     */
    private final Set<ProcessStateMonitor> monitors = new CopyOnWriteArraySet<>();
    private Serializer serializer;

    public static AnalysisStage getInstance() {
        return sInstance;
    }

    /**
     * Returns the first monitor whose target equals who. A null who never matches, and neither
     * does a monitor without a jack, whose target is null.
     */
    public ProcessStateMonitor findProcessStateMonitor(String who) {
        if (who == null) return null;
        for (ProcessStateMonitor m : monitors) {
            if (TextUtils.equals(who, m.targetWho())) return m;
        }
        return null;
    }

    public void addReportArrivalListener(ProcessStateMonitor monitor) {
        monitors.add(monitor);
    }

    public void removeReportArrivalListener(ProcessStateMonitor monitor) {
        monitors.remove(monitor);
    }

    /** A report list of a running sync: collected, and once its key list is in, uploaded. */
    public void handleReportHub(Context context, DataItem item) {
        ProcessStateMonitor monitor = findProcessStateMonitor(item.trackWho());
        if (monitor == null) {
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "no sync for report " + item.toShortString());
            return;
        }
        serializer(context).arrival(item, monitor);
    }

    /** Asks the watch for the report list of the monitor's target. */
    public void beginNewSync(Context context, ProcessStateMonitor monitor) {
        // The target must contain "#": "pkg#action" splits into ["pkg", "action"], which become
        // the package and action of the query.
        String[] target = TextUtils.split(monitor.targetWho(), "#");
        DataItem query = GlobalDataSyncKicker.getInstance().genInternalEnumCollectAction(target[0], target[1], "_query_sync_list");
        query.addExtraPair("ver", "1");
        monitor.setReportId(query.getIdentifier());
        serializer(context).run(WearHttpCompanion.getInstance().sendDataToApp(query));
    }

    /**
     * Synchronized, so only one serializer exists at a time. It is rebuilt whenever the caller's
     * application context differs from the one it holds.
     */
    private synchronized Serializer serializer(Context context) {
        if (serializer == null || Serializer.getContext(serializer) != context.getApplicationContext()) {
            serializer = new Serializer(context);
        }
        return serializer;
    }
}

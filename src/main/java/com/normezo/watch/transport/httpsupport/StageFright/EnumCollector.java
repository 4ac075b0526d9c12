/*
 * Base router: addActionAndExecute picks one of four hooks from the item's action and whether it
 * carries a report-list extra. The default hooks forward to empty send methods, so a plain
 * instance routes but sends nothing until a subclass overrides data2Upper, data2Lower or
 * dataLocal2Upper.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import com.normezo.watch.transport.httpsupport.model.DataItem;

/**
 * Routes the internal commands of one node. "Upper" is the side toward the cloud (client -> watch -> phone),
 * "lower" the side toward the apps; subclasses say how each node sends either way.
 */
public class EnumCollector {

    public interface OnReportResultListener {
        void onReportResult(int result);
    }

    /**
     * Defaults to the simple name of the runtime subclass; setName replaces it.
     */
    private String name = getClass().getSimpleName();

    public void setName(String name) {
        this.name = name;
    }

    /** A report list goes up, a bare sync query is answered with the local list, other commands are custom. */
    public void addActionAndExecute(DataItem item) {
        // The order of the checks matters. A _query_sync_list that carries a report-list extra is
        // a reply and goes up like _report_sync_list, so it is tested before the bare query. Any
        // action outside the internal set goes down toward the apps.
        String action = item.getAction();
        if ("_report_sync_list".equals(action)
                || ("_query_sync_list".equals(action) && item.getExtraValByKey("report-list") != null)) {
            dataFromLower(item);
        } else if ("_query_sync_list".equals(action)) {
            onQueryCommandArrival(item);
        } else if (Command.isInternal(action)) {
            onCustomCommand(item);
        } else {
            dataFromUpper(item);
        }
    }

    public void data2Upper(DataItem item, OnReportResultListener listener) {
    }

    public void data2Lower(DataItem item, OnReportResultListener listener) {
    }

    public void dataLocal2Upper(DataItem item) {
    }

    public void onCustomCommand(DataItem item) {
    }

    public void dataFromLower(DataItem item) {
        data2Upper(item, null);
    }

    public void dataFromUpper(DataItem item) {
        data2Lower(item, null);
    }

    public void onQueryCommandArrival(DataItem item) {
        dataLocal2Upper(item);
    }

    public void triggerPoorEnergy(DataItem item) {
    }
}

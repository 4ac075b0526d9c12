package com.normezo.watch.transport.httpsupport.client;

import android.text.TextUtils;
import android.util.Log;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.List;

/**
 * One collector per client; every callback goes through the client it was built with.
 */
public class WearHttpClient$8 extends EnumCollector {
    public final WearHttpClient client;

    public WearHttpClient$8(WearHttpClient wearHttpClient) {
        this.client = wearHttpClient;
    }

    public void data2Upper(DataItem dataItem, OnReportResultListener onDataReportResultListener) {
        String packageName = WearHttpClient.b(this.client).getPackageName();
        // The owner is set before the item is handed on, so the report carries this package name.
        dataItem.setOwner(packageName);
        onDataReportResultListener.onReportResult(this.client.a(packageName, dataItem));
    }

    public void data2Lower(DataItem dataItem, OnReportResultListener onDataReportResultListener) {
    }

    public void onCustomCommand(DataItem dataItem) {
        if (TextUtils.equals(dataItem.getAction(), "sync-internal-for-assist")) {
            // A missing or empty "new-sync" extra saves sync support as false; any non-empty value
            // saves true.
            if (TextUtils.isEmpty(dataItem.getExtraValByKey("new-sync"))) {
                Log.i("WH-SERIAL_MODE", "-------------感觉对方是个“旧的”助手");
                GlobalDefine.saveSyncSupport(false);
            } else {
                Log.i("WH-SERIAL_MODE", "-------------感觉对方是个“新的”助手");
                GlobalDefine.saveSyncSupport(true);
            }
        }
        // Every custom command is forwarded, not only the sync one; nothing is forwarded while no
        // listener is set.
        if (WearHttpClient.g(this.client) != null) {
            WearHttpClient.g(this.client).onCustomCommand(dataItem);
        }
    }

    public void dataLocal2Upper(DataItem dataItem) {
        DataCacher instance = DataCacher.getInstance(WearHttpClient.b(this.client));
        ReportListInfo info = new ReportListInfo();
        List<DataItem> query = instance.query(8, 0);
        if (query != null) {
            for (DataItem add : query) {
                // A null query adds no items, but "report-list" is still attached below.
                info.addItem(0, add);
            }
        }
        dataItem.addExtraPair("report-list", info.flatten());
        dataItem.setOwner(WearHttpClient.b(this.client).getPackageName());
    }

    public void onQueryCommandArrival(DataItem dataItem) {
        // The base handling runs before the listener sees the command.
        super.onQueryCommandArrival(dataItem);
        if (WearHttpClient.e(this.client) != null) {
            WearHttpClient.e(this.client).onQueryCommand(dataItem);
        }
    }

    public void triggerPoorEnergy(DataItem dataItem) {
        super.triggerPoorEnergy(dataItem);
        WearHttpClient.f(this.client);
        this.client.a(dataItem);
    }
}

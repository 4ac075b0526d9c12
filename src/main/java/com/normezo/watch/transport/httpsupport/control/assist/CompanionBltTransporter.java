/*
 * Bluetooth transporter bound to one WearHttpCompanion that routes incoming items back into it.
 * Internal commands first go through the base class. They then go to the companion's assist
 * handler when the action is "tell-internal-for-assist", or are queued on its command handler
 * otherwise. Plain items feed any process monitor registered for the item's sender before the
 * companion handles them.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.AnalysisStage;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.StageFright.ProcessStateMonitor;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

/** 协助类型包装的蓝牙传输实现。*/
public class CompanionBltTransporter extends BltTransporter{
    private final WearHttpCompanion companion;

    CompanionBltTransporter(WearHttpCompanion companion){
        this.companion = companion;
    }


    @Override
    public void handleInnerCommand(DataItem item) {
        // The base handling runs first for every item; actions that are not internal get nothing
        // more here.
        super.handleInnerCommand(item);
        if(Command.isInternal(item.getAction())){
            if(TextUtils.equals(item.getAction(), "tell-internal-for-assist")){
                if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "rev internal CMD : " + item.toShortString());
                SolidLogger.getInstance().with("WH-ASSIST", "rev internal CMD : " + item.toShortString());
                WearHttpCompanion.handleAssistCommand(companion, item);
            }else {
                WearHttpCompanion.getCommandHandler(companion).addActionAndExecute(item);
                if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "2 rev internal CMD : " + item.toShortString());
            }
        }
    }


    @Override
    public void plainItemDataIn(DataItem item) {
        // The base class's lookSideBlt runs before each plain item is handled.
        lookSideBlt();
        String who = item.trackWho();
        // When no monitor is registered under the item's trackWho value, pm is null and the item
        // goes straight to the companion.
        ProcessStateMonitor pm = AnalysisStage.getInstance().findProcessStateMonitor(who);
        if(pm != null){
            pm.onFeedSingleLazyGirl(WearHttpCompanion.getContext(companion), item);
        }
        // Reached whether or not a monitor was fed.
        WearHttpCompanion.handlePlainItem(companion, item);
    }
}

/*
 * Looks up the monitor that AnalysisStage holds for a track name and forwards a state byte to it;
 * an unknown name is ignored.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

/** Passes the stage a sync reached to the monitor of that sync. */
public class SyncProcessManager {
    private static final SyncProcessManager sInstance = new SyncProcessManager();

    public static SyncProcessManager getInstance() {
        return sInstance;
    }

    public void tellWith(String who, byte state) {
        ProcessStateMonitor monitor = AnalysisStage.getInstance().findProcessStateMonitor(who);
        if (monitor != null) monitor.onUpdateAssist2CloudState(state);
    }
}

/*
 * Tracks one sync, identified by its jack's "package#action". It queues the babies' identifiers as
 * parent targets for HolyBoard, counts planned and finished items, and forwards progress and the
 * final result to the jack. inJack comes first, because targetWho, the name and the start time all
 * derive from it. Without a jack the counts still advance, but nothing is reported.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Follows one sync ("package#action" of its jack) from the report list to the last upload. */
public class ProcessStateMonitor {

    public interface Jack {
        void onFinish(int reportDataTotalSize, boolean failed, long elapsedTime);

        void onUpdate(int current, int total, int elapsed);

        String targetAtAction();

        String targetAtPackage();
    }

    public String name = "ProcessStateMonitor";
    private volatile Jack jack;
    private volatile String reportId;
    /**
     * Reset by inJack, so elapsed times count from when the jack is attached.
     */
    private long startTime = System.currentTimeMillis();
    private final ConcurrentLinkedQueue<String> holyParentTargets = new ConcurrentLinkedQueue<>();
    private final List<HolyBaby> babies = new CopyOnWriteArrayList<>();
    /**
     * done grows by one per item in finishOneAssist2Cloud, and total by each baby's item count, so
     * progress reads as, e.g., 3 of 10.
     */
    private final AtomicInteger done = new AtomicInteger();
    private final AtomicInteger total = new AtomicInteger();

    public boolean isAuto() {
        return false;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void inJack(Jack jack) {
        this.jack = jack;
        name = targetWho();
        startTime = System.currentTimeMillis();
    }

    public String targetWho() {
        Jack j = jack;
        // Example: package "a" and action "b" give "a#b", the key AnalysisStage matches report
        // items against and splits back apart.
        return j == null ? null : j.targetAtPackage() + "#" + j.targetAtAction();
    }

    /** An item of this sync arrived from the watch: it waits in the cache (state 2) for its turn. */
    public void onFeedSingleLazyGirl(Context context, DataItem item) {
        item.setState(2);
        DataCacher.getInstance(context).save(item);
    }

    public void onFinish(String who, int code) {
        Log.i("WH-SERIAL_MODE", "sync finished: " + who + " code " + code + " report " + reportId);
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "sync finished: " + who + " code " + code);
        Jack j = jack;
        // Any code other than 0 is reported as failed, e.g. the -1 from the retry path. The size
        // passed is the number of items counted so far.
        if (j != null) j.onFinish(done.get(), code != 0, System.currentTimeMillis() - startTime);
    }

    void addHolyBaby(HolyBaby baby, int homeWorks) {
        babies.add(baby);
        holyParentTargets.add(baby.getIdentifier());
        // Totals add up across babies, e.g. babies with 3 and 4 items give a total of 7.
        total.addAndGet(homeWorks);
    }

    public String pollHolyParentTarget() {
        return holyParentTargets.poll();
    }

    /**
     * True only when every added baby is read and no target is still queued; with no babies at all
     * it is true.
     */
    public boolean isAllHolyFinished() {
        for (HolyBaby baby : babies) {
            if (!baby.isRead()) return false;
        }
        return holyParentTargets.isEmpty();
    }

    public void finishOneAssist2Cloud(DataItem item) {
        int current = done.incrementAndGet();
        Jack j = jack;
        // Elapsed time is passed in whole seconds, truncated, e.g. 2500 ms gives 2.
        if (j != null) j.onUpdate(current, total.get(), (int) ((System.currentTimeMillis() - startTime) / 1000));
    }

    public void onUpdateAssist2CloudState(byte state) {
        SolidLogger.getInstance().with("WH-SERIAL_MODE", name + " state " + state + " " + done.get() + "/" + total.get());
    }
}

package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;

import java.util.concurrent.ConcurrentHashMap;

/** Uploads the home work of the babies, one item after the other, on its own task chain. */
public class HolyBoard {
    private final Context context;
    private final TaskManager taskManager = new TaskManager("HolyBoard");
    private final ConcurrentHashMap<String, HolyBaby> babies = new ConcurrentHashMap<>();

    HolyBoard(Context context) {
        this.context = context;
    }

    TaskManager getTaskManager() {
        return taskManager;
    }

    void addBaby(HolyBaby baby) {
        babies.put(baby.getIdentifier(), baby);
    }

    public void kickToFly(TaskManager manager, ProcessStateMonitor monitor, String babyIdentifier) {
        HolyBaby baby = babies.get(babyIdentifier);
        if (baby == null) return;
        String first = baby.nextHomeWork();
        if (first != null) {
            launchHomeWork(this, manager, baby, first, monitor);
        } else {
            moveToNextHomeWork(this, manager, baby, monitor, null);
        }
    }

    static Context getContext(HolyBoard b) {
        return b.context;
    }

    /** The item is done: the baby's next one, else the next baby, else the sync's final word. */
    static void moveToNextHomeWork(HolyBoard b, TaskManager manager, HolyBaby baby, ProcessStateMonitor monitor, String identifier) {
        if (identifier != null) baby.finishHomeWork(b.context, identifier);
        String next = baby.nextHomeWork();
        if (next != null) {
            launchHomeWork(b, manager, baby, next, monitor);
            return;
        }
        setBabyAsRead(b, baby);
        String holyDog = monitor.pollHolyParentTarget();
        if (holyDog != null) {
            b.kickToFly(manager, monitor, holyDog);
        } else {
            manager.next(new HolyBoard$6(b, Task.RunningStatus.WORK_THREAD, monitor)).execute();
        }
    }

    static void onBabyRequestFailed(HolyBoard b, HolyBaby baby) {
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "request of baby failed: " + baby.getIdentifier());
        b.babies.remove(baby.getIdentifier());
    }

    static void launchHomeWork(HolyBoard b, TaskManager manager, HolyBaby baby, String identifier, ProcessStateMonitor monitor) {
        manager.next(new HolyBoard$5(b, Task.RunningStatus.WORK_THREAD, identifier, baby, monitor, manager)).execute();
    }

    static void setBabyAsRead(HolyBoard b, HolyBaby baby) {
        baby.setRead();
        b.babies.remove(baby.getIdentifier());
    }
}

/*
 * Turns activity lifecycle callbacks into app-level foreground and background events on RxBus.
 * Started and resumed both add to one counter, and paused and stopped add to another. The resume
 * that brings the gap to two posts a foreground event, and the stop that makes them equal posts a
 * background event. Each flag blocks a repeat of its own event until the other event fires.
 */
package com.normezo.watch.companion.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

/**
 *统计应用前后台切换的状态，通过{@link Application#registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks)}注册该回调 <br>
 *
 * 统计依据:started/resumed 计数 - paused/stopped 计数 = 2 时，发送进入前台{@link AppEnterForegroundEvent}事件， 两者相等时，发送进入后台{@link AppEnterBackgroundEvent}事件<br>
 */
public class AppEnterForegroundCallBack implements Application.ActivityLifecycleCallbacks{
    /**
     * Both counters are reset at each transition, so they only track activities since the last
     * event.
     */
    public int startedCount = 0;
    public int stoppedCount = 0;
    public boolean inForeground = false;
    public boolean inBackground = false;

    public final void dispatchEnterForeground(Activity activity) {
        if(inForeground){
            return;
        }

        inForeground = true;
        inBackground = false;
        Log.d("ActivityLifecycle", "OnEnterForeground : "+ activity);
        RxBus.get().post(new AppEnterForegroundEvent());
    }

    public final void dispatchEnterBackground(Activity activity) {
        if(inBackground){
            return;
        }

        inBackground = true;
        inForeground = false;
        Log.d("ActivityLifecycle", "OnEnterBackground : "+ activity);
        RxBus.get().post(new AppEnterBackgroundEvent());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        startedCount++;
        // Example: one activity starts (1) and resumes (2) against 0 stops, so the gap is 2 and
        // foreground fires. Switching from A to B gives A paused (1 stop), B started (3), B
        // resumed (4): the gap is 3, so no event.
        if(startedCount - stoppedCount == 2){
            startedCount = 2;
            stoppedCount = 0;
            dispatchEnterForeground(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stoppedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        // Stops during a configuration change are skipped so rotation does not report background.
        // The counts carry on, and the recreated activity's resume reaches a gap of 2 again, where
        // the inForeground flag drops the repeat.
        if(stoppedCount == startedCount && !activity.isChangingConfigurations()){
            startedCount = 0;
            stoppedCount = 0;
            dispatchEnterBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

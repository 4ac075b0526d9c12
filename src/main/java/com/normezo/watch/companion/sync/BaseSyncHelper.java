/*
 * Provides the shared lifecycle for sync jobs, with one instance per subclass kept in a static
 * registry by getOrCreate. start() lets only one run proceed at a time by checking and setting the
 * syncing flag under a lock, calls the subclass's onStart, records the result and then calls
 * onFinish. Exceptions from onStart or onFinish go to onError, which by default calls onRelease.
 * startAsync runs the job on an Rx io thread and keeps the Disposable, so onRelease can dispose
 * it.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.DoLooper;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import unnamed.DataReceiverListener;
import unnamed.StartAsyncConsumer;
import unnamed.StartSyncTask;
import unnamed.SyncLoopTask;

public abstract class BaseSyncHelper {

    public Transporter.DataListener dataListener = new DataReceiverListener(this);
    public Context mContext;
    public Transporter mTransporter;

    /**
     * Volatile so that isSyncing can read it without taking the lock that start() uses.
     */
    public volatile boolean syncing;
    public boolean succeeded;

    public Disposable mSubscription;

    /**
     * Maps each subclass to its single instance; every read and write goes through a synchronized
     * block on this map.
     */
    public static final Map<Class<? extends BaseSyncHelper>, BaseSyncHelper> helpers = new HashMap<>();

    public boolean doSync(int retryTimes, int initTimeout) {
        // The second argument is initTimeout times 1000 divided by retryTimes, using integer
        // division. For example, 10 and 5 give 2000, and a retryTimes of 0 throws
        // ArithmeticException.
        return DoLooper.doLoop(new SyncLoopTask(this), initTimeout * 1000 / retryTimes, initTimeout);
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void onDataReceived(String dataPath, DataBundle dataBundle) { }

    public void onError() {
        onRelease();
    }

    public void onFinish(boolean success) { }

    /**
     * Clears both flags and disposes any pending async run, so a later start() is not refused.
     */
    public void onRelease() {
        this.syncing = false;
        this.succeeded = false;

        if (mSubscription != null) {
            mSubscription.dispose();
            mSubscription = null;
        }
    }

    public abstract boolean onStart();

    public void release() {
        Log.i(tag(), "Sync Release...");
        onRelease();
    }

    public boolean start() {
        Log.i(tag(), "Sync Start...");
        // The check and the set happen together under the lock, so a second concurrent caller gets
        // false and its onStart never runs.
        synchronized (this) {
            if (syncing) {
                Log.w(tag(), "Already Syncing...Abort!!");
                return false;
            }
            syncing = true;
        }
        succeeded = false;
        boolean success = false;
        // If onStart throws, success stays false, so the run is reported as failed after onError
        // has run.
        try {
            success = onStart();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(tag(), "SyncErr", e);
            onError();
        }
        // The flag is cleared before onFinish runs, so onFinish may start a new run. A failure in
        // onFinish goes to onError but does not change the returned value.
        syncing = false;
        succeeded = success;
        Log.i(tag(), "Sync Finish, Success : " + success);

        try {
            onFinish(success);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(tag(), "SyncFinishErr", e);
            onError();
        }
        return success;
    }

    public void startAsync() {
        startAsync(new StartAsyncConsumer(this));
    }

    public void startAsync(Consumer<Boolean> consumer) {
        mSubscription = Rx.io(new StartSyncTask(this))
                .subscribe(consumer);
    }

    public String tag() {
        return getClass().getSimpleName();
    }

    /**
     * Only the first call for a class builds the helper, using its no-arg constructor and the
     * application context. Later calls return the cached instance and ignore the context and
     * transporter they are given. The data listener is registered only when a transporter is
     * given. If reflection fails, the helper stays null and IllegalArgumentException is thrown.
     */
    public static synchronized BaseSyncHelper getOrCreate(Context context, Transporter transporter, Class<? extends BaseSyncHelper> cls) {
        BaseSyncHelper helper = null;
        synchronized (helpers) {
            if (helpers.containsKey(cls)) {
                helper = helpers.get(cls);
            }
        }
        if (helper == null) {
            try {
                helper = cls.newInstance();
                helper.mContext = context.getApplicationContext();
                helper.mTransporter = transporter;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (helper != null) {
                if (helper.mTransporter != null) {
                    helper.mTransporter.addDataListener(helper.dataListener);
                }

                synchronized (helpers) {
                    helpers.put(cls, helper);
                }
            } else {
                throw new IllegalArgumentException(cls.getSimpleName() + " Not Found!!");
            }
        }
        return helper;
    }
}

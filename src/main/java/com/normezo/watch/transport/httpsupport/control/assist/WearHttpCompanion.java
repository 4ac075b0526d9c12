/*
 * Single hub on the phone that takes requests from the watch, runs them through HttpTransporter
 * and returns the answers through CompanionBltTransporter. A successful answer gets state 0 and is
 * sent back by a SendBackTask on mTaskChain. Items flagged 8192 are parked with state 2 and not
 * sent. The request, retry and send-back work is queued on TaskManager chains. The package-private
 * static accessors let the helper classes in this package reach the instance's private state.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.http.HttpTransporter;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The phone's hub of the http-support module: runs the watch's requests against the network and sends the
 * answers back, caching requests while the network is down (state 4) and answers while the watch is away
 * (state 3).
 */
public class WearHttpCompanion {
    /** Answers what the module asks the app, e.g. "_query_token". */
    public interface CallBack {
        String callBack(String key);
    }

    /**
     * Volatile, so getInstance, which reads without the lock, sees a fully built instance.
     */
    private static volatile WearHttpCompanion sInstance;

    private final Context mContext;
    private DataCacher mCacher;
    private final HttpTransporter mHttpTransporter;
    private final ReportCollector mCommandHandler;
    private final CompanionBltTransporter mTransporter;
    /**
     * Request, retry, cached-answer and send-back tasks are all queued on this chain in call
     * order.
     */
    private final TaskManager mTaskChain = new TaskManager("WearHttpCompanion-tasks");
    /**
     * Not used by this class directly; helpers reach it through getSendChain.
     */
    private final TaskManager mSendChain = new TaskManager("WearHttpCompanion-send");
    /**
     * Shared with helpers through getProcessingFlag; this class never reads or sets it.
     */
    private final AtomicBoolean mProcessing = new AtomicBoolean(false);
    /**
     * Volatile because it is set through setCallBack and read by helpers through getCallBack,
     * possibly on another thread.
     */
    private volatile CallBack mCallBack;

    private WearHttpCompanion(Context context) {
        mContext = context.getApplicationContext();
        mCacher = DataCacher.getInstance(mContext);
        mHttpTransporter = new HttpTransporter(mContext);
        mCommandHandler = new ReportCollector(this);
        mCommandHandler.setName("EC-WearHttpCompanion");
        mTransporter = new CompanionBltTransporter(this);
    }

    /** One hub per application. */
    public static WearHttpCompanion init(Context context) {
        synchronized (WearHttpCompanion.class) {
            // Contexts are compared by identity: the same application context returns the existing
            // hub, and any other one builds and starts a new hub.
            if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
                sInstance = new WearHttpCompanion(context);
                // start runs inside the class lock, once for each newly built hub.
                sInstance.mTransporter.start(sInstance.mContext);
            }
            return sInstance;
        }
    }

    /** Null until {@link #init(Context)} ran. */
    public static WearHttpCompanion getInstance() {
        return sInstance;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public HttpTransporter getHttpTransporter() {
        return mHttpTransporter;
    }

    /**
     * Only builds the task; the caller decides which chain runs it.
     */
    public Task sendDataToApp(DataItem item) {
        return new SendToAppTask(this, Task.RunningStatus.WORK_THREAD, item);
    }

    /** Runs the item's request; the answer goes back to the watch, or the request waits for the network. */
    public void sendDataToServer(DataItem item) {
        // With no active network the request is not tried and counts as a failure; an answer with
        // code -1 counts as a failure too.
        DataItem answer = isNetworkConnected() ? mHttpTransporter.request(mContext, item, new HashMap<String, String>()) : null;
        if (answer == null || answer.getCode() == -1) {
            if (GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "network unavailable, cache request: " + item.toShortString());
            SolidLogger.getInstance().with("WH-ASSIST", "network unavailable, cache request: " + item.toShortString());
            // Example: while offline, the item is saved with state 4 and nothing goes to the
            // watch; tryProcessCachedRequestWhileNetWorkAvalible later queues a retry.
            item.setState(4);
            mCacher.save(item);
            return;
        }
        // The answer is marked state 0 before it is queued for sending back.
        answer.setState(0);
        mTaskChain.next(new SendBackTask(this, Task.RunningStatus.WORK_THREAD, answer)).execute();
    }

    public void tryProcessCachedRequestWhileNetWorkAvalible() {
        // Only enqueues the task, so it runs after the tasks already waiting on mTaskChain.
        mTaskChain.next(new RetryCachedRequestsTask(this, Task.RunningStatus.WORK_THREAD)).execute();
    }

    public void tryProcessCachedResponseWhileChannelAvalible() {
        mTaskChain.next(new ServerReturnTask(this, Task.RunningStatus.WORK_THREAD)).execute();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static DataCacher getCacher(WearHttpCompanion c) {
        return c.mCacher;
    }

    static void setCacher(WearHttpCompanion c, DataCacher cacher) {
        c.mCacher = cacher;
    }

    static Context getContext(WearHttpCompanion c) {
        return c.mContext;
    }

    /** The watch tells the assistant it is there: the assistant answers that it syncs the new way. */
    static void handleAssistCommand(WearHttpCompanion c, DataItem item) {
        // The reply is addressed to the owner package of the incoming item.
        sendToApp(c, GlobalDataSyncKicker.getInstance().genInternalSyncAction(item.getOwner(), "sync-internal-for-assist"));
    }

    static EnumCollector getCommandHandler(WearHttpCompanion c) {
        return c.mCommandHandler;
    }

    /** A request from a watch app. Sync data (flag 8192, or taken by a sync monitor: state 2) waits for its sync. */
    static void handlePlainItem(WearHttpCompanion c, DataItem item) {
        // Example: a flag-8192 item with state 0 is saved as state 2 and the next line returns; an
        // item that arrives with state 2 is neither saved again nor sent.
        if (item.hasFlag(8192) && item.getState() != 2) {
            item.setState(2);
            c.mCacher.save(item);
        }
        if (item.getState() == 2) return;
        c.mTaskChain.next(new SendToServerTask(c, Task.RunningStatus.WORK_THREAD, item)).execute();
    }

    static void sendToApp(WearHttpCompanion c, DataItem item) {
        // Each send gets its own BltResultHandler, built with the hub and this item.
        c.mTransporter.dataOut(item, new BltResultHandler(c, item));
    }

    public static CallBack getCallBack(WearHttpCompanion c) {
        return c.mCallBack;
    }

    static TaskManager getTaskChain(WearHttpCompanion c) {
        return c.mTaskChain;
    }

    static TaskManager getSendChain(WearHttpCompanion c) {
        return c.mSendChain;
    }

    static AtomicBoolean getProcessingFlag(WearHttpCompanion c) {
        return c.mProcessing;
    }
}

/*
 * Routes data items between local client apps and a paired assistant over a Bluetooth transporter,
 * and caches them in DataCacher whenever a hop cannot complete. Client requests arrive through the
 * Exchangee registered on DuplexDataExchangeService. Internal commands go to the EnumCollector;
 * other items are saved with state 1 and sent on the assist task queue through
 * sendDataItemToAssist. Data from the assistant enters the transporter's plainItemDataIn, and
 * handleDataFromRemote then queues process on a second queue, which hands the item to a client or
 * caches it with state 2. A process-wide singleton built by doInit wires all of this once, and
 * sendingItemalreadyList holds ids whose send result has not yet come back so that they are not
 * sent twice.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.StageFright.EnumCollector;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.Utils;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.global.SyncNodeSwitcher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltORMM;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;
import com.normezo.watch.transport.httpsupport.transporter.server.DuplexDataExchangeService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Httpsupport 整个服务的最终控制类。
 *
 */
public class HttpTransportManager {

    private static final long TIME_DELAY_TO_TRIGGER_REPORT_CACHE = 10000l;

    /**
     * Set once by doInit; every later getInstance call returns this same manager and ignores its
     * context argument.
     */
    private static HttpTransportManager sInstance = null;
    /**
     * 蓝牙连接事件的Action .
     */
    public static final String ACTION_BLUETOOTH_CONNECTION_CHANGED = "com.normezo.watch.action.DEVICE_CONNECTION_CHANGED";

    /**
     * 需要透传请求，但是当前手表连着wifi的时候的处理状态
     */
    static final int STATE_CACHED_FOR_WIFI_CONNECTED = 9;


    /**
     * Main-looper handler: the EnumCollector's delayed report runnables are posted here, so their
     * run methods execute on the main thread and only queue work onto the assist queue.
     */
    static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Application context, so the singleton never holds a shorter-lived context;
     * tryProcessCachedRequestWhilePhoneAvalible fills it from its argument if it is null.
     */
    Context mContext;

    /**
     * Queue for everything that goes out over Bluetooth toward the assistant: client sends, cached
     * resends, delayed reports and report triggers are all passed to next(...).execute() on this
     * one TaskManager.
     */
    TaskManager mData2AssistOverBltTaskManager;

    /**
     * Dispatcher for internal commands; the callbacks defined in initEnumCollector send them up
     * over Bluetooth or down to the clients.
     */
    EnumCollector mEnumCollector;

    /**
     * Separate queue used only by handleDataFromRemote, so delivery to clients does not share a
     * queue with outbound Bluetooth work.
     */
    private TaskManager mData2AppClientOverMSGTaskManager;

    /**
     * Cache for items that cannot be delivered yet; the state set before save records the case: 1
     * while waiting for upload, 2 when no client took it, 9 while a WiFi transfer blocks sending.
     */
    DataCacher mDataCacher;

    /**
     * The order of steps matters: the Exchangee must exist before setExchangee, the transporter is
     * started before the collector that its callbacks use, and startService runs last so the
     * service starts with everything wired.
     */
    private HttpTransportManager(Context context) {
        mContext = context.getApplicationContext();
        // The service calls this anonymous Exchangee with each raw string that a client sends.
        mExchangeeForClient = new DuplexDataExchangeService.Exchangee(mContext) {

            @Override
            public void query(String bizId) {
            }

            @Override
            public void onDataFromClient(String s) {

                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "\n这次请求的数据是onDataFromClient ---> " + s + " \n=========\n");
                }

                SolidLogger.getInstance().with("WH-SRV", "\n这次请求的数据是onDataFromClient ---> " + s + " \n=========\n");

                // Debug-only unzip of the payload; if parsing fails, the stack trace is printed
                // and the raw string is logged instead, so logging never stops the handling below.
                if (GlobalDefine.DEBUG_SERVER) {
                    String data = s;
                    try {
                        data = DataUtils.drillUnzipData(DataItem.from(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("WH-SRV", "数据 ==> Data 区域: " + data);
                }

                // The raw string is parsed again here to get the item that is actually handled;
                // the debug copy above is separate.
                DataItem item = DataItem.from(s);

                SyncNodeSwitcher switcher = SyncNodeSwitcher.self();

                // mayGo(0) returning false means a WiFi transfer is active, so the item is saved
                // with state 9 and is not sent over Bluetooth at this point.
                if (!switcher.mayGo(0)) {

                    SolidLogger.getInstance().with("WH-SRV", "##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : " + item.toShortString());
                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.w("WH-SRV", "##$@@@@@@@@@@@@@@@@@ WIFI TRANS 正在进行，透传回避！！ for : " + item.toShortString());
                    }
                    item.setState(STATE_CACHED_FOR_WIFI_CONNECTED);
                    DataCacher.getInstance(HttpTransportManager.this.mContext).save(item);

                } else {

                    // Internal commands skip the cache and go straight to the EnumCollector, whose
                    // callbacks choose the direction.
                    if (Command.isInternal(item.getAction())) {
                        if (GlobalDefine.DEBUG_SERIAL_MODE) {
                            Log.i("WH-SERIAL_MODE", "onDataFromClient --> " + item.getAction());
                        }
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "onDataFromClient --> " + item.getAction());
                        mEnumCollector.addActionAndExecute(item);// onDataFromClient
                    } else {
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "NEW Send To Assist === > " + item.toShortString() + " ， 助手支持串行情况：" + GlobalDefine.supportNewSync());
                        SolidLogger.getInstance().with("WH-SRV", "数据 ==> Data 区域: " + DataUtils.drillUnzipData(DataItem.from(s)));

                        // A "d-path" extra means the payload was left in a file; fillDataByFile
                        // loads it into the item before caching, so the cached row holds the full
                        // data.
                        if (!TextUtils.isEmpty(item.getExtraValByKey("d-path"))) {
                            String path = item.getExtraValByKey("d-path");
                            if (GlobalDefine.DEBUG_LD) {
                                SolidLogger.getInstance().with("WH-LD", "@@@@  需要填充 data : " + item.getIdentifier() + " <> " + path);
                            }
                            if (GlobalDefine.DEBUG_LD) {
                                Log.i("WH-LD", "@@@@@  需要填充 data : " + item.getIdentifier() + " <> " + path);
                            }
                            fillDataByFile(path, item);
                        }

                        // Saved with state 1 before the send is tried, so a failed or interrupted
                        // send leaves it in the cache; a successful send with needLookAsideDB true
                        // deletes it again.
                        item.setState(1);
                        DataCacher.getInstance(HttpTransportManager.this.mContext).save(item);

                        // Items whose "test" extra is "1" stay cached and are never sent from
                        // here.
                        if (TextUtils.equals(item.getExtraValByKey("test"), "1")) {
                            if (GlobalDefine.DEBUG_LD) {
                                Log.i("WH-LD", "@@@@@  收到测试数据 ： " + item.toShortString() + " 只缓存！");
                            }
                            return;
                        }
                        this.realSendData2Assist(item, true);
                    }
                }

            }

            // Queues the send as a WORK_THREAD task on the assist queue instead of sending on the
            // calling thread.
            public void realSendData2Assist(final DataItem item, final boolean needLooksideDB) {
                Task t = new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation upper) {
                        HttpTransportManager.this.sendDataItemToAssist(item, needLooksideDB);
                        return null;
                    }
                };
                mData2AssistOverBltTaskManager.next(t).execute();
            }


        };

        // Cache handle used by process and by the send callbacks;
        // tryProcessCachedRequestWhilePhoneAvalible fetches it again if it is null.
        mDataCacher = DataCacher.getInstance(context);

        mData2AppClientOverMSGTaskManager = new TaskManager("Data2AppClientOverMSGTaskManager");
        mData2AssistOverBltTaskManager = new TaskManager("Data2AssistOverBltTaskManager");

        // Registers the Exchangee, so that client data arriving at the service reaches
        // onDataFromClient above.
        DuplexDataExchangeService.setExchangee(mExchangeeForClient);

        // Always null on a new instance, so the transporter is created and started exactly once,
        // with the application context.
        if (mBltTranser == null) {

            mBltTranser = new BltTransporter() {

                // Internal commands from the assistant run the base handling first and then go to
                // the EnumCollector; the null check covers commands that arrive before
                // initEnumCollector has run, because the transporter is started before it.
                @Override
                protected void handleInnerCommand(DataItem dataItem) {
                    super.handleInnerCommand(dataItem);
                    if (mEnumCollector != null) {
                        mEnumCollector.addActionAndExecute(dataItem);// handleInnerCommand
                    }
                }

                @Override
                protected void plainItemDataIn(DataItem item) {
                    // Only items that carry the transporter's mark are accepted, and the mark is
                    // removed first, so a repeat of the same item is dropped.
                    if (!mBltTranser.hasMark(item)) {
                        return;
                    }
                    mBltTranser.removeMark(item);

                    // A DataParser built with 2 produces the receive-side log text.
                    DataParser dataParser = new DataParser(item, 2);

                    TransLogs.i(dataParser.bleReceiveResText());

                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.i("WH-SRV", "===>>> 助手传来了数据: " + item.getIdentifier());
                    }
                    SolidLogger.getInstance().with("WH-SRV", "===>>> 助手传来了数据: " + item.getIdentifier());
                    Log.i("WH-SRV", "===>>> 助手传来了数据: " + item.toShortString());

                    // Handing off to handleDataFromRemote moves client delivery onto the client
                    // queue.
                    handleDataFromRemote(item);
                }
            };

            mBltTranser.start(mContext);

        }

        initEnumCollector();

        startService(mContext);

    }

    /**
     * Builds the collector once; its callbacks use this manager's transporter, Exchangee and
     * context.
     */
    private void initEnumCollector() {
        if (mEnumCollector == null) {
            mEnumCollector = new EnumCollector() {
                // One runnable per item identifier; a later dataLocal2Upper for the same id reuses
                // it, so rescheduling replaces the pending report instead of adding a second one.
                private ConcurrentHashMap<String, DelayedRemoveRunnable> pendingItems = new ConcurrentHashMap<>();

                @Override
                public void dataLocal2Upper(DataItem item) {
                    // 创建 RUNNABLE
                    String id = item.getIdentifier();
                    DelayedRemoveRunnable runnable = pendingItems.get(id);
                    if (runnable == null) {
                        runnable = new DelayedRemoveRunnable(item);
                        pendingItems.put(id, runnable);
                    }

                    // Debounce: removing and then reposting with 3280 ms means repeated calls for
                    // one id send a single report 3280 ms after the last call. For example, calls
                    // at 0 ms and 2000 ms give one report at 5280 ms.
                    sHandler.removeCallbacks(runnable);
                    sHandler.postDelayed(runnable, 3280L);
                }

                @Override
                public void dataFromUpper(DataItem item) {

                    // With report-list version 1, an internal sync action addressed to "*" is
                    // queued before the base class handles the item.
                    if (GlobalDefine.CURR_REPORT_LIST_VER == 1) {

                        DataItem t = GlobalDataSyncKicker.getInstance().genInternalSyncAction("*", "sync-internal-for-assist");
                        addActionAndExecute(t);// dataFromUpper---:CURR_REPORT_LIST_VER == 1

                    }

                    super.dataFromUpper(item);

                }

                // Runs on the main looper and only queues a task, so reportItem and its Bluetooth
                // send run on the assist queue as a WORK_THREAD task.
                private class DelayedRemoveRunnable implements Runnable {

                    DataItem item;

                    public DelayedRemoveRunnable(DataItem item) {
                        this.item = item;
                    }

                    @Override
                    public void run() {

                        Task t = new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public TaskOperation onExecute(TaskOperation upper) {
                                // The id is removed from pendingItems before reporting, so a
                                // dataLocal2Upper that arrives during the report creates a new
                                // runnable and schedules a new report.
                                pendingItems.remove(DelayedRemoveRunnable.this.item.getIdentifier());
                                reportItem(DelayedRemoveRunnable.this.item);
                                return null;
                            }
                        };
                        mData2AssistOverBltTaskManager.next(t).execute();

                        if (item == null) {
                        }
                    }
                }

                // Attaches a list of cached items to the item, marks it as owned by this package
                // and sends it to the assistant without a result listener.
                private void reportItem(DataItem item) {
                    // 附加 CacheTask List 到 Action
                    DataCacher cacher = DataCacher.getInstance(mContext);
                    ReportListInfo reportListInfo = new ReportListInfo(GlobalDefine.CURR_REPORT_LIST_VER);

                    List<DataItem> cachedItems = cacher.query(1, 0);

                    // 目标为"*"或旧版本时附加全部缓存项，否则只附加目标包名和动作匹配的项
                    if (cachedItems != null) {

                        // Filter example: target package "pkgA" with actions {"x"} keeps only
                        // cached items owned by "pkgA" whose action is "x", or every action of
                        // "pkgA" if the set contains "*". A "*" target or version 0 keeps every
                        // cached item.
                        String targetClient = item.trackTargetPackageAndAction()[0];
                        HashSet<String> targetActions = item.trackTargetActionSet();

                        for (DataItem dataItem : cachedItems) {
                            if (TextUtils.equals("*", targetClient) || GlobalDefine.CURR_REPORT_LIST_VER == 0) {
                                reportListInfo.addItem(1, dataItem);
                            } else {
                                if (TextUtils.equals(targetClient, dataItem.getOwner())) {
                                    if (targetActions.contains(dataItem.getAction()) || targetActions.contains("*")) {
                                        reportListInfo.addItem(1, dataItem);
                                    }
                                }
                            }
                        }
                    }

                    // 报备自己。
                    item.setOwner(mContext.getPackageName());

                    // The flattened list rides in the "report-list" extra, and "keyf" is set to
                    // "1" on every report.
                    item.addExtraPair("report-list", reportListInfo.flatten());
                    item.addExtraPair("keyf", "1");

                    sendWithCallback(item, null);
                }

                // Sends directly through the transporter; the listener, if one is given, receives
                // the raw result code.
                private void sendWithCallback(DataItem item, final OnReportResultListener listener) {

                    if (mBltTranser == null && item != null) {
                        return;
                    }

                    mBltTranser.dataOut(item, new BltTransporter.IResultReceiver() {
                        @Override
                        public void onResult(int result) {
                            if (listener != null) {
                                listener.onReportResult(result);
                            }

                        }
                    });

                }


                /**
                 * 向所有client分发
                 *
                 * @param item DataItem
                 */
                @Override
                public void data2Lower(DataItem item, OnReportResultListener listener) {
                    // With no connected client the item is dropped after logging, and the listener
                    // is never called.
                    if (!mExchangeeForClient.hasClient()) {

                        if (GlobalDefine.DEBUG_SERVER) {
                            Log.i("WH-SRV", "没有client ---> " + item.getOwner() + " , " + item.getAction());
                        }
                        SolidLogger.getInstance().with("WH-SRV", "没有client ---> " + item.getOwner() + " , " + item.getAction());
                        return;
                    }
                    // The listener gets 0 when dispatch reports success and -1 otherwise.
                    boolean dispctched = mExchangeeForClient.dispatchToAllClient(item);
                    if (listener != null) {
                        listener.onReportResult(dispctched ? 0 : -1);
                    }
                }

                /**
                 * 向上传输
                 *
                 * @param item DataItem
                 */
                @Override
                public void data2Upper(DataItem item, final OnReportResultListener listener) {
                    if (mBltTranser == null && item != null) {
                        return;
                    }
                    // Items owned by this package are not uploaded here; items that reportItem
                    // relabels with this package go out only through sendWithCallback.
                    if (mContext != null && TextUtils.equals(item.getOwner(), mContext.getPackageName())) {
                        if (GlobalDefine.DEBUG_SERVER) {
                            Log.i("WH-SRV", "自己不再这里上传: " + item.getOwner() + " , id: " + item.getIdentifier());
                        }
                        return;
                    }
                    mBltTranser.dataOut(item, new BltTransporter.IResultReceiver() {
                        @Override
                        public void onResult(int result) {
                            if (listener != null) {
                                listener.onReportResult(result);
                            }

                        }
                    });
                }

                // Chooses the handling by action name; actions not listed here are ignored.
                @Override
                public void onCustomCommand(DataItem action) {

                    String act = action.getAction();

                    // A sync from the assistant records, through saveSyncSupport, whether it
                    // carries a "new-sync" extra, and is then forwarded to all clients.
                    if (TextUtils.equals(act, "sync-internal-for-assist")) {
                        if (!TextUtils.isEmpty(action.getExtraValByKey("new-sync"))) {
                            Log.i("WH-SERIAL_MODE", "---xx----------感觉对方是个“新的”助手");
                            GlobalDefine.saveSyncSupport(true);
                        } else {
                            Log.i("WH-SERIAL_MODE", "---xx----------感觉对方是个“旧的”助手");
                            GlobalDefine.saveSyncSupport(false);
                        }
                        data2Lower(action, null);
                    } else if (TextUtils.equals(act, "tell-internal-for-assist")) {

                        data2Upper(action, null);

                    } else if (TextUtils.equals(act, "_client_trigger_report")) {
                        // 触发
                        String[] targets = action.trackTargetPackageAndAction();

                        // A missing target package or action is replaced with placeholder text, so
                        // the report trigger still receives non-null strings.
                        triggerOnceReportTypedUploadCache(targets[0] == null ? "没有target" : targets[0], targets[1] == null ? "没有target" : targets[1]);

                    } else if (TextUtils.equals(act, "_query_token")) {
                        this.data2Upper(action, null);
                    } else if (TextUtils.equals(act, "_arrival_token")) {
                        this.data2Lower(action, null);
                    }

                }

                /**
                 * 省电情况的处理
                 *
                 * @param event DataItem
                 */
                @Override
                public void triggerPoorEnergy(DataItem event) {
                    // Starts a resend pass over cached requests, then forwards the event to every
                    // client.
                    tryProcessCachedRequestWhilePhoneAvalible(mContext);
                    mExchangeeForClient.dispatchToAllClient(event);
                }
            };
            mEnumCollector.setName("EC-HttpTransportManager");
        }
    }

    /**
     * Queues a ReportTriggerForCacheRunnable on the assist queue; it builds a "_query_sync_list"
     * action for the target and feeds it to the EnumCollector.
     */
    public void triggerOnceReportTypedUploadCache(final String targetPkg, final String targetAction) {
        Task t = new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskOperation onExecute(TaskOperation upper) {

                HttpTransportManager.this.new ReportTriggerForCacheRunnable(targetPkg, targetAction).run();
                return null;
            }
        };
        mData2AssistOverBltTaskManager.next(t).execute();
    }

    /**
     * Builds the same "_query_sync_list" action as ReportTriggerForCacheRunnable; SyncQueryTask
     * runs it as a Task.
     */
    class SyncQueryRunnable implements Runnable {

        public String targetPkg;
        public String targetAction;

        public SyncQueryRunnable(String targetPkg, String targetAction) {
            this.targetPkg = targetPkg;
            this.targetAction = targetAction;
        }

        @Override
        public void run() {
            if (mContext != null) {
                if (mEnumCollector == null) {
                    return;
                }
                DataItem action = GlobalDataSyncKicker.getInstance()
                        .genInternalEnumCollectAction(targetPkg, targetAction, "_query_sync_list");
                action.addExtraPair("ver", "1");
                action.addExtraPair("self", "1");
                mEnumCollector.addActionAndExecute(action);
            }
        }
    }

    private class ReportTriggerForCacheRunnable implements Runnable {

        public String targetPkg, targetAction;

        ReportTriggerForCacheRunnable(String targetPkg, String targetAction) {

            this.targetPkg = targetPkg;
            this.targetAction = targetAction;

        }

        @Override
        public void run() {
            // Both the context and the collector must exist; otherwise the trigger is skipped
            // without any log.
            if (mContext == null || mEnumCollector == null) {
                return;
            }

            GlobalDataSyncKicker syncKicker = GlobalDataSyncKicker.getInstance();

            DataItem action = syncKicker.genInternalEnumCollectAction(targetPkg, targetAction, "_query_sync_list");

            action.addExtraPair("ver", "1");
            action.addExtraPair("self", "1");

            mEnumCollector.addActionAndExecute(action);// ReportTriggerForCacheRunnable

        }
    }

    // 记录正在发送的条目id
    private void addItemToSendingList(String itemId) {
        // Only non-null ids are recorded; the list exists once sendDataItemToAssist has run at
        // least once.
        if (sendingItemalreadyList != null && itemId != null) {
            sendingItemalreadyList.add(itemId);
            TransLogs.ii("***加入列表中****" + itemId);
        } else {
            TransLogs.ii("***未能加入列表中****" + "itemId:" + itemId + "sendingItemalreadyList is null?:" + (sendingItemalreadyList == null));
        }
    }

    /**
     * Creates the singleton at most once under the class lock; later calls do nothing, whatever
     * context they pass.
     */
    public static void doInit(Context context) {
        if (sInstance == null) {
            synchronized (HttpTransportManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpTransportManager(context);
                }
            }
        }
    }

    /**
     * One task instance is reused for every resend request, so repeated calls take it out and
     * queue it again instead of stacking copies.
     */
    private Task coreTaskOfProcessCachedRequestWhilePhoneAvalible = null;

    /**
     * If mDataCacher is null it is fetched again; if that still yields null, no resend pass is
     * scheduled.
     */
    public void tryProcessCachedRequestWhilePhoneAvalible(Context context) {
        synchronized (this) {
            if (mDataCacher == null) {
                if (GlobalDefine.DEBUG_SERVER) {
                    Log.i("WH-SRV", "DataCacher is 空，重新初始化...");
                }
                SolidLogger.getInstance().with("WH-SRV", "DataCacher is 空，重新初始化...");
                mContext = (mContext != null ? mContext : context);
                mDataCacher = DataCacher.getInstance(mContext);
                if (mDataCacher == null) {
                    return;
                }
            }
            if (coreTaskOfProcessCachedRequestWhilePhoneAvalible == null) {

                coreTaskOfProcessCachedRequestWhilePhoneAvalible = new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation upper) {

                        // Each returned item is set to state 5 and resent with needLookAsideDB
                        // true, so a successful send deletes it from the cache.
                        List<DataItem> cachePool = mDataCacher.query(1, STATE_ZERO);
                        if (GlobalDefine.DEBUG_SERVER) {
                            Log.i("WH-SRV", "尝试处理缓存在service的请求 有 ==> [ " + (cachePool == null ? 0 : cachePool.size()) + " ] 个请求需要重新发起....");
                        }
                        SolidLogger.getInstance().with("WH-SRV", "尝试处理缓存在service的请求 有 ==> [ " + (cachePool == null ? 0 : cachePool.size()) + " ] 个请求需要重新发起....");

                        if (cachePool == null) {
                            return null;
                        }

                        for (DataItem dataItem : cachePool) {

                            if (dataItem == null) {
                                continue;
                            }

                            dataItem.setState(5);

                            // On BLE, an item is resent only when the system setting "free_num" is
                            // positive; otherwise it is skipped in this pass and stays cached.
                            if (BltTransporter.IS_BLE) {

                                if (Settings.System.getInt(mContext.getContentResolver(), "free_num", 0) > 0) {
                                    HttpTransportManager.this.sendDataItemToAssist(dataItem, true);
                                }

                            } else {
                                HttpTransportManager.this.sendDataItemToAssist(dataItem, true);
                            }
                        }
                        return null;
                    }
                };
            }
            // removeTask first drops a copy that is still queued, so calls in quick succession
            // leave one pending resend pass.
            mData2AssistOverBltTaskManager.removeTask(coreTaskOfProcessCachedRequestWhilePhoneAvalible);
            mData2AssistOverBltTaskManager.next(coreTaskOfProcessCachedRequestWhilePhoneAvalible).execute();
        }
    }

    /**
     * Link to the client apps, used for single replies in process and for broadcasts from the
     * EnumCollector.
     */
    DuplexDataExchangeService.Exchangee mExchangeeForClient;


    /**
     * Transporter toward the assistant: the anonymous subclass built in the constructor.
     */
    BltTransporter mBltTranser;

    /**
     * Reflective handle to containsKeyId, looked up on first use and then kept.
     */
    private static Method bleTransContainMethod;

    /**
     * Ids handed to the transporter whose result callback has not yet removed them; created lazily
     * by sendDataItemToAssist.
     */
    private ConcurrentLinkedQueue<String> sendingItemalreadyList;

    private static final int STATE_ZERO = 0;

    /**
     * Asks the BLE transfer class, by reflection, whether it still holds the id. Any failure,
     * including the class being absent, is printed and counts as false, and so does a result that
     * is not a Boolean.
     */
    private static boolean getBleDataTransContainId(String itemId) {
        try {
            if (bleTransContainMethod == null) {
                Class<?> c = Class.forName("com.normezo.watch.ble.trasnfer.BLEDataTransfor");
                bleTransContainMethod = c.getMethod("containsKeyId", String.class);
            }
            Object result = bleTransContainMethod.invoke(null, itemId);
            boolean contains = false;
            if (result instanceof Boolean) {
                contains = (Boolean) result;
            }
            return contains;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the singleton, creating it on the first call.
     */
    public static HttpTransportManager getInstance(Context context) {

        doInit(context);

        return sInstance;
    }


    /**
     * Runs on the client queue: only state 0 items are delivered, and any other state is logged
     * and dropped.
     */
    void process(DataItem dataItem) {
        synchronized (this) {

            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "PROCESS DATA NOW ---> " + dataItem.getOwner() + " , " + dataItem.getAction());
                String data = dataItem.getData();

                String futureData;
                if (TextUtils.isEmpty(data)) {
                    futureData = data;

                } else {
                    int len = data.length();
                    // The debug preview is capped at 200 characters; a 5000-character payload logs
                    // only its first 200.
                    futureData = data.substring(0, Math.min(200, len));
                }

                Log.i("WH-SRV", "SHOW SOME DATA ? ------> \n" + futureData + " , " + dataItem.getExtraData() + " \n ==============\n\n");
            }
            SolidLogger.getInstance().with("WH-SRV", "PROCESS DATA NOW ---> " + dataItem.getOwner() + " , " + dataItem.getAction());

            switch (dataItem.getState()) {
                case 0:
                    if (mContext != null && dataItem != null) {


                        if (GlobalDefine.DEBUG_SERVER) {
                            Log.i("WH-SRV", "尝试将数据返回给client ---> " + dataItem.getIdentifier() + " , " + dataItem.getAction());
                        }
                        SolidLogger.getInstance().with("WH-SRV", "尝试将数据返回给client ---> " + dataItem.getIdentifier() + " , " + dataItem.getAction());

                        // If sendToClient fails, the item is cached with state 2 so that it can be
                        // delivered later.
                        boolean dispatchSucceed = mExchangeeForClient.sendToClient(dataItem);

                        if (!dispatchSucceed) {
                            if (GlobalDefine.DEBUG_SERVER) {
                                Log.i("WH-SRV", "客户端不存在，将缓存 ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());
                            }
                            SolidLogger.getInstance().with("WH-SRV", "客户端不存在，将缓存 ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());
                            dataItem.setState(2);
                            mDataCacher.save(dataItem);
                            if (GlobalDefine.DEBUG_SERVER) {
                                Log.i("WH-SRV", "缓存完成 ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());
                            }
                            SolidLogger.getInstance().with("WH-SRV", "缓存完成 ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());
                        } else {
                            if (GlobalDefine.DEBUG_SERVER) {
                                Log.i("WH-SRV", "回传成功 ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());
                            }
                            SolidLogger.getInstance().with("WH-SRV", "回传成功 ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());
                        }

                    }
                    break;

                default:
                    if (GlobalDefine.DEBUG_SERVER) {
                        Log.i("WH-SRV", "不认识的STATE ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());
                    }
                    SolidLogger.getInstance().with("WH-SRV", "不认识的STATE ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state: " + dataItem.getState());

                    break;
            }
        }
    }

    /**
     * 采用本地协程方法处理相应的DataItem
     *
     * @param dataItem
     */
    void handleDataFromRemote(final DataItem dataItem) {
        // The lock is held only while queuing; process also locks this manager when it runs.
        synchronized (this) {

            if (Command.isInternal(dataItem.getAction())) {
                Log.i("WH-SERIAL_MODE", "Data from Service WITH ");
            }

            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "Will handleDataFromRemote ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state : " + (dataItem.getState() == 0 ? "已经助手处理" : "未经助手处理过"));
            }
            SolidLogger.getInstance().with("WH-SRV", "Will handleDataFromRemote ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , state : " + (dataItem.getState() == 0 ? "已经助手处理" : "未经助手处理过"));
            Task t = new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskOperation onExecute(TaskOperation upper) {
                    process(dataItem);
                    return null;
                }

            };

            this.mData2AppClientOverMSGTaskManager.next(t).execute();

        }
    }

    /**
     * 通过文件将真实的data填入item。
     */
    void fillDataByFile(final String filPath, DataItem item) {
        // The file's text replaces the item data, and the "d-path" extra is removed so later
        // handling does not load the file again.
        String data = Utils.readFileToString(filPath);

        item.removeExtraPairByKey("d-path");
        item.setData(data);
        // Deleting the file is handed to the assist queue as its own task, after the data has been
        // read.
        Task t = new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskOperation onExecute(TaskOperation upper) {
                new File(filPath).delete();
                return null;
            }
        };

        this.mData2AssistOverBltTaskManager.next(t);
    }

    /**
     * If check() fails, the item is cached with state 1 and the listener is never called. Its id
     * then stays in sendingItemalreadyList, but isSendingNow still lets it through while the BLE
     * transfer class does not hold it.
     */
    void sendByBlt(DataItem dataItem, final BltTransporter.IResultReceiver listener) {

        if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "Will send ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , to 助手.");
        }
        SolidLogger.getInstance().with("WH-SRV", "Will send ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , to 助手.");
        if (!mBltTranser.check()) {
            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "手表未连接，数据将被缓存 , will CACHE ---> " + dataItem + " \n\n=========\n\n\n");
            }
            SolidLogger.getInstance().with("WH-SRV", "手表未连接，数据将被缓存 , will ######CACHE######  ---> " + dataItem + " \n");
            dataItem.setState(1);
            // 存入数据库
            mDataCacher.save(dataItem);
            return;
        }
        // 真正发出
        mBltTranser.dataOut(dataItem, listener);

        if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "Data Sent Result Code ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , to Assistant. ");
        }
        SolidLogger.getInstance().with("WH-SRV", "Data Sent Result Code ---> " + dataItem.getOwner() + " , " + dataItem.getAction() + " , to Assistant. ");

    }

    /**
     * Looks up one cached item by its package-and-id key.
     */
    private DataItem query0(String packagAndId) {
        return mDataCacher.query(packagAndId);
    }

    /**
     * 本服务的重要执行化入口
     *
     * @param dataItem DataItem
     * @param needLookAsideDB 看旁路库
     */
    void sendDataItemToAssist(final DataItem dataItem, final boolean needLookAsideDB) {

        // Created lazily, so isSendingNow and removeItemToSendingList tolerate a null list before
        // the first send.
        if (sendingItemalreadyList == null) {
            sendingItemalreadyList = new ConcurrentLinkedQueue<>();
        }

        String itemId = dataItem.getIdentifier();
        // A null identifier is never sent from here. An id is skipped only when it is both in the
        // sending list and reported present by the BLE transfer class.
        if (itemId != null && !isSendingNow(itemId)) {
            this.tryToSendDataItemToAssist(dataItem, needLookAsideDB).run();
            // Internal commands are never recorded, so they are never filtered out as duplicates.
            if (!Command.isInternal(dataItem.getAction())) {
                addItemToSendingList(itemId);
            }
            TransLogs.ii("***不在列表中并且发送了****" + itemId);
        } else {
            TransLogs.ii("***在列表中忽略了****" + itemId);
        }
    }

    /**
     * Example: id "a" is in the list but the BLE class does not hold it, so this returns false and
     * the item is sent again.
     */
    private boolean isSendingNow(String itemId) {
        if (sendingItemalreadyList != null && itemId != null) {
            if (sendingItemalreadyList.contains(itemId)) {
                if (getBleDataTransContainId(itemId)) {
                    TransLogs.ii("***BLE过滤了****" + itemId);
                    return true;
                } else {
                    TransLogs.ii("***BLE中不存在****" + itemId);
                }
            }
        }
        TransLogs.ii("***isSendingNow false");
        return false;
    }

    /**
     * The lock covers only building the runnable; run executes later, on whichever thread calls
     * it.
     */
    private Runnable tryToSendDataItemToAssist(final DataItem dataItem, final boolean needLookAsideDB) {
        synchronized (this) {
            return new Runnable() {
                @Override
                public void run() {

                    final DataParser dataParser = new DataParser(dataItem, 1);

                    TransLogs.i(dataParser.getImportanceInfo());

                    if (GlobalDefine.DEBUG_SERVER) {
                        String s = dataItem.toString();
                        // The debug dump is cut to 1000 characters; a longer toString logs only
                        // its first 1000.
                        Log.i("WH-SRV", "尝试将下面数据发送到手助端>>>>> " + (s.length() > 1000 ? s.substring(0, 1000) : s) + " ,是否大数据: " + dataItem.hasFlag(32768));
                    }
                    String s = dataItem.toString();
                    SolidLogger.getInstance().with("WH-SRV", "尝试将下面数据发送到手助端>>>>> " + (s.length() > 1000 ? s.substring(0, 1000) : s));
                    TransLogs.ii("***ble发送****" + dataItem.getIdentifier());
                    HttpTransportManager.this.sendByBlt(dataItem, new BltTransporter.IResultReceiver() {
                        @Override
                        public void onResult(int result) {
                            // The id leaves the sending list on every result, success or failure.
                            HttpTransportManager.this.removeItemToSendingList(dataItem.getIdentifier());
                            if (result == 0) {
                                // On result 0 the item is marked in BltORMM, deleted from the
                                // cache when needLookAsideDB is true, and then lookSideBlt is
                                // called; on BLE that call also needs a positive "free_num".
                                BltORMM.getInstance(mContext).mark(dataItem);
                                if (GlobalDefine.DEBUG_SERVER) {
                                    Log.i("WH-SRV", "蓝牙传输成功 SUCCESS ---> " + dataItem + " \n=========\n\n\n");
                                }
                                SolidLogger.getInstance().with("WH-SRV", "蓝牙传输成功 SUCCESS ---> " + dataItem + " \n");
                                if (needLookAsideDB) {
                                    boolean delRes = mDataCacher.delete(dataItem.getIdentifier());
                                    if (GlobalDefine.DEBUG_SERVER) {
                                        Log.i("WH-SRV", "从数据库删除完成 ---> " + dataItem.getIdentifier() + " , " + dataItem.getOwner() + " , 删除结果: " + delRes + " \n=========\n\n\n");
                                    }
                                    SolidLogger.getInstance().with("WH-SRV", "从数据库删除完成 ---> " + dataItem.getIdentifier() + " , " + dataItem.getOwner() + " , 删除结果: " + delRes + " \n=========\n\n\n");
                                    TransLogs.i(dataParser.getCacheDeleteStateText(delRes));
                                }
                                if (mBltTranser != null) {
                                    if (!BltTransporter.IS_BLE) {
                                        mBltTranser.lookSideBlt();
                                    } else {
                                        int freeNum = Settings.System.getInt(mContext.getContentResolver(), "free_num", 0);
                                        if (freeNum > 0) {
                                            mBltTranser.lookSideBlt();
                                        }
                                    }
                                }
                            } else {
                                if (GlobalDefine.DEBUG_SERVER) {
                                    Log.i("WH-SRV", "\n上传到手助失败，即将缓存: ---> " + dataItem + " \n=========\n\n\n");
                                }
                                SolidLogger.getInstance().with("WH-SRV", "\n上传到手助失败@@@，即将缓存: ---> " + dataItem + " \n");
                                // Any nonzero result caches the item with state 1, the same state
                                // used for uploads that are waiting for the link.
                                dataItem.setState(1);
                                // 存入数据库
                                mDataCacher.save(dataItem);

                                TransLogs.i(dataParser.getCachaThisText());

                            }
                        }
                    });
                }
            };
        }

    }

    /**
     * Removes the id if it is present; a null id and a missing list are both ignored.
     */
    void removeItemToSendingList(String itemId) {
        if (sendingItemalreadyList != null && itemId != null) {
            if (sendingItemalreadyList.contains(itemId)) {
                sendingItemalreadyList.remove(itemId);
                TransLogs.ii("***从列表中删除****" + itemId);
            }
        }
    }

    /**
     * Starts DuplexDataExchangeService; an exception from startService is printed and otherwise
     * ignored.
     */
    private void startService(Context context) {
        if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "\n\t====================\tWEAR HTTP SERVICE START\t========================\n");
        }
        SolidLogger.getInstance().with("WH-SRV", "\n\t====================\tWEAR HTTP SERVICE START\t========================\n");
        try {
            Intent service = new Intent(context, DuplexDataExchangeService.class);
            context.startService(service);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Wraps SyncQueryRunnable as a Task for a given manager, so a sync query can be queued on a
     * TaskManager.
     */
    public static class SyncQueryTask extends Task {

        public final String targetPkg;
        public final String targetAction;
        public final HttpTransportManager manager;

        public SyncQueryTask(HttpTransportManager manager,
                Task.RunningStatus status, String targetPkg, String targetAction) {
            super(status);
            this.targetPkg = targetPkg;
            this.targetAction = targetAction;
            this.manager = manager;
        }

        public TaskOperation onExecute(TaskOperation operation) {
            manager.new SyncQueryRunnable(targetPkg, targetAction).run();
            return null;
        }
    }

    /**
     * Wraps process for one item as a Task, the same work handleDataFromRemote queues with an
     * anonymous task.
     */
    public static class ProcessItemTask extends Task {

        public final DataItem item;
        public final HttpTransportManager manager;

        public ProcessItemTask(HttpTransportManager manager,
                Task.RunningStatus status, DataItem item) {
            super(status);
            this.item = item;
            this.manager = manager;
        }

        public TaskOperation onExecute(TaskOperation operation) {
            manager.process(item);
            return null;
        }
    }

    /**
     * Named form of the constructor's anonymous transporter; it checks and clears marks on
     * manager.mBltTranser, not on itself, before handing items to handleDataFromRemote.
     */
    public static class AssistBltTransporter extends BltTransporter {

        public final HttpTransportManager manager;

        public AssistBltTransporter(HttpTransportManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleInnerCommand(DataItem dataItem) {
            super.handleInnerCommand(dataItem);
            if (manager.mEnumCollector != null) {
                manager.mEnumCollector.addActionAndExecute(dataItem);
            }
        }

        @Override
        public void plainItemDataIn(DataItem dataItem) {
            if (!manager.mBltTranser.hasMark(dataItem)) {
                return;
            }

            manager.mBltTranser.removeMark(dataItem);
            DataParser dataParser = new DataParser(dataItem, 2);
            TransLogs.i(dataParser.bleReceiveResText());
            if (GlobalDefine.DEBUG_SERVER) {
                Log.i("WH-SRV", "===>>> 助手传来了数据: " + dataItem.getIdentifier());
            }
            SolidLogger.getInstance().with("WH-SRV", "===>>> 助手传来了数据: " + dataItem.getIdentifier());
            Log.i("WH-SRV", "===>>> 助手传来了数据: " + dataItem.toShortString());

            manager.handleDataFromRemote(dataItem);
        }
    }

    /**
     * Deletes the file at path when run; the result of delete is ignored.
     */
    public static class DeleteFileTask extends Task {

        public final String path;
        public final HttpTransportManager manager;

        public DeleteFileTask(HttpTransportManager manager,
                Task.RunningStatus status, String path) {
            super(status);
            this.path = path;
            this.manager = manager;
        }

        public TaskOperation onExecute(TaskOperation operation) {
            new File(path).delete();
            return null;
        }
    }
}

/*
 * Carries DataItem requests between watch and phone over a Transporter channel, with retry caching
 * and send-result timeouts. start() must run before dataOut(), because it binds the Transporter,
 * the Context and the bond type that later calls read. dataOut() checks the link and caches the
 * item in DataCacher when it cannot send. Otherwise it sends a priority-tagged bundle and reports
 * the result code through an IResultReceiver, or -1 from a delayed trigger if no result arrives in
 * time. One static handler thread, shared by every instance, runs those triggers and the delayed
 * cache-retry runnables, while incoming data is unwrapped in onDataReceived() and routed to one of
 * two protected hooks.
 */
package com.normezo.watch.transport.httpsupport.transporter.blt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.StageFright.Command;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.control.service.HttpTransportManager;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply behaviour through handleInnerCommand and plainItemDataIn; dataOut,
 * onDataReceived, start and stop are final, so the send, timeout and receive paths stay as written
 * here.
 */
public class BltTransporter implements Transporter.DataListener {
    /**
     * Settings key for the device bond type.
     */
    public static final String KEY_DEVICE_BOND_TYPE = "com.normezo.watch.key.DEVICE_BOND_TYPE";

    /**
     * Broadcast from the channel listener registered in start() each time the channel reports
     * itself available.
     */
    public static final String ACTION_WATCH_CONNECT_WITH_COMPANION
            = "com.normezo.watch.WATCH_CONNED_4_COMPANION";

    public static final String ACTION_DEVICE_CONNECTION_CHANGED_IOS
            = "com.normezo.watch.action.DEVICE_CONNECTION_CHANGED_IOS";
    public static final String ACTION_DEVICE_CONNECTION_CHANGED
            = "com.normezo.watch.action.DEVICE_CONNECTION_CHANGED";


    /**
     * Read here as a Settings.System key, not as an Intent extra: check() treats a stored value
     * above zero as a live link to the phone.
     */
    public static final String EXTRA_DEVICE_CONNECTION_STATUS
            = "com.normezo.watch.extra.DEVICE_CONNECTION_STATUS";

    /**
     * Second Settings.System key read by check(); a value above zero under either this key or the
     * status key counts as connected.
     */
    public static final String CONN_BLE_CTRL = "com.normezo.watch.extra.conn.ctrl";

    /**
     * Value of bond type is not inited.
     */
    public static final int VALUE_DEVICE_BOND_TYPE_NONE = 0;
    /**
     * Value of bond type is android.
     */
    public static final int VALUE_DEVICE_BOND_TYPE_ANDROID = 1;
    /**
     * Value of bond type is ios/ble.
     */
    public static final int VALUE_DEVICE_BOND_TYPE_IOS_BLE = 2;

    /**
     * Stays null until start(); while null, check() returns false, so dataOut() caches items
     * instead of sending them.
     */
    private Transporter mTransporter = null;
    /**
     * Set in start() and cleared in stop(); while null, check() skips the watch link test and the
     * channel listener sends no broadcast.
     */
    private Context mContext = null;
    /**
     * Time out settings for callback while sending.
     */
    private static long TIME_OUT_FOR_CALLBACK_FAILED_TRIGGER = 15 * 1000;


    /**
     * blt -- record for time out.
     */
    private static HandlerThread sTimeOutMonitor = new HandlerThread("http-support-timeout-monitor");
    /**
     * Static, so the last start() call sets it for every instance; when true, dataOut() arms no
     * timeout trigger and the receiver hears back only from the transporter.
     */
    public static boolean IS_BLE = false;
    /**
     * Bound to the looper of sTimeOutMonitor, so timeout triggers and lookside runnables run on
     * that background thread, not on the thread that called dataOut() or lookSideBlt().
     */
    private static Handler sBLTTimeOutHandler;
    /**
     * Keyed by item identifier; an entry means a timeout is armed and no result has been reported
     * yet, and dataOutResponseTo() removes it. A second item with the same identifier replaces the
     * first entry.
     */
    private static ConcurrentHashMap<String, TimeOutCallbackTrigger> sTimeOutTriggerMap = new ConcurrentHashMap<String, TimeOutCallbackTrigger>();

    /**
     * Receives the transporter's result code, or -1 when the timeout trigger fires first; a code
     * of 0 is what makes dataOut() reschedule the cache check.
     */
    public interface IResultReceiver {
        public void onResult(int resultCode);
    }

    static {
        // Runs once per class load, so the thread is started before any handler posts to it;
        // getLooper() blocks until the thread's looper is ready.
        sTimeOutMonitor.start();
        sBLTTimeOutHandler = new Handler(sTimeOutMonitor.getLooper());
    }

    /**
     * Has the same run() logic as TimeOutCallbackTrigger: it reports -1 only while a map entry for
     * its item still exists.
     */
    private class PendingSendTrigger implements Runnable {
        public DataItem item;
        public IResultReceiver responseListener;
        public boolean onTheWay = false;

        public PendingSendTrigger(DataItem item, IResultReceiver responseListener) {
            this.item = item;
            this.responseListener = responseListener;
        }

        @Override
        public void run() {
            if (item.getIdentifier() == null) {
                return;
            }

            // With no entry, a result has already been reported and the entry removed, so
            // reporting -1 now would follow the real code.
            if (sTimeOutTriggerMap != null && sTimeOutTriggerMap.get(item.getIdentifier()) == null) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i("WH-BLT", "Not Found Time Out Trigger For:" + item.getIdentifier() + " . IGNORED.");
                }
                SolidLogger.getInstance().with("WH-BLT", "Not Found Time Out Trigger For:" + item.getIdentifier() + " . IGNORED.");
                return;
            }

            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "callbackTrigger deployed:" + item.getIdentifier());
            }
            SolidLogger.getInstance().with("WH-BLT", "callbackTrigger deployed:" + item.getIdentifier());

            // Marks the trigger as fired before reporting, so the send callback can tell in its
            // log that the timeout already ran.
            onTheWay = true;
            dataOutResponseTo(item, -1, responseListener);
        }
    }

    /**
     * Reports a failed result (-1) when no send result arrives in time.
     */
    private class TimeOutCallbackTrigger implements Runnable {

        IResultReceiver responseListener;

        DataItem item;

        boolean onTheWay = false;

        TimeOutCallbackTrigger(DataItem item, IResultReceiver responseListener) {
            this.item = item;
            this.responseListener = responseListener;
        }
        @Override
        public void run() {

            if (item.getIdentifier() == null) {
                return;
            }
            // The entry is removed as soon as any result is reported, so a missing entry means the
            // real result already reached the receiver; the trigger then returns without a second,
            // failed report.
            if (sTimeOutTriggerMap != null && sTimeOutTriggerMap.get(item.getIdentifier()) == null) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i("WH-BLT", "Not Found Time Out Trigger For:" + item.getIdentifier() + " . IGNORED.");

                }
                SolidLogger.getInstance().with("WH-BLT", "Not Found Time Out Trigger For:" + item.getIdentifier() + " . IGNORED.");
                return;

            }
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "callbackTrigger deployed:" + item.getIdentifier());
            }
            SolidLogger.getInstance().with("WH-BLT", "callbackTrigger deployed:" + item.getIdentifier());

            // Set before reporting; onResultBack() reads it, but both of its branches cancel the
            // trigger and report anyway, so the flag only changes which log line is written.
            onTheWay = true;
            dataOutResponseTo(item, -1, responseListener);
        }
    }

    /**
     * Single exit for results from the transporter and from timeout triggers. It removes the
     * item's map entry, logs whether one existed, then hands the code to the receiver; a null
     * receiver is allowed and just gets nothing.
     */
    private void dataOutResponseTo(DataItem item, int resultCode, IResultReceiver resultReceiver) {
        synchronized (this) {
            if (null == item.getIdentifier()) {
                /**
                 * blt -- Item Identifier损坏了, 无法执行后续callback流程
                 */
                return;
            }
            boolean resTrigger;
            if (sTimeOutTriggerMap != null) {

                // remove() returns the previous entry, so this both disarms the pending trigger's
                // guard and reports whether one was armed; on a BLE bond no entry was ever put, so
                // this yields false.
                if (sTimeOutTriggerMap.remove(item.getIdentifier()) != null) {
                    resTrigger = true;
                } else {
                    resTrigger = false;
                }
            } else {
                resTrigger = false;

            }
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT",
                        "Data send result code rev ---> " + item.getOwner() + " , "
                                + item.getAction() + " , CODE： " + resultCode + " , targetWho : " + item.getIdentifier()
                                + " , remove trigger res: " + resTrigger);
            }
            SolidLogger.getInstance().with("WH-BLT",
                    "Data send result code rev ---> " + item.getOwner() + " , "
                            + item.getAction() + " , CODE： " + resultCode + " , targetWho : " + item.getIdentifier()
                            + " , remove trigger res: " + resTrigger);
            // Called whether or not an entry was removed, so on a BLE bond the transporter's code
            // still reaches the receiver.
            if (null != resultReceiver) {
                resultReceiver.onResult(resultCode);
            }
        }

    }

    /**
     * Applies up to three gates in order: the transporter must exist, on a watch with a Context
     * the phone link setting must be on, and the transport service must be connected. Any failure
     * returns false, which makes dataOut() cache the item.
     */
    public boolean check() {
        if (mTransporter == null) {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "Transporter is NULL!");
            }
            SolidLogger.getInstance().with("WH-SRV", "Transporter is NULL!");
            return false;
        }

        /**
         * blt -- 增加对手表端蓝牙断开的检测
         */
        if ((null != mContext) && GlobalDefine.IS_WATCH) {
            // Either key is enough: for example, a status of 0 with the control value 1 still
            // gives connected = true; both unset default to 0 and fail.
            boolean connected = (Settings.System.getInt(mContext.getContentResolver(),
                    EXTRA_DEVICE_CONNECTION_STATUS, 0) > 0)
                    || (Settings.System.getInt(mContext.getContentResolver(), CONN_BLE_CTRL, 0) > 0);
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "\n" + "\t\t\t" + "Settings.System.getInt(mContext.getContentResolver(), CONN_BLE_CTRL, 0) = "
                        + Settings.System.getInt(mContext.getContentResolver(), CONN_BLE_CTRL, 0) + "\n");
            }
            if (!connected) {
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i("WH-BLT", "\n" + "\t\t\t" + "******  手表跟手机压根就没连接! ******"
                            + "\n");
                }
                SolidLogger.getInstance().with("WH-BLT", "\n" + "\t\t\t" + "******  手表跟手机压根就没连接! ******"
                        + "\n");
                return false;
            }
        }
        // Reached on both watch and phone; on the phone side it is the only link test after the
        // null check.
        if (!mTransporter.isTransportServiceConnected()) {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "Transporter service NOT connected!");
            }
            SolidLogger.getInstance().with("WH-BLT", "Transporter service NOT connected!");
            return false;
        }
        return true;
    }

    /**
     * Empty here; subclasses override it to act on internal commands, which onDataReceived() never
     * passes to plainItemDataIn().
     */
    protected void handleInnerCommand(DataItem item) {

    }

    /**
     * Returns false only when the item was cached for a later retry; true means the bundle was
     * handed to the transporter, not that it arrived, and the outcome comes later through
     * resultCallback.
     */
    public final boolean dataOut(final DataItem item, final IResultReceiver resultCallback) {

        if (!check()) {
            /**
             * blt -- 无法发送时, 把请求加入缓存, 等待之后重试
             */
            if (GlobalDefine.IS_WATCH) {
                // State 1 on the watch and 3 on the phone are the values the two lookside
                // runnables query, so a cached item becomes a candidate for the next retry pass on
                // that side.
                item.setState(1);
            } else {
                item.setState(3);
            }

            DataCacher.getInstance(mContext).save(item);
            return false;
        }

        DataBundle dataBundle = DataUtils.createDataItemToDataBundle(item);

        // Internal commands always go out with priority 3, whatever their extras say.
        if (Command.isInternal(item.getAction())) { //命令

            dataBundle.putInt("priority", 3);

        } else {
            int priority;
            String p = item.getExtraValByKey("p");
            try {
                // Integer.valueOf throws on a null or non-numeric string, so a missing or bad "p"
                // falls back to 0; for example "2" gives 2 and "high" gives 0.
                priority = Integer.valueOf(p);

            } catch (Exception e) {

                priority = 0;

            }

            dataBundle.putInt("priority", priority);

        }


        if (GlobalDefine.DEBUG_BLT) {
            Log.i("WH-BLT",
                    "Sending ---> " + item.getOwner() + " , " + item.getAction());
        }
        SolidLogger.getInstance().with("WH-BLT",
                "Sending ---> " + item.getOwner() + " , " + item.getAction());
        // Built even on a BLE bond so the send callback can reference it; there it is never
        // posted, and removeCallbacks() on it does nothing.
        final TimeOutCallbackTrigger callbackTrigger = new TimeOutCallbackTrigger(item, resultCallback);//这个是一个内部类
        if (!IS_BLE && item.getIdentifier() != null) {                  //in case of 针对Android手机分支!
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "WITH --- CALL BACK --- DELAY !FOR ANDROID.");
            }
            // The timeout is armed only when the bond is not iOS/BLE, and before the send, so a
            // quick result can still cancel it. On a BLE bond the receiver hears back only through
            // the transporter callback below. The map entry is what lets the trigger fire: without
            // it, run() logs the item as ignored and returns; an item without identifier gets none.
            sBLTTimeOutHandler.postDelayed(callbackTrigger, TIME_OUT_FOR_CALLBACK_FAILED_TRIGGER);
            sTimeOutTriggerMap.put(item.getIdentifier(), callbackTrigger);
        }
        // When a result arrives, the callback cancels any pending timeout, reports the code and,
        // on success, reschedules the cache retry.
        mTransporter.send(item.getAction(), dataBundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult dataTransportResult) {

                int resultCode = dataTransportResult.getResultCode();

                TransLogs.i(new DataParser(item, 1).bleSendResText(item, resultCode));

                // If the trigger already fired, its -1 has been reported and the map entry is
                // gone; this path still calls the receiver, now with the real code.
                if (!callbackTrigger.onTheWay) {
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i("WH-BLT", "callbackTrigger.onTheWay NOT on the way:" + item.getIdentifier());
                    }
                    SolidLogger.getInstance().with("WH-BLT", "callbackTrigger.onTheWay NOT on the way:" + item.getIdentifier());
                    sBLTTimeOutHandler.removeCallbacks(callbackTrigger);
                    dataOutResponseTo(item, resultCode, resultCallback);

                } else {
                    sBLTTimeOutHandler.removeCallbacks(callbackTrigger);
                    if (GlobalDefine.DEBUG_BLT) {
                        Log.i("WH-BLT", "callbackTrigger.onTheWay ON the way.....SHIT.....:" + item.getIdentifier());
                    }
                    SolidLogger.getInstance().with("WH-BLT", "callbackTrigger.onTheWay ON the way.....SHIT.....:" + item.getIdentifier());
                    dataOutResponseTo(item, resultCode, resultCallback);

                }

                /**
                 * blt -- 发送成功后, 重新安排缓存数据的检查
                 */
                if (resultCode == 0) {
                    // Each successful send pushes the cache check back by the full lookside delay.
                    lookSideBlt();

                }


            }
        }); // 数据发出去了, 加返回码的判定!
        if (GlobalDefine.DEBUG_BLT) {
            Log.i("WH-BLT",
                    "After send ---> " + item.getOwner() + " , " + item.getAction() + " , targetWho " + item.getIdentifier());
        }
        SolidLogger.getInstance().with("WH-BLT",
                "After send ---> " + item.getOwner() + " , " + item.getAction() + " , targetWho " + item.getIdentifier());
        return true;
    }

    /**
     * Watch side: retries only when DataCacher holds items in state 1, the state dataOut() gives
     * items it caches on a watch.
     */
    private Runnable looksideWatch2Assist = new Runnable() {
        @Override
        public void run() {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "<WATCH>  LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");
            }
            SolidLogger.getInstance().with("WH-BLT", "<WATCH>  LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");
            List<DataItem> items = DataCacher.getInstance(mContext).query(1, 0);
            if (null != items && items.size() > 0) {
                // The retry is left to HttpTransportManager; this runnable only decides whether
                // there is anything to retry.
                HttpTransportManager.getInstance(mContext).tryProcessCachedRequestWhilePhoneAvalible(mContext);

            }
        }
    };
    /**
     * Phone side: mirrors the watch runnable, but looks for state 3 items and hands the retry to
     * WearHttpCompanion.
     */
    private Runnable looksideAssist2Watch = new Runnable() {
        @Override
        public void run() {
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "<PHONE> --> LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");
            }
            SolidLogger.getInstance().with("WH-BLT", "<PHONE> --> LOOKSIDE LAUNCH#$%^&*$%^&++++++++++++++++++!");

            List<DataItem> items = DataCacher.getInstance(mContext).query(3, 0);
            if (null != items && items.size() > 0) {
                WearHttpCompanion.getInstance().tryProcessCachedResponseWhileChannelAvalible();

            }
        }
    };

    /**
     * 5 * 8 * 1000 = 40000 ms, so the retry check runs 40 s after the last call to lookSideBlt().
     */
    private static final long TIME_OUT_FOR_LOOKSIDE = 5 * 8L * 1000;
    /**
     * Removing before reposting makes repeated calls coalesce: a burst of successful sends within
     * 40 s leaves one pending check, 40 s after the last send. The runnable is chosen by
     * GlobalDefine.IS_WATCH, so each side only retries its own cached state.
     */
    public void lookSideBlt() {
        Runnable looksider = (GlobalDefine.IS_WATCH ? looksideWatch2Assist : looksideAssist2Watch);
        if (GlobalDefine.DEBUG_BLT) {
            Log.i("WH-BLT", "" + (GlobalDefine.IS_WATCH ? "<WATCH> " : "<PHONE> ") + "==> LOOKSIDE TOUCH REMOVE & RELAUNCH! ");
        }
        SolidLogger.getInstance().with("WH-BLT", "" + (GlobalDefine.IS_WATCH ? "<WATCH> " : "<PHONE> ") + "==> LOOKSIDE TOUCH REMOVE & RELAUNCH! ");
        sBLTTimeOutHandler.removeCallbacks(looksider);
        sBLTTimeOutHandler.postDelayed(looksider, TIME_OUT_FOR_LOOKSIDE);
    }

    public boolean hasMark(DataItem transportDataItem) {
        synchronized (this) {

            // Items carrying flag 8192 pass without consulting BltORMM, so sync-flow data is never
            // blocked by a missing mark.
            if (transportDataItem.hasFlag(8192)) {
                /* case for data sync flow */
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i("WH-BLT", "FLAG_DATA_SYNC_FLOW 放行 ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier());
                }

                SolidLogger.getInstance().with("WH-BLT", "FLAG_DATA_SYNC_FLOW 放行 ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier());

            } else if (BltORMM.getInstance(mContext).markLook(transportDataItem)) {
                /* case for mark found, do send, no block */
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i("WH-BLT", "Has mark ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier());
                }
                SolidLogger.getInstance().with("WH-BLT", "Has mark ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier());
            } else {
                /* case for mark NOT found, ignore, do block */
                if (GlobalDefine.DEBUG_BLT) {
                    Log.i("WH-BLT", "Ignore from mark down ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier());
                }
                SolidLogger.getInstance().with("WH-BLT", "Ignore from mark down ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier());
                return false;
            }

        }
        return true;
    }

    /**
     * Returns markDown()'s result unchanged; the lock only keeps the call and its log line
     * together against other marked calls on this instance.
     */
    public boolean removeMark(DataItem transportDataItem) {
        boolean res;
        synchronized (this) {

            res = BltORMM.getInstance(mContext).markDown(transportDataItem);
            if (GlobalDefine.DEBUG_BLT) {
                Log.i("WH-BLT", "Remove mark ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier() + " res : " + res);
            }

            SolidLogger.getInstance().with("WH-BLT", "Remove mark ---> " + transportDataItem.getOwner() + " , " + transportDataItem.getIdentifier() + " res : " + res);
        }
        return res;
    }


    @Override
    public final void onDataReceived(TransportDataItem ditem) {
        // Requires start() to have set mContext; after stop() this line has no Context to use.
        PowerManager pm = (PowerManager) mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake-for-http-sync");
        // The timed acquire releases itself after 5000 ms; the lock is never released by hand, so
        // it only covers conversion and dispatch for that long.
        wakeLock.acquire(5000);
        final DataItem item = DataUtils.createDataBundleToDataItem(ditem.getData());
        if (GlobalDefine.DEBUG_BLT) {
            Log.i("WH-BLT", "on data received from WearCompanion: " + item.toShortString());
        }
        SolidLogger.getInstance().with("WH-BLT", "on data received from WearCompanion: " + item.toShortString());

        /**
         * blt -- add filter fot command from WearCompanion.
         */
        if (filterInnerCommand(item)) {
            handleInnerCommand(item);
            // Returning here keeps internal commands away from plainItemDataIn().
            return;
        }

        /**
         * after the process, call back into apps
         */
        plainItemDataIn(item);
    }

    /**
     * Returns whether the item carries an internal command.
     *
     * @param item
     * @return
     */
    private boolean filterInnerCommand(DataItem item) {
        // Uses the same predicate dataOut() uses for fixed priority 3, so outgoing and incoming
        // commands are classified alike; the logging only runs in serial debug mode.
        if (Command.isInternal(item.getAction())) {
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "==> Take as 内部命令: " + item.toShortString());
            }
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "==> Take as 内部命令: " + item.toShortString());
            }
            return true;

        }
        return false;
    }

    /**
     * Empty here; subclasses override it to receive every non-command item after conversion.
     */
    protected void plainItemDataIn(DataItem item) {

    }

    public final void start(Context context) {

        // A missing key reads as 0, VALUE_DEVICE_BOND_TYPE_NONE, which is treated like an Android
        // bond.
        boolean isBlt = (Settings.System.getInt(context.getContentResolver(),
                BltTransporter.KEY_DEVICE_BOND_TYPE, 0) == BltTransporter.VALUE_DEVICE_BOND_TYPE_IOS_BLE);

        IS_BLE = isBlt;
        mContext = context;
        mTransporter = Transporter.get(context, "com.normezo.watch.http-support.manager");
        // The data listener is added before the service connection is requested.
        mTransporter.addDataListener(this);
        mTransporter.connectTransportService();
        mTransporter.addChannelListener(new Transporter.ChannelListener() {
            @Override
            public void onChannelChanged(boolean isAvalible) {
                // The mContext check stops the broadcast once stop() has cleared the Context.
                if (isAvalible && mContext != null) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_WATCH_CONNECT_WITH_COMPANION);
                    mContext.sendBroadcast(intent);
                }
            }
        });

        // Reads the bond type again: an iOS/BLE bond gives 60 * 5 * 1000 = 300000 ms (5 minutes),
        // anything else 15000 ms. The field is static, so it applies to triggers armed by every
        // instance after this call.
        TIME_OUT_FOR_CALLBACK_FAILED_TRIGGER =
                Settings.System.getInt(context.getContentResolver(),
                        BltTransporter.KEY_DEVICE_BOND_TYPE, VALUE_DEVICE_BOND_TYPE_NONE) == VALUE_DEVICE_BOND_TYPE_IOS_BLE ? 60 * 5 * 1000
                        : 15 * 1000;

        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            Log.i("WH-SERIAL_MODE", "\n" + "\t\t\t" + "*当前callback 保证的time-out时间: " + (TIME_OUT_FOR_CALLBACK_FAILED_TRIGGER / 1000)
                    + " 秒" + "\n");
        }
        if (GlobalDefine.DEBUG_SERIAL_MODE) {
            SolidLogger.getInstance().with("WH-SERIAL_MODE",
                    "\n" + "\t\t\t" + "*当前callback 保证的time-out时间: " + (TIME_OUT_FOR_CALLBACK_FAILED_TRIGGER / 1000)
                            + " 秒" + "\n");
        }

    }

    /**
     * Must follow start(), since it dereferences mTransporter; it clears the Context but keeps the
     * transporter reference.
     */
    public final void stop(Context context) {
        mTransporter.removeDataListener(this);
        mTransporter.disconnectTransportService();
        mContext = null;
    }

    /**
     * Returns null until start() has run.
     */
    public Transporter getTransporter() {
        return mTransporter;
    }
}

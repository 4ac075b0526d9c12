/*
 * Uploads the items of a sync's babies strictly one at a time, as tasks chained on a TaskManager.
 * kickToFly starts a baby. Each UploadHomeWorkTask loads its item from DataCacher and sends it
 * with the HTTP transporter on a work thread, and handleResponse hands a successful result back to
 * the app before moving on. moveToNextHomeWork walks from item to item, then from baby to baby
 * through the monitor's queue of parent targets, and ends the chain with an AllFinishedTask. A
 * baby leaves the map once it is read or once one of its requests fails.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;
import clc.utils.taskmanager.Task;
import clc.utils.taskmanager.TaskManager;
import clc.utils.taskmanager.TaskOperation;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Uploads the home work of the babies, one item after the other, on its own task chain. */
public class HolyBoard {
    private final Context context;
    /**
     * One named manager per board. HolyBaby passes this manager when it starts the first baby, so
     * the whole chain of a sync runs on it.
     */
    private final TaskManager taskManager = new TaskManager("HolyBoard");
    /**
     * Babies keyed by identifier. kickToFly can start only a baby still in this map, so a baby
     * that is read or whose request failed cannot be started again.
     */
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

    /**
     * An unknown identifier is ignored. A baby with no work left goes straight to
     * moveToNextHomeWork with a null identifier, which marks it read and takes the next target.
     */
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
        // A null identifier finishes nothing; this is how kickToFly enters for an empty baby.
        if (identifier != null) baby.finishHomeWork(b.context, identifier);
        String next = baby.nextHomeWork();
        if (next != null) {
            launchHomeWork(b, manager, baby, next, monitor);
            return;
        }
        setBabyAsRead(b, baby);
        // Polling removes the target from the queue, so each baby is started at most once from it.
        String holyDog = monitor.pollHolyParentTarget();
        if (holyDog != null) {
            b.kickToFly(manager, monitor, holyDog);
        } else {
            // With no target left, the chain ends in an AllFinishedTask queued on the same
            // manager.
            manager.next(new AllFinishedTask(b, Task.RunningStatus.WORK_THREAD, monitor)).execute();
        }
    }

    static void onBabyRequestFailed(HolyBoard b, HolyBaby baby) {
        SolidLogger.getInstance().with("WH-SERIAL_MODE", "request of baby failed: " + baby.getIdentifier());
        // Only the map entry is dropped here; the baby is not marked read.
        b.babies.remove(baby.getIdentifier());
    }

    static void launchHomeWork(HolyBoard b, TaskManager manager, HolyBaby baby, String identifier, ProcessStateMonitor monitor) {
        // Each item gets its own task, queued with next and started with execute, so an item's
        // upload begins only after the task before it.
        manager.next(new UploadHomeWorkTask(b, Task.RunningStatus.WORK_THREAD, identifier, baby, monitor, manager)).execute();
    }

    static void setBabyAsRead(HolyBoard b, HolyBaby baby) {
        baby.setRead();
        // Marking read is what isAllHolyFinished checks; removing the entry keeps kickToFly from
        // starting this baby again.
        b.babies.remove(baby.getIdentifier());
    }

    // 按item的数字标识升序排列
    public static class IdentifierOrder implements Comparator<DataItem> {
        public final HolyBoard board;

        public IdentifierOrder(HolyBoard board) {
            this.board = board;
        }

        /**
         * Compares identifiers as numbers, not strings, so "9" sorts before "10".
         */
        @Override
        public int compare(DataItem lhs, DataItem rhs) {
            Long lhsId = null, rhsId = null;
            try {
                // An identifier that is no number counts as 0, as in HolyBaby.
                lhsId = HolyBaby.parseTimeStampFromIndexIdentifier(null, lhs.getIdentifier());
                rhsId = HolyBaby.parseTimeStampFromIndexIdentifier(null, rhs.getIdentifier());
                if (lhsId == null) {
                    lhsId = 0L;
                }
                if (rhsId == null) {
                    rhsId = 0L;
                }
                if (lhsId.equals(rhsId)) {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Equal ids already returned 0 above, so only the sign of the difference matters here,
            // e.g. 3 - 7 gives -1.
            if ((lhsId - rhsId) < 0) {
                return -1;
            }
            return 1;
        }
    }

    // 取出作业对应的item并上传
    public static class UploadHomeWorkTask extends Task {
        /**
         * Identifier of the homework item this task loads from DataCacher and uploads.
         */
        public final String identifier;
        public final HolyBaby baby;
        public final ProcessStateMonitor monitor;
        /**
         * The manager that queued this task. The app-return task and the retry task are queued on
         * it.
         */
        public final TaskManager manager;
        public final HolyBoard board;

        public UploadHomeWorkTask(HolyBoard board, Task.RunningStatus status, String identifier, HolyBaby baby,
                ProcessStateMonitor monitor, TaskManager manager) {
            super(status);
            this.board = board;
            this.identifier = identifier;
            this.baby = baby;
            this.monitor = monitor;
            this.manager = manager;
        }

        /**
         * A null response means the request could not be made. The cached item is deleted by
         * identifier and SyncProcessManager is told 9 for the item's trackWho. This branch does
         * not move the chain on.
         */
        public final void onRequestReturned(TaskManager manager, DataItem request, DataItem item) {
            if (null != item) {
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "r已返回， Wear Componion By HTTP : " + item.toShortString());
                }
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "r已返回，" + "After send data to server from Wear Componion By HTTP : " + item.toShortString());
                }
                handleResponse(manager, item, baby, monitor);
            } else {
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "创建请求的时候发生错误，请检查。该次请求将被忽略！%%%%%%%%%%%%%% : targetWho : " + request.getIdentifier() + " , owner: " + request.getOwner() + " , action: " + request.getAction());
                }
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "创建请求的时候发生错误，请检查。该次请求将被忽略！%%%%%%%%%%%%%% : targetWho : " + request.getIdentifier() + " , owner: " + request.getOwner() + " , action: " + request.getAction());
                }
                // 这表示请求失败了。需要把这个请求从数据库移除
                boolean successRemoved = DataCacher.getInstance(HolyBoard.getContext(board)).delete(request.getIdentifier());
                if (successRemoved) {
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "从数据库中移除了如下请求item : targetWho : " + request.getIdentifier() + " , owner: " + request.getOwner() + " , action: " + request.getAction());
                    }
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        SolidLogger.getInstance().with("WH-SERIAL_MODE", "从数据库中移除了如下请求item : targetWho : " + request.getIdentifier() + " , owner: " + request.getOwner() + " , action: " + request.getAction());
                    }
                } else {
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "从数据库中移除了如下请求item : targetWho : " + request.getIdentifier() + " , owner: " + request.getOwner() + " , action: " + request.getAction() + "失败！！！！！！！");
                    }
                    // This log is written under WH-ASSIST even when debug mode is off.
                    SolidLogger.getInstance().with("WH-ASSIST", "从数据库中移除了如下请求item : targetWho : " + request.getIdentifier() + " , owner: " + request.getOwner() + " , action: " + request.getAction() + "失败！！！！！！！");
                }
                // Runs whether or not the delete succeeded.
                SyncProcessManager.getInstance().tellWith(request.trackWho(), (byte) 9);
            }
        }

        /**
         * Only code 200 counts as success. Any other code either drops the item, when its url belongs
         * to the other region, or reports -1 for the parent and stops.
         */
        public final void handleResponse(TaskManager manager, DataItem item, final HolyBaby baby, final ProcessStateMonitor monitor) {
            // OK
            if (item.getCode() == 200) {
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "HTTP 请求  成功了 : " + item.toShortString());
                    Log.i("WH-SERIAL_MODE", "HTTP 请求  成功x: " + item.getIdentifier() + "  who: " + item.trackWho());
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "HTTP 请求  成功了 : " + item.toShortString());
                }
                // The parent is signalled with 9 before the item is handed back to the app.
                SyncProcessManager.getInstance().tellWith(baby.parent(), (byte) 9);
                // 修改状态 应用得到返回
                item.setState(0);
                item.addFlags(4);
                // The send to the app comes back as a Task, which is only queued on the chain
                // below, not executed here.
                Task appReturned = WearHttpCompanion.getInstance().sendDataToApp(item);
                // The app task is queued on this.manager, not on the manager argument.
                this.manager.next(appReturned);
                // Success always moves on to the next homework of the same baby.
                HolyBoard.moveToNextHomeWork(board, manager, baby, monitor, identifier);
                return;
            }
            // 请求失败了
            HolyBoard.onBabyRequestFailed(board, baby);
            // Example: with an overseas locale, a code of 500 on a url without "-us" or "-US"
            // drops the item. With a domestic locale, the same code on a url containing "-US"
            // drops it. Every other failure reaches the retry path.
            if (GlobalDefine.isOverSea()) {
                // 海外账号，丢弃国内url的数据
                String rawUrl = item.getUrl();
                // Only "-us" and "-US" match, so mixed case such as "-Us" is not detected. A null url
                // is never dropped and falls through to the retry path.
                if (rawUrl != null
                        && !rawUrl.contains("-us".toLowerCase())
                        && !rawUrl.contains("-us".toUpperCase())) {
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "DROPPED !账号是海外的，但这个数据是国内的，但是url是 " + item.getUrl() + " , " + item.toShortString());
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "DROPPED !账号是海外的，但这个数据是国内的，但是url是 " + item.getUrl() + " , " + item.toShortString());
                    // Dropped items are not retried; the chain continues with the next homework.
                    HolyBoard.moveToNextHomeWork(board, manager, baby, monitor, identifier);
                    return;
                }
            } else {
                // 国内账号，丢弃海外url的数据
                String rawUrl = item.getUrl();
                if (rawUrl != null
                        && (rawUrl.contains("-us".toLowerCase())
                        || rawUrl.contains("-us".toUpperCase()))) {
                    if (GlobalDefine.DEBUG_SERIAL_MODE) {
                        Log.i("WH-SERIAL_MODE", "DROPPED !账号是国内的，但这个数据是海外的，但是url是 " + item.getUrl() + " , " + item.toShortString());
                    }
                    SolidLogger.getInstance().with("WH-SERIAL_MODE", "DROPPED !账号是国内的，但这个数据是海外的，但是url是 " + item.getUrl() + " , " + item.toShortString());
                    HolyBoard.moveToNextHomeWork(board, manager, baby, monitor, identifier);
                    return;
                }
            }
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "HTTP 请求并没有成功，需要重试 : " + item.toShortString() + " code : " + item.getCode());
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "HTTP 请求并没有成功，需要重试 : " + item.toShortString() + " code : " + item.getCode());
            // The retry path does not continue the homework chain. It only reports -1 for the parent
            // on a work thread.
            this.manager.next(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskOperation onExecute(TaskOperation operation) {
                    monitor.onFinish(baby.parent(), -1);
                    return null;
                }

            }).execute();
        }

        /**
         * The request runs synchronously on the calling thread. Response headers are not needed, so an
         * empty map is passed.
         */
        public final void uploadItem(TaskManager manager, DataItem item) {

            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "上传 : " + item.getIdentifier());
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "上传 : " + item.getIdentifier());
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                Log.i("WH-SERIAL_MODE", "Before send data to server from Wear Componion By HTTP : " + item.toShortString());
            }
            if (GlobalDefine.DEBUG_SERIAL_MODE) {
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "Before send data to server from Wear Componion By HTTP : " + item.toShortString());
            }
            // 上传 不在乎头部了
            HashMap<String, String> allHeaders = new HashMap<String, String>();
            // 发送请求
            DataItem responseItem = WearHttpCompanion.getInstance().getHttpTransporter().request(HolyBoard.getContext(board), item, allHeaders);
            // onRequestReturned runs on this same thread, so the response is fully handled before
            // uploadItem returns.
            onRequestReturned(manager, item, responseItem);
        }

        @Override
        public TaskOperation onExecute(TaskOperation p) {
            // 从DB中拿item数据
            DataItem item = DataCacher.getInstance(HolyBoard.getContext(board)).query(identifier, 2);
            // A missing item is still finished, so the chain cannot stall on it. Then the next
            // homework is launched. If none is left, the baby is marked read and the monitor's next
            // parent target is started.
            if (null == item) {
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "BABE CRY~~~~ 并没有找到 ==> REAL ITEM 并没有：\u3000" + identifier + " , 问题严重了....");
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "BABE CRY~~~~ 并没有找到 ==> REAL ITEM 并没有：\u3000" + identifier + " , 问题严重了....");
                baby.finishHomeWork(HolyBoard.getContext(board), identifier);
                String targetWhoIdentifier = null;
                if (!TextUtils.isEmpty(targetWhoIdentifier = baby.nextHomeWork())) {
                    HolyBoard.launchHomeWork(board, manager, baby, targetWhoIdentifier, monitor);
                } else {
                    HolyBoard.setBabyAsRead(board, baby);
                    String parent = baby.parent();
                    // Without a parent, nothing further is started.
                    if (TextUtils.isEmpty(parent)) {
                        Log.i("WH-SERIAL_MODE", "PARENT is NULL !!!!!!!!!!!!!!!!!!!!!!!!! === IGNORE " + baby);
                        return null;
                    }
                    // Unlike moveToNextHomeWork, this path queues no AllFinishedTask when the
                    // queue is empty.
                    String holyDog = monitor.pollHolyParentTarget();
                    if (!TextUtils.isEmpty(holyDog)) {
                        board.kickToFly(manager, monitor, holyDog);
                    }
                }
                return null;
            } else {
                // The flag is added before upload, so the request sees it.
                item.addFlags(16384);
                if (GlobalDefine.DEBUG_SERIAL_MODE) {
                    Log.i("WH-SERIAL_MODE", "REAL ITEM 找到了：\u3000" + item);
                }
                SolidLogger.getInstance().with("WH-SERIAL_MODE", "REAL ITEM 找到了：\u3000" + item);
            }
            SolidLogger.getInstance().with("WH-SERIAL_MODE", "顺序： " + item.getIdentifier() + " , for : " + baby.parent() + ":" + baby.getIdentifier() + ":" + monitor.name + ":" + monitor.hashCode());
            // The upload blocks this task until the response is handled.
            uploadItem(manager, item);
            // This runs only after uploadItem returns, when handleResponse has already queued the next
            // step.
            monitor.finishOneAssist2Cloud(item);
            return null;
        }
    }

    /**
     * The final task of a chain, queued by moveToNextHomeWork once the monitor has no parent
     * target left.
     */
    public static class AllFinishedTask extends Task {
        public final ProcessStateMonitor monitor;
        public final HolyBoard board;

        public AllFinishedTask(HolyBoard board, Task.RunningStatus status, ProcessStateMonitor monitor) {
            super(status);
            this.board = board;
            this.monitor = monitor;
        }

        /**
         * Notifies with 0 only when every holy item is finished; otherwise it does nothing and leaves
         * a later run to notify.
         */
        @Override
        public TaskOperation onExecute(TaskOperation p) {
            if (monitor.isAllHolyFinished()) { // 有资格发动通知了
                monitor.onFinish(monitor.targetWho(), 0);
            }
            return null;
        }
    }
}

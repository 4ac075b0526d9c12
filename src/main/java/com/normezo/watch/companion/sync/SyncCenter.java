/*
 * Runs a batch of sync steps chosen by the bit mask `types`: 2 health, 1 sport, 4 AGPS, 8
 * assistant, 0x20 push user info, time, token and PBs to the watch, and 0x10 weather. Callers set
 * it up through the chaining setters and listen(), then call start() or startAsync() from the base
 * class, which calls onStart. For each step, onStart sets currentType, currentState and
 * description, and dispatchState posts a snapshot of them to the listeners on the main thread
 * unless silent is set. The last dispatch uses Integer.MAX_VALUE as its type. The bits that failed
 * are kept in lastFailTypes, and listeners are cleared after every run.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.normezo.watch.companion.agps.AGpsSyncHelper;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceSource;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.sport.pb.PBManager;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.dataflow.sync.bean.DataType;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import java.util.ArrayList;
import java.util.List;

import unnamed.NotifyListenersTask;
import unnamed.SportHealthChannelSyncTask;
import unnamed.SyncCenterListener;

public class SyncCenter extends BaseSyncHelper {

    /**
     * The negative values are finish states and the positive values are in-progress states.
     * STATE_NONE together with a type of 0 means nothing has been reported yet.
     */
    public static final int STATE_FINISH_FAIL = -2;
    public static final int STATE_FINISH_SUCCESS = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_START = 1;
    public static final int STATE_SYNCING = 2;

    /**
     * Bit mask of the steps to run. It is set through types() and reset to 0 by onRelease.
     */
    public int types;
    public int currentType;
    public int currentState;
    public String description;

    /**
     * Bits of the steps that failed in the last run, using the same bit values as types.
     */
    public int lastFailTypes;

    public boolean silent;

    /**
     * Guarded by synchronizing on the list itself. dispatchState iterates over a copy.
     */
    public final List<SyncListener> listeners = new ArrayList<>();
    /**
     * Given to SyncSportHealthHelper when health or sport runs through the old channel.
     */
    public SyncSportHealthHelper.SyncListener sportHealthListener = new SyncCenterListener(this);

    public static SyncCenter getCenter(@NonNull Context context) {
        // Passes a null transporter, so getOrCreate registers no data listener. The transporter is
        // set later through transporter().
        return (SyncCenter) getOrCreate(context, null, SyncCenter.class);
    }

    @Override
    public String tag() {
        return "SyncCenter";
    }

    public SyncCenter types(int types) {
        this.types = types;
        return this;
    }

    public SyncCenter transporter(Transporter transporter) {
        this.mTransporter = transporter;
        return this;
    }

    public SyncCenter silent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public int getLastSyncFailTypes() {
        return lastFailTypes;
    }

    /**
     * A listener that is already present (by equals) is not added a second time.
     */
    public SyncCenter listen(@NonNull SyncListener listener) {
        synchronized (listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
        return this;
    }

    public void removeListener(SyncListener listener) {
        synchronized (listeners) {
            this.listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            this.listeners.clear();
        }
    }

    /**
     * The listener list and the three state fields are copied before anything is posted. This way
     * the main-thread task reports the values of this moment even if the sync thread moves on or
     * clears listeners. When silent is set, the state is logged but not delivered.
     */
    public final void dispatchState() {
        List<SyncListener> listenersCopy;
        synchronized (listeners) {
            listenersCopy = new ArrayList<>(listeners);
        }

        int type = currentType;
        int state = currentState;
        String desc = description;

        Log.d(tag(), "OnStateChanged " +
                " : <Listeners : " + listenersCopy.size() +
                ", Type : " + Integer.toBinaryString(type) +
                ", State : " + state +
                ", Description : " + desc +
                ">, IsSilent : " + silent);

        if (silent) {
            return;
        }

        Rx.mainThread(new NotifyListenersTask(this, listenersCopy, type, state, desc));
    }

    // Starts the old-channel sport/health sync for the requested type bits
    public static void startOldChannelSync(int types, SyncSportHealthHelper helper) {
        Log.d("SyncCenter", "Start SportHealth OldChannel Data Sync : " + Integer.toBinaryString(types));
        // Health (bit 2) is started before sport (bit 1). For example, types 3 starts both, in
        // that order.
        if ((types & 2) > 0) {
            helper.type(2).start();
        }
        if ((types & 1) > 0) {
            helper.type(1).start();
        }
    }

    @Override
    public boolean onStart() {
        // Resets the reported state so that steps from the previous run are not dispatched again.
        currentType = 0;
        currentState = STATE_NONE;
        description = null;

        Log.d(tag(), "SyncTypes : " + Integer.toBinaryString(types) + ", Silent : " + silent);

        SyncUtil.waitCurrentDeviceChannelAvailable(mContext, 5);
        // With no bound device connected, only the cloud downloads run. silent is forced on so
        // listeners hear nothing, and it is switched back off afterward. The method returns true
        // even though syncWithoutDevice records every requested type as failed.
        if (!DeviceManager.getManager(mContext).isBoundDeviceConnected()) {
            silent = true;
            syncWithoutDevice();
            silent = false;
            return true;
        }

        int failTypes = 0;
        boolean success = true;
        SyncSportHealthHelper sportHealthHelper = SyncSportHealthHelper.getHelper(mContext);
        SyncWatchDataHelper syncWatchDataHelper = SyncWatchDataHelper.getHelper();
        // The new-channel start request is sent once, before the health and sport steps, and only
        // when at least one of those two bits is set.
        if (DeviceUtil.isRomSupportNewSportHealthChannel(mContext) && ((this.types & 2) > 0 || (this.types & 1) > 0)) {
            syncWatchDataHelper.requestSyncDataStart();
        }
        // health
        if ((this.types & 2) > 0) {
            currentType = 2;
            currentState = STATE_START;
            description = null;
            dispatchState();
            boolean healthSuccess = false;
            // On the new channel this method dispatches the finish state itself. On the old
            // channel, SyncSportHealthHelper reports progress through sportHealthListener.
            if (DeviceUtil.isRomSupportNewSportHealthChannel(mContext)) {
                healthSuccess = syncWatchDataHelper.sync(DataType.HEALTH);
                currentState = healthSuccess ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
                dispatchState();
            } else {
                healthSuccess = sportHealthHelper.type(currentType).listen(sportHealthListener).start();
            }
            // Cloud health data is fetched whether or not the watch sync succeeded.
            syncCloudHealth();
            if (!healthSuccess) {
                failTypes |= currentType;
                Log.d(tag(), "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }
            // Assigned rather than ANDed because health is the first step and success still holds
            // true here. Later steps use &=.
            success = healthSuccess;
        }

        // sport
        if ((this.types & 1) > 0) {
            currentType = 1;
            currentState = STATE_START;
            description = null;
            dispatchState();
            boolean sportSuccess = false;
            if (DeviceUtil.isRomSupportNewSportHealthChannel(mContext)) {
                sportSuccess = syncWatchDataHelper.sync(DataType.SPORT);
                Device currentDevice = DeviceManager.getManager(mContext).getCurrentDevice();
                if (currentDevice != null) {
                    // For the models matched by isModelEverest and isModelEverestS, FIRST_BEAT
                    // data is synced as well, and the sport step succeeds only if both syncs
                    // succeed.
                    if(DeviceSource.isModelEverest(currentDevice)) {
                        sportSuccess &= syncWatchDataHelper.sync(DataType.FIRST_BEAT);
                    } else if(DeviceSource.isModelEverestS(currentDevice)) {
                        sportSuccess &= syncWatchDataHelper.sync(DataType.FIRST_BEAT);
                    }
                }
                currentState = sportSuccess ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
                dispatchState();
            } else {
                sportSuccess = sportHealthHelper.type(currentType).listen(sportHealthListener).start();
            }
            // Unlike health, cloud sport data is fetched only after a successful watch sync.
            if (sportSuccess) {
                syncCloudSport();
            }
            if (!sportSuccess) {
                failTypes |= currentType;
                Log.d(tag(), "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }
            success &= sportSuccess;
        }

        // AGPS
        if ((this.types & 4) > 0) {
            currentType = 4;
            currentState = STATE_START;
            description = null;
            dispatchState();
            boolean agpsSuccess = AGpsSyncHelper.getHelper().syncAGpsToWatch(mContext, 10, true).success;
            currentState = agpsSuccess ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
            dispatchState();
            if (!agpsSuccess) {
                failTypes |= currentType;
                Log.d(tag(), "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }
            success &= agpsSuccess;
        }

        // assistant
        if ((this.types & 8) > 0) {
            currentType = 8;
            currentState = STATE_START;
            description = null;
            dispatchState();
            boolean assistantSuccess = SyncAssistantHelper.get(mContext).start();
            currentState = assistantSuccess ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
            dispatchState();
            if (!assistantSuccess) {
                failTypes |= currentType;
                Log.d(tag(), "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }
            success &= assistantSuccess;
        }

        // user info, system time, token and PBs to the watch
        if ((this.types & 0x20) > 0) {
            // After the pushes, the transporter is dropped. A later run skips this block unless
            // transporter() is called again. The token is sent only when SyncTokenHelper finds it
            // due, because force is false.
            if (mTransporter != null) {
                SyncUtil.syncUserInfoToWatch(mContext, mTransporter);
                SyncUtil.syncSystemTimeToWatch(mTransporter);
                SyncUtil.syncUnitAndUnlockStatusToWatch(mContext, mTransporter);
                SyncTokenHelper.syncTokenToWatch(mContext, mTransporter, false);
                SyncUtil.syncConfirmedPbToWatch(mContext, "com.normezo.watch.companion.transport.SyncFullPB",
                        PBManager.get().getAllConfirmedPBToWatch(mContext));
                mTransporter = null;
            }
        }

        // weather
        if ((this.types & 0x10) > 0) {
            // Weather dispatches no state and does not affect success or failTypes.
            WeatherManager.getManager(mContext).cleanSavedWeatherInfoExceptAlert();
            WeatherService.start(mContext);
        }

        // The sync time is saved only when every step that was run succeeded.
        if (success) {
            Box.putSyncCenterTime(System.currentTimeMillis());
        }

        // For example, with types 7, where health and sport succeed but AGPS fails, failTypes is
        // 4, success is false and the final state is STATE_FINISH_FAIL.
        this.lastFailTypes = failTypes;
        currentType = Integer.MAX_VALUE;
        currentState = success ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
        description = null;
        dispatchState();

        // Listeners are registered for a single run. The final dispatch already copied the list,
        // so it still reaches them.
        clearListeners();
        silent = false;

        if (DeviceUtil.isRomSupportNewSportHealthChannel(mContext)) {
            Rx.io(new SportHealthChannelSyncTask(types, sportHealthHelper)).safeSubscribe();
        }

        return success;
    }

    @Override
    public void onError() {
        super.onRelease();
        this.lastFailTypes = types;
        currentType = Integer.MAX_VALUE;
        currentState = STATE_FINISH_FAIL;
        description = null;
        dispatchState();
        clearListeners();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        SyncSportHealthHelper.getHelper(mContext).onRelease();
        this.types = 0;
        this.lastFailTypes = 0;
        clearListeners();
        currentType = 0;
        currentState = STATE_NONE;
        description = null;
    }

    /**
     * Dispatches health and then sport as started, fetches their cloud data and finishes as
     * failed, with lastFailTypes set to every requested type.
     */
    public final void syncWithoutDevice() {
        Log.d(tag(), "WithoutDevice, Sync CloudData Only!!");
        currentType = 2;
        currentState = STATE_START;
        description = null;
        dispatchState();
        syncCloudHealth();
        currentType = 1;
        currentState = STATE_START;
        description = null;
        dispatchState();
        syncCloudSport();

        this.lastFailTypes = types;
        currentType = Integer.MAX_VALUE;
        currentState = STATE_FINISH_FAIL;
        description = null;
        dispatchState();
        Log.d(tag(), "WithoutDevice, Sync Result : true");
    }

    public final void syncCloudHealth() {
        SyncCloudHealthHelper.getHelper(mContext).start();
        SyncCloudHealthHRHelper.getHelper(mContext).start();
    }

    public final void syncCloudSport() {
        SyncCloudSportHelper.getHelper(mContext).start();
        SyncCloudFirstbeatHelper.getHelper(mContext).start();
        SyncCloudPBHelper.getHelper(mContext).start();
    }

    /**
     * Lets a late listener catch up. It is registered and the current snapshot is dispatched again
     * to all listeners, including a final result that stays in place until the next onStart or
     * onRelease.
     */
    public void notifyStateChanged(SyncListener listener) {
        if (currentType == 0 || currentState == STATE_NONE) {
            return;
        }

        listen(listener);
        dispatchState();
    }
}

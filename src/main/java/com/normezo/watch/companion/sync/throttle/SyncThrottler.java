/*
 * Gates named sync jobs through per-name SyncThrottle rules held in a static registry: callers ask
 * isThrough before syncing and report success through updateSyncTime or updateSyncTag afterwards.
 * Each entry point looks the rule up by name, locks on that rule object and delegates to it, so
 * calls for one name run one at a time. init must run before clearSavedStates, which empties the
 * Box opened there.
 */
package com.normezo.watch.companion.sync.throttle;

import android.content.Context;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import unnamed.SyncThrottle;

/**
 * 同步频率控制器，封装同步频率和限制规则,同步前调用{@link #isThrough(String)}判断是否需要同步, 同步成功后调用{@link #updateSyncTime(String)}}更新同步时间，Example：<br>
 *
 * <code>
 * if(SyncThrottler.isThrough(SYNC_SYSTEM_TIME)){<br>
 *      //todo sync<br>
 *      SyncThrottler.updateSyncTime(SYNC_SYSTEM_TIME);<br>
 * }<br>
 * </code><br>
 *
 * 要自定义同步频率控制规则，可以创建{@link SyncThrottle}的实现类，然后使用{@link #throttles}注册，并将该注册类的名字及属性通过{@link SyncTag}传入{@link #isThrough(SyncTag)}和{@link #updateSyncTag(SyncTag)}中<br>
 */
public class SyncThrottler{
    /**
     * Serves both as the log tag and as the name of the Box opened by init.
     */
    public static final String TAG = "Sync-Throttler";

    /**
     * The SYNC_* names are the two registry keys; any other name passed to the methods below
     * throws IllegalArgumentException.
     */
    public static final String SYNC_SYSTEM_TIME = "SyncSystemTime";
    public static final String SYNC_WATCHFACES = "SyncWatchFaces";
    public static final String FROM_TIME_CHANGED = "TimeChanged";
    public static final String FROM_TRANS_CHANNEL_AVAILABLE = "TransChannelAvailable";

    /** 同步频率规则注册表，按照需要的频率管理规则自定义任意个数及相应频率的同步项! */
    public static final Map<String,SyncThrottle> throttles = new HashMap<>();

    static {
        throttles.put(SYNC_SYSTEM_TIME, new SyncSystemTimeThrottle(10000L, 20));
        throttles.put(SYNC_WATCHFACES, new SyncIntervalThrottle(60000L));
    }

    /**
     * Null until init runs, so clearSavedStates throws NullPointerException if called first.
     */
    public static Box stateBox;

    public static void init(Context context){
        stateBox = Box.getBox(context, TAG);
    }

    /**
     *是否通过频率规则
     */
    public static boolean isThrough(String name){
        // Uses the current time as the origin and passes no source tag.
        return isThrough(new SyncTag(name, System.currentTimeMillis(), null));
    }

    /**
     *是否通过频率规则
     */
    public static boolean isThrough(String name, long originTimeMS, String fromTag){
        return isThrough(new SyncTag(name, originTimeMS, fromTag));
    }

    /**
     *是否通过频率规则
     */
    public static boolean isThrough(SyncTag item) {
        boolean through = false;
        String name = item.getName();
        if(throttles.get(name) != null){
            // Locking the rule object rather than the class serializes calls for one name while
            // calls for other names proceed in parallel.
            synchronized (throttles.get(name)){
                SyncThrottle throttle = throttles.get(name);
                try{
                    through = throttle.isThrough(item);
                }catch (Exception e){
                    // A failing rule is logged and counts as not through, so the caller skips the
                    // sync instead of crashing.
                    Log.e(TAG, "IsThrough Error!!", e);
                }
                Log.d(TAG, item + ", IsThrough : "+ through);
            }

        }else{
            // Unknown names are treated as a programming error and are not swallowed like rule
            // failures.
            throw new IllegalArgumentException(TAG+", UnknownName : "+name);
        }

        return through;
    }


    public static void updateSyncTime(String name){
        // Records the current time as the moment of the successful sync.
        updateSyncTime(name, System.currentTimeMillis());
    }

    public static void updateSyncTime(String name, long syncTimeStampMS){
        if(throttles.get(name) != null){
            synchronized (throttles.get(name)){
                Log.d(TAG, name + ", Update SyncTime : "+ TimeUtil.formatDateTime(syncTimeStampMS));
                SyncThrottle throttle = throttles.get(name);
                try{
                    throttle.updateSyncTime(syncTimeStampMS);
                }catch (Exception e){
                    // Failures are only logged, so the caller cannot tell whether the time was
                    // recorded.
                    Log.e(TAG, "Update SyncTime Error!!", e);
                }
            }

        }else{
            throw new IllegalArgumentException(TAG+", UnknownName : "+name);
        }
    }

    /**
     * Same lock and error handling as updateSyncTime, but hands over the whole tag so a custom
     * rule can record name, time and source together.
     */
    public static void updateSyncTag(SyncTag item) {
        String name = item.getName();
        if(throttles.get(name) != null){
            synchronized (throttles.get(name)){
                Log.d(TAG, item + ", Update SyncTag!!");
                SyncThrottle throttle = throttles.get(name);
                try{
                    throttle.updateSyncTag(item);
                }catch (Exception e){
                    Log.e(TAG, "UpdateSyncTag Error!!", e);
                }
            }

        }else{
            throw new IllegalArgumentException(TAG+", UnknownName : "+name);
        }
    }

    public static void clearSavedStates(){
        stateBox.clear();
    }
}

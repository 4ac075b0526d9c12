/*
 * Dispatches messages that arrive from the watch, keyed by an action string, to handlers that
 * update local state. unpacking routes the wallpaper action to watchFaceReceived and the storage
 * action to saveStorageData. Both handlers look up the current device through DeviceManager and do
 * nothing without one. watchFaceReceived reads a "cmd" string from the bundle, then adds,
 * replaces, removes or patches WatchFace records in WatchFaceManager under the device's CPU id,
 * and posts a WatchFaceArrivingEvent on RxBus. setLocaleData deserializes a counted list of Locale
 * objects through a stream that rejects any other class.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Locale;

public class ArrivedDataUnpackingManager {
    public static final String ACTION_APPS_RECEIVER = "android.intent.action.APPReceiver";
    public static final String ACTION_VOICE_COMMUNICATE = "android.intent.action.Voice.Communicate";
    public static final String ACTION_WALL_RECEIVER = "android.intent.action.WallReceiver";
    public static final String ACTION_STORAGE_STATUS_SEND = "com.normezo.watch.storage";

    /**
     * The null check is needed because a switch on a null String throws NullPointerException.
     * Actions that match no case, such as ACTION_VOICE_COMMUNICATE, are ignored.
     */
    public static void unpacking(Context context, String action, Bundle bd) {
        if (action == null) return;
        switch (action) {
            case ACTION_WALL_RECEIVER:
                watchFaceReceived(context, bd);
                break;

            case ACTION_APPS_RECEIVER:
                // app list replies are not handled here
                break;

            case ACTION_STORAGE_STATUS_SEND:
                saveStorageData(context, bd);
                break;
        }
    }

    /**
     * Copies the watch's storage figures onto the current device's info and then persists the
     * device. Bundle.getLong returns 0 for an absent key, so a message lacking "avaliable" or
     * "total" stores zero rather than failing. Nothing is saved when no device is current.
     */
    public static void saveStorageData(Context context, Bundle bd) {
        DeviceManager manager = DeviceManager.getManager(context);
        Device currentDevice = manager.getCurrentDevice();
        if (currentDevice == null) return;
        currentDevice.info().setStorageAvailable(bd.getLong("avaliable"));
        currentDevice.info().setStorageTotal(bd.getLong("total"));
        manager.save(currentDevice);
    }

    public static void watchFaceReceived(Context context, Bundle bd) {
        Log.v("DataUnpackingManager", "wallpaper message received");
        String cmd = bd.getString("cmd");
        if (cmd == null) return;
        Log.d("DataUnpackingManager", "CMD is : " + cmd);
        // Replies are dropped while binding is in progress, before any watch face state is
        // touched.
        if (InitialState.BindingState.isBinding()) {
            Log.d("DataUnpackingManager", "WatchFace received abort:binding!");
            return;
        }
        Device currentDevice = DeviceManager.getManager(context).getCurrentDevice();
        if (currentDevice == null) {
            Log.d("DataUnpackingManager", "CurrentDevice is null!! ");
            return;
        }
        // The CPU id is the model/device id that every WatchFaceManager call below uses as a key,
        // so an empty one stops processing.
        String model = currentDevice.getCpuId();
        if (TextUtils.isEmpty(model)) {
            Log.d("DataUnpackingManager", "CurrentDevice  model is null!! ");
            return;
        }
        // Commands are compared ignoring case, and a cmd that matches none of the branches does
        // nothing. set_reply confirms which face the watch selected.
        if (cmd.equalsIgnoreCase("set_reply")) {

            boolean iret = bd.getBoolean("iret");
            Boolean userSetWatchFace = bd.getBoolean("fromuser",false);
            Boolean savedFaceSynced = InitialState.isUserSavedWatchFaceSyncedToWatch();
            // The selection is applied only when the watch reports success (iret, false if
            // absent), names both package and service, and either the user made the change or an
            // earlier selection was already applied. Setting the synced flag here lets later
            // replies pass even when fromuser is false.
            if (iret && bd.containsKey("packagename") && bd.containsKey("servicename") &&
                    ( userSetWatchFace || savedFaceSynced ) ) {
                InitialState.setUserSavedWatchFaceSyncedToWatch(true);
                String selectedpackagename = bd.getString("packagename");
                String selectedservicename = bd.getString("servicename");
                WatchFaceManager.getManager().setSelectedWatchFace(context, selectedpackagename,selectedservicename,model);
            }

        } else if (cmd.equalsIgnoreCase("query_reply_add")) {

            WatchFaceManager manager = WatchFaceManager.getManager();
            String packageName = bd.containsKey("packagename") ? bd.getString("packagename") : null;
            String serviceName = bd.containsKey("servicename") ? bd.getString("servicename") : null;
            // A face already known for this device ends processing early, and no event is posted.
            if (manager.has(packageName, serviceName, model)) return;
            String label = bd.containsKey("title") ? bd.getString("title") : null;
            byte[] bytes = bd.containsKey("icon_bytes") ? bd.getByteArray("icon_bytes") : null;
            boolean hasSlpt = false;
            if (bd.containsKey("hasSlpt")) {
                hasSlpt = bd.getBoolean("hasSlpt", false);
                Log.d("DataUnpackingManager", "query_reply_add, Coming watch face has slpt: " + hasSlpt);
            }
            // The timestamp is divided by 1000 with truncation, so 1234567 becomes 1234. When the
            // key is absent it stays 0.
            long lastModifyTime = 0l;
            if (bd.containsKey("lastModifyTime")) {
                lastModifyTime = bd.getLong("lastModifyTime") / 1000;
            }

            // Type is 0 when internal is true or the key is absent, and 1 when internal is false.
            int intType = 0;
            if (bd.containsKey("internal")) {
                boolean internal = bd.getBoolean("internal");
                intType = internal ? 0 : 1;
            }
            // A face missing any of these four fields is not stored, but the event below is still
            // posted.
            if (packageName != null && serviceName != null && label != null && bytes != null) {
                WatchFace face = new WatchFace(packageName, serviceName, label, bytes, hasSlpt, lastModifyTime);
                face.setWatchFaceType(intType);
                face.setDeviceId(model);
                // The cached selection is cleared only when add reports that the face was
                // inserted.
                if (manager.add(face)) {
                    WatchFaceManager.getManager().clearCachedSelectedWatchFace();
                }
            }

            RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
        } else if ((cmd.equalsIgnoreCase("query_reply"))) {
            // Without ncount the message is ignored before wipeAll runs, so existing faces survive
            // a full list that lacks a count.
            if (!bd.containsKey("ncount")) return;
            int count = bd.getInt("ncount");
            WatchFaceManager manager = WatchFaceManager.getManager();
            // query_reply carries the complete list, so every stored face is removed first.
            // Entries are then read from keys suffixed with their index, for example packagename0,
            // title0 and icon_bytes0 for the first.
            manager.wipeAll();
            for (int i = 0; i < count; i++) {
                String packageName = bd.containsKey("packagename" + i) ? bd.getString("packagename" + i) : null;
                String serviceName = bd.containsKey("servicename" + i) ? bd.getString("servicename" + i) : null;
                String label = bd.containsKey("title" + i) ? bd.getString("title" + i) : null;
                byte[] bytes = bd.containsKey("icon_bytes" + i) ? bd.getByteArray("icon_bytes" + i) : null;
                long lastModifyTime = 0l;
                if (bd.containsKey("lastModifyTime" + i)) {
                    lastModifyTime = bd.getLong("lastModifyTime" + i) / 1000;
                }
                int intType = 0;
                if (bd.containsKey("internal" + i)) {
                    boolean internal = bd.getBoolean("internal" + i);
                    intType = internal ? 0 : 1;
                }
                // An incomplete entry is skipped and the loop moves on to the next index. This
                // constructor takes no slpt flag.
                if (packageName != null && serviceName != null && label != null && bytes != null) {
                    WatchFace face = new WatchFace(packageName, serviceName, label, bytes, lastModifyTime);
                    face.setWatchFaceType(intType);
                    face.setDeviceId(model);
                    manager.add(face);
                }
            }

            // The event is posted even when ncount is 0, after the list has been cleared.
            RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
            Boolean userSetWatchFace = bd.getBoolean("fromuser",false);
            Boolean savedFaceSynced = InitialState.isUserSavedWatchFaceSyncedToWatch();

            // Uses the same gate as set_reply, but keyed on selectedpackagename and
            // selectedservicename and without an iret check.
            if (bd.containsKey("selectedpackagename") && bd.containsKey("selectedservicename") &&
                    ( userSetWatchFace || savedFaceSynced ) ) {
                InitialState.setUserSavedWatchFaceSyncedToWatch(true);
                String selectedpackagename = bd.getString("selectedpackagename");
                String selectedservicename = bd.getString("selectedservicename");
                WatchFaceManager.getManager().setSelectedWatchFace(context, selectedpackagename,selectedservicename,model);
            }

        } else if (cmd.equalsIgnoreCase("query_reply_remove")) {
            WatchFaceManager manager = WatchFaceManager.getManager();
            String packageName = bd.containsKey("packagename") ? bd.getString("packagename") : null;
            String serviceName = bd.containsKey("servicename") ? bd.getString("servicename") : null;

            // The event is posted only when a matching face existed and was deleted.
            if (manager.has(packageName, serviceName, model)) {
                manager.delete(manager.get(packageName, serviceName, model));
                RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
            }
        } else if (cmd.equalsIgnoreCase("query_reply_fix")) {
            WatchFaceManager manager = WatchFaceManager.getManager();
            String packageName = bd.containsKey("packagename") ? bd.getString("packagename") : null;
            String serviceName = bd.containsKey("servicename") ? bd.getString("servicename") : null;
            // Unlike the add commands, the name arrives under "label", not "title".
            String label = bd.containsKey("label") ? bd.getString("label") : null;
            boolean hasSlpt = false;
            if (bd.containsKey("hasSlpt")) {
                hasSlpt = bd.getBoolean("hasSlpt", false);
                Log.d("DataUnpackingManager", "query_reply_fix, Coming watch face has slpt: " + hasSlpt);
            }

            if (manager.has(packageName, serviceName, model)) {
                WatchFace face = manager.get(packageName, serviceName, model);
                // The label is replaced only when the stored one is non-empty and differs from the
                // incoming value. An absent incoming label counts as different.
                if (!TextUtils.isEmpty(face.label)) {
                    if (!face.label.equals(label)) {
                        manager.updateLabel(packageName, serviceName, label, model);
                    }
                }
                // Because hasSlpt defaults to false when its key is absent, a stored true is
                // overwritten with false in that case.
                if (face.hasSlpt != hasSlpt) {
                    Log.d("DataUnpackingManager", "Update has slpt info");
                    manager.updateSlpt(packageName, serviceName, hasSlpt, model);
                }
                RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
            }
        }
    }

    /**
     * Reads count serialized locales from the 1-based keys local1 through localN, so count 3 reads
     * local1, local2 and local3. Each object is read and discarded. An IOException or
     * ClassNotFoundException on one entry is swallowed and the loop moves to the next. A count of
     * 0, including an absent key, only shows a toast.
     */
    public static void setLocaleData(Context context, Bundle data){
        int count = data.getInt("count");
        if(count == 0)
            Toast.makeText(context.getApplicationContext(),"no locale received",Toast.LENGTH_SHORT).show();
        for(int i = 1;i <= count;i++){
            byte[] bytes = data.getByteArray("local" + i);
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInput oi = null;
            try {
                oi = newLocaleInputStream(bi);
                // each serialized locale is read, its value is not used
                oi.readObject();
            } catch(ClassNotFoundException e) {
            } catch(IOException e) {
            } finally {
                // Both streams are closed in separate try blocks, so a failure closing one does
                // not skip the other.
                try {
                    bi.close();
                } catch (IOException e) {
                }
                try {
                    if (oi != null) {
                        oi.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        Log.v("yl","get " + count + " locales");
    }

    /**
     * Wraps the bytes in an ObjectInputStream whose resolveClass accepts only java.util.Locale and
     * whose resolveProxyClass refuses all proxies. Any other class descriptor throws
     * InvalidClassException, which is an IOException that setLocaleData catches.
     */
    private static ObjectInputStream newLocaleInputStream(ByteArrayInputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!Locale.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in locale data");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in locale data");
            }
        };
    }
}

/*
 * Keeps the companion app's list of paired watches in memory and persists it as JSON in a Box
 * store under a single key. getManager builds one shared instance on first use and loads the
 * stored list, which is sorted, has its connection flags reset and yields the current device. The
 * connect, disconnect, active and inactive calls all go through save, which replaces the entry
 * with the same address, re-sorts and rewrites the whole list. remove and clear rewrite or wipe
 * the store. Lookups scan the list while holding its monitor, and channel on/off flags live in a
 * separate map.
 */
package com.normezo.watch.companion.device;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DeviceListTypeToken;

public class DeviceManager {

    private static final String TAG = "Device-Manager";
    /**
     * The Box store name is the same string as the log tag.
     */
    private static final String BOX_MANAGER = TAG;

    private static final String KEY_DEVICE_LIST = "Devices";

    /**
     * Set by the first getManager call and returned unchanged by later calls.
     */
    public static DeviceManager instance;

    public Context context;

    /**
     * Also serves as the lock for every list access, and is re-sorted with DeviceOrderComparator
     * after each load, save and remove.
     */
    public final List<Device> devices;
    /**
     * Maps a channel name to its last reported state; a channel never reported counts as
     * unavailable.
     */
    public Map<String, Boolean> channelStates;
    public Device currentDevice;

    public DeviceManager(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
        this.channelStates = new HashMap<>();
    }

    /**
     * Get Device Manager
     */
    public static DeviceManager getManager(Context context) {
        if (instance == null) {
            // The application context is kept because the shared instance outlives any single
            // caller's context.
            instance = new DeviceManager(context.getApplicationContext());
            instance.loadDevices();
        }

        return instance;
    }

    /**
     * Load Devices
     */
    public final void loadDevices() {
        Box box = Box.getBox(context, BOX_MANAGER);
        String deviceStr = box.getString(KEY_DEVICE_LIST);
        Log.json(TAG, "Load Devices : ", deviceStr);

        synchronized (devices) {
            // A missing or empty stored string skips parsing, so the list stays empty and
            // currentDevice stays null.
            if (!TextUtils.isEmpty(deviceStr)) {
                Gson gson = new Gson();
                // The type token supplies the generic List type that Gson needs to build Device
                // objects from the stored JSON array.
                List<Device> devices = gson.fromJson(deviceStr, new DeviceListTypeToken(this).getType());

                this.devices.addAll(devices);

                Log.d(TAG, "Load Devices : " + this.devices.size() + ", " + this.devices);

                if (this.devices.size() > 0) {
                    // Order devices
                    Collections.sort(this.devices, new DeviceOrderComparator());

                    // Update Current Device
                    for (Device device : this.devices) {
                        // Loaded devices start out disconnected
                        device.setConnected(false);
                        // Each active device overwrites currentDevice, so if sorted devices A and
                        // B are both active, B becomes current.
                        if (device.isActive()) {
                            setCurrentDevice(device);
                        }
                    }

                    // When no stored device is active, the first one in sorted order is made
                    // active, and saving it rewrites the store.
                    if (currentDevice == null) {
                        // Set as Current device
                        active(this.devices.get(0));
                    }
                }
            }
        }
    }

    /**
     * Mark connected
     */
    public final void markConnected(@NonNull Device device) {
        device.setConnected(true);
        // Saves without force, so a device that is not in the list is flagged in memory but not
        // added or written.
        save(device);
    }

    /**
     * Mark Active
     */
    public void active(@NonNull Device device) {
        device.setActive(true);
        // Other devices keep their active flag; only this one is set and made current.
        save(device);

        setCurrentDevice(device);
    }

    /**
     * Mark disconnected
     */
    public final void markDisconnected(@NonNull Device device) {
        device.setConnected(false);
        save(device);
    }

    /**
     * Set Current Device
     */
    public final void setCurrentDevice(Device currentDevice) {
        Log.d(TAG, "Update CurrentDevice : " + currentDevice + ", Prev : " + this.currentDevice);

        this.currentDevice = currentDevice;
    }

    /**
     * Notify Device connected
     */
    public void connected(String address) {
        // An address with no stored device is ignored.
        Device device = find(address);
        if (device != null) {
            markConnected(device);
        }
    }

    /**
     * Notify channel changed
     */
    public void channelChanged(String channel, boolean state) {
        channelStates.put(channel, state);
    }

    /**
     * Find Device
     */
    public Device find(String address) {
        Device device = null;
        synchronized (devices) {
            for (Device d : devices) {
                // The match is exact and case-sensitive, and the first match in sorted order wins.
                if (d.address().equals(address)) {
                    device = d;
                    break;
                }
            }
        }
        Log.d(TAG, "Find Device : " + address + ", " + device);

        return device;
    }

    /**
     * Notify Device disconnected
     */
    public void disconnected(String address) {
        Device device = find(address);
        if (device != null) {
            markDisconnected(device);
        }
    }

    /**
     * 根据设备序列号查找设备
     */
    public Device findByDeviceId(String deviceId) {
        // Empty or null ids return null before the scan.
        if (TextUtils.isEmpty(deviceId)) {
            Log.w(TAG, "Find Device by DID : " + deviceId + ", Ignore!!");

            return null;
        }

        Device device = null;
        synchronized (devices) {
            // With "UnknownDID", the result depends on sort order, and an empty list still gives
            // null.
            for (Device d : devices) {
                // "UnknownDID" matches the first device
                if (deviceId.equals("UnknownDID") || deviceId.equals(d.getCpuId())) {
                    device = d;
                    break;
                }
            }
        }

        Log.d(TAG, "Find Device by DID : " + deviceId + ", " + device);

        return device;
    }

    /**
     * Find Device by normezo Model
     */
    public Device findByModel(String model) {
        if (TextUtils.isEmpty(model)) {
            Log.w(TAG, "Find Device by Model : " + model + ", Ignore!!");

            return null;
        }

        Device device = null;
        synchronized (devices) {
            for (Device d : devices) {
                // Calling equals on the argument means a device whose model is null simply does
                // not match.
                if (model.equals(d.info().getNormezoModel())) {
                    device = d;
                    break;
                }
            }
        }

        Log.d(TAG, "Find Device by model : " + model + ", " + device);

        return device;
    }

    /**
     * 根据源查找设备
     */
    public Device findDeviceByDataSource(String key) {
        Device device = null;
        // A copy taken under the list's lock, as devices may be saved or removed meanwhile.
        for (Device d : getAll()) {
            if ("run.watch.normezo.com".equalsIgnoreCase(key)) {
                if (DeviceSource.isModelHuanghe(d)) {
                    device = d;
                    break;
                }
            } else if ("run.watch.everest.normezo.com".equalsIgnoreCase(key)) {
                if (DeviceSource.isModelEverest(d)) {
                    device = d;
                    break;
                }
            } else if ("run.watch.everests.normezo.com".equalsIgnoreCase(key)) {
                if (DeviceSource.isModelEverestS(d)) {
                    device = d;
                    break;
                }
            } else if ("run.watch.qogir.normezo.com".equalsIgnoreCase(key)) {
                if (DeviceSource.isModelQogir(d)) {
                    device = d;
                    break;
                }
            } else if ("run.watch.xihu.normezo.com".equalsIgnoreCase(key)) {
                if (DeviceSource.isModelXihu(d)) {
                    device = d;
                    break;
                }
            } else if ("run.watch.xihue.normezo.com".equalsIgnoreCase(key)) {
                if (DeviceSource.isModelXihuE(d)) {
                    device = d;
                    break;
                }
            } else if ("run.watch.xihuea.normezo.com".equalsIgnoreCase(key)) {
                if (DeviceSource.isModelXihuEA(d)) {
                    device = d;
                    break;
                }
            }
        }
        return device;
    }

    /**
     * Save Device
     */
    public void save(Device device) {
        // Without force, saving a device that is not stored does nothing.
        save(device, false);
    }

    /**
     * Save Device
     *
     * @param force add the device if it is not stored yet
     */
    public void save(Device device, boolean force) {
        Log.d(TAG, "Save Device : " + device + ", AddIfNotExist : " + force);

        synchronized (devices) {
            // find takes the same monitor again, which Java allows because monitors are reentrant.
            Device old = find(device.address());
            if (old != null || force) {
                if (old != null) {
                    // The entry is matched by address, so the object passed in replaces the stored
                    // one even when they are different instances.
                    devices.remove(old);
                }

                devices.add(device);
                Collections.sort(this.devices, new DeviceOrderComparator());

                Box box = Box.getBox(context, BOX_MANAGER);
                Gson gson = new Gson();
                // The whole list is serialized on each save, not just the changed device.
                String json = gson.toJson(devices);
                Log.json(TAG, "Save Devices : " + devices.size() + ", " + devices, json);

                box.put(KEY_DEVICE_LIST, json);

            }
        }
    }

    /**
     * Get Channel is Available
     */
    public boolean isChannelAvailable(String channel) {
        Boolean state = channelStates.get(channel);
        // A missing entry unboxes to false instead of throwing.
        boolean isOn = (state != null) && state;

        Log.d(TAG, "IsChannelAvailable : " + channel + ", Available : " + isOn);

        return isOn;
    }

    /**
     * Get Device list
     */
    public List<Device> getAll() {
        List<Device> devices;
        synchronized (this.devices) {
            // The copy lets callers iterate while other threads save or remove.
            devices = new ArrayList<>(this.devices);
        }

        Log.d(TAG, "All Devices : " + devices.size() + ", " + devices);

        return devices;
    }

    /**
     * 获取设备总数
     */
    public int getAllCount() {
        int size;
        synchronized (this.devices) {
            size = devices.size();
        }

        Log.d(TAG, "All Devices : " + devices.size());
        return size;
    }

    /**
     * 是否绑定设备数量超过限制, 目前是4台
     */
    public boolean isBoundDeviceExceed() {
        //正式版本限制绑定数量
        if (getAllCount() >= 4 && !Config.isTestMode()) {
            // With four or more devices stored, further binding is refused unless test mode is on;
            // in test mode this always returns false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否已经绑定过Everest
     */
    public boolean isBindedEverest() {
        // The scan holds the lock so no save or remove changes the size between the read and the
        // index lookups.
        synchronized (this.devices) {
            int size = devices.size();

            for (int i = 0; i < size; i++) {
                Device device = devices.get(i);
                if (DeviceSource.isModelEverest(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除指定设备
     */
    public void remove(Device device) {
        synchronized (this.devices) {
            // Even when no device matches, the list is re-sorted and the store rewritten.
            Device old = find(device.address());
            if (old != null) {
                devices.remove(old);
            }
            Collections.sort(this.devices, new DeviceOrderComparator());

            Box box = Box.getBox(context, BOX_MANAGER);
            Gson gson = new Gson();
            String json = gson.toJson(devices);
            Log.json(TAG, "Save Devices : " + devices.size() + ", " + devices, json);

            box.put(KEY_DEVICE_LIST, json);
        }
        // currentDevice is cleared only when its address matches the removed one; the other stored
        // devices remain, but none becomes current.
        if (currentDevice != null && currentDevice.address().equals(device.address())) {
            setCurrentDevice(null);
        }
    }

    /**
     * Get Current Device
     */
    public Device getCurrentDevice() {
        return currentDevice;
    }

    /**
     * 是否已绑定设备
     */
    public boolean hasBoundDevice() {
        Log.d(TAG, "Has Bound Device : " + (currentDevice != null));
        // Depends only on currentDevice, so after the current device is removed or made inactive
        // this is false even though other devices are stored.
        return currentDevice != null;
    }

    /**
     * 置为Inactive
     */
    public void inactive(@NonNull Device device) {
        device.setActive(false);
        // Persisted before currentDevice is cleared, so the stored flag is off even when this was
        // not the current device.
        save(device);
        if (currentDevice != null && currentDevice.address().equals(device.address())) {
            setCurrentDevice(null);
        }
    }

    /**
     * 绑定设备是否处于连接状态
     */
    public boolean isBoundDeviceConnected() {
        boolean hasBound = currentDevice != null;
        // False whenever no device is current, whatever the connection state of the other stored
        // devices.
        boolean isConnected = hasBound && currentDevice.isConnected();

        Log.d(TAG, "Has Bound Device : " + hasBound + ", " + "Is Connected : " + isConnected);
        return isConnected;
    }

    /**
     * Clear All
     */
    public void clear() {
        Log.d(TAG, "Clear All Devices!!");
        synchronized (devices) {
            // currentDevice is cleared first, so callers of getCurrentDevice see null as soon as
            // clearing starts.
            setCurrentDevice(null);

            devices.clear();
            // Clears the entire Box store for this manager, not only the device-list key.
            Box.getBox(context, BOX_MANAGER).clear();
        }
    }
}

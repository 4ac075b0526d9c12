/*
 * Wraps the default Bluetooth adapter for bond lookup, bond removal, discovery control and
 * requests to turn Bluetooth on. Bond checks and removal by MAC both go through
 * findBondedDeviceByMac, which scans the adapter's bonded set. The shared static flag
 * alreadyRequested limits the enable prompt to one launch unless the caller forces it. Failures
 * are caught and logged, and the method then reports false or null.
 */
package com.normezo.watch.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

public class BTUtil {

    /**
     * Process-wide flag, set once the enable request activity has been started; nothing here
     * clears it.
     */
    public static boolean alreadyRequested;

    @Nullable
    public static BluetoothDevice findBondedDeviceByMac (String mac){
        Log.d("Util-BT","Find Bond Device by MAC : " + mac);

        BluetoothDevice found = null;
        try {
            Iterator<BluetoothDevice> iterator = getDefaultAdapter().getBondedDevices().iterator();

            while (iterator.hasNext()){
                BluetoothDevice device = iterator.next();

                Log.v("Util-BT","Bond Device : " + device);
                if (device.getAddress().equals(mac)){
                    found = device;
                    break;
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
            Log.e("Util-BT","Find Bond Device By MAC Error!!", exception);
        }
        return found;
    }

    /**
     * Returns false both when there is no adapter and when the adapter refuses to cancel.
     */
    public static boolean cancelDiscovery (){
        boolean discovery = false;
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (bluetoothAdapter != null){
            discovery = bluetoothAdapter.cancelDiscovery();
        }

        Log.d("Util-BT","Cancel Discovery: " + discovery);
        return discovery;
    }

    public static BluetoothAdapter getDefaultAdapter (){
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Reports whether a device with this MAC is in the bonded set, using the same exact-match
     * lookup.
     */
    public static boolean hasBond(String mac){
        boolean bonded = false;
        if (findBondedDeviceByMac(mac) != null){
            bonded = true;
        }

        Log.d("Util-BT","Has Bond Device <" + mac + "> : " + bonded);
        return bonded;
    }

    public static boolean isBluetoothOn (){
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            Log.d("Util-BT","Bluetooth is: ON!!");
            return true;
        }

        Log.w("Util-BT","Bluetooth is: OFF!!");
        return false;
    }

    /**
     * Returns false if the reflective call or the removal fails.
     */
    public static boolean removeBond(@NonNull final BluetoothDevice device){
        Log.i("Util-BT","Remove Bond Device : " + device);

        Boolean result = Boolean.FALSE;
        try {
            // removeBond is a hidden API, so it is called through reflection
            result = (Boolean)Class.forName("android.bluetooth.BluetoothDevice").getMethod("removeBond").invoke(device);

            Log.d("Util-BT","Result : " + result);
        }catch (Exception exception){
            exception.printStackTrace();
            Log.e("Util-BT","Remove Bond Device Error!!", exception);
        }

        return result.booleanValue();
    }

    /**
     * Returns false when no bonded device has this MAC, so nothing is removed.
     */
    public static boolean removeBond(String mac){
        Log.i("Util-BT","Remove Bond Device By MAC : " + mac);

        boolean removeResult = false;
        BluetoothDevice bluetoothDevice = findBondedDeviceByMac(mac);
        if (bluetoothDevice != null && removeBond(bluetoothDevice))
            removeResult = true;
        return removeResult;
    }

    public static void requestEnableBluetooth(Activity activity){
        requestEnableBluetooth(activity,false);
    }

    public static void requestEnableBluetooth(final Activity activity, final boolean force){
        BluetoothAdapter bluetoothAdapter;
        Log.d("Util-BT","Request Enable Bluetooth, Already request : " + alreadyRequested);

        // Without force, a prompt already started earlier in the process blocks any new one.
        if (alreadyRequested && !force){
            return;
        }else {
            bluetoothAdapter = getDefaultAdapter();
            // The flag is only set after a prompt is really started, so calling while Bluetooth is
            // already on keeps a later prompt possible.
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result arrives in the activity's onActivityResult with request code 0.
                activity.startActivityForResult(intent, 0);
                alreadyRequested = true;
            }
        }
    }

    /**
     * Returns false when there is no adapter or the adapter will not start discovery.
     */
    public static boolean startDiscovery (){
        boolean discovery = false;
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (bluetoothAdapter != null){
            discovery = bluetoothAdapter.startDiscovery();
        }

        Log.d("Util-BT","Start Discovery..." + discovery);
        return discovery;
    }
}

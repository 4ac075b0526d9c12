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
     * Process-wide flag. It is set only after the enable dialog has actually been launched and is
     * never reset here, so later plain requests stay silent.
     */
    public static boolean alreadyRequested;

    @Nullable
    public static BluetoothDevice findBondedDeviceByMac (String position){
        StringBuilder stringBuilder0 = new StringBuilder();
        Log.d("Util-BT",stringBuilder0.append("Find Bond Device by MAC : ").append(position).toString());

        BluetoothDevice bluetoothDevice0 = null;
        try {
            Iterator iterator = getDefaultAdapter().getBondedDevices().iterator();

            while (iterator.hasNext()){
                BluetoothDevice bluetoothDevice1 = (BluetoothDevice)iterator.next();

                StringBuilder stringBuilder1 = new StringBuilder();
                Log.v("Util-BT",stringBuilder1.append("Bond Device : ").append(bluetoothDevice1).toString());
                // Exact, case-sensitive comparison, so the MAC must use the same letter case as
                // the adapter reports.
                if (bluetoothDevice1.getAddress().equals(position)){
                    bluetoothDevice0 = bluetoothDevice1;
                    break;
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
            Log.e("Util-BT","Find Bond Device By MAC Error!!", exception, new Object[0]);
        }
        return bluetoothDevice0;
    }

    /**
     * Returns false when the device has no Bluetooth adapter.
     */
    public static boolean cancelDiscovery (){
        boolean discovery = false;
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (bluetoothAdapter != null){
            discovery = bluetoothAdapter.cancelDiscovery();
        }

        StringBuilder stringBuilder = new StringBuilder();
        Log.d("Util-BT",stringBuilder.append("Cancel Discovery: ").append(discovery).toString());
        return discovery;
    }

    public static BluetoothAdapter getDefaultAdapter (){
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean hasBond(String position){
        boolean b = false;
        if (findBondedDeviceByMac(position) != null){
            b = true;
        }

        StringBuilder stringBuilder = new StringBuilder();
        Log.d("Util-BT",stringBuilder.append("Has Bond Device <").append(position).append("> : ")
                .append(b)
                .toString());
        return b;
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

    public static boolean removeBond(@NonNull final BluetoothDevice position){
        StringBuilder build0 = new StringBuilder();
        Log.i("Util-BT",build0.append("Remove Bond Device : ").append(position).toString());

        // Stays FALSE if reflection fails or the hidden method is missing.
        Boolean result = Boolean.FALSE;
        try {
            // removeBond is a hidden API, so it is called through reflection
            result = (Boolean)Class.forName("android.bluetooth.BluetoothDevice").getMethod("removeBond", new Class[0]).invoke(position, new Object[0]);

            StringBuilder build1 = new StringBuilder();
            Log.d("Util-BT",build1.append("Result : ").append(result).toString());
        }catch (Exception exception){
            exception.printStackTrace();
            Log.e("Util-BT","Remove Bond Device Error!!", exception, new Object[0]);
        }

        return result.booleanValue();
    }

    public static boolean removeBond(String position){
        StringBuilder build0 = new StringBuilder();
        Log.i("Util-BT",build0.append("Remove Bond Device By MAC : ").append(position).toString());

        boolean removeResult = false;
        BluetoothDevice bluetoothDevice = findBondedDeviceByMac(position);
        // Returns false both when no bonded device has this MAC and when removal fails.
        if (bluetoothDevice != null && removeBond(bluetoothDevice))
            removeResult = true;
        return removeResult;
    }

    public static void requestEnableBluetooth(Activity position){
        requestEnableBluetooth(position,false);
    }

    public static void requestEnableBluetooth(final Activity position1, final boolean position2){
        BluetoothAdapter bluetoothAdapter;
        StringBuilder build0 = new StringBuilder();
        Log.d("Util-BT",build0.append("Request Enable Bluetooth, Already request : ")
                .append(alreadyRequested)
                .toString());

        // Without force, the enable dialog is shown at most once per process. Passing true shows
        // it again while Bluetooth is still off.
        if (alreadyRequested && !position2){
            return;
        }else {
            bluetoothAdapter = getDefaultAdapter();
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                // Request code 0. The activity's onActivityResult receives the user's answer under
                // this code.
                position1.startActivityForResult(intent, 0);
                alreadyRequested = true;
            }
        }
    }

    /**
     * Returns false when no adapter exists or discovery could not start. Results arrive later
     * through broadcasts.
     */
    public static boolean startDiscovery (){
        boolean discovery = false;
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (bluetoothAdapter != null){
            discovery = bluetoothAdapter.startDiscovery();
        }

        StringBuilder stringBuilder = new StringBuilder();
        Log.d("Util-BT",stringBuilder.append("Start Discovery...").append(discovery).toString());
        return discovery;
    }
}

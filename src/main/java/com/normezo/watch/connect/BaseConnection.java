/*
 * Sets up a Bluetooth data connection through the IWDS library and relays its device events to a
 * Connectable. init runs a fixed sequence: subclass IWDS setup, adapter lookup, descriptor
 * creation and link start, then a started ConnectionHelper whose callbacks forward connected and
 * disconnected devices. Subclasses supply the tag, the IWDS initialization, the descriptor and the
 * server-or-bond step, and the shared public fields carry the state these steps pass to one
 * another.
 */
package com.normezo.watch.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.Log;
import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.IwdsApplication;
import com.ingenic.iwds.app.ConnectionHelper;
import com.ingenic.iwds.uniconnect.ConnectionServiceManager;
import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.AdapterManager;

public abstract class BaseConnection {

    /**
     * Read once from Config when the class loads.
     */
    public static final boolean DEBUG = Config.isDebug();

    public IwdsApplication mIwds;

    public ConnectionHelper mConnectionHelper;

    /**
     * Stays null until initBTLink sees a non-empty local Bluetooth address, so subclasses must
     * allow for a null descriptor.
     */
    public DeviceDescriptor mDescriptor;

    public Context mAppContext;

    public AdapterManager mAdapterManager;

    public Adapter mAdapter;

    /**
     * Receives the created descriptor and every connected and disconnected device that the helper
     * reports.
     */
    public Connectable mConnectable;

    public BaseConnection(@NonNull Connectable connectable) {
        mConnectable = connectable;
    }

    public Adapter getAdapter() {
        return mAdapter;
    }


    /**
     * Reads the global airplane-mode setting and treats an unset value as 0. Only the value 1
     * counts as on, and any exception while reading gives false.
     */
    public static boolean isAirplaneModeON(Context context) {
        int state;
        try {
            state = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return state == 1;
    }

    /**
     * Order matters: initBTLink reads mAdapter, which initBTAdapter sets, and the helper is built
     * from the application context that is stored first.
     */
    public void init(Context context) {
        Log.i(tag(), "Init!!");
        mAppContext = context.getApplicationContext();
        // 初始化 IWDS
        mIwds = new IwdsApplication();
        initIWDS();

        // 初始化 Adapter
        initBTAdapter();

        // 初始化 BT 连接
        initBTLink();

        // 初始化ConnectionHelper
        mConnectionHelper = createConnectionHelper(mAppContext);

        // 启动ConnectionHelper
        mConnectionHelper.start();

    }

    public void initBTAdapter() {
        // 根据类型初始化 Adapter
        mAdapterManager = AdapterManager.getInstance(mAppContext);
        mAdapter = mAdapterManager.getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
        Log.i(tag(), "Init BT Adapter : " + mAdapter);
    }

    /**
     * Requires initBTAdapter to have run. An empty local address means Bluetooth is not ready, so
     * no descriptor is created or reported, yet linkStartServerOrBond is still called and must
     * cope with a null mDescriptor.
     */
    public void initBTLink() {
        String addr = mAdapter.getLocalAddress();
        Log.i(tag(), "Init BT Link : " + addr);
        // 蓝牙OK的情况下进行初始化
        if (!TextUtils.isEmpty(addr)) {

            mDescriptor = createDeviceDescriptor(mAdapter);
            mConnectable.onCreateDeviceDescription(mDescriptor);
            Log.d(tag(), "OnCreateDeviceDescription : " + mDescriptor);
        }
        linkStartServerOrBond();
    }

    public abstract String tag();

    public abstract void linkStartServerOrBond();

    public abstract DeviceDescriptor createDeviceDescriptor(Adapter adapter);

    /**
     * Final so that every subclass gets the same forwarding: service connection changes are only
     * logged, while device connect and disconnect events are also passed to mConnectable.
     */
    public final ConnectionHelper createConnectionHelper(Context context) {
        return new ConnectionHelper(context) {
            @Override
            public void onServiceConnected(ConnectionServiceManager manager) {
                Log.d(tag(), "OnServiceConnected, Manager : " + manager);
            }

            @Override
            public void onServiceDisconnected(boolean unexpected) {
                Log.w(tag(), "OnServiceDisconnected, Unexpected : " + unexpected);
            }

            @Override
            public void onConnectedDevice(DeviceDescriptor descriptor) {
                Log.d(tag(), "OnConnectedDevice : " + descriptor);
                mConnectable.onConnectedDevice(descriptor);
            }

            @Override
            public void onDisconnectedDevice(DeviceDescriptor descriptor) {
                Log.w(tag(), "OnDisconnectedDevice : " + descriptor);
                mConnectable.onDisconnectedDevice(descriptor);
            }
        };
    }

    public abstract void initIWDS();

    /**
     * Returns false when the device has no Bluetooth adapter, when the adapter is disabled, or
     * when checking it throws a SecurityException.
     */
    public boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检测BT状态
        if (bluetoothAdapter != null) {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    Log.d(tag(), "Bluetooth State : ON!!");
                    return true;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        Log.w(tag(), "Bluetooth State : OFF!!");
        return false;
    }
}

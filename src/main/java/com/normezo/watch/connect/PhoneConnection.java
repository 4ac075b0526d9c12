/*
 * Runs the phone side of the Bluetooth connection and keeps a list of bonded links, one per watch
 * address. If Bluetooth is off at init, a state receiver waits for it to turn on, then runs the
 * base link setup, rebinds the adapter's saved addresses and unregisters itself. bind, unbind and
 * unbindAll create, bond, unbond and destroy links through mAdapter, while findLink and
 * isConnected look links up by address. Changes to linkList lock on the list itself.
 */
package com.normezo.watch.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.normezo.watch.util.Log;
import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.Link;
import com.ingenic.iwds.uniconnect.link.RemoteDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneConnection extends BaseConnection {
    /**
     * Holds only links that bonded successfully, and is guarded by locking on the list.
     */
    public final List<Link> linkList = new ArrayList<>();

    public PhoneConnection(Connectable connectable) {
        super(connectable);
    }

    @Override
    public String tag() {
        return "Connection-Phone";
    }

    @Override
    public DeviceDescriptor createDeviceDescriptor(Adapter adapter) {
        return new DeviceDescriptor(adapter.getLocalAddress(), adapter.getLinkTag(),
                2, 1);
    }

    @Override
    public void linkStartServerOrBond() {
        if (mDescriptor == null) return;
    }

    @Override
    public void initIWDS() {
        int appId = 2;
        Log.i(tag(), "Init IWDS : " + appId + ", DEVICE_CLASS_MOBILE");
        mIwds.initialize(mAppContext, appId, 1);
    }

    @Override
    public void initBTLink() {
        // 先检查 Bluetooth 开启状态
        if (isBluetoothOn()) {
            super.initBTLink();
        } else {
            // 等待 Bluetooth 开启之后再执行 BT Link 操作
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mAppContext.registerReceiver(stateReceiver, intentFilter);
        }
    }

    /**
     * Registered only while waiting for Bluetooth. Other states leave it registered, and it
     * unregisters itself after the first STATE_ON, so the setup runs once.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(tag(), "Receive BT State Changed!!");
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.d(tag(), "Receive BT State Changed : ON!!");

                    // Calls the base version on purpose, which skips this class's Bluetooth check
                    // so the receiver is not registered a second time.
                    PhoneConnection.super.initBTLink();
                    // 绑定保存好的地址
                    bindSavedAddresses();
                    mAppContext.unregisterReceiver(this);
                }
            }
        }
    };

    /**
     * 绑定保存好的地址信息
     */
    public final void bindSavedAddresses() {
        // One new Link per saved address. Only links whose bond succeeds are kept, the others are
        // destroyed; a null address list does nothing.
        List<String> addresses = getBondedAddresses();
        Log.d(tag(), "Bind Saved Addresses: " + addresses);
        if (addresses != null) {
            synchronized (linkList) {
                for (String address : addresses) {
                    Link link = mAdapter.createLink(mDescriptor);
                    boolean success = link.bondAddress(address);
                    if (success) {
                        linkList.add(link);
                    } else {
                        mAdapter.destroyLink(link);
                    }
                    Log.d(tag(), "Bind <" + address + ">, Success: " + success);
                }
            }
        }
    }

    /**
     * Matches addresses case-insensitively, so "aa:bb" finds a link bonded to "AA:BB". When
     * several links match, the last one in the list is returned, and a null or empty address
     * returns null without locking.
     */
    public final Link findLink(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Link result = null;
        synchronized (linkList) {
            for (Link link : linkList) {
                if (address.equalsIgnoreCase(link.getBondedAddress())) result = link;
            }
        }
        Log.d(tag(), "Find Link <" + address + ">: " + result + ", IsBonded: " + (result != null && result.isBonded()));
        return result;
    }

    /**
     * A null or unbonded link is left untouched, and an unbonded one stays in linkList. A bonded
     * link is unbonded, destroyed by the adapter and then removed from the list.
     */
    public final void unbindLink(Link link) {
        if (link != null && link.isBonded()) {
            Log.d(tag(), "Unbind Link: " + link);
            link.unbond();
            mAdapter.destroyLink(link);
            synchronized (linkList) {
                linkList.remove(link);
            }
        }
    }

    /**
     * 绑定手表地址
     *
     * @param address 要绑定的地址
     */
    public boolean bind(final String address) {
        // Binding is refused until a descriptor exists. An existing link for the address is
        // reused, and a bonded link is added to linkList at most once; a new link that fails to
        // bond is destroyed.
        if (mDescriptor == null) return false;
        Link link = findLink(address);
        boolean created = link == null;
        if (created) {
            link = mAdapter.createLink(mDescriptor);
        }
        boolean isBonded = link.isBonded();
        if (!isBonded) {
            isBonded = link.bondAddress(address);
            Log.d(tag(), "Bind: <" + address + ">, Success: " + isBonded);
        } else {
            Log.d(tag(), "Bind: <" + address + ">, Already Bonded!!");
        }

        if (isBonded) {
            synchronized (linkList) {
                if (!linkList.contains(link)) {
                    linkList.add(link);
                }
            }
        } else if (created) {
            mAdapter.destroyLink(link);
        }

        return isBonded;
    }

    /**
     * An address with no link passes null to unbindLink, which then does nothing.
     */
    public void unbind(String address) {
        if (TextUtils.isEmpty(address)) return;
        Link link = findLink(address);
        Log.d(tag(), "Unbind <" + address + ">: " + link);
        unbindLink(link);
    }

    public void unbindAll() {
        Log.d(tag(), "Unbind All: " + Arrays.toString(linkList.toArray()));
        synchronized (linkList) {
            // unbindLink removes from linkList, so iterate over a copy
            for (Link link : new ArrayList<>(linkList)) {
                unbindLink(link);
            }
            // Also drops the links that unbindLink skipped because they were not bonded.
            linkList.clear();
        }
    }

    /**
     * Null until initBTAdapter has set mAdapter; otherwise the adapter's stored bonded addresses,
     * which bindSavedAddresses rebinds.
     */
    public ArrayList<String> getBondedAddresses() {
        if (mAdapter == null) {
            return null;
        }
        return mAdapter.getBondedAddressStorage();
    }

    /**
     * The callbacks only log, so found devices are neither kept nor bound.
     */
    public void startDiscovery() {
        mAdapter.startDiscovery(new Adapter.DeviceDiscoveryCallbacks() {
            @Override
            public void onDiscoveryStarted() {
                Log.d(tag(), "OnDiscoveryStarted!!");
            }

            @Override
            public void onDeviceFound(RemoteDevice remoteDevice) {
                Log.d(tag(), "OnDeviceFound : " + remoteDevice);
            }

            @Override
            public void onDiscoveryFinished() {
                Log.d(tag(), "OnDiscoveryFinished!!");
            }
        });
    }

    /**
     * True only for an existing link whose state equals 1. An unknown or empty address gives
     * false.
     */
    public boolean isConnected(String address) {
        Link link = findLink(address);
        boolean connected = link != null && link.getState() == 1;
        Log.d(tag(), "IsConnected : " + address + ", " + connected);
        return connected;
    }
}

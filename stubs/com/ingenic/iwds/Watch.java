/*
 * Stand-in for the watch at the other end of the Ingenic IWDS Bluetooth link (the SDK and the
 * device are not to be had). One in-process watch per process, driven by runs and tests:
 *
 *   Watch.connect(context, "AA:BB:CC:DD:EE:FF", "{\"v\":1,\"hmModel\":\"...\"}");
 *       the link bonds (records Settings.System com.normezo.watch.key.DEVICE_BOND_TYPE = 1, as the
 *       host's device service does) and every started ConnectionHelper hears onConnectedDevice with
 *       a DeviceDescriptor whose extraInfo is that JSON; DataTransactors hear onLinkConnected.
 *   Watch.setChannel(true|false)     raise or lower the data channel (onChannelAvailable).
 *   Watch.deliver(item)              the watch sends a TransportDataItem (on TRANSPORT_UUID);
 *   Watch.deliver(uuid, object)      the watch sends any object on a transactor uuid;
 *   Watch.deliverFile(file)          the watch offers a file to each FileTransactionModel.
 *   Watch.sent() / Watch.lastSent()  what the phone sent: uuid, object (a parceled copy, as the
 *                                    watch reads it) and the result code the phone was given
 *                                    (0 with the channel up, 1 with the channel down).
 *   Watch.disconnect()               the watch goes away (channel down, onDisconnectedDevice).
 *   Watch.reset()                    forget everything (call it before each test).
 *
 * Callbacks reach the phone's code on the main looper (Robolectric: idle it after each step).
 * Under Robolectric the phone's DataTransportService is started and made bindable with
 * TransportTestSupport.startService(app) (src/test, package com.normezo.watch.transport); then
 * Transporter.get(app, module) works as in the app.
 */
package com.ingenic.iwds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.ingenic.iwds.app.ConnectionHelper;
import com.ingenic.iwds.datatransactor.DataTransactor;
import com.ingenic.iwds.datatransactor.FileTransactionModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Watch {
    public static final String TRANSPORT_UUID = "5a177e43-82e6-d483-b7e3-d7072047e3cc";
    public static final String KEY_DEVICE_BOND_TYPE = "com.normezo.watch.key.DEVICE_BOND_TYPE";

    public static final class Sent {
        public final String uuid;
        public final Object object;
        public final int resultCode;

        Sent(String uuid, Object object, int resultCode) {
            this.uuid = uuid;
            this.object = object;
            this.resultCode = resultCode;
        }

        @Override
        public String toString() {
            return uuid + ": " + object + " -> " + resultCode;
        }
    }

    // what the other stand-in classes of this SDK register with the watch
    public static final List<ConnectionHelper> helpers = new ArrayList<>();
    public static final List<DataTransactor> transactors = new ArrayList<>();
    public static final List<FileTransactionModel> fileModels = new ArrayList<>();
    public static final List<String> bondedAddresses = new ArrayList<>();
    private static final List<Sent> sent = new ArrayList<>();
    public static DeviceDescriptor device;
    static boolean channel;
    private static Handler handler;

    private Watch() {
    }

    public static synchronized void connect(Context context, String address, String extraInfo) {
        DeviceDescriptor d = new DeviceDescriptor(address, "Android BT data channel", 1, 1);
        d.extraInfo = extraInfo;
        device = d;
        bond(context, address);
        for (ConnectionHelper h : new ArrayList<>(helpers)) {
            post(() -> h.onConnectedDevice(d));
        }
        for (DataTransactor t : new ArrayList<>(transactors)) {
            post(() -> t.callback.onLinkConnected(d, true));
        }
        for (FileTransactionModel m : new ArrayList<>(fileModels)) {
            post(() -> m.callback.onLinkConnected(d, true));
        }
    }

    public static synchronized void disconnect() {
        DeviceDescriptor d = device;
        if (d == null) {
            return;
        }
        setChannel(false);
        device = null;
        for (ConnectionHelper h : new ArrayList<>(helpers)) {
            post(() -> h.onDisconnectedDevice(d));
        }
        for (DataTransactor t : new ArrayList<>(transactors)) {
            post(() -> t.callback.onLinkConnected(d, false));
        }
        for (FileTransactionModel m : new ArrayList<>(fileModels)) {
            post(() -> m.callback.onLinkConnected(d, false));
        }
    }

    public static synchronized void setChannel(boolean available) {
        channel = available && device != null;
        boolean up = channel;
        for (DataTransactor t : new ArrayList<>(transactors)) {
            post(() -> t.callback.onChannelAvailable(up));
        }
        for (FileTransactionModel m : new ArrayList<>(fileModels)) {
            post(() -> m.callback.onChannelAvailable(up));
        }
    }

    public static void deliver(Object item) {
        deliver(TRANSPORT_UUID, item);
    }

    public static synchronized void deliver(String uuid, Object object) {
        for (DataTransactor t : new ArrayList<>(transactors)) {
            if (t.uuid.equals(uuid)) {
                Object copy = overTheLink(object);
                post(() -> t.callback.onDataArrived(copy));
            }
        }
    }

    public static synchronized void deliverFile(File file) {
        for (FileTransactionModel m : new ArrayList<>(fileModels)) {
            m.offer(file);
        }
    }

    public static synchronized List<Sent> sent() {
        return new ArrayList<>(sent);
    }

    public static synchronized Sent lastSent() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    public static synchronized boolean isChannelAvailable() {
        return channel;
    }

    public static synchronized void reset() {
        helpers.clear();
        transactors.clear();
        fileModels.clear();
        bondedAddresses.clear();
        sent.clear();
        device = null;
        channel = false;
        handler = null;
    }

    public static synchronized int send(String uuid, Object object) {
        int code = channel ? 0 : 1;
        sent.add(new Sent(uuid, code == 0 ? overTheLink(object) : object, code));
        return code;
    }

    public static synchronized void bond(Context context, String address) {
        if (!bondedAddresses.contains(address)) {
            bondedAddresses.add(address);
        }
        Settings.System.putInt(context.getContentResolver(), KEY_DEVICE_BOND_TYPE, 1);
        context.getContentResolver().notifyChange(Settings.System.getUriFor(KEY_DEVICE_BOND_TYPE), null);
    }

    public static synchronized void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    /** A Parcelable crosses the link as bytes: the other side gets a copy read back from a Parcel. */
    public static Object overTheLink(Object object) {
        if (!(object instanceof Parcelable)) {
            return object;
        }
        Parcel p = Parcel.obtain();
        try {
            p.writeParcelable((Parcelable) object, 0);
            p.setDataPosition(0);
            return p.readParcelable(object.getClass().getClassLoader());
        } finally {
            p.recycle();
        }
    }
}

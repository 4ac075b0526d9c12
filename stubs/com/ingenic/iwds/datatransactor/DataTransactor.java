/*
 * Stand-in for the Ingenic IWDS SDK's data transactor (see Watch.java): a channel on one uuid to
 * the in-process watch. send() hands the object to the watch and answers onSendResult with the
 * code the link gives (0 with the channel up, 1 with the channel down).
 */
package com.ingenic.iwds.datatransactor;

import android.content.Context;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.Watch;

public class DataTransactor {
    public final DataTransactorCallback callback;
    public final String uuid;
    private final Context mContext;

    public DataTransactor(Context context, DataTransactorCallback callback, String uuid) {
        mContext = context;
        this.callback = callback;
        this.uuid = uuid;
    }

    public void start() {
        synchronized (Watch.class) {
            if (Watch.transactors.contains(this)) {
                return;
            }
            Watch.transactors.add(this);
            DeviceDescriptor device = Watch.device;
            if (device != null) {
                Watch.post(() -> callback.onLinkConnected(device, true));
            }
            if (Watch.isChannelAvailable()) {
                Watch.post(() -> callback.onChannelAvailable(true));
            }
        }
    }

    public void stop() {
        synchronized (Watch.class) {
            Watch.transactors.remove(this);
        }
    }

    public void send(Object object) {
        int code = Watch.transactors.contains(this) ? Watch.send(uuid, object) : 1;
        DataTransactResult result = new DataTransactResult(object, code);
        Watch.post(() -> callback.onSendResult(result));
    }

    public static class DataTransactResult {
        private final Object mObject;
        private final int mResultCode;

        public DataTransactResult(Object object, int resultCode) {
            mObject = object;
            mResultCode = resultCode;
        }

        public Object getTransferedObject() {
            return mObject;
        }

        public int getResultCode() {
            return mResultCode;
        }
    }

    public interface DataTransactorCallback {
        void onLinkConnected(DeviceDescriptor descriptor, boolean isConnected);

        void onChannelAvailable(boolean isAvailable);

        void onSendResult(DataTransactResult result);

        void onDataArrived(Object object);

        void onSendFileProgress(int progress);

        void onRecvFileProgress(int progress);
    }
}

/*
 * Binder plumbing for delivering one TransportDataItem. Stub decodes incoming calls in onTransact,
 * and Proxy encodes outgoing ones. Both sides rely on the same DESCRIPTOR, the same call code and
 * the layout of interface token, then a presence int, then the item.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback from the transport service: an item arrived for the module it was registered under.
 */
public interface ITransportDataListener extends IInterface {
    void onDataReceived(TransportDataItem item) throws RemoteException;

    abstract class Stub extends Binder implements ITransportDataListener {
        /**
         * The token Proxy writes ahead of the arguments. Stub's enforceInterface throws
         * SecurityException if it differs.
         */
        private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportDataListener";
        /**
         * The sole transaction code, shared by Proxy and Stub.
         */
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Attaching under DESCRIPTOR makes queryLocalInterface return this object within its
            // own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransportDataListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The same-process case hands back the Stub itself and avoids parceling. A remote
            // binder is wrapped in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransportDataListener) {
                return (ITransportDataListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handles the framework's descriptor query without delivering data.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Other codes are passed to Binder's default onTransact.
            if (code != TRANSACTION_onDataReceived) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // A flag of 0 yields null. Otherwise the item is rebuilt through
            // TransportDataItem.CREATOR.
            onDataReceived(data.readInt() != 0 ? TransportDataItem.CREATOR.createFromParcel(data) : null);
            // Marks the reply as having no exception, which Proxy's readException relies on.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITransportDataListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDataReceived(TransportDataItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        // Writes 1 and then the item, or 0 alone for null, which is exactly what
                        // onTransact reads back.
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 block until the remote onDataReceived returns.
                    mRemote.transact(TRANSACTION_onDataReceived, data, reply, 0);
                    // Rethrows any exception recorded in the reply by the remote side.
                    reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including a failing transact.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Binder plumbing for a callback carrying one boolean. Stub receives and unpacks calls in
 * onTransact, and Proxy sends them from the other side. Both sides must share DESCRIPTOR, the call
 * code and a layout of interface token followed by an int flag.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback from the transport service: the channel to the watch went up or down (and its state at registration).
 */
public interface ITransportChannelListener extends IInterface {
    void onChannelChanged(boolean available) throws RemoteException;

    abstract class Stub extends Binder implements ITransportChannelListener {
        /**
         * Written by Proxy and verified by Stub. A different token makes enforceInterface throw
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportChannelListener";
        /**
         * The single call code, which must be identical in Proxy and Stub.
         */
        static final int TRANSACTION_onChannelChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Attaches this object under DESCRIPTOR, so a local queryLocalInterface finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransportChannelListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process is the Stub itself and is used directly. A remote binder
            // gets a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransportChannelListener) {
                return (ITransportChannelListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies to the framework's descriptor query instead of running the method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes are left to Binder's own handling.
            if (code != TRANSACTION_onChannelChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Any non-zero int reads as available.
            onChannelChanged(data.readInt() != 0);
            // Writes the empty exception header that readException on the caller's side checks.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITransportChannelListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onChannelChanged(boolean available) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean travels as 1 or 0. It cannot be null, so no presence flag is
                    // needed.
                    data.writeInt(available ? 1 : 0);
                    // A synchronous call, since flags are 0: it returns after the remote
                    // onChannelChanged has completed.
                    mRemote.transact(TRANSACTION_onChannelChanged, data, reply, 0);
                    // Raises again any exception the remote side reported.
                    reply.readException();
                } finally {
                    // Recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Binder plumbing for one callback method. Stub is subclassed on the receiving side and unpacks
 * calls in onTransact, while Proxy packs them on the calling side. Both sides must agree on
 * DESCRIPTOR, on the transaction code and on the parcel layout: interface token, then a presence
 * int, then the DataTransportResult.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback from the transport service: the result of one sent item.
 */
public interface ITransportCallbackListener extends IInterface {
    void onResultBack(DataTransportResult result) throws RemoteException;

    abstract class Stub extends Binder implements ITransportCallbackListener {
        /**
         * The interface token that Proxy writes and Stub checks. A mismatch makes enforceInterface
         * throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportCallbackListener";
        /**
         * The only call code; Proxy and Stub must use the same value.
         */
        static final int TRANSACTION_onResultBack = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransportCallbackListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Within one process the binder is the Stub itself and is returned directly, so calls
            // skip parceling. Otherwise a Proxy wraps the binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransportCallbackListener) {
                return (ITransportCallbackListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without invoking the method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any other code falls through to Binder's default handling.
            if (code != TRANSACTION_onResultBack) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // A presence flag of 0 delivers null. Otherwise the result is rebuilt through its
            // CREATOR.
            onResultBack(data.readInt() != 0 ? DataTransportResult.CREATOR.createFromParcel(data) : null);
            // Writes the empty exception header that the Proxy's readException expects to find.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITransportCallbackListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResultBack(DataTransportResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        // Writes 1 followed by the object, or only 0 for null, which is the layout
                        // onTransact reads.
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make the call synchronous, so it returns only after the remote
                    // onResultBack has finished.
                    mRemote.transact(TRANSACTION_onResultBack, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

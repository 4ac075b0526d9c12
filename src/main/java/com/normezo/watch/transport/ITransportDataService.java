/*
 * Declares the binder interface for a transport service where clients register data, channel and
 * send-callback listeners keyed by string, register a component name, and send TransportDataItem
 * objects. Stub is the service side: onTransact reads a transaction code, checks the interface
 * token, unparcels the arguments in a fixed order and calls the abstract method. The nested client
 * classes do the reverse: each method writes the token and arguments into a Parcel in that same
 * order and sends them with a synchronous transact. Client and service must agree on the
 * descriptor string, the code numbers and the argument order, or calls fail or read the wrong
 * fields.
 */
package com.normezo.watch.transport;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ITransportDataService
  extends IInterface
{
  public abstract void registerChannelListener(String key, ITransportChannelListener listener)
    throws RemoteException;
  
  public abstract void registerComponentName(ComponentName componentName, String key)
    throws RemoteException;
  
  public abstract void registerDataListener(String key, ITransportDataListener listener)
    throws RemoteException;
  
  public abstract void registersendCallbackListener(ITransportCallbackListener listener)
    throws RemoteException;
  
  public abstract void sendData(TransportDataItem item)
    throws RemoteException;
  
  public abstract void unregisterChannelListener(String key)
    throws RemoteException;
  
  public abstract void unregisterDataListener(String key)
    throws RemoteException;
  
  public abstract void unregistersendCallbackListener(ITransportCallbackListener listener)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ITransportDataService
  {
    /**
     * Every client call writes this token first, and onTransact checks it with enforceInterface
     * before reading anything else, so both sides must carry the identical string.
     */
    private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportDataService";
    /**
     * These numbers are the wire codes. onTransact switches on the same values as literals, and
     * the client classes pass them to transact, so renumbering one side without the other sends
     * calls to the wrong method.
     */
    static final int TRANSACTION_registerChannelListener = 3;
    static final int TRANSACTION_registerComponentName = 7;
    static final int TRANSACTION_registerDataListener = 1;
    static final int TRANSACTION_registersendCallbackListener = 5;
    static final int TRANSACTION_sendData = 8;
    static final int TRANSACTION_unregisterChannelListener = 4;
    static final int TRANSACTION_unregisterDataListener = 2;
    static final int TRANSACTION_unregistersendCallbackListener = 6;
    
    /**
     * attachInterface records this object under the descriptor, which is what lets
     * queryLocalInterface in asInterface find it when the caller is in the same process.
     */
    public Stub()
    {
      attachInterface(this, "com.normezo.watch.transport.ITransportDataService");
    }
    
    /**
     * Returns null for a null binder. It returns the local Stub itself when the binder lives in
     * this process, so calls become plain Java calls with no parceling. Otherwise it wraps the
     * binder in a Proxy that marshals every call.
     */
    public static ITransportDataService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.normezo.watch.transport.ITransportDataService");
      if ((localInterface != null) && ((localInterface instanceof ITransportDataService))) {
        return (ITransportDataService)localInterface;
      }
      return new ITransportDataService.Stub.Proxy(binder);
    }
    
    /**
     * The Stub is itself the Binder object, so it hands out this and not a separate remote
     * reference.
     */
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Unknown codes go to Binder's own handling. For each known code, arguments are read back in
     * exactly the order the client wrote them, the implementation is called, and writeNoException
     * marks success in the reply. If the implementation throws, that line is never reached.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Answers a descriptor query by writing the interface string into the reply, without
      // checking a token, because the caller sends none for this code.
      case 1598968902: 
        reply.writeString("com.normezo.watch.transport.ITransportDataService");
        return true;
      case 1: 
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        // The key string is read before the listener binder, matching the client's write order.
        // The raw binder is then turned into a listener interface by that listener type's own
        // asInterface.
        registerDataListener(data.readString(), ITransportDataListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2: 
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        unregisterDataListener(data.readString());
        reply.writeNoException();
        return true;
      case 3: 
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        registerChannelListener(data.readString(), ITransportChannelListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 4: 
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        unregisterChannelListener(data.readString());
        reply.writeNoException();
        return true;
      case 5: 
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        // Only a binder travels here, with no key, so the service can only match callback
        // listeners by the binder identity it receives.
        registersendCallbackListener(ITransportCallbackListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 6: 
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        unregistersendCallbackListener(ITransportCallbackListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 7: 
      {
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        ComponentName componentName;
        // A leading int flags whether an object follows: nonzero means a ComponentName was written
        // after it, and zero means the caller passed null. The key string comes after the object,
        // mirroring the client's write order.
        if (data.readInt() != 0) {
          componentName = ComponentName.CREATOR.createFromParcel(data);
        } else {
          componentName = null;
        }
        registerComponentName(componentName, data.readString());
        reply.writeNoException();
        return true;
      }
      case 8: 
      {
        data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
        TransportDataItem item;
        // Same presence flag as above. A nonzero flag lets TransportDataItem.CREATOR read the
        // item's uri, time and data in order, and zero delivers null to sendData.
        if (data.readInt() != 0) {
          item = TransportDataItem.CREATOR.createFromParcel(data);
        } else {
          item = null;
        }
        sendData(item);
        reply.writeNoException();
        return true;
      }
      }
    }
    
    /**
     * Client-side marshaller. Each call obtains a data and a reply Parcel, writes the token and
     * arguments, and blocks on transact with flags 0 until the service answers. It then lets
     * readException rethrow any exception the service reported, and recycles both parcels in
     * finally so they go back to the pool even when transact throws.
     */
    private static class Proxy
      implements ITransportDataService
    {
      /**
       * The binder received from asInterface. Every method sends its transaction through it, and
       * asBinder returns it unchanged.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.normezo.watch.transport.ITransportDataService";
      }
      
      public void registerChannelListener(String key, ITransportChannelListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          // A null listener is sent as a null binder and not skipped, so the service still reads a
          // binder slot at this position.
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(3, data, reply, 0);
          // Rethrows an exception the service wrote into the reply. After writeNoException on the
          // service side it returns normally.
          reply.readException();
          return;
        }
        finally
        {
          // Both parcels come from Parcel.obtain's pool. Recycling them here on every exit,
          // including exceptions from transact or readException, keeps them from leaking.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerComponentName(ComponentName componentName, String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          // Writes 1 then the flattened ComponentName, or only 0 for null. onTransact branches on
          // this int before reading the key.
          if (componentName != null)
          {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeString(key);
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerDataListener(String key, ITransportDataListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registersendCallbackListener(ITransportCallbackListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void sendData(TransportDataItem item)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          // Presence flag followed by the item's own parcel layout (uri string, time, data). A
          // non-null item therefore needs a non-null uri and data when it is written.
          if (item != null)
          {
            data.writeInt(1);
            item.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterChannelListener(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterDataListener(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregistersendCallbackListener(ITransportCallbackListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
    
    /**
     * A second client-side marshaller over a public remote field. It writes each call's token,
     * arguments and codes the same way as Proxy and adds sendDataTo. asInterface constructs Proxy,
     * not this class.
     */
    private static class BinderProxy
      implements ITransportDataService
    {
      public IBinder remote;
      
      public BinderProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void registerChannelListener(String key, ITransportChannelListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerComponentName(ComponentName componentName, String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          if (componentName != null)
          {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeString(key);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerDataListener(String key, ITransportDataListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registersendCallbackListener(ITransportCallbackListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void sendData(TransportDataItem item)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          if (item != null)
          {
            data.writeInt(1);
            item.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Writes the target key first, then the presence flag and the item, and sends them under
       * code 9, a code the constants above do not list.
       */
      public void sendDataTo(String key, TransportDataItem item)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          if (item != null)
          {
            data.writeInt(1);
            item.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterChannelListener(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterDataListener(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          data.writeString(key);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregistersendCallbackListener(ITransportCallbackListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
          IBinder binder = null;
          if (listener != null) {
            binder = listener.asBinder();
          }
          data.writeStrongBinder(binder);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

/*
 * AIDL binder for clients of DataTransportService that reaches the service's handler, listener
 * maps and send path through its package-level static accessors. Every method except
 * registerComponentName checks for a handler and posts a runnable, so all list changes happen on
 * the handler thread in call order. A call made after onDestroy nulls the handler is silently
 * dropped. Registration skips nulls and equal-object duplicates; unregistering a module removes
 * all of its listeners at once, and a send-result callback is matched by its binder.
 */
package com.normezo.watch.transport;

import android.content.ComponentName;

import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransportBinder extends ITransportDataService.Stub {
  private static final String TAG = "Transporter-Service";

  public final DataTransportService service;
  
  public TransportBinder(DataTransportService service) {

    this.service = service;
  }
  
  @Override
  public void registerChannelListener(final String module, final ITransportChannelListener listener) {
    // A null handler means the service is not yet created or already destroyed; the call returns
    // without effect.
    if (DataTransportService.getHandler(service) == null)
      return;
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          Log.d(TAG, "Register ChannelListener, Module : " + module + ", " + listener);
          // Logged first so even a null listener shows up, then ignored.
          if (listener == null) {
            return;
          }
          
          List<ITransportChannelListener> listeners = (List<ITransportChannelListener>)DataTransportService.getChannelListeners(service).get(module);
          if (listeners == null) {
            // The list is created on the first registration for a module and stored in the map
            // under it.
            listeners = new ArrayList();
            DataTransportService.getChannelListeners(service).put(module, listeners);
          }
          
          // contains compares with equals, so the same listener object is not added twice; the
          // remove path for send callbacks compares binders instead.
          if (!listeners.contains(listener)) {
            listeners.add(listener);
          }
        }
      });
  }
  
  /**
   * Accepts and ignores its arguments.
   */
  @Override
  public void registerComponentName(ComponentName componentName, String key) {}
  
  @Override
  public void registerDataListener(final String module, final ITransportDataListener listener) {
    if (DataTransportService.getHandler(service) == null)
      return;
    
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          Log.d(TAG, "Register DataListener, Module : " + module + ", " + listener);
          
          if (listener == null) {
            return;
          }
          
          List<ITransportDataListener> listeners = (List<ITransportDataListener>)DataTransportService.getDataListeners(service).get(module);
          if (listeners == null) {
            listeners = new ArrayList();
            DataTransportService.getDataListeners(service).put(module, listeners);
          }
          
          if (!listeners.contains(listener)) {
            listeners.add(listener);
          }
        }
      });
  }
  
  @Override
  public void registersendCallbackListener(final ITransportCallbackListener callback) {
    if (DataTransportService.getHandler(service) == null)
      return;
    
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          Log.d(TAG, "Register SendResultCallback : " + callback);
          // Same null and duplicate rules as the listener registrations.
          if ((callback != null) && 
            (!DataTransportService.getDataSendResultCallbacks(service).contains(callback))) {
            DataTransportService.getDataSendResultCallbacks(service).add(callback);
          }
        }
      });
  }
  
  @Override
  public void sendData(final TransportDataItem dataItem) {
    if (DataTransportService.getHandler(service) == null)
      return;
    
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          // Runs sendDataInternal on the handler thread, which picks IWDS, BLE or nothing from the
          // bond type.
          DataTransportService.sendData(service, dataItem);
        }
      });
  }
  
  /**
   * Not an AIDL override; the device id reaches DataTransportService.sendDataTo, which ignores it,
   * so this sends exactly like sendData.
   */
  public void sendDataTo(final String deviceId, final TransportDataItem item) {
    if (DataTransportService.getHandler(service) == null)
      return;
    
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          DataTransportService.sendDataTo(service, deviceId, item);
        }
      });
  }
  
  @Override
  public void unregisterChannelListener(final String module) {
    if (DataTransportService.getHandler(service) == null)
      return;
    
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          // An unknown module is only logged.
          if (!DataTransportService.getChannelListeners(service).containsKey(module)) {
            Log.d(TAG, "Unregister ChannelListener, Module : " + module + " isn't exist");
            return;
          }
          
          List<ITransportChannelListener> listeners = (List<ITransportChannelListener>)DataTransportService.getChannelListeners(service).get(module);
          // The module leaves with every listener registered under it.
          listeners.clear();
          
          // Removing the key makes the next registration for this module start a fresh list.
          DataTransportService.getChannelListeners(service).remove(module);
          Log.d(TAG, "Unregister ChannelListener, Module : " + module);
        }
      });
  }
  
  @Override
  public void unregisterDataListener(final String module) {
    if (DataTransportService.getHandler(service) == null)
      return;
    
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          if (!DataTransportService.getDataListeners(service).containsKey(module)) {
            Log.d(TAG, "Unregister DataListener, Module : " + module + " isn't exist");
            return;
          }
          
          List<ITransportDataListener> listeners = (List<ITransportDataListener>)DataTransportService.getDataListeners(service).get(module);
          // Same rule as for channel listeners.
          listeners.clear();
          
          // After removal, items for this module are dropped until a listener registers again.
          DataTransportService.getDataListeners(service).remove(module);
          Log.d(TAG, "Unregister DataListener, Module : " + module);
        }
      });
  }
  
  @Override
  public void unregistersendCallbackListener(final ITransportCallbackListener callback) {
    if (DataTransportService.getHandler(service) == null)
      return;
    
    DataTransportService.getHandler(service).post(new Runnable() {
        @Override
        public void run() {
          // A remote client's callback arrives as a new proxy on each call, so it is matched by
          // its binder.
          Iterator<ITransportCallbackListener> it = DataTransportService.getDataSendResultCallbacks(service).iterator();
          // A null callback removes nothing, and only the first registration with the same binder
          // is removed, so an entry added twice needs two calls.
          while (callback != null && it.hasNext()) {
            ITransportCallbackListener registered = it.next();
            if (registered != null && registered.asBinder() == callback.asBinder()) {
              Log.d(TAG, "Unregister SendResultCallback : " + callback);
              it.remove();
              break;
            }
          }
        }
      });
  }
}

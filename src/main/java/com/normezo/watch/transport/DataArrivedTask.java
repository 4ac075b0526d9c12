/*
 * Runnable that dispatchDataArrived posts to the service handler; it delivers one received item to
 * the data listeners registered under the item's module name. Listeners whose process has died are
 * removed as the loop reaches them. Any other failure, including a ClassCastException when the
 * object is not a TransportDataItem, is logged and reported to Analytics and ends delivery of that
 * item.
 */
package com.normezo.watch.transport;

import android.os.DeadObjectException;

import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.ArraysUtil;
import com.normezo.watch.util.Log;

import java.util.Iterator;
import java.util.List;

public class DataArrivedTask implements Runnable {
  private static final String TAG = "Transporter-Service";

  public final DataTransportService service;
  public final Object object;
  public final String deviceId;
  
  public DataArrivedTask(DataTransportService service, Object object, String deviceId) {
    this.service = service;
    this.object = object;
    this.deviceId = deviceId;
  }
  
  @Override
  public void run() {
    try {
      TransportDataItem item = (TransportDataItem) this.object;
      String moduleName = item.getModuleName();
      List<ITransportDataListener> listeners = DataTransportService.getDataListeners(service).get(moduleName);
      Log.d(TAG, "OnDataArrived: " + item + ", DID: " + this.deviceId + ", Listeners: " + ArraysUtil.toString(listeners));
      Log.v(TAG, "" + item.getData());
      // An item for a module with no listeners is dropped after the log lines.
      if ((listeners == null) || (listeners.size() <= 0)) {
        return;
      }
      
       Iterator<ITransportDataListener> listenerIt = listeners.iterator();
      while (listenerIt.hasNext()) {
        ITransportDataListener listener = listenerIt.next();
        Log.d(TAG, "OnDataArrived, Listener: " + listener + "");
        try {
          listener.onDataReceived(item);
        } catch (DeadObjectException e) {
          e.printStackTrace();
          listenerIt.remove();
        }
      }
    } catch (Exception e1) {
      Log.e(TAG, "OnDataArrivedErr", e1, new Object[0]);
      Analytics.exception(new Exception("OnDataArrivedErr", e1));
    }
  }
}

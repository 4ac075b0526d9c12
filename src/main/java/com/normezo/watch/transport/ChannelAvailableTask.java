/*
 * Runnable that dispatchChannelAvailable posts to the service handler. On that thread it tells
 * every channel listener of every module whether the transport channel is now available. A
 * listener whose process has died (DeadObjectException) is dropped from its module list. Any other
 * exception while walking one module's list is logged and sent to Analytics, and the walk carries
 * on with the next module.
 */
package com.normezo.watch.transport;

import android.os.DeadObjectException;

import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ChannelAvailableTask implements Runnable {
  private static final String TAG = "Transporter-Service";

  public final boolean available;
  public final String deviceId;
  public final DataTransportService service;
  
  public ChannelAvailableTask(DataTransportService service, boolean available, String deviceId) {
    this.service = service;
    this.available = available;
    this.deviceId = deviceId;
  }
  
  @Override
  public void run() {
    Log.i(TAG, "OnChannelAvailable : " + available + ", " + this.deviceId);
    Collection<List<ITransportChannelListener>> channels = DataTransportService.getChannelListeners(this.service).values();
    Iterator<List<ITransportChannelListener>> it = channels.iterator();
    while (it.hasNext()) {
      try {
        List<ITransportChannelListener> listeners = it.next();
        Iterator<ITransportChannelListener> listenerIt = listeners.iterator();
        while (listenerIt.hasNext()) {
          ITransportChannelListener channelListener = listenerIt.next();
          try {
            channelListener.onChannelChanged(this.available);
          } catch (DeadObjectException e) {
            e.printStackTrace();
            // Removing through the iterator keeps the loop valid; a list left empty stays in the
            // map under its module.
            listenerIt.remove();
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "OnChannelChangedErr", e, new Object[0]);
        Analytics.exception(new Exception("OnChannelChangedErr", e));
      }
    }
  }
}

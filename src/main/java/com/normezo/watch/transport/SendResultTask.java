/*
 * Runnable that postSendResult queues on the service handler. It turns a transactor
 * DataTransactResult into a DataTransportResult and passes it to dispatchSendResult, which posts
 * the fan-out to send-result callbacks. A result whose transferred object is null or not a
 * TransportDataItem is logged as a warning and dropped, so no callback hears of it.
 */
package com.normezo.watch.transport;

import com.normezo.watch.util.Log;
import com.ingenic.iwds.datatransactor.DataTransactor;

public class SendResultTask implements Runnable {
  private static final String TAG = "Transporter-Service";

  public final DataTransportService service;
  public final DataTransactor.DataTransactResult result;
  public final String deviceId;
  
  public SendResultTask(DataTransportService service, DataTransactor.DataTransactResult result, String deviceId) {
    this.service = service;
    this.result = result;
    this.deviceId = deviceId;
  }
  
  @Override
  public void run() {
    TransportDataItem item = null;
    if (result.getTransferedObject() instanceof TransportDataItem) {
      item = (TransportDataItem)result.getTransferedObject();
    }
    
     if (item == null) {
      Log.w(TAG, "OnSendResult : DataItem is Null!!");
      return;
    }
    
     DataTransportResult transportResult = new DataTransportResult(item, result.getResultCode());
    Log.d(TAG, "OnSendResult : " + transportResult + ", " + deviceId);
    
     DataTransportService.dispatchSendResult(service,deviceId, transportResult);
  }
}

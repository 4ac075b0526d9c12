/*
 * Stand-in for the watch maker's BLE link library (not to be had; see com.ingenic.iwds.Watch):
 * what the BLE transfer reports to the transport service.
 */
package com.normezo.watch.ble.listener;

import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.TransportDataItem;

public interface BLETransforListener {
    void onChannelAvailable(boolean available);

    void onSendResult(DataTransportResult result);

    void recevierBLEData(TransportDataItem item);
}

package com.normezo.watch.companion.datacollection;

import com.normezo.watch.transport.Transporter;

/**
 * DataCollection's listener on the "com.normezo.watch.wearubc" module.
 */
public interface DataCollection$WearDataReceiver extends Transporter.DataListener {
}

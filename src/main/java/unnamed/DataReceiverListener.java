/*
 * Forwards each transport data item to a BaseSyncHelper as its action and its data.
 */
package unnamed;

import com.normezo.watch.companion.sync.BaseSyncHelper;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;

public class DataReceiverListener implements Transporter.DataListener {
    public final BaseSyncHelper helper;

    public DataReceiverListener(BaseSyncHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        // The item is split here, so the helper never receives the TransportDataItem itself.
        helper.onDataReceived(item.getAction(), item.getData());
    }
}

/*
 * Receives transport data items and moves their handling onto DataCollection's handler.
 */
package unnamed;

import android.content.Context;

import com.normezo.watch.companion.datacollection.DataCollection;
import com.normezo.watch.transport.TransportDataItem;

/**
 * Hands each item of the watch's usage-statistics module to DataCollection on its stats thread.
 */
public class DataCollectionReceiver implements DataCollection.WearDataReceiver {
    private final DataCollection owner;

    public DataCollectionReceiver(DataCollection owner, Context context) {
        this.owner = owner;
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        // Posting instead of calling handleItem directly keeps all item handling on the handler's
        // thread, in the order the items arrive.
        owner.handler.post(() -> owner.handleItem(item));
    }
}

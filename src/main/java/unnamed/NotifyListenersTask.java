/*
 * Runnable that reports one sync state change, a type, state and description fixed at
 * construction, to every listener in a list.
 */
package unnamed;

import com.normezo.watch.companion.sync.SyncCenter;
import com.normezo.watch.companion.sync.SyncListener;

import java.util.List;

public class NotifyListenersTask implements Runnable {
    public final SyncCenter center;
    public final List<SyncListener> listeners;
    public final int type;
    public final int state;
    public final String description;

    public NotifyListenersTask(SyncCenter center, List<SyncListener> listeners, int type, int state, String description) {
        this.center = center;
        this.listeners = listeners;
        this.type = type;
        this.state = state;
        this.description = description;
    }

    @Override
    public void run() {
        // Listeners are called in list order, and the list is read when run executes. An exception
        // from one listener stops the rest.
        for (SyncListener listener : listeners) {
            listener.onSyncStateChanged(type, state, description);
        }
    }
}

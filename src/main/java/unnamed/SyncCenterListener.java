/*
 * Copies each state change from SyncSportHealthHelper into SyncCenter's current type, state and
 * description, then has the center dispatch it.
 */
package unnamed;

import com.normezo.watch.companion.sync.SyncCenter;
import com.normezo.watch.companion.sync.SyncSportHealthHelper;

/** Hands the old channel's states on to the center's listeners. */
public class SyncCenterListener implements SyncSportHealthHelper.SyncListener {
    public final SyncCenter center;

    public SyncCenterListener(SyncCenter center) {
        this.center = center;
    }

    @Override
    public void onStateChanged(int type, int state, String description) {
        center.currentType = type;
        center.currentState = state;
        center.description = description;
        // The fields are set before dispatchState, so the dispatch sees the new values.
        center.dispatchState();
    }
}

/*
 * Runnable that starts SyncCenter's old-channel sync with the types and SyncSportHealthHelper
 * given at construction.
 */
package unnamed;

import com.normezo.watch.companion.sync.SyncCenter;
import com.normezo.watch.companion.sync.SyncSportHealthHelper;

public class SportHealthChannelSyncTask implements Runnable {
    /**
     * Fixed when the task is built, so a task queued for later syncs what was asked for at that
     * time.
     */
    public final int types;
    public final SyncSportHealthHelper helper;

    public SportHealthChannelSyncTask(int types, SyncSportHealthHelper helper) {
        this.types = types;
        this.helper = helper;
    }

    @Override
    public void run() {
        SyncCenter.startOldChannelSync(types, helper);
    }
}

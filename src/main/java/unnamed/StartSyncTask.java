/*
 * Callable that wraps BaseSyncHelper.start and returns its Boolean, so a caller can run the start
 * as a task and receive the outcome.
 */
package unnamed;

import com.normezo.watch.companion.sync.BaseSyncHelper;

import java.util.concurrent.Callable;

public class StartSyncTask implements Callable<Boolean> {
    public final BaseSyncHelper helper;

    public StartSyncTask(BaseSyncHelper helper) {
        this.helper = helper;
    }

    @Override
    public Boolean call() {
        return helper.start();
    }
}

/*
 * Each poll reads the helper's succeeded and syncing flags into a new DoLooper.Result.
 */
package unnamed;

import com.normezo.watch.companion.sync.BaseSyncHelper;
import com.normezo.watch.util.DoLooper;

/** Polled while a helper waits for the watch: done once it succeeded or stopped syncing. */
public class SyncLoopTask implements DoLooper.Function<DoLooper.Result> {
    public final BaseSyncHelper helper;

    public SyncLoopTask(BaseSyncHelper helper) {
        this.helper = helper;
    }

    @Override
    public DoLooper.Result apply() {
        DoLooper.Result result = new DoLooper.Result();
        result.success = helper.succeeded;
        // Finishes on success or once syncing stops; for example, syncing false with succeeded
        // false ends the loop as a failure.
        result.finish = helper.succeeded || !helper.syncing;
        return result;
    }
}

/*
 * Contract for letting a tagged sync through and for recording its time and tag.
 */
package unnamed;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;

public interface SyncThrottle {
    boolean isThrough(SyncTag tag);

    void updateSyncTime(long syncTimeMS);

    void updateSyncTag(SyncTag tag);
}

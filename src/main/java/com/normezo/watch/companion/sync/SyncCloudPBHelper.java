/*
 * Downloads the pb list and stores the raw response in Box as the personal-best JSON that
 * PBManager reads.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.util.Box;

/** The user's personal bests as the cloud keeps them. */
public class SyncCloudPBHelper extends SyncCloudDataHelper {

    public static SyncCloudPBHelper getHelper(Context context) {
        return (SyncCloudPBHelper) getOrCreate(context, null, SyncCloudPBHelper.class);
    }

    @Override
    public boolean onStart() {
        String pbs = get("pb");
        // A failed request leaves the stored bests untouched and reports failure.
        if (pbs == null) {
            return false;
        }
        Box.putPersonalBestInfo(pbs);
        return true;
    }
}

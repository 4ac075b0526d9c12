/*
 * Checks SyncThrottler's gates with fixed timestamps: a channel-available system-time sync needs
 * 10 seconds after the last sync and stops after 20 in a day, and watch-face syncs pass once per
 * minute. setUp clears the boxes and the throttler's saved states, so every test starts with no
 * recorded syncs.
 */
package com.normezo.watch.companion.sync.throttle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;
import com.normezo.watch.util.Box;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the channel-up time sync (J4) and the watch-face sync pass through. */
@RunWith(RobolectricTestRunner.class)
public class SyncThrottlerTest {
    /**
     * A fixed base time in milliseconds; each test adds offsets to it.
     */
    private static final long NOON = 1765886400000L;

    @Before
    public void setUp() {
        Box.boxes.clear();
        SyncThrottler.init(RuntimeEnvironment.getApplication());
        SyncThrottler.clearSavedStates();
    }

    private static SyncTag time(long at) {
        return new SyncTag(SyncThrottler.SYNC_SYSTEM_TIME, at, SyncThrottler.FROM_TRANS_CHANNEL_AVAILABLE);
    }

    @Test
    public void systemTimeWaitsTenSecondsAfterASyncAndStopsAtTwentyADay() {
        assertTrue(SyncThrottler.isThrough(time(NOON)));
        SyncThrottler.updateSyncTag(time(NOON));
        // The gap is inclusive at the boundary: 9999 ms after the recorded sync is refused and
        // 10000 ms passes.
        assertFalse(SyncThrottler.isThrough(time(NOON + 9999)));
        assertTrue(SyncThrottler.isThrough(time(NOON + 10000)));

        // Nineteen more syncs a minute apart make 20 in total with the first one.
        for (int i = 1; i < 20; i++) {
            SyncThrottler.updateSyncTag(time(NOON + i * 60000L));
        }
        // An hour later the 10-second gap has long passed, but the daily count of 20 still refuses
        // the sync; a day later it passes again.
        assertFalse(SyncThrottler.isThrough(time(NOON + 3600000L)));
        assertTrue(SyncThrottler.isThrough(time(NOON + 24 * 3600000L)));
    }

    @Test
    public void watchFacesPassOncePerMinute() {
        assertTrue(SyncThrottler.isThrough(SyncThrottler.SYNC_WATCHFACES, NOON, null));
        SyncThrottler.updateSyncTime(SyncThrottler.SYNC_WATCHFACES, NOON);
        // 59999 ms after the recorded time is refused and 60000 ms passes; the null third argument
        // is accepted.
        assertFalse(SyncThrottler.isThrough(SyncThrottler.SYNC_WATCHFACES, NOON + 59999, null));
        assertTrue(SyncThrottler.isThrough(SyncThrottler.SYNC_WATCHFACES, NOON + 60000, null));
    }
}

/*
 * Checks that DoLooper.doLoop polls a callback until it reports finish or its time limit passes,
 * returning success or false accordingly.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DoLooperTest {
    @Test
    public void pollsUntilFinishedAndCountsFailuresAsPending() {
        AtomicInteger calls = new AtomicInteger();
        // The first call throws and is treated as unfinished, the second returns unfinished, and
        // the third finishes with success, so three calls and a true result are expected.
        boolean success = DoLooper.doLoop(() -> {
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("not yet");
            DoLooper.Result result = new DoLooper.Result();
            result.finish = calls.get() == 3;
            result.success = true;
            return result;
        }, 10, 1);
        assertTrue(success);
        assertEquals(3, calls.get());
    }

    @Test
    public void givesUpAfterTimeout() {
        AtomicInteger calls = new AtomicInteger();
        long start = System.currentTimeMillis();
        // A callback that never finishes is expected to be called 20 times and to take at least
        // 950 ms before doLoop gives up and returns false.
        assertFalse(DoLooper.doLoop(() -> {
            calls.incrementAndGet();
            return new DoLooper.Result();
        }, 1));
        assertEquals(20, calls.get());
        assertTrue(System.currentTimeMillis() - start >= 950);
    }
}

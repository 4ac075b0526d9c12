/*
 * Tests RxBus delivery timing and Rx.io threading. The bus test checks that posts reach only
 * current subscribers and that postMainThread waits for the main looper to run. The io test runs
 * work off the main thread and uses waitOnMain to poll until both callbacks have come back on it.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RxTest {
    /**
     * Polls at most 500 times with a 10 ms sleep, about five seconds. Each pass idles the paused
     * main looper so that work posted to it gets delivered. On timeout it returns quietly and
     * leaves the assertions to fail.
     */
    private static void waitOnMain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void busDeliversToSubscribersOnlyWhileSubscribed() {
        List<Object> got = new ArrayList<>();
        // Posted before anyone subscribes, and it must not show up in got, so the bus does not
        // replay earlier posts.
        RxBus.get().post("lost");
        Disposable d = RxBus.get().toObservable().subscribe(got::add);
        RxBus.get().post("now");
        // postMainThread only queues the event on the main looper, so right after this line got
        // holds just "now".
        RxBus.get().postMainThread("later");
        assertEquals(List.of("now"), got);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now", "later"), got);
        // After dispose, later posts must not arrive, so got stays at two entries.
        d.dispose();
        RxBus.get().post("gone");
        assertEquals(2, got.size());
    }

    @Test
    public void ioRunsWorkInBackgroundAndDeliversOnMain() throws Exception {
        Thread main = Thread.currentThread();
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> delivery = new AtomicReference<>();
        List<Integer> results = new ArrayList<>();
        AtomicBoolean called = new AtomicBoolean();
        Rx.io(() -> {
            worker.set(Thread.currentThread());
            return 42;
        }).subscribe(v -> {
            delivery.set(Thread.currentThread());
            results.add(v);
        }, Rx.SAFE_ON_ERROR, () -> called.set(true));
        AtomicBoolean completed = new AtomicBoolean();
        // The work returns no value, so only completion is observed, through the single-action
        // safeSubscribe.
        Rx.io(() -> { }).safeSubscribe(() -> completed.set(true));
        waitOnMain(() -> called.get() && completed.get());

        assertEquals(List.of(42), results);
        assertTrue(called.get());
        assertTrue(completed.get());
        // The work ran on another thread, but the value arrived on the test thread, which
        // Robolectric uses as the main looper thread.
        assertNotEquals(main, worker.get());
        assertEquals(main, delivery.get());
    }
}

/*
 * Turns taps on a View into a stream of combo counts. start wraps the view's click listener in an
 * Observable through ViewClickSource and hands it to countCombos, which timestamps each tap, keeps
 * a running count in scan and lets through only counts inside the configured range. Builder
 * supplies defaults and derives the upper bound. Subscribing must happen on the main thread, and
 * disposing the subscription removes the view's click listener.
 */
package com.normezo.watch.util;

import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Timed;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Listens to click-events dispatched to the target view and emits the
 * running combo count: clicks no more than {@link RxComboClick#maxIntervalMillis}
 * apart extend the combo, a longer gap restarts it at 1. Only counts between
 * {@link RxComboClick#minComboTimes} and {@link RxComboClick#maxComboTimes}
 * are emitted.
 * <p>
 * Usage:
 * <pre class="bound-code">
 * RxComboClick rxComboClick = new RxComboClick.Builder()
 *            .<b>maxIntervalMillis</b>(300)
 *            .<b>minComboTimesCared</b>(7)
 *            .build()
 * </pre>
 */
public class RxComboClick {

    // region Fields

    public final long maxIntervalMillis;
    public final int minComboTimes;
    /**
     * Inclusive upper bound on emitted counts; a value below minComboTimes lets no count through
     * at all.
     */
    public final int maxComboTimes;

    // endregion

    // region Implementation

    public RxComboClick(long maxInterval, int minComboTimes, int maxComboTimes) {
        // Only the interval and the minimum are checked here; maxComboTimes is accepted as given.
        checkArgument(maxInterval >= 1, "maxIntervalMillis must >= 1");
        checkArgument(minComboTimes >= 2, "maxIntervalMillis must >= 2");

        this.maxIntervalMillis = maxInterval;
        this.minComboTimes = minComboTimes;
        this.maxComboTimes = maxComboTimes;
    }


    public Observable<Integer> start(@NonNull View target) {
        requireNonNull(target, "target must be non-null");

        // Each subscription to the returned Observable runs ViewClickSource.subscribe again and
        // installs a new listener on the view.
        final Observable<Integer> source = Observable.create(new ViewClickSource(target));
        return countCombos(source, maxIntervalMillis, minComboTimes, maxComboTimes);
    }

    // endregion

    // region Helper

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }


    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression)
            throw new IllegalArgumentException(errorMessage);
    }


    public static Observable<Integer> countCombos(
            Observable<Integer> source,
            final long maxIntervalMillis,
            final int minTimes,
            final int maxTimes) {

        // timestamp() reads the computation scheduler clock in milliseconds, and scan uses the
        // first tap unchanged as its seed, so the first tap counts as 1 without running the
        // function below. With a 300 ms interval and taps at 0, 200, 450 and 900 ms, the gaps of
        // 200 and 250 give 2 and 3, and the 450 gap resets the count to 1.
        return source.timestamp()
                .scan(new BiFunction<Timed<Integer>, Timed<Integer>, Timed<Integer>>() {
                    @Override
                    public Timed<Integer> apply(Timed<Integer> prevClick, Timed<Integer> currClick) throws Exception {
                        // The gap is measured from the previous tap, not from the start of the
                        // combo, so a combo goes on as long as each tap follows within the
                        // interval.
                        final long timeBetweenClicks = currClick.time() - prevClick.time();
                        final boolean isCombo = timeBetweenClicks <= maxIntervalMillis;

                        if (isCombo) {
                            // Storing the current tap's time makes the next comparison relative to
                            // this tap, in the same milliseconds that timestamp() produced.
                            return new Timed<>(prevClick.value() + 1, currClick.time(), TimeUnit.MILLISECONDS);
                        }
                        else {
                            return new Timed<>(1, currClick.time(), TimeUnit.MILLISECONDS);
                        }
                    }
                })
                .map(new Function<Timed<Integer>, Integer>() {
                    @Override
                    public Integer apply(Timed<Integer> integerTimed) throws Exception {
                        return integerTimed.value();
                    }
                })
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer integer) throws Exception {
                        Log.d("Util-RxComboClick", "Combo : " + integer);
                        // Counts keep rising past maxTimes, so in a long burst every tap beyond
                        // the bound is dropped until a gap resets the count. With the builder
                        // defaults, where min and max are both 2, a burst emits 2 only once.
                        return (integer >= minTimes) && (integer <= maxTimes);
                    }
                });
    }


    // endregion


    // region Builder

    public final static class Builder {

        public long maxIntervalMillis;
        /**
         * maxComboTimes has no setter; left at 0, it makes build use minComboTimes as the upper
         * bound.
         */
        public int minComboTimes;
        public int maxComboTimes;

        public Builder() {
            this.maxIntervalMillis = 300;
            this.minComboTimes = 2;
        }

        public Builder(@IntRange(from = 1) long maxIntervalMillis, @IntRange(from = 2) int minComboTimesCared) {
            this.maxIntervalMillis = maxIntervalMillis;
            this.minComboTimes = minComboTimesCared;
        }

        public Builder maxIntervalMillis(@IntRange(from = 1) long maxIntervalMillis) {
            this.maxIntervalMillis = maxIntervalMillis;
            return this;
        }

        public Builder minComboTimesCared(@IntRange(from = 2) int minComboTimes) {
            this.minComboTimes = minComboTimes;
            return this;
        }

        /**
         * An unset max combo count falls back to the min combo count.
         */
        public RxComboClick build() {
            return new RxComboClick(
                    this.maxIntervalMillis,
                    this.minComboTimes,
                    (this.maxComboTimes) == 0
                            ? this.minComboTimes
                            : this.maxComboTimes);
        }
    }

    // endregion


    // region ViewClickSource

    private static final class ViewClickSource implements ObservableOnSubscribe<Integer> {

        /**
         * A weak reference means this source alone does not keep the view from being garbage
         * collected.
         */
        public final WeakReference<View> viewRef;

        public ViewClickSource(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
            // Throws if called off the main thread, since View listeners must be set there.
            MainThreadDisposable.verifyMainThread();

            final View target = viewRef.get();
            // When the view is already collected, the emitter gets neither events nor completion,
            // so subscribers simply wait.
            if (target == null) {
                Log.d("Util-RxComboClick", "Target is Null!!");
                return;
            }

            // setOnClickListener replaces any listener the view already had, including one from an
            // earlier subscription.
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!emitter.isDisposed())
                        emitter.onNext(1);
                }
            });

            // MainThreadDisposable runs onDispose on the main thread even when dispose is called
            // from another thread.
            emitter.setDisposable(new MainThreadDisposable() {
                @Override
                protected void onDispose() {

                    View target = viewRef.get();
                    if (target == null)
                        return;

                    target.setOnClickListener(null);
                }
            });
        }
    }

    // endregion
}

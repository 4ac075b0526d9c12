package com.normezo.watch.util;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.observers.SafeObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class Rx {

    // region Helpers

    public final static String TAG = "Rx";

    /**
     * Logs and reports the error instead of rethrowing it. Passing this as onError keeps RxJava
     * from routing the failure to its global handler as an unhandled error.
     */
    public static final Consumer<Throwable> SAFE_ON_ERROR =
            new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.w(TAG, "OnError", throwable);
                    Analytics.exception(throwable);
                }
            };

    public static Observer defaultObserver() {
        return nullObserver();
    }

    /**
     * With a null onNext, items are dropped while errors are still logged and reported.
     */
    public static <T> Observer<T> nullObserver() {
        return Rx.safeObserver(null);
    }

    /**
     * Exceptions from onNext are caught here, so a failing consumer does not end the stream.
     * onSubscribe discards the Disposable, so this observer can never cancel what it observes.
     */
    public static <T> Observer<T> safeObserver(final Consumer<T> onNext) {
        return new SafeObserver<>(
                new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(T t) {
                        if (onNext != null) {
                            try {
                                onNext.accept(t);
                            } catch (Exception e) {
                                Log.w(TAG, "OnNextErr", e);
                                Analytics.exception(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "OnErr", e);
                        Analytics.exception(e);
                    }

                    @Override
                    public void onComplete() {}
                }
        );
    }

    public static void mainThread(Runnable runnable) {
        // Always posted to the main looper, even when the caller is already on the main thread, so
        // the runnable runs later, never inline.
        AndroidSchedulers.mainThread().scheduleDirect(runnable);
    }

    public static Disposable ioDirect(Runnable runnable) {
        return Schedulers.io().scheduleDirect(runnable);
    }


    /**
     * Set a delay on main-thread for a runnable.
     */
    public static void delayMainThread(Runnable runnable, long delay, TimeUnit timeUnit) {
        // No Disposable is returned, so a scheduled runnable cannot be cancelled.
        AndroidSchedulers.mainThread().scheduleDirect(runnable, delay, timeUnit);
    }

    /**
     * Deliver the item to the consumer on the main-thread after the given delay.
     */
    public static <T> Disposable delayMainThread(
            T item,
            Consumer<T> consumer,
            long delay,
            TimeUnit timeUnit) {
        // delay() emits on the computation scheduler, and observeOn moves delivery back to main.
        // Disposing the result before the delay ends cancels delivery.
        return Observable.just(item)
                .delay(delay, timeUnit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }


    /**
     * Run the given Runnable on a background thread after the specified delay.
     */
    public static void delayIo(@NonNull Runnable runnable, long delay, TimeUnit timeUnit) {
        Schedulers.io().scheduleDirect(runnable, delay, timeUnit);
    }


    // endregion


    // region RxBuilder

    /**
     * Creates an RxBuilder starting off with an Observable running on io-scheduler.
     * <p>
     * DO NOT FORGET to call {@link RxBuilder#subscribe()} or any other subscribe overload!!
     */
    public static <T> RxBuilder<T> io(@NonNull ObservableOnSubscribe<T> source) {
        return new RxBuilder<T>().io(source);
    }

    /**
     * Creates an RxBuilder starting off with an Observable running on io-scheduler.
     * <p>
     * DO NOT FORGET to call {@link RxBuilder#subscribe()} or any other subscribe overload!!
     */
    public static RxBuilder<Void> io(@NonNull final Runnable runnable) {
        // This source completes without emitting any item, so onNext consumers are never called.
        // Only completion actions observe it.
        return new RxBuilder<Void>().io(
                new ObservableOnSubscribe<Void>() {
                    @Override
                    public void subscribe(ObservableEmitter<Void> e) throws Exception {
                        runnable.run();
                        e.onComplete();
                    }
                }
        );
    }

    /**
     * Creates an RxBuilder starting off with an Observable running on io-scheduler.
     * <p>
     * DO NOT FORGET to call {@link RxBuilder#subscribe()} or any other subscribe overload!!
     */
    public static <T> RxBuilder<T> io(@NonNull final Callable<T> callable) {
        return new RxBuilder<T>().io(
                new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> e) throws Exception {
                        // Emits exactly one item, then completes. A null result reaches
                        // subscribers as an error, because RxJava 2 rejects null items.
                        e.onNext(callable.call());
                        e.onComplete();
                    }
                }
        );
    }


    public final static class RxBuilder<T> {

        /**
         * Null until io() is called. Decorators and subscribe calls on a fresh builder throw
         * NullPointerException.
         */
        public Observable<T> source;

        // region Executors

        /**
         * Specify the source for the RxBuilder chain it will be subscribed to
         * background-thread scheduler and results will be delivered on the main-thread.
         * <p>
         * DO NOT FORGET to call {@link RxBuilder#subscribe()} or any other subscribe overload!
         */
        public RxBuilder<T> io(@NonNull ObservableOnSubscribe<T> source) {
            // The work of the source runs on the io scheduler, and everything downstream is
            // delivered on the main thread.
            this.source = Observable.create(source)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            return this;
        }


        // endregion


        // region Decorators

        public final RxBuilder<T> timer(long delay, TimeUnit unit) {
            // The timer postpones subscribing to the upstream, so its work does not start until
            // the delay passes. delay() instead starts the work at once and postpones only its
            // results. This must be called after io().
            final Observable<T> upstream = source;
            source = Observable.timer(delay, unit).flatMap(new Function<Long, ObservableSource<T>>() {
                @Override
                public ObservableSource<T> apply(@NonNull Long aLong) throws Exception {
                    return upstream;
                }
            });
            return this;
        }

        public final RxBuilder<T> delay(long delay, TimeUnit unit) {
            // delay() hops to the computation scheduler, so observeOn is needed to keep delivery
            // on the main thread.
            source = source.delay(delay, unit)
                    .observeOn(AndroidSchedulers.mainThread());
            return this;
        }

        // endregion


        // region Subscribe

        /**
         * Subscribe without any callbacks.
         */
        public final void subscribe() {
            // No error handler is attached. An error is passed to RxJavaPlugins as
            // OnErrorNotImplementedException, which by default crashes the app. The same holds for
            // the onNext-only overloads and for ON_ERROR_MISSING below.
            source.subscribe();
        }

        /**
         * Subscribe with the provided observer.
         */
        public final void subscribe(@NonNull Observer<? super T> observer) {
            source.subscribe(observer);
        }


        public final Disposable subscribe(@NonNull Consumer<? super T> onNext) {
            return source.subscribe(onNext);
        }

        public final Disposable subscribe(
                @NonNull Consumer<? super T> onNext,
                @NonNull Consumer<? super Throwable> onError) {
            return source.subscribe(onNext, onError);
        }

        public final Disposable subscribe(
                @NonNull Consumer<? super T> onNext,
                @NonNull Consumer<? super Throwable> onError,
                Action onComplete) {
            return source.subscribe(onNext, onError, onComplete);
        }


        public final Disposable subscribe(@NonNull final Action onComplete) {
            return source.subscribe(Functions.<T>emptyConsumer(), Functions.ON_ERROR_MISSING, onComplete);
        }

        // endregion


        // region Safe Subscribe

        /**
         * Subscribe with a safe observer.
         */
        public final void safeSubscribe() {
            source.safeSubscribe(Rx.defaultObserver());
        }

        /**
         * Subscribe with the provided observer, wrapped as a safe observer.
         */
        public final void safeSubscribe(@NonNull Observer<? super T> observer) {
            // SafeObserver only enforces the observer protocol. The given observer must still
            // handle onError itself.
            source.safeSubscribe(observer);
        }

        public final Disposable safeSubscribe(@NonNull Consumer<? super T> onNext) {
            // Errors are logged and reported through SAFE_ON_ERROR instead of reaching the global
            // error handler.
            return source.subscribe(onNext, Rx.SAFE_ON_ERROR);
        }

        public final Disposable safeSubscribe(
                @NonNull Consumer<? super T> onNext,
                @NonNull Action onComplete) {
            return source.subscribe(onNext, Rx.SAFE_ON_ERROR, onComplete);
        }


        public final Disposable safeSubscribe(@NonNull final Action onComplete) {
            return source.subscribe(Functions.<T>emptyConsumer(), Rx.SAFE_ON_ERROR, onComplete);
        }


        // endregion


        // region Helpers

        public Observable<T> observable() {
            return source;
        }

        // endregion
    }

    // endregion

}

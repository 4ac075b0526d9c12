package com.normezo.watch.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Simple-singleton implementation of Android-Event-Bus
 * that provides for <b>*thread-safe*</b> event-dispatches
 * and registering observers.
 */

public final class RxBus {

    // region Implementation

    /**
     * SerializedSubject for thread-safe subscriptions and event-dispatches
     * using PublishSubject as the backing Observable.
     */
    public final Subject<Object> subject =
            PublishSubject.create().toSerialized();


    /**
     * Set up dual-checked singleton to ensure singleton works correctly in all cases.
     */
    public volatile static RxBus instance;

    /**
     * Double-checked locking. The field is volatile so a thread that skips the lock never sees a
     * partly built instance.
     */
    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    // endregion


    // region API

    /**
     * @return an RxJava {@link Observable} backed by the internal subject.
     */
    public Observable<Object> toObservable() {
        return this.subject;
    }

    /**
     * @return if any {@link Observer} have registered with this RxBus.
     */
    public boolean hasObservers() {
        return this.subject.hasObservers();
    }


    /**
     * Dispatch the given event to all {@link #hasObservers() observers}.
     */
    public void post(Object event) {
        // A PublishSubject does not replay, so events posted while nobody observes are lost, never
        // queued.
        if (this.subject.hasObservers()) {
            this.subject.onNext(event);
        }
    }


    public void postMainThread(final Object message) {
        // Observers are checked on the caller's thread at post time. The event goes to whoever is
        // subscribed when the main-thread task runs, which may be a different set.
        if (!this.subject.hasObservers())
            return;

        Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                RxBus.this.subject.onNext(message);
            }
        });
    }

    // endregion
}

/*
 * A shared stream of incoming updates: producers call emit, and subscribers see only what is
 * emitted after they subscribe, because nothing is replayed.
 */
package com.normezo.assistant.updates;

import com.normezo.assistant.model.bean.Update;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** The stream of updates that arrive on the phone (SMS, pinned notifications). */
public final class UpdatesObservable {
    /**
     * Serialized, so emit can be called from several threads without onNext calls overlapping.
     */
    private static final Subject<Update> SUBJECT = PublishSubject.<Update>create().toSerialized();

    private UpdatesObservable() {
    }

    public static Observable<Update> observable() {
        return SUBJECT;
    }

    public static void emit(Update update) {
        SUBJECT.onNext(update);
    }
}

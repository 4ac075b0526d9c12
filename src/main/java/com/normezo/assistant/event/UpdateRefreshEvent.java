/*
 * Carries the update type whose list changed; 0 stands for all types, the id of UpdateType.ALL.
 */
package com.normezo.assistant.event;

/** Posted on the RxBus when the updates of a type (0: all) changed. */
public class UpdateRefreshEvent {
    public final int type;

    public UpdateRefreshEvent(int type) {
        this.type = type;
    }
}

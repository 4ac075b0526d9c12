/*
 * An immutable event with one flag; the watch sync posts it with true after saving sport rows.
 */
package com.normezo.watch.dataflow.event;

public class SportHistoryUpdatedEvent {
    private final boolean fromWatch;

    public SportHistoryUpdatedEvent(boolean fromWatch) {
        this.fromWatch = fromWatch;
    }

    public boolean isFromWatch() {
        return fromWatch;
    }
}

/*
 * Immutable event holding one string, from, set at construction.
 */
package com.normezo.watch.companion.event;

public class WatchFaceArrivingEvent {
    public final String from;

    public WatchFaceArrivingEvent(String from) {
        this.from = from;
    }
}

/*
 * Immutable event naming the package whose blocking setting changed.
 */
package com.normezo.watch.companion.event;

public class NotificationBlacklistChangedEvent {

    public final String packageName;

    public NotificationBlacklistChangedEvent(String packageName) {
        this.packageName = packageName;
    }
}

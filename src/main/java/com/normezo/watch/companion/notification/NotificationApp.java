/*
 * Mutable holder of one package name, the unit that the block list stores.
 */
package com.normezo.watch.companion.notification;

/**
 * An app whose notifications the user keeps off the watch.
 */
public class NotificationApp {
    public String packageName;
}

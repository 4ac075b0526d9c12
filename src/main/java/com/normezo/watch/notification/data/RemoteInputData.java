/*
 * Holds only the result key, as a public mutable String.
 */
package com.normezo.watch.notification.data;

/**
 * A reply field of a notification action, by the key its result is filed under.
 */
public class RemoteInputData {
    public String resultKey;
}

/*
 * An immutable holder of one status code whose toString reads like Status[1], for logging.
 */
package com.normezo.watch.transport;

/**
 * Outcome of a listener registration: 1 done, 0 failed.
 */
public class Status {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status[" + mStatusCode + "]";
    }
}

/*
 * An immutable holder of one error code. toString gives text such as ConnectionResult[3], which
 * Transporter writes to its logs.
 */
package com.normezo.watch.transport;

/**
 * Why the transport service is not (or no longer) connected: 1 bind failed, 3 disconnected.
 */
public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult[" + mErrorCode + "]";
    }
}

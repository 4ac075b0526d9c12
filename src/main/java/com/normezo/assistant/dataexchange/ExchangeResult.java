/*
 * Wraps the transport's integer result code from one exchange; success means exactly RESULT_OK,
 * and every other code counts as failure.
 */
package com.normezo.assistant.dataexchange;

import com.normezo.watch.transport.DataTransportResult;

/** What the watch link answered to one exchange: the transport's result code. */
public class ExchangeResult {
    public final int resultCode;

    public ExchangeResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        return resultCode == DataTransportResult.RESULT_OK;
    }
}

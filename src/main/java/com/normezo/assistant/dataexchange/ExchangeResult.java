package com.normezo.assistant.dataexchange;

/** What the watch link answered to one exchange: the transport's result code. */
public class ExchangeResult {
    public final int resultCode;

    public ExchangeResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }
}

/*
 * Sends one update card's JSON to the watch through the sync registered as
 * "com.normezo.assistant.Update", blocking until the transport answers or the exchange timeout
 * runs out.
 */
package com.normezo.assistant.dataexchange;

import com.normezo.assistant.dataexchange.sync.BaseSync;
import com.normezo.assistant.model.bean.Update;
import com.normezo.watch.transport.DataTransportResult;

/** The assistant data the phone hands to the watch. */
public final class ExchangeCenter {
    private ExchangeCenter() {
    }

    /** Sends one update card (its JSON) to the watch and waits for the send result. */
    public static ExchangeResult addUpdate(Update update, String json) {
        BaseSync sync = WatchExchange.get().getSync("com.normezo.assistant.Update");
        // getSync yields null when no sync was added under this name, so the caller gets an
        // unconnected-transport result instead of an exception.
        if (sync == null) {
            return new ExchangeResult(DataTransportResult.RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED);
        }
        return sync.send("add", json);
    }
}

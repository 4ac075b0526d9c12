/*
 * Sends one operation's JSON over the watch transport and turns its asynchronous callback into a
 * blocking call. attach must come first, since send uses the exchange and name it stores. For a
 * sync named "com.normezo.assistant.Update", send("add", json) uses the action
 * "com.normezo.assistant.Update.add".
 */
package com.normezo.assistant.dataexchange.sync;

import com.normezo.assistant.dataexchange.ExchangeResult;
import com.normezo.assistant.dataexchange.WatchExchange;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** One kind of assistant data kept in step with the watch; sent as action "name.operation" with the JSON under "data". */
public abstract class BaseSync {
    private WatchExchange exchange;
    private String name;

    public void attach(WatchExchange exchange, String name) {
        this.exchange = exchange;
        this.name = name;
    }

    public ExchangeResult send(String operation, String json) {
        DataBundle bundle = new DataBundle();
        bundle.putString("data", json);
        final CountDownLatch latch = new CountDownLatch(1);
        // Starts at the channel-unavailable code, which is what the caller gets when no callback
        // arrives before the timeout.
        final AtomicInteger code = new AtomicInteger(DataTransportResult.RESULT_FAILED_CHANNEL_UNAVAILABLE);
        exchange.getTransporter().send(name + "." + operation, bundle, result -> {
            code.set(result.getResultCode());
            latch.countDown();
        });
        try {
            // Returns false on timeout; the result is then whatever code holds, which is the
            // default unless the callback has run.
            latch.await(exchange.getTimeoutMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the code read next may still be the
            // default.
            Thread.currentThread().interrupt();
        }
        return new ExchangeResult(code.get());
    }
}

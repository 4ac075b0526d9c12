/*
 * Holds the single process-wide watch link. init picks one transport module and starts connecting
 * it, addSync registers named syncs, and each sync later sends through getTransporter and waits up
 * to getTimeoutMillis. init must run before any sync sends, because the transporter and config
 * stay null until then.
 */
package com.normezo.assistant.dataexchange;

import android.content.Context;

import com.normezo.assistant.dataexchange.sync.BaseSync;
import com.normezo.watch.transport.Transporter;

import java.util.HashMap;
import java.util.Map;

/** The assistant's link to the watch: one transport module, and the syncs that use it, by name. */
public class WatchExchange {
    private static final WatchExchange INSTANCE = new WatchExchange();
    /**
     * One sync per name: adding a second sync under the same name replaces the first one here.
     */
    private final Map<String, BaseSync> syncs = new HashMap<>();
    private Transporter transporter;

    public static WatchExchange get() {
        return INSTANCE;
    }

    public static class Config {
        public final String module;
        public final long timeoutMillis;

        public Config(String module, long timeoutMillis) {
            this.module = module;
            this.timeoutMillis = timeoutMillis;
        }
    }

    private Config config;

    public synchronized void init(Context context, Config config) {
        this.config = config;
        // The application context is passed on, not the one the caller gave.
        transporter = Transporter.get(context.getApplicationContext(), config.module);
        transporter.connectTransportService();
    }

    public synchronized void addSync(String name, BaseSync sync) {
        // attach runs before the map entry is added, so any sync found through getSync already
        // knows its exchange and name.
        sync.attach(this, name);
        syncs.put(name, sync);
    }

    public synchronized BaseSync getSync(String name) {
        return syncs.get(name);
    }

    public Transporter getTransporter() {
        return transporter;
    }

    public long getTimeoutMillis() {
        return config.timeoutMillis;
    }
}

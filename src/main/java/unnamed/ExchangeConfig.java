/*
 * Holds one shared WatchExchange.Config, created once when the class loads; the private
 * constructor prevents instances.
 */
package unnamed;

import com.normezo.assistant.dataexchange.WatchExchange;

public final class ExchangeConfig {
    public static final WatchExchange.Config config = new WatchExchange.Config("com.normezo.assistant", 10000L);

    private ExchangeConfig() {
    }
}

/* Stand-in for the maker's analytics library: builders of count and calculation events. */
package com.normezo.tools.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventBuilders {
    public static CountEventBuilder newCountEventBuilder() {
        return new CountEventBuilder();
    }

    public static CalculationEventBuilder newCalculationEventBuilder() {
        return new CalculationEventBuilder();
    }

    public static class CountEventBuilder {
        private String id;
        private String value;
        private final Map<String, String> extras = new LinkedHashMap<>();

        public CountEventBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public CountEventBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        public CountEventBuilder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Event build() {
            return new Event(id, value, extras);
        }
    }

    public static class CalculationEventBuilder {
        private String id;
        private long value;
        private final Map<String, String> extras = new LinkedHashMap<>();

        public CalculationEventBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public CalculationEventBuilder setValue(long value) {
            this.value = value;
            return this;
        }

        public CalculationEventBuilder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Event build() {
            return new Event(id, String.valueOf(value), extras);
        }
    }
}

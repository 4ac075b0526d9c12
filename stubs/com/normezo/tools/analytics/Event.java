/* Stand-in for the maker's analytics library: one recorded event (id, value, extras). */
package com.normezo.tools.analytics;

import java.util.Map;

public class Event {
    public final String id;
    public final String value;
    public final Map<String, String> extras;

    Event(String id, String value, Map<String, String> extras) {
        this.id = id;
        this.value = value;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return id + ":" + value + ":" + extras;
    }
}

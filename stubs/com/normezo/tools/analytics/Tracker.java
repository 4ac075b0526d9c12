/* Stand-in for the maker's analytics library: a tracker that keeps what it records, in memory. */
package com.normezo.tools.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    public final List<String> recorded = Collections.synchronizedList(new ArrayList<>());
    private boolean debug;
    private boolean autoTrackPage;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void enableAutoTrackPage(boolean enable) {
        autoTrackPage = enable;
    }

    public void recordPageStart(String page) {
        recorded.add("pageStart:" + page);
    }

    public void recordPageEnd(String page) {
        recorded.add("pageEnd:" + page);
    }

    public void record(Event event) {
        if (NormezoAnalytics.get().isEnabled()) {
            recorded.add(event.toString());
        }
    }
}

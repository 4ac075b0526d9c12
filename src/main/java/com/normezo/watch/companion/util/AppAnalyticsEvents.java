/*
 * Stateless holder of analytics id builders; no instance can be made.
 */
package com.normezo.watch.companion.util;

/** The app's analytics event ids. */
public final class AppAnalyticsEvents {
    private AppAnalyticsEvents() {
    }

    /** The event recorded when an update of the given type arrives. */
    public static String getEventIdByTypeId(int typeId) {
        // For example, type 3 gives Assistant_Update_3.
        return "Assistant_Update_" + typeId;
    }
}

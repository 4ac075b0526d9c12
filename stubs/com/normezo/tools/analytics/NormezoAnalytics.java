/* Stand-in for the maker's analytics library: one anonymous tracker; nothing leaves the phone. */
package com.normezo.tools.analytics;

import android.content.Context;
import android.provider.Settings;

public class NormezoAnalytics {
    private static final NormezoAnalytics INSTANCE = new NormezoAnalytics();
    private Tracker anonymousTracker;
    private boolean enabled;

    public static NormezoAnalytics get() {
        return INSTANCE;
    }

    public void initializeAnonymousTracker(String appKey, String channel) {
        if (anonymousTracker == null) {
            anonymousTracker = new Tracker();
        }
    }

    public Tracker getAnonymousTracker() {
        return anonymousTracker;
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    boolean isEnabled() {
        return enabled;
    }

    public static String getAnonymousId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

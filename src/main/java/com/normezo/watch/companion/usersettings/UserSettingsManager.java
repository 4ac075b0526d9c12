/*
 * Keeps two Box stores. settings holds the latest value received for each key, with addAll
 * overwriting key by key. synced holds only the values that updateToSynced confirmed.
 */
package com.normezo.watch.companion.usersettings;

import android.content.Context;

import com.normezo.watch.util.Box;

import java.util.Map;

/**
 * The user's settings from the watch, key to value, and apart from them the values that reached
 * the cloud.
 */
public class UserSettingsManager {
    public static UserSettingsManager manager;

    public final Box settings;
    public final Box synced;

    public UserSettingsManager(Context context) {
        settings = Box.getBox(context, "UserSettings");
        synced = Box.getBox(context, "UserSettings-Synced");
    }

    /**
     * Creates one shared instance on the application context the first time; contexts passed later
     * are ignored.
     */
    public static synchronized UserSettingsManager getManager(Context context) {
        if (manager == null) {
            manager = new UserSettingsManager(context.getApplicationContext());
        }
        return manager;
    }

    public void addAll(Map<String, String> keyValues) {
        // A key that is already present is overwritten; nothing is ever removed from settings.
        for (Map.Entry<String, String> e : keyValues.entrySet()) {
            settings.put(e.getKey(), e.getValue());
        }
    }

    /** A key is marked synced with the value posted, unless a newer value came in meanwhile. */
    public void updateToSynced(Map<String, String> keyValues) {
        for (Map.Entry<String, String> e : keyValues.entrySet()) {
            // Example: {a:1} is posted, then a:2 arrives before the reply. Here 1 no longer equals
            // the current 2, so a is not marked. A null posted value is never marked.
            if (e.getValue() != null && e.getValue().equals(settings.getString(e.getKey()))) {
                synced.put(e.getKey(), e.getValue());
            }
        }
    }
}

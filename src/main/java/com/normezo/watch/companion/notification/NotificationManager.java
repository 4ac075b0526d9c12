/*
 * Process-wide singleton over one private preferences file. addApp adds a package name to a stored
 * string set and writes only when the name is new.
 */
package com.normezo.watch.companion.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The block list: packages whose notifications stay off the watch, kept in preferences.
 */
public class NotificationManager {
    private static final String PREFS = "notification_block_list";
    private static final String KEY_PACKAGES = "packages";
    private static NotificationManager sManager;

    private final SharedPreferences prefs;

    private NotificationManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (sManager == null) {
            sManager = new NotificationManager(context);
        }
    }

    /**
     * Calls init first, so callers need not initialise it beforehand; the first context given
     * fixes the preferences file.
     */
    public static synchronized NotificationManager getManager(Context context) {
        init(context);
        return sManager;
    }

    public synchronized void addApp(NotificationApp app) {
        if (app == null || TextUtils.isEmpty(app.packageName)) {
            return;
        }
        // The set from getStringSet must not be modified in place, so it is copied before adding;
        // storing a fresh set also makes sure the change is saved.
        Set<String> packages = new HashSet<>(getBlockedPackages());
        if (packages.add(app.packageName)) {
            prefs.edit().putStringSet(KEY_PACKAGES, packages).apply();
        }
    }

    private Set<String> getBlockedPackages() {
        return prefs.getStringSet(KEY_PACKAGES, new HashSet<>());
    }
}

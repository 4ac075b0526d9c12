/*
 * Static helper with a private constructor, so it cannot be instantiated, that reruns the
 * application's AndroidInjector on the app.
 */
package com.normezo.watch.companion.di.utils;

import com.normezo.watch.companion.CompanionApplication;

import dagger.android.AndroidInjector;

public final class UserInjection {
    private UserInjection() {
    }

    /** Runs the application component's injection again, which hands the app a new user component builder. */
    @SuppressWarnings("unchecked")
    public static void inject(CompanionApplication app) {
        ((AndroidInjector<CompanionApplication>) app.applicationInjector()).inject(app);
    }
}

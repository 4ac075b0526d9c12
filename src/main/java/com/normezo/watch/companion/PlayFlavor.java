/*
 * A flavour start-up hook that only logs the application's package name and changes no state.
 */
package com.normezo.watch.companion;

import com.normezo.watch.util.Log;

/** Start-up of the store flavour this build is: the play flavour adds nothing to the app's start. */
public final class PlayFlavor {
    private PlayFlavor() {
    }

    public static void initApp(CompanionApplication app) {
        Log.d("PlayFlavor", "initApp " + app.getPackageName());
    }
}

/*
 * Per-activity component whose Builder takes an Activity before build().
 */
package com.normezo.watch.companion.di.component;

import android.app.Activity;

public interface UserComponent {
    interface Builder {
        UserComponent build();

        Builder create(Activity activity);
    }
}

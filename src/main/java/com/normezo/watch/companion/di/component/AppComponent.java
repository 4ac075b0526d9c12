/*
 * Dagger application component that injects CompanionApplication. Its Builder collects a Context
 * and the Application before build() yields the component.
 */
package com.normezo.watch.companion.di.component;

import android.app.Application;
import android.content.Context;

import com.normezo.watch.companion.CompanionApplication;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector<CompanionApplication> {
    void inject(CompanionApplication companionApplication);

    interface Builder {
        Builder create(Context context);

        Builder application(Application application);

        AppComponent build();
    }
}

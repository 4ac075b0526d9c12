/*
 * Injects the UserComponent builder into the application by writing its componentBuilder field
 * directly; the class is never instantiated.
 */
package com.normezo.watch.companion;

import com.normezo.watch.companion.di.component.UserComponent;

public final class CompanionApplication_MembersInjector {
    private CompanionApplication_MembersInjector() {
    }

    public static void injectUserComponentBuilder(CompanionApplication instance, UserComponent.Builder builder) {
        instance.componentBuilder = builder;
    }
}

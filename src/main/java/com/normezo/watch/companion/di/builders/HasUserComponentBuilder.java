/*
 * Exposes a UserComponent.Builder from whatever object implements it.
 */
package com.normezo.watch.companion.di.builders;

import com.normezo.watch.companion.di.component.UserComponent;

public interface HasUserComponentBuilder {
    UserComponent.Builder userComponentBuilder();
}

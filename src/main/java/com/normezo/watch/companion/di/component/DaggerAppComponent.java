/*
 * Builds the application-level injection graph. The Builder collects a Context and an Application,
 * and build passes them to the constructor, which wraps each in an instance provider. inject then
 * fills a CompanionApplication with dispatching injectors and a new UserComponent builder. Every
 * dispatching injector is made from an empty map, so no Activity, Service, receiver, content
 * provider or fragment type has a bound injector factory here. The nested UserComponent builder
 * needs an Activity before build, and the component it makes only stores that Activity.
 */
package com.normezo.watch.companion.di.component;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.CompanionApplication_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.Collections;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    public Provider<Application> applicationProvider;
    public Provider<Context> contextProvider;

    /**
     * Reached only through Builder.build, and both providers are ready once initialize returns.
     */
    public DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    public static AppComponent.Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(CompanionApplication companionApplication) {
        injectApplication(companionApplication);
    }

    public final void initialize(Builder builder) {
        // InstanceFactory.create rejects a null instance, so build fails unless both create and
        // application were called on the builder beforehand.
        this.contextProvider = InstanceFactory.create(builder.context);
        this.applicationProvider = InstanceFactory.create(builder.application);
    }

    /**
     * Sets all six dispatching injectors on the application, marks it as injected through
     * injectSetInjected, then gives it a new UserComponent builder. The same application object is
     * returned.
     */
    public final CompanionApplication injectApplication(CompanionApplication companionApplication) {
        DaggerApplication_MembersInjector.injectActivityInjector(companionApplication, activityInjector());
        DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(companionApplication, broadcastReceiverInjector());
        DaggerApplication_MembersInjector.injectFragmentInjector(companionApplication, fragmentInjector());
        DaggerApplication_MembersInjector.injectServiceInjector(companionApplication, serviceInjector());
        DaggerApplication_MembersInjector.injectContentProviderInjector(companionApplication, contentProviderInjector());
        DaggerApplication_MembersInjector.injectSetInjected(companionApplication);
        dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(companionApplication, supportFragmentInjector());
        // Each injection gets its own builder, an inner class tied to this component instance.
        CompanionApplication_MembersInjector.injectUserComponentBuilder(companionApplication, new UserComponentBuilder());
        return companionApplication;
    }

    /**
     * A new injector is made on every call, backed by an empty map, so it holds no factory for any
     * Activity class; the other injector methods below follow the same pattern for their own
     * types.
     */
    public final DispatchingAndroidInjector<Activity> activityInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>emptyMap());
    }

    public final DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>emptyMap());
    }

    public final DispatchingAndroidInjector<ContentProvider> contentProviderInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends ContentProvider>, Provider<AndroidInjector.Factory<? extends ContentProvider>>>emptyMap());
    }

    public final DispatchingAndroidInjector<Fragment> fragmentInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>emptyMap());
    }

    public final DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends androidx.fragment.app.Fragment>, Provider<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>>emptyMap());
    }

    public final DispatchingAndroidInjector<Service> serviceInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>emptyMap());
    }

    /**
     * The private constructor means instances come only from DaggerAppComponent.builder().
     */
    public static final class Builder implements AppComponent.Builder {
        private Context context;
        private Application application;

        private Builder() {
        }

        public AppComponent build() {
            return new DaggerAppComponent(this);
        }

        public Builder create(Context context) {
            // A null context throws here, before build; calling create again replaces the stored
            // value.
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        public Builder application(Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }
    }

    private final class UserComponentBuilder implements UserComponent.Builder {
        private Activity activity;

        private UserComponentBuilder() {
        }

        @Override
        public UserComponent build() {
            // Calling build before create has set an Activity throws IllegalStateException naming
            // the Activity class.
            if (this.activity != null) {
                return new UserComponentImpl(this);
            }
            throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
        }

        @Override
        public UserComponentBuilder create(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }
    }

    private final class UserComponentImpl implements UserComponent {
        private final Activity activity;

        /**
         * Copies the builder's Activity, which build has already checked is non-null.
         */
        private UserComponentImpl(UserComponentBuilder userComponentBuilder) {
            this.activity = userComponentBuilder.activity;
        }
    }
}

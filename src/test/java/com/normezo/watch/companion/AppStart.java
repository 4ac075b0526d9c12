/*
 * Replays Android's start-up of the app under Robolectric. run clears its static records, makes
 * the transport service bindable, then drains the queue of started services. Services are kept one
 * per class in running, so a repeated start reaches the live instance, and started records every
 * start in order for tests to check. idleAll runs between steps so that posted work settles.
 */
package com.normezo.watch.companion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.TransportTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * What Android does for the app after Robolectric has created it from the manifest: the transport
 * service becomes bindable, and each service the app starts is created and run with its intent
 * (AppInitService's worker and the services it starts in turn), the loopers idled in between.
 * Runs and tests start the cloud replacement (com.normezo.cloud.CloudServer) and reset the watch
 * stand-in (com.ingenic.iwds.Watch) before they use it.
 */
public final class AppStart {
    /** The services the app started during the last run, in order. */
    public static final List<Class<?>> started = new ArrayList<>();
    /** The services that run, one each: Android starts a running service again, it makes no second one. */
    private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    private AppStart() {
    }

    public static CompanionApplication run() throws Exception {
        CompanionApplication app = (CompanionApplication) RuntimeEnvironment.getApplication();
        // Both static collections outlive a run, so each run clears them first; otherwise a test
        // would see starts from earlier ones.
        started.clear();
        running.clear();
        bindTransportService(app);
        runStartedServices(app);
        return app;
    }

    /**
     * Android would answer the transporters' binds (posted by onCreate, not yet run) with the app's
     * own DataTransportService; Robolectric needs it registered first. The service is created
     * without running the main looper, so that no bind is answered before that.
     */
    public static void bindTransportService(Application app) {
        ServiceController<DataTransportService> controller = Robolectric.buildService(DataTransportService.class,
                new Intent(app, DataTransportService.class));
        ReflectionHelpers.callInstanceMethod(controller, "attach");
        DataTransportService service = controller.get();
        service.onCreate();
        TransportTestSupport.makeBindable(app, service);
    }

    /**
     * Runs each service the app has started since the last call, until none is left: a service is
     * created on its first start, and later starts go to the one that runs (a new one once it has stopped itself).
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        // Start ids count up from 1 across all services of this call, not per service.
        int startId = 1;
        while (true) {
            // Idling first lets work posted by the previous start queue its own service starts
            // before the next one is taken.
            idleAll();
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // The class is loaded from the intent's explicit component, so an intent without one
            // fails here.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            started.add(cls);
            // DataTransportService is only recorded: bindTransportService already created it, so
            // its starts are not run again.
            if (cls != DataTransportService.class) {
                ServiceController<? extends Service> controller = running.get(cls);
                // A service that stopped itself counts as gone, so the next start builds and
                // creates a new one.
                if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                    controller = Robolectric.buildService(cls, intent).create();
                    running.put(cls, controller);
                } else {
                    // A live service is given the new intent before startCommand, so
                    // onStartCommand sees this start's intent.
                    controller.withIntent(intent);
                }
                controller.startCommand(0, startId++);
            }
        }
    }

    /**
     * Idles every looper, the main one last, twice, so that work one posts to another is done too
     * (only other threads' loopers besides the main one: one of this thread cannot be idled from here).
     */
    public static void idleAll() {
        for (int i = 0; i < 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread() != Thread.currentThread()) {
                    shadowOf(looper).idle();
                }
            }
            // The second pass runs work that the main looper posted to a background looper during
            // the first.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

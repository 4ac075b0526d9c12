/*
 * Starts DataTransportService, makes it bindable and runs pending main-looper work, for tests
 * elsewhere that need the live transport service and the in-memory watch.
 */
package com.normezo.watch.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * For tests of any area: starts DataTransportService as CompanionApplication does (a start
 * command) and lets bindService reach it, as Android would; the watch is com.ingenic.iwds.Watch.
 */
public final class TransportTestSupport {
    private TransportTestSupport() {
    }

    /**
     * Start id 1 is used here, so tests that send further start commands go on from 2.
     */
    public static ServiceController<DataTransportService> startService(Application app) {
        ServiceController<DataTransportService> controller = Robolectric.buildService(DataTransportService.class,
                new Intent(app, DataTransportService.class)).create().startCommand(0, 1);
        makeBindable(app, controller.get());
        // Work the service posted while starting runs before the controller is returned.
        idle();
        return controller;
    }

    /** Lets the app's binds to DataTransportService reach this instance, as Android's would. */
    public static void makeBindable(Application app, DataTransportService service) {
        ComponentName component = new ComponentName(app.getPackageName(), DataTransportService.class.getName());
        Intent bind = new Intent("com.normezo.watch.transport.DataTransportService").setComponent(component);
        // Robolectric hands back this service's binder when the app binds with this intent, the
        // service's action plus its explicit component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

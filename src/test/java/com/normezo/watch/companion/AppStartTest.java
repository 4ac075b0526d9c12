/*
 * Robolectric tests that boot CompanionApplication as its manifest declares and check what
 * start-up leaves behind. One CloudServer serves the whole class, started before the first test
 * and stopped after the last, while Watch is reset before each test. The tests cover a full start,
 * a start in a secondary process, an update reaching a connected watch, and foreground and
 * background events from an activity.
 */
package com.normezo.watch.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;

import com.ingenic.iwds.Watch;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.updates.UpdatesObservable;
import com.normezo.cloud.CloudServer;
import com.normezo.passport.Configs;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.IME.IMEservice;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.otaphone.service.OtaService;
import com.normezo.watch.companion.service.AppInitService;
import com.normezo.watch.companion.ui.MainActivity;
import com.normezo.watch.hmwatchmanager.bt_connect.BGService_msg;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.httpsupport.global.ConnectionReceiver;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J1, J2, J17, J18: the app as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class AppStartTest {
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void resetWatch() {
        Watch.reset();
    }

    @Test
    public void startUpRunsToTheEnd() throws Exception {
        // run creates no new application: it drives the one Robolectric already built and the
        // services that application started.
        CompanionApplication app = AppStart.run();

        assertSame(app, CompanionApplication.get());
        assertNotNull(Box.get());
        // Start-up must point the product ID server at the host in the normezo.cloud.host system
        // property.
        assertTrue(Configs.ID_SERVER_INDEX_PRODUCT.startsWith(System.getProperty("normezo.cloud.host")));
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        for (String module : new String[]{"com.normezo.watch.companion", "com.normezo.watch.companion.syncdata",
                "com.normezo.action.notification", "com.normezo.watch.health"}) {
            // Each transport module must have connected to the service that AppStart made
            // bindable.
            assertTrue(module, Transporter.get(app, module).isTransportServiceConnected());
        }
        // The user component builder must build for a fresh Activity.
        assertNotNull(app.userComponentBuilder().create(new Activity()).build());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Start-up must create both notification channels.
        assertNotNull(nm.getNotificationChannel("ForegroundService"));
        assertNotNull(nm.getNotificationChannel("AmazfitWatch"));
        List<Class<?>> receivers = new ArrayList<>();
        // Receivers are compared by class, since the app creates the registered instances itself.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.broadcastReceiver.getClass());
        }
        assertTrue(receivers.contains(ConnectionReceiver.class));
        assertTrue(receivers.contains(unnamed.TimeChangeReceiver.class));
        assertTrue(receivers.contains(unnamed.NetworkChangeReceiver.class));
        // AppInitService must have been started, and the services it starts in turn must appear
        // among the recorded starts.
        assertTrue(AppStart.started.contains(AppInitService.class));
        assertTrue(AppStart.started.containsAll(java.util.Arrays.asList(BGService_msg.class, OtaService.class, IMEservice.class)));
    }

    @Test
    public void anotherProcessOnlyKeepsTheContext() {
        // A process named after the package plus :remote, with this pid, makes the app see itself
        // as running in a secondary process.
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName() + ":remote", android.os.Process.myPid(), null);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(remote));
        CompanionApplication other = new CompanionApplication();
        // A second application is attached by reflection to the real base context, so that its
        // onCreate can run outside Robolectric's own setup.
        ReflectionHelpers.callInstanceMethod(Application.class, other, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        other.onCreate();
        assertSame(other, CompanionApplication.get());
        // In that process start-up registers the instance but creates neither transporter nor
        // askAndAnswer.
        assertNull(other.transporter);
        assertNull(other.askAndAnswer);
    }

    @Test
    public void boundWatchGetsTheUpdatesThePhoneReceives() throws Exception {
        CompanionApplication app = AppStart.run();
        List<Object> events = new ArrayList<>();
        // Subscribing before the watch connects captures the ConnectedEvent that the connection
        // posts.
        RxBus.get().toObservable().subscribe(events::add);
        // InitialState is told which device is being bound, matching the address the watch
        // connects with.
        InitialState.BindingState.sDevice = "C0:FF:EE:00:00:09";
        Watch.connect(app, "C0:FF:EE:00:00:09",
                "{\"v\":1,\"cpuId\":\"0123456789abcdef\",\"hmModel\":\"everest\",\"config\":{\"support\":[\"AssistantUpdates\"]}}");
        Watch.setChannel(true);
        AppStart.idleAll();
        DeviceManager devices = DeviceManager.getManager(app);
        // Activating the found device completes the binding, after which the current device
        // reports the model from the JSON.
        devices.active(devices.find("C0:FF:EE:00:00:09")); // the binding finishes
        assertEquals("everest", devices.getCurrentDevice().info().getNormezoModel());
        assertTrue(events.stream().anyMatch(e -> e instanceof ConnectedEvent));

        Update update = new Update(UpdateType.SMS.id, "10086", "Your code is 1234", 1000L);
        UpdatesObservable.emit(update);
        // Delivery runs asynchronously, so the loop idles the loopers and sleeps 20 ms, up to 50
        // times (about one second), until syncState reaches 2.
        for (int i = 0; i < 50 && UpdatesManager.getManager().getAll().get(0).syncState != 2; i++) {
            AppStart.idleAll();
            Thread.sleep(20);
        }
        assertEquals(2, UpdatesManager.getManager().getAll().get(0).syncState);
        // The last item sent to the watch must be the add action, with the SMS text in its data
        // string.
        TransportDataItem sent = (TransportDataItem) Watch.lastSent().object;
        assertEquals("com.normezo.assistant.Update.add", sent.getAction());
        assertTrue(sent.getData().getString("data").contains("Your code is 1234"));
    }

    @Test
    public void activitiesTellForegroundAndBackground() throws Exception {
        AppStart.run();
        List<Object> events = new ArrayList<>();
        RxBus.get().toObservable().subscribe(events::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup brings MainActivity to resumed, which must post AppEnterForegroundEvent as the
        // latest event; pausing and stopping must post AppEnterBackgroundEvent.
        assertTrue(events.get(events.size() - 1) instanceof AppEnterForegroundEvent);
        main.pause().stop();
        assertTrue(events.get(events.size() - 1) instanceof AppEnterBackgroundEvent);
        assertFalse(events.isEmpty());
    }
}

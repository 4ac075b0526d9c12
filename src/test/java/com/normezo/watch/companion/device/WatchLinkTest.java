/*
 * Exercises how the companion application reacts when the watch link starts, connects, disconnects
 * and reports a reset. Each test checks the outcome through DeviceManager, the saved binding
 * device, the events posted on RxBus and the service start intents aimed at DataTransportService.
 * setUp clears the Watch state, the Box stores, the DeviceManager singleton and the binding state.
 * A test then calls start, drives the link through Watch and drains the main looper with idle
 * before it asserts.
 */
package com.normezo.watch.companion.device;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.ingenic.iwds.Watch;
import com.normezo.watch.companion.AppStart;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceResetEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J3: the watch link callbacks of CompanionApplication through DeviceManager, and the watch's reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class WatchLinkTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    /**
     * Extra info passed to Watch.connect. The binding test reads it back as the cpu id, the info
     * version, the model and an alarm entry in the support list.
     */
    private static final String EXTRA = "{\"cpuId\":\"cpu-1\",\"v\":3,\"hmModel\":\"everest\",\"config\":{\"support\":[\"Alarm\"]}}";

    private CompanionApplication app;
    /**
     * Every object posted on RxBus after start subscribes, in posting order. Tests read the last
     * entry or compare the positions of two entries.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        Watch.reset();
        app = (CompanionApplication) RuntimeEnvironment.getApplication();
        Box.boxes.clear();
        // Clearing the static instance keeps a manager holding devices from an earlier test from
        // being returned by getManager.
        DeviceManager.instance = null;
        InitialState.BindingState.clear();
    }

    /**
     * Subscribes only after startup, so events posted while the app starts are not recorded. It
     * then drains every recorded service start, so nextServiceStart later sees only starts caused
     * by the test's own steps.
     */
    private void start() throws Exception {
        AppStart.run();
        RxBus.get().toObservable().subscribe(events::add);
        // getNextStartedService removes the intent it returns, so the empty loop runs until none
        // are left.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    @Test
    public void startLinksTheCurrentDeviceAndReleasesAnUnfinishedBinding() throws Exception {
        DeviceManager manager = DeviceManager.getManager(app);
        Device current = new Device(ADDRESS, 1);
        manager.save(current, true);
        manager.active(current);
        manager.save(new Device("C0:FF:EE:00:00:02", 2), true);
        InitialState.BindingState.saveBindingDevice("C0:FF:EE:00:00:02");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("5A:5A:5A:00:00:01");

        start();

        assertTrue(Watch.bondedAddresses.contains(ADDRESS));
        assertNull(manager.find("C0:FF:EE:00:00:02"));
        assertNull(InitialState.BindingState.getSavedBindingDevice());
        assertEquals(ADDRESS, manager.getCurrentDevice().address());
    }

    /**
     * Takes the oldest remaining service start and fails unless it targets DataTransportService.
     * Successive calls therefore also check the order of the starts.
     */
    private Intent nextServiceStart() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DataTransportService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void bindingWatchIsStoredWithItsInfoAndFollowedOnDisconnect() throws Exception {
        start();
        InitialState.BindingState.saveBindingDevice(ADDRESS);
        Watch.connect(app, ADDRESS, EXTRA);
        idle();

        Device device = DeviceManager.getManager(app).find(ADDRESS);
        assertEquals("cpu-1", device.getCpuId());
        assertEquals(3, device.info().version());
        assertEquals("everest", device.info().getNormezoModel());
        assertEquals(Watch.device.displayID, device.info().buildNumber());
        assertTrue(device.isConnected());
        assertTrue(DeviceUtil.isSupportAlarm(device));
        assertTrue(events.get(events.size() - 1) instanceof ConnectedEvent);
        Intent start = nextServiceStart();
        assertTrue(start.getBooleanExtra("IsDeviceConnected", false));
        assertEquals("5a177e43-82e6-d483-b7e3-d7072047e3cc", start.getStringExtra("UUID"));

        // Disconnecting keeps the device saved but marks it disconnected, posts DisconnectedEvent
        // and restarts the service with IsDeviceConnected false.
        Watch.disconnect();
        idle();
        assertFalse(DeviceManager.getManager(app).find(ADDRESS).isConnected());
        assertTrue(events.get(events.size() - 1) instanceof DisconnectedEvent);
        assertFalse(nextServiceStart().getBooleanExtra("IsDeviceConnected", true));

        // With no binding pending, a reconnect with unparseable extra info still finds the known
        // device and keeps its earlier cpu id, but no feature support survives.
        InitialState.BindingState.clear();
        Watch.connect(app, ADDRESS, "not json");
        idle();
        assertFalse("a bad extraInfo leaves no feature config", DeviceUtil.isSupportAlarm(DeviceManager.getManager(app).find(ADDRESS)));
        assertEquals("cpu-1", DeviceManager.getManager(app).find(ADDRESS).getCpuId());
    }

    @Test
    public void unknownWatchIsRefused() throws Exception {
        start();
        Watch.connect(app, "C0:FF:EE:00:00:09", EXTRA);
        idle();
        assertNull(DeviceManager.getManager(app).find("C0:FF:EE:00:00:09"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void watchResetUnbindsTheCurrentDevice() throws Exception {
        start();
        InitialState.BindingState.saveBindingDevice(ADDRESS);
        Watch.connect(app, ADDRESS, EXTRA);
        idle();
        DeviceManager.getManager(app).active(DeviceManager.getManager(app).find(ADDRESS));
        // Clears the binding and drains the service starts caused by the connect, so
        // nextServiceStart below returns the start caused by the reset.
        InitialState.BindingState.clear();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        TransportDataItem item = new TransportDataItem("com.normezo.watch.companion");
        item.addAction("watch.companion.action.DeviceReset");
        item.setData(new DataBundle());
        // A DeviceReset action with an empty bundle on the companion module is enough to unbind
        // the current device.
        Watch.deliver(item);
        idle();

        assertNull(DeviceManager.getManager(app).getCurrentDevice());
        assertNull(DeviceManager.getManager(app).find(ADDRESS));
        int reset = indexOf(DeviceResetEvent.class);
        int unbound = indexOf(DeviceUnboundEvent.class);
        // The reset event must be posted before the unbound event. indexOf gives first positions,
        // so the two are compared by order.
        assertTrue(reset >= 0 && unbound > reset);
        DeviceUnboundEvent event = (DeviceUnboundEvent) events.get(unbound);
        // The unbound event carries the cpu id from EXTRA as did, and marks the device as the one
        // that was active.
        assertEquals("cpu-1", event.did);
        assertTrue(event.isActive);
        Intent stop = nextServiceStart();
        assertFalse(stop.getBooleanExtra("IsDeviceConnected", true));
        assertFalse("no device left bound", stop.getBooleanExtra("IsForeground", true));
        assertTrue(stop.getBooleanExtra("IsDeviceUnbound", false));
    }

    /**
     * Returns the position of the first recorded event of the given type, or -1 when none was
     * posted.
     */
    private int indexOf(Class<?> type) {
        for (int i = 0; i < events.size(); i++) {
            if (type.isInstance(events.get(i))) {
                return i;
            }
        }
        return -1;
    }
}

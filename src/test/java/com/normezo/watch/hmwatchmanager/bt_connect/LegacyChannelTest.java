/*
 * Watch-face data on this channel travels as CMyTransObj objects, each holding a URL and a Bundle.
 * The service asks the watch for its status once the channel opens, and replies under the
 * wall-receiver URL are unpacked into WatchFaceManager, the initial-state flag and RxBus events.
 * setUp gives each test a fresh Box store, a fresh ActiveAndroid database and one saved, active
 * device whose CPU id is the key that watch faces are filed under, and it collects every RxBus
 * event. The second test calls the unpacking entry point directly, without the service or the
 * channel.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.ingenic.iwds.Watch;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.datatrans.CMyTransObj;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The legacy watch channel: BGService_msg, DataPackingManager and ArrivedDataUnpackingManager. */
@RunWith(RobolectricTestRunner.class)
public class LegacyChannelTest {
    /**
     * The id the service sends under; replies are delivered with the same id so that this channel
     * picks them up.
     */
    private static final String UUID = "a1dc19e2-17a4-0797-9362-68a0dd4bfb61";
    private Application app;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Watch.reset();
        // Static registries are cleared before being initialised again, or a device or box from an
        // earlier test would remain.
        Box.boxes.clear();
        Box.initDefault(app);
        DeviceManager.instance = null;
        ActiveAndroid.initialize(app, false);
        DeviceManager manager = DeviceManager.getManager(app);
        Device device = new Device("C0:FF:EE:00:00:01", 100);
        device.setCpuId("cpu-1");
        manager.save(device, true);
        manager.active(device);
        // Collects every bus event so a test can check the last one posted.
        RxBus.get().toObservable().subscribe(events::add);
    }

    @After
    public void tearDown() {
        // The database is disposed so that the next test's initialize starts from scratch.
        ActiveAndroid.dispose();
    }

    /**
     * Wraps a bundle under the wall-receiver URL, in the form the watch sends.
     */
    private static CMyTransObj wall(Bundle bd) {
        CMyTransObj obj = new CMyTransObj();
        obj.mUrl = ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER;
        obj.mBundle = bd;
        return obj;
    }

    /**
     * List replies use index suffixes such as "0" and "1", while single-face messages use an empty
     * suffix. The title is the upper-cased package name, so a test can tell that the stored label
     * came from this bundle.
     */
    private static Bundle face(Bundle bd, String suffix, String pkg) {
        bd.putString("packagename" + suffix, pkg);
        bd.putString("servicename" + suffix, pkg + ".Service");
        bd.putString("title" + suffix, pkg.toUpperCase());
        bd.putByteArray("icon_bytes" + suffix, new byte[]{1, 2});
        bd.putLong("lastModifyTime" + suffix, 1700000000123L);
        return bd;
    }

    @Test
    public void serviceAsksTheWatchAndStoresTheWatchFacesItAnswers() {
        // The service is created before the watch connects, so it is already listening when the
        // channel opens, and its status request is the last item sent.
        ServiceController<BGService_msg> service = Robolectric.buildService(BGService_msg.class).create();
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        Watch.setChannel(true);
        idle();
        assertEquals(UUID, Watch.lastSent().uuid);
        assertEquals(DataPackingManager.ACTION_REQUEST_STATUS, ((CMyTransObj) Watch.lastSent().object).mUrl);

        Bundle list = new Bundle();
        list.putString("cmd", "query_reply");
        // A count of 2 matches the two faces added with suffixes "0" and "1".
        list.putInt("ncount", 2);
        face(list, "0", "com.watch.face.a");
        face(list, "1", "com.watch.face.b");
        list.putString("selectedpackagename", "com.watch.face.b");
        list.putString("selectedservicename", "com.watch.face.b.Service");
        list.putBoolean("fromuser", true);
        Watch.deliver(UUID, wall(list));
        idle();

        WatchFaceManager manager = WatchFaceManager.getManager();
        WatchFace a = manager.get("com.watch.face.a", "com.watch.face.a.Service", "cpu-1");
        assertEquals("COM.WATCH.FACE.A", a.label);
        // The sent 1700000000123 is stored as 1700000000, so the stored time drops the last three
        // digits.
        assertEquals(1700000000L, a.lastModifyTime);
        assertEquals("com.watch.face.b", manager.getSelectedWatchFace(app, "cpu-1").packageName);
        // Because the reply is marked as coming from the user, the selected face is saved and the
        // initial-state flag is set.
        assertTrue(InitialState.isUserSavedWatchFaceSyncedToWatch());
        assertTrue(events.get(events.size() - 1) instanceof WatchFaceArrivingEvent);

        // A removal names a single face by its unsuffixed package and service pair.
        Bundle removed = new Bundle();
        removed.putString("cmd", "query_reply_remove");
        removed.putString("packagename", "com.watch.face.a");
        removed.putString("servicename", "com.watch.face.a.Service");
        Watch.deliver(UUID, wall(removed));
        idle();
        assertFalse(manager.has("com.watch.face.a", "com.watch.face.a.Service", "cpu-1"));

        Bundle set = new Bundle();
        set.putString("cmd", "set");
        set.putString("packagename", "com.watch.face.b");
        set.putString("servicename", "com.watch.face.b.Service");
        // This is the phone-side send: the service is started with a datasend intent, and its URL
        // and bundle are expected to reach the watch unchanged.
        service.withIntent(new Intent(DataPackingManager.ACTION_NORMEZO_DATASEND)
                .putExtra("url", ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER).putExtra("bd", set)).startCommand(0, 2);
        idle();
        CMyTransObj sent = (CMyTransObj) Watch.lastSent().object;
        assertEquals(ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER, sent.mUrl);
        assertEquals("com.watch.face.b", sent.mBundle.getString("packagename"));
    }

    @Test
    public void aSetReplyNotAskedByTheUserLeavesTheSelection() {
        // Face c is added first, so the set_reply below refers to a face the manager already
        // holds.
        Bundle add = face(new Bundle(), "", "com.watch.face.c");
        add.putString("cmd", "query_reply_add");
        ArrivedDataUnpackingManager.unpacking(app, ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER, add);
        Bundle reply = new Bundle();
        reply.putString("cmd", "set_reply");
        reply.putBoolean("iret", true);
        reply.putString("packagename", "com.watch.face.c");
        reply.putString("servicename", "com.watch.face.c.Service");

        // Without fromuser the reply must leave the selection empty; the same reply with fromuser
        // set to true selects c.
        ArrivedDataUnpackingManager.unpacking(app, ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER, reply);
        assertNull(WatchFaceManager.getManager().getSelectedWatchFace(app, "cpu-1"));

        reply.putBoolean("fromuser", true);
        ArrivedDataUnpackingManager.unpacking(app, ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER, reply);
        assertEquals("com.watch.face.c", WatchFaceManager.getManager().getSelectedWatchFace(app, "cpu-1").packageName);
    }
}

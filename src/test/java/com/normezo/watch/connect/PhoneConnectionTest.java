/*
 * Tests PhoneConnection's Bluetooth-driven link to the watch through a Connectable that records
 * three things: the descriptor it fills in, the descriptor reported connected, and connect and
 * disconnect events as strings. setUp gives the phone's adapter a fixed address, so the local
 * descriptor can be checked against it. The tests check that the connection waits for Bluetooth to
 * be on, records the bond type in system settings, and follows connects and disconnects from the
 * fake watch. A separate test covers the phone info built from an empty feature list.
 */
package com.normezo.watch.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.Watch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneConnectionTest {
    private static final String PHONE = "11:22:33:44:55:66";
    private static final String WATCH = "C0:FF:EE:00:00:01";
    private static final String WATCH_INFO = "{\"v\":1,\"hmModel\":\"A1\"}";

    private final List<String> events = new ArrayList<>();
    private DeviceDescriptor local;
    private DeviceDescriptor connected;
    private Application app;
    private BluetoothAdapter bluetooth;

    /**
     * Fills the extra info on whichever descriptor it is handed, so the phone's descriptor carries
     * a version and the supported features "weather" and "calls".
     */
    private final Connectable connectable = new Connectable() {
        @Override
        public void onCreateDeviceDescription(DeviceDescriptor descriptor) {
            local = descriptor;
            descriptor.extraInfo = ConnectionUtil.getPhoneExtraInfo(new String[]{"weather", "calls"});
        }

        @Override
        public void onConnectedDevice(DeviceDescriptor descriptor) {
            connected = descriptor;
            events.add("connected " + descriptor.devAddress);
        }

        @Override
        public void onDisconnectedDevice(DeviceDescriptor descriptor) {
            events.add("disconnected " + descriptor.devAddress);
        }
    };

    @Before
    public void setUp() {
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setAddress(PHONE);
    }

    /**
     * Drains only the main looper, since no transport service is started in these tests.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksToTheWatchWithBluetoothOn() throws Exception {
        shadowOf(bluetooth).setEnabled(true);
        PhoneConnection connection = new PhoneConnection(connectable);
        connection.init(app);
        idle();

        assertEquals(PHONE, local.devAddress);
        JSONObject extra = new JSONObject(local.extraInfo);
        assertEquals(1, extra.getInt("v"));
        // Features keep their order in the support array, so index 1 is "calls".
        assertEquals("calls", extra.getJSONObject("config").getJSONArray("support").getString(1));

        // bind must return true and write bond type 1 under this system setting; reading with a
        // default of 0 makes a missing write fail the check.
        assertTrue(connection.bind(WATCH));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "com.normezo.watch.key.DEVICE_BOND_TYPE", 0));
        Watch.connect(app, WATCH, WATCH_INFO);
        idle();
        assertTrue(connection.isConnected(WATCH));
        // The connected descriptor carries the watch's own info JSON unchanged.
        assertEquals(WATCH_INFO, connected.extraInfo);

        Watch.disconnect();
        idle();
        assertFalse(connection.isConnected(WATCH));
        assertEquals(List.of("connected " + WATCH, "disconnected " + WATCH), events);
    }

    @Test
    public void linksSavedWatchOnceBluetoothIsTurnedOn() {
        // The watch is already bonded but Bluetooth is off, so init must not create the local
        // descriptor and local stays null.
        Watch.bond(app, WATCH);
        shadowOf(bluetooth).setEnabled(false);
        PhoneConnection connection = new PhoneConnection(connectable);
        connection.init(app);
        idle();
        assertNull(local);

        shadowOf(bluetooth).setEnabled(true);
        // The state-change broadcast with STATE_ON tells the connection that Bluetooth came on;
        // only after it is the local descriptor filled in.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(PHONE, local.devAddress);

        Watch.connect(app, WATCH, WATCH_INFO);
        idle();
        assertTrue(connection.isConnected(WATCH));
        // A single connected event and no disconnect, since the link was made only once.
        assertEquals(List.of("connected " + WATCH), events);
    }

    @Test
    public void phoneInfoLeavesSupportOutWithoutFeatures() throws Exception {
        // An empty feature array still gives version 1, but the config then has no support key at
        // all.
        JSONObject extra = new JSONObject(ConnectionUtil.getPhoneExtraInfo(new String[0]));
        assertEquals(1, extra.getInt("v"));
        assertFalse(extra.getJSONObject("config").has("support"));
    }
}

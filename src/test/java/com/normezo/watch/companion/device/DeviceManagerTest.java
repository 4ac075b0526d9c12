/*
 * Covers DeviceManager and DeviceUtil over Box storage: saving, ordering, activating, removing and
 * reloading devices, plus connection and channel flags, storage info, ROM version checks,
 * per-model features and UUIDs. setUp clears Box and the two singletons so each test starts from
 * empty storage. Reloads go through a new DeviceManager and loadDevices, which shows that the
 * state was persisted and not just held in memory.
 */
package com.normezo.watch.companion.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.util.Box;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Box keeps its stores in a static map, so it is cleared and initialized again. Nulling
        // both singleton instances makes getManager build fresh ones.
        Box.boxes.clear();
        Box.initDefault(context);
        DeviceManager.instance = null;
        FeatureConfigManager.instance = null;
    }

    static Device device(String address, long bindTime, String model, String build) {
        Device device = new Device(address, bindTime);
        device.info().setNormezoModel(model);
        device.info().setBuildNumber(build);
        return device;
    }

    @Test
    public void savesOrdersActivatesRemovesAndReloadsFromBox() {
        DeviceManager manager = DeviceManager.getManager(context);
        Device older = device("AA:BB:CC:DD:EE:01", 100, "everest", "");
        Device newer = device("AA:BB:CC:DD:EE:02", 200, "qogir", "");

        // save without force ignores a device that is not yet known, so the count stays 0.
        manager.save(older);
        assertEquals("an unknown device is only added with force", 0, manager.getAllCount());

        manager.save(older, true);
        manager.save(newer, true);
        assertEquals("latest bound first", newer, manager.getAll().get(0));
        // older is activated, then saved again while connected. The reload below must keep it
        // current and active but not connected.
        manager.active(older);
        older.setConnected(true);
        manager.save(older);
        assertSame(older, manager.find("AA:BB:CC:DD:EE:01"));
        // The data-source host containing "qogir" resolves to the qogir device.
        assertSame(newer, manager.findDeviceByDataSource("run.watch.qogir.normezo.com"));

        DeviceManager reloaded = new DeviceManager(context);
        reloaded.loadDevices();
        assertEquals(2, reloaded.getAllCount());
        Device current = reloaded.getCurrentDevice();
        assertEquals("AA:BB:CC:DD:EE:01", current.address());
        assertTrue(current.isActive());
        assertFalse("loaded devices start disconnected", current.isConnected());

        // Removing the current device leaves none current in memory. Yet a reload activates the
        // only one remaining.
        manager.remove(older);
        assertNull(manager.getCurrentDevice());
        reloaded = new DeviceManager(context);
        reloaded.loadDevices();
        assertEquals(1, reloaded.getAllCount());
        assertEquals("with none active the first is activated", "AA:BB:CC:DD:EE:02", reloaded.getCurrentDevice().address());
        assertTrue(reloaded.hasBoundDevice());
    }

    @Test
    public void marksConnectionAndChannelStatePerDevice() {
        DeviceManager manager = DeviceManager.getManager(context);
        Device device = device("AA:BB:CC:DD:EE:01", 100, "everest", "");
        // findByDeviceId matches this cpu id. The unknown id also resolves to this single device,
        // while an unmatched id gives null.
        device.setCpuId("cpu-1");
        manager.save(device, true);
        manager.active(device);

        manager.connected("AA:BB:CC:DD:EE:01");
        assertTrue(manager.isBoundDeviceConnected());
        manager.disconnected("AA:BB:CC:DD:EE:01");
        assertFalse(manager.isBoundDeviceConnected());

        assertSame(device, manager.findByDeviceId("cpu-1"));
        assertSame(device, manager.findByDeviceId(DeviceUtil.UNKNOWN_DID));
        assertNull(manager.findByDeviceId("cpu-2"));

        // Channel availability starts false and then follows each channelChanged call for the same
        // id.
        assertFalse(manager.isChannelAvailable(DeviceUtil.UNKNOWN_DID));
        manager.channelChanged(DeviceUtil.UNKNOWN_DID, true);
        assertTrue(manager.isChannelAvailable(DeviceUtil.UNKNOWN_DID));
        manager.channelChanged(DeviceUtil.UNKNOWN_DID, false);
        assertFalse(manager.isChannelAvailable(DeviceUtil.UNKNOWN_DID));
    }

    @Test
    public void storesStorageInfoFromTheWatch() {
        DeviceManager manager = DeviceManager.getManager(context);
        Device device = device("AA:BB:CC:DD:EE:01", 100, "everest", "");
        manager.save(device, true);
        DataBundle bundle = new DataBundle();
        bundle.putLong("available", 1024L);
        bundle.putLong("total", 4096L);

        // saveStorageInfo takes the "available" and "total" longs from the bundle and persists
        // them on the device, as the reload shows.
        DeviceUtil.saveStorageInfo(context, device, bundle);

        DeviceManager reloaded = new DeviceManager(context);
        reloaded.loadDevices();
        assertEquals(1024L, reloaded.find("AA:BB:CC:DD:EE:01").info().storageAvailable());
        assertEquals(4096L, reloaded.find("AA:BB:CC:DD:EE:01").info().storageTotal());
    }

    @Test
    public void comparesRomVersions() {
        String[] target = {"2", "0", "56", "0"};
        assertTrue(DeviceUtil.isRomSupport(device("A", 0, "everest", "W-2.0.56.0 release"), target));
        assertTrue(DeviceUtil.isRomSupport(device("A", 0, "everest", "W-2.0.56a.0"), target));
        assertTrue(DeviceUtil.isRomSupport(device("A", 0, "everest", "W-2.0.56.0.1"), target));
        assertTrue(DeviceUtil.isRomSupport(device("A", 0, "everest", "W-2.1.0.0 debug"), target));
        assertFalse(DeviceUtil.isRomSupport(device("A", 0, "everest", "W-2.0.55.9"), target));
        assertFalse(DeviceUtil.isRomSupport(device("A", 0, "everest", "W-2.0.56"), target));
        assertFalse(DeviceUtil.isRomSupport(device("A", 0, "everest", ""), target));
        // getRomVersion drops the "W-" prefix and joins a trailing word to the version with a
        // dash.
        assertEquals("2.0.56.0-debug", DeviceUtil.getRomVersion(device("A", 0, "everest", "W-2.0.56.0 debug")));
    }

    @Test
    public void answersRomFeaturesPerModel() {
        assertTrue(DeviceUtil.isRomSupportFTP(device("A", 0, "everest", "W-2.0.1.0")));
        assertFalse(DeviceUtil.isRomSupportFTP(device("A", 0, "A1602", "W-1.4.0.0")));
        assertTrue(DeviceUtil.isRomSupportFTP(device("A", 0, "A1602", "W-1.5.0.0")));
        assertTrue("new platform", DeviceUtil.isRomSupportFTP(device("A", 0, "qogir", "")));
        assertFalse(DeviceUtil.isRomSupportFTP(null));
        assertFalse("Qogir has no watch face store", DeviceUtil.isRomSupportWatchFaceStore(device("A", 0, "qogir", "W-9.0.0.0")));
        assertFalse(DeviceUtil.isRomSupportWatchFaceStore(null));
    }

    @Test
    public void featureConfigAnswersCodesPerModel() throws Exception {
        Device xihu = device("A", 0, "xihu", "");
        Device other = device("B", 0, "everest", "");
        // The saved config lists SmartOS and Nfc for xihu only. load runs for both devices, so
        // other is looked up without any saved config.
        FeatureConfigManager.getManager().save(xihu, new JSONObject("{\"support\":[\"SmartOS\",\"Nfc\"]}"));
        FeatureConfigManager.getManager().load(xihu);
        FeatureConfigManager.getManager().load(other);

        assertTrue(DeviceUtil.isSupportNFC(xihu));
        assertFalse(DeviceUtil.isSupportNFC(other));
        // SmartOS alone makes xihu FTP-capable even with an empty build string.
        assertTrue("SmartOS makes a new platform", DeviceUtil.isRomSupportFTP(xihu));
        assertFalse(FeatureConfigManager.getManager().support(xihu, "Alarm"));
    }

    @Test
    public void derivesUuidFromCpuId() {
        // The expected value is the name-based (MD5, version 3) UUID of the cpu id's bytes in the
        // platform charset. An empty id yields null.
        assertEquals(UUID.nameUUIDFromBytes("cpu-1".getBytes()).toString(), DeviceUtil.generateUUIDFromCpuId("cpu-1"));
        assertNull(DeviceUtil.generateUUIDFromCpuId(""));
    }
}

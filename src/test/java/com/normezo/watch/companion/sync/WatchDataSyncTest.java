/*
 * Starts the whole app through AppStart with a saved, active device, links the watch, then plays
 * the watch's part: it delivers RequestSyncData for target packages and answers every RequestData
 * that follows. sync() waits until each expected request is answered and both SyncCenter and
 * SyncSportHealthHelper are idle, so the assertions see the finished run. The tests check
 * rounding, replacement and de-duplication of stored and posted rows, and the device-info request
 * sent after linking.
 */
package com.normezo.watch.companion.sync;

import static com.normezo.watch.companion.sync.CompanionSyncTest.waitFor;
import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.watch.companion.AppStart;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The watch's data sync as the app runs it: a bound watch asks, the app pulls, stores and posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class WatchDataSyncTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final String HEALTH = "com.normezo.watch.health";
    private static final String SPORT = "com.normezo.watch.sport";
    private CompanionApplication app;
    private CloudServer cloud;
    /**
     * Holds Watch.Sent records, not items, and grows across every sync() call in a test, so each
     * call's expected count is added to what is already there.
     */
    private final Set<Object> answered = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        // The cloud is started before the app, so start-up requests already find a server.
        cloud = CloudServer.start();
        Watch.reset();
        BaseSyncHelper.helpers.clear();
        DeviceManager.instance = null;
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * The app starts with a bound watch of the model, which links a moment later (sn null: the app
     * asks the watch for its info).
     */
    private void start(String model, String sn) throws Exception {
        DeviceManager manager = DeviceManager.getManager(RuntimeEnvironment.getApplication());
        Device device = new Device(ADDRESS, 100);
        device.info().setNormezoModel(model);
        device.setCpuId("cpu-1");
        // A null SN makes the app ask the watch for its device info once the watch links.
        device.setSN(sn);
        manager.save(device, true);
        manager.active(device);
        app = AppStart.run();
        // Gives start-up work time to settle before the watch links, so the link arrives as a
        // separate event after start-up.
        Thread.sleep(500);
        // The link payload carries the same cpu id and model as the saved device.
        Watch.connect(app, ADDRESS, "{\"v\":1,\"cpuId\":\"cpu-1\",\"hmModel\":\"" + model + "\"}");
        Watch.setChannel(true);
        idle();
    }

    private static void deliver(String module, String action, DataBundle data) {
        TransportDataItem item = new TransportDataItem(module);
        item.addAction(action);
        item.setData(data);
        Watch.deliver(item);
    }

    /**
     * The watch asks for a sync of its packages and answers the first data request of each type with
     * the rows given, later ones (the old channel's, after a new-channel run) with none.
     */
    private void sync(Map<String, String> rows, String... packages) throws Exception {
        DataBundle request = new DataBundle();
        request.putStringArray("TargetPackages", packages);
        deliver("com.normezo.watch.companion.syncdata", "com.normezo.watch.companion.RequestSyncData", request);
        // One request per package, or two when the ROM supports the new sport-health channel,
        // since a new-channel run is then followed by the old channel's; for example, one package
        // on such a ROM after two earlier answers expects 4.
        int expected = answered.size() + packages.length * (DeviceUtil.isRomSupportNewSportHealthChannel(app) ? 2 : 1);
        Set<String> given = new HashSet<>();
        waitFor(() -> {
            for (Watch.Sent sent : Watch.sent()) {
                TransportDataItem item = sent.object instanceof TransportDataItem ? (TransportDataItem) sent.object : null;
                String module = item == null ? null : item.getModuleName();
                // Keyed on the Sent record, so a request the watch already answered is not
                // answered twice on a later poll.
                if (item != null && (module + ".RequestData").equals(item.getAction()) && answered.add(sent)) {
                    String type = item.getData().getString("DataType");
                    DataBundle data = new DataBundle();
                    data.putString("DataType", type);
                    // given.add is true only the first time a type is asked in this call, so only
                    // that request gets the rows; later requests, and types absent from the map,
                    // get "[]".
                    data.putString("Data", given.add(type) ? rows.getOrDefault(type, "[]") : "[]");
                    deliver(module, module + ".Data", data);
                }
            }
            // Waiting for both syncing flags as well as the count keeps the assertions from
            // running while rows are still being stored or posted.
            return answered.size() == expected && !SyncCenter.getCenter(app).isSyncing()
                    && !SyncSportHealthHelper.getHelper(app).isSyncing();
        });
        // Fails here if the wait ended before every expected request was answered.
        assertEquals(expected, answered.size());
    }

    @Test
    public void anOldChannelWatchGetsItsSportRecordsAsked() throws Exception {
        // "A1602" takes the old channel, where the sport record still has to be asked for and
        // stored.
        start("A1602", "SN-1");

        sync(Map.of("SPORT", "[{\"trackid\":1700000000,\"source\":\"watch\",\"type\":1}]"), SPORT);

        assertEquals(1, new Select().from(SportSummary.class).execute().size());
        assertEquals(0, SyncCenter.getCenter(app).getLastSyncFailTypes());
    }

    @Test
    public void sportTotalsAreStoredFromTheWatchsValues() throws Exception {
        start("qogir", "SN-1");

        sync(Map.of("SPORT", "[{\"trackid\":1700000000,\"source\":\"watch\",\"type\":1,\"dis\":5012.5,"
                + "\"calorie\":321.4,\"avg_heart_rate\":141.6,\"avg_frequency\":170.2}]"), SPORT);

        SportSummary stored = new Select().from(SportSummary.class).executeSingle();
        // The watch's fractional values are stored rounded to the nearest whole number: 5012.5
        // becomes 5013, 141.6 becomes 142, and 321.4 and 170.2 drop their fractions.
        assertEquals(5013, stored.distance);
        assertEquals(321, stored.cal);
        assertEquals(142, stored.avgHr);
        assertEquals(170, stored.avgFrequency);
    }

    @Test
    public void aDayTheWatchSendsAgainReplacesTheStoredOne() throws Exception {
        start("qogir", "SN-1");
        // The summary field is itself a JSON string, with the step count filled in by format.
        String day = "[{\"date\":\"2026-12-15\",\"deviceId\":\"cpu-1\",\"summary\":\"{\\\"steps\\\":%d}\"}]";

        sync(Map.of("HEALTH", String.format(day, 8123)), HEALTH);
        sync(Map.of("HEALTH", String.format(day, 15321)), HEALTH);

        List<HealthDataItem> stored = new Select().from(HealthDataItem.class).execute();
        // The second sync sends the same date and deviceId, so the stored row is replaced, not
        // duplicated, and keeps the later summary.
        assertEquals(1, stored.size());
        assertEquals("{\"steps\":15321}", stored.get(0).summary);
        // The cloud keeps both posts, so the second post's row sits at index 1.
        assertEquals("{\"steps\":15321}", cloud.userData.get("health").getJSONObject(1).getString("summary"));
    }

    @Test
    public void rowsTheCloudHasAreNotPostedAgain() throws Exception {
        start("qogir", "SN-1");

        sync(Map.of("HEALTH", "[{\"date\":\"2026-12-14\",\"deviceId\":\"cpu-1\"},{\"date\":\"2026-12-15\",\"deviceId\":\"cpu-1\"}]"), HEALTH);
        // The second sync answers with no rows, and the cloud still holds only the two rows posted
        // by the first.
        sync(Map.of(), HEALTH);

        assertEquals(2, cloud.userData.get("health").length());
    }

    @Test
    public void deviceInfoIsAskedOnceTheWatchLinks() throws Exception {
        start("qogir", null);
        // Only a send with result code 0, one that went through, counts as the request.
        BooleanSupplier asked = () -> Watch.sent().stream().anyMatch(s -> s.resultCode == 0 && s.object instanceof TransportDataItem
                && SyncDeviceInfoHelper.ACTION_REQUEST.equals(((TransportDataItem) s.object).getAction()));
        waitFor(asked);
        assertTrue(asked.getAsBoolean());

        DataBundle info = new DataBundle();
        info.putString("sn", "SN-2");
        info.putLong("total", 4096L);
        // The watch's answer carries the SN and the storage total, which the app writes onto the
        // current device.
        deliver("com.normezo.watch.companion", SyncDeviceInfoHelper.ACTION_INFO, info);
        waitFor(() -> "SN-2".equals(DeviceManager.getManager(app).getCurrentDevice().getSN()));

        assertEquals("SN-2", DeviceManager.getManager(app).getCurrentDevice().getSN());
        assertEquals(4096L, DeviceManager.getManager(app).getCurrentDevice().info().storageTotal());
    }
}

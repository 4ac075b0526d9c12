package com.normezo.watch.companion.sync;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J12: a SyncCenter run against the watch stand-in and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncCenterTest {
    private static final String MAIN = "com.normezo.watch.companion";
    private static final String SYNCDATA = "com.normezo.watch.companion.syncdata";
    private Application app;
    private CloudServer cloud;
    private final List<String> states = new ArrayList<>();
    private final Set<TransportDataItem> answered = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Watch.reset();
        Box.boxes.clear();
        Box.initDefault(app);
        DeviceManager.instance = null;
        FeatureConfigManager.instance = null;
        BaseSyncHelper.helpers.clear();
        SyncWatchDataHelper.getHelper().transporter = null;
        ActiveAndroid.initialize(app, false);
        cloud = CloudServer.start();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        Watch.setChannel(true);

        DeviceManager manager = DeviceManager.getManager(app);
        Device device = new Device("C0:FF:EE:00:00:01", 100);
        device.info().setNormezoModel("qogir");
        device.setCpuId("cpu-1");
        manager.save(device, true);
        manager.active(device);
        manager.connected("C0:FF:EE:00:00:01");
        manager.channelChanged(DeviceUtil.UNKNOWN_DID, true);
        SyncWatchDataHelper.getHelper().init(app);
        Transporter.get(app, SYNCDATA).connectTransportService();
        Transporter.get(app, MAIN).connectTransportService();
        idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
        ActiveAndroid.dispose();
    }

    /** Runs the center while the watch answers each data request with one row of its type. */
    private boolean run(SyncCenter center) throws Exception {
        center.listen((type, state, description) -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            states.add(type + ":" + state);
        });
        List<Boolean> result = new ArrayList<>();
        center.startAsync(result::add);
        for (int i = 0; i < 3000 && result.isEmpty(); i++) {
            idle();
            if (!states.isEmpty() && answered.isEmpty()) {
                assertFalse("a second sync is refused while one runs", center.start());
            }
            for (Watch.Sent sent : Watch.sent()) {
                TransportDataItem item = sent.object instanceof TransportDataItem ? (TransportDataItem) sent.object : null;
                if (item != null && (SYNCDATA + ".RequestData").equals(item.getAction()) && answered.add(item)) {
                    String type = item.getData().getString("DataType");
                    TransportDataItem answer = new TransportDataItem(SYNCDATA);
                    answer.addAction(SYNCDATA + ".Data");
                    DataBundle data = new DataBundle();
                    data.putString("DataType", type);
                    data.putString("Data", "HEALTH".equals(type) ? "[{\"date\":\"2026-12-01\",\"deviceId\":\"cpu-1\"}]"
                            : "[{\"trackid\":1700000000,\"source\":\"watch\",\"type\":1}]");
                    answer.setData(data);
                    Watch.deliver(answer);
                }
            }
            Thread.sleep(10);
        }
        idle();
        return result.get(0);
    }

    private static boolean sent(String action) {
        for (Watch.Sent sent : Watch.sent()) {
            if (sent.object instanceof TransportDataItem && action.equals(((TransportDataItem) sent.object).getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void runsTheAskedTypesInOrderReportsThemAndStoresTheSyncTime() throws Exception {
        cloud.files.put("agps/latest", "ephemeris".getBytes(StandardCharsets.UTF_8));
        Box.putUserInfo("{\"country\":\"CN\"}");
        SyncCenter center = SyncCenter.getCenter(app).types(0x3f).transporter(Transporter.get(app, MAIN));

        assertTrue(run(center));

        String end = Integer.MAX_VALUE + ":" + SyncCenter.STATE_FINISH_SUCCESS;
        assertEquals(List.of("2:1", "2:-1", "1:1", "1:-1", "4:1", "4:-1", "8:1", "8:-1", end), states);
        assertTrue(Box.getLastSyncCenterTime() > 0);
        assertEquals(0, center.getLastSyncFailTypes());
        assertEquals(1, new Select().from(HealthDataItem.class).execute().size());
        assertEquals(1, cloud.userData.get("health").length());
        assertEquals(1, cloud.userData.get("sport").length());
        assertTrue(sent(SYNCDATA + ".RequestSyncDataStart"));
        assertTrue(sent("com.normezo.watch.companion.transport.SyncUserInfo"));
        assertTrue(sent("com.normezo.watch.companion.transport.SyncSystemTime"));
        assertTrue(sent("com.normezo.watch.companion.transport.SyncUnit"));
        assertNotNull(Watch.lastSent());
    }

    @Test
    public void aFailedTypeFailsTheRunAndKeepsTheOldSyncTime() throws Exception {
        SyncCenter center = SyncCenter.getCenter(app).types(4 | 2);

        assertFalse(run(center));

        assertEquals(List.of("2:1", "2:-1", "4:1", "4:-2", Integer.MAX_VALUE + ":" + SyncCenter.STATE_FINISH_FAIL), states);
        assertEquals(4, center.getLastSyncFailTypes());
        assertEquals(0, Box.getLastSyncCenterTime());
    }
}

/*
 * Drives the app through the watch channel coming up and through the requests the watch sends. It
 * checks what goes back to the watch through Watch.sent and what reaches CloudServer. setUp starts
 * CloudServer, clears the sync helpers and saved throttle states, runs startup and registers an
 * account. It then saves an active, connected device with cpu id cpu-1 and connects the watch.
 * Much of the sync work finishes off the main thread, so tests poll with waitFor before asserting.
 */
package com.normezo.watch.companion.sync;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.user.AccountService;
import com.normezo.watch.companion.AppStart;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.sync.throttle.SyncThrottler;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.hmwatchmanager.bt_connect.ArrivedDataUnpackingManager;
import com.normezo.watch.hmwatchmanager.bt_connect.BGService_msg;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J4 and J5: what the app does when the watch's channel comes up and when the watch asks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class CompanionSyncTest {
    private static final String MAIN = "com.normezo.watch.companion";
    /**
     * Prefix shared by the transport actions. The full action is this prefix plus a name such as
     * SyncSystemTime.
     */
    private static final String TRANSPORT = "com.normezo.watch.companion.transport.";
    private CompanionApplication app;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        Watch.reset();
        BaseSyncHelper.helpers.clear();
        SyncThrottler.clearSavedStates(); // a time sync of an earlier test holds this one back
        app = AppStart.run();
        AccountManager.mDefaultInstance = null;
        AccountService.sAccounts.clear();
        // The callbacks are left empty, and nothing waits on the registration's result.
        AccountManager.getDefault(app).registrations("13800000000", "pw", "Name", null, "CN",
                new IAccount.Callback<LoginInfo, ErrorCode>() {
                    @Override
                    public void onSuccess(LoginInfo info) {
                    }

                    @Override
                    public void onError(ErrorCode e) {
                    }
                });
        DeviceManager manager = DeviceManager.getManager(app);
        Device device = new Device("C0:FF:EE:00:00:01", 100);
        device.info().setNormezoModel("qogir");
        device.setCpuId("cpu-1");
        manager.save(device, true);
        manager.active(device);
        // The device is marked connected in the manager, and the watch connects with the same cpu
        // id and model, so both sides agree on the current device.
        manager.connected("C0:FF:EE:00:00:01");
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1,\"cpuId\":\"cpu-1\",\"hmModel\":\"qogir\"}");
        idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Keeps, in send order, every recorded TransportDataItem whose action equals the given one.
     * Other sent objects are skipped.
     */
    private static List<TransportDataItem> sent(String action) {
        List<TransportDataItem> items = new ArrayList<>();
        for (Watch.Sent sent : Watch.sent()) {
            if (sent.object instanceof TransportDataItem && action.equals(((TransportDataItem) sent.object).getAction())) {
                items.add((TransportDataItem) sent.object);
            }
        }
        return items;
    }

    /**
     * Runs up to 1000 rounds of idle plus a 10 ms sleep, about 10 seconds, stopping as soon as
     * done is true. It then idles once more. A timeout does not fail by itself; the assertions
     * that follow do.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * Does not idle, so callers wait on the effect themselves.
     */
    private static void deliver(String action, DataBundle data) {
        TransportDataItem item = new TransportDataItem(MAIN);
        item.addAction(action);
        item.setData(data);
        Watch.deliver(item);
    }

    @Test
    public void channelUpSendsTheTimeWithRetriesAndThePhonesState() throws Exception {
        Box.get().put(SyncUtil.KEY_WIDGET_SORT, "steps,heart,weather");
        Box.putUserInfo("{\"country\":\"CN\"}");
        WatchFace face = new WatchFace("com.watch.face.a", "com.watch.face.a.Service", "A", new byte[]{1}, 0);
        face.setDeviceId("cpu-1");
        WatchFaceManager.getManager().add(face);
        WatchFaceManager.getManager().setSelectedWatchFace(app, "com.watch.face.a", "com.watch.face.a.Service", "cpu-1");
        // Marking the saved face as not yet synced makes channel-up send the selected face.
        InitialState.setUserSavedWatchFaceSyncedToWatch(false);

        // The listener is called directly while the Watch channel is still closed, so the time
        // sync does not reach the watch and is retried. The counts below are taken once SyncToken
        // has been sent.
        app.channelListener.onChannelChanged(true);
        waitFor(() -> !sent(TRANSPORT + "SyncToken").isEmpty());

        assertEquals(1, sent(TRANSPORT + "SyncSystemTime").size());
        assertEquals("steps,heart,weather", sent(TRANSPORT + "Widget").get(0).getData().getString(SyncUtil.KEY_WIDGET_SORT));
        assertEquals(1, sent(TRANSPORT + "RequestNotificationPendingBlockList").size());
        assertEquals(1, sent(TRANSPORT + "RequestUserSettings").size());
        assertEquals("{\"country\":\"CN\"}", sent(TRANSPORT + "SyncUserInfo").get(0).getData().getString("UserInfo"));
        assertEquals(1, sent(TRANSPORT + "SyncUnit").size());
        assertEquals(1, sent(TRANSPORT + "SyncUnlockStatus").size());
        // Skips recorded service starts until one targets BGService_msg. Its bd bundle must name
        // the selected face's package.
        Intent face0 = shadowOf(app).getNextStartedService();
        while (face0 != null && (face0.getComponent() == null
                || !BGService_msg.class.getName().equals(face0.getComponent().getClassName()))) {
            face0 = shadowOf(app).getNextStartedService();
        }
        assertNotNull(face0);
        assertEquals("com.watch.face.a", face0.getBundleExtra("bd").getString("packagename"));

        // the channel was down: the time is sent again every 30 s, five times at most
        for (int i = 0; i < 7; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertEquals(6, sent(TRANSPORT + "SyncSystemTime").size());

        // Opening the channel sends the time once more, making 7. Reopening it adds none, because
        // the earlier sync reached the watch.
        Watch.setChannel(true);
        idle();
        assertEquals(7, sent(TRANSPORT + "SyncSystemTime").size());
        Watch.setChannel(false);
        Watch.setChannel(true);
        idle();
        assertEquals("a time sync that reached the watch holds the next back", 7, sent(TRANSPORT + "SyncSystemTime").size());
    }

    @Test
    public void watchRequestsReachTheirHandlers() throws Exception {
        // A fresh token sync time keeps channel-up from sending SyncToken. The single SyncToken
        // counted later therefore comes from the token request.
        Box.putTokenSyncTime(System.currentTimeMillis());
        Watch.setChannel(true);
        idle();
        DataBundle settings = new DataBundle();
        settings.putString("UserSettings", "{\"unit\":\"1\"}");
        // The user settings from the watch reach the cloud, and the finish reply lists the keys it
        // took, here only unit.
        deliver(TRANSPORT + "SyncUserSettings", settings);
        waitFor(() -> !sent(TRANSPORT + "SyncUserSettingsFinish").isEmpty());
        assertEquals("1", cloud.userSettings.get("unit"));
        assertArrayEquals(new String[]{"unit"}, sent(TRANSPORT + "SyncUserSettingsFinish").get(0).getData().getStringArray("Keys"));

        deliver("com.normezo.watch.companion.token", new DataBundle());
        waitFor(() -> !sent(TRANSPORT + "SyncToken").isEmpty());
        assertEquals(1, sent(TRANSPORT + "SyncToken").size());

        List<Object> events = new ArrayList<>();
        RxBus.get().toObservable().subscribe(events::add);
        Bundle bd = new Bundle();
        bd.putString("cmd", "query_reply_add");
        bd.putString("packagename", "com.watch.face.b");
        bd.putString("servicename", "com.watch.face.b.Service");
        bd.putString("title", "B");
        bd.putByteArray("icon_bytes", new byte[]{2});
        DataBundle face = new DataBundle();
        // A query_reply_add face is added for cpu-1, the current device's cpu id, and
        // WatchFaceArrivingEvent is the last event posted.
        face.putString("url", ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER);
        face.putParcelable("bd", bd);
        deliver(TRANSPORT + "SyncWatchFace", face);
        idle();
        assertTrue(WatchFaceManager.getManager().has("com.watch.face.b", "com.watch.face.b.Service", "cpu-1"));
        assertTrue(events.get(events.size() - 1) instanceof WatchFaceArrivingEvent);

        DataBundle request = new DataBundle();
        // Two target packages give a center with types equal to 3, running silently, and exactly
        // one RequestSyncDataStart.
        request.putStringArray("TargetPackages", new String[]{"com.normezo.watch.health", "com.normezo.watch.sport"});
        deliver("com.normezo.watch.companion.RequestSyncData", request);
        waitFor(() -> !sent("com.normezo.watch.companion.syncdata.RequestSyncDataStart").isEmpty());
        SyncCenter center = SyncCenter.getCenter(app);
        assertEquals(3, center.types);
        assertTrue(center.silent);
        assertEquals(1, sent("com.normezo.watch.companion.syncdata.RequestSyncDataStart").size());

        // the watch answers with no rows, so the run ends
        for (String type : new String[]{"HEALTH", "SPORT"}) {
            TransportDataItem answer = new TransportDataItem("com.normezo.watch.companion.syncdata");
            answer.addAction("com.normezo.watch.companion.syncdata.Data");
            DataBundle data = new DataBundle();
            data.putString("DataType", type);
            data.putString("Data", "[]");
            answer.setData(data);
            // Waits for more than 0 RequestData sends before the HEALTH answer and more than 1
            // before the SPORT answer. Each answer is thus delivered only after its own request
            // has gone out.
            waitFor(() -> sent("com.normezo.watch.companion.syncdata.RequestData").size() > ("HEALTH".equals(type) ? 0 : 1));
            Watch.deliver(answer);
        }
        waitFor(() -> !center.isSyncing());
    }
}

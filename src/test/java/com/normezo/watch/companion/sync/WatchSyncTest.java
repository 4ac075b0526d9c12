/*
 * Calls the sync helpers one at a time, without SyncCenter: user settings to the cloud, sport
 * records from the watch, AGPS data from the cloud to the watch as a file, and the account token
 * to the watch. Blocking calls run on a single-thread executor while the test thread keeps idling
 * the main looper, so work the helpers post there can run. Each test starts from cleared boxes,
 * settings singletons and a fresh database, with the watch linked and the main transporter
 * connected.
 */
package com.normezo.watch.companion.sync;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.user.AccountService;
import com.normezo.watch.companion.agps.AGpsSyncHelper;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.dataflow.event.SportHistoryUpdatedEvent;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.dataflow.sync.bean.DataType;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/** Data between phone, watch (the IWDS stand-in) and cloud (the cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {
    private static final String MAIN = "com.normezo.watch.companion";
    private Application app;
    private CloudServer cloud;
    /**
     * One background thread runs the blocking helper calls; it is shut down with shutdownNow after
     * each test.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        Watch.reset();
        Box.boxes.clear();
        Box.initDefault(RuntimeEnvironment.getApplication());
        // The settings manager and helper are static singletons, so they are cleared before each
        // test.
        UserSettingsManager.manager = null;
        SyncUserSettingsHelper.instance = null;
        SyncWatchDataHelper.getHelper().transporter = null;
        app = RuntimeEnvironment.getApplication();
        ActiveAndroid.initialize(app, false);
        cloud = CloudServer.start();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        Watch.setChannel(true);
        Transporter.get(app, MAIN).connectTransportService();
        idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
        executor.shutdownNow();
        ActiveAndroid.dispose();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each time, and returns
     * without failing on timeout; the caller's assertion decides. The last idle drains work posted
     * after the condition became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * The task runs on the executor so it may block while this thread turns the looper; get()
     * blocks if the task is still running after waitFor and wraps a thrown exception in
     * ExecutionException.
     */
    private <T> T await(Callable<T> task) throws Exception {
        Future<T> future = executor.submit(task);
        waitFor(future::isDone);
        return future.get();
    }

    private static int count(String action) {
        int n = 0;
        for (Watch.Sent sent : Watch.sent()) {
            if (sent.object instanceof TransportDataItem && action.equals(((TransportDataItem) sent.object).getAction())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first matching item in send order, or null when none was sent.
     */
    private static TransportDataItem sent(String action) {
        for (Watch.Sent sent : Watch.sent()) {
            if (sent.object instanceof TransportDataItem && action.equals(((TransportDataItem) sent.object).getAction())) {
                return (TransportDataItem) sent.object;
            }
        }
        return null;
    }

    @Test
    public void settingsTheCloudRefusesStayUnsyncedAndUnanswered() {
        // The cloud answers settings with 500 and an empty body.
        cloud.handlers.put("/users/-/settings", exchange -> CloudServer.reply(exchange, 500, "text/plain", new byte[0]));

        // The refused sync returns false; the setting is still kept locally but not recorded as
        // synced, and the watch gets no finish message.
        assertFalse(SyncUserSettingsHelper.getHelper(app).syncToCloud("{\"unit\":\"1\"}", Transporter.get(app, MAIN)));
        idle();
        assertEquals("1", UserSettingsManager.getManager(app).settings.getString("unit"));
        assertNull(UserSettingsManager.getManager(app).synced.getString("unit"));
        assertNull(sent("com.normezo.watch.companion.transport.SyncUserSettingsFinish"));
        // Input that is not JSON gives true, unlike the valid settings the cloud refused.
        assertTrue(SyncUserSettingsHelper.getHelper(app).syncToCloud("not json", Transporter.get(app, MAIN)));
    }

    @Test
    public void sportRecordsAskedFromTheWatchAreStoredAndAnnounced() throws Exception {
        String module = "com.normezo.watch.companion.syncdata";
        SyncWatchDataHelper helper = SyncWatchDataHelper.getHelper();
        helper.init(app);
        Transporter.get(app, module).connectTransportService();
        List<Object> events = new ArrayList<>();
        // Every event posted on RxBus is recorded, so the last event after the sync can be
        // checked.
        RxBus.get().toObservable().subscribe(events::add);
        idle();

        // sync blocks until the watch answers, so it runs on the executor while the answer is
        // delivered from here.
        Future<Boolean> sync = executor.submit(() -> helper.sync(DataType.SPORT));
        waitFor(() -> sent(module + ".RequestData") != null);
        assertEquals("SPORT", sent(module + ".RequestData").getData().getString("DataType"));
        TransportDataItem answer = new TransportDataItem(module);
        answer.addAction(module + ".Data");
        DataBundle data = new DataBundle();
        data.putString("DataType", "SPORT");
        // Two records are answered; the second, by its trackid, is expected at index 1 of the
        // store.
        data.putString("Data", "[{\"trackid\":1700000000,\"source\":\"watch\",\"type\":1},"
                + "{\"trackid\":1700003600,\"source\":\"watch\",\"type\":6}]");
        answer.setData(data);
        Watch.deliver(answer);
        waitFor(sync::isDone);

        assertTrue(sync.get());
        List<SportSummary> stored = new Select().from(SportSummary.class).execute();
        assertEquals(2, stored.size());
        assertEquals(1700003600L, stored.get(1).trackid);
        // The last event is a sport-history update marked as coming from the watch.
        assertTrue(events.get(events.size() - 1) instanceof SportHistoryUpdatedEvent);
        assertTrue(((SportHistoryUpdatedEvent) events.get(events.size() - 1)).isFromWatch());
    }

    @Test
    public void agpsDataFromTheCloudGoesToTheWatchAsAFile() throws Exception {
        cloud.files.put("agps/latest", "ephemeris".getBytes(StandardCharsets.UTF_8));

        assertTrue(await(() -> AGpsSyncHelper.getHelper().syncAGpsToWatch(app, 10, true).success));
        // The file sent to the watch holds exactly the bytes the cloud served.
        File sent = (File) Watch.lastSent().object;
        assertEquals("ephemeris", new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));

        // With the channel down the sync fails; the channel is not reopened, so the next attempt
        // fails both for the closed channel and for having no file.
        Watch.setChannel(false);
        idle();
        assertFalse(await(() -> AGpsSyncHelper.getHelper().syncAGpsToWatch(app, 10, true).success));
        cloud.files.clear();
        assertFalse(await(() -> AGpsSyncHelper.getHelper().syncAGpsToWatch(app, 10, true).success));
    }

    @Test
    public void tokenGoesToTheWatchWhenAskedAndOtherwiseOnlyWhenDue() throws Exception {
        // Account singletons are cleared so registration creates a new account and token for this
        // test.
        AccountManager.mDefaultInstance = null;
        AccountService.sAccounts.clear();
        List<LoginInfo> login = new ArrayList<>();
        // The callback keeps the LoginInfo; errors are ignored, so a failed registration makes
        // login.get(0) throw further down.
        AccountManager.getDefault(app).registrations("13800000000", "pw", "Name", null, "CN",
                new IAccount.Callback<LoginInfo, ErrorCode>() {
                    @Override
                    public void onSuccess(LoginInfo info) {
                        login.add(info);
                    }

                    @Override
                    public void onError(ErrorCode e) {
                    }
                });
        String action = "com.normezo.watch.companion.transport.SyncToken";

        // Forced sync: the token goes at once, and the stored token sync time becomes non-zero.
        SyncTokenHelper.syncTokenToWatch(app, Transporter.get(app, MAIN), true);
        waitFor(() -> Box.getLastTokenSyncTime() > 0);
        TokenInfo info = login.get(0).tokenInfo;
        assertEquals(info.getUserId(), sent(action).getData().getString("userId"));
        assertEquals(info.getAppToken(), sent(action).getData().getString("appToken"));

        // Unforced right after a sync, the token is not due; after 300 ms the action is still
        // counted only once.
        SyncTokenHelper.syncTokenToWatch(app, Transporter.get(app, MAIN), false);
        Thread.sleep(300);
        idle();
        assertEquals(1, count(action));
    }
}

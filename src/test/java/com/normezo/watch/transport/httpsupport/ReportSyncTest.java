/*
 * Runs the phone's report sync end to end. A local HttpServer on a free port records every request
 * path. The connected watch link delivers sync items and then a report list naming them. The tests
 * check that uploads follow the list's identifier order and that a server error ends a kicked sync
 * with failure. setUp starts the server first so that base holds its port for syncItem and for the
 * host property. The helpers await, watchSends and awaitAnswer are shared from
 * WearHttpCompanionTest and run the main looper while they poll.
 */
package com.normezo.watch.transport.httpsupport;

import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.await;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.awaitAction;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.awaitAnswer;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.watchSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ingenic.iwds.Watch;
import com.normezo.watch.companion.cloud.HostManager;
import com.normezo.watch.companion.cloud.httpsupport.WearHttpSupportInterface;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.httpsupport.StageFright.AnalysisStage;
import com.normezo.watch.transport.httpsupport.StageFright.HolyBoard;
import com.normezo.watch.transport.httpsupport.StageFright.ProcessStateMonitor;
import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** H2 and H3: the watch's sync data goes up to the local cloud server item by item, in order. */
@RunWith(RobolectricTestRunner.class)
public class ReportSyncTest {
    /**
     * Package and action are joined by '#', the form that trackTargetPackageAndAction splits.
     * Every sync item and report list carries this value, so they all meet in one process monitor.
     */
    private static final String TARGET = "com.example.health#Sync";
    /**
     * The server's handler thread adds to this list while the test thread reads it, hence the
     * synchronized wrapper. Paths are kept in arrival order.
     */
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Pins the default locale to US, the account region that the failing-sync test's
        // "/fail-us" url is meant to match.
        Locale.setDefault(Locale.US);
        // Port 0 lets the system choose a free port, which base reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getRequestBody().readAllBytes();
            uploads.add(path);
            // Paths under /users/ get the JSON body that queryLastSyncTime parses; every other
            // path gets a plain "ok".
            byte[] body = (path.startsWith("/users/") ? "{\"lastSyncTime\":\"1700000000000\"}" : "ok")
                    .getBytes(StandardCharsets.UTF_8);
            // Any path containing "fail" gets status 500, which is how the second test makes one
            // upload fail.
            exchange.sendResponseHeaders(path.contains("fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:05", "{}");
        Watch.setChannel(true);
        WearHttpSupportInterface.doInit(app);
        // Runs the main looper until it is empty, so work queued by doInit is done before a test
        // starts.
        WearHttpCompanionTest.idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void reportListFromWatchUploadsItsItemsInOrder() throws Exception {
        // the sync data reaches the phone first and waits for its report list
        List<DataItem> items = Arrays.asList(syncItem("3003", "/c"), syncItem("3001", "/a"), syncItem("3002", "/b"));
        for (DataItem item : items) watchSends(item);
        // Waits until all three items are cached in state 2, so the report list below arrives
        // after the data it names.
        await(() -> DataCacher.getInstance(app).query(2, 0).size() == 3);

        DataItem list = new DataItem("3100", "_query_sync_list", "com.example.health", null);
        list.addExtraPair("target", TARGET);
        list.addExtraPair("self", "1");
        list.addExtraPair("keyf", "1");
        ReportListInfo info = new ReportListInfo(1);
        // The list is filled in the order 3003, 3001, 3002, yet the uploads must come out as /a,
        // /b, /c. The items are sent in numeric identifier order, not in the order they were
        // added.
        for (DataItem item : items) info.addItem(1, item);
        list.addExtraPair("report-list", info.flatten());
        watchSends(list);

        // Each item gets the server's 200 back before the order of the paths is checked.
        for (String id : new String[]{"3001", "3002", "3003"}) assertEquals(200, awaitAnswer(id).getCode());
        assertEquals(Arrays.asList("/a", "/b", "/c"), uploads);
        // After the list is done, the monitor for TARGET is removed and the cached sync items are
        // cleared.
        await(() -> AnalysisStage.getInstance().findProcessStateMonitor(TARGET) == null);
        await(() -> DataCacher.getInstance(app).query(2, 0).isEmpty());
    }

    @Test
    public void kickedSyncAsksTheWatchAndEndsWithFailure() throws Exception {
        // The callback answers only the user id key. queryLastSyncTime puts that id into the path
        // "/users/42/...", as the assertion below shows.
        WearHttpCompanion.getInstance().setCallBack(key -> "_query_userid".equals(key) ? "42" : null);
        // The host is set through a system property for this one call only and cleared in finally,
        // so later code sees the default host again.
        System.setProperty(HostManager.KEY_HOST, base);
        try {
            assertEquals("1700000000000", new GlobalDataSyncKicker.HttpHealthGetManager().queryLastSyncTime(app));
        } finally {
            System.clearProperty(HostManager.KEY_HOST);
        }
        // remove(0) takes this request out of the list, so the final check sees only the sync
        // uploads.
        assertEquals("/users/42/latestEffectiveUpdateTime", uploads.remove(0));

        // A one-element array lets the anonymous Jack store the result that the await below reads.
        boolean[] failed = new boolean[1];
        GlobalDataSyncKicker.getInstance().kick(app, new ProcessStateMonitor.Jack() {
            @Override
            public void onFinish(int reportDataTotalSize, boolean fail, long elapsedTime) {
                failed[0] = fail;
            }

            @Override
            public void onUpdate(int current, int total, int elapsed) {
            }

            @Override
            public String targetAtAction() {
                // Together with targetAtPackage this gives "com.example.health#Sync", equal to
                // TARGET. The kicked sync and the items the watch sends therefore share one
                // monitor.
                return "Sync";
            }

            @Override
            public String targetAtPackage() {
                return "com.example.health";
            }
        }, true);
        // Kicking sends the watch a "_query_sync_list" item whose target is TARGET.
        assertEquals(TARGET, awaitAction("_query_sync_list").trackWho());

        // the failing item's url belongs to this (US) account's region, so the sync ends with -1
        DataItem first = syncItem("4001", "/fail-us");
        DataItem second = syncItem("4002", "/later");
        watchSends(first);
        watchSends(second);
        DataItem list = new DataItem("4100", "_report_sync_list", "com.example.health", null);
        list.addExtraPair("target", TARGET);
        list.addExtraPair("keyf", "1");
        ReportListInfo info = new ReportListInfo(1);
        info.addItem(1, first);
        info.addItem(1, second);
        list.addExtraPair("report-list", info.flatten());
        watchSends(list);

        // onFinish reports fail = true after the 500. Only "/fail-us" was uploaded, so the sync
        // stops at the first failing item and "4002" stays cached in state 2.
        await(() -> failed[0]);
        assertEquals(Collections.singletonList("/fail-us"), uploads);
        assertTrue(DataCacher.getInstance(app).query("4002", 2) != null);
    }

    @Test
    public void itemsWhoseIdentifierIsNoNumberSortFirst() {
        List<DataItem> items = new ArrayList<>();
        for (String id : new String[]{"12", "x", "9"}) items.add(new DataItem(id, null, null, null));
        // The order puts the non-numeric "x" first and then compares numbers by value, so "9"
        // comes before "12"; a plain string sort would put "12" before "9".
        items.sort(new HolyBoard.IdentifierOrder(null));
        assertEquals("x", items.get(0).getIdentifier());
        assertEquals("12", items.get(2).getIdentifier());
    }

    /**
     * Builds a sync item the way the watch sends it, as JSON whose url points at the local server,
     * then adds flag 8192 and the TARGET extra.
     */
    private DataItem syncItem(String id, String path) throws Exception {
        DataItem item = DataItem.from(new JSONObject().put("id", id).put("owner", "com.example.health")
                .put("action", "com.example.health.Upload").put("url", base + path).put("data", "{\"id\":" + id + "}").toString());
        item.addFlags(8192);
        item.addExtraPair("target", TARGET);
        return item;
    }
}

/*
 * Runs the phone-side companion against a local echo server. Requests the watch sends over the
 * link are carried out, and their answers go back over the link. When the channel or the network
 * is down, items wait in DataCacher until the channel returns or a ConnectionReceiver broadcast
 * sends them. The static helpers watchSends, awaitAnswer, awaitAction, await and idle are shared
 * by the other tests in the package. They deliver to and read from the Watch link and run the main
 * looper between polls.
 */
package com.normezo.watch.transport.httpsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ingenic.iwds.Watch;
import com.normezo.watch.companion.cloud.httpsupport.WearHttpSupportInterface;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.normezo.watch.transport.httpsupport.global.ConnectionReceiver;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** H1 and H3: the watch's requests run on the phone against a local server, answers and requests wait in the cache. */
@RunWith(RobolectricTestRunner.class)
public class WearHttpCompanionTest {
    /**
     * The link module name for http-support items; awaitAnswer accepts only items sent under it.
     */
    private static final String MODULE = "com.normezo.watch.http-support.manager";
    private Application app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which base reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The reply is "pong:" followed by the request body, so each answer's data shows which
            // request it answers.
            byte[] body = ("pong:" + read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
            // The "Served" header carries the request method back; the first test finds it as POST
            // in the answer's "headers" extra.
            exchange.getResponseHeaders().add("Served", exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:04", "{}");
        Watch.setChannel(true);
        // Runs queued main-looper work so the link is connected before doInit.
        idle();

        // as AppInitService does
        WearHttpSupportInterface.doInit(app);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.normezo.watch.WATCH_CONNED_4_COMPANION");
        filter.addAction("com.normezo.watch.companion.action.UnbindDeviceStart");
        filter.addAction("com.normezo.watch.httpsupport.COLLECT_DATA");
        filter.addAction("com.normezo.watch.companion.action.HOST_START_SYNC_DATA");
        app.registerReceiver(new ConnectionReceiver(), filter);
        idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void watchRequestIsAnsweredOrWaitsForChannelAndNetwork() throws Exception {
        // With the channel and network both up, the request runs at once and its answer comes back
        // with code 200, the echoed data, the same action and the server's headers.
        watchSends("1001", "ping");
        DataItem answer = awaitAnswer("1001");
        assertEquals(200, answer.getCode());
        assertEquals("pong:ping", answer.getData());
        assertEquals("com.example.weather.Forecast", answer.getAction());
        assertEquals("POST", new JSONObject(answer.getExtraValByKey("headers")).getString("Served"));

        // the watch is away: the answer waits (state 3) until the channel comes back
        Watch.setChannel(false);
        idle();
        watchSends("1002", "away");
        DataCacher cacher = DataCacher.getInstance(app);
        // With the channel off, the answer waits in state 3.
        await(() -> cacher.query("1002", 3) != null);
        Watch.setChannel(true);
        assertEquals("pong:away", awaitAnswer("1002").getData());
        // Once delivered, the answer's cache entry is removed.
        await(() -> cacher.query("1002") == null);

        // no network: the request waits (state 4) until the network comes back
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after going offline.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        watchSends("1003", "offline");
        await(() -> cacher.query("1003", 4) != null);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // COLLECT_DATA makes the receiver send the request that is waiting.
        app.sendBroadcast(new Intent("com.normezo.watch.httpsupport.COLLECT_DATA"));
        assertEquals("pong:offline", awaitAnswer("1003").getData());
        await(() -> cacher.query("1003") == null);

        // a sync the host starts, or an unbinding, also sends what waits
        String[] actions = {"com.normezo.watch.companion.action.HOST_START_SYNC_DATA",
                "com.normezo.watch.companion.action.UnbindDeviceStart"};
        for (int i = 0; i < actions.length; i++) {
            // Builds "1004" and "1005" as a fresh local that the lambdas below can capture.
            String id = "100" + (4 + i);
            shadowOf(cm).setActiveNetworkInfo(null);
            watchSends(id, "later");
            await(() -> cacher.query(id, 4) != null);
            shadowOf(cm).setActiveNetworkInfo(connected);
            app.sendBroadcast(new Intent(actions[i]));
            assertEquals("pong:later", awaitAnswer(id).getData());
        }

    }

    @Test
    public void internalCommandsReachTheirHandlers() throws Exception {
        // the watch says hello: the assistant tells it that it syncs the new way
        DataItem tell = new DataItem(null, "tell-internal-for-assist", "com.example.weather", null);
        watchSends(tell);
        // The reply to the hello carries "new-sync" set to "1".
        assertEquals("1", awaitAction("sync-internal-for-assist").getExtraValByKey("new-sync"));

        // the report collector answers a token query with the app's token
        WearHttpCompanion.getInstance().setCallBack(key -> "_query_token".equals(key) ? "token-42" : null);
        DataItem query = new DataItem(null, "_query_token", "com.example.weather", null);
        query.addExtraPair("target", "com.example.weather#Forecast");
        watchSends(query);
        DataItem token = awaitAction("_arrival_token");
        assertEquals("token-42", token.getData());
        // The token reply keeps the query's target, so the watch can route it back to the asking
        // app.
        assertEquals("com.example.weather#Forecast", token.getExtraValByKey("target"));
    }

    @Test
    public void itemWithoutIdentifierStillGoesOut() throws Exception {
        // The transporter is started on its own, outside the companion, to test dataOut directly.
        BltTransporter transporter = new BltTransporter();
        transporter.start(app);
        idle();
        DataItem item = new DataItem(null, "com.example.weather.NoId", "com.example.weather", null);
        // The identifier is cleared after construction. dataOut must still return true, and the
        // item is then found on the link by its action.
        item.setIdentifier(null);
        assertTrue(transporter.dataOut(item, null));
        awaitAction("com.example.weather.NoId");
    }

    /** The last item the watch received with that action. */
    static DataItem awaitAction(String action) throws InterruptedException {
        DataItem[] found = new DataItem[1];
        await(() -> {
            for (Watch.Sent sent : Watch.sent()) {
                if (sent.resultCode == 0 && sent.object instanceof TransportDataItem
                        && action.equals(((TransportDataItem) sent.object).getAction())) {
                    found[0] = DataUtils.createDataBundleToDataItem(((TransportDataItem) sent.object).getData());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Builds a Forecast request from the weather app that targets the echo path.
     */
    private void watchSends(String id, String data) throws Exception {
        JSONObject json = new JSONObject().put("id", id).put("owner", "com.example.weather")
                .put("action", "com.example.weather.Forecast").put("url", base + "/echo").put("data", data);
        watchSends(DataItem.from(json.toString()));
    }

    /**
     * Wraps the item in a TransportDataItem under MODULE with its action and bundled data,
     * delivers it as if from the watch, and runs the looper so it is handled at once.
     */
    static void watchSends(DataItem item) {
        TransportDataItem transportItem = new TransportDataItem(MODULE);
        transportItem.addAction(item.getAction());
        transportItem.setData(DataUtils.createDataItemToDataBundle(item));
        Watch.deliver(transportItem);
        idle();
    }

    /** The last item the watch received with that identifier over the link. */
    static DataItem awaitAnswer(String id) throws InterruptedException {
        DataItem[] found = new DataItem[1];
        await(() -> {
            for (Watch.Sent sent : Watch.sent()) {
                if (sent.resultCode != 0 || !(sent.object instanceof TransportDataItem)) continue;
                TransportDataItem t = (TransportDataItem) sent.object;
                DataItem item = DataUtils.createDataBundleToDataItem(t.getData());
                if (MODULE.equals(t.getModuleName()) && item != null && id.equals(item.getIdentifier())) {
                    assertEquals(item.getAction(), t.getAction());
                    found[0] = item;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * met may throw, so conditions can call code that throws checked exceptions.
     */
    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls every 20 ms for up to 10 s, running the main looper between polls so posted work can
     * make progress. AssertionError and InterruptedException pass through unchanged; other
     * exceptions are wrapped in AssertionError and fail the test.
     */
    static void await(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.met()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(20);
                idle();
            }
        } catch (InterruptedException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs all work queued on the paused main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}

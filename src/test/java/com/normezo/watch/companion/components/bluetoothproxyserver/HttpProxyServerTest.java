/*
 * Runs HttpProxyServer against a real local HTTP server and Robolectric's shadow Bluetooth
 * sockets. The test makes a Device current, announces it with a ConnectedEvent on RxBus, and waits
 * for the proxy to open its server socket. It then plays the watch by feeding a raw proxy-style
 * request into the simulated link and checks the relayed answer. A DisconnectedEvent must then
 * close the socket. await keeps the main looper running so work the proxy posts there can happen.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.util.RxBus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** J11: with the watch linked the proxy listens on RFCOMM and relays the watch's request; it stops when the watch goes. */
@RunWith(RobolectricTestRunner.class)
public class HttpProxyServerTest {
    /**
     * The same address is used for the Device, both bus events and the remote end of the simulated
     * link.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:11";

    @Test
    public void proxyServesTheWatchWhileLinked() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with getAddress. The
        // handler echoes the query string, so the answer shows that the request arrived intact.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/weather", exchange -> {
            byte[] body = ("sunny for " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and the adapter enabled before the proxy is built, so its
        // Bluetooth calls run against a usable shadow adapter.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HttpProxyServer proxy = new HttpProxyServer(app);

        Device watch = new Device(ADDRESS, System.currentTimeMillis());
        watch.setConnected(true);
        DeviceManager.getManager(app).setCurrentDevice(watch);
        RxBus.get().post(new ConnectedEvent(ADDRESS));
        await(() -> HttpProxyServer.getServerSocket(proxy) != null);

        ShadowBluetoothServerSocket listening = Shadow.extract(HttpProxyServer.getServerSocket(proxy));
        // deviceConnected simulates the watch connecting and returns the link socket. Its shadow
        // exposes a feeder for what the proxy reads and a sink for what the proxy writes.
        BluetoothSocket link = listening.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        ShadowBluetoothSocket linkEnd = Shadow.extract(link);
        String host = "127.0.0.1:" + web.getAddress().getPort();
        // The request line carries an absolute URL, as a client uses toward a proxy. The proxy
        // must fetch /weather?city=x from the local server and return its answer ending in "sunny
        // for city=x".
        linkEnd.getInputStreamFeeder().write(("GET http://" + host + "/weather?city=x HTTP/1.1\r\nHost: " + host
                + "\r\nProxy-Connection: keep-alive\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        linkEnd.getInputStreamFeeder().flush();
        String answer = readAll(linkEnd.getOutputStreamSink());
        assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
        assertTrue(answer, answer.endsWith("sunny for city=x"));

        RxBus.get().post(new DisconnectedEvent(ADDRESS));
        await(() -> HttpProxyServer.getServerSocket(proxy) == null);
        web.stop(0);
        proxy.release();
    }

    /**
     * Reads until read returns 0 or -1, so it finishes only once the proxy's side of the stream
     * ends. The bytes are decoded as UTF-8.
     */
    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * Polls every 20 ms for up to ten seconds, idling the main looper on each pass so queued work
     * runs. It fails with "timed out" if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Accepts Bluetooth connections while the server runs and hands each one to serve on the server's
 * shared thread pool. serve reads the request head one byte at a time, connects to the target host
 * and then copies bytes both ways: watch to host on a pool thread, host to watch on the serving
 * thread. When the host side ends, the remote socket and the Bluetooth socket are both closed, and
 * that also ends the other copy.
 */
package unnamed;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.net.Uri;

import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Accept loop of {@link HttpProxyServer}: each Bluetooth connection carries one proxy request from the watch,
 * either "CONNECT host:port" (a tunnel) or a request with an absolute URL, which is relayed to its host.
 */
public class AcceptLoopTask implements Runnable {
    private static final String TAG = "HttpProxyServer";
    public final HttpProxyServer server;

    public AcceptLoopTask(HttpProxyServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        BluetoothServerSocket serverSocket = HttpProxyServer.getServerSocket(server);
        // The loop ends when the server is stopped, or when its socket is no longer the one
        // captured at start, so a replaced socket leaves its old loop.
        while (!server.stopped && serverSocket != null && serverSocket == HttpProxyServer.getServerSocket(server)) {
            final BluetoothSocket socket;
            try {
                // The one-second timeout lets the loop check the stop conditions again; a timeout
                // or any other IOException just starts the next round.
                socket = serverSocket.accept(1000);
            } catch (IOException e) {
                continue;
            }
            if (socket == null) continue;
            ProxyLog.D(TAG, "accepted a connection");
            HttpProxyServer.getThreadPool().execute(() -> serve(socket));
        }
        ProxyLog.D(TAG, "accept loop ends");
    }

    static void serve(BluetoothSocket bt) {
        try (Socket remote = new Socket()) {
            InputStream in = bt.getInputStream();
            OutputStream out = bt.getOutputStream();
            String head = readHead(in);
            // The request line is split on spaces into method, target and version; a head with no
            // CRLF throws here, and the catch below logs it.
            String[] line = head.substring(0, head.indexOf("\r\n")).split(" ");
            if ("CONNECT".equalsIgnoreCase(line[0])) {
                String[] hostPort = line[1].split(":");
                // For CONNECT the target is host:port; the success line is sent to the watch only
                // after the remote connect succeeds within 15 s.
                remote.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 15000);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } else {
                Uri uri = Uri.parse(line[1]);
                // A URL with no explicit port gets port 80, and an empty path becomes "/", so the
                // request line sent on is in origin form such as "GET /a?b=1 HTTP/1.1".
                int port = uri.getPort() > 0 ? uri.getPort() : 80;
                remote.connect(new InetSocketAddress(uri.getHost(), port), 15000);
                String path = uri.getEncodedPath() == null || uri.getEncodedPath().isEmpty() ? "/" : uri.getEncodedPath();
                if (uri.getEncodedQuery() != null) path += "?" + uri.getEncodedQuery();
                StringBuilder sb = new StringBuilder(line[0]).append(' ').append(path).append(' ').append(line[2]).append("\r\n");
                for (String h : head.substring(head.indexOf("\r\n") + 2).split("\r\n")) {
                    String name = h.contains(":") ? h.substring(0, h.indexOf(':')).trim() : "";
                    // Lines with no header name and both connection headers are dropped, because a
                    // single Connection: close replaces them below.
                    if (name.isEmpty() || name.equalsIgnoreCase("Proxy-Connection") || name.equalsIgnoreCase("Connection")) continue;
                    sb.append(h).append("\r\n");
                }
                sb.append("Connection: close\r\n\r\n");
                remote.getOutputStream().write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
            }
            final OutputStream remoteOut = remote.getOutputStream();
            // Any request body is still unread in the Bluetooth stream, because readHead stops
            // right after the blank line, so this copy sends it on.
            HttpProxyServer.getThreadPool().execute(() -> pipe(in, remoteOut));
            // This call blocks until the host closes or fails; then the try block closes the
            // remote socket.
            pipe(remote.getInputStream(), out);
        } catch (Exception e) {
            ProxyLog.E(TAG, "proxy connection failed: " + e);
        } finally {
            try {
                // Closing the Bluetooth side also ends the watch-to-host copy that may still be
                // waiting on its input stream.
                bt.getOutputStream().close();
                bt.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        byte[] buf = new byte[8192];
        int n;
        try {
            // Each chunk is flushed at once so that interactive traffic is not held back; end of
            // stream or an IOException ends the copy quietly.
            while ((n = from.read(buf)) > 0) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** The request line and headers, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, matched = 0;
        while (matched < 4 && (c = in.read()) >= 0) {
            head.write(c);
            // matched counts how much of CR LF CR LF has been read; a stray CR starts the count
            // again at 1. Example: "A\r\n\r\n" gives 0, 1, 2, 3, 4 and stops.
            matched = (c == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (c == '\r' ? 1 : 0);
        }
        String s = head.toString("ISO-8859-1");
        // Removes the final CR LF, so the result ends with the last header's CR LF, or is empty if
        // fewer than two bytes were read.
        return s.substring(0, Math.max(0, s.length() - 2));
    }
}

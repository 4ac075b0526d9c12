/*
 * Serves the app's cloud calls from in-memory state: every request enters dispatch, which picks
 * the handler whose prefix is the longest match, turns any RuntimeException into a 500 carrying
 * the exception text, and always closes the exchange in its finally block. Handlers read and write
 * the public concurrent maps and list, which callers can also fill directly or through addRom and
 * addWeather. The server binds port 0, so the chosen port is known only through url() after
 * construction, and start() sets the host property only once the server is running. Nothing is
 * kept once stop() returns beyond what the maps still hold in memory.
 */
package com.normezo.cloud;

import com.normezo.watch.companion.cloud.HostManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's cloud: a small HTTP server (the JDK's com.sun.net.httpserver) on
 * 127.0.0.1 and a free port, answering the app's cloud calls from what it holds.
 *
 * <p>Start and stop (runs and tests): {@code CloudServer server = CloudServer.start(); ...
 * server.stop();}. start() points the app's hosts at it through the {@link HostManager#KEY_HOST}
 * setting; stop() clears that setting.
 *
 * <p>Endpoints: one {@link Handler} per path in {@link #handlers}; the longest path that starts the
 * request's path answers. To add an endpoint, put it in the constructor next to the others; a
 * handler reads the request with {@link #query} and {@link #body} and answers with {@link #reply}
 * or {@link #replyJson}. Unknown paths get 404.
 * <ul>
 * <li>GET /devices/WATCH/hasNewVersion: the ROM update query; the ROMs come from {@link #addRom}.</li>
 * <li>GET /files/NAME: a file held in {@link #files} (Range "bytes=N-" resumes).</li>
 * <li>POST /users/-/settings: a JSON object of the user's settings, merged into {@link #userSettings}; GET answers them.</li>
 * <li>POST /users/-/data/NAME: a JSON list of the watch's rows, added to {@link #userData}; GET answers the list.</li>
 * <li>GET /agps/latest: the AGPS data, the file "agps/latest" of {@link #files}.</li>
 * <li>POST /miot/bind: a watch's MIoT binding, JSON {uid, did, macAddress}, kept in {@link #miotBinds}.</li>
 * <li>GET /miot/token?macAddress=: a token for a bound watch ({token, expire, sessionId}), made on
 * first request and kept in {@link #miotTokens}; 404 for a watch never bound.</li>
 * <li>GET /weather?city= or ?latitude=&amp;longitude=: the weather held for that city, or for the
 * nearest city held, from {@link #addWeather}.</li>
 * </ul>
 */
public class CloudServer {

    public interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<JSONObject> roms = new CopyOnWriteArrayList<>();
    public final Map<String, String> userSettings = new ConcurrentHashMap<>();
    public final Map<String, JSONArray> userData = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> miotBinds = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> miotTokens = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> weather = new ConcurrentHashMap<>();
    private final HttpServer server;

    private CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        handlers.put("/devices/WATCH/hasNewVersion", this::hasNewVersion);
        handlers.put("/files/", this::file);
        handlers.put("/users/-/settings", this::userSettings);
        handlers.put("/users/-/data/", this::userData);
        handlers.put("/agps/", this::agps);
        handlers.put("/miot/bind", this::miotBind);
        handlers.put("/miot/token", this::miotToken);
        handlers.put("/weather", this::weather);
    }

    public static CloudServer start() throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.server.start();
        System.setProperty(HostManager.KEY_HOST, cloud.url());
        return cloud;
    }

    public void stop() {
        System.clearProperty(HostManager.KEY_HOST);
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String best = null;
        for (String prefix : handlers.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                handlers.get(best).handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    public static void replyJson(HttpExchange exchange, int code, JSONObject json) throws IOException {
        reply(exchange, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds a ROM for a device version; the update query offers it to older firmware. */
    public String addRom(String deviceVersion, String firmwareVersion, byte[] content, int upgradeType, String changeLog) throws JSONException {
        String name = deviceVersion + "-" + firmwareVersion + ".zip";
        files.put(name, content);
        roms.add(new JSONObject()
                .put("deviceVersion", deviceVersion)
                .put("targetFirmwareVersion", firmwareVersion)
                .put("fileSize", String.valueOf(content.length))
                .put("fileMD5", md5(content))
                .put("fileUrl", url() + "/files/" + name)
                .put("upgradeType", upgradeType)
                .put("changeLog", changeLog)
                .put("sensorVersion", ""));
        return url() + "/files/" + name;
    }

    /**
     * Compares numerically by runs of digits, so "1.10" against "1.9" splits into [1,10] and [1,9]
     * and returns positive; a missing or empty part counts as 0, so "2" equals "2.0" and a leading
     * non-digit such as "v2" gives an empty first part read as 0.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private void hasNewVersion(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("apptoken");
        if (token == null || token.isEmpty()) {
            reply(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = query(exchange);
        String firmware = params.getOrDefault("firmwareVersion", "");
        JSONObject newest = null;
        for (JSONObject rom : roms) {
            String target = rom.optString("targetFirmwareVersion");
            if (rom.optString("deviceVersion").equals(params.get("deviceVersion"))
                    && compareVersions(target, firmware) > 0
                    && (newest == null || compareVersions(target, newest.optString("targetFirmwareVersion")) > 0)) {
                newest = rom;
            }
        }
        try {
            replyJson(exchange, 200, newest != null ? newest : new JSONObject().put("fileUrl", JSONObject.NULL));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (content == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open form bytes=N- is honoured; any other Range form, a start of 0, or a start
        // at or past the end sends the whole file with 200, and a start too large for an int
        // throws and becomes a 500 in dispatch. For a 10-byte file, bytes=4- gives 206 with bytes
        // 4 to 9 and Content-Range "bytes 4-9/10".
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < content.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            byte[] rest = new byte[content.length - from];
            System.arraycopy(content, from, rest, 0, rest.length);
            reply(exchange, 206, "application/octet-stream", rest);
        } else {
            reply(exchange, 200, "application/octet-stream", content);
        }
    }

    private void userSettings(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject posted = new JSONObject(new String(body(exchange), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = posted.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    userSettings.put(key, posted.getString(key));
                }
            }
            replyJson(exchange, 200, new JSONObject(userSettings));
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", new byte[0]);
        }
    }

    private void userData(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/users/-/data/".length());
        JSONArray rows = userData.computeIfAbsent(name, n -> new JSONArray());
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONArray posted = new JSONArray(new String(body(exchange), StandardCharsets.UTF_8));
                synchronized (rows) {
                    for (int i = 0; i < posted.length(); i++) {
                        rows.put(posted.get(i));
                    }
                }
            }
            synchronized (rows) {
                reply(exchange, 200, "application/json", rows.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", new byte[0]);
        }
    }

    private void agps(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring(1));
        reply(exchange, content == null ? 404 : 200, "application/octet-stream", content == null ? new byte[0] : content);
    }

    private void miotBind(HttpExchange exchange) throws IOException {
        try {
            JSONObject bind = new JSONObject(new String(body(exchange), StandardCharsets.UTF_8));
            miotBinds.put(bind.getString("macAddress"), bind);
            replyJson(exchange, 200, new JSONObject());
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void miotToken(HttpExchange exchange) throws IOException {
        String mac = query(exchange).get("macAddress");
        if (mac == null || !miotBinds.containsKey(mac)) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            JSONObject token = miotTokens.get(mac);
            if (token == null) {
                token = new JSONObject().put("token", UUID.randomUUID().toString())
                        .put("expire", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600))
                        .put("sessionId", UUID.randomUUID().toString());
                miotTokens.put(mac, token);
            }
            replyJson(exchange, 200, token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds the weather of a city at a position; {@code now} is what the query answers, with the city's name. */
    public void addWeather(String city, double latitude, double longitude, JSONObject now) throws JSONException {
        weather.put(city, new JSONObject(now.toString()).put("city", city).put("latitude", latitude).put("longitude", longitude));
    }

    private void weather(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        JSONObject found = null;
        if (params.containsKey("city")) {
            found = weather.get(params.get("city"));
        } else if (params.containsKey("latitude") && params.containsKey("longitude")) {
            double lat = Double.parseDouble(params.get("latitude"));
            double lon = Double.parseDouble(params.get("longitude"));
            double best = Double.MAX_VALUE;
            for (JSONObject w : weather.values()) {
                double d = Math.hypot(w.optDouble("latitude") - lat, w.optDouble("longitude") - lon);
                if (d < best) {
                    best = d;
                    found = w;
                }
            }
        }
        if (found == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            replyJson(exchange, 200, found);
        }
    }
}

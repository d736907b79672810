/*
 * Stand-in for the ElviRio test-suite server, which cannot be reached from here. Tests and the
 * example start it in-process on 127.0.0.1 and point TestSuiteHelper's server address at
 * getBaseUrl().
 *
 *   GET  /ts/init?sdkv=&k=&did=  the dashboard settings of app k, read from the data file
 *                                (stubs/server/apps.json by default): 200 with the app's JSON;
 *                                404 for an empty or unknown k.
 *   POST /ts/report              a report (JSON) whose "k" names a known app: kept, printed to
 *                                stdout, 200. Bad JSON or an unknown k: 400.
 *
 * Other methods on these paths get 405; other paths 404.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TestSuiteServer {

    /** Relative to the working directory; Maven runs tests from the project's base directory. */
    public static final String DEFAULT_DATA_PATH = "stubs/server/apps.json";

    public static final String INIT_PATH = "/ts/init";
    public static final String REPORT_PATH = "/ts/report";

    private final Path dataPath;

    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    /** App key -> the dashboard JSON answered for it. Loaded by start(). */
    private volatile Map<String, JSONObject> apps = Collections.emptyMap();

    private HttpServer server;
    private ExecutorService executor;

    /** Reads {@link #DEFAULT_DATA_PATH}; listens on an ephemeral port. */
    public TestSuiteServer() {
        this(DEFAULT_DATA_PATH);
    }

    /** Reads the given data file; listens on an ephemeral port. */
    public TestSuiteServer(String dataPath) {
        this.dataPath = Paths.get(dataPath);
    }

    /**
     * Loads the data file and starts listening on 127.0.0.1. Returns this server.
     *
     * @throws IOException if the data file can't be read or the port can't be bound
     * @throws IllegalStateException if already started, or the data file is not valid
     */
    public synchronized TestSuiteServer start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started on " + getBaseUrl());
        }
        apps = loadApps(dataPath);

        HttpServer s = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext(INIT_PATH, this::handleInit);
        s.createContext(REPORT_PATH, this::handleReport);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "TestSuiteServer");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        log("listening on " + getBaseUrl() + " with data " + dataPath.toAbsolutePath());
        return this;
    }

    /** Stops listening; kept reports stay readable. Safe to call when not started. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The port bound by start(). */
    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:40123", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The newest accepted report, or null. */
    public JSONObject getLastReport() {
        return reports.isEmpty() ? null : reports.get(reports.size() - 1);
    }

    /**
     * Waits until at least {@code count} reports have been accepted.
     * Returns false if that did not happen within the timeout.
     */
    public boolean awaitReports(int count, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (reports.size() < count) {
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    // ---------------------------------------------------------------- handlers

    private void handleInit(HttpExchange exchange) throws IOException {
        try {
            if (!INIT_PATH.equals(exchange.getRequestURI().getPath())) {
                sendError(exchange, 404, "not found");
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "method not allowed");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

            String key = query.get("k");
            JSONObject app = key == null || key.isEmpty() ? null : apps.get(key);
            if (app == null) {
                sendError(exchange, 404, "unknown app key: " + (key == null ? "(none)" : "'" + key + "'"));
                return;
            }
            send(exchange, 200, app.toString());
        } finally {
            exchange.close();
        }
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        try {
            if (!REPORT_PATH.equals(exchange.getRequestURI().getPath())) {
                sendError(exchange, 404, "not found");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "method not allowed");
                return;
            }
            String text = readAll(exchange.getRequestBody());
            JSONObject report;
            try {
                report = new JSONObject(text);
            } catch (JSONException e) {
                sendError(exchange, 400, "report is not a JSON object: " + e.getMessage());
                return;
            }
            String key = report.optString("k");
            if (key.isEmpty() || !apps.containsKey(key)) {
                sendError(exchange, 400, "unknown app key: '" + key + "'");
                return;
            }
            if (report.has("adnrs") && report.optJSONArray("adnrs") == null) {
                sendError(exchange, 400, "\"adnrs\" is not an array");
                return;
            }
            reports.add(report);
            log("report #" + reports.size() + " for " + key + ": " + report);

            JSONObject answer = new JSONObject();
            answer.put("k", key);
            answer.put("received", reports.size());
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            sendError(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, JSONObject> loadApps(Path path) throws IOException {
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        try {
            JSONObject root = new JSONObject(text);
            JSONObject appsObj = root.getJSONObject("apps");
            Map<String, JSONObject> map = new LinkedHashMap<>();
            Iterator<String> keys = appsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, appsObj.getJSONObject(key));
            }
            return Collections.unmodifiableMap(map);
        } catch (JSONException e) {
            throw new IllegalStateException("bad data file " + path + ": " + e.getMessage(), e);
        }
    }

    /** Splits a raw query; values are URL-decoded where they can be, kept raw otherwise. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        String body;
        try {
            body = new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            body = "{}";
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + message);
        send(exchange, status, body);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static void log(String message) {
        System.out.println("[TestSuiteServer] " + message);
    }
}

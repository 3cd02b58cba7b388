/*
 * Stand-in for the analytics report server that widget_startup_report_host names (the real one
 * cannot be had here): a small HTTP server on 127.0.0.1 that keeps the start reports and records
 * it is sent, per app, answers a start report with the app's params from report-server.json, and
 * serves the push messages put to it for an app.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportServer {

    public static final int PORT = 18081;

    private final HttpServer server;
    private final JSONObject apps;
    private final Map<String, List<String>> startReports = new ConcurrentHashMap<>();
    private final Map<String, List<String>> records = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> pushes = new ConcurrentHashMap<>();

    public ReportServer() throws Exception {
        apps = new JSONObject(read(ReportServer.class.getResourceAsStream("report-server.json"))).getJSONObject("apps");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/widgetStartup/postData/", this::startReport);
        server.createContext("/analytics/postData/", this::record);
        server.createContext("/push/getData/", this::push);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The start reports (sub-widgets' too) sent for an app, as sent. */
    public List<String> startReports(String appId) {
        return new ArrayList<>(startReports.getOrDefault(appId, List.of()));
    }

    /** The view, event and crash records sent for an app, one a line (a crash record with its log lines). */
    public List<String> records(String appId) {
        return new ArrayList<>(records.getOrDefault(appId, List.of()));
    }

    /** Puts a push message for an app, as the app's operator does. */
    public void putPush(String appId, String title, String body) throws Exception {
        pushes.computeIfAbsent(appId, k -> new JSONArray()).put(new JSONObject().put("title", title).put("body", body));
    }

    private void startReport(HttpExchange ex) throws IOException {
        String report = read(ex.getRequestBody());
        String[] fields = report.split(";", -1);
        String appId = fields.length > 1 ? fields[1] : "";
        startReports.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>()).add(report);
        JSONObject params = apps.optJSONObject(appId);
        answer(ex, params == null ? "{}" : params.toString());
    }

    private void record(HttpExchange ex) throws IOException {
        String appId = lastSegment(ex);
        List<String> list = records.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>());
        String crash = null;
        for (String line : read(ex.getRequestBody()).split("\n")) {
            if (crash != null) {
                // a crash record's log lines, up to its closing brace
                crash += "\n" + line;
                if (line.endsWith("}")) {
                    list.add(crash);
                    crash = null;
                }
            } else if (line.startsWith("5;") && !line.endsWith("}")) {
                crash = line;
            } else if (!line.isEmpty()) {
                list.add(line);
            }
        }
        answer(ex, "{\"status\":\"ok\"}");
    }

    private void push(HttpExchange ex) throws IOException {
        JSONArray messages = pushes.get(lastSegment(ex));
        answer(ex, messages == null ? "[]" : messages.toString());
    }

    private static String lastSegment(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}

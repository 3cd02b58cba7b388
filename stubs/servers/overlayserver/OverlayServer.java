/*
 * Stand-in for the overlay service (an ad service) that the video-overlay SDK
 * (cn.com.zalrivik.venvy) talks to. It is not that service: a plain HTTP server on 127.0.0.1 that
 * lets the SDK's own code run. Its videos, tags, bubbles and dialog pages start from
 * overlay-data.json beside it and are kept in memory; pictures under /img/ are solid placeholders
 * made on request. Replies are {"status": 0, "msg": ...}; 1 is a bad request, 103 a request whose
 * utctime is more than five minutes off this server's clock.
 */
package overlayserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class OverlayServer {
    public static final int PORT = 18083;

    private final HttpServer server;
    private final JSONArray videos;
    private final JSONObject dgs;
    private final JSONArray reports = new JSONArray();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int nextId;

    private OverlayServer() throws IOException, JSONException {
        JSONObject data = new JSONObject(read(OverlayServer.class.getResourceAsStream("overlay-data.json")));
        videos = data.getJSONArray("videos");
        dgs = data.getJSONObject("dgs");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server with the data file's starting data on 127.0.0.1:18083.
     */
    public static OverlayServer start() throws IOException, JSONException {
        OverlayServer overlay = new OverlayServer();
        overlay.server.start();
        return overlay;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each request received, in order: method, path, then the query and form fields it carried.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = fields(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method)) {
            params.putAll(fields(read(exchange.getRequestBody())));
        }
        params.remove("venvy_key");
        params.remove("venvy_token");
        params.remove("venvy_identity");
        requests.add(method + " " + path + " " + params);
        if (path.startsWith("/img/")) {
            send(exchange, "image/png", picture(path));
            return;
        }
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(method, path, params, exchange.getRequestHeaders().getFirst("venvy_key"));
            }
        } catch (JSONException | RuntimeException e) {
            reply = status(1, "bad request: " + e.getMessage());
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String method, String path, Map<String, String> params, String key) throws JSONException {
        String utcTime = params.get("utctime");
        if (utcTime != null && Math.abs(System.currentTimeMillis() - Long.parseLong(utcTime)) > 5 * 60 * 1000) {
            return status(103, "utctime is off");
        }
        boolean post = "POST".equals(method);
        if (key == null) {
            return status(1, "no venvy_key");
        }
        if (post && path.equals("/api/videos")) {
            return register(new String(Base64.getDecoder().decode(params.get("url")), StandardCharsets.UTF_8));
        } else if (!post && path.equals("/api/tags")) {
            JSONObject video = video(params.get("v"));
            return video == null ? status(1, "no such video") : ok(video.getJSONArray("tags"));
        } else if (!post && path.equals("/api/bubbles/v2/")) {
            return bubbles(video(params.get("v")), params);
        } else if (post && path.equals("/api/bubbles")) {
            return addBubble(video(params.get("v")), params);
        } else if (post && path.equals("/api/dgs/vote")) {
            return vote(params.get("dgId"), params.get("optionId"));
        } else if (!post && path.startsWith("/api/dgs/")) {
            JSONObject page = dgs.optJSONObject(path.substring("/api/dgs/".length()));
            return page == null ? status(1, "no such dialog") : ok(page);
        } else if (path.equals("/api/track")) {
            if (post) {
                reports.put(new JSONObject(params));
                return ok("kept");
            }
            return ok(reports);
        }
        return null;
    }

    /**
     * A known URL gives its video's id; a new one is registered with no tags or bubbles.
     */
    private JSONObject register(String url) throws JSONException {
        JSONObject video = null;
        for (int i = 0; i < videos.length() && video == null; i++) {
            if (videos.getJSONObject(i).getString("url").equals(url)) {
                video = videos.getJSONObject(i);
            }
        }
        if (video == null) {
            video = new JSONObject().put("_id", "video-" + (++nextId)).put("url", url)
                    .put("tags", new JSONArray()).put("bubbles", new JSONArray());
            videos.put(video);
        }
        return ok(new JSONObject().put("_id", video.getString("_id")));
    }

    private JSONObject video(String id) throws JSONException {
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("_id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Page pn (from 0) of ps bubbles at or after the given time, in time order, with their total.
     */
    private JSONObject bubbles(JSONObject video, Map<String, String> params) throws JSONException {
        if (video == null) {
            return status(1, "no such video");
        }
        int pn = Integer.parseInt(params.get("pn"));
        int ps = Integer.parseInt(params.get("ps"));
        long time = params.containsKey("time") ? Long.parseLong(params.get("time")) : 0;
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = video.getJSONArray("bubbles");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("time") >= time) {
                list.add(all.getJSONObject(i));
            }
        }
        list.sort((a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
        JSONArray page = new JSONArray();
        for (int i = pn * ps; i < Math.min(list.size(), (pn + 1) * ps); i++) {
            page.put(list.get(i));
        }
        return ok(new JSONObject().put("pn", pn).put("ps", ps).put("total", list.size()).put("time", time)
                .put("data", page));
    }

    private JSONObject addBubble(JSONObject video, Map<String, String> params) throws JSONException {
        String title = params.get("title");
        if (video == null || title == null || title.trim().isEmpty()) {
            return status(1, "no such video or an empty bubble");
        }
        JSONObject bubble = new JSONObject().put("_id", "bubble-" + (++nextId))
                .put("time", Long.parseLong(params.get("time"))).put("title", title).put("v", video.getString("_id"));
        video.getJSONArray("bubbles").put(bubble);
        return ok(new JSONObject().put("_id", bubble.getString("_id")));
    }

    /**
     * Counts one vote into the option of the dialog's page.
     */
    private JSONObject vote(String dgId, String optionId) throws JSONException {
        JSONObject page = dgs.optJSONObject(dgId);
        JSONArray options = page == null || page.optJSONObject("vote") == null ? new JSONArray()
                : page.getJSONObject("vote").getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            if (option.getString("_id").equals(optionId)) {
                option.put("count", option.optInt("count") + 1);
                return ok(option);
            }
        }
        return status(1, "no such option");
    }

    private static JSONObject ok(Object msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static JSONObject status(int status, String msg) {
        try {
            return new JSONObject().put("status", status).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A 160x120 PNG of one solid colour, chosen by the picture's name.
     */
    private static byte[] picture(String name) throws IOException {
        int width = 160;
        int height = 120;
        int[] palette = {0x3AA2EA, 0x7FBC00, 0xF4BF00, 0xE63C00, 0x9B59B6, 0x1ABC9C, 0xE67E22, 0x34495E};
        int rgb = palette[Math.floorMod(name.hashCode(), palette.length)];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            deflater.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

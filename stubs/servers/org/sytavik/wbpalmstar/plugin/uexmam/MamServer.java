/*
 * Stand-in for the device-authorization server that mam_host names (the real one cannot be had
 * here): a small HTTP server on 127.0.0.1:18082. It serves each app's policies from
 * mam-server.json, keeps what each device submits, makes a 6-character verification code for each
 * submission (printed here, where a real server sends it by SMS or mail), hands out access tokens
 * (p1 = RC4 of the token keyed by the code or the device's 16-digit passive password, in hex;
 * p2 = MD5 of token then key), waits for its operator's approve/deny on a Direct audit, and gives
 * and confirms each device's authorize ID. Answers are {"status", "info": "<JSON text>"}.
 * For Policy2Activity it also serves a choice field's list ({"depart": [...]}) at the field's
 * interfaceStr, /choices/{appId}/{inputName}, and the icons beside it at /icons/{name}.png.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MamServer {

    public static final int PORT = 18082;

    /** One enrolment form as a device sent it: its fields, and its files by field name. */
    public static class Submission {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(fields.toString());
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                sb.append(" ").append(file.getKey()).append("=<").append(file.getValue().length).append(" bytes>");
            }
            return sb.toString();
        }
    }

    private final HttpServer server;
    private final JSONObject apps;
    private final String defaultPassword;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Submission>> submissions = new ConcurrentHashMap<>();
    private final Map<String, String> auditDevice = new ConcurrentHashMap<>();   // auditSid -> softToken
    private final Map<String, String> latestAudit = new ConcurrentHashMap<>();   // softToken -> auditSid
    private final Map<String, String> codes = new ConcurrentHashMap<>();         // auditSid -> code
    private final Map<String, String> decisions = new ConcurrentHashMap<>();     // auditSid -> waitting/ok/denied
    private final Map<String, String> passwords = new ConcurrentHashMap<>();     // softToken -> passive password
    private final Map<String, String> tokens = new ConcurrentHashMap<>();        // softToken -> access token
    private final Map<String, String> authSids = new ConcurrentHashMap<>();      // softToken -> authorize ID
    private final Set<String> confirmed = ConcurrentHashMap.newKeySet();         // softTokens

    public MamServer() throws Exception {
        JSONObject data = new JSONObject(read(MamServer.class.getResourceAsStream("mam-server.json")));
        apps = data.getJSONObject("apps");
        defaultPassword = data.getString("passivePassword");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/term/", this::handle);
        addPolicy2Contexts();
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code made for a submission (what the device's owner gets by SMS or mail). */
    public String code(String auditSid) {
        return codes.get(auditSid);
    }

    /** The auditSid of a device's latest submission, null before it has sent one. */
    public String auditSid(String softToken) {
        return latestAudit.get(softToken);
    }

    /** The 16-digit passive password an administrator issues for a device. */
    public String passivePassword(String softToken) {
        return passwords.computeIfAbsent(softToken, k -> defaultPassword);
    }

    /** The operator approves a submission; the device's next atWithoutPwd gets an access token. */
    public void approve(String auditSid) {
        decisions.replace(auditSid, "ok");
    }

    /** The operator denies a submission. */
    public void deny(String auditSid) {
        decisions.replace(auditSid, "denied");
    }

    /** What a device has submitted, oldest first. */
    public List<Submission> submissions(String softToken) {
        return new ArrayList<>(submissions.getOrDefault(softToken, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/term/".length()).split("/", -1);
        String id = parts[0];
        String action = parts.length > 1 ? parts[1] : "";
        boolean post = "POST".equals(ex.getRequestMethod());
        try {
            JSONObject answer;
            if ("form".equals(action)) {
                JSONArray policies = apps.optJSONArray(id);
                answer = policies == null ? failed("unknown app") : ok(policies);
            } else if ("".equals(action) && post) {
                answer = submit(id, readForm(ex));
            } else if ("at".equals(action)) {
                answer = accessTokenByCode(latestAudit.getOrDefault(id, id)); // Policy2Activity asks by softToken
            } else if ("directAt".equals(action) && post) {
                answer = accessTokenByPassword(id, readForm(ex).fields.get("md5Pwd"));
            } else if ("atWithoutPwd".equals(action)) {
                answer = decision(id);
            } else if ("authSid".equals(action)) {
                answer = post ? confirm(id, readForm(ex).fields.get("md5Code")) : authStatus(id);
            } else {
                answer = failed("unknown request");
            }
            send(ex, 200, answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "");
        }
    }

    private JSONObject submit(String softToken, Submission form) throws Exception {
        submissions.computeIfAbsent(softToken, k -> new CopyOnWriteArrayList<>()).add(form);
        String auditSid = hex(8);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        auditDevice.put(auditSid, softToken);
        latestAudit.put(softToken, auditSid);
        codes.put(auditSid, code.toString());
        decisions.put(auditSid, "waitting");
        System.out.println("MamServer: verification code " + code + " for auditSid " + auditSid);
        JSONObject info = new JSONObject().put("auditSid", auditSid).put("passwdType", "digit");
        // The policy's phone (2) and mail (3) fields say where the code goes.
        JSONArray fields = policyFields(form.fields.get("policyName"));
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String value = form.fields.get(field.getString("inputName"));
            int type = field.getInt("inputType");
            if (value != null && (type == 2 || type == 3)) {
                info.put(type == 2 ? "mobileNo" : "email", value);
            }
        }
        return ok(info);
    }

    private JSONObject accessTokenByCode(String auditSid) throws Exception {
        String softToken = auditDevice.get(auditSid);
        if (softToken == null) {
            return failed("unknown auditSid");
        }
        return ok(sealedToken(softToken, codes.get(auditSid)));
    }

    private JSONObject accessTokenByPassword(String softToken, String md5Pwd) throws Exception {
        String password = passivePassword(softToken);
        if (md5Pwd == null || !md5Pwd.equals(md5(password))) {
            return failed("wrong password");
        }
        return ok(sealedToken(softToken, password));
    }

    private JSONObject decision(String auditSid) throws Exception {
        String softToken = auditDevice.get(auditSid);
        if (softToken == null) {
            return new JSONObject().put("status", "failed");
        }
        String decision = decisions.get(auditSid);
        JSONObject answer = new JSONObject().put("status", decision);
        if ("ok".equals(decision)) {
            answer.put("accessToken", newToken(softToken));
        }
        return answer;
    }

    private JSONObject authStatus(String softToken) throws Exception {
        String status = confirmed.contains(softToken) ? "authorized" : tokens.containsKey(softToken) ? "auth" : "audit";
        return ok(new JSONObject().put("AuthStatus", status).put("AuthSid", authSids.getOrDefault(softToken, "")));
    }

    private JSONObject confirm(String softToken, String md5Code) throws Exception {
        String token = tokens.get(softToken);
        String authSid = authSids.get(softToken);
        if (token == null || md5Code == null || !md5Code.equals(md5(token + authSid))) {
            return failed("md5Code does not match");
        }
        confirmed.add(softToken);
        return ok(new JSONObject().put("AuthStatus", "authorized").put("AuthSid", authSid));
    }

    /** A new access token for the device, sealed with key: {"p1": hex RC4, "p2": MD5(token + key)}. */
    private JSONObject sealedToken(String softToken, String key) throws Exception {
        String token = newToken(softToken);
        byte[] sealed = rc4(token.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
        StringBuilder p1 = new StringBuilder();
        for (byte b : sealed) {
            p1.append(String.format("%02x", b & 0xff));
        }
        return new JSONObject().put("p1", p1.toString()).put("p2", md5(token + key));
    }

    /** Issues a device a new access token and authorize ID; it is confirmed again through authSid. */
    private String newToken(String softToken) {
        String token = hex(16);
        tokens.put(softToken, token);
        authSids.put(softToken, "AUTH-" + hex(6).toUpperCase());
        confirmed.remove(softToken);
        return token;
    }

    private JSONArray policyFields(String policyName) throws Exception {
        for (Iterator<String> appIds = apps.keys(); appIds.hasNext();) {
            JSONArray policies = apps.getJSONArray(appIds.next());
            for (int i = 0; i < policies.length(); i++) {
                if (policies.getJSONObject(i).getString("policy").equals(policyName)) {
                    return policies.getJSONObject(i).getJSONArray("fields");
                }
            }
        }
        return null;
    }

    private static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static JSONObject ok(Object info) throws Exception {
        return new JSONObject().put("status", "ok").put("info", info.toString());
    }

    private static JSONObject failed(String info) throws Exception {
        return new JSONObject().put("status", "failed").put("info", info);
    }

    /** A url-encoded or multipart form body. */
    private static Submission readForm(HttpExchange ex) throws IOException {
        Submission form = new Submission();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // ISO-8859-1 keeps each byte as one char, so file contents pass unchanged.
        String body = new String(readBytes(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        int at = type.indexOf("boundary=");
        if (at < 0) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return form;
        }
        for (String part : body.split("--" + type.substring(at + "boundary=".length()))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                form.files.put(name, content);
            } else {
                form.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    // Policy2Activity's requests.

    private void addPolicy2Contexts() {
        server.createContext("/choices/", this::choices);
        server.createContext("/icons/", this::icon);
    }

    /** {"depart": the optionsList of the app's field named inputName}, from /choices/{appId}/{inputName}. */
    private void choices(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/choices/".length()).split("/");
        try {
            JSONArray policies = parts.length == 2 ? apps.optJSONArray(parts[0]) : null;
            for (int i = 0; policies != null && i < policies.length(); i++) {
                JSONArray fields = policies.getJSONObject(i).getJSONArray("fields");
                for (int j = 0; j < fields.length(); j++) {
                    if (parts[1].equals(fields.getJSONObject(j).getString("inputName"))) {
                        send(ex, 200, new JSONObject().put("depart", fields.getJSONObject(j).getJSONArray("optionsList")).toString());
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(ex, 404, "");
    }

    private void icon(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/icons/".length());
        InputStream in = name.matches("[a-z0-9-]+\\.png") ? MamServer.class.getResourceAsStream(name) : null;
        if (in == null) {
            send(ex, 404, "");
            return;
        }
        byte[] png = readBytes(in);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }
}

package cn.com.zalrivik.venvy.http;

import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;

import cn.com.zalrivik.venvy.core.TimeSource;

import java.util.Map;

/**
 * One HTTP request of the SDK. When the system property venvy.server names a server (such as
 * http://127.0.0.1:18083), the request goes to that server with the URL's own path and query.
 */
public final class VenvyRequest {
    private final HttpRequest request;

    private VenvyRequest(HttpRequest request) {
        this.request = request;
    }

    public static VenvyRequest get(String url) {
        return new VenvyRequest(HttpRequest.get(serverUrl(url)));
    }

    public static VenvyRequest post(String url) {
        return new VenvyRequest(HttpRequest.post(serverUrl(url)));
    }

    /**
     * Example: https://overlay-api.example/api/tags?v=1 with venvy.server http://127.0.0.1:18083
     * gives http://127.0.0.1:18083/api/tags?v=1.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("venvy.server");
        // A URL without "://" is used as it is.
        int host = url.indexOf("://");
        if (TextUtils.isEmpty(server) || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    public VenvyRequest venvyKey(String key) {
        return header("venvy_key", key);
    }

    public VenvyRequest venvyToken(String token) {
        return header("venvy_token", token);
    }

    public VenvyRequest venvyIdentity(String identity) {
        return header("venvy_identity", identity);
    }

    /**
     * A null value sends no header.
     */
    private VenvyRequest header(String name, String value) {
        if (value != null) {
            request.header(name, value);
        }
        return this;
    }

    public Config configure() {
        return new Config();
    }

    /**
     * Sends the fields form-encoded as the body of a POST.
     */
    public void form(Map<String, String> params) {
        // A null map sends no body.
        if (params != null) {
            request.form(params);
        }
    }

    /**
     * Sends the request if it is not sent yet; true for status 200. The reply's Date sets the
     * server clock that {@link TimeSource} gives.
     */
    public boolean isOk() {
        // ok() sends the request and waits for the reply. The Date is read afterwards, so the
        // clock updates even on a status other than 200.
        boolean ok = request.ok();
        TimeSource.setServerTime(request.date());
        return ok;
    }

    public String body() {
        return request.body();
    }

    public byte[] bytes() {
        return request.bytes();
    }

    /**
     * The connection settings of a request, set on it by {@link #apply()} before it is sent.
     */
    public final class Config {
        public void apply() {
            // 15 s each to connect and to read; caching is off so each fetch reaches the server.
            request.connectTimeout(15000).readTimeout(15000).useCaches(false);
        }
    }
}

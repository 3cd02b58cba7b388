package cn.com.zalrivik.venvy.http;

import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestTask implements Runnable {

    private String url;// 请求地址
    private Map<String, String> params;// 请求参数
    private boolean cancelled;// 是否取消

    private ResultHandler handler;
    /**
     * A fixed pool of four threads is shared by every task, so a fifth concurrent request waits
     * for a free thread.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(4);// 线程池

    private int requestType = 0;// 0==GET, 1==POST

    /**
     * Constructor
     *
     * @param url    url
     * @param params params
     * @param type   type
     */
    private RequestTask(String url, Map<String, String> params, int type) {
        this.url = url;
        this.params = params;
        this.requestType = type;
    }

    /**
     * send message
     *
     * @param result result
     */
    private void sendResult(String result) {
        // A result is dropped if the task was cancelled or was queued with a null handler.
        if (this.handler != null && !cancelled) {
            // The message is posted with what 0 and the body as obj, which ResultHandler casts
            // back to String.
            Message msg = this.handler.obtainMessage(0, result);
            handler.sendMessage(msg);
        }
    }

    /**
     * get
     *
     * @param url    url
     * @param params params
     */
    public static RequestTask get(String url, Map<String, String> params) {
        return new RequestTask(url, params, 0);
    }

    /**
     * post
     *
     * @param url    url
     * @param params Params
     */
    public static RequestTask post(String url, Map<String, String> params) {
        return new RequestTask(url, params, 1);
    }

    /**
     * setHandler: sets the handler, then queues this task on the shared pool, so no reply can
     * come before its handler is there.
     *
     * @param handler Handler
     */
    public final void setHandler(ResultHandler handler) {
        this.handler = handler;
        threadPool.execute(this);
    }

    @Override
    public final void run() {
        // An empty or null url makes the task do nothing and deliver no result.
        if (!TextUtils.isEmpty(url)) {
            String key = null;
            String token = null;
            String identity = null;
            // A null params map leaves key, token and identity null and is passed on as it stands.
            if (params != null) {
                key = params.get("venvy_key");
                token = params.get("venvy_token");
                identity = params.get("venvy_identity");
            }
            try {
                VenvyRequest client;
                if (requestType == 0) {
                    client = VenvyRequest.get(url).venvyKey(key).venvyToken(token).venvyIdentity(identity);
                    client.configure().apply();

                    // A failed status sends no message, so the handler cannot tell a failure from
                    // a pending request.
                    if (client.isOk()) {
                        sendResult(client.body());
                    }
                } else {
                    client = VenvyRequest.post(url).venvyKey(key).venvyToken(token).venvyIdentity(identity);
                    client.configure().apply();
                    // For POST the whole params map is sent as the form, including the venvy_*
                    // entries already used above.
                    client.form(params);

                    if (client.isOk()) {
                        sendResult(client.body());
                    }
                }
            } catch (Exception e) {
                // Any exception is only printed; no result reaches the handler.
                e.printStackTrace();
            }
        }

    }
}

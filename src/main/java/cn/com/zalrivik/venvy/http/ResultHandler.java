package cn.com.zalrivik.venvy.http;

import android.os.Handler;
import android.os.Message;

/**
 * Receives request bodies on the Looper this handler was created on.
 */
public abstract class ResultHandler extends Handler {

    /**
     * is responsible for receiving messages.
     *
     * @param json json
     */
    public abstract void onResult(String json);

    @Override
    public void handleMessage(Message msg) {
        // Assumes msg.obj is a String, as RequestTask always sends.
        onResult((String) msg.obj);
    }

}

package cn.com.zalrivik.venvy.param;

/**
 * Told of each bubble the user sends.
 */
public interface onSendChatListener {
    void onSendChat(String content);
}

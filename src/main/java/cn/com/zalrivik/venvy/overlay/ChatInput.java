/*
 * Callback that receives the trimmed, non-empty text the chat input sends.
 */
package cn.com.zalrivik.venvy.overlay;

public interface ChatInput {
    void onSend(String content);
}

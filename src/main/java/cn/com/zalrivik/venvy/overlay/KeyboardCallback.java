/*
 * Callback run after each tap on BubbleLayout's bubble button.
 */
package cn.com.zalrivik.venvy.overlay;

public interface KeyboardCallback {
    void onInputOpen();
}

package cn.com.zalrivik.venvy.param;

/**
 * Told when the bubble input opens and asks for the keyboard.
 */
public interface onShowKeyboardListener {
    void onShowKeyboard();
}

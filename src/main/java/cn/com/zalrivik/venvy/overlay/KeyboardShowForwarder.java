/*
 * Passes the bubble layout's input-open event on to the overlay's show-keyboard listener, and does
 * nothing while no listener is set.
 */
package cn.com.zalrivik.venvy.overlay;

final class KeyboardShowForwarder implements KeyboardCallback {
    final VideoOverlayView overlay;

    KeyboardShowForwarder(VideoOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onInputOpen() {
        if (overlay.mShowKeyboardListener != null) {
            overlay.mShowKeyboardListener.onShowKeyboard();
        }
    }
}

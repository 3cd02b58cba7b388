/*
 * Runnable that collapses the given TouchHintView when it runs, and does nothing if the view is
 * already collapsed.
 */
package cn.com.zalrivik.venvy.overlay;

final class AutoCloseTask implements Runnable {
    final TouchHintView touchHintView;

    AutoCloseTask(TouchHintView touchHintView) {
        this.touchHintView = touchHintView;
    }

    @Override
    public final void run() {
        if (touchHintView.expanded) {
            touchHintView.close();
        }
    }
}
